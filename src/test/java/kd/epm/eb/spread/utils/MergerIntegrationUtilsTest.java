/*
 * Checks MergerIntegrationUtils' merge-adjust rules against rows held by HostData. setUp saves a
 * model, member trees and a template whose page is Entity E and BudgetPeriod P1, with row
 * partition Account A and column partition Metric M1. It loads the template into an
 * EbSpreadManager and attaches a report process. canMergerIntegration is tested at sheet level,
 * and the two checkCell methods per cell: one finds the view by area index, the other by
 * row/column partition. Tests flip one saved field at a time through set() to show each rule
 * refusing.
 */
package kd.epm.eb.spread.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.*;

import org.junit.jupiter.api.*;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.spread.template.*;
import kd.epm.eb.spread.template.afix.multimanager.*;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.*;
import kd.epm.eb.spread.template.partition.*;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class MergerIntegrationUtilsTest {

    /**
     * Its page cache carries the sourceFrom flag that the sheet check reads.
     */
    private final FormView view = new FormView("page", null);
    private final EbSpreadManager sm = new EbSpreadManager();
    private DynamicObject model;
    private IModelCacheHelper cache;
    private final Set<DynamicObject> offset = Set.of(new DynamicObject(null));
    /**
     * Metric numbers treated as aggregated; a cell's Metric must be among them or the cell check
     * returns false.
     */
    private final Set<String> aggMetrics = Set.of("M1");
    /**
     * The checked cell, as dimension number to member number.
     */
    private final Map<String, String> cell = Map.of("Entity", "E", "Account", "A", "Metric", "M1");

    /** Page Entity E (not a leaf), BudgetPeriod P1; rows: Account A in view 5 of r0 (a leaf there); column: M1. */
    @BeforeEach
    void setUp() {
        // Clears the store so each test starts from the same saved rows.
        HostData.reset();
        model = HostData.save("epm_model", "number", "M", "shownumber", "M", "mergerintegration", true);
        long modelId = (Long) model.getPkValue();
        HostData.dimension(modelId, "Entity", "epm_entitymembertree", "Entity", "Entity!E", "Entity!E!E1");
        HostData.dimension(modelId, "BudgetPeriod", "epm_bperiodmembertree", "BudgetPeriod", "BudgetPeriod!P1");
        long account = HostData.dimension(modelId, "Account", "epm_accountmembertree", "Account", "Account!A", "Account!A!A1");
        HostData.save("epm_accountmembertree", "number", "A", "model", modelId, "dimension", account, "parent", 0L,
                "longnumber", "Account!A", "isleaf", true, "view", 5L);
        HostData.dimension(modelId, "Metric", "epm_metricmembertree", "Metric", "Metric!M1", "Metric!M2");
        set("epm_metricmembertree", "M1", "isagg", true);
        DefaultTemplateModel t = new DefaultTemplateModel();
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"), member("E")));
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("BudgetPeriod"), member("P1")));
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        partitions.getRowPartition().add(part("Account", "A"));
        partitions.getColPartition().add(part("Metric", "M1"));
        t.setPartitionSetting(partitions);
        // Keys are dimension number, then #, then a partition key or an area index.
        t.getDimemsionViews().putAll(Map.of("Account#r0", 5L, "Account#B2", 5L));
        // The template is saved as fastjson text and loaded back by id; the left part of the
        // returned result is what builds the manager.
        Object id = HostData.save("eb_templateentity", "model", modelId, "templatetype", "1", "data", JSON.toJSONString(t)).getPkValue();
        sm.buildReportManager(TemplateModelHelper.getTemplateModel(id.toString()).getLeft());
        sm.setReportProcessId((Long) HostData.save("eb_reportprocess", "status", "2").getPkValue());
        cache = sm.getModelCacheHelper();
    }

    @Test
    void openReportWithANonLeafEntityPageMayMergeAdjust() {
        assertTrue(MergerIntegrationUtils.canMergerIntegration(sm, view));
        assertTrue(MergerIntegrationUtils.canMergerIntegration(sm, "M1", view));
        // With a metric given, the sheet check refuses M2, which is not flagged aggregated.
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, "M2", view));
        // row 1 is A of partition r0, column 1 is M1
        assertTrue(MergerIntegrationUtils.checkCellCanMergerIntergationDynamic(cell, sm, cache, 1, 1, aggMetrics, offset));
        // The area variant finds view 5 through area index B2 rather than through the row
        // partition.
        assertTrue(MergerIntegrationUtils.checkCellCanMergerIntergation(area("B2"), cell, sm, cache, 1, 1, aggMetrics, offset));
    }

    @Test
    void sheetChecksRefuseExcelClosedReportsAndLeafEntities() {
        view.getPageCache().put("sourceFrom", "excel");
        // A page opened from an Excel source is refused even when all else qualifies.
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, view));
        view.getPageCache().remove("sourceFrom");
        set("epm_bperiodmembertree", "P1", "isleaf", false);
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, view));
        set("epm_bperiodmembertree", "P1", "isleaf", true);
        set("epm_entitymembertree", "E", "isleaf", true);
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, view));
        set("epm_entitymembertree", "E", "isleaf", false);
        sm.setReportProcessId((Long) HostData.save("eb_reportprocess", "status", "4").getPkValue());
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, view));
        sm.setReportProcessId((Long) HostData.save("eb_reportprocess", "status", "3").getPkValue());
        assertTrue(MergerIntegrationUtils.canMergerIntegration(sm, view));
        model.set("mergerintegration", false);
        SaveServiceHelper.save(new DynamicObject[]{model});
        assertFalse(MergerIntegrationUtils.canMergerIntegration(sm, view));
    }

    @Test
    void cellChecksNeedAnAggregatedMetricOneOffsetChildAndLeafMembersInTheCellsView() {
        // A metric outside the aggregated set gives false rather than an exception.
        assertFalse(MergerIntegrationUtils.checkCellCanMergerIntergation(area("B2"), cell, sm, cache, 1, 1, Set.of("M2"), offset));
        // An empty cell map is refused quietly.
        assertFalse(MergerIntegrationUtils.checkCellCanMergerIntergationDynamic(Map.of(), sm, cache, 1, 1, aggMetrics, offset));
        assertEquals("E成员直接下级中，“抵消组织”标识的明细成员不存在，不允许合并调整。", assertThrows(KDBizException.class,
                () -> MergerIntegrationUtils.checkCellCanMergerIntergationDynamic(cell, sm, cache, 1, 1, aggMetrics, Set.of())).getMessage());
        assertEquals("E成员直接下级中，“抵消组织”标识的明细成员不唯一，不允许合并调整。", assertThrows(KDBizException.class,
                () -> MergerIntegrationUtils.checkCellCanMergerIntergation(area("B2"), cell, sm, cache, 1, 1, aggMetrics,
                        Set.of(new DynamicObject(null), new DynamicObject(null)))).getMessage());
        // outside r0 and outside area B2, A is read from the dimension's own tree, where it is not a leaf
        String notLeaf = "维度：Account 成员：A 为非明细成员不允许合并调整。";
        // Row 0 is outside partition r0, so no view applies and A is taken as a non-leaf.
        assertEquals(notLeaf, assertThrows(KDBizException.class,
                () -> MergerIntegrationUtils.checkCellCanMergerIntergationDynamic(cell, sm, cache, 0, 1, aggMetrics, offset)).getMessage());
        // F9 has no view mapping, unlike B2.
        assertEquals(notLeaf, assertThrows(KDBizException.class,
                () -> MergerIntegrationUtils.checkCellCanMergerIntergation(area("F9"), cell, sm, cache, 1, 1, aggMetrics, offset)).getMessage());
    }

    /**
     * The area is identified only by its index; the other AreaInfo arguments are left zero or
     * null.
     */
    private static AreaInfo area(String areaIndex) {
        MultiAreaManager manager = new MultiAreaManager();
        manager.setAreaIndex(areaIndex);
        return new AreaInfo(manager, 0, 0, null, null);
    }

    private static DefaultDimMember member(String number) {
        return new DefaultDimMember(null, number, number, 10);
    }

    /**
     * Builds one partition holding one dimension entry with a single member, for adding to the row
     * or column list.
     */
    private static RowColPartition part(String dim, String number) {
        RowColPartition partition = new RowColPartition();
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(dim));
        entry.addOneMember(member(number));
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }

    /**
     * Changes one field of a saved member row and saves the row back through SaveServiceHelper, so
     * later checks see the new value.
     */
    private static void set(String entity, String number, String field, Object value) {
        DynamicObject row = HostData.member(entity, number);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}

/*
 * Checks how TemplateMemberRelHelper.getMemberRel turns a stored template row into a
 * TemplateMemberModel. It covers a dynamic template serialized with fastjson under template type
 * "1" and a fixed template serialized with Jackson under type "2". Each test resets HostData,
 * registers Entity, Account and Metric trees for one model, builds a template in memory and saves
 * it through the stored helper. It then compares the per-dimension member sets and the per-area
 * member relations. The rels helper flattens an area's row relations into a set of lists, so the
 * assertions ignore their order.
 */
package kd.epm.eb.spread.template;

import static kd.epm.eb.common.enums.RangeEnum.*;
import static kd.epm.eb.spread.template.DefaultTemplateModelTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.HostData;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.common.template.TemplateMemberModel.AreaMemberRel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMember;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class TemplateMemberRelHelperTest {

    private long m;

    @BeforeEach
    void setUp() {
        // Reset first so that each test sees only the model and the three dimension trees
        // registered here, with no rows left over from earlier tests.
        HostData.reset();
        m = HostData.model("M");
        HostData.dimension(m, "Entity", "epm_entitymembertree", "Entity", "Entity!E", "Entity!E!E1", "Entity!E!E1!E11",
                "Entity!E!E2", "Entity!E!E3");
        HostData.dimension(m, "Account", "epm_accountmembertree", "Account", "Account!A1", "Account!A2");
        HostData.dimension(m, "Metric", "epm_metricmembertree", "Metric", "Metric!Amount");
    }

    /**
     * Saves one eb_templateentity row with the given type and serialized data, then passes its
     * primary key, cast to Long, together with the model id to getMemberRel.
     */
    private TemplateMemberModel stored(String type, String data) {
        return TemplateMemberRelHelper.getMemberRel(m,
                (Long) HostData.save("eb_templateentity", "templatetype", type, "data", data).getPkValue());
    }

    /**
     * Wraps each row relation array in an immutable list and collects the lists into a HashSet, so
     * that relations compare by content regardless of order; a repeated relation collapses into
     * one entry.
     */
    private static Set<List<String>> rels(AreaMemberRel rel) {
        Set<List<String>> result = new HashSet<>();
        rel.getRowMemberRelList().forEach(a -> result.add(List.of(a)));
        return result;
    }

    /**
     * Tags a sheet cell with its dimension and member number under the user-object keys dimnumber
     * and number, which is how the fixed-template test lays out header cells for the helper.
     */
    private static void cell(ESheet sheet, int row, int col, String dim, String number) {
        sheet.getECell(row, col).setUserObject("dimnumber", dim);
        sheet.getECell(row, col).setUserObject("number", number);
    }

    @Test
    void membersAndRowRelationsOfAStoredDynamicTemplate() {
        DefaultTemplateModel t = new DefaultTemplateModel();
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Version"), mem("V1", ONLY)));
        // The fixed member V1 is expected in getViewMember, while @Dept is expected only as Dept
        // in getVarDimSet and not among the view members.
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Dept"), mem("@Dept", ONLY)));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(new DefaultDimension("Account"));
        // Account with CHILDREN is expected to expand to A1 and A2 through the Account tree
        // registered in setUp.
        page.addOneMember(mem("Account", CHILDREN));
        t.addPagemembentry(page);
        DefaultPartitionSetting ps = new DefaultPartitionSetting();
        // The first row partition starts from E with CHILDREN and lists E1 through ex; once the
        // Amount metric is added, its expected relations pair E2 and E3 each with Amount.
        RowColPartition r0 = part("Entity", null, mem("E", CHILDREN), ex("E1"));
        DefaultMetricDimMember amount = new DefaultMetricDimMember();
        amount.setNumber("Amount");
        r0.getMetricDimMmebers().add(amount);
        ps.getRowPartition().add(r0);
        ps.getRowPartition().add(part("Entity", null, mem("E11", ONLY)));
        t.setPartitionSetting(ps);

        TemplateMemberModel model = stored("1", JSON.toJSONString(t));
        assertEquals(Map.of("Version", Set.of("V1")), model.getViewMember());
        assertEquals(Map.of("Account", Set.of("A1", "A2")), model.getPageMember());
        // The row and column members are the union over both partitions: E2 and E3 from r0, E11
        // from r1, plus Amount from the metric member.
        Map<String, Set<String>> rowCol = Map.of("Entity", Set.of("E2", "E3", "E11"), "Metric", Set.of("Amount"));
        assertEquals(rowCol, model.getRowColMember());
        assertEquals(Set.of("Dept"), model.getVarDimSet());
        AreaMemberRel rel0 = model.getAreaMemberRelList().get(0);
        AreaMemberRel rel1 = model.getAreaMemberRelList().get(1);
        // Area indexes of a dynamic template are "r" followed by the partition's position in the
        // row partition list.
        assertEquals(List.of("r0", "r1"), List.of(rel0.getAreaIndex(), rel1.getAreaIndex()));
        assertEquals(List.of("Entity", "Metric"), rel0.getRowMemberRelDims());
        assertEquals(Set.of(List.of("E2", "Amount"), List.of("E3", "Amount")), rels(rel0));
        assertEquals(Set.of(List.of("E11")), rels(rel1));
        // Each area relation carries the template-wide row and column members, so rel1 reports the
        // full map and not just E11.
        assertEquals(rowCol, rel1.getRowColMember());
    }

    @Test
    void fixedTemplateAreasGiveTheirHeaderRowsAndFloatRanges() throws Exception {
        FixTemplateModel t = new FixTemplateModel();
        MultiAreaSetting a1 = new MultiAreaSetting();
        a1.setAreaRange("A1:C4");
        // Row dimensions are Entity then Account, which is the order of the values inside each
        // expected relation list.
        a1.getRowdims().addAll(List.of("Entity", "Account"));
        ESheet sheet = new ESheet("a", 4, 3);
        cell(sheet, 0, 0, "Entity", "E1");
        cell(sheet, 0, 1, "Account", "A1");
        cell(sheet, 1, 0, "Entity", "E2");
        cell(sheet, 1, 1, "Account", "P");
        // P is flagged as a property cell and is expected in neither the relations nor the Account
        // members; A2 in the same row forms the E2, A2 pair instead.
        sheet.getECell(1, 1).setUserObject("isproperty", "1");
        cell(sheet, 1, 2, "Account", "A2");
        cell(sheet, 2, 0, "Entity", "E3"); // no account: not a relation
        a1.setAreaSheet(sheet);
        MultiAreaSetting e1 = new MultiAreaSetting();
        e1.setAreaRange("E1:F2");
        // E1:F2 is a floating area with floatOnWhere 0; its members come only from the float
        // partition and are expected to be E1, E3 and E11.
        e1.setFloatOnWhere(0);
        e1.setAreaSheet(new ESheet("e", 1, 1));
        MultiAreaSetting.FloatInfo floating = new MultiAreaSetting.FloatInfo();
        floating.getPartition().getRowColDimensionEntries().addAll(part("Entity", null, mem("E", CHILDREN), ex("E2"), mem("E11", ONLY)).getRowColDimensionEntries());
        e1.getFloatInfos().add(floating);
        t.getAreaRanges().addAll(List.of(a1, e1));

        TemplateMemberModel model = stored("2", new ObjectMapper().writeValueAsString(t));
        AreaMemberRel relA1 = model.getAreaMemberRelList().get(0);
        AreaMemberRel relE1 = model.getAreaMemberRelList().get(1);
        assertEquals("A1", relA1.getAreaIndex());
        assertEquals(Set.of(List.of("E1", "A1"), List.of("E2", "A2")), rels(relA1));
        // E3 counts as an Entity member of the area even though it forms no relation.
        assertEquals(Map.of("Entity", Set.of("E1", "E2", "E3"), "Account", Set.of("A1", "A2")), relA1.getRowColMember());
        assertEquals(0, relE1.getFloatOnWhere());
        assertEquals(Map.of("Entity", Set.of("E1", "E3", "E11")), relE1.getRowColMember());
        // the template's members are the union of its areas'
        assertEquals(Map.of("Entity", Set.of("E1", "E2", "E3", "E11"), "Account", Set.of("A1", "A2")),
                model.getRowColMember());
    }
}

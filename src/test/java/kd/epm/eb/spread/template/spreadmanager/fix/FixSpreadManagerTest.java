/*
 * Drives FixSpreadManager.buildReportManager over templates built in memory and checks what it
 * derives. setUp refills the host store with model M1, Entity, Account and Version trees and a
 * dataset tied to business model 77. template() then points base info at them, area() adds a
 * header sheet, and floatOf adds an Entity float. The first test checks model, views, member sets,
 * cell-to-area lookup and float scope under a view, and that all of these survive
 * FixSpreadManagerSerializerUtil's JSON. The second test checks how process variables,
 * permissions, exclusions and data locks narrow members, and that a forbidden view member stops
 * the build.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.serializer.afix.FixSpreadManagerSerializerUtil;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class FixSpreadManagerTest {

    /**
     * The entity member tree is used both for the dimension and for the extra view rows in the
     * first test.
     */
    private static final String ENTITY_TREE = "epm_entitymembertree";

    private long modelId;
    private long entityDim;
    private long datasetId;

    @BeforeEach
    void setUp() {
        HostData.reset();
        modelId = HostData.model("M1");
        entityDim = HostData.dimension(modelId, "Entity", ENTITY_TREE, "Entity", "Entity!E1", "Entity!E2", "Entity!E3");
        HostData.dimension(modelId, "Account", "epm_accountmembertree", "Account", "Account!A1", "Account!A2");
        HostData.dimension(modelId, "Version", "epm_versionmembertree", "Version", "Version!V1");
        // The dataset ties the model to business model 77, which the build reports through
        // getBusModelid.
        datasetId = (Long) HostData.save("eb_dataset", "model", modelId, "businessmodel", 77L).getPkValue();
    }

    private FixTemplateModel template() {
        FixTemplateModel template = new FixTemplateModel();
        BgTemplate base = new BgTemplate();
        // Id 9 matches the template key of the row-sequence record and the id passed to the
        // serializer.
        base.setId(9L);
        base.setModelID(modelId);
        base.setDatasetID(datasetId);
        base.setDimMemDefaultDisplayType(2);
        template.setTemplateBaseInfo(base);
        return template;
    }

    /** An area with Entity on rows and Account on columns; header cells given as row, col, dim, member. */
    private static MultiAreaSetting area(FixTemplateModel template, String range, Object... headers) {
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        area.getRowdims().add("Entity");
        area.getColdims().add("Account");
        ESheet sheet = new ESheet(range);
        // Headers are read in groups of four: row, column, dimension, member. For example, (0, 1,
        // "Account", "A1") tags cell (0,1) with A1, and any other types fail the casts.
        for (int i = 0; i < headers.length; i += 4) {
            ECell cell = sheet.getECell((Integer) headers[i], (Integer) headers[i + 1]);
            cell.setUserObject("dimnumber", headers[i + 2]);
            cell.setUserObject("number", headers[i + 3]);
        }
        area.setAreaSheet(sheet);
        template.getAreaRanges().add(area);
        return area;
    }

    /** An Entity float on rows of the area, its members given as number, scope and exclusion. */
    private static DefaultRowColDimensionEntry floatOf(MultiAreaSetting area, Object... members) {
        // Each call adds another FloatInfo to the area, and sets the area's float position again.
        area.setFloatOnWhere(0);
        MultiAreaSetting.FloatInfo floatInfo = new MultiAreaSetting.FloatInfo();
        floatInfo.setRangeType(1);
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension("Entity"));
        // Members are read in triples: number (also used as the name), range index and exclusion
        // flag.
        for (int i = 0; i < members.length; i += 3) {
            entry.getMembers().add(new DefaultDimMember(null, (String) members[i], (String) members[i], (Integer) members[i + 1],
                    false, (Boolean) members[i + 2], null));
        }
        floatInfo.getPartition().getRowColDimensionEntries().add(entry);
        area.getFloatInfos().add(floatInfo);
        return entry;
    }

    private static List<String> numbers(Set<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    private static String rowCol(AreaInfo info) {
        // Gives the cell's Entity and Account members as, e.g., E2/A2.
        return info.getRowDimMems().get("Entity").getDimMemberNumber() + "/"
                + info.getColDimMems().get("Account").getDimMemberNumber();
    }

    @Test
    void buildsAreasFloatsRowSeqAndViewsAndSurvivesJson() {
        // Entity view 88 holds only E3 under the root; the second area uses it
        long root = (Long) HostData.save(ENTITY_TREE, "number", "Entity", "model", modelId, "dimension", entityDim,
                "parent", 0L, "isleaf", false, "view", 88L).getPkValue();
        // E3 is the only leaf under the root in view 88.
        HostData.save(ENTITY_TREE, "number", "E3", "model", modelId, "dimension", entityDim, "parent", root,
                "isleaf", true, "view", 88L);
        HostData.save("eb_bizmodeldimview", "businessmodel", 77L, "dimension", "Entity", "view", 66L);
        // A row-sequence name for area A1:C3 of template 9 in the current locale; the build
        // exposes it as the seq prefix "No.".
        HostData.save("eb_floatseq_multilan", "model", modelId, "template", 9L, "locale", Lang.get().toString(),
                "arearange", "A1:C3", "type", "1", "name", "No.");
        // Amount's data type 2 is what getMetricDatatypeMap reports.
        HostData.save("epm_metricmembertree", "model", modelId, "number", "Amount", "datatype", 2);
        FixTemplateModel template = template();
        // The key "Entity#E1" gives member E1 its own view 88, while the plain "Entity" key holds
        // 0.
        template.setDimemsionViews(Map.of("Entity", 0L, "Entity#E1", 88L));
        template.addHidedimentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Version"),
                new DefaultDimMember(null, "V1", "V1", RangeEnum.ONLY.getIndex())));
        // Account A1 and A2 run across row 0, and Entity E1 and E2 run down column 0.
        MultiAreaSetting fixed = area(template, "A1:C3", 0, 1, "Account", "A1", 0, 2, "Account", "A2",
                1, 0, "Entity", "E1", 2, 0, "Entity", "E2");
        fixed.setRowSeq(new FixReportRowSeqDto());
        // The link key opens with a bracketed template number and name, and the build records T001
        // as templatenumber on cell (1,1).
        fixed.getCellHyperLinkMap().put("[T001 Budget]B2", Set.of(new CellHyperLinkPOJO(1, 1)));
        // The second area, E1:F3, has a single header, and its rows float over all children of
        // Entity.
        DefaultRowColDimensionEntry floating = floatOf(area(template, "E1:F3", 0, 5, "Account", "A1"),
                "Entity", RangeEnum.ALL_CHILDREN.getIndex(), false);

        FixSpreadManager sm = new FixSpreadManager();
        sm.buildReportManager(template);

        assertEquals("M1", sm.getModelobj().getNumber());
        assertEquals(77L, sm.getBusModelid());
        assertEquals(2, sm.getDimMemDefaultDisplayType());
        assertEquals(Map.of("Entity", 0L, "Entity#E1", 88L), sm.getDimemsionViews());
        // Entity's set covers E1 to E3 from the headers and the float, and Version comes from the
        // hidden entry.
        assertEquals(Map.of("Account", Set.of("A1", "A2"), "Entity", Set.of("E1", "E2", "E3"), "Version", Set.of("V1")),
                sm.getAlldimensionWithMembers());
        // The hidden Version entry appears among the page view dimensions with its hide flag set.
        assertTrue(sm.getPageViewDims().get("Version").isHide());
        assertTrue(sm.isHasFloat());
        assertEquals("No.", sm.getMultiAreaManager().get(0).getFixReportRowSeqDto().getSeqPrefix());
        assertEquals("T001", sm.getMultiAreaManager().get(0).getData().getDataSheet().getECell(1, 1)
                .getUserObject("templatenumber"));
        // Cell (2,2) falls in the first area at row E2 and column A2. (5,0) lies in neither area,
        // so the lookup returns null.
        assertEquals("E2/A2", rowCol(sm.getAreaInfoByRowCol(2, 2)));
        assertNull(sm.getAreaInfoByRowCol(5, 0));
        RangeModel whole = new RangeModel(0, 5, 0, 2);
        // Containment both ways means the value extent equals this range exactly.
        assertTrue(whole.checkIsInArea(sm.getValueStartEnds()) && sm.getValueStartEnds().checkIsInArea(whole));
        // Resolving the float for E1 applies view 88, which holds only E3 under the root.
        assertEquals(List.of("E3"), numbers(sm.resolveScopeByDimensionEntry(floating, "E1", 0)));
        assertEquals(Map.of("Amount", 2), sm.getMetricDatatypeMap());

        // Writes and reads the manager by template id 9; the copy must answer the same queries as
        // the original.
        FixSpreadManager back = (FixSpreadManager) FixSpreadManagerSerializerUtil.read(9L,
                FixSpreadManagerSerializerUtil.toJson(9L, sm));
        assertEquals(sm.getModelobj().getId(), back.getModelobj().getId());
        assertEquals(sm.getDimemsionViews(), back.getDimemsionViews());
        assertEquals(sm.getAlldimensionWithMembers(), back.getAlldimensionWithMembers());
        assertTrue(back.getPageViewDims().get("Version").isHide());
        assertTrue(back.isHasFloat());
        assertEquals("E2/A2", rowCol(back.getAreaInfoByRowCol(2, 2)));
        assertEquals("No.", back.getMultiAreaManager().get(0).getFixReportRowSeqDto().getSeqPrefix());
        assertEquals(List.of("E3"), numbers(back.resolveScopeByDimensionEntry(floating, "E1", 0)));
    }

    @Test
    void processVariablesPermissionsAndExclusionsNarrowMembers() {
        // User 1 may read only E1 and E3 of Entity.
        for (String member : new String[]{"E1", "E3"}) {
            HostData.save("eb_memberperm", "model", modelId, "user", 1L, "dimension", "Entity", "member", member, "perm", "read");
        }
        // Process 5, of type report, binds @Org to E3 and @Acc to A2.
        for (String[] var : new String[][]{{"Entity", "@Org", "E3"}, {"Account", "@Acc", "A2"}}) {
            HostData.save("eb_processvarvalue", "model", modelId, "process", 5L, "processtype", "report",
                    "dimension", var[0], "variable", var[1], "member", var[2]);
        }
        // Locks the Entity E1 and Account A2 pair under business model 77.
        DynamicObject lock = BusinessDataServiceHelper.newDynamicObject("eb_bgmddatalock");
        lock.set("model", modelId);
        lock.set("businessmodel", 77L);
        for (String[] pair : new String[][]{{"Entity", "E1"}, {"Account", "A2"}}) {
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("eb_bgmddatalock_entry");
            entry.set("dimension", pair[0]);
            entry.set("member", pair[1]);
            lock.getDynamicObjectCollection("entryentity").add(entry);
        }
        SaveServiceHelper.save(new DynamicObject[]{lock});
        FixTemplateModel template = template();
        // The only Account header is the variable @Acc, which the process turns into A2.
        MultiAreaSetting area = area(template, "A1:B3", 0, 1, "Account", "@Acc");
        // Entity and all below, less the member the variable names; Entity itself and E2 are not permitted
        DefaultRowColDimensionEntry floating = floatOf(area, "Entity", RangeEnum.ALL_CHILDREN_INCLUDE_SELF.getIndex(), false,
                "@Org", RangeEnum.ONLY.getIndex(), true);
        // A page entry for the children of Entity.
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(new DefaultDimension("Entity"));
        page.getMembers().add(new DefaultDimMember(null, "Entity", "Entity", RangeEnum.CHILDREN.getIndex()));
        template.addPagemembentry(page);

        FixSpreadManager sm = new FixSpreadManager();
        // The process id and type are set before the build so that the variables resolve during
        // it.
        sm.setProcessId(5L);
        sm.setProcessType("report");
        sm.buildReportManager(template);

        // Only E1 is left for Entity: the root and E2 lack permission, and E3 is the excluded @Org
        // member. Account narrows to A2.
        assertEquals(Map.of("Account", Set.of("A2"), "Entity", Set.of("E1")), sm.getAlldimensionWithMembers());
        // The build writes the resolved member back into the float entry, so @Org now reads E3.
        assertEquals("E3", floating.getMembers().get(1).getNumber());
        // The page scope lists E1 and E3, the permitted children of Entity.
        assertEquals(List.of("E1", "E3"), numbers(sm.resolvePageMemberScope(template).get("Entity")));
        assertFalse(sm.getMemberPerm().isNoperm("Entity", "E3", null));
        // The lock matches when the locked pair is present, and the extra Version dimension is
        // ignored. Without A2 the combination is unlocked.
        assertTrue(sm.getDataLock().isLocked(Map.of("Entity", "E1", "Account", "A2", "Version", "V1")));
        assertFalse(sm.getDataLock().isLocked(Map.of("Entity", "E1", "Account", "A1")));

        // with a process, a view member the user may not see stops the build
        template.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"),
                new DefaultDimMember(null, "E2", "E2", RangeEnum.ONLY.getIndex())));
        // A fresh manager with a process id but no process type. The E2 viewpoint, which user 1
        // may not read, makes the build throw.
        FixSpreadManager other = new FixSpreadManager();
        other.setProcessId(5L);
        KDBizException e = assertThrows(KDBizException.class, () -> other.buildReportManager(template));
        assertEquals("编码为：Entity 的维度没有有权的成员，请联系管理员处理。", e.getMessage());
        // Malformed JSON surfaces as KDBizException instead of a raw parse exception.
        assertThrows(KDBizException.class, () -> FixSpreadManagerSerializerUtil.read(9L, "{broken"));
    }
}

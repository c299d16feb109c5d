/*
 * Checks how DefaultTemplateModel resolves the members quoted by its viewpoints, pages and row and
 * column partitions. Covered are raw quoted numbers, scope expansion in tree order, leaf-only
 * filtering, exclusions, property picks joined by union or intersection, dimension views, and the
 * report relations built from the results. setUp saves one model: Entity E has children E1, E2 and
 * E3, with E11 under E1, and Dept and Entity members carry property values. Each test adds
 * partitions to ps, which is already attached to t.
 */
package kd.epm.eb.spread.template;

import static kd.epm.eb.common.enums.RangeEnum.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.HostData;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMember;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class DefaultTemplateModelTest {

    private static final String ENT = "epm_entitymembertree";
    private long m;
    private long entity;
    private final DefaultTemplateModel t = new DefaultTemplateModel();
    private final DefaultPartitionSetting ps = new DefaultPartitionSetting();

    @BeforeEach
    void setUp() {
        HostData.reset();
        m = HostData.model("M");
        entity = HostData.dimension(m, "Entity", ENT, "Entity", "Entity!E", "Entity!E!E1", "Entity!E!E1!E11",
                "Entity!E!E2", "Entity!E!E3");
        HostData.dimension(m, "Account", "epm_accountmembertree", "Account", "Account!A1", "Account!A2");
        HostData.dimension(m, "Version", "epm_versionmembertree", "Version", "Version!V1");
        long dept = HostData.dimension(m, "Dept", "epm_userdefinedmembertree", "Dept", "Dept!D1", "Dept!D2", "Dept!D3");
        HostData.dimension(m, "Metric", "epm_metricmembertree", "Metric", "Metric!Amount");
        // Red marks D1 and D2, Blue marks D3, and North marks E11 and E2; these drive the property
        // picks in the union and intersection test.
        prop(dept, "Color", "Red", "D1", "D2");
        prop(dept, "Color", "Blue", "D3");
        prop(entity, "Region", "North", "E11", "E2");
        t.setPartitionSetting(ps);
    }

    /** returns the value id */
    private long prop(long dim, String property, String value, String... members) {
        Object propId = HostData.save("eb_customproperty", "model", m, "dimension", dim, "number", property).getPkValue();
        long valueId = (Long) HostData.save("eb_custompropertyvalue", "model", m, "property", propId, "number", value).getPkValue();
        for (String member : members) {
            HostData.save("eb_memberpropvalue", "model", m, "member", member, "propertyvalue", valueId);
        }
        return valueId;
    }

    /** an Entity view tree: the root and its leaves */
    private void view(long viewId, String root, String... children) {
        Object rootId = HostData.save(ENT, "number", root, "model", m, "dimension", entity, "parent", 0L, "view", viewId).getPkValue();
        for (int i = 0; i < children.length; i++) {
            HostData.save(ENT, "number", children[i], "model", m, "dimension", entity, "parent", rootId, "isleaf", true,
                    "dseq", i, "view", viewId);
        }
    }

    static DefaultDimMember mem(String number, RangeEnum scope) {
        // The scope is passed as its RangeEnum index.
        return new DefaultDimMember(null, number, number, scope.getIndex());
    }

    static DefaultDimMember ex(String number) {
        // An ONLY-scope member with the flags this class uses for exclusions; the tests show such
        // members dropped from the resolved sets.
        return new DefaultDimMember(null, number, number, ONLY.getIndex(), false, true, "1");
    }

    static DefaultDimMember propMem(String value) {
        // A member with the flags used for property picks: its number is a property value such as
        // Red, which resolves to the members carrying it.
        return new DefaultDimMember(null, value, value, ONLY.getIndex(), false, false, "2");
    }

    static RowColPartition part(String dim, String propSetting, DefaultDimMember... members) {
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(dim));
        // A null setting joins the picks as a union; "intersection" intersects them, per the test
        // below.
        entry.setPropSettingString(propSetting);
        entry.addMembers(List.of(members));
        RowColPartition partition = new RowColPartition();
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }

    static DefaultMetricDimMember metric(String number) {
        DefaultMetricDimMember member = new DefaultMetricDimMember();
        member.setNumber(number);
        return member;
    }

    private static List<List<String>> tuples(ReportRelation relation) {
        List<List<String>> result = new ArrayList<>();
        // Each member relation holds one number per dimension of its relation and becomes a list
        // in the same order.
        relation.getMemberRelationList().forEach(a -> result.add(List.of(a)));
        return result;
    }

    private static TemplateTaskMemberDto dto(Long view, String number) {
        return new TemplateTaskMemberDto(view, number);
    }

    @Test
    void quotedMembersOfADynamicTemplate() {
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Version"), mem("V1", ONLY)));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(new DefaultDimension("Account"));
        page.addOneMember(mem("@Acc", CHILDREN));
        t.addPagemembentry(page);
        // E with all children and itself, minus E1 and E11, leaves E, E2 and E3.
        RowColPartition r0 = part("Entity", null, mem("E", ALL_CHILDREN_INCLUDE_SELF), ex("E1"), ex("E11"));
        r0.getMetricDimMmebers().add(metric("Amount"));
        ps.getRowPartition().add(r0);
        ps.getColPartition().add(part("Dept", null, mem("Dept", CHILDREN)));
        DefaultAreaRangeEntry area = (DefaultAreaRangeEntry) t.getAreaRangeEntry();
        area.setRowdimensions(List.of(new DefaultDimension("Entity")));
        area.setColdimensions(List.of(new DefaultDimension("Dept")));
        // With the metric in the row, getRowcolDims lists the row dimension, then Metric, then the
        // column dimension.
        area.setMetricInRow(true);

        // Raw quoted members keep the numbers as written, the variable @Acc and the root Dept
        // included, and leave out the exclusions.
        assertEquals(Map.of("Version", List.of("V1"), "Account", List.of("@Acc"), "Entity", List.of("E"),
                "Metric", List.of("Amount"), "Dept", List.of("Dept")), t.retrieveQuoteMembers());
        Map<String, Set<String>> all = Map.of("Version", Set.of("V1"), "Account", Set.of("A1", "A2"),
                "Entity", Set.of("E", "E2", "E3"), "Metric", Set.of("Amount"), "Dept", Set.of("D1", "D2", "D3"));
        // The vars map resolves @Acc on Account to member Account, whose children are A1 and A2.
        Map<String, Map<String, String>> vars = Map.of("Account", Map.of("@Acc", "Account"));
        assertEquals(all, t.retrieveQuoteMembersWithChildren(m, vars));
        // The clone has its own partition setting yet resolves the same sets.
        DefaultTemplateModel copy = (DefaultTemplateModel) t.clone();
        assertNotSame(t.getPartitionSetting(), copy.getPartitionSetting());
        assertEquals(all, copy.retrieveQuoteMembersWithChildren(m, vars));
        // The first map of the by-column result pairs each member with a view id; no views are set
        // here, so every id is null.
        assertEquals(Set.of(dto(null, "E"), dto(null, "E2"), dto(null, "E3")),
                t.retrieveQuoteMembersWithChildrenByColumn(m, null).get(0).get("Entity"));
        assertEquals(List.of("Entity", "Metric", "Dept"), t.getRowcolDims());

        // Relations come under the dynamic key: first the row partition, pairing each Entity
        // member with Amount, then the Dept column.
        List<ReportRelation> relations = t.getReportRelationList(m, MemberPropCacheService.getOrCreate(m), null).get("dynamic");
        assertEquals(List.of("Entity", "Metric"), List.of(relations.get(0).getDimNumbers()));
        assertEquals(List.of(List.of("E", "Amount"), List.of("E2", "Amount"), List.of("E3", "Amount")), tuples(relations.get(0)));
        assertEquals(List.of(List.of("D1"), List.of("D2"), List.of("D3")), tuples(relations.get(1)));
    }

    @Test
    void scopesExpandInTreeOrderAndLeafOnlyKeepsLeaves() {
        // Adds six row partitions on E, one per scope; all their expansions end up in the first
        // relation, one after another.
        for (RangeEnum scope : List.of(ONLY, CHILDREN, CHILDREN_INCLUDE_SELF, ALL_CHILDREN, ALL_CHILDREN_INCLUDE_SELF, ALL_LEAF)) {
            ps.getRowPartition().add(part("Entity", null, mem("E", scope)));
        }
        List<String> expanded = new ArrayList<>();
        tuples(t.getReportRelationList(m, null, null).get("dynamic").get(0)).forEach(expanded::addAll);
        // Scope by scope: ONLY gives E; CHILDREN gives E1-E3; CHILDREN_INCLUDE_SELF puts E before
        // them; ALL_CHILDREN puts E11 right after its parent E1; ALL_CHILDREN_INCLUDE_SELF adds E
        // in front; ALL_LEAF keeps E11, E2 and E3. That makes 20 numbers in all.
        assertEquals(List.of("E", "E1", "E2", "E3", "E", "E1", "E2", "E3", "E1", "E11", "E2", "E3",
                "E", "E1", "E11", "E2", "E3", "E11", "E2", "E3"), expanded);

        // only leaves: a non-leaf viewpoint member gives nothing, scopes keep their leaves
        t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Version"), mem("Version", ONLY)));
        ps.getColPartition().add(part("Account", null, mem("Account", ALL_CHILDREN_INCLUDE_SELF)));
        // With false only leaves remain: Version's root gives an empty set, the six Entity scopes
        // reduce to E11, E2 and E3, and Account's root with all children gives A1 and A2.
        assertEquals(Map.of("Version", Set.of(), "Entity", Set.of("E11", "E2", "E3"), "Account", Set.of("A1", "A2")),
                t.retrieveQuoteMembersWithChildren(m, null, false));
        assertEquals(Set.of(dto(null, "E11"), dto(null, "E2"), dto(null, "E3")),
                t.retrieveQuoteMembersWithChildrenByColumn(m, null, false).get(0).get("Entity"));
    }

    @Test
    void memberAndPropertyPicksUniteOrIntersectThenExclusionsGo() {
        // union: D1 excluded though the property Red brings it in later
        ps.getRowPartition().add(part("Dept", null, ex("D1"), propMem("Red"), mem("D3", ONLY)));
        // intersection: children of E that are North
        ps.getColPartition().add(part("Entity", "intersection", mem("E", CHILDREN), propMem("North")));

        // Union: Red brings D1 and D2, D3 comes in by itself, then D1 is removed, leaving D2 and
        // D3. Intersection: children E1, E2 and E3 against North's E11 and E2 leaves E2.
        assertEquals(Map.of("Dept", Set.of("D2", "D3"), "Entity", Set.of("E2")), t.retrieveQuoteMembersWithChildren(m, null));
        Map<String, Set<TemplateTaskMemberDto>> byColumn = t.retrieveQuoteMembersWithChildrenByColumn(m, null).get(0);
        assertEquals(Set.of(dto(null, "D2"), dto(null, "D3")), byColumn.get("Dept"));
        assertEquals(Set.of(dto(null, "E2")), byColumn.get("Entity"));
        // a partition where one dimension resolves to nothing gives no tuples
        RowColPartition none = part("Entity", null, mem("Nope", ONLY));
        // The extra partition has an Entity entry Nope, which resolves to nothing, and a Dept
        // entry D1; the first two relations stay as before.
        none.getRowColDimensionEntries().addAll(part("Dept", null, mem("D1", ONLY)).getRowColDimensionEntries());
        ps.getRowPartition().add(none);
        List<ReportRelation> relations = t.getReportRelationList(m, MemberPropCacheService.getOrCreate(m), null).get("dynamic");
        assertEquals(List.of(List.of("D2"), List.of("D3")), tuples(relations.get(0)));
        assertEquals(List.of(List.of("E2")), tuples(relations.get(1)));
    }

    @Test
    void partitionViewsOverDatasetViewsOverTheDimensionTree() {
        // View 900 lists E3 before E2 by dseq, and view 901 holds only E1.
        view(900L, "E", "E3", "E2");
        view(901L, "E", "E1");
        long dataset = (Long) HostData.save("eb_dataset", "model", m, "businessmodel", 7L).getPkValue();
        // Business model 7 assigns view 900 to Entity, and the template reaches it through the
        // dataset id in its base info.
        HostData.save("eb_bizmodeldimview", "businessmodel", 7L, "dimension", "Entity", "view", 900L);
        BgTemplate base = new BgTemplate();
        base.setId(5L);
        base.setModelID(m);
        base.setDatasetID(dataset);
        t.setTemplateBaseInfo(base);
        // The key Entity#r1 sends the second row partition to view 901; the first falls back to
        // the dataset's view 900.
        t.getDimemsionViews().put("Entity#r1", 901L);
        ps.getRowPartition().add(part("Entity", null, mem("E", CHILDREN)));
        ps.getRowPartition().add(part("Entity", null, mem("E", CHILDREN)));
        ps.getColPartition().add(new RowColPartition());

        // Each member comes with the view that resolved it, and the relation follows view order,
        // E3 before E2, rather than the tree order.
        assertEquals(Set.of(dto(900L, "E3"), dto(900L, "E2"), dto(901L, "E1")),
                t.retrieveQuoteMembersWithChildrenByColumn(m, null).get(0).get("Entity"));
        assertEquals(List.of(List.of("E3"), List.of("E2"), List.of("E1")),
                tuples(t.getReportRelationList(m, null, null).get("dynamic").get(0)));
        // Quoted members grouped by view id: each view quotes root E once.
        assertEquals(Map.of(900L, Set.of("E"), 901L, Set.of("E")), t.retrieveQuoteMembersWithViewInfo().get("Entity"));
        // the metric members of every row partition are merged
        ps.getRowPartition().get(0).getMetricDimMmebers().addAll(List.of(metric("M1"), metric("M2")));
        ps.getRowPartition().get(1).getMetricDimMmebers().add(metric("M1"));
        // The metric members of both row partitions merge into one set under a null view key, with
        // M1 appearing once.
        assertEquals(Set.of("M1", "M2"), t.retrieveQuoteMembersWithViewInfo().get("Metric").get(null));
    }
}

/*
 * Checks TemplateRowColReadOnlyHelper against the host store, which setUp refills before each test
 * with model M, an Entity tree and a Dept dimension. The first test copies a template's read-only
 * records to a clone and reads both back as part → dimension → member numbers, then matches cells
 * against them. The second test resolves members by custom property and prunes read-only
 * conditions against the ranges and properties a quote allows.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

class TemplateRowColReadOnlyHelperTest {

    private long m;
    private long dept;

    @BeforeEach
    void setUp() {
        // Clears stored data so ids and rows from one test never reach the next.
        HostData.reset();
        m = HostData.model("M");
        // Members are given as long numbers, so E11 sits under E1 and E2 is its sibling.
        HostData.dimension(m, "Entity", "epm_entitymembertree", "Entity", "Entity!E", "Entity!E!E1", "Entity!E!E1!E11",
                "Entity!E!E2");
        // The Dept dimension id is kept because the custom property in the second test is attached
        // to it.
        dept = HostData.dimension(m, "Dept", "epm_userdefinedmembertree", "Dept", "Dept!D1", "Dept!D2", "Dept!D3");
    }

    /**
     * Builds a condition from a member number and a range code; the code is stored as its decimal
     * string, so 10 becomes "10".
     */
    private static MemberCondition c(String number, int range) {
        MemberCondition condition = new MemberCondition();
        condition.setNumber(number);
        condition.setRange(String.valueOf(range));
        return condition;
    }

    /**
     * Builds a property condition: the id names a property or a property value, and the number
     * gives the value being matched.
     */
    private static MemberCondition prop(Long id, String number) {
        MemberCondition condition = c(number, 10);
        condition.setId(id);
        condition.setProp(true);
        return condition;
    }

    /**
     * Saves one read-only record for a template part, with one entry per member number under the
     * given dimension.
     */
    private void readOnly(long template, String part, String dim, String... numbers) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (String number : numbers) {
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("eb_dyntempl_readonlymems_entry");
            entry.set("dimension", dim);
            entry.set("number", number);
            entries.add(entry);
        }
        HostData.save("eb_dyntempl_readonlymems", "template", template, "model", m, "partnumber", part, "entryentity", entries);
    }

    @Test
    void cloneGetsTheSourceSettingsWhichMarkReadOnlyCells() {
        DynamicObject source = HostData.save("eb_templateentity", "number", "T1", "model", m);
        // "gone" is not an Entity member, and the settings read back leave it out.
        readOnly(source.getLong("id"), "r0", "Entity", "E1", "E2", "gone");
        readOnly(source.getLong("id"), "c0", "Dept", "D1");
        DynamicObject clone = BusinessDataServiceHelper.newDynamicObject("eb_templateentity");
        clone.set("number", "T1copy");
        Map<String, List<DynamicObject>> toSave = new HashMap<>();
        // Gathers the source's records into toSave. They are only stored once the clone has been
        // saved and passed to saveRelatedReadOnlyConfig.
        TemplateRowColReadOnlyHelper.addRelatedDynReadOnlySet(toSave, source, clone);
        DynamicObject saved = HostData.save("eb_templateentity", "number", "T1copy", "model", m);
        TemplateRowColReadOnlyHelper.saveRelatedReadOnlyConfig(new Object[]{saved}, toSave);

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(m);
        Map<String, Map<String, Set<String>>> settings = Map.of("r0", Map.of("Entity", Set.of("E1", "E2")),
                "c0", Map.of("Dept", Set.of("D1")));
        assertEquals(settings, TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(modelCache, saved.getLong("id")));
        // The source keeps its own settings, so copying leaves them in place.
        assertEquals(settings, TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(modelCache, source.getLong("id")));

        Map<String, CellDimMember> cell = new HashMap<>(Map.of("Entity", new CellDimMember("E1", "r0"),
                "Account", new CellDimMember("A1", "r0")));
        // Entity E1 is listed for r0, so the cell matches; Account has no setting in r0 and does
        // not block the match.
        assertTrue(TemplateRowColReadOnlyHelper.containMemberBoolean(settings, "r0", cell));
        // Part r1 has no settings, so nothing matches there.
        assertFalse(TemplateRowColReadOnlyHelper.containMemberBoolean(settings, "r1", cell));
        cell.put("Entity", new CellDimMember("E11", "r0"));
        // E11 lies under E1, but only exact listed numbers match.
        assertFalse(TemplateRowColReadOnlyHelper.containMemberBoolean(settings, "r0", cell));
    }

    @Test
    void settingsOutsideTheOptionalRangesOrPropertiesAreDropped() {
        // Gives Dept member D2 the Color property with the value Red.
        Object color = HostData.save("eb_customproperty", "model", m, "dimension", dept, "number", "Color").getPkValue();
        long red = (Long) HostData.save("eb_custompropertyvalue", "model", m, "property", color, "number", "Red").getPkValue();
        HostData.save("eb_memberpropvalue", "model", m, "member", "D2", "propertyvalue", red);
        // Matching by value id (with any number) and matching by property id with value number Red
        // both find D2, once for each condition.
        assertEquals(List.of("D2", "D2"), TemplateRowColReadOnlyHelper.getMemberNumberByScopeAndProp(m, "Dept",
                List.of(prop(red, "x"), prop((Long) color, "Red"))));

        Map<String, List<MemberCondition>> r0 = new HashMap<>(Map.of(
                "Entity", new ArrayList<>(List.of(c("E1", 10), c("E11", 10), c("E2", 10))),
                "Dept", new ArrayList<>(List.of(c("D1", 10)))));
        List<TemplateRowColReadOnlySettingPojo> pojos = List.of(
                new TemplateRowColReadOnlySettingPojo().setModelId(m).setPartNumber("r0").setReadOnlyInfoMap(r0),
                new TemplateRowColReadOnlySettingPojo().setModelId(m).setPartNumber("r1")
                        .setReadOnlyInfoMap(Map.of("Dept", new ArrayList<>(List.of(c("D3", 10))))));
        assertFalse(TemplateRowColReadOnlyHelper.checkIsEmpty(pojos));
        // The r0 quote allows Entity E1 at range 30 and Dept members that carry Red. Conditions
        // are pruned in place: E1 and E11 stay and E2 goes, D1 lacks Red so Dept empties, and r1
        // has no quote entry so it is untouched.
        TemplateRowColReadOnlyHelper.checkReadOnlyMemberQuote(pojos,
                Map.of("r0", Map.of("Entity", List.of(c("E1", 30)), "Dept", List.of(prop(red, "Red")))));
        assertEquals(List.of("E1", "E11"), r0.get("Entity").stream().map(MemberCondition::getNumber).toList());
        assertEquals(List.of(), r0.get("Dept"));
        assertEquals(1, pojos.get(1).getReadOnlyInfoMap().get("Dept").size());
        // A pojo whose only dimension holds an empty list counts as empty.
        assertTrue(TemplateRowColReadOnlyHelper.checkIsEmpty(List.of(pojos.get(0).setReadOnlyInfoMap(Map.of("Dept", List.of())))));
    }
}

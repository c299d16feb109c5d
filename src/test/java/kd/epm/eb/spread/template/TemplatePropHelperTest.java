/*
 * Tests how TemplatePropHelper picks members by custom property values. It checks which dimensions
 * support properties, and finds members by value id, value number or a property!value long number,
 * limited to one dimension and optionally to a view or a dataset's view. It also combines property
 * results by union or intersection before removing members. setUp gives Dept and Entity each a
 * Color property: Red on D1 and D2, Blue on D3 and on Entity's E1. That layout shows that values
 * are matched within Dept only. byValue sends a long number without a value id to the long-number
 * lookup and every other call to the id-or-number lookup.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.HostData;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

class TemplatePropHelperTest {

    /**
     * One helper instance from getInstance serves all tests; the per-model caches are fetched in
     * byValue instead.
     */
    private final TemplatePropHelper helper = TemplatePropHelper.getInstance();
    private long m;
    /**
     * Id of Dept's Red value, used for lookups by value id.
     */
    private long red;

    @BeforeEach
    void setUp() {
        HostData.reset();
        m = HostData.model("M");
        long dept = HostData.dimension(m, "Dept", "epm_userdefinedmembertree", "Dept", "Dept!D1", "Dept!D2", "Dept!D3");
        long entity = HostData.dimension(m, "Entity", "epm_entitymembertree", "Entity", "Entity!E1");
        red = prop(dept, "Color", "Red", "D1", "D2");
        prop(dept, "Color", "Blue", "D3");
        prop(entity, "Color", "Blue", "E1");
    }

    /**
     * Each call saves a new eb_customproperty row even when the property number repeats, then one
     * value row and one member link per listed member; it returns the value's id.
     */
    private long prop(long dim, String property, String value, String... members) {
        Object propId = HostData.save("eb_customproperty", "model", m, "dimension", dim, "number", property).getPkValue();
        long valueId = (Long) HostData.save("eb_custompropertyvalue", "model", m, "property", propId, "number", value).getPkValue();
        for (String member : members) {
            HostData.save("eb_memberpropvalue", "model", m, "member", member, "propertyvalue", valueId);
        }
        return valueId;
    }

    /**
     * The lookups return members in the helper's own order, so the List assertions check order as
     * well as content.
     */
    private List<String> byValue(Long valueId, String number, Long view, Long dataset) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(m);
        MemberPropCache cache = MemberPropCacheService.getOrCreate(m);
        List<Member> members = number.contains("!") && valueId == null
                ? helper.getByPropValueLongNumberPropMemberList(cache, modelCache, "Dept", view, number, dataset)
                : helper.getByPropValueIdOrNumberPropMemberList(cache, modelCache, "Dept", view, valueId, number, dataset);
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Test
    void propertiesOfADimensionPickMembersThenUniteOrIntersectAndExclude() {
        // Entity, InternalCompany, AuditTrail and the user-defined Dept support properties, while
        // Account and Metric do not.
        assertTrue(helper.supportPropBoolean("Entity") && helper.supportPropBoolean("InternalCompany")
                && helper.supportPropBoolean("AuditTrail") && helper.supportPropBoolean("Dept"));
        assertFalse(helper.supportPropBoolean("Account") || helper.supportPropBoolean("Metric"));

        assertEquals(List.of("D1", "D2"), byValue(red, "Red", null, null));
        // With intersection, {D1, D3} and {D1, D2} meet in D1 and removing D2 changes nothing;
        // with union, {D3} and {D1, D2} join and removing D2 leaves D1 and D3.
        assertEquals(Set.of("D1"), helper.getPropSettingAndRemoveResultSet("intersection", new HashSet<>(Set.of("D1", "D3")),
                new HashSet<>(Set.of("D1", "D2")), Set.of("D2"), true, true));
        assertEquals(Set.of("D1", "D3"), helper.getPropSettingAndRemoveResultSet("union", new HashSet<>(Set.of("D3")),
                new HashSet<>(Set.of("D1", "D2")), Set.of("D2"), true, true));
    }

    @Test
    void valuesFoundByNumberOrLongNumberInTheDimensionAndViewAndIntersectionNeedsBothKinds() {
        // "Blue" of Entity is not a value of Dept
        assertEquals(List.of("D3"), byValue(null, "Blue", null, null));
        // A value id of -1 does not stop the long number Color!Blue from finding D3 through the
        // id-or-number lookup.
        assertEquals(List.of("D3"), byValue(-1L, "Color!Blue", null, null));
        assertEquals(List.of("D1", "D2"), byValue(null, "Color!Red", null, null));
        // a member the view tree lacks is not picked; no view given: the dataset's view
        long deptDim = ModelCacheContext.getOrCreate(m).getDimension("Dept").getId();
        // Adding D2 under view 900 of Dept makes it the only member of that view, so Red narrows
        // to D2 whether view 900 is passed directly or taken from business model 7 of the dataset.
        HostData.save("epm_userdefinedmembertree", "number", "D2", "model", m, "dimension", deptDim, "view", 900L);
        long dataset = (Long) HostData.save("eb_dataset", "model", m, "businessmodel", 7L).getPkValue();
        HostData.save("eb_bizmodeldimview", "businessmodel", 7L, "dimension", "Dept", "view", 900L);
        assertEquals(List.of("D2"), byValue(red, "Red", 900L, null));
        assertEquals(List.of("D2"), byValue(red, "Red", null, dataset));

        // An empty first set does not empty an intersection: {D1, D2} comes back whole; with a
        // null mode, the first set {D3} is returned alone.
        assertEquals(Set.of("D1", "D2"), helper.getPropSettingAndRemoveResultSet("intersection", new HashSet<>(),
                new HashSet<>(Set.of("D1", "D2")), Set.of(), false, true));
        assertEquals(Set.of("D3"), helper.getPropSettingAndRemoveResultSet(null, new HashSet<>(Set.of("D3")),
                new HashSet<>(), null, true, false));
    }
}

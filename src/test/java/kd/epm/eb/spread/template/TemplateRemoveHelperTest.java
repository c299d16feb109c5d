/*
 * Exercises the member-exclusion helpers on TemplateRemoveHelper's shared instance. It checks
 * which dimensions need the not-enable flag under the helper's exclude parameter, and which
 * conditions count as removed. It also checks how page-cache JSON becomes member maps and how kept
 * and removed names are joined for display.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.member.f7.MemberF7Parameter;

class TemplateRemoveHelperTest {

    private final TemplateRemoveHelper helper = TemplateRemoveHelper.getInstance();

    /**
     * Builds a condition whose remove flag may be true, false or null. The id is a string that
     * getExcludeMemberIdSet turns into a long.
     */
    private static MemberCondition condition(String id, Boolean remove) {
        MemberCondition condition = new MemberCondition();
        condition.setId(id);
        condition.setRemoveBoolean(remove);
        return condition;
    }

    @Test
    void excludeSettingsRemovedMembersAndShowNames() {
        MemberF7Parameter f7 = new MemberF7Parameter();
        f7.setShowExclude(true);
        f7.setExcludeParam(helper.getExcludeParam());
        f7.setDimensionNumber("Metric");
        // With the exclude view on and the dimension set to Metric, both A and B need the flag.
        assertTrue(helper.needSetNotEnableBoolan(f7, "A") && helper.needSetNotEnableBoolan(f7, "B"));
        f7.setDimensionNumber("Entity");
        // For Entity neither A nor C needs it, and turning showExclude off clears the flag for B
        // as well.
        assertFalse(helper.needSetNotEnableBoolan(f7, "A") || helper.needSetNotEnableBoolan(f7, "C"));
        f7.setShowExclude(false);
        assertFalse(helper.needSetNotEnableBoolan(f7, "B"));

        // Only a true flag counts: the null and false conditions are left out, and the string id
        // "5" comes back as the long 5.
        assertEquals(Set.of(5L), helper.getExcludeMemberIdSet(
                List.of(condition("5", true), condition("6", null), condition("7", false))));
        assertEquals(List.of(Map.of("number", "E1")), helper.getMemberMapListFromPageCache("[{\"number\":\"E1\"}]"));
        // A blank string yields an empty list, not a parse failure.
        assertEquals(List.of(), helper.getMemberMapListFromPageCache(" "));

        // Removed names are wrapped in Remove(...) after the kept ones. An empty side drops out
        // together with its separating comma.
        assertEquals("a,b,Remove(c,d)", helper.getShowNameString(List.of("a", "b"), List.of("c", "d")));
        assertEquals("Remove(c)", helper.getShowNameString(List.of(), List.of("c")));
        assertEquals("a", helper.getShowNameString(List.of("a"), List.of()));
    }
}

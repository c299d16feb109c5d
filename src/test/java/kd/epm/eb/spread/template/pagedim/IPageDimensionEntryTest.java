/*
 * Checks interface defaults. getNotExcludeMembers drops excluded members and copes with a null
 * list. ISpreadRightClickSupport lets an implementation override one hook and inherit do-nothing
 * defaults. ISpreadContainer's rebuildSpreadDoNotRecalculateAfterLoad reaches none of the
 * container's non-default methods.
 */
package kd.epm.eb.spread.template.pagedim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.epm.eb.spread.control.ISpreadContainer;
import kd.epm.eb.spread.listener.ISpreadRightClickSupport;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;

class IPageDimensionEntryTest {

    @Test
    void callerImplementationsGetTheDefaultsAndExcludedMembersAreDropped() {
        IPageDimensionEntry entry = new DefaultPageDimensionEntry();
        DefaultDimMember kept = new DefaultDimMember(1L, "a", "A", 10);
        // The second member uses the constructor with the true flag, which marks it excluded.
        entry.addMembers(List.of(kept, new DefaultDimMember(2L, "b", "B", 10, false, true, null)));
        assertEquals(List.of(kept), entry.getNotExcludeMembers());
        // A null member list gives an empty result rather than an exception.
        entry.setMembers(null);
        assertTrue(entry.getNotExcludeMembers().isEmpty());

        // a caller's right-click support only overrides what it supports
        StringBuilder calls = new StringBuilder();
        ISpreadRightClickSupport support = new ISpreadRightClickSupport() {
            @Override
            public void drillthrough(Object param) {
                calls.append(param);
            }
        };
        support.drillthrough("d");
        // orderByAsc is not overridden, so it appends nothing.
        support.orderByAsc("o");
        assertEquals("d", calls.toString());

        // a container stands in for the client: the default commands send nothing
        ISpreadContainer container = (ISpreadContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISpreadContainer.class}, (p, m, a) -> m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : calls.append(m.getName()));
        container.rebuildSpreadDoNotRecalculateAfterLoad("{}");
        container.endProxy();
        // Only endProxy was recorded, so the rebuild command called no non-default method.
        assertEquals("dendProxy", calls.toString());
    }
}

/*
 * A filter holds one property, operator and value plus lists of filters joined by and and or; test
 * passes when its own comparison and every and-filter match, or else when any or-filter matches.
 * Comparisons first turn a row value into its id; two numbers match by decimal value, so 5 and 5.0
 * are equal, while any other pair matches by string form, so 5 equals "5".
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's query filter, evaluated on stored rows. Operators: "=", "!=",
 * "<>", "in", "not in", ">", ">=", "<", "<=". A row value compares by its id, numbers by value.
 * "and" and "or" join this filter in place and return it.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        boolean result = compare(row.get(property)) && ands.stream().allMatch(filter -> filter.test(row));
        return result || ors.stream().anyMatch(filter -> filter.test(row));
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private boolean compare(Object rowValue) {
        switch (cp) {
            case "=":
                return same(rowValue, value);
            case "!=":
            case "<>":
                return !same(rowValue, value);
            case "in":
                return values().stream().anyMatch(v -> same(rowValue, v));
            case "not in":
                return values().stream().noneMatch(v -> same(rowValue, v));
            case ">":
                return order(rowValue) > 0;
            case ">=":
                return order(rowValue) >= 0;
            case "<":
                return order(rowValue) < 0;
            case "<=":
                return order(rowValue) <= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int order(Object rowValue) {
        Object a = plain(rowValue);
        Object b = plain(value);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}

package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's database: one in-memory store of entity name to rows. Saving a
 * row with no id (null or 0) gives it a new Long id; saving an existing id replaces that row.
 */
public class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /**
     * Stores a copy of the row and gives it (and the caller's row) an id where it has none.
     */
    public static synchronized DynamicObject save(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
            row.set("id", newId());
        }
        List<DynamicObject> rows = TABLES.computeIfAbsent(row.getDynamicObjectType().getName(), k -> new ArrayList<>());
        QFilter byId = new QFilter("id", "=", row.getPkValue());
        rows.removeIf(byId::test);
        rows.add(row.copy());
        return row;
    }

    /**
     * The stored rows that all filters match, in stored order, sorted by orderBy when given
     * ("a, b desc").
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = TABLES.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(row -> QFilter.testAll(filters, row))
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(row -> (Comparable) row.get(words[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        return rows;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = TABLES.getOrDefault(entity, new ArrayList<>());
        int size = rows.size();
        rows.removeIf(row -> QFilter.testAll(filters, row));
        return size - rows.size();
    }

    public static QFilter[] byIds(Object... ids) {
        return new QFilter("id", "in", Arrays.asList(ids)).toArray();
    }
}

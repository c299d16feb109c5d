/*
 * Finds, picks and splits elements of collections, returning null or empty results instead of
 * failing on null input.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class LambdaUtils {

    private LambdaUtils() {
    }

    /**
     * 第一个满足条件的元素，没有则为 null
     */
    public static <T> T getTarget(Collection<T> coll, Predicate<T> predicate) {
        // A null collection gives null, the same result as finding no match.
        if (coll == null) {
            return null;
        }
        for (T item : coll) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 下标处的元素，列表或下标为空、越界时为 null
     */
    public static <T> T getIndexTarget(List<T> list, Integer index) {
        // A null list, a null index or an index out of range gives null instead of an exception.
        if (list == null || index == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * 左边为满足条件的元素，右边为其余元素，保持原顺序
     */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(Collection<T> coll, Predicate<T> predicate) {
        List<T> matched = new ArrayList<>();
        List<T> notMatched = new ArrayList<>();
        if (coll != null) {
            for (T item : coll) {
                (predicate.test(item) ? matched : notMatched).add(item);
            }
        }
        return Pair.of(matched, notMatched);
    }
}

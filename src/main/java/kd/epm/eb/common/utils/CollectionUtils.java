/*
 * Turns cell sets into rectangles and merges rectangles. Each region is an int array {firstRow,
 * lastRow, firstCol, lastCol} with both ends included.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * 行号 -> 列号集合 转为矩形 {firstRow, lastRow, firstCol, lastCol}(含两端)。
     * mergeCols 合并同一行内连续的列，否则每格一个矩形；mergeRows 再合并列范围相同的相邻行(见 mergeRowAreas)。
     */
    public static List<int[]> mergeContinuousRegions(Map<Integer, Set<Integer>> rowCols, boolean mergeCols, boolean mergeRows) {
        List<int[]> regions = new ArrayList<>();
        // A null map gives an empty list, and mergeRows is not applied to it.
        if (rowCols == null) {
            return regions;
        }
        // Copying into a TreeMap walks rows in ascending order whatever map type the caller
        // passed.
        for (Map.Entry<Integer, Set<Integer>> entry : new TreeMap<>(rowCols).entrySet()) {
            // Rows mapped to a null column set add no region.
            if (entry.getValue() == null) {
                continue;
            }
            int row = entry.getKey();
            int[] last = null;
            // The TreeSet sorts the columns and drops duplicates, so only neighbouring values can
            // be joined. For example, row 2 with columns {4, 1, 2} gives [2,2,1,2] and [2,2,4,4]
            // when mergeCols is set.
            for (int col : new TreeSet<>(entry.getValue())) {
                // last[3] is the last column of the open region, so column col continues it only
                // when it is exactly one greater.
                if (mergeCols && last != null && last[3] + 1 == col) {
                    last[3] = col;
                } else {
                    last = new int[]{row, row, col, col};
                    regions.add(last);
                }
            }
        }
        // The caller's map is never changed. When mergeRows is false the list comes back
        // ungrouped, in row then column order.
        return mergeRows ? mergeRowAreas(regions) : regions;
    }

    /**
     * 合并列范围相同且行相邻的矩形，结果按首行、首列排序。
     */
    public static List<int[]> mergeRowAreas(List<int[]> regions) {
        // Cloning each array keeps the caller's regions unchanged when lastRow is widened below.
        // The regions list must not be null.
        List<int[]> sorted = new ArrayList<>(regions.size());
        for (int[] region : regions) {
            sorted.add(region.clone());
        }
        // Sorting by column range first, then by first row, puts regions with the same columns
        // next to each other in row order.
        sorted.sort(Comparator.<int[]>comparingInt(r -> r[2]).thenComparingInt(r -> r[3]).thenComparingInt(r -> r[0]));
        List<int[]> result = new ArrayList<>(sorted.size());
        int[] last = null;
        for (int[] region : sorted) {
            // The >= test merges regions whose rows touch or overlap. For example, [0,1,3,5]
            // followed by [2,2,3,5] becomes [0,2,3,5].
            if (last != null && last[2] == region[2] && last[3] == region[3] && last[1] + 1 >= region[0]) {
                // Math.max keeps the larger end when the second region lies inside the first.
                last[1] = Math.max(last[1], region[1]);
            } else {
                last = region;
                result.add(last);
            }
        }
        // Restores row-first order after the column-first grouping above.
        result.sort(Comparator.<int[]>comparingInt(r -> r[0]).thenComparingInt(r -> r[2]));
        return result;
    }
}

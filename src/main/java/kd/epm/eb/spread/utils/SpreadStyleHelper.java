/*
 * Turns row-to-column cell sets into rectangular CellArea blocks, and maps template alignment
 * strings to alignment enums.
 */
package kd.epm.eb.spread.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.style.VerticalAlignEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 单元格样式工具
 */
public class SpreadStyleHelper {

    /**
     * 把 行 -> 列集合 的单元格合并成矩形区域(mergeCols 合并行内连续列, mergeRows 合并列范围相同的相邻行),
     * 再合并相邻行; 区域 {首行, 末行, 首列, 末列}(含) 转为 CellArea(首行, 首列, 行数, 列数)。
     */
    public static List<CellArea> getLockAndUnLockArea(Map<Integer, Set<Integer>> cells, boolean mergeCols, boolean mergeRows) {
        List<CellArea> areas = new ArrayList<>(16);
        List<int[]> regions = CollectionUtils.mergeRowAreas(CollectionUtils.mergeContinuousRegions(cells, mergeCols, mergeRows));
        for (int[] region : regions) {
            // Regions are inclusive, so each count adds one: region {2, 4, 1, 3} becomes
            // CellArea(2, 1, 3, 3), starting at row 2 and column 1 and spanning three rows and
            // three columns.
            areas.add(new CellArea(region[0], region[2], region[1] + 1 - region[0], region[3] + 1 - region[2]));
        }
        return areas;
    }

    /**
     * 模板样式的水平对齐串(left / center / right / general, 或其首字母, 不区分大小写); 空或不认识时为常规
     */
    public static HorizontalAlignEnum getHorizontalAlignEnum(String align) {
        return match(HorizontalAlignEnum.values(), align, HorizontalAlignEnum.GENERAL);
    }

    /**
     * 模板样式的垂直对齐串(top / center / bottom, 或其首字母, 不区分大小写); 空或不认识时为底端(控件默认)
     */
    public static VerticalAlignEnum getVerticalAlignEnum(String align) {
        return match(VerticalAlignEnum.values(), align, VerticalAlignEnum.BOTTOM);
    }

    /**
     * After trimming, the first constant in declaration order whose name starts with the text,
     * ignoring case, wins; a text longer than a constant's name never matches that constant, and a
     * text matching none falls to the default.
     */
    private static <E extends Enum<E>> E match(E[] values, String align, E defaultValue) {
        if (StringUtils.isBlank(align)) {
            return defaultValue;
        }
        String text = align.trim();
        for (E value : values) {
            if (value.name().regionMatches(true, 0, text, 0, text.length())) {
                return value;
            }
        }
        return defaultValue;
    }
}

/*
 * Describes a rectangle of cells by its column range and row range, with both ends included.
 */
package kd.epm.eb.common.utils;

import java.io.Serializable;

/**
 * 矩形区域，x 为列、y 为行，两端都包含。
 */
public class RangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int xStart;
    private final int xEnd;
    private final int yStart;
    private final int yEnd;

    /**
     * Arguments come in order xStart, xEnd, yStart, yEnd, not as two points.
     */
    public RangeModel(int xStart, int xEnd, int yStart, int yEnd) {
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.yStart = yStart;
        this.yEnd = yEnd;
    }

    public int getXEnd() {
        return xEnd;
    }

    public int getYEnd() {
        return yEnd;
    }

    /**
     * 当前区域是否整个落在 area 内
     */
    public boolean checkIsInArea(RangeModel area) {
        // A null area gives false. For example, columns 1-2 and rows 0-3 lie inside columns 0-5
        // and rows 0-3, so the result is true.
        return area != null && xStart >= area.xStart && xEnd <= area.xEnd
                && yStart >= area.yStart && yEnd <= area.yEnd;
    }
}

package kd.epm.eb.common.utils;

/**
 * 单元格坐标，x 为列、y 为行，均从 0 开始。
 */
public class Point {

    /**
     * Fields are public and mutable. There is no equals, so compare x and y directly.
     */
    public int x;

    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

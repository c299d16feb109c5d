package kd.epm.eb.spread.command.style;

/**
 * 垂直对齐方式, 下标即前端取值: 0 top | 1 center | 2 bottom
 */
public enum VerticalAlignEnum {
    /**
     * The ordinal is the value sent to the front end, so reordering or inserting constants changes
     * the alignment shown.
     */
    TOP, CENTER, BOTTOM;

    public int getIndex() {
        return ordinal();
    }
}

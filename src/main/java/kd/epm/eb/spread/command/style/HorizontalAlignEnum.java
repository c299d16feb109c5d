package kd.epm.eb.spread.command.style;

/**
 * 水平对齐方式, 下标即前端取值: 0 left | 1 center | 2 right | 3 general(常规, 文本居左数字居右)
 */
public enum HorizontalAlignEnum {
    /**
     * The ordinal is the value sent to the front end, so reordering or inserting constants changes
     * the alignment shown.
     */
    LEFT, CENTER, RIGHT, GENERAL;

    public int getIndex() {
        return ordinal();
    }
}

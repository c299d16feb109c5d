/*
 * Maps dimension property kinds to their stored type codes; LIST, with code "1", is the only
 * constant.
 */
package kd.epm.eb.common.dimension.property;

/**
 * 维度属性类型。
 */
public enum PropertyEnum {

    /** 列表属性 */
    LIST("1");

    private final String type;

    PropertyEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

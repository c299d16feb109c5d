/*
 * Tells whether a range selection entry is a member, with code "1", or a property value, with code
 * "2".
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 范围选择的类别：成员或属性值，index 为模板成员的 type。
 */
public enum RangeF7PropertyCataEnum {

    Member("1"),
    Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}

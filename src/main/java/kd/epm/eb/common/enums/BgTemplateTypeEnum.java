/*
 * Maps the two template kinds to their stored codes: DYNAMIC is "1" and EBFIX is "2". Compare
 * stored values with getNumber, not with the constant name.
 */
package kd.epm.eb.common.enums;

/**
 * 模板类型，number 为 eb_templateentity.templatetype 的取值。
 */
public enum BgTemplateTypeEnum {

    /** 动态模板 */
    DYNAMIC("1"),
    /** 固定模板 */
    EBFIX("2");

    private final String number;

    BgTemplateTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

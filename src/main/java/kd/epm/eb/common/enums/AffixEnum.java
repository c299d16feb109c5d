/*
 * Names the two affix kinds; the code values match the type field held by
 * FixReportRowSeqMuliTextDto.
 */
package kd.epm.eb.common.enums;

/**
 * 前后缀，code 为 eb_floatseq_multilan.type 的取值。
 */
public enum AffixEnum {

    prefix("1"),
    suffix("2");

    private final String code;

    AffixEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

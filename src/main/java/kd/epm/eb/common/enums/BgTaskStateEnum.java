package kd.epm.eb.common.enums;

/**
 * 报表状态，number 为 eb_reportprocess.status 的取值。
 */
public enum BgTaskStateEnum {

    /** 未启动 */
    UNPREPARED("1"),
    /** 暂存 */
    TEMPSAVE("2"),
    /** 未完成 */
    INCOMPLETE("3"),
    /** 进行中 */
    UNDERWAY("4");

    /**
     * Text code "1" to "4" in declaration order. It is not the ordinal, which starts at 0.
     */
    private final String number;

    BgTaskStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

/*
 * Distinguishes report processes from task processes by the lowercase codes "report" and "task"
 * that getNumber returns.
 */
package kd.epm.eb.common.enums;

/**
 * 过程类型：报表过程(eb_reportprocess)、任务过程(eb_taskprocess)。
 */
public enum ProcessTypeEnum {

    REPORT("report"),
    TASK("task");

    private final String number;

    ProcessTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

/*
 * Lists the ten built-in dimensions, where each constant's number equals its name. It also answers
 * whether a given dimension number belongs to one of them.
 */
package kd.epm.eb.common.enums;

/**
 * 系统预置维度，编码即维度编码(epm_dimension.number)；不在其中的为自定义维度。
 */
public enum SysDimensionEnum {

    Entity("Entity"),
    Account("Account"),
    BudgetPeriod("BudgetPeriod"),
    DataType("DataType"),
    Version("Version"),
    Currency("Currency"),
    ChangeType("ChangeType"),
    AuditTrail("AuditTrail"),
    InternalCompany("InternalCompany"),
    Metric("Metric");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 维度编码是否为系统维度
     */
    public static boolean include(String number, boolean ignoreCase) {
        // A null number is never a system dimension.
        if (number == null) {
            return false;
        }
        // Scans every constant. With ignoreCase set, "account" matches Account; without it, only
        // the exact "Account" matches.
        for (SysDimensionEnum e : values()) {
            if (ignoreCase ? e.number.equalsIgnoreCase(number) : e.number.equals(number)) {
                return true;
            }
        }
        return false;
    }
}

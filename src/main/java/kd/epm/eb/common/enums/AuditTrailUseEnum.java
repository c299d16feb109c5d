/*
 * Maps audit trail member uses to stored codes; AUTO_OFFSET, with code "2", is the only constant.
 */
package kd.epm.eb.common.enums;

/**
 * 审计线索成员用途，code 为成员 audittrailuse 的取值。
 */
public enum AuditTrailUseEnum {

    /** 自动抵消 */
    AUTO_OFFSET("2");

    private final String code;

    AuditTrailUseEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

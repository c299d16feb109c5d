/*
 * Serializable holder pairing an approval bill id with the id of the report process it came from.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.io.Serializable;

/**
 * 审批单信息：单据 id 与来源报表(报表过程)id
 */
public class ApproveBillInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unset id stays null rather than 0.
     */
    private Long billId;

    private Long sourceRptId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getSourceRptId() {
        return sourceRptId;
    }

    public void setSourceRptId(Long sourceRptId) {
        this.sourceRptId = sourceRptId;
    }
}

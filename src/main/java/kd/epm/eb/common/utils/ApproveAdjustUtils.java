/*
 * Decides whether a report opened from a bill counts as an approval adjustment. It does so by
 * checking that the bill exists in the approval bill table under the given model.
 */
package kd.epm.eb.common.utils;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 审批调整：报表在调整审批单（eb_approvebill：id, model）中打开时，调整分组的指标可以调整。
 */
public class ApproveAdjustUtils {

    /**
     * A single shared instance. The class holds no state, so callers use getInstance.
     */
    private static final ApproveAdjustUtils INSTANCE = new ApproveAdjustUtils();

    public static ApproveAdjustUtils getInstance() {
        return INSTANCE;
    }

    public boolean approveAdjust(Long modelId, Long reportProcessId, IFormView view, long billId, boolean isVirtual) {
        // A billId of 0 returns false without a query. Otherwise the result is true only if a row
        // with that id and model exists.
        return billId != 0L && QueryServiceHelper.queryOne("eb_approvebill", "id",
                new QFilter("id", "=", billId).and("model", "=", modelId).toArray()) != null;
    }
}

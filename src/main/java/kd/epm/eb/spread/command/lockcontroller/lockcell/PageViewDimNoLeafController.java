/*
 * Decides whether the current page-view selection makes a report read-only. It checks the member
 * permission of each selected page-dimension member against the spread manager's permission cache,
 * using the view mapped to that dimension.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 页面维锁定
 */
public class PageViewDimNoLeafController {

    public PageViewDimNoLeafController(IFormView view) {
    }

    /**
     * 需校验权限时, 任一页面维成员只有读权限(有权限但无写权限)即为只读; 未选成员的页面维不判断。
     */
    public boolean isMemPermReadOnly(IEbSpreadManager ebSpreadManager) {
        // Any missing input, or permission checking switched off, means not read-only, so editing
        // is allowed by default.
        if (ebSpreadManager == null || !ebSpreadManager.isNeedCheckPerm() || ebSpreadManager.getMemberPerm() == null
                || ebSpreadManager.getPageViewDims() == null) {
            return false;
        }
        IMemberPermCache memberPerm = ebSpreadManager.getMemberPerm();
        Map<String, Long> dimViews = ebSpreadManager.getDimemsionViews();
        for (Map.Entry<String, PageViewDimMember> entry : ebSpreadManager.getPageViewDims().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String dimNumber = entry.getKey();
            String memNumber = entry.getValue().getNumber();
            // The view id is null when there is no view map or no entry for this dimension; the
            // null is passed straight to the permission cache.
            Long viewId = dimViews == null ? null : dimViews.get(dimNumber);
            // Both parts must hold: the member has some permission and lacks write permission. A
            // member with no permission at all does not trigger read-only here.
            if (!memberPerm.isNoperm(dimNumber, memNumber, viewId) && !memberPerm.hasWritePerm(dimNumber, memNumber, viewId)) {
                // The first read-only member ends the scan; later dimensions are not checked.
                return true;
            }
        }
        return false;
    }
}

/*
 * Decides whether the whole spread sheet must be locked and, if so, locks all data with a dark
 * background and sets the context's stop-command flag. Process checks for a closed report scheme
 * or an unavailable task come first, skipped while the page cache holds an "inProcessApproveBill"
 * entry. Template read-only flags and a hyperlink-open marker come next. Then each page-view
 * dimension member is checked, and finally member permissions are checked through
 * PageViewDimNoLeafController. The per-dimension loop and the permission check run only if no
 * earlier check has decided to lock.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell.fix;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.lockcell.PageViewDimNoLeafController;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportHelper;

/**
 * 锁非底层
 */
public class FixPageViewDimNoLeafController implements ISpreadLockControl {

    private static final Log log = LogFactory.getLog(FixPageViewDimNoLeafController.class);

    public static final String DARKCOLOR = "#E6E8EE";

    public static final String YELLOW_COLOR = "#FFF8E1";

    public static final String  WHITE_COLOR  = "#FFFFFF";

    public static final String  BLACK_COLOR  = "#000000";

    public FixPageViewDimNoLeafController(IFormView view) {
        this.view = view;
    }

    /**
     * Form view whose page cache holds the approval and hyperlink markers; it is also handed to
     * PageViewDimNoLeafController for the last check.
     */
    private IFormView view;

    @Override
    public String getLockKey() {
        return "FixPageViewLock" ;
    }

    @Override
    public void controlfix(FixSpreadLockContext styleControlContext) {
        // Without a context or spread manager there is nothing to lock, so the context is left
        // untouched.
        if(styleControlContext == null || styleControlContext.getEbSpreadManager() == null)return ;
        IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager() ;

        boolean needlock = false ;
        // 报表 或 任务 如果没开启，整个业务表单都锁住
        boolean inProcessApproveBill = view.getPageCache().get("inProcessApproveBill")!=null;
        // The report branch also needs a non-null process id; a closed scheme locks, an open one
        // leaves needlock false.
        if (!inProcessApproveBill && ProcessTypeEnum.REPORT.getNumber().equals(ebSpreadManager.getProcessType()) && ebSpreadManager.getProcessId() != null) {
            boolean schemeClosed = ReportHelper.isRptSchemeClosed(ebSpreadManager.getProcessId());
            if(schemeClosed) {
                needlock = schemeClosed ;
                log.info("locked by ReportHelper.isRptSchemeClosed = " + schemeClosed);
            }
        } else if(!inProcessApproveBill && ProcessTypeEnum.TASK.getNumber().equals(ebSpreadManager.getProcessType()) && ReportHelper.isTaskUnable(ebSpreadManager.getProcessId())) {
            needlock = true ;
            log.info("locked by ReportHelper.isTaskUnable = true");
        }
        if(styleControlContext.getTemplateModel() != null && styleControlContext.getTemplateModel().getTemplateBaseInfo() != null){
            BgTemplate templateBaseInfo = styleControlContext.getTemplateModel().getTemplateBaseInfo();
            //报表模板isReadOnly=1,这时候需要全部锁定
            try {
                // isReadOnly is compared as the string "1", so "0" or null fall through to the
                // rptReadOnly flag.
                if("1".equals(templateBaseInfo.getIsReadOnly())){
                    needlock = true ;
                    log.info("locked by isReadOnly = true");
                }else if(templateBaseInfo.getRptReadOnly()){
                    needlock = true;
                    log.info("locked by isReadOnly = false and rptreadonly = true");
                }
                // The marker key is "openByHyperLink_" plus the report process id, and any
                // non-empty value locks; because it sits inside the try, an exception from the
                // read-only getters skips this check too.
                String openByHyperLinkCache = view.getPageCache().get("openByHyperLink_" + ebSpreadManager.getReportProcessId());
                if(StringUtils.isNotEmpty(openByHyperLinkCache)){
                    needlock = true ;
                    log.info("locked by isReadOnly = true  openByHyperLink");
                }
            }catch (Exception e){
                //如果没有对应字段，默认全都保持可读可写
            }
        }
        if(!needlock) { // 如果上面已经锁定，则不重复设置
            // The first member that matches any rule stops the loop, so later dimensions are not
            // examined.
            for (Map.Entry<String, PageViewDimMember> entry : ebSpreadManager.getPageViewDims().entrySet()) {
                String dimNumber = entry.getKey();
                // A null member value gives a null number; isOffsetAuditTrail returns false for
                // it, and it is still passed to the permission check.
                String memNumber = entry.getValue() != null ? entry.getValue().getNumber() : null;
                Long viewId = ebSpreadManager.getDimemsionViews().get(dimNumber);
                //变更类型: 占用、执行 锁住
                boolean changeType = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                        && ("Occupation".equals(memNumber) || "Execute".equals(memNumber));
                //权限控制
                boolean noWritePerm = ebSpreadManager.isNeedCheckPerm() && !ebSpreadManager.getMemberPerm().hasWritePerm(dimNumber, memNumber, viewId);
                // The audit-trail lookup is only evaluated for the audit-trail dimension, thanks
                // to the short-circuit &&.
                boolean offsetAT = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber) && isOffsetAuditTrail(memNumber, styleControlContext);
                if (changeType || noWritePerm || offsetAT) {
                    needlock = true;
                    // The logged reason is the first true flag in the order changeType,
                    // noWritePerm, offsetAT.
                    log.info("locked by " + (changeType ? "changeType" : (noWritePerm ? "noWritePerm" : "offsetAT")) + " dimNumber=" + dimNumber + " memNumber=" + memNumber);
                    break;
                }
            }
        }
        if(!needlock) {
            // A new delegate is built on each call and reuses the same view.
            needlock = new PageViewDimNoLeafController(view).isMemPermReadOnly(styleControlContext.getEbSpreadManager());
        }

        if(needlock) {
            // Locks every data cell with DARKCOLOR, then sets the context's stop-command flag to
            // true.
            styleControlContext.lockAllData(null, DARKCOLOR);
            styleControlContext.setStopcommand(true);
            log.info("locked by FixPageViewDimNoLeafController") ;
        }
    }

    /**
     * Resolves the audit-trail member through the spread manager's cache helper, falling back to
     * ModelCacheContext.getOrCreate with the model id; it returns true only when the member's
     * audit-trail use equals the AUTO_OFFSET code, and false for a null number, no helper or an
     * unknown member.
     */
    private boolean isOffsetAuditTrail(String memNumber, FixSpreadLockContext styleControlContext) {
        if (memNumber != null) {
            IModelCacheHelper modelCacheHelper = styleControlContext.getEbSpreadManager().getModelCacheHelper();
            if (modelCacheHelper == null && styleControlContext.getEbSpreadManager().getModelobj() != null) {
                modelCacheHelper = ModelCacheContext.getOrCreate(styleControlContext.getEbSpreadManager().getModelobj().getId());
            }
            if (modelCacheHelper != null) {
                Member member = modelCacheHelper.getMember(SysDimensionEnum.AuditTrail.getNumber(), null, memNumber);
                if (member != null && AuditTrailUseEnum.AUTO_OFFSET.getCode().equals(member.getAuditTrailUse())) {
                    return true;
                }
            }
        }
        return false;
    }
}

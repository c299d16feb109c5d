/*
 * Turns template variables found on area cells into real member numbers. One instance is shared
 * across the building of all areas. Variable values are loaded lazily on the first lookup that
 * passes the guards, then kept in varValues for every later call on the same instance. The flag
 * set through setLoadVarValue decides whether any lookup happens at all.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.util.Map;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

/**
 * 构建各区域时共用的策略：变量模板按流程取变量值，把区域单元格上的变量换成实际成员（变量值只取一次）
 */
public class AreaManagerStrategy {

    private boolean loadVarValue;
    /**
     * This flag is set even when loading returns null. A null result is therefore not retried, and
     * every later number passes through unchanged.
     */
    private boolean varLoaded;
    private Map<String, Map<String, String>> varValues;

    public void setLoadVarValue(boolean loadVarValue) {
        this.loadVarValue = loadVarValue;
    }

    public String getRealNumber(IEbSpreadManager spreadManager, ITemplateModel templateModel, String dimNumber,
            String number) {
        Long processId = spreadManager.getProcessId();
        // Without the flag, a process id, a template or its base info, the number is returned as
        // given and nothing is loaded.
        if (!loadVarValue || IDUtils.isNull(processId) || templateModel == null
                || templateModel.getTemplateBaseInfo() == null) {
            return number;
        }
        Long modelId = spreadManager.getModelobj().getId();
        if (!varLoaded) {
            String processType = spreadManager.getProcessType();
            BgTemplate baseInfo = templateModel.getTemplateBaseInfo();
            // 同浮动成员：任务过程已不在（任务已结束）时取任务结束时的变量快照
            if (ProcessTypeEnum.TASK.getNumber().equals(processType)
                    && !QueryServiceHelper.exists("eb_taskprocess", processId)) {
                varValues = ReportVarUtil.getVarValueByTaskList(modelId, processId, baseInfo.getId());
            } else {
                varValues = ReportVarUtil.getVarValues(processType, modelId, processId, baseInfo.getVarBase());
            }
            varLoaded = true;
        }
        // Both the model id and the cached values go to getRealDimByVar, so the model id is read
        // on every call, even after the values are cached.
        return varValues == null ? number : ReportVarUtil.getRealDimByVar(modelId, number, dimNumber, varValues);
    }
}

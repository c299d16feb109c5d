package kd.epm.eb.spread.template.afix.multimanager;

import java.util.Map;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

/**
 * 构建各区域时共用的策略：变量模板按流程取变量值，把区域单元格上的变量换成实际成员（变量值只取一次）
 */
public class AreaManagerStrategy {

    private boolean loadVarValue;
    private boolean varLoaded;
    private Map<String, Map<String, String>> varValues;

    public void setLoadVarValue(boolean loadVarValue) {
        this.loadVarValue = loadVarValue;
    }

    public String getRealNumber(IEbSpreadManager spreadManager, ITemplateModel templateModel, String dimNumber,
            String number) {
        if (!loadVarValue || spreadManager.getProcessId() == null || templateModel == null
                || templateModel.getTemplateBaseInfo() == null) {
            return number;
        }
        Long modelId = spreadManager.getModelobj().getId();
        if (!varLoaded) {
            varValues = ReportVarUtil.getVarValues(spreadManager.getProcessType(), modelId,
                    spreadManager.getProcessId(), templateModel.getTemplateBaseInfo().getVarBase());
            varLoaded = true;
        }
        return varValues == null ? number : ReportVarUtil.getRealDimByVar(modelId, number, dimNumber, varValues);
    }
}

/*
 * Carries a template's formula settings together with a flag that says whether they changed, in a
 * serializable holder. Setters return this so that calls can be chained.
 */
package kd.epm.eb.ebBusiness.template.multilang.context;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateFormulaSettingDto;

public class TemplateFormulaSettingContext implements Serializable {

    private static final long serialVersionUID = 1358524152778803057L;

    /**
     * 是否发生过改变
     */
    private Boolean changedBoolean;

    /**
     * 公式设置集合
     */
    private List<TemplateFormulaSettingDto> templateFormulaSettingDtoList;

    public Boolean getChangedBoolean() {
        return changedBoolean;
    }

    /**
     * The flag is a boxed Boolean and stays null until it is set, so callers that unbox it must
     * handle null.
     */
    public TemplateFormulaSettingContext setChangedBoolean(Boolean changedBoolean) {
        this.changedBoolean = changedBoolean;
        return this;
    }

    /**
     * Returns the list that was passed in, or null if none was set.
     */
    public List<TemplateFormulaSettingDto> getTemplateFormulaSettingDtoList() {
        return templateFormulaSettingDtoList;
    }

    public TemplateFormulaSettingContext setTemplateFormulaSettingDtoList(List<TemplateFormulaSettingDto> templateFormulaSettingDtoList) {
        this.templateFormulaSettingDtoList = templateFormulaSettingDtoList;
        return this;
    }
}

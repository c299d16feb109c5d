/*
 * Holds the result of a cell formula setting. It keeps the open parameters it answers, whether to
 * clear the formula, a formula type, and localized prefix and suffix texts. Each setter returns
 * this, so a result can be built in one chained expression.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 单元格公式设置的返回结果
 */
public class TemplateFormulaSettingReturnPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The open parameters this result answers: the setting id and rectangle. They are stored as
     * the same object reference the caller passed in.
     */
    private TemplateFormulaSettingOpenPojo templateFormulaSettingOpenPojo;

    /**
     * 是否清除公式
     */
    private Boolean clearBoolean;

    private String formulaType;

    /**
     * 前缀国际化文本
     */
    private ILocaleString preText;

    /**
     * 后缀国际化文本
     */
    private ILocaleString sufText;

    public TemplateFormulaSettingOpenPojo getTemplateFormulaSettingOpenPojo() {
        return templateFormulaSettingOpenPojo;
    }

    public TemplateFormulaSettingReturnPojo setTemplateFormulaSettingOpenPojo(TemplateFormulaSettingOpenPojo templateFormulaSettingOpenPojo) {
        this.templateFormulaSettingOpenPojo = templateFormulaSettingOpenPojo;
        return this;
    }

    public Boolean getClearBoolean() {
        return clearBoolean;
    }

    public TemplateFormulaSettingReturnPojo setClearBoolean(Boolean clearBoolean) {
        this.clearBoolean = clearBoolean;
        return this;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public TemplateFormulaSettingReturnPojo setFormulaType(String formulaType) {
        this.formulaType = formulaType;
        return this;
    }

    public ILocaleString getPreText() {
        return preText;
    }

    public TemplateFormulaSettingReturnPojo setPreText(ILocaleString preText) {
        this.preText = preText;
        return this;
    }

    public ILocaleString getSufText() {
        return sufText;
    }

    public TemplateFormulaSettingReturnPojo setSufText(ILocaleString sufText) {
        this.sufText = sufText;
        return this;
    }
}

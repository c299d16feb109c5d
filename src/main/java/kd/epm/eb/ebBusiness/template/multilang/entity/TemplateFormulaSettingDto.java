/*
 * Holds one formula setting of a template: its id, the range text it applies to, and localized
 * prefix and suffix texts. Each setter returns the same object for chaining. The class is
 * serializable so that instances can travel inside TemplateFormulaSettingContext.
 */
package kd.epm.eb.ebBusiness.template.multilang.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 模板公式设置核心内容dto
 */
public class TemplateFormulaSettingDto implements Serializable {

    private static final long serialVersionUID = -3287682528083144412L;

    /**
     * 公式设置id
     */
    private Long idLong;

    /**
     * 范围
     */
    private String rectString;

    /**
     * 前缀国际化文本
     */
    private ILocaleString preTextLocaleString;

    /**
     * 后缀国际化文本
     */
    private ILocaleString sufTextLocaleString;

    public Long getIdLong() {
        return idLong;
    }

    /**
     * The id is a boxed Long, so it reads null until it is set.
     */
    public TemplateFormulaSettingDto setIdLong(Long idLong) {
        this.idLong = idLong;
        return this;
    }

    public String getRectString() {
        return rectString;
    }

    /**
     * The range text is stored as given, with no parsing or validation here.
     */
    public TemplateFormulaSettingDto setRectString(String rectString) {
        this.rectString = rectString;
        return this;
    }

    public ILocaleString getPreTextLocaleString() {
        return preTextLocaleString;
    }

    /**
     * Localized texts are held by reference; the setters here store the given object without
     * copying it.
     */
    public TemplateFormulaSettingDto setPreTextLocaleString(ILocaleString preTextLocaleString) {
        this.preTextLocaleString = preTextLocaleString;
        return this;
    }

    public ILocaleString getSufTextLocaleString() {
        return sufTextLocaleString;
    }

    public TemplateFormulaSettingDto setSufTextLocaleString(ILocaleString sufTextLocaleString) {
        this.sufTextLocaleString = sufTextLocaleString;
        return this;
    }
}

/*
 * Holds the core content of one template title: its number and its localized prefix and suffix
 * texts. Setters return this for chaining, and TemplateTitleLangDto builds on it by adding ranges.
 */
package kd.epm.eb.ebBusiness.template.multilang.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 模板标题核心内容dto
 */
public class TemplateTitleLangCoreDto implements Serializable {

    private static final long serialVersionUID = -3287682528083144412L;

    /**
     * 编号字符串
     */
    private String numberString;

    /**
     * 前缀国际化文本
     */
    private ILocaleString preTextLocaleString;

    /**
     * 后缀国际化文本
     */
    private ILocaleString sufTextLocaleString;

    public String getNumberString() {
        return numberString;
    }

    /**
     * The number is stored as given, with no check for null or blank.
     */
    public TemplateTitleLangCoreDto setNumberString(String numberString) {
        this.numberString = numberString;
        return this;
    }

    public ILocaleString getPreTextLocaleString() {
        return preTextLocaleString;
    }

    /**
     * Localized texts are held by reference; the setters here store the given object without
     * copying it.
     */
    public TemplateTitleLangCoreDto setPreTextLocaleString(ILocaleString preTextLocaleString) {
        this.preTextLocaleString = preTextLocaleString;
        return this;
    }

    public ILocaleString getSufTextLocaleString() {
        return sufTextLocaleString;
    }

    public TemplateTitleLangCoreDto setSufTextLocaleString(ILocaleString sufTextLocaleString) {
        this.sufTextLocaleString = sufTextLocaleString;
        return this;
    }
}

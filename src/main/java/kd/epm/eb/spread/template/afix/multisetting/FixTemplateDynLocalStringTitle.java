/*
 * Holds a pair of localized texts, one before and one after an inner-view title of a repeated
 * area, as ILocaleString values. Setters return the instance so calls can be chained. Lists of
 * these are carried by FixTemplateDynTitleOpenPojo and FixTemplateDynTitleReturnPojo.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Desc: 重复区域国际化标题设置
 */
public class FixTemplateDynLocalStringTitle implements Serializable {
    private static final long serialVersionUID = -8976071344207942719L;
    /**
     * 重复区域-内部视图-标题所在区域-国际化文本
     */
    private ILocaleString preTextLocaleString;
    /**
     * 重复区域-内部视图后缀补充标题-国际化文本
     */
    private ILocaleString sufTextLocaleString;

    public ILocaleString getPreTextLocaleString() {
        return preTextLocaleString;
    }

    public FixTemplateDynLocalStringTitle setPreTextLocaleString(ILocaleString preTextLocaleString) {
        this.preTextLocaleString = preTextLocaleString;
        return this;
    }

    public ILocaleString getSufTextLocaleString() {
        return sufTextLocaleString;
    }

    public FixTemplateDynLocalStringTitle setSufTextLocaleString(ILocaleString sufTextLocaleString) {
        this.sufTextLocaleString = sufTextLocaleString;
        return this;
    }
}

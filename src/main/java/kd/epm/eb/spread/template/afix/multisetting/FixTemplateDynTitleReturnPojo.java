/*
 * Carries the result of dynamic title handling for a repeated area: its range plus the lists of
 * title settings and localized titles, the same three kinds of data FixTemplateDynTitleOpenPojo
 * holds. Fields start null and every setter returns this for chaining.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.List;

/**
 * Desc: 动态标题/国际化标题类
 */
public class FixTemplateDynTitleReturnPojo implements Serializable {
    private static final long serialVersionUID = -6671545735682092587L;
    /**
     * 重复区域范围，如A4:Z5
     */
    private String areaRangeString;
    /**
     * 重复区域-标题区域集合
     */
    private List<FixTemplateDynTitle> fixTemplateDynTitleList;
    /**
     * 重复区域-国际化标题
     */
    private List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList;

    public String getAreaRangeString() {
        return areaRangeString;
    }

    public FixTemplateDynTitleReturnPojo setAreaRangeString(String areaRangeString) {
        this.areaRangeString = areaRangeString;
        return this;
    }

    public List<FixTemplateDynTitle> getFixTemplateDynTitleList() {
        return fixTemplateDynTitleList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * getter; null is accepted.
     */
    public FixTemplateDynTitleReturnPojo setFixTemplateDynTitleList(List<FixTemplateDynTitle> fixTemplateDynTitleList) {
        this.fixTemplateDynTitleList = fixTemplateDynTitleList;
        return this;
    }

    public List<FixTemplateDynLocalStringTitle> getFixTemplateDynLocalStringTitleList() {
        return fixTemplateDynLocalStringTitleList;
    }

    public FixTemplateDynTitleReturnPojo setFixTemplateDynLocalStringTitleList(List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList) {
        this.fixTemplateDynLocalStringTitleList = fixTemplateDynLocalStringTitleList;
        return this;
    }
}

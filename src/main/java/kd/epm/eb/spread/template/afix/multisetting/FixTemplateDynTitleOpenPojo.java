/*
 * Carries the input for building dynamic titles of a repeated area: model id, tiled column fields,
 * row header size, corner range, start position, title settings (FixTemplateDynTitle) and
 * localized custom titles (FixTemplateDynLocalStringTitle). No field has an initializer, so each
 * stays null until its setter runs. Every setter returns this, so a request can be built as one
 * chain. The area range and both title lists have matching fields in
 * FixTemplateDynTitleReturnPojo.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.List;

/**
 * Desc: 动态标题接口类
 */
public class FixTemplateDynTitleOpenPojo implements Serializable {
    private static final long serialVersionUID = -3578749537328480370L;

    /**
     * Boxed, so null means no model was given; callers unboxing it must check first.
     */
    private Long modelIdLong;
    /**
     * 重复区域-平铺字段集合
     */
    private List<String> coldimStringList;
    /**
     * 重复区域-行表头大小
     */
    private Integer rowHeaderSizeInteger;
    /**
     * 重复区域-四角范围
     */
    private String areaRangeString;
    /**
     * 重复区域-起始位置
     */
    private String startPositionString;
    /**
     * 重复区域-标题区域集合
     */
    private List<FixTemplateDynTitle> fixTemplateDynTitleList;
    /**
     * 重复区域-国际化自定义标题
     */
    private List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList;

    public Long getModelIdLong() {
        return modelIdLong;
    }

    public FixTemplateDynTitleOpenPojo setModelIdLong(Long modelIdLong) {
        this.modelIdLong = modelIdLong;
        return this;
    }

    public List<String> getColdimStringList() {
        return coldimStringList;
    }

    /**
     * The caller's list reference itself is stored, not a copy, so later changes to that list are
     * visible through getColdimStringList.
     */
    public FixTemplateDynTitleOpenPojo setColdimStringList(List<String> coldimStringList) {
        this.coldimStringList = coldimStringList;
        return this;
    }

    public Integer getRowHeaderSizeInteger() {
        return rowHeaderSizeInteger;
    }

    /**
     * Boxed Integer, so null is a possible value distinct from a header size of 0.
     */
    public FixTemplateDynTitleOpenPojo setRowHeaderSizeInteger(Integer rowHeaderSizeInteger) {
        this.rowHeaderSizeInteger = rowHeaderSizeInteger;
        return this;
    }

    public String getAreaRangeString() {
        return areaRangeString;
    }

    public FixTemplateDynTitleOpenPojo setAreaRangeString(String areaRangeString) {
        this.areaRangeString = areaRangeString;
        return this;
    }

    public String getStartPositionString() {
        return startPositionString;
    }

    public FixTemplateDynTitleOpenPojo setStartPositionString(String startPositionString) {
        this.startPositionString = startPositionString;
        return this;
    }

    public List<FixTemplateDynTitle> getFixTemplateDynTitleList() {
        return fixTemplateDynTitleList;
    }

    /**
     * Stores the given list reference; null or an empty list is accepted without checks.
     */
    public FixTemplateDynTitleOpenPojo setFixTemplateDynTitleList(List<FixTemplateDynTitle> fixTemplateDynTitleList) {
        this.fixTemplateDynTitleList = fixTemplateDynTitleList;
        return this;
    }

    public List<FixTemplateDynLocalStringTitle> getFixTemplateDynLocalStringTitleList() {
        return fixTemplateDynLocalStringTitleList;
    }

    public FixTemplateDynTitleOpenPojo setFixTemplateDynLocalStringTitleList(List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList) {
        this.fixTemplateDynLocalStringTitleList = fixTemplateDynLocalStringTitleList;
        return this;
    }
}

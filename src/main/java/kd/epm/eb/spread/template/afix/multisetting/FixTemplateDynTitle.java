/*
 * Describes one title inside a repeated area's inner view: where it sits, the prefix, dimension
 * and suffix it is built from, how its value is split, and its start and end positions relative to
 * the area's start cell. Every String field starts as an empty string and the split count at 0, so
 * a new instance reports blank settings rather than null. A field only becomes null if a setter is
 * given null. No setter validates its argument, so consumers must interpret empty values
 * themselves.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;

/**
 * 重复区域标题设置
 */
public class FixTemplateDynTitle implements Serializable {
    private static final long serialVersionUID = -3982123117099585173L;
    /**
     * 重复区域-内部视图-标题所在区域
     */
    private String titleRange = "";
    /**
     * 重复区域-内部视图-标题前缀
     */
    private String titlePrefix = "";
    /**
     * 重复区域-内部视图-标题依据的维度，如：期间，公司
     */
    private String titleDimension = "";
    /**
     * 重复区域-内部视图-标题的拆分类型
     */
    private String titleSplitType = "";
    /**
     * 重复区域-内部视图-如果以字符来拆分，默认传字符串长度，比如2022-01，titleSplitCount=7
     */
    private int titleSplitCount = 0;
    /**
     * 重复区域-内部视图-标题后缀
     */
    private String titleSuffix = "";
    /**
     * 重复区域-内部视图标题起始位-相对重复区域起始单元格
     */
    private String titleStartPosition = "";
    /**
     * 重复区域-内部视图标题结束位-相对重复区域起始单元格
     */
    private String titleEndPosition = "";
    /**
     * 重复区域-内部视图-标题值,数字时需要格式化，其他类型直接构造
     */
    private String numberString = "";

    /**
     * Returns the range exactly as stored; no parsing or checking happens here or in the setter.
     */
    public String getTitleRange() {
        return titleRange;
    }

    public void setTitleRange(String titleRange) {
        this.titleRange = titleRange;
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    public String getTitleDimension() {
        return titleDimension;
    }

    public void setTitleDimension(String titleDimension) {
        this.titleDimension = titleDimension;
    }

    public String getTitleSplitType() {
        return titleSplitType;
    }

    public void setTitleSplitType(String titleSplitType) {
        this.titleSplitType = titleSplitType;
    }

    public int getTitleSplitCount() {
        return titleSplitCount;
    }

    /**
     * Any int is stored unchanged, including the default 0 and negative values, so deciding what 0
     * means is left to the code that reads this setting.
     */
    public void setTitleSplitCount(int titleSplitCount) {
        this.titleSplitCount = titleSplitCount;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }

    public String getTitleStartPosition() {
        return titleStartPosition;
    }

    public void setTitleStartPosition(String titleStartPosition) {
        this.titleStartPosition = titleStartPosition;
    }

    public String getTitleEndPosition() {
        return titleEndPosition;
    }

    public void setTitleEndPosition(String titleEndPosition) {
        this.titleEndPosition = titleEndPosition;
    }

    public String getNumberString() {
        return numberString;
    }

    /**
     * This is the only setter of the class that returns the instance, so it can be followed by
     * another call in one expression; the others return void and end a chain.
     */
    public FixTemplateDynTitle setNumberString(String numberString) {
        this.numberString = numberString;
        return this;
    }
}

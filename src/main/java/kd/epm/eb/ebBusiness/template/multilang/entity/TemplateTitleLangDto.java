/*
 * Extends the core title dto with an area range and a title range, both kept as plain strings.
 * These setters return the subclass type, but the inherited setters return the core type, so a
 * chain should set these two fields before the inherited ones.
 */
package kd.epm.eb.ebBusiness.template.multilang.entity;

/**
 * 带区域范围和标题范围的模板标题dto
 */
public class TemplateTitleLangDto extends TemplateTitleLangCoreDto {

    private static final long serialVersionUID = 6437793936378589209L;

    /**
     * 区域范围字符串
     */
    private String areaRangeString;

    /**
     * 标题范围字符串
     */
    private String titleRangeString;
    public String getAreaRangeString() {
        return areaRangeString;
    }

    public TemplateTitleLangDto setAreaRangeString(String areaRangeString) {
        this.areaRangeString = areaRangeString;
        return this;
    }

    public String getTitleRangeString() {
        return titleRangeString;
    }

    public TemplateTitleLangDto setTitleRangeString(String titleRangeString) {
        this.titleRangeString = titleRangeString;
        return this;
    }
}

/*
 * Holds the title format of a floating total row for one dimension: a format string plus prefix
 * and suffix texts. All are plain nullable strings with accessors.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * 浮动合计行标题格式
 */
public class FixReportTotalTitleFormatDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimNumber;
    /**
     * Stored as given; nothing in this class applies the format or combines it with the prefix and
     * suffix.
     */
    private String format;
    private String prefix;
    private String suffix;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}

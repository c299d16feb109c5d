/*
 * Describes the column-area style of a template: one background colour, one text colour and an
 * alignment and font part. It is grouped with the row and cell styles in the template style.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * 列区域样式
 */
public class ColumnPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text exactly as given. No colour format is checked here.
     */
    private String backgroundColorString;
    private String foreColorString;
    /**
     * May be null when no alignment or font is set for the column area.
     */
    private AlignAndFontPojo alignAndFontPojo;

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public void setBackgroundColorString(String backgroundColorString) {
        this.backgroundColorString = backgroundColorString;
    }

    public String getForeColorString() {
        return foreColorString;
    }

    public void setForeColorString(String foreColorString) {
        this.foreColorString = foreColorString;
    }

    public AlignAndFontPojo getAlignAndFontPojo() {
        return alignAndFontPojo;
    }

    public void setAlignAndFontPojo(AlignAndFontPojo alignAndFontPojo) {
        this.alignAndFontPojo = alignAndFontPojo;
    }
}

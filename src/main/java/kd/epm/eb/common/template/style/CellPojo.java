/*
 * Describes the data-area style of a template. It has separate background colours for input and
 * read-only cells, one text colour shared by both, and an alignment and font part.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * 数据区域样式：可录入与只读单元格的背景色、字体色、对齐和字体
 */
public class CellPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The background colour for cells that can be edited. Read-only cells take the colour on the
     * next field instead.
     */
    private String inputBackgroundColorString;
    private String readOnlyBackgroundColorString;
    /**
     * A single text colour that applies to input and read-only cells alike.
     */
    private String foreColorString;
    /**
     * The alignment and font for the data area. It is null until set.
     */
    private AlignAndFontPojo alignAndFontPojo;

    public String getInputBackgroundColorString() {
        return inputBackgroundColorString;
    }

    public void setInputBackgroundColorString(String inputBackgroundColorString) {
        this.inputBackgroundColorString = inputBackgroundColorString;
    }

    public String getReadOnlyBackgroundColorString() {
        return readOnlyBackgroundColorString;
    }

    public void setReadOnlyBackgroundColorString(String readOnlyBackgroundColorString) {
        this.readOnlyBackgroundColorString = readOnlyBackgroundColorString;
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

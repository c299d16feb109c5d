/*
 * Describes the alignment and font used by a template style area. Row, column and cell styles each
 * hold one of these.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;
import java.util.Set;

/**
 * 对齐方式和字体：字形为 b(加粗)、i(斜体)、u(下划线)
 */
public class AlignAndFontPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The horizontal alignment, kept as the raw text given by the caller. No values are checked
     * here.
     */
    private String horizontalString;
    private String verticalString;
    /**
     * Holds the style codes b, i and u. Because it is a Set, each style appears at most once, and
     * an empty or null set means no extra style.
     */
    private Set<String> fontStyleStringSet;
    /**
     * An Integer rather than an int, so the font size can be left unset as null.
     */
    private Integer fontSizeInteger;

    public String getHorizontalString() {
        return horizontalString;
    }

    public void setHorizontalString(String horizontalString) {
        this.horizontalString = horizontalString;
    }

    public String getVerticalString() {
        return verticalString;
    }

    public void setVerticalString(String verticalString) {
        this.verticalString = verticalString;
    }

    public Set<String> getFontStyleStringSet() {
        return fontStyleStringSet;
    }

    public void setFontStyleStringSet(Set<String> fontStyleStringSet) {
        this.fontStyleStringSet = fontStyleStringSet;
    }

    public Integer getFontSizeInteger() {
        return fontSizeInteger;
    }

    public void setFontSizeInteger(Integer fontSizeInteger) {
        this.fontSizeInteger = fontSizeInteger;
    }
}

/*
 * A cell that carries style along with its value and writes both as JSON: the value when set, a
 * "style" object holding only the style properties that are set, and the lock flag.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * 带样式的单元格：锁定、背景色、前景色、缩进、格式、字体
 */
public class StyleCell extends ECell {

    private static final long serialVersionUID = 3519032471406384577L;

    private boolean locked;
    private String backColor;
    private String foreColor;
    private int textIndent;
    private String formatter;
    private String font;

    /**
     * toJSon writes fields into an object the caller has already started, and its last
     * writeEndObject closes that object too, so the caller must not close it again; the return
     * value is always null.
     */
    @Override
    public String toJSon(JsonGenerator jsonGenerator) throws IOException {
        if (getValue() != null) {
            jsonGenerator.writeObjectField("value", getValue());
        }
        jsonGenerator.writeObjectFieldStart("style");
        if (backColor != null) {
            jsonGenerator.writeStringField("backColor", backColor);
        }
        if (foreColor != null) {
            jsonGenerator.writeStringField("foreColor", foreColor);
        }
        // An indent of zero counts as unset and is left out, while a negative indent is still
        // written.
        if (textIndent != 0) {
            jsonGenerator.writeNumberField("textIndent", textIndent);
        }
        if (formatter != null) {
            jsonGenerator.writeStringField("formatter", formatter);
        }
        if (font != null) {
            jsonGenerator.writeStringField("font", font);
        }
        jsonGenerator.writeEndObject();
        // locked is written every time, false included, unlike the optional style fields inside
        // "style".
        jsonGenerator.writeBooleanField("locked", locked);
        jsonGenerator.writeEndObject();
        return null;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public int getTextIndent() {
        return textIndent;
    }

    public void setTextIndent(int textIndent) {
        this.textIndent = textIndent;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }
}

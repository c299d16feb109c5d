/*
 * Empty serializable type for a template's style settings; it declares no state of its own.
 */
package kd.epm.eb.spread.template.spread.style;

import java.io.Serializable;

/**
 * 动态模板的样式设置
 */
public class StyleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}

/*
 * Carries the input for opening a cell formula setting: the id of an existing setting, if any, and
 * the rectangle the formula covers. Each setter returns this, so calls can be chained.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;

/**
 * 单元格公式设置的打开参数
 */
public class TemplateFormulaSettingOpenPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 已有设置的id, 新建时为空
     */
    private Long idLong;

    /**
     * 公式所在矩形, 如A1:B2
     */
    private String rectString;

    public Long getIdLong() {
        return idLong;
    }

    public TemplateFormulaSettingOpenPojo setIdLong(Long idLong) {
        this.idLong = idLong;
        return this;
    }

    public String getRectString() {
        return rectString;
    }

    public TemplateFormulaSettingOpenPojo setRectString(String rectString) {
        this.rectString = rectString;
        return this;
    }
}

/*
 * Describes one member selection condition: a member or property value identified by id and
 * number, a range held as text, a view id, and a flag that tells property values from members.
 */
package kd.epm.eb.common.f7;

import java.io.Serializable;

/**
 * 成员选择条件：成员或属性值(prop)，范围为 RangeEnum 的 index 文本
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    /**
     * Holds the text of a RangeEnum index, for example "50" for all children including self.
     * TemplateProcessHelper copies it unchanged from the stored entry.
     */
    private String range;
    private Long viewIdLong;
    /**
     * True when the condition names a property value rather than a member; TemplateProcessHelper
     * fills it from the stored isprop.
     */
    private boolean prop;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public Long getViewIdLong() {
        return viewIdLong;
    }

    public void setViewIdLong(Long viewIdLong) {
        this.viewIdLong = viewIdLong;
    }

    public boolean isProp() {
        return prop;
    }

    public void setProp(boolean prop) {
        this.prop = prop;
    }
}

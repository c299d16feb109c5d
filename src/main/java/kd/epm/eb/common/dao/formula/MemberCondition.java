/*
 * Serializable condition on a formula member: the member id as text and whether that member is
 * removed.
 */
package kd.epm.eb.common.dao.formula;

import java.io.Serializable;

/**
 * 公式成员条件：成员 id 文本与是否排除
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, not as a numeric id.
     */
    private String id;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean removeBoolean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }
}

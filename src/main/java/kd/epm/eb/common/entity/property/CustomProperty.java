/*
 * Identifies a custom dimension property by its id and number, as a plain serializable bean; both
 * fields start as null.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 维度自定义属性
 */
public class CustomProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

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
}

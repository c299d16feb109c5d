/*
 * Holds one value of a custom property: its id, its own number and a long number. The setters
 * store whatever they are given; nothing here builds or checks the long number against the other
 * fields.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 自定义属性的属性值，长编码为 "属性编码!属性值编码"
 */
public class CustomPropertyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    /**
     * For example, property number P1 with value number V1 would be stored as "P1!V1".
     */
    private String longNumber;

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

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }
}

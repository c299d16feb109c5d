/*
 * Holds one value of a dimension property: an id, name, number and integer scope, all fixed by the
 * constructor and readable through getters. PropertyObj keeps a list of these as its value
 * entries.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * 维度属性的一个属性值
 */
public class PropertyMemObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    private int scope;
    private int dseq;

    /**
     * Scope is stored as given with no range check; dseq is not a constructor argument and keeps
     * its default of 0.
     */
    public PropertyMemObj(Long id, String name, String number, int scope) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getScope() {
        return scope;
    }

    public int getDseq() {
        return dseq;
    }
}

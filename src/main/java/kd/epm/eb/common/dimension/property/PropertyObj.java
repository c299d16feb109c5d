/*
 * Describes one dimension property together with its values, held as PropertyMemObj entries. Id,
 * name and number are fixed at construction, while the type code, display order and the must-input
 * flag are set afterwards through setters.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维度属性及其属性值
 */
public class PropertyObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    private String type;
    private int dseq;
    private boolean addMustInput;
    /**
     * Starts as an empty list, so entries can be added without a null check. The getter returns
     * this same list, so additions through it change this object.
     */
    private List<PropertyMemObj> propertyValueEntries = new ArrayList<>(10);

    public PropertyObj(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    /**
     * 新增成员时是否必录
     */
    public boolean isAddMustInput() {
        return addMustInput;
    }

    public void setAddMustInput(boolean addMustInput) {
        this.addMustInput = addMustInput;
    }

    public List<PropertyMemObj> getPropertyValueEntries() {
        return propertyValueEntries;
    }

    /**
     * Replaces the list reference; passing null makes getPropertyValueEntries return null from
     * then on.
     */
    public void setPropertyValueEntries(List<PropertyMemObj> propertyValueEntries) {
        this.propertyValueEntries = propertyValueEntries;
    }
}

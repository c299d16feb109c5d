/*
 * Page dimension entry that holds one dimension, its selected members and a list of excluded
 * property value codes. Both lists start empty with capacity 16. Getters return the live lists,
 * and addOneMember and addMembers append to whichever list is current, including one swapped in
 * through setMembers.
 */
package kd.epm.eb.spread.template.pagedim;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

public class DefaultPageDimensionEntry implements IPageDimensionEntry {
    private static final long serialVersionUID = 1L;
    private IDimension dimension;
    private List<IDimensionMember> members = new ArrayList<>(16);
    private List<String> exProp = new ArrayList<>(16);

    @Override
    public List<IDimensionMember> getMembers() {
        return members;
    }

    @Override
    public void setMembers(List<IDimensionMember> members) {
        // Stores the list by reference; after setMembers(null), both add methods throw
        // NullPointerException.
        this.members = members;
    }

    @Override
    public boolean addOneMember(IDimensionMember member) {
        return members.add(member);
    }

    @Override
    public boolean addMembers(List<IDimensionMember> members) {
        // addAll appends in the given order and keeps duplicates; a null argument throws
        // NullPointerException.
        return this.members.addAll(members);
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    /** 排除的属性值编码 */
    @Override
    public List<String> getExProp() {
        return exProp;
    }

    @Override
    public void setExProp(List<String> exProp) {
        this.exProp = exProp;
    }
}

/*
 * Value object for one selected dimension member. Id, number and name come from BaseEntry, and
 * this class adds the scope index, member or property type, long number, leaf flag and exclusion
 * flag. The constructors chain, so the seven-argument form first sets id, name, number and scope,
 * then the remaining flags. equals compares every field by value, while hashCode uses a subset of
 * those fields, so equal objects still hash alike.
 */
package kd.epm.eb.spread.template.dimension;

import java.util.Objects;

import kd.epm.eb.spread.template.BaseEntry;

public class DefaultDimMember extends BaseEntry implements IDimensionMember {
    private static final long serialVersionUID = 1L;
    private int scope;
    private String type;
    private String longNumber;
    private boolean leaf;
    private boolean isExclude;

    public DefaultDimMember() {
    }

    public DefaultDimMember(Long id, String name, String number, int scope) {
        // BaseEntry takes (id, number, name), but this constructor takes (id, name, number), so
        // the arguments are reordered here; callers must pass the name before the number.
        super(id, number, name);
        this.scope = scope;
    }

    public DefaultDimMember(Long id, String name, String number, int scope, boolean isLeaf, boolean isExclude, String type) {
        this(id, name, number, scope);
        this.leaf = isLeaf;
        this.isExclude = isExclude;
        this.type = type;
    }

    @Override
    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    @Override
    public boolean getIsExclude() {
        return isExclude;
    }

    public void setIsExclude(boolean isExclude) {
        this.isExclude = isExclude;
    }

    // 按值比较：序列化复制出的成员与原成员相等
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a DefaultMetricDimMember never equals a DefaultDimMember,
        // even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DefaultDimMember that = (DefaultDimMember) o;
        return scope == that.scope && leaf == that.leaf && isExclude == that.isExclude
                && Objects.equals(getId(), that.getId()) && Objects.equals(getNumber(), that.getNumber())
                && Objects.equals(getName(), that.getName()) && Objects.equals(type, that.type)
                && Objects.equals(longNumber, that.longNumber);
    }

    @Override
    public int hashCode() {
        // Leaves out name and leaf. Since equals also checks those fields, equal members still
        // share a hash code, and members that differ only in name or leaf simply collide.
        return Objects.hash(getId(), getNumber(), scope, type, longNumber, isExclude);
    }
}

/*
 * Represents a dimension member as a template uses it: its tree data plus its selection settings.
 * Equality and the hash code use only the dimension number, number, range, type, part and exclude
 * flag. Two objects with different ids, names or levels are therefore equal when those six values
 * match, and a HashSet keeps only one of them.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 维度成员及其在模板中的取数范围(range)、类别(type)、所在分区(part)与是否排除。
 * 相等：维度编码、编码、范围、类别、分区、排除都相同。
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction and may be null; a null dimension gives a null dimension number in
     * equals and hashCode.
     */
    private final Dimension dimension;
    private Long id;
    private String number;
    private String name;
    private String longNumber;
    private String showNumber;
    private int level;
    private boolean leaf;
    private int range;
    private String type;
    private String part;
    private boolean exclude;

    public Member(Dimension dimension) {
        this.dimension = dimension;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * part has no getter, yet it still takes part in equality and hashing.
     */
    public void setPart(String part) {
        this.part = part;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * Reads the number from the dimension on every call. Changing the dimension's number after the
     * member is in a hash set therefore changes the member's hash code.
     */
    private String dimNumber() {
        return dimension == null ? null : dimension.getNumber();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Member)) {
            return false;
        }
        Member m = (Member) o;
        // Compares the primitive fields first. Objects.equals treats two nulls as equal, so two
        // members with no dimension and a null number can still match.
        return range == m.range && exclude == m.exclude && Objects.equals(dimNumber(), m.dimNumber())
                && Objects.equals(number, m.number) && Objects.equals(type, m.type) && Objects.equals(part, m.part);
    }

    @Override
    public int hashCode() {
        // Hashes the same six values that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hash(dimNumber(), number, range, type, part, exclude);
    }
}

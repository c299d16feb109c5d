/*
 * Lists six member scopes, each with an integer index from 10 to 60 in steps of 10. The index, not
 * the ordinal, is the stored value; MemberCondition holds it as text, such as "40".
 */
package kd.epm.eb.common.enums;

/**
 * 成员范围(scope)，index 为模板与缓存中保存的整数。
 */
public enum RangeEnum {

    /** 仅成员本身 */
    ONLY(10),
    /** 直接下级 */
    CHILDREN(20),
    /** 直接下级(含本身) */
    CHILDREN_INCLUDE_SELF(30),
    /** 所有下级 */
    ALL_CHILDREN(40),
    /** 所有下级(含本身) */
    ALL_CHILDREN_INCLUDE_SELF(50),
    /** 所有明细下级 */
    ALL_LEAF(60);

    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

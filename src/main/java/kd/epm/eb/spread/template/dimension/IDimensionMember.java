package kd.epm.eb.spread.template.dimension;

import kd.epm.eb.spread.template.IBaseEntry;

/**
 * 模板上选的维度成员：成员（或属性值）加范围
 */
public interface IDimensionMember extends IBaseEntry {
    /**
     * Exposed so the number can be replaced after construction.
     */
    void setNumber(String number);
    /** 范围，RangeEnum 的 index */
    int getScope();
    /** 成员或属性，RangeF7PropertyCataEnum 的 index */
    String getType();
    /** 属性成员时为 属性编码!属性值编码 */
    String getLongNumber();
    /**
     * True when the expanded scope is taken out of the selection instead of added to it.
     */
    boolean getIsExclude();
}

/*
 * Adds floating and quick-add flags and a default parent code on top of the page entry's dimension
 * and member list.
 */
package kd.epm.eb.spread.template.arearangedim;

import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * 行列分区（或浮动）上的一个维度及其成员范围
 */
public interface IRowColDimensionEntry extends IPageDimensionEntry {
    boolean isFloat();
    /** 浮动行可快速新增成员 */
    boolean isQuickAddNew();
    /** 快速新增成员的默认上级编码 */
    String getDefaultParentNum();
}

/*
 * Holds the sort settings of one dimension for floating total rows: dimension number, summary
 * mode, sort direction, result ordering, an index and a custom flag. All are plain fields with
 * accessors.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * 浮动合计行的维度排序设置
 */
public class FixReportSortDiminfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The string fields stay null until set; nothing here checks their values against one another.
     */
    private String dimnumber;
    /**
     * 汇总方式
     */
    private String levelCombo;
    /**
     * 升序/降序/自定义
     */
    private String sortOrder;
    /**
     * 结果排序
     */
    private String orderBy;
    /**
     * Defaults to 0 until set; nothing here checks it against the other settings.
     */
    private int index;
    /**
     * 是否有自定义
     */
    private boolean custom;

    public String getDimnumber() {
        return dimnumber;
    }

    public void setDimnumber(String dimnumber) {
        this.dimnumber = dimnumber;
    }

    public String getLevelCombo() {
        return levelCombo;
    }

    public void setLevelCombo(String levelCombo) {
        this.levelCombo = levelCombo;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}

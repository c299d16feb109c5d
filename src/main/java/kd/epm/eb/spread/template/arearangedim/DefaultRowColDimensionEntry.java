/*
 * Row or column dimension entry that extends the page dimension entry (dimension, member list,
 * excluded property values). It adds a floating flag, a quick-add flag, a default parent code, a
 * view id and a property-combination string. Every field is plain state set through setters, and
 * nothing here is derived or validated.
 */
package kd.epm.eb.spread.template.arearangedim;

import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;

public class DefaultRowColDimensionEntry extends DefaultPageDimensionEntry implements IRowColDimensionEntry {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to false, as quickAddNew does; defaultParentNum, viewId and propSettingString
     * default to null.
     */
    private boolean isFloat;
    private boolean quickAddNew;
    private String defaultParentNum;
    private String viewId;
    /** 成员与属性的组合方式：intersection 取交集，其余取并集 */
    private String propSettingString;

    @Override
    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    @Override
    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    @Override
    public String getDefaultParentNum() {
        return defaultParentNum;
    }

    public void setDefaultParentNum(String defaultParentNum) {
        this.defaultParentNum = defaultParentNum;
    }

    /** 该维度指定的视图 id，空时用区域的维度视图 */
    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public String getPropSettingString() {
        return propSettingString;
    }

    @Override
    public void setPropSettingString(String propSettingString) {
        // The raw string is stored and returned unchanged; no comparison with the intersection
        // value happens in this class.
        this.propSettingString = propSettingString;
    }
}

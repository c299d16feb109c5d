/*
 * Immutable pair of a member number and a hidden flag. Both fields are final and set once in the
 * constructor, so changing the current member of a dimension means replacing this object.
 */
package kd.epm.eb.spread.template.dimension;

import java.io.Serializable;

/**
 * 页面维或视图维（含隐藏维）当前的成员
 */
public class PageViewDimMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String number;
    private final boolean hide;

    public PageViewDimMember(String number, boolean hide) {
        this.number = number;
        this.hide = hide;
    }

    public String getNumber() {
        return number;
    }

    public boolean isHide() {
        return hide;
    }
}

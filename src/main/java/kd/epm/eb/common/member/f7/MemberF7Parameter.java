/*
 * Carries member selection options: the dimension number, whether exclusion is shown, and the
 * exclusion rules as an ExcludeParam. All are plain fields with getters and setters.
 */
package kd.epm.eb.common.member.f7;

import java.io.Serializable;

import kd.epm.eb.common.entity.memberF7.ExcludeParam;

/**
 * 成员选择(F7)参数
 */
public class MemberF7Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dimensionNumber;

    /**
     * Defaults to false until set.
     */
    private boolean showExclude;

    /**
     * Null until set, and stored by reference, so edits to the passed ExcludeParam show here.
     */
    private ExcludeParam excludeParam;

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public boolean isShowExclude() {
        return showExclude;
    }

    public void setShowExclude(boolean showExclude) {
        this.showExclude = showExclude;
    }

    public ExcludeParam getExcludeParam() {
        return excludeParam;
    }

    public void setExcludeParam(ExcludeParam excludeParam) {
        this.excludeParam = excludeParam;
    }
}

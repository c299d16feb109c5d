/*
 * Carries one exclusion rule for member selection: a type string and a set of dimension numbers.
 * Each setter returns this, so a rule can be built in one chained expression.
 */
package kd.epm.eb.common.entity.memberF7;

import java.io.Serializable;
import java.util.Set;

/**
 * 不可排除的一项设置：类型 A 为指定维度，B、C 为全部单元格
 */
public class ExcludeItemParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String notEnableTypeString;

    /**
     * Null until set. The setter stores the caller's set reference without copying it, so later
     * changes to that set show here.
     */
    private Set<String> notEnableDimNumberStringSet;

    public String getNotEnableTypeString() {
        return notEnableTypeString;
    }

    public ExcludeItemParam setNotEnableTypeString(String notEnableTypeString) {
        this.notEnableTypeString = notEnableTypeString;
        return this;
    }

    public Set<String> getNotEnableDimNumberStringSet() {
        return notEnableDimNumberStringSet;
    }

    public ExcludeItemParam setNotEnableDimNumberStringSet(Set<String> notEnableDimNumberStringSet) {
        this.notEnableDimNumberStringSet = notEnableDimNumberStringSet;
        return this;
    }
}

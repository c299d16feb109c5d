/*
 * Groups the exclusion rules for member selection as a list of ExcludeItemParam; the setter
 * returns this for chaining. MemberF7Parameter carries an instance of it.
 */
package kd.epm.eb.common.entity.memberF7;

import java.io.Serializable;
import java.util.List;

/**
 * 成员选择的排除设置
 */
public class ExcludeParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and stored by reference rather than copied.
     */
    private List<ExcludeItemParam> excludeItemParamList;

    public List<ExcludeItemParam> getExcludeItemParamList() {
        return excludeItemParamList;
    }

    public ExcludeParam setExcludeItemParamList(List<ExcludeItemParam> excludeItemParamList) {
        this.excludeItemParamList = excludeItemParamList;
        return this;
    }
}

/*
 * Holds report member combinations. dimNumbers fixes the dimension order, and each array in
 * memberRelationList gives member numbers in that same order.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表成员组合：每个组合按 dimNumbers 的顺序给出成员编码
 */
public class ReportRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] dimNumbers;

    /**
     * Final and returned directly by the getter, so callers add combinations through it; there is
     * no setter.
     */
    private final List<String[]> memberRelationList = new ArrayList<>(16);

    public String[] getDimNumbers() {
        return dimNumbers;
    }

    public void setDimNumbers(String[] dimNumbers) {
        this.dimNumbers = dimNumbers;
    }

    public List<String[]> getMemberRelationList() {
        return memberRelationList;
    }
}

/*
 * Identifies a member that a template references, either by view id and member number or as a
 * system variable. Equality and the hash code use the view id, member number and sysVar flag, so
 * the same number in two views counts as two entries.
 */
package kd.epm.eb.common.rule.relation.pojo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 模板引用的成员：所在视图与成员编码，或一个系统变量
 */
public class TemplateTaskMemberDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long viewId;
    private String memberNumber;
    private boolean sysVar;

    /**
     * Leaves the view id and number null. The view id has no setter, so it can only be given
     * through the two-argument constructor.
     */
    public TemplateTaskMemberDto() {
    }

    public TemplateTaskMemberDto(Long viewId, String memberNumber) {
        this.viewId = viewId;
        this.memberNumber = memberNumber;
    }

    public Long getViewId() {
        return viewId;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public boolean isSysVar() {
        return sysVar;
    }

    public void setSysVar(boolean sysVar) {
        this.sysVar = sysVar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplateTaskMemberDto)) {
            return false;
        }
        TemplateTaskMemberDto d = (TemplateTaskMemberDto) o;
        // A system variable and a member with the same view and number are not equal, because
        // sysVar differs.
        return sysVar == d.sysVar && Objects.equals(viewId, d.viewId) && Objects.equals(memberNumber, d.memberNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares.
        return Objects.hash(viewId, memberNumber, sysVar);
    }
}

/*
 * One member node in a tree, with flags read from the member row.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 维度成员：一棵树（维度自身或某视图）中的一个节点。
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 1L;

    /**
     * Read from isleaf as stored; ALL_LEAF ranges and leaf-only configs filter on this flag, not
     * on whether children exist.
     */
    private boolean leaf;

    private String auditTrailUse;

    private boolean agg;

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 审计线索成员的用途（audittrailuse）。
     */
    public String getAuditTrailUse() {
        return auditTrailUse;
    }

    public void setAuditTrailUse(String auditTrailUse) {
        this.auditTrailUse = auditTrailUse;
    }

    /**
     * 指标成员是否汇总（isagg）。
     */
    public boolean isAgg() {
        return agg;
    }

    public void setAgg(boolean agg) {
        this.agg = agg;
    }
}

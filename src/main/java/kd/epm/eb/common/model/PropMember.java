/*
 * Represents a dimension member produced from a property value; it adds only a leaf flag to what
 * BaseCache holds.
 */
package kd.epm.eb.common.model;

import kd.epm.eb.common.cache.impl.BaseCache;

/**
 * 按属性值展开得到的维度成员
 */
public class PropMember extends BaseCache {

    private static final long serialVersionUID = 1L;

    private boolean leaf;

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}

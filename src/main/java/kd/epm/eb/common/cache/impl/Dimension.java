/*
 * A dimension of a model, with the entity that stores its members.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 维度（epm_dimension），membermodel 为存放其成员的实体。
 */
public class Dimension extends BaseCache {

    private static final long serialVersionUID = 1L;

    /**
     * Entity name that ModelCacheContext loads this dimension's member rows from, for example
     * epm_accountmembertree.
     */
    private String memberModel;

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }
}

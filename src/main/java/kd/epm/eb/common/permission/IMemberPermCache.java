/*
 * Answers write and no-access checks for a given dimension number, member number and view id.
 */
package kd.epm.eb.common.permission;

import java.io.Serializable;

/**
 * 当前用户的维度成员权限。
 */
public interface IMemberPermCache extends Serializable {

    boolean hasWritePerm(String dimNumber, String memberNumber, Long viewId);

    /**
     * 既无读权限也无写权限。
     */
    boolean isNoperm(String dimNumber, String memberNumber, Long viewId);
}

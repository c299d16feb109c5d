/*
 * Builds an in-memory permission cache for one user from all permission rows of a model. A single
 * pass marks every dimension that has any row as controlled. It also records the target user's own
 * perm under a dimension!member key, where write wins over read. The returned cache answers its
 * questions from these two structures only.
 */
package kd.epm.eb.common.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成员权限缓存的构建。权限存于 eb_memberperm（model, user, dimension, member, perm："read" 或
 * "write"）。体系内没有任何权限行的维度不受控，全部可写；受控维度上用户只对有行的成员有权限。
 */
public class MemberPermCacheServiceHelper {

    private static final String WRITE = "write";

    /**
     * @param userId 用户，为 null 时取当前用户
     * @param dimNumbers 要控制的维度，为 null 时控制全部维度
     */
    public static IMemberPermCache build(Long userId, Long modelId, Long bizModelId, Set<String> dimNumbers) {
        long user = userId != null ? userId : RequestContext.get().getCurrUserId();
        MemberPermCache cache = new MemberPermCache();
        for (DynamicObject row : QueryServiceHelper.query("eb_memberperm", "user,dimension,member,perm",
                new QFilter("model", "=", modelId).toArray())) {
            String dimNumber = row.getString("dimension");
            // Rows outside dimNumbers are skipped entirely, so those dimensions never become
            // controlled, and hasWritePerm returns true for them.
            if (dimNumbers != null && !dimNumbers.contains(dimNumber)) {
                continue;
            }
            // A dimension becomes controlled as soon as any user has a row on it, not only the
            // target user.
            cache.controlledDims.add(dimNumber);
            // Once a key holds write, it is not overwritten. Rows read then write give write, and
            // write then read still give write.
            if (row.getLong("user") == user && !WRITE.equals(cache.perms.get(key(dimNumber, row.getString("member"))))) {
                cache.perms.put(key(dimNumber, row.getString("member")), row.getString("perm"));
            }
        }
        return cache;
    }

    /**
     * Joins the dimension and member numbers with "!", for example Account and 1001 give
     * "Account!1001".
     */
    private static String key(String dimNumber, String memberNumber) {
        return dimNumber + "!" + memberNumber;
    }

    private static class MemberPermCache implements IMemberPermCache {

        private static final long serialVersionUID = 1L;

        private final Set<String> controlledDims = new HashSet<>(8);

        /** 维度!成员 -> read/write */
        private final Map<String, String> perms = new HashMap<>(64);

        @Override
        public boolean hasWritePerm(String dimNumber, String memberNumber, Long viewId) {
            // viewId is ignored. A member of an uncontrolled dimension is writable; a controlled
            // member with only read, or with no row, is not.
            return !controlledDims.contains(dimNumber) || WRITE.equals(perms.get(key(dimNumber, memberNumber)));
        }

        @Override
        public boolean isNoperm(String dimNumber, String memberNumber, Long viewId) {
            // A row of any kind, read or write, counts as access. Members of uncontrolled
            // dimensions are never reported as having no permission.
            return controlledDims.contains(dimNumber) && !perms.containsKey(key(dimNumber, memberNumber));
        }
    }
}

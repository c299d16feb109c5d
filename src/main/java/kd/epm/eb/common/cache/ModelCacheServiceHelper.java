/*
 * Static shortcut that builds a fresh model cache from the model's id and asks it for a ranged
 * member list.
 */
package kd.epm.eb.common.cache;

import java.util.List;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 体系缓存的静态取用。
 */
public class ModelCacheServiceHelper {

    /**
     * 体系中按范围展开的成员，按树的顺序。
     */
    public static List<Member> getMember(Model model, String dimNumber, Long viewId, String number, int range) {
        // A new cache per call means each call queries storage again.
        return ModelCacheContext.getOrCreate(model.getId()).getMember(dimNumber, viewId, number, range);
    }
}

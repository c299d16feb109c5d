/*
 * Static entry point for member property caches of one model.
 */
package kd.epm.eb.common.cache.propertycache;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * 成员自定义属性缓存的入口，每次读取当时存储的数据。
 */
public class MemberPropCacheService {

    /**
     * Builds a new cache on each call, and its constructor queries all three property tables.
     */
    public static MemberPropCache getOrCreate(Long modelId) {
        return new MemberPropCache(modelId);
    }
}

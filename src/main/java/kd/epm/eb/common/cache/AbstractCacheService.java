/*
 * Base class for cache services; it only holds the nested range-query settings.
 */
package kd.epm.eb.common.cache;

/**
 * 缓存服务基类，持有范围查询的配置。
 */
public abstract class AbstractCacheService {

    /**
     * 范围查询配置：leaf 只取明细成员；datasetId 在未给视图时取数据集上的维度视图。
     */
    public static class RangeConfig {

        public boolean leaf;

        public Long datasetId;
    }
}

/*
 * Read-only lookup of one model's objects, dimensions and member trees by dimension number and
 * view.
 */
package kd.epm.eb.common.cache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 体系缓存：体系、维度、维度成员树（维度自身或视图）、数据集的维度视图。
 * viewId 为 null 或 0 时取维度自身的成员树。
 */
public interface IModelCacheHelper extends Serializable {

    /**
     * The model object for this cache's model id.
     */
    Model getModelobj();

    /**
     * Dimension by its number, or null if the model has none.
     */
    Dimension getDimension(String number);

    /**
     * Dimension by its id, or null if the model has none.
     */
    Dimension getDimension(Long id);

    /**
     * 按编码取成员，不存在时返回 null。
     */
    Member getMember(String dimNumber, Long viewId, String number);

    /**
     * 成员按范围（RangeEnum 的 index）展开，按树的顺序；成员不存在时为空列表。
     */
    List<Member> getMember(String dimNumber, Long viewId, String number, int range);

    /**
     * ModelCacheContext implements this exactly like the ranged getMember, returning members in
     * tree order.
     */
    List<Member> getMemberSort(String dimNumber, Long viewId, String number, int range);

    /**
     * 数据集所属业务模型上各维度的视图：维度编码 -> 视图 id。
     */
    Map<String, Long> getViewsByDataSet(Long datasetId);
}

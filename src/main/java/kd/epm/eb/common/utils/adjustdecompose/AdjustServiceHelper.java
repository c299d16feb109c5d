/*
 * Expands the adjustment groups of a business model into sets of dimension members. It loads each
 * group's entries and collects the members for each dimension, widening a member into its range
 * when a range is set. It then checks the group against the current page members, builds every
 * combination of the remaining dimensions, and adds the page members to each combination.
 * Combinations from all groups are pooled into one map keyed by hash code.
 */
package kd.epm.eb.common.utils.adjustdecompose;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;

/**
 * 调整分组。分组存于 eb_adjustgroup（model, businessmodel, entryentity：dimension 维度编码,
 * member 成员编码, range 可选的范围，未设时只取该成员）；一个分组的成员组合为各维度成员的笛卡尔积。
 */
public class AdjustServiceHelper {

    /**
     * 业务模型下各调整分组的成员组合，每个组合带上页面维成员（pageDimMap），以组合的 hashCode 为 key。
     * 分组在页面维上的成员不含当前页面成员时，该分组不适用。
     */
    public static Map<Integer, Set<Map<String, String>>> getAdjustMemberMap(IModelCacheHelper modelCacheHelper,
            Long busModelId, Long datasetId, Map<String, String> pageDimMap, Map<String, Long> dimViews) {
        Map<Integer, Set<Map<String, String>>> result = new HashMap<>(16);
        // Groups are limited to the current model and the given business model.
        QFilter filter = new QFilter("model", "=", modelCacheHelper.getModelobj().getId())
                .and("businessmodel", "=", busModelId);
        // Only the entry collection is loaded, since the code below reads nothing else from a
        // group.
        for (DynamicObject group : BusinessDataServiceHelper.load("eb_adjustgroup", "entryentity", filter.toArray())) {
            Map<String, Set<String>> dimMembers = new LinkedHashMap<>(8);
            for (DynamicObject entry : group.getDynamicObjectCollection("entryentity")) {
                String dimNumber = entry.getString("dimension");
                // Several entries for one dimension add to the same set, and LinkedHashSet keeps
                // their order without duplicates.
                Set<String> members = dimMembers.computeIfAbsent(dimNumber, k -> new LinkedHashSet<>());
                if (entry.getInt("range") == 0) {
                    members.add(entry.getString("member"));
                } else {
                    // A null part or area means the dimension-level view is used.
                    Long viewId = DimensionViewServiceHelper.getViewId(dimViews, dimNumber, null);
                    // The range code is passed to the cache as stored. The members it returns are
                    // reduced to their numbers.
                    modelCacheHelper.getMember(dimNumber, viewId, entry.getString("member"), entry.getInt("range"))
                            .stream().map(BaseCache::getNumber).forEach(members::add);
                }
            }
            List<String> dims = new ArrayList<>();
            List<List<String>> memberLists = new ArrayList<>();
            boolean fit = true;
            for (Map.Entry<String, Set<String>> entry : dimMembers.entrySet()) {
                // A dimension that is also a page dimension is used only for the fit check. It is
                // not part of the combinations.
                String pageMember = pageDimMap.get(entry.getKey());
                if (pageMember != null) {
                    // With &=, a single page dimension whose member is missing from the group
                    // makes the whole group not fit.
                    fit &= entry.getValue().contains(pageMember);
                } else {
                    dims.add(entry.getKey());
                    memberLists.add(new ArrayList<>(entry.getValue()));
                }
            }
            // A group is skipped when it does not fit the page, or when all its dimensions are
            // page dimensions, which would leave nothing to combine.
            if (!fit || dims.isEmpty()) {
                continue;
            }
            // dims and memberLists share their order, so combination.get(i) belongs to
            // dims.get(i). For example, Account {a1, a2} and Product {p1} give [a1, p1] and [a2,
            // p1].
            for (List<String> combination : Lists.cartesianProduct(memberLists)) {
                // Each combination starts as a copy of the page members, so every map also carries
                // the page dimensions.
                Map<String, String> memberMap = new HashMap<>(pageDimMap);
                for (int i = 0; i < dims.size(); i++) {
                    memberMap.put(dims.get(i), combination.get(i));
                }
                // Maps with equal hash codes share one set. A combination produced by two groups
                // is kept once because the set compares maps by content.
                result.computeIfAbsent(memberMap.hashCode(), k -> new HashSet<>()).add(memberMap);
            }
        }
        return result;
    }

    /**
     * 指标是否汇总（指标成员的 isagg）。
     */
    public static boolean checkMeticHasAgg(String metricNumber, IModelCacheHelper modelCacheHelper) {
        // The metric is looked up without a view. A metric that is not found counts as not
        // aggregated.
        Member metric = modelCacheHelper.getMember(SysDimensionEnum.Metric.getNumber(), null, metricNumber);
        return metric != null && metric.isAgg();
    }
}

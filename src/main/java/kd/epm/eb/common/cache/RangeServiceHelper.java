/*
 * Static helpers that turn a range or a property value into the members of one dimension. They
 * resolve the view from the config's dataset when none is given, and they drop non-leaf members
 * when the config asks for leaves only.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.model.PropMember;

/**
 * 成员范围的展开：按成员范围或按属性值，按配置只取明细成员。
 */
public class RangeServiceHelper {

    /**
     * 成员按范围展开后的成员编码，按树的顺序。
     */
    public static Set<String> getMemberRange(Long modelId, Long dimensionId, Long viewId, String number, int range,
            AbstractCacheService.RangeConfig config) {
        // A new cache per call, so results reflect current storage.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        // An unknown dimension id gives an empty set rather than null.
        if (dimension == null) {
            return new LinkedHashSet<>();
        }
        // An explicit view wins. Otherwise the dataset's view for this dimension is used, and a
        // dataset without one leaves null, meaning the dimension's own tree. With viewId null and
        // a dataset mapping Account to 55, view 55 is used.
        Long view = viewId == null && config.datasetId != null
                ? modelCache.getViewsByDataSet(config.datasetId).get(dimension.getNumber()) : viewId;
        // The config must not be null. The LinkedHashSet keeps tree order.
        return modelCache.getMember(dimension.getNumber(), view, number, range).stream()
                .filter(m -> !config.leaf || m.isLeaf()).map(Member::getNumber)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 带该属性值（长编码 "属性编码!属性值编码"）的成员。
     */
    public static List<PropMember> getRangeDetail(Long modelId, Long dimensionId, Long viewId, String propValueLongNumber,
            AbstractCacheService.RangeConfig config) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        // Empty for an unknown dimension, or when the long number does not name a property value
        // of it.
        List<PropMember> result = new ArrayList<>();
        if (dimension == null) {
            return result;
        }
        MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelId);
        // The property cache resolves the view from viewId and datasetId the same way as
        // getMemberRange.
        for (Member member : MemberPropCache.getByPropValueLongNumberPropMemberList(propCache, modelCache,
                dimension.getNumber(), viewId, propValueLongNumber, config.datasetId)) {
            // Only id, number, name and leaf flag are copied into each PropMember.
            if (!config.leaf || member.isLeaf()) {
                PropMember propMember = new PropMember();
                propMember.setId(member.getId());
                propMember.setNumber(member.getNumber());
                propMember.setName(member.getName());
                propMember.setLeaf(member.isLeaf());
                result.add(propMember);
            }
        }
        return result;
    }
}

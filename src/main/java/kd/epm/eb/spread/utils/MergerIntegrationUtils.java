/*
 * Decides whether a spreadsheet report may run a merge adjustment, and checks single cells before
 * one runs. The form-level check reads the page cache, a model setting and the report process
 * status, then tests page dimension members for leaf status; the metric overload adds an
 * aggregation check on top. Both cell checks follow the same order: null guards, the metric must
 * be in a precomputed set, the entity must have exactly one offset child, and every non-entity
 * member must be a leaf. They differ only in how each dimension's view id is found: from the area
 * index, or from row and column partitions.
 */
package kd.epm.eb.spread.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.adjustdecompose.AdjustServiceHelper;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

public class MergerIntegrationUtils {
	private static final Log log = LogFactory.getLog(MergerIntegrationUtils.class);

    /**
     * 判断数据是否可合并调整
     */
    public static boolean canMergerIntegration(IEbSpreadManager ebSpreadManager, IFormView formView){
        // A view opened from Excel is refused before any model setting or database query is read.
        String sourceFrom = formView.getPageCache().get("sourceFrom");
        boolean isexcel = "excel".equals(sourceFrom);
        if(isexcel){
            return false;
        }
        // When the model setting is off, mergerIntegration stays false and is returned without
        // querying the report process.
        boolean mergerIntegration = CommonUtils.getMergerIntegration(ebSpreadManager.getModelobj().getId());//如果未开启，直接返回false
        if(mergerIntegration){
            // A missing report process record yields false.
            DynamicObject query = QueryServiceHelper.queryOne("eb_reportprocess",
                    "status", new QFilter[]{new QFilter("id", "=", ebSpreadManager.getReportProcessId())});
            if (query == null) {
                return false;
            }
            String status = query.getString("status");
            // Only the unprepared, temp-saved and incomplete states pass; an empty status or any
            // other state returns false at once.
            if (StringUtils.isEmpty(status)
                    || (!BgTaskStateEnum.UNPREPARED.getNumber().equals(status)
                    && !BgTaskStateEnum.TEMPSAVE.getNumber().equals(status)
                    && !BgTaskStateEnum.INCOMPLETE.getNumber().equals(status))) {
                //仅未启动|暂存|未完成有此功能
                return false;
            } else{
                // The flag is reset here so that, from this point on, the result depends only on
                // the page-dimension scan below.
                mergerIntegration = false;
            }
            //实体为非明细成员且其他页面维均为明细成员时才可合并调整
            boolean entityIsNoLeaf = false;
            boolean otherDimIsNoLeaf = false;
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(ebSpreadManager.getModelobj().getId());
            Map<String, Long> dimemsionViews = ebSpreadManager.getDimemsionViews();
            for(Map.Entry<String, PageViewDimMember> entry:ebSpreadManager.getPageViewDims().entrySet()){
                // A null partition index is passed because page dimensions span all pages.
                Long viewId = DimensionViewServiceHelper.getViewId(dimemsionViews, entry.getKey(), null);//页面维需要跨分页
                Member member = modelCacheHelper.getMember(entry.getKey(), viewId, entry.getValue().getNumber());
                if (SysDimensionEnum.Entity.getNumber().equals(entry.getKey())){
                    if (member != null && !member.isLeaf()){
                        entityIsNoLeaf = true;
                    }
                }else{
                    // A member that is not found counts as neither leaf nor non-leaf, so it never
                    // sets either flag.
                    if (member != null && !member.isLeaf() && !otherDimIsNoLeaf){
                        otherDimIsNoLeaf = true;
                    }
                }
            }
            // Example: Entity is a parent member and Year and Version are leaves, so the result is
            // true; if Version were also a parent, it would be false.
            if (entityIsNoLeaf && !otherDimIsNoLeaf){
                mergerIntegration = true;
            }
        }
        return mergerIntegration;
    }

    /**
     * 判断数据是否可合并调整
     */
    public static boolean canMergerIntegration(IEbSpreadManager ebSpreadManager, String metricNumber, IFormView formView){
        // The aggregation check on the metric runs only after the form-level check has passed.
        if(canMergerIntegration(ebSpreadManager, formView)){
            return AdjustServiceHelper.checkMeticHasAgg(metricNumber,ebSpreadManager.getModelCacheHelper());
        }
        return false;
    }

	/**
	 * 非末级成员合并调整前置检查
	 */
	public static boolean checkCellCanMergerIntergation(AreaInfo areaInfo,
														Map<String, String> memberMap,
														IEbSpreadManager spreadManager,
														IModelCacheHelper modelCacheHelper,
														int row, int col,
														Set<String> haAggMetricNumber,
														Set<DynamicObject> currentEntityOffsetChildren) {
		// Missing inputs return false quietly instead of throwing; memberMap itself must not be
		// null, because isEmpty is called on it.
		if (spreadManager == null || modelCacheHelper == null || memberMap.isEmpty() || areaInfo == null){
			log.info("info null");
			return false;
		}

		String metricNumber = memberMap.get(SysDimensionEnum.Metric.getNumber());
		// A metric outside the aggregated set returns false without an error, unlike the offset
		// and leaf failures below, which throw with a message shown to the user.
		if (CollectionUtils.isEmpty(haAggMetricNumber) || !haAggMetricNumber.contains(metricNumber)){
			log.info("metric no add");
			return false;
		}
		// The entity number is used only in error messages; the offset-children set must hold
		// exactly one element, and an empty or a larger set throws.
		String entityNumber = memberMap.get(SysDimensionEnum.Entity.getNumber());
		//当前组织直接下级中的抵消组织必须存在且唯一
		if (CollectionUtils.isEmpty(currentEntityOffsetChildren)){
			log.info("entity has no children");
			throw new KDBizException(String.format(ResManager.loadKDString ("%1$s成员直接下级中，“抵消组织”标识的明细成员不存在，不允许合并调整。","MergerIntegrationUtils_3","epm-eb-spread",new Object[0]),entityNumber));
		}
		// Two or more offset children make the target ambiguous, so the check throws rather than
		// picking one.
		if (currentEntityOffsetChildren.size()>1){
			log.info("entity more than one offsetmember");
			throw new KDBizException(String.format(ResManager.loadKDString ("%1$s成员直接下级中，“抵消组织”标识的明细成员不唯一，不允许合并调整。","MergerIntegrationUtils_4","epm-eb-spread",new Object[0]),entityNumber));
		}

		Map<String, Long> dimemsionViews = spreadManager.getDimemsionViews();
		Map<String, String> dimViewMap = new HashMap<>(16);
		for (Map.Entry<String, String> entry:memberMap.entrySet()){
			// Entity is skipped because it is expected to be a non-leaf member here.
			if (SysDimensionEnum.Entity.getNumber().equals(entry.getKey())){
				continue;
			}
			// The view id comes from the area index of the multi-area manager that owns this cell.
			Long viewId = DimensionViewServiceHelper.getViewId(dimemsionViews, entry.getKey(), areaInfo.getMultiAreaManager().getAreaIndex());
			if (viewId != null){
				dimViewMap.put(entry.getKey(),String.valueOf(viewId));
			}
			// The first non-leaf member found, in map iteration order, throws; members not found
			// in the cache pass.
			Member member = modelCacheHelper.getMember(entry.getKey(), viewId, entry.getValue());
			if (member != null && !member.isLeaf()) {
				throw new KDBizException(String.format(ResManager.loadKDString ("维度：%1$s 成员：%2$s 为非明细成员不允许合并调整。","MergerIntegrationUtils_1","epm-eb-spread",new Object[0]),entry.getKey(),entry.getValue()));
			}
		}
		// True means every dimension except Entity resolved to a leaf member or was not found.
		return true;
	}


	/**
	 * 动态查询模式下，非末级成员合并调整前置检查
	 */
	public static boolean checkCellCanMergerIntergationDynamic(Map<String, String> memberMap,
														IEbSpreadManager spreadManager,
														IModelCacheHelper modelCacheHelper,
														int row, int col,
														Set<String> haAggMetricNumber,
														Set<DynamicObject> currentEntityOffsetChildren) {
		// This variant takes no AreaInfo, because view ids come from the cell's row and column
		// partitions.
		if (spreadManager == null || modelCacheHelper == null || memberMap.isEmpty()) {
			return false;
		}

		String metricNumber = memberMap.get(SysDimensionEnum.Metric.getNumber());
		if (CollectionUtils.isEmpty(haAggMetricNumber) || !haAggMetricNumber.contains(metricNumber)){
			log.info("metric no add");
			return false;
		}
		String entityNumber = memberMap.get(SysDimensionEnum.Entity.getNumber());
		//当前组织直接下级中的抵消组织必须存在且唯一
		if (CollectionUtils.isEmpty(currentEntityOffsetChildren)){
			log.info("entity has no children");
			throw new KDBizException(String.format(ResManager.loadKDString ("%1$s成员直接下级中，“抵消组织”标识的明细成员不存在，不允许合并调整。","MergerIntegrationUtils_3","epm-eb-spread",new Object[0]),entityNumber));
		}
		if (currentEntityOffsetChildren.size()>1){
			log.info("entity more than one offsetmember");
			throw new KDBizException(String.format(ResManager.loadKDString ("%1$s成员直接下级中，“抵消组织”标识的明细成员不唯一，不允许合并调整。","MergerIntegrationUtils_4","epm-eb-spread",new Object[0]),entityNumber));
		}

		// The partition maps for the given row and column decide each dimension's view id.
		Map<String, CellDimMember> rowpartitionDimMemsByRow = spreadManager.getRowpartitionDimMemsByRow(row);
		Map<String, CellDimMember> colpartitionDimMemsByCol = spreadManager.getColpartitionDimMemsByCol(col);
		Map<String, Long> dimemsionViews = spreadManager.getDimemsionViews();
		Map<String, String> dimViewMap = new HashMap<>(16);
		for (Map.Entry<String, String> entry:memberMap.entrySet()){
			if (SysDimensionEnum.Entity.getNumber().equals(entry.getKey())){
				continue;
			}
			String dim = entry.getKey();
			// A row partition takes precedence over a column partition when both define the same
			// dimension.
			CellDimMember cellDimMember = rowpartitionDimMemsByRow.get(dim);
			if (cellDimMember == null){
				cellDimMember = colpartitionDimMemsByCol.get(dim);
			}
			Long viewId;
			if (cellDimMember != null){
				viewId = DimensionViewServiceHelper.getViewId(dimemsionViews, dim, cellDimMember.getPartition());
			}else{
				// A dimension in neither partition uses its plain entry in the view map, which may
				// be null.
				viewId = dimemsionViews.get(dim);
			}
			if (viewId != null){
				dimViewMap.put(dim,String.valueOf(viewId));
			}
			// Same leaf rule as the area-based check: a non-leaf member throws, and an unresolved
			// member passes.
			Member member = modelCacheHelper.getMember(entry.getKey(), viewId, entry.getValue());
			if (member != null && !member.isLeaf()) {
				throw new KDBizException(String.format(ResManager.loadKDString ("维度：%1$s 成员：%2$s 为非明细成员不允许合并调整。","MergerIntegrationUtils_1","epm-eb-spread",new Object[0]),entry.getKey(),entry.getValue()));
			}
		}
		// Reached only when every dimension except Entity passed the leaf check.
		return true;
	}
}

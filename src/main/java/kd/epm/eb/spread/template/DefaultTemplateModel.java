/*
 * Holds a spreadsheet template's layout (hidden, viewpoint and page dimension entries, page
 * property entries, the area range, row and column partitions, header and style settings,
 * per-dimension view ids and formula maps) and turns it into member collections for callers. The
 * retrieve methods walk the layout in a fixed order: viewpoint entries, then page entries, then
 * row partitions labelled "r0", "r1"…, then column partitions labelled "c0", "c1"…. The partition
 * labels are used to look up per-partition views in dimemsionViews, with the dataset's model views
 * as the fallback. Variable member numbers are swapped for real ones through ReportVarUtil using
 * the caller's varValueMap, and scoped members are expanded from the model cache. The model cache
 * and the dimension view map are memoized lazily in transient fields, and clone copies the whole
 * model through a byte serialization round trip.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.IHeaderAreaSetting;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.IPageDimPropEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Every retrieve method reads the same mutable fields. partitionSetting starts null. The scope,
 * WithChildren and ByColumn methods check for null and then leave out row and column members. The
 * deprecated view-info method and getReportRelationList call methods on it without checking, so it
 * must be set before they run.
 */
public class DefaultTemplateModel implements ITemplateModel {
	private static final long serialVersionUID = -5423686365919542048L;
	/**
	 * The four entry lists are final and are only appended to by the add methods; no setter
	 * replaces them, so the getters hand out the live lists that the retrieve methods iterate.
	 */
	private final List<IViewPointDimensionEntry> hidedimentry = new ArrayList<>(16);
	private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>(16);
	private final List<IPageDimensionEntry> pagemembentry = new ArrayList<>(16);
	private final List<IPageDimPropEntry> pagemembpropentry = new ArrayList<>(16);
	/**
	 * Starts as a DefaultAreaRangeEntry, so getRowcolDims can read row and column dimensions
	 * before any setter runs; setAreaRangeEntry(null) would take that guarantee away.
	 */
	private IAreaRangeEntry areaRangeEntry = new DefaultAreaRangeEntry();
	private IPartitionSetting partitionSetting;

	private BgTemplate templateBaseInfo;
	private IHeaderAreaSetting headerAreaSetting;
	private StyleInfo styleInfo;
	private List<MetricCellStyleInfo> metricCellStyleInfo;
	/**
	 * Maps a dimension number to a view id. Viewpoint, page and metric lookups use the plain
	 * dimension number as the key. Row and column dimensions are resolved through
	 * DimensionViewServiceHelper.getViewId with a partition label such as "r0" or "c1".
	 */
	private Map<String, Long> dimemsionViews = new HashMap<>();
	private boolean isHideMetric;
	/**
	 * Nested string maps, replaced as a whole by their setters; no method in this class reads
	 * them.
	 */
	private Map<String, Map<String, String>> formulaMap = new HashMap<String, Map<String, String>>(16);
	
	private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<String, Map<String, String>>(16);
	
	private List<String> filterDims = new ArrayList<>(16);
	/**
	 * Stays null until setHideDimStringList is called, unlike filterDims and sysCurVarDims, which
	 * start as empty lists.
	 */
	private List<String> hideDimStringList;
	// 系统变量，需要跟引用元素一起展示的维度
	private List<String> sysCurVarDims = new ArrayList<>(16);
	// 表格序列化串，取自模板的 spreadserial
	private String spreadSerilal;

	@Override
	public List<IViewPointDimensionEntry> getViewpointmembentry() {
		return viewpointmembentry;
	}

	@Override
	public void addViewpointmembentry(IViewPointDimensionEntry viewpointmembentry) {
		this.viewpointmembentry.add(viewpointmembentry);
	}

	@Override
	public void addViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys) {
		this.viewpointmembentry.addAll(viewpointmembentrys);
	}

	@Override
	public List<IPageDimensionEntry> getPagemembentry() {
		return pagemembentry;
	}

	@Override
	public void addPagemembentry(IPageDimensionEntry pagemembentry) {
		this.pagemembentry.add(pagemembentry);
	}

	@Override
	public void addPagemembentrys(List<IPageDimensionEntry> pagemembentrys) {
		this.pagemembentry.addAll(pagemembentrys);
	}

	/**
	 * The model id lives on templateBaseInfo, so this does nothing unless setTemplateBaseInfo ran
	 * first, and getModelId returns null in that case.
	 */
	@Override
	public void setModelId(Long modelid) {
		if (this.templateBaseInfo != null) {
			this.templateBaseInfo.setModelID(modelid);
		}
	}

	@Override
	public Long getModelId() {
		return this.templateBaseInfo != null ? this.templateBaseInfo.getModelID() : null;
	}

	@Override
	public IAreaRangeEntry getAreaRangeEntry() {
		return areaRangeEntry;
	}

	@Override
	public void setAreaRangeEntry(IAreaRangeEntry areaRangeEntry) {
		this.areaRangeEntry = areaRangeEntry;
	}

	@Override
	public BgTemplate getTemplateBaseInfo() {
		return templateBaseInfo;
	}

	@Override
	public void setTemplateBaseInfo(BgTemplate templateBaseInfo) {
		this.templateBaseInfo = templateBaseInfo;
	}

	@Override
	public IPartitionSetting getPartitionSetting() {
		return partitionSetting;
	}

	@Override
	public void setPartitionSetting(IPartitionSetting partitionSetting) {
		this.partitionSetting = partitionSetting;
	}

	@Override
	public List<IPageDimPropEntry> getPagemembpropentry() {
		return pagemembpropentry;
	}
	@Override
	public void addPagemembpropentrys(List<IPageDimPropEntry> pageDimPropEntries) {
		this.pagemembpropentry.addAll(pageDimPropEntries);
	}
	/**
	 * With deserialize = false, fastjson does not treat this single-entry adder as a property
	 * setter when it reads JSON; the other adders and the getter carry the list.
	 */
	@Override
	@JSONField(deserialize = false)
	public void addPagemembpropentry(IPageDimPropEntry pageDimPropEntry) {
		this.pagemembpropentry.add(pageDimPropEntry);
	}

	@Override
	public List<IViewPointDimensionEntry> getHidedimentry() {
		return this.hidedimentry;
	}

	/**
	 * Goes through getHidedimentry, which returns the same final list, so this appends to the
	 * field itself.
	 */
	@Override
	public void addHidedimentry(IViewPointDimensionEntry hidedimentry) {
		this.getHidedimentry().add(hidedimentry);
	}

	@Override
	public void addHidedimentrys(List<IViewPointDimensionEntry> hidedimentrys) {
		this.getHidedimentry().addAll(hidedimentrys);
	}

	@Override
	public IHeaderAreaSetting getHeadAreaSetting() {
		return this.headerAreaSetting;
	}

	@Override
	public void setHeadAreaSetting(IHeaderAreaSetting headAreaSetting) {
		this.headerAreaSetting = headAreaSetting;
	}

	@Override
	public StyleInfo getStyleInfo() {
		return this.styleInfo;
	}

	@Override
	public void setStyleInfo(StyleInfo styleInfo) {
		this.styleInfo = styleInfo;
	}

	@Override
	public List<String> getHideDimStringList() {
		return this.hideDimStringList;
	}

	@Override
	public void setHideDimStringList(List<String> hideDimStringList) {
		this.hideDimStringList = hideDimStringList;
	}

	@Override
	public List<String> getSysCurVarDims() {
		return sysCurVarDims;
	}

	@Override
	public void setSysCurVarDims(List<String> sysCurVarDims) {
		this.sysCurVarDims = sysCurVarDims;
	}

	@Override
	public String getSpreadSerilal() {
		return spreadSerilal;
	}

	@Override
	public void setSpreadSerilal(String spreadSerilal) {
		this.spreadSerilal = spreadSerilal;
	}

	@Override
	public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
		return metricCellStyleInfo;
	}

	@Override
	public void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo) {
		this.metricCellStyleInfo = metricCellStyleInfo;
	}

	/**
	 * Builds on retrieveQuoteMembersWithScope and keeps only member numbers, dropping every Member
	 * flagged exclude. Only row and column entries copy an exclude flag. For example, a row entry
	 * picking "A" plus an excluded "B" yields just ["A"] for that dimension.
	 */
	@Override
	public Map<String, Collection<String>> retrieveQuoteMembers() {
		Map<String, Collection<Member>> retrieveQuoteMembersWithScope = this.retrieveQuoteMembersWithScope();
		Map<String, Collection<String>> result = new HashMap<String, Collection<String>>(retrieveQuoteMembersWithScope.size());
		for (Map.Entry<String, Collection<Member>> entry : retrieveQuoteMembersWithScope.entrySet()) {
			result.put(entry.getKey(), entry.getValue().stream().filter(item -> !item.isExclude()).map(member -> member.getNumber()).collect(Collectors.toList()));
		}
		return result;
	}

	/**
	 * Gathers members with their range codes for each dimension, in three layers. Viewpoint
	 * entries give one member with range ONLY. Page entries give each picked member with its own
	 * scope. Row and column partitions are added last through retrieveRowColMembersWithScope.
	 * Members are not expanded into descendants here.
	 */
	@Override
	public Map<String, Collection<Member>> retrieveQuoteMembersWithScope() {
		Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<String, Collection<Member>>(16);
		Collection<Member> mems = null;
		for (IViewPointDimensionEntry entry : this.viewpointmembentry) {
			mems =  new HashSet<Member>(16);
			Dimension dimension = new Dimension();
			dimension.setNumber(entry.getDimension().getNumber());
			Member mem = new Member(dimension);
			mem.setNumber(entry.getMember().getNumber());
			mem.setRange(RangeEnum.ONLY.getIndex());
			mems.add(mem);
			// put replaces any earlier value, so if two viewpoint entries share a dimension number
			// only the last one stays, and a page entry for the same dimension overwrites it.
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
		}
		for (IPageDimensionEntry entry : this.pagemembentry) {
			mems = new HashSet<Member>(entry.getMembers().size());
			Dimension dimension = new Dimension();
			dimension.setNumber(entry.getDimension().getNumber());
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				Member mem = new Member(dimension);
				mem.setNumber(iDimensionMember.getNumber());
				mem.setRange(iDimensionMember.getScope());
				mems.add(mem);
			}
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), mems);
		}
		// putAll lets row and column results win. If dimension "Entity" is a page dimension with
		// "E1" and also a row dimension with "E2", the result holds only the row set with "E2"
		// tagged part "r0".
		dimensionMembersWithScope.putAll(this.retrieveRowColMembersWithScope());
		return dimensionMembersWithScope;
	}

	@Override
	public Map<String, Collection<Member>> retrieveRowColMembersWithScope() {
		Map<String, Collection<Member>> dimensionMembersWithScope = new HashMap<String, Collection<Member>>(16);
		if (null == partitionSetting) {
			return dimensionMembersWithScope;
		}
		String dim = null;
		String part = null;
		Collection<Member> cellMems = null;
		int rowPartIndex = 0;
		for (RowColPartition partition : partitionSetting.getRowPartition()) {
			// Labels run "r0", "r1"… in partition order and are counted separately from the column
			// labels "c0", "c1"…, so the first row partition and the first column partition both
			// use index 0.
			part = "r" + rowPartIndex++;
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				dim = entry.getDimension().getNumber();
				cellMems = dimensionMembersWithScope.get(dim);

				// The set is created the first time a dimension appears in any partition and
				// reused afterwards, so members from later partitions are added to it rather than
				// replacing it.
				if (null == cellMems) {
					cellMems = new HashSet<Member>(entry.getMembers().size());
					dimensionMembersWithScope.put(dim, cellMems);
				}
				Dimension dimension = new Dimension();
				dimension.setNumber(dim);

				for (IDimensionMember m : entry.getMembers()) {
					Member cellMem = new Member(dimension);
					cellMem.setNumber(m.getNumber());
					cellMem.setRange(m.getScope());
					cellMem.setType(m.getType());
					cellMem.setPart(part);
					cellMem.setExclude(m.getIsExclude());
					cellMems.add(cellMem);
				}
			}
			// Metric members come from the partition's own metric list rather than its dimension
			// entries, and they are stored under the system Metric dimension number without an
			// exclude flag.
			if (!partition.getMetricDimMmebers().isEmpty()) {
				dim = SysDimensionEnum.Metric.getNumber();
				cellMems = dimensionMembersWithScope.get(dim);

				if (null == cellMems) {
					cellMems = new HashSet<Member>(partition.getMetricDimMmebers().size());
					dimensionMembersWithScope.put(dim, cellMems);
				}
				Dimension dimension = new Dimension();
				dimension.setNumber(dim);

				for (IDimensionMember m : partition.getMetricDimMmebers()) {
					Member cellMem = new Member(dimension);
					cellMem.setNumber(m.getNumber());
					cellMem.setRange(m.getScope());
					cellMem.setType(m.getType());
					cellMem.setPart(part);
					cellMems.add(cellMem);
				}
			}
		}
		int colPartIndex = 0;
		// Same steps as the row loop, with "c" labels; because it reuses
		// dimensionMembersWithScope, a dimension used in both areas ends up with one combined set.
		for (RowColPartition partition : partitionSetting.getColPartition()) {
			part = "c" + colPartIndex++;
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				dim = entry.getDimension().getNumber();
				cellMems = dimensionMembersWithScope.get(dim);

				if (null == cellMems) {
					cellMems = new HashSet<Member>(entry.getMembers().size());
					dimensionMembersWithScope.put(dim, cellMems);
				}
				Dimension dimension = new Dimension();
				dimension.setNumber(dim);

				for (IDimensionMember m : entry.getMembers()) {
					Member cellMem = new Member(dimension);
					cellMem.setNumber(m.getNumber());
					cellMem.setRange(m.getScope());
					cellMem.setType(m.getType());
					cellMem.setPart(part);
					cellMem.setExclude(m.getIsExclude());
					cellMems.add(cellMem);
				}
			}
			if (!partition.getMetricDimMmebers().isEmpty()) {
				dim = SysDimensionEnum.Metric.getNumber();
				cellMems = dimensionMembersWithScope.get(dim);

				if (null == cellMems) {
					cellMems = new HashSet<Member>(partition.getMetricDimMmebers().size());
					dimensionMembersWithScope.put(dim, cellMems);
				}
				Dimension dimension = new Dimension();
				dimension.setNumber(dim);

				for (IDimensionMember m : partition.getMetricDimMmebers()) {
					Member cellMem = new Member(dimension);
					cellMem.setNumber(m.getNumber());
					cellMem.setRange(m.getScope());
					cellMem.setType(m.getType());
					cellMem.setPart(part);
					cellMems.add(cellMem);
				}
			}
		}
		return dimensionMembersWithScope;
	}

	/**
	 * Passes everything except memberPropCache on; the three-argument overload fetches its own
	 * MemberPropCache from MemberPropCacheService for the model.
	 */
	@Override
	public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId,
			MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap, Boolean includeNotLeaf) {
		return this.retrieveQuoteMembersWithChildren(modelId, varValueMap, includeNotLeaf);
	}

	@Override
	public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId,
			Map<String, Map<String, String>> varValueMap) {
		// The two-argument form includes non-leaf members by default.
		return this.retrieveQuoteMembersWithChildren(modelId, varValueMap, Boolean.TRUE);
	}

	/**
	 * Expands the template's references into plain member numbers for each dimension. Variables
	 * are replaced first, then scopes are expanded through the model cache. When includeNotLeaf is
	 * false, only leaf members are kept. includeNotLeaf is unboxed in the tests below, so passing
	 * null throws a NullPointerException.
	 */
	public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId,
			Map<String, Map<String, String>> varValueMap, Boolean includeNotLeaf) {
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Map<String, Long> dimemsionViews = this.getDimemsionViews();
		Map<String, Collection<String>> dimensionMembersWithScope = new HashMap<String, Collection<String>>(16);
		Map<String, Long> busModelViews = new HashMap<>(16);
		// busModelViews stays an empty map unless getDatasetIdLong gives an id that
		// IDUtils.isNotNull accepts, in which case the dataset's views from the model cache become
		// the fallback.
		Long datasetId = this.getDatasetIdLong();
		MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
		if (IDUtils.isNotNull(datasetId)) {
			busModelViews = modelCache.getViewsByDataSet(datasetId);
		}

		for (IViewPointDimensionEntry entry : this.viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			String memberNumber = entry.getMember().getNumber();
			// 变量替换为实际成员编码
			memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
			// In leaf-only mode a viewpoint member is checked on its own, without expanding any
			// scope.
			if (!includeNotLeaf) {
				// The template's own view of the dimension wins; the dataset's model view is the fallback.
				Long viewId = IDUtils.isNotNull(dimemsionViews.get(dimNumber)) ? dimemsionViews.get(dimNumber) : busModelViews.get(dimNumber);
				kd.epm.eb.common.cache.impl.Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
				// A non-leaf viewpoint member leaves its dimension with an empty set. A leaf
				// member, or a number the cache does not find (null), is kept as a single value.
				// For example, viewpoint "TotalEntity" with children gives Entity → {}, while leaf
				// "E01" gives Entity → {"E01"}.
				if (member != null && !member.isLeaf()) {
					dimensionMembersWithScope.put(dimNumber, new HashSet<>(16));
				} else {
					dimensionMembersWithScope.put(dimNumber, Collections.singleton(memberNumber));
				}
			} else {
				dimensionMembersWithScope.put(dimNumber, Collections.singleton(memberNumber));
			}
		}
		for (IPageDimensionEntry entry : this.pagemembentry) {
			Collection<String> members = new HashSet<String>(entry.getMembers().size());
			String dimNumber = entry.getDimension().getNumber();
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				String memberNumber = iDimensionMember.getNumber();
				// 变量替换为实际成员编码
				memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
				// Page members use only the template's own view for the dimension, with no
				// fallback to busModelViews, and getMember expands the stored scope into a list of
				// cache members.
				List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, dimemsionViews.get(dimNumber), memberNumber,
						iDimensionMember.getScope());
				if (includeNotLeaf) {
					members.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
				} else {
					Set<String> collect = memberList.stream().filter(x -> x.isLeaf()).collect(Collectors.toList())
							.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
					members.addAll(collect);
				}

			}
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), members);

		}
		// Row and column members are merged last into the same result map, keyed by dimension
		// number.
		this.retrieveRowAndColQuoteMembersWithChildren(dimensionMembersWithScope, modelCache, memberPropCache,
				includeNotLeaf, busModelViews, datasetId, varValueMap);// 行列

		return dimensionMembersWithScope;
	}

	/**
	 * Adds row and column members to the caller's map, one dimension entry at a time. Picked
	 * members are expanded by scope, property values are resolved through TemplatePropHelper, and
	 * excluded members are collected and handed to the final property-setting step. Metric members
	 * are added as they are, without expansion. Returns at once when there is no partition
	 * setting.
	 */
	public void retrieveRowAndColQuoteMembersWithChildren(Map<String, Collection<String>> dimensionMembersWithScope,
			IModelCacheHelper modelCache, MemberPropCache memberPropCache, Boolean includeNotLeaf,
			Map<String, Long> busModelViews, Long datasetId, Map<String, Map<String, String>> varValueMap) {
		// The model id is read from the cache helper before the null check, so modelCache must
		// have a model object even when there are no partitions.
		long modelId = modelCache.getModelobj().getId();
		if (null == partitionSetting) {
			return;
		}
		int rowColIndex = 0;
		// rowColIndex counts partitions, not entries; it goes up once at the end of every
		// partition, including those with no entries, so labels stay aligned with partition
		// positions.
		for (RowColPartition partition : partitionSetting.getRowPartition()) {
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				String dimNumber = entry.getDimension().getNumber();
				Collection<String> members = dimensionMembersWithScope.computeIfAbsent(dimNumber,k -> new HashSet<>(16));
				// The view is resolved per partition first. Only when that gives no id does the
				// dataset's model view for the dimension take over.
				Long viewId = IDUtils.toLong(
						DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "r" + rowColIndex));
				if (IDUtils.isNull(viewId)) {
					// 使用模型上配置的视图
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				// 处理排除
				Set<String> rowRemoveMemberStringSet = new HashSet<String>(16);
				// 非属性范围的数据
				Set<String> memberNumberStringSet = new HashSet<>(16);
				// 属性范围的数据
				Set<String> propMemberNumberStringSet = new HashSet<>(16);
				// These flags record whether the entry mixes picked members with property ranges;
				// getPropSettingAndRemoveResultSet receives them along with the property setting.
				boolean containMemberBoolean = false, containPropBoolean = false;
				for (IDimensionMember m : entry.getMembers()) {
					Set<String> rowItemMembers = new HashSet<>(16);
					String memberNumber = m.getNumber();
					// Template system variables are skipped here and add nothing to this map.
					if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
						// 当前系统变量不关联范围，不处理
						continue;
					}
					// 变量替换为实际成员编码
					memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
					// A number that still starts with "@" after replacement is added as it is and
					// never expanded, so it reaches callers next to real member numbers.
					if (memberNumber.startsWith("@")) {
						// 系统变量，不考虑范围
						members.add(memberNumber);
						continue;
					}
					// Property-type entries are resolved to the members carrying that property
					// value, in the partition's view and the template's dataset; includeNotLeaf
					// does not filter them.
					if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
						if (!containPropBoolean) {
							containPropBoolean = true;
						}
						// 属性
						List<kd.epm.eb.common.cache.impl.Member> membersByPropValues = TemplatePropHelper.getInstance()
								.getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId,
										m.getId(), m.getNumber(), datasetId);
						if (CollectionUtils.isNotEmpty(membersByPropValues)) {
							//获取属性中的当前成员
							rowItemMembers.addAll(membersByPropValues.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
						}
					} else {
						if (!containMemberBoolean) {
							containMemberBoolean = true;
						}
						List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, m.getScope());
						if (includeNotLeaf) {
							rowItemMembers.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
						} else {
							Set<String> collect = memberList.stream().filter(x -> x.isLeaf()).collect(Collectors.toList())
									.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
							rowItemMembers.addAll(collect);
						}
					}
					// An excluded pick is expanded like any other and then goes only to the
					// removal set, so excluding a parent with its descendants removes that whole
					// subtree from what the other picks produced.
					if (m.getIsExclude()) {
						// 排除的成员先收集，最后统一移除
						rowRemoveMemberStringSet.addAll(rowItemMembers);
						continue;
					}
					if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
						// 属性成员
						propMemberNumberStringSet.addAll(rowItemMembers);
					} else {
						memberNumberStringSet.addAll(rowItemMembers);
					}
				}
				// The picked set, the property set, the removal set and the two flags are combined
				// by TemplatePropHelper according to the entry's property setting string, and the
				// result is added to the dimension's shared set.
				members.addAll(TemplatePropHelper.getInstance().getPropSettingAndRemoveResultSet(
						entry.getPropSettingString(), memberNumberStringSet, propMemberNumberStringSet,
						rowRemoveMemberStringSet, containMemberBoolean, containPropBoolean));
			}

			// Metric members are not expanded by scope or view. Only numbers starting with "@" go
			// through variable replacement; other numbers are added unchanged.
			if (!partition.getMetricDimMmebers().isEmpty()) {
				String metricDimNumber = SysDimensionEnum.Metric.getNumber();
				Collection<String> members = dimensionMembersWithScope.computeIfAbsent(metricDimNumber, k -> new HashSet<>(16));
				for (IDimensionMember m : partition.getMetricDimMmebers()) {
					if (m.getNumber().startsWith("@")) {
						String memberNumber = ReportVarUtil.getRealDimByVar(modelId, m.getNumber(), metricDimNumber,
								varValueMap);
						members.add(memberNumber);
					} else {
						members.add(m.getNumber());
					}
				}
			}
			rowColIndex++;
		}

		rowColIndex = 0;
		// The index is reset so column labels start again at "c0"; the loop body repeats the row
		// logic with "c" labels and the col-prefixed sets.
		for (RowColPartition partition : partitionSetting.getColPartition()) {
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				String dimNumber = entry.getDimension().getNumber();
				Collection<String> members = dimensionMembersWithScope.computeIfAbsent(dimNumber,k -> new HashSet<>(16));
				Long viewId = IDUtils.toLong(
						DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "c" + rowColIndex));
				if (IDUtils.isNull(viewId)) {
					// 使用模型上配置的视图
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				// 处理排除
				Set<String> colRemoveMemberNumberStringSet = new HashSet<String>(16);
				// 非属性范围的数据
				Set<String> memberNumberStringSet = new HashSet<>(16);
				// 属性范围的数据
				Set<String> propMemberNumberStringSet = new HashSet<>(16);
				boolean containMemberBoolean = false, containPropBoolean = false;
				// Each member reference is expanded into its own colItemMembers set first, so a
				// single exclude flag applies to exactly the members that reference produced.
				for (IDimensionMember m : entry.getMembers()) {
					Set<String> colItemMembers = new HashSet<>(16);
					String memberNumber = m.getNumber();
					if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
						// 当前系统变量不关联范围，不处理
						continue;
					}
					// 变量替换为实际成员编码
					memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
					if (memberNumber.startsWith("@")) {
						// 系统变量，不考虑范围
						members.add(memberNumber);
						continue;
					}
					if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
						if (!containPropBoolean) {
							containPropBoolean = true;
						}
						// 属性
						List<kd.epm.eb.common.cache.impl.Member> membersByPropValues = TemplatePropHelper.getInstance()
								.getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId,
										m.getId(), m.getNumber(), datasetId);
						if (CollectionUtils.isNotEmpty(membersByPropValues)) {
							//获取属性中的当前成员
							colItemMembers.addAll(membersByPropValues.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
						}
					} else {
						if (!containMemberBoolean) {
							containMemberBoolean = true;
						}
						List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber, m.getScope());
						if (includeNotLeaf) {
							colItemMembers.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
						} else {
							Set<String> collect = memberList.stream().filter(x -> x.isLeaf()).collect(Collectors.toList())
									.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
							colItemMembers.addAll(collect);
						}
					}
					if (m.getIsExclude()) {
						// 排除的成员先收集，最后统一移除
						colRemoveMemberNumberStringSet.addAll(colItemMembers);
						continue;
					}
					if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
						// 属性成员
						propMemberNumberStringSet.addAll(colItemMembers);
					} else {
						memberNumberStringSet.addAll(colItemMembers);
					}
				}
				// 获取属性设置，及排除属性结果集
				members.addAll(TemplatePropHelper.getInstance().getPropSettingAndRemoveResultSet(
						entry.getPropSettingString(), memberNumberStringSet, propMemberNumberStringSet,
						colRemoveMemberNumberStringSet, containMemberBoolean, containPropBoolean));
			}
			// As in the row area, column metric members go into the shared Metric set without
			// scope expansion.
			if (!partition.getMetricDimMmebers().isEmpty()) {
				String metricDimNumber = SysDimensionEnum.Metric.getNumber();
				Collection<String> members = dimensionMembersWithScope.computeIfAbsent(metricDimNumber, k -> new HashSet<>(16));
				for (IDimensionMember m : partition.getMetricDimMmebers()) {
					if (m.getNumber().startsWith("@")) {
						String memberNumber = ReportVarUtil.getRealDimByVar(modelId, m.getNumber(), metricDimNumber,
								varValueMap);
						members.add(memberNumber);
					} else {
						members.add(m.getNumber());
					}
				}
			}
			rowColIndex++;
		}

	}

	@Override
	public Map<String, Long> getDimemsionViews() {
		return dimemsionViews;
	}

	@Override
	public void setDimemsionViews(Map<String, Long> dimemsionViews) {
		this.dimemsionViews = dimemsionViews;
	}

	@Override
	public boolean getIsHideMetric() {
		return isHideMetric;
	}

	@Override
	public void setIsHideMetric(boolean isHideMetric) {
		this.isHideMetric = isHideMetric;
	}

	@Override
	public Map<String, Map<String, String>> getFormulaMap() {
		return formulaMap;
	}

	@Override
	public void setFormulaMap(Map<String, Map<String, String>> formulaMap) {
		this.formulaMap = formulaMap;
	}

	@Override
	public Map<String, Map<String, String>> getOutAreaHyperLink() {
		return outAreaHyperLink;
	}

	@Override
	public void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink) {
		this.outAreaHyperLink = outAreaHyperLink;
	}

	/**
	 * 获取行列维度（含指标维度）
	 */
	@Override
	public List<String> getRowcolDims() {
		List<String> dims = new ArrayList<>(16);
		// isMetricInRow is a Boolean, and its value decides where Metric goes: after the row
		// dimensions when TRUE, after the column dimensions when FALSE, and nowhere when null. For
		// example, rows [Entity] and columns [Period] give [Entity, Metric, Period] when metric is
		// in rows, and [Entity, Period, Metric] otherwise.
		Boolean isMetricInRow = getAreaRangeEntry().isMetricInRow();
		dims.addAll(getAreaRangeEntry().getRowdimensions().stream().map(e -> e.getNumber())
				.collect(Collectors.toList()));
		if (Boolean.TRUE.equals(isMetricInRow)) {
			dims.add(SysDimensionEnum.Metric.getNumber());
		}
		dims.addAll(getAreaRangeEntry().getColdimensions().stream().map(e -> e.getNumber())
				.collect(Collectors.toList()));
		if (Boolean.FALSE.equals(isMetricInRow)) {
			dims.add(SysDimensionEnum.Metric.getNumber());
		}

		return dims;
	}

	@Override
	@Deprecated
	public Map<String, Map<Long, Collection<String>>> retrieveQuoteMembersWithViewInfo() {
		Map<String, Map<Long, Collection<String>>> result = new HashMap<String, Map<Long, Collection<String>>>(16);
		int rowColIndex = 0;
		// Needs templateBaseInfo with a dataset id whose "eb_dataset" record loads; the model id
		// is read from that record's "model.id" field.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(this.getTemplateBaseInfo().getDatasetID(),
				"eb_dataset");
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(dynamicObject.getLong("model.id"));
		Map<String, Long> busModelViews = modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID());
		Map<Long, Collection<String>> viewMembers = null;
		for (IViewPointDimensionEntry entry : this.viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			viewMembers = Maps.newHashMapWithExpectedSize(1);
			// Viewpoint members are filed under the template's plain view for the dimension; page
			// members below use the raw map value without IDUtils.toLong.
			viewMembers.put(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)),
					Collections.singleton(entry.getMember().getNumber()));
			result.put(dimNumber, viewMembers);
		}
		for (IPageDimensionEntry entry : this.pagemembentry) {
			String dimNumber = entry.getDimension().getNumber();
			viewMembers = Maps.newHashMapWithExpectedSize(1);
			viewMembers.put(this.getDimemsionViews().get(dimNumber),
					entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			result.put(dimNumber, viewMembers);
		}
		rowColIndex = 0;
		for (RowColPartition partition : partitionSetting.getRowPartition()) {
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				String dimNumber = entry.getDimension().getNumber();
				viewMembers = result.get(dimNumber);
				if (null == viewMembers) {
					viewMembers = new HashMap<Long, Collection<String>>(16);
					result.put(dimNumber, viewMembers);
				}
				Long viewId = IDUtils.toLong(
						DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "r" + rowColIndex));
				if (IDUtils.isNull(viewId)) {
					// 使用模型上配置的视图
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				// A dimension used in two row partitions with different views gets two view
				// buckets. For example, Entity with view 10 in "r0" and view 20 in "r1" gives {10:
				// {...}, 20: {...}}, while equal views merge into one set.
				Collection<String> memNumbers = viewMembers.get(viewId);
				if (null == memNumbers) {
					memNumbers = new HashSet<String>(16);
					viewMembers.put(viewId, memNumbers);
				}
				memNumbers.addAll(entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			}
			// Here the index is incremented before the metric block. Metric members of every
			// partition are merged, as the other dimensions are.
			rowColIndex++;
			if (!partition.getMetricDimMmebers().isEmpty()) {
				String dimNumber = SysDimensionEnum.Metric.getNumber();
				// Metric members always use the template's single Metric view, whichever partition
				// they come from, so all of them share one bucket.
				result.computeIfAbsent(dimNumber, k -> new HashMap<Long, Collection<String>>(16))
						.computeIfAbsent(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)), k -> new HashSet<String>(16))
						.addAll(partition.getMetricDimMmebers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			}
		}

		rowColIndex = 0;
		for (RowColPartition partition : partitionSetting.getColPartition()) {
			for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
				String dimNumber = entry.getDimension().getNumber();
				viewMembers = result.get(dimNumber);
				if (null == viewMembers) {
					viewMembers = new HashMap<Long, Collection<String>>(16);
					result.put(dimNumber, viewMembers);
				}
				Long viewId = IDUtils.toLong(
						DimensionViewServiceHelper.getViewId(this.getDimemsionViews(), dimNumber, "c" + rowColIndex));
				if (IDUtils.isNull(viewId)) {
					// 使用模型上配置的视图
					viewId = IDUtils.toLong(busModelViews.get(dimNumber));
				}
				Collection<String> memNumbers = viewMembers.get(viewId);
				if (null == memNumbers) {
					memNumbers = new HashSet<String>(16);
					viewMembers.put(viewId, memNumbers);
				}
				memNumbers.addAll(entry.getMembers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			}
			rowColIndex++;
			// Column metric members go into the same bucket as the row metric members.
			if (!partition.getMetricDimMmebers().isEmpty()) {
				String dimNumber = SysDimensionEnum.Metric.getNumber();
				result.computeIfAbsent(dimNumber, k -> new HashMap<Long, Collection<String>>(16))
						.computeIfAbsent(IDUtils.toLong(this.getDimemsionViews().get(dimNumber)), k -> new HashSet<String>(16))
						.addAll(partition.getMetricDimMmebers().stream().map(e -> e.getNumber()).collect(Collectors.toSet()));
			}
		}
		return result;
	}

	/**
	 * Memoized per instance; transient keeps it out of Java serialization.
	 */
	private transient IModelCacheHelper modelCache = null;

	@Override
	public IModelCacheHelper getModelCache(Long modelId) {
		// A null or otherwise invalid model id (as judged by IDUtils.isNull) is rejected before
		// the cache is touched.
		if (IDUtils.isNull(modelId)) {
			throw new KDBizException("modelId is null.");
		}
		// Only the first successful call builds the helper; later calls return that same helper
		// whatever modelId they pass.
		if (modelCache == null) {
			modelCache = ModelCacheContext.getOrCreate(modelId);
		}
		return modelCache;
	}

	/**
	 * Excluded from fastjson in both directions and from Java serialization; it is rebuilt on
	 * demand.
	 */
	@JSONField(serialize = false, deserialize = false)
	private transient Map<String, Long> dimensionView = null;

	@Override
	public Map<String, Long> getDimensionView() {
		// Computed once from the whole template by TemplateModelHelper; later changes to the
		// layout are not reflected until a new instance is made.
		if (dimensionView == null) {
			dimensionView = TemplateModelHelper.getDimensionViewIds(this);
		}
		return dimensionView;
	}

	/**
	 * 获取要过滤的维度
	 */
	@Override
	public List<String> getFilterDims() {
		return filterDims;
	}

	/**
	 * 设置要过滤的维度
	 */
	@Override
	public void setFilterDims(List<String> filterDims) {
		this.filterDims = filterDims;
	}


	/**
	 * Returns a map with one key, "dynamic", whose list holds the row relation at position 0 and
	 * the column relation at position 1. Each relation lists the member tuples its partitions
	 * produce.
	 */
	@Override
	public Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache,
			Map<String, Map<String, String>> varValues) {
		Map<String, List<ReportRelation>> reportRelationMap = new HashMap<>(1);
		List<ReportRelation> relationList = new ArrayList<>(2);

		IPartitionSetting partitionSetting = this.getPartitionSetting();
		List<RowColPartition> colPartition = partitionSetting.getColPartition();
		List<RowColPartition> rowPartition = partitionSetting.getRowPartition();
		IModelCacheHelper modelCache = this.getModelCache(modelId);

		ReportRelation rowReportRelation = buildReportRelation(memberPropCache, rowPartition, modelCache, varValues,
				true);
		relationList.add(rowReportRelation);

		ReportRelation colReportRelation = buildReportRelation(memberPropCache, colPartition, modelCache, varValues,
				false);
		relationList.add(colReportRelation);
		reportRelationMap.put("dynamic", relationList);
		return reportRelationMap;
	}

	/**
	 * For each partition, every dimension entry and the metric list are turned into an ordered
	 * list of member numbers. The Cartesian product of those lists gives one String[] tuple per
	 * cell combination. The tuples of all partitions are appended to one ReportRelation. index
	 * matches the "r"/"c" label used to find the partition's view.
	 */
	private ReportRelation buildReportRelation(MemberPropCache memberPropCache, List<RowColPartition> partitions,
			IModelCacheHelper modelCache, Map<String, Map<String, String>> varValues, boolean isRow) {
		ReportRelation reportRelation = new ReportRelation();
		Map<String, Long> dimensionView = this.getDimensionView();
		int index = 0;
		for (RowColPartition rowColPartition : partitions) {
			List<IMetricDimMmeber> metricDimMmebers = rowColPartition.getMetricDimMmebers();
			List<IRowColDimensionEntry> rowColDimensionEntries = rowColPartition.getRowColDimensionEntries();
			// One slot per dimension entry, plus one trailing slot for Metric when the partition
			// has metric members; the tuple positions follow this array.
			int length = CollectionUtils.isEmpty(metricDimMmebers) ? rowColDimensionEntries.size()
					: rowColDimensionEntries.size() + 1;
			String[] dimNumbers = new String[length];
			List<List<String>> allMemberNumberList = new ArrayList<>(
					rowColDimensionEntries.size() + metricDimMmebers.size());
			for (int i = 0; i < rowColDimensionEntries.size(); i++) {
				IRowColDimensionEntry rowColDimensionEntry = rowColDimensionEntries.get(i);
				List<IDimensionMember> members = rowColDimensionEntry.getMembers();
				String dimNumber = rowColDimensionEntry.getDimension().getNumber();
				// When getDimensionView returns null, the view id stays 0L for every dimension and
				// is passed to the cache lookups as it is.
				Long viewId = 0L;
				if (dimensionView != null) {
					String sign = isRow ? "r" : "c";
					viewId = DimensionViewServiceHelper.getViewId(dimensionView, dimNumber, sign + index);
				}
				dimNumbers[i] = dimNumber;
				List<String> numberList = new ArrayList<>(10);
				Set<String> removeNumberSet = new HashSet<>(10);
				List<String> propMemberList = new ArrayList<>(16);
				List<String> pickMemberList = new ArrayList<>(16);
				boolean containMemberBoolean = false, containPropBoolean = false;
				for (IDimensionMember member : members) {
					String number = member.getNumber();
					// Any "@" in the number triggers variable replacement here, whereas the
					// retrieve methods test startsWith("@").
					boolean isVal = number.contains("@");
					if (isVal) {
						number = ReportVarUtil.getRealDimByVar(modelCache.getModelobj().getId(), number, dimNumber, varValues);
					}
					// Member implementations other than DefaultDimMember always count as picked
					// members, so only DefaultDimMember entries can take the property branch.
					String type = RangeF7PropertyCataEnum.Member.getIndex();
					if(member instanceof DefaultDimMember) { // 需要判断是否是模板的定义
						type = member.getType();
					}
					List<kd.epm.eb.common.cache.impl.Member> memberList;
					if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
						if (!containPropBoolean) {
							containPropBoolean = true;
						}
						// 属性
						memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(
								memberPropCache, modelCache, dimNumber, viewId, member.getId(), number,
								this.getDatasetIdLong());
					} else {
						if (!containMemberBoolean) {
							containMemberBoolean = true;
						}
						// getMemberSort returns a List, and that order is kept into numberList and
						// so into the tuples.
						memberList = modelCache.getMemberSort(dimNumber, viewId, number, member.getScope());
					}
					// A reference that expands to nothing is skipped entirely, so an excluded
					// reference with no members removes nothing.
					if (CollectionUtils.isNotEmpty(memberList)) {
						List<String> memberNumberStringList = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
						if (member.getIsExclude()) {
							removeNumberSet.addAll(memberNumberStringList);
							continue;
						}
						if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
							propMemberList.addAll(memberNumberStringList);
						} else {
							pickMemberList.addAll(memberNumberStringList);
						}
						// numberList holds every non-excluded expansion, picks and properties
						// alike; the two typed lists are kept only for the intersection step.
						numberList.addAll(memberNumberStringList);
					}

				}
				// A dimension whose range resolves to nothing contributes an empty list, so the
				// partition yields no tuples and positions always line up with dimNumbers.
				if (CollectionUtils.isNotEmpty(numberList)) {
					// 属性选择
					boolean intersectionBoolean = "intersection".equals(rowColDimensionEntry.getPropSettingString());
					// Intersection only applies when the entry mixes both kinds. For example,
					// picks [A, B, C] and properties [B, C, D] give numberList [A, B, C, B, C, D];
					// retaining both lists leaves [B, C, B, C], and distinct then reduces it to
					// [B, C].
					if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
						numberList.retainAll(propMemberList);
						numberList.retainAll(pickMemberList);
					}
					if (CollectionUtils.isNotEmpty(numberList) && CollectionUtils.isNotEmpty(removeNumberSet)) {
						numberList.removeAll(removeNumberSet);
					}
				}
				// distinct keeps the first occurrence of each number and its position, so
				// duplicates from overlapping scopes collapse without reordering.
				allMemberNumberList.add(numberList.stream().distinct().collect(Collectors.toList()));
			}

			List<String> metricNumberList = new ArrayList<>(10);
			for (IMetricDimMmeber metricDimMmeber : metricDimMmebers) {
				// The Metric name always goes in the last slot; the assignment repeats for each
				// metric member but writes the same value.
				dimNumbers[rowColDimensionEntries.size()] = SysDimensionEnum.Metric.getNumber();
				String number = metricDimMmeber.getNumber();
				boolean isVal = number.contains("@");
				if (isVal) {
					number = ReportVarUtil.getRealDimByVar(modelCache.getModelobj().getId(), number,
							SysDimensionEnum.Metric.getNumber(), varValues);
				}
				// Metric members are expanded with a null view, and excluded or property settings
				// are not applied to them.
				List<kd.epm.eb.common.cache.impl.Member> memberSort = modelCache.getMemberSort(SysDimensionEnum.Metric.getNumber(), null, number,
						metricDimMmeber.getScope());
				if (CollectionUtils.isNotEmpty(memberSort)) {
					metricNumberList.addAll(memberSort.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
				}
			}
			// The metric list is appended only when the partition declares metric members, keeping
			// the list count equal to dimNumbers.length.
			if (CollectionUtils.isNotEmpty(metricDimMmebers)) {
				allMemberNumberList.add(metricNumberList);
			}
			// Guava's product varies the last list fastest. For example, [[a1, a2], [m1, m2]]
			// gives [a1, m1], [a1, m2], [a2, m1], [a2, m2]. If any list is empty, the product is
			// empty and the partition adds no tuples.
			List<List<String>> lists = Lists.cartesianProduct(allMemberNumberList);
			List<String[]> numbers = new ArrayList<>(lists.size());
			for (List<String> list : lists) {
				numbers.add(list.toArray(new String[0]));
			}
			reportRelation.setDimNumbers(dimNumbers);
			reportRelation.getMemberRelationList().addAll(numbers);
			index++;
		}
		return reportRelation;
	}
	
	@Override
	public List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId,
			MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap) {
		// Passes everything except memberPropCache on; the three-argument overload fetches its own
		// cache for the model.
		return this.retrieveQuoteMembersWithChildrenByColumn(modelId, varValueMap);
	}

	@Override
	public List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId,
			Map<String, Map<String, String>> varValueMap) {
		return this.retrieveQuoteMembersWithChildrenByColumn(modelId, varValueMap, Boolean.TRUE);
	}

	/**
	 * Like retrieveQuoteMembersWithChildren, but returns one dimension map per column partition,
	 * and each member is a TemplateTaskMemberDto that carries its view id. Every map starts from
	 * the viewpoint, page and row-area members and adds that column partition's members. When
	 * there is no partition setting, the single viewpoint-and-page map is returned in a
	 * one-element list.
	 */
	public List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId,
			Map<String, Map<String, String>> varValueMap, Boolean includeNotLeaf) {
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
		Map<String, Long> dimemsionViews = this.getDimemsionViews();
		Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScope = new HashMap<>(16);
		Map<String, Long> busModelViews = new HashMap<>(16);
		// The dataset id comes straight from templateBaseInfo here; when base info is null, no
		// fallback views are loaded.
		Long datasetId = this.getTemplateBaseInfo() == null ? null : this.getTemplateBaseInfo().getDatasetID();
		if (IDUtils.isNotNull(datasetId)) {
			busModelViews = modelCache.getViewsByDataSet(this.getTemplateBaseInfo().getDatasetID());
		}

		for (IViewPointDimensionEntry entry : this.viewpointmembentry) {
			String dimNumber = entry.getDimension().getNumber();
			String memberNumber = entry.getMember().getNumber();
			// The viewpoint DTO is stamped with the template's plain view for the dimension, which
			// may be null when none is configured.
			Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));
			// 变量替换为实际成员编码
			memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
			if (!includeNotLeaf) {
				kd.epm.eb.common.cache.impl.Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
				if (member != null && !member.isLeaf()) {
					dimensionMembersWithScope.put(dimNumber, new HashSet<>(16));
				} else {
					dimensionMembersWithScope.put(dimNumber,
							Collections.singleton(new TemplateTaskMemberDto(viewId, memberNumber)));
				}
			} else {
				dimensionMembersWithScope.put(dimNumber,
						Collections.singleton(new TemplateTaskMemberDto(viewId, memberNumber)));
			}
		}
		// Page members are expanded with the template's plain view only and stamped with that same
		// view id.
		for (IPageDimensionEntry entry : this.pagemembentry) {
			Set<TemplateTaskMemberDto> members = new HashSet<>(entry.getMembers().size());
			String dimNumber = entry.getDimension().getNumber();
			Long viewId = IDUtils.toLong(dimemsionViews.get(dimNumber));
			for (IDimensionMember iDimensionMember : entry.getMembers()) {
				String memberNumber = iDimensionMember.getNumber();
				memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
				List<kd.epm.eb.common.cache.impl.Member> memberList = modelCache.getMember(dimNumber, viewId, memberNumber,
						iDimensionMember.getScope());
				if (includeNotLeaf) {
					members.addAll(memberList.stream().map(e -> new TemplateTaskMemberDto(viewId, e.getNumber()))
							.collect(Collectors.toSet()));
				} else {
					Set<TemplateTaskMemberDto> collect = memberList.stream().filter(kd.epm.eb.common.cache.impl.Member::isLeaf)
							.collect(Collectors.toList()).stream()
							.map(e -> new TemplateTaskMemberDto(viewId, e.getNumber())).collect(Collectors.toSet());
					members.addAll(collect);
				}
			}
			dimensionMembersWithScope.put(entry.getDimension().getNumber(), members);
		}
		List<Map<String, Set<TemplateTaskMemberDto>>> dimensionMembersWithScopeList = new ArrayList<>(16);
		if (partitionSetting != null) {
			int rowColIndex = 0;
			for (RowColPartition partition : partitionSetting.getRowPartition()) {
				for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
					String dimNumber = entry.getDimension().getNumber();
					Set<TemplateTaskMemberDto> members = dimensionMembersWithScope.computeIfAbsent(dimNumber,
							k -> new HashSet<>(128));
					Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(),
							dimNumber, "r" + rowColIndex));
					if (IDUtils.isNull(viewId)) {
						// 使用模型上配置的视图
						viewId = IDUtils.toLong(busModelViews.get(dimNumber));
					}
					// 非属性范围的数据
					Set<TemplateTaskMemberDto> rowFilterMembers = new HashSet<>(16);
					// 处理排除
					Set<TemplateTaskMemberDto> rowRemoveTemplateTaskMemberDtoSet = new HashSet<TemplateTaskMemberDto>(16);
					// 属性范围的数据
					Set<TemplateTaskMemberDto> rowPropTemplateTaskMemberDtoSet = new HashSet<>(16);
					boolean containMemberBoolean = false, containPropBoolean = false;
					for (IDimensionMember m : entry.getMembers()) {
						Set<TemplateTaskMemberDto> rowItemMembers = new HashSet<>(16);
						String memberNumber = m.getNumber();
						// Unlike the string-based retrieval, a template system variable is
						// recorded here as a DTO marked sysVar, so callers can tell it apart from
						// real members.
						if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
							//系统变量类型也用于行列区设置
							addSysVarDto(members, memberNumber);
							continue;
						}
						List<kd.epm.eb.common.cache.impl.Member> memberList;
						// Property references use the stored number without variable replacement;
						// only picked members go through ReportVarUtil before the sorted lookup.
						if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
							if (!containPropBoolean) {
								containPropBoolean = true;
							}
							// 属性
							memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(
									memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(),
									this.getDatasetIdLong());
						} else {
							if (!containMemberBoolean) {
								containMemberBoolean = true;
							}
							memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
							memberList = modelCache.getMemberSort(dimNumber, viewId, memberNumber, m.getScope());
						}

						// Copied into an effectively final local so the mapping lambdas can
						// capture the view resolved for this partition.
						Long finalViewId = viewId;
						if (includeNotLeaf) {
							rowItemMembers.addAll(
									memberList.stream().map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber()))
											.collect(Collectors.toSet()));
						} else {
							Set<TemplateTaskMemberDto> collect = memberList.stream().filter(kd.epm.eb.common.cache.impl.Member::isLeaf)
									.collect(Collectors.toList()).stream()
									.map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber()))
									.collect(Collectors.toSet());
							rowItemMembers.addAll(collect);
						}
						if (m.getIsExclude()) {
							// 排除的成员先收集，最后统一移除
							rowRemoveTemplateTaskMemberDtoSet.addAll(rowItemMembers);
							continue;
						}
						if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
							// 属性成员
							rowPropTemplateTaskMemberDtoSet.addAll(rowItemMembers);
						} else {
							rowFilterMembers.addAll(rowItemMembers);
						}
					}
					// 交集设置时只保留属性成员，否则合并成员与属性成员
					boolean intersectionBoolean = "intersection".equals(entry.getPropSettingString());
					if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
						rowFilterMembers.retainAll(rowPropTemplateTaskMemberDtoSet);
					} else {
						rowFilterMembers.addAll(rowPropTemplateTaskMemberDtoSet);
					}
					// The exclusions from this entry are taken out of the combined set before it
					// is added to the dimension's set.
					this.addToMainMapWithoutRemoveItemMemberSet(members, rowFilterMembers,
							rowRemoveTemplateTaskMemberDtoSet);
				}
				// 行区指标维度
				this.handleMetricInPartition(dimemsionViews, partition, dimensionMembersWithScope);
				rowColIndex++;
			}
			rowColIndex = 0;
			for (RowColPartition partition : partitionSetting.getColPartition()) {
				// Each column partition gets its own top-level map seeded from the base map.
				// putAll copies the entries, and the Set values are the same objects as in the
				// base map.
				Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByColumn = new HashMap<>(16);
				dimensionMembersWithScopeByColumn.putAll(dimensionMembersWithScope);
				for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
					String dimNumber = entry.getDimension().getNumber();
					Set<TemplateTaskMemberDto> members = dimensionMembersWithScopeByColumn.computeIfAbsent(dimNumber,
							k -> new HashSet<>(128));
					Long viewId = IDUtils.toLong(DimensionViewServiceHelper.getViewId(this.getDimemsionViews(),
							dimNumber, "c" + rowColIndex));
					if (IDUtils.isNull(viewId)) {
						// 使用模型上配置的视图
						viewId = IDUtils.toLong(busModelViews.get(dimNumber));
					}
					// 非属性范围的数据
					Set<TemplateTaskMemberDto> colFilterMembers = new HashSet<>(16);
					// 处理排除
					Set<TemplateTaskMemberDto> colRemoveTemplateTaskMemberDtoSet = new HashSet<TemplateTaskMemberDto>(16);
					// 属性范围的数据
					Set<TemplateTaskMemberDto> colPropTemplateTaskMemberDtoSet = new HashSet<>(16);
					boolean containMemberBoolean = false, containPropBoolean = false;
					for (IDimensionMember m : entry.getMembers()) {
						Set<TemplateTaskMemberDto> colItemMembers = new HashSet<>(16);
						String memberNumber = m.getNumber();
						if (TemplateVarCommonUtil.checkIsSysVar(memberNumber, m.getId(), m.getType())) {
							//系统变量类型也用于行列区设置
							addSysVarDto(members, memberNumber);
							continue;
						}
						List<kd.epm.eb.common.cache.impl.Member> memberList;
						if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
							if (!containPropBoolean) {
								containPropBoolean = true;
							}
							// 属性
							memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(
									memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(),
									this.getDatasetIdLong());
						} else {
							if (!containMemberBoolean) {
								containMemberBoolean = true;
							}
							memberNumber = ReportVarUtil.getRealDimByVar(modelId, memberNumber, dimNumber, varValueMap);
							memberList = modelCache.getMemberSort(dimNumber, viewId, memberNumber, m.getScope());
						}

						Long finalViewId = viewId;
						if (includeNotLeaf) {
							colItemMembers.addAll(
									memberList.stream().map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber()))
											.collect(Collectors.toSet()));
						} else {
							Set<TemplateTaskMemberDto> collect = memberList.stream().filter(x -> x.isLeaf())
									.collect(Collectors.toList()).stream()
									.map(e -> new TemplateTaskMemberDto(finalViewId, e.getNumber()))
									.collect(Collectors.toSet());
							colItemMembers.addAll(collect);
						}
						if (m.getIsExclude()) {
							// 排除的成员先收集，最后统一移除
							colRemoveTemplateTaskMemberDtoSet.addAll(colItemMembers);
							continue;
						}
						if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
							// 属性成员
							colPropTemplateTaskMemberDtoSet.addAll(colItemMembers);
						} else {
							colFilterMembers.addAll(colItemMembers);
						}
					}
					// For a mixed entry with the "intersection" setting, only members present in
					// both the picked and property sets survive; otherwise the two are unioned.
					// For example, picks {A, B} with properties {B, C} give {B} under intersection
					// and {A, B, C} otherwise.
					boolean intersectionBoolean = "intersection".equals(entry.getPropSettingString());
					if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
						colFilterMembers.retainAll(colPropTemplateTaskMemberDtoSet);
					} else {
						colFilterMembers.addAll(colPropTemplateTaskMemberDtoSet);
					}
					this.addToMainMapWithoutRemoveItemMemberSet(members, colFilterMembers,
							colRemoveTemplateTaskMemberDtoSet);
				}
				// 列区指标维度
				this.handleMetricInPartition(dimemsionViews, partition, dimensionMembersWithScopeByColumn);
				rowColIndex++;
				// Maps are added in column-partition order. With a partition setting that has no
				// column partitions, the returned list is empty.
				dimensionMembersWithScopeList.add(dimensionMembersWithScopeByColumn);
			}
		} else {
			dimensionMembersWithScopeList.add(dimensionMembersWithScope);
		}

		return dimensionMembersWithScopeList;
	}

	/**
	 * Removes the excluded DTOs from filterMembers in place, matching them by
	 * TemplateTaskMemberDto equality, and then adds what is left to members. The removal is
	 * skipped when either set is empty, and the caller's filterMembers set is changed.
	 */
	public void addToMainMapWithoutRemoveItemMemberSet(Set<TemplateTaskMemberDto> members,
			Set<TemplateTaskMemberDto> filterMembers,
			Set<TemplateTaskMemberDto> removeMemberSet) {
		if (CollectionUtils.isNotEmpty(filterMembers) && CollectionUtils.isNotEmpty(removeMemberSet)) {
			filterMembers.removeIf(removeMemberSet::contains);
		}
		members.addAll(filterMembers);
	}

	/**
	 * Metric members are added without variable replacement or scope expansion, stamped with the
	 * template's plain Metric view, which may be null. A null partition or an empty metric list
	 * adds nothing.
	 */
	private void handleMetricInPartition(Map<String, Long> dimemsionViews, RowColPartition partition,
			Map<String, Set<TemplateTaskMemberDto>> dimensionMembersWithScopeByColumn) {
		if (partition != null && !partition.getMetricDimMmebers().isEmpty()) {
			String metricDimNumber = SysDimensionEnum.Metric.getNumber();
			Set<TemplateTaskMemberDto> members = dimensionMembersWithScopeByColumn.computeIfAbsent(metricDimNumber,
					k -> new HashSet<>(16));
			for (IDimensionMember m : partition.getMetricDimMmebers()) {
				members.add(new TemplateTaskMemberDto(dimemsionViews.get(metricDimNumber), m.getNumber()));
			}
		}
	}

	/**
	 * The system-variable DTO carries only the number and the sysVar flag; its view id is left
	 * unset.
	 */
	private void addSysVarDto(Set<TemplateTaskMemberDto> members, String memberNumber) {
		TemplateTaskMemberDto sysVar = new TemplateTaskMemberDto();
		sysVar.setMemberNumber(memberNumber);
		sysVar.setSysVar(true);
		members.add(sysVar);
	}

	/**
	 * Makes a deep copy by serializing this object to bytes and reading it back, so every
	 * non-transient field must be serializable.
	 */
	@Override
	public Object clone() {
		return ObjectSerialUtil.deSerializedBytes(ObjectSerialUtil.toByteSerialized(this));
	}

}

/*
 * Builds and holds the per-template state for a spreadsheet laid out in fixed areas: the model,
 * the dimension views, hidden and page dimensions, the expanded float members and one
 * MultiAreaManager per template area. buildReportManager sets the order. It loads the model if
 * absent, records hidden dimensions, checks viewpoint permissions when a process id is set,
 * expands float members, builds the area managers and finally loads dimension views if none are
 * held yet. Float expansion turns each row/col entry's members, property selections and variables
 * into permitted member numbers. It merges them into alldimensionWithMembers and stores a deep
 * copy of the entry in areaFloatDimEntryMap, keyed by area start, dimension number and float
 * sequence. The permission, data-lock, model-cache and metric-datatype caches are built lazily
 * from the model id, so modelobj must be set before any of them is read. The row/column partition
 * and book methods throw RuntimeException.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.AbstractCacheService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.RangeServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.AffixEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.model.PropMember;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.permission.MemberPermCacheServiceHelper;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqMuliTextDto;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.afix.multimanager.AreaManagerStrategy;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.serializer.afix.FixSpreadManagerDeserializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.afix.FixSpreadManagerSerializer;
import kd.epm.eb.spread.template.spreadmanager.sheet.AbstractESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 定参的对象管理器，动参管理器的子集。<br>
 * 重写所有方法，不用super继承逻辑。各管理器之间相互独立，不用考虑管理器的耦合程度，严格根据定参要求实现各管理方法<br>
 */
@JsonSerialize(using=FixSpreadManagerSerializer.class)
@JsonDeserialize(using=FixSpreadManagerDeserializer.class)
public class FixSpreadManager implements IEbSpreadManager {
	
    /**
     * Transient, so Java serialization leaves it out; it is read and written only through the two
     * accessors below.
     */
    private transient boolean isNewSerial = false;
    @Override
    public boolean isNewSerial() {
        return isNewSerial;
    }

    @Override
    public void setNewSerial(boolean newSerial) {
        isNewSerial = newSerial;
    }
	
	/** 涉及的维度 **/
	private final Map<String, Set<String>> alldimensionWithMembers = new HashMap<>();
	/**
	 * Keyed by dimension number and filled only from the template's hidden dimensions, each
	 * holding that dimension's single member with the flag set to true.
	 */
	private final Map<String,PageViewDimMember> pageViewDims = new HashMap<>();

	/** 模型对象 **/
	private IBaseEntry modelobj;

	/** 是否显示单元格成员编码 **/
	private boolean isShowNumber = false;

	/** 是否显示单元格成员属性值 **/
	private boolean isShowProperty = true;

	/** 多区域管理器 **/
	private List<MultiAreaManager> multiAreaManager = new ArrayList<MultiAreaManager>();

	/** 是否存在浮动行列 **/
	private boolean hasFloat = false;
	
	/** 浮动在行还是列 **/
	private boolean floatOnRow = true;
	
	/**
     * 维度成员权限缓存
     */
    private IMemberPermCache memberPerm;

    /**
     * 数据锁定缓存
     */
    private transient IBgmdDataLockCache dataLockCache;
    
    /**
     * Resolved on first use by getModelCacheHelper from the model id and reused afterwards.
     */
    private IModelCacheHelper modelCacheHelper;
    /**
     * Written to only when the row-sequence multilanguage query returns no rows.
     */
    private final Log log = LogFactory.getLog(FixSpreadManager.class);
    
    /** 系统默认视图map，key维度 **/
	private Map<String,Long> dimemsionViews = new HashMap<>();
	
	/**
	 * Set by initDimensionViews from the dataset's business model and passed to the permission and
	 * data-lock caches when they are first built.
	 */
	private Long busModelid;
	private Long datasetid;

	/**
	 * Stored and returned only through its accessors.
	 */
	private Long reportProcessId;
	/**
	 * When non-null, buildReportManager checks viewpoint permissions and getMembersWithFloat loads
	 * variable values for this process.
	 */
	private Long processId;
	/**
	 * Compared with the REPORT and TASK numbers to choose how variable values are loaded.
	 */
	private String processType;
	
	/** 当前变量组合 */
	private String varFlagStr;
	
	/**
	 * Handed on to the delegate manager in resolvePageMemberScope.
	 */
	private boolean isPreview;
	
	/**
     * 多维数据集下默认的系统变量维度及成员
     */
    private Map<String, Set<String>> sysCurVarValueMap = new HashMap<>(16);
    /**
     * Replaced wholesale by its setter; this class only stores and returns it.
     */
    private Map<String, Long> sysCurVarViewMap = new HashMap<>(16);
	
	/**
	 * 各区域所有维浮动成员缓存,key：区域，value:维度:序号:成员
	 */
	private Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> areaFloatDimEntryMap;
	/**
	 * Consulted by getAreaFloatDimEntryMap(true) only while areaFloatDimEntryMap is still null.
	 */
	private Supplier<Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>>> areaFloatDimEntrySupplier;
	
	/**
	 * Always null here, so callers must cope with the lack of a metric row index.
	 */
	@Override
    public Integer getMetricRowIndex() {
	    return null;
    }

    /**
     * Always null here, as with the row index above.
     */
    @Override
    public Integer getMetricColIndex() {
	    return null;
    }

    /**
     * Stored and returned as given; nothing in this class reads its contents.
     */
    private Map<String, Map<String, String>> formulaMap = new HashMap<>(16);

    private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<>(16);

    /**
     * Starts at 1 and is overwritten by initDimensionViews with the template's default display
     * type.
     */
    private int dimMemDefaultDisplayType = 1;

    /**
     * This manager holds no book, so both accessors fail with an unchecked exception on any call.
     */
    @Override
	public IEBook getEbook(){
		throw new RuntimeException();
	}
	@Override
	public void setEbook(IEBook ie){
		throw new RuntimeException();
	}

	/**
	 * The steps run in a fixed order because later steps read state that earlier ones fill: float
	 * parsing needs the model and views, and the area managers receive this manager with its
	 * members already collected.
	 */
	@Override
	public void buildReportManager(ITemplateModel templateModel) {
		// 设置模型
		if (getModelobj() == null || getModelobj().getId() == null || getModelobj().getId().longValue() == 0) {
			// initModelObj also loads the dimension views, so the view check at the end then finds
			// them filled and does nothing more.
			initModelObj(templateModel);
		}

		// Runs before the float members are gathered because it uses put, which would replace any
		// float members already merged for the same dimension.
		buildHidedimsIntoAllDimension(templateModel);

		Long processId = this.getProcessId();//动拆表差异
        // Only managers bound to a process check that every viewpoint member is permitted; a
        // denied member aborts the whole build.
        if (IDUtils.isNotNull(processId)) {
            checkViewMemberPermission(templateModel);
        }
		// Fills alldimensionWithMembers and areaFloatDimEntryMap before any area manager is built.
		getMembersWithFloat(templateModel);
		// 区域，区域的成员，不用行列拆分，直接区域列表
		buildAreaSettings(templateModel);
		
		// Reached with an empty map only when a model object was already set, so initModelObj was
		// skipped, and no views were supplied through the setter.
		if(getDimemsionViews() == null || getDimemsionViews().isEmpty()) {
		    initDimensionViews(templateModel);
        }
	}

	@Override
	public Map<IRowColDimensionEntry, Set<String>> getRowcolentryScopes() {
	    // Returns the live map, which starts empty; nothing in this class adds to it.
	    return rowcolentryScopes;
    }

    private Map<IRowColDimensionEntry, Set<String>> rowcolentryScopes = new HashMap<>();

    /**
     * Left null until getMetricDatatypeMap first loads it from the model.
     */
    private Map<String, Integer> metricDatatypeMap;

	
	/** 处理那些动态成员 */
	public void getMembersWithFloat(ITemplateModel templateModel) {
		Long dataset = templateModel.getTemplateBaseInfo().getDatasetID();
		Map<String, Map<String, String>> varValus = null;

        // Without a process id the variable map stays null, and parseFloatMember then leaves
        // member numbers untouched.
        if (IDUtils.isNotNull(this.processId) && templateModel.getTemplateBaseInfo() != null) {
            if (ProcessTypeEnum.REPORT.getNumber().equals(getProcessType())) {
                varValus = ReportVarUtil.getVarValues(getProcessType(), this.modelobj.getId(), this.processId, templateModel.getTemplateBaseInfo().getVarBase());
            } else if (ProcessTypeEnum.TASK.getNumber().equals(getProcessType())) {
                // 在汇报未结束时，获取变量根据方案模板，结束后获取变量根据快照
                String formID = "eb_taskprocess";
                // The existence of an eb_taskprocess record with this id decides the source: if it
                // exists, variables come from the template's variable base; otherwise they come
                // from the task list for the template id.
                boolean exists = QueryServiceHelper.exists(formID, processId);
                if (exists) {
                    varValus = ReportVarUtil.getVarValues(getProcessType(), this.modelobj.getId(), this.processId, templateModel.getTemplateBaseInfo().getVarBase());
                } else {
                    varValus = ReportVarUtil.getVarValueByTaskList(this.modelobj.getId(), this.processId, templateModel.getTemplateBaseInfo().getId());
                }
            }
        }
		// Loaded once per call and shared by every entry, so property lookups do not reload it per
		// member.
		MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(this.modelobj.getId());
		for (IMultiAreaSetting areaRange : templateModel.getAreaRanges()) {
			// Areas with a null or empty float list contribute nothing and get no entry in
			// areaFloatDimEntryMap.
			if (areaRange.getFloatInfos() == null || areaRange.getFloatInfos().size() <= 0) {
				continue;
			}
			// Counts the floats within one area from 0, so every entry of an area's second float
			// is stored under sequence 1, whatever its dimension.
			int floatSeq = 0;
			for (MultiAreaSetting.FloatInfo floatInfo : areaRange.getFloatInfos()) {
				for (IRowColDimensionEntry rowColDimensionEntry : floatInfo.getPartition()
		                .getRowColDimensionEntries()) {
					parseFloatMember(dataset, varValus, areaRange, floatInfo, rowColDimensionEntry,
		                    memberPropCache, alldimensionWithMembers, floatSeq);
				}
				floatSeq++;
			}
		}
	}
	
	/**
	 * 解析动态成员
	 * @param dataset
	 * @param varValues
	 * @param areaRange
	 * @param floatInfo
	 * @param rowColDimensionEntry
	 * @param memberPropCache
	 * @param dimMemMap 
	 * @param floatSeq
	 */
	public void	parseFloatMember(Long dataset,Map<String, Map<String, String>> varValues,
			IMultiAreaSetting areaRange,MultiAreaSetting.FloatInfo floatInfo,
			IRowColDimensionEntry rowColDimensionEntry,
			MemberPropCache memberPropCache,
			Map<String, Set<String>> dimMemMap,
			int floatSeq) {
		// Expands one entry's selections into member numbers. Property members go through the
		// property cache and a range query. Other members go through variable substitution and a
		// scoped range query. Denied members are dropped, excluded members are removed, and the
		// survivors are merged into dimMemMap.
		Long modelId = getModelCacheHelper().getModelobj().getId();

		String dimNumber = rowColDimensionEntry.getDimension().getNumber();
		Dimension dimension = getModelCacheHelper().getDimension(dimNumber);
		// The view is chosen per dimension and per area start, so the same dimension can expand
		// differently in different areas.
		Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNumber,
				areaRange.getAreaRangeStart());
		// The set is shared with the caller's map, so members from every entry, float and area for
		// this dimension accumulate as a union.
		Set<String> dimMemSet = dimMemMap.computeIfAbsent(dimNumber, k -> new HashSet<>(16));

		Set<String> partitionExcludeMemberSet = new HashSet<>(16);
		Set<String> partitionMemberSet = new HashSet<>(16);

		// One config serves all members of the entry; leaf is set again before each range query,
		// so one member's setting never carries over to the next.
		AbstractCacheService.RangeConfig config = new AbstractCacheService.RangeConfig();

		config.datasetId = dataset;

		// 此时非排除属性 跟 排除属性 的 最终结果 需一定互斥
		Map<IDimensionMember, List<PropMember>> propMems2DimMems = new HashMap<>(16);
		Set<String> propSet = new HashSet<>(16);
		Set<String> exPropSet = new HashSet<>(16);
		for (IDimensionMember member : rowColDimensionEntry.getMembers()) {
			boolean isExclude = member.getIsExclude();
			// A property member's long number is split on "!" and both parts go to
			// getPropertyValue. "A!B" gives two parts and is looked up, while "A" gives one part
			// and is skipped.
			if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())
					&& StringUtils.isNotEmpty(member.getLongNumber())) {
				// The list is registered before the format check, so a malformed property member
				// still appears in propMems2DimMems with an empty list.
				List<PropMember> transedMems = propMems2DimMems.computeIfAbsent(member, f -> new LinkedList<>());
				String[] propValueNums = member.getLongNumber().split("!");
				if (propValueNums.length != 2) {
					continue;
				}
				// A null value means no property match, so the member adds nothing to any set.
				CustomPropertyValue customPropertyValue = memberPropCache.getPropertyValue(dimNumber, propValueNums[0],
						propValueNums[1]);
				if (customPropertyValue != null) {
					if (isExclude) {//不包含属性第二次过滤
						exPropSet.add(customPropertyValue.getNumber());
					} else {
						propSet.add(customPropertyValue.getNumber());
					}
					// 选了属性，就是层级的，跟后面维度选中的范围必须一致
					config.leaf = floatInfo.getRangeType() == 0;
					// Range type 0 asks for leaf members only.
					List<PropMember> dimMembers = RangeServiceHelper.getRangeDetail(modelId, dimension.getId(), viewId,
							customPropertyValue.getLongNumber(), config);

					if (!dimMembers.isEmpty()) {
						for (PropMember propMember : dimMembers) {
							// Permission is checked against the entry's dimension and the area's
							// view; a denied member is neither collected nor converted later.
							if (isNeedCheckPerm() && getMemberPerm().isNoperm(
									rowColDimensionEntry.getDimension().getNumber(), propMember.getNumber(), viewId)) {
								continue;
							}
							transedMems.add(propMember);
						}

						// The numbers go to the include or the exclude set according to this
						// member's own exclude flag.
						if (CollectionUtils.isNotEmpty(transedMems)) {
							Set<String> collect = transedMems.stream().map(BaseCache::getNumber)
									.collect(Collectors.toSet());
							if (isExclude) {
								partitionExcludeMemberSet.addAll(collect);
							} else {
								partitionMemberSet.addAll(collect);
							}
						}
					}
				}

			} else {
				// Substitution writes the resolved number back onto the template's member, so the
				// change is kept there and in the copy made below.
				if (varValues != null && (this.modelobj != null)
						&& rowColDimensionEntry.getDimension() != null) {
					member.setNumber(ReportVarUtil.getRealDimByVar(this.modelobj.getId(),
							member.getNumber(), rowColDimensionEntry.getDimension().getNumber(), varValues));
				}
				config.leaf = floatInfo.getRangeType() == 0;
				config.datasetId = dataset;
				// Expands the member by its scope within the view; the result depends on the leaf
				// flag and dataset set on config just above.
				Set<String> members = RangeServiceHelper.getMemberRange(modelId, dimension.getId(), viewId,
						member.getNumber(), member.getScope(), config);
				for (String _member : members) {
					if (isNeedCheckPerm() && getMemberPerm().isNoperm(
							rowColDimensionEntry.getDimension().getNumber(), _member, viewId)) {
						continue;
					}
					if (isExclude) {
						partitionExcludeMemberSet.add(_member);
					} else {
						partitionMemberSet.add(_member);
					}
				}
			}
		}

		// 排除属性里面可能包含选了的属性，排除一下
		if (CollectionUtils.isNotEmpty(exPropSet)) {
			if (CollectionUtils.isNotEmpty(propSet)) {
				exPropSet.removeAll(propSet);
			}
			if (CollectionUtils.isNotEmpty(exPropSet)) {
				// Added to the template's entry before the copy below, so the copy carries the
				// same excluded properties.
				rowColDimensionEntry.getExProp().addAll(exPropSet);
			}
		}

		// Exclusion only trims included members. For example, included {A, B, C} and excluded {B}
		// give {A, C}; with nothing included, nothing is added.
		if (CollectionUtils.isNotEmpty(partitionMemberSet) && CollectionUtils.isNotEmpty(partitionExcludeMemberSet)) {
			partitionMemberSet.removeAll(partitionExcludeMemberSet);
		}
		dimMemSet.addAll(partitionMemberSet);

		// A round trip through bytes makes a deep copy, so replacing members does not touch the
		// template's entry; any entry not of type DefaultRowColDimensionEntry fails this cast.
		DefaultRowColDimensionEntry newEntry = (DefaultRowColDimensionEntry) SerializationUtils
				.fromByte(SerializationUtils.toByte(rowColDimensionEntry));

		if (!propMems2DimMems.isEmpty()) {
			List<IDimensionMember> members = newEntry.getMembers();
			// 移除属性选项
			for (Map.Entry<IDimensionMember, List<PropMember>> entry : propMems2DimMems.entrySet()) {
				boolean isExclude = entry.getKey().getIsExclude();
				// Each expanded property member becomes a single-member choice that keeps the
				// exclude flag of the property it came from.
				List<DefaultDimMember> dimMemberList = entry.getValue().stream()
						.map(e -> new DefaultDimMember(e.getId(), e.getName(), e.getNumber(), RangeEnum.ONLY.getIndex(),
								e.isLeaf(), isExclude, "1"))
						.collect(Collectors.toList());
				members.addAll(dimMemberList);
				members.remove(entry.getKey());
			}
		}
		//浮动=区域-维度-浮动序号-动参维度
		if (areaFloatDimEntryMap == null) {
			areaFloatDimEntryMap = new HashMap<>(16);
		}
		// Nested as area start, then dimension number, then float sequence; several entries for
		// the same dimension in one float all land in the same list.
		Map<String, Map<Integer, List<IRowColDimensionEntry>>> dimEntryFloatMap = areaFloatDimEntryMap
				.computeIfAbsent(areaRange.getAreaRangeStart(), k -> new HashMap<>(16));
		Map<Integer, List<IRowColDimensionEntry>> dimEntryMap = dimEntryFloatMap.computeIfAbsent(dimNumber,
				k -> new HashMap<>(16));
		List<IRowColDimensionEntry> entryList = dimEntryMap.computeIfAbsent(floatSeq,
				k -> new ArrayList<>(16));
		entryList.add(newEntry);//一个浮动维的所有动参信息拆分出来
	}
	
	private void buildAreaSettings(ITemplateModel templateModel) {
		List<IMultiAreaSetting> areaRanges = templateModel.getAreaRanges();
		// A template without areas gets no area managers at all.
		if (areaRanges == null || areaRanges.size() == 0) {
			return;
		}

		// One strategy instance is shared by every area built in this call.
		AreaManagerStrategy areaManager = new AreaManagerStrategy();
		areaManager.setLoadVarValue(TemplateVarUtil.isVarTemplate(templateModel));

		// One map is passed to every area's build, so whatever it caches carries over from one
		// area to the next.
		Map<String, Boolean> memberCache = new HashMap<String, Boolean>(16);

		// 行次设置多语言
		Map<String, Set<FixReportRowSeqMuliTextDto>> fixReportRowSeqMuliTextDto = this
		        .getFixReportRowSeqMuliTextDto(templateModel);

		for (IMultiAreaSetting areaRange : areaRanges) {
			// Areas with no range string are skipped and get no manager.
			if (areaRange == null || StringUtils.isEmpty(areaRange.getAreaRange())) {
				continue;
			}

			// 行次的多语言 设置到前后缀上
			if (!fixReportRowSeqMuliTextDto.isEmpty()) {
				// When any multilanguage row-sequence text exists for the template, every area's
				// prefix and suffix are cleared first. An area with no matching records then ends
				// up with neither.
				FixReportRowSeqDto rowSeq = areaRange.getRowSeq();
				if (rowSeq != null) {
					rowSeq.setSeqSuffix(null);
					rowSeq.setSeqPrefix(null);
				}
			}
			// Keyed by the area range string; null when that area has no text in the current
			// locale.
			Set<FixReportRowSeqMuliTextDto> fixReportRowSeqMuliTextDtos = fixReportRowSeqMuliTextDto
			        .get(areaRange.getAreaRange());

			buildOneAreaSetting(areaManager, areaRange, templateModel, memberCache, fixReportRowSeqMuliTextDtos);
		}
	}

	/**
	 * Builds one area's manager, links it back to this manager, copies cell hyperlinks and the row
	 * sequence onto it, and appends it to the list.
	 */
	private void buildOneAreaSetting(AreaManagerStrategy areaManager, IMultiAreaSetting areaRange, ITemplateModel templateModel,
	        Map<String, Boolean> memberCache, Set<FixReportRowSeqMuliTextDto> fixReportRowSeqMuliTextDtos) {
		MultiAreaManager multiAreaManager = new MultiAreaManager();
		// The back-reference lets the area manager read this manager's members and caches while it
		// builds.
		multiAreaManager.setEbSpreadManager(this);
		multiAreaManager.setTemplateModel(templateModel);
		multiAreaManager.setAreaIndex(areaRange.getAreaRangeStart());
		multiAreaManager.build(areaManager, areaRange,memberCache);
		// Any float position other than -1 marks the whole sheet as having floats.
		if(areaRange.getFloatOnWhere()!=-1) {
			setHasFloat(true);
		}
		//单元格超链接
		setCellHyperInfo(multiAreaManager, areaRange);
		// 行次
		if (areaRange.getRowSeq() != null) {
			FixReportRowSeqDto rowSeq = areaRange.getRowSeq();
			// Blank names are skipped, and when several records share a type the last one iterated
			// wins; iteration order over the set is not fixed.
			if (CollectionUtils.isNotEmpty(fixReportRowSeqMuliTextDtos)) {
				for (FixReportRowSeqMuliTextDto fixReportRowSeqMuliTextDto : fixReportRowSeqMuliTextDtos) {
					String name = fixReportRowSeqMuliTextDto.getName();
					if (StringUtils.isEmpty(name)) {
						continue;
					}

					if (AffixEnum.suffix.getCode().equals(fixReportRowSeqMuliTextDto.getType())) {
						rowSeq.setSeqSuffix(name);
					} else if (AffixEnum.prefix.getCode().equals(fixReportRowSeqMuliTextDto.getType())) {
						rowSeq.setSeqPrefix(name);
					}
				}
			}

			multiAreaManager.setFixReportRowSeqDto(rowSeq);
		}

		// Managers are appended in area order; getAreaInfoByRowCol returns the first one that
		// contains a cell.
		this.multiAreaManager.add(multiAreaManager);
	}
	
	/**
	 * 单元格超链接
	 * @param areaManager
	 * @param areaRange
	 */
	private void setCellHyperInfo(MultiAreaManager areaManager, IMultiAreaSetting areaRange) {
		// An area without a link map leaves the manager's hyperlink flag untouched.
		if (areaManager == null || areaRange == null || areaRange.getCellHyperLinkMap() == null) {
			return;
		}

		Map<String, Set<CellHyperLinkPOJO>> cellHyperLinkMap = areaRange.getCellHyperLinkMap();
		if (cellHyperLinkMap != null && cellHyperLinkMap.size() > 0) {
			areaManager.setHasCellHyperLinkInfo(Boolean.TRUE);
			for (Map.Entry<String, Set<CellHyperLinkPOJO>> entry : cellHyperLinkMap.entrySet()) {
				Set<CellHyperLinkPOJO> value = entry.getValue();
				String key = entry.getKey();
				// The link key is split on "]"; only keys with exactly two parts and a first part
				// holding a space get the template number, taken from before the first space with
				// "[" removed, and the template name, taken from after it.
				String[] split1 = key.split("]");
				if (CollectionUtils.isNotEmpty(value)) {
					for (CellHyperLinkPOJO hyperLink : value) {
						// Every linked cell gets the same number and name, parsed from its key. A
						// key ending in "]", such as "[T1 Budget]", splits into a single part
						// because trailing empty strings are dropped, so nothing is set.
						ECell eCell = areaManager.getData().getDataSheet().getECell(hyperLink.getR(), hyperLink.getC());

						if (split1.length == 2) {
							String s = split1[0];
							String[] split = s.split(" ");
							if (split.length >= 2) {
								eCell.setUserObject("templatenumber", split[0].replace("[", ""));
							    eCell.setUserObject("templateName", split[1]);
							}
						}
					}
				}
			}
		}	
	}
    
	/**
	 * Each hidden dimension is pinned to its one member both in the dimension map and as a page
	 * view dimension.
	 */
	private void buildHidedimsIntoAllDimension(ITemplateModel templateModel) {
		List<IViewPointDimensionEntry> hidedims = templateModel.getHidedimentry();
		for (IViewPointDimensionEntry hidedim : hidedims) {
			alldimensionWithMembers.put(hidedim.getDimension().getNumber(), 
					Sets.newHashSet(hidedim.getMember().getNumber()));
			PageViewDimMember pageViewDimMember = new PageViewDimMember(hidedim.getMember().getNumber(),true);
			pageViewDims.put(hidedim.getDimension().getNumber(),pageViewDimMember);
		}
	}
	
	/**
	 * Checks each viewpoint member against the view the template sets for its dimension; the first
	 * denied member throws and stops the build.
	 */
	private void checkViewMemberPermission(ITemplateModel templateModel) {
		
		for (IViewPointDimensionEntry iViewPointDimensionEntry : templateModel.getViewpointmembentry()) {
			String dimnumber = iViewPointDimensionEntry.getDimension().getNumber();
			String membernum = iViewPointDimensionEntry.getMember().getNumber(); 
			Long viweId = templateModel.getDimensionView().get(dimnumber);
			if(isNeedCheckPerm() && this.getMemberPerm().isNoperm(dimnumber, membernum, viweId)){
				throw new KDBizException(
						ResManager.loadResFormat("编码为：%1 的维度没有有权的成员，请联系管理员处理。", "FixSpreadManager_0",
								"epm-eb-spread", dimnumber));
			}
		}
	}

	@Override
	public Map<String, Integer> getMetricDatatypeMap() {
	    // Loaded once from the model; later calls return the same map even if metric members
	    // change.
	    if (metricDatatypeMap == null) {
	            metricDatatypeMap = queryMetricDataType(getModelobj().getId());
        }
        return metricDatatypeMap;
    }

    /**
     * Maps each metric member number of the model to its data type; when numbers repeat, the last
     * row read wins, and with no rows the map is empty.
     */
    private Map<String, Integer> queryMetricDataType(Long modelId) {
        //指标 字典集
        QFilter modelqfilter = new QFilter("model", "=", modelId);
        Map<Object, DynamicObject> metricmembers = BusinessDataServiceHelper.loadFromCache("epm_metricmembertree",
                "number, datatype", new QFilter[] { modelqfilter });
        Map<String, Integer> metricDatatypeMap = new HashMap<>();
        if (metricmembers != null && metricmembers.size() > 0) {
            for (Map.Entry<Object, DynamicObject> metricobjects : metricmembers.entrySet()) {
                DynamicObject metricobject = metricobjects.getValue();
                metricDatatypeMap.put(metricobject.getString("number"), metricobject.getInt("datatype"));
            }
        }
        return metricDatatypeMap;
    }
    
    /**
     * Reads the row-sequence texts for this template and model in the current locale, grouped by
     * area range string.
     */
    private Map<String, Set<FixReportRowSeqMuliTextDto>> getFixReportRowSeqMuliTextDto(ITemplateModel templateModel) {
		BgTemplate templateBaseInfo = templateModel.getTemplateBaseInfo();
		QFilter qFilter = new QFilter("template", "=", templateBaseInfo.getId());
		qFilter.and(new QFilter("model", "=", templateBaseInfo.getModelID()));
		qFilter.and(new QFilter("locale", "=", Lang.get().toString()));
		//区域范围-行次多语言
		Map<String, Set<FixReportRowSeqMuliTextDto>> result = new HashMap<String, Set<FixReportRowSeqMuliTextDto>>(16);
		 // 行次多语言
        DynamicObjectCollection query = QueryServiceHelper.query("eb_floatseq_multilan",
                "arearange,type,locale,name", new QFilter[] { qFilter });
        // An empty result keeps buildAreaSettings from clearing any area's prefix or suffix.
        if (kd.epm.eb.common.utils.CollectionUtils.isEmpty(query)) {
            log.info("query is null");
            return result;
        }
        for (DynamicObject dynamicObject : query) {
        	String type = dynamicObject.getString("type");
        	String localeid = dynamicObject.getString("locale");
        	String name = dynamicObject.getString("name");
        	String areaRange = dynamicObject.getString("arearange");
        	FixReportRowSeqMuliTextDto fixReportRowSeqMuliTextDto = new FixReportRowSeqMuliTextDto(areaRange, type, name, localeid);
        	Set<FixReportRowSeqMuliTextDto> fixReportRowSeqMuliTextDtos = result.computeIfAbsent(areaRange, k -> new HashSet<>(16));
        	fixReportRowSeqMuliTextDtos.add(fixReportRowSeqMuliTextDto);
        }
		return result;
	}

	/**
	 * The fixed layout keeps no row/column partitions, so these lookups and the partition
	 * accessors below throw on any call.
	 */
	@Override
	public Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col) {
		throw new RuntimeException();
	}

	@Override
	public Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row) {
		throw new RuntimeException();
	}


	/**
	 * Returns the live map, so callers see later additions from float parsing.
	 */
	@Override
	public Map<String, Set<String>> getAlldimensionWithMembers() {
		return alldimensionWithMembers;
	}

	/**
	 * Always null; float members are held in areaFloatDimEntryMap instead.
	 */
	@Override
	public Map<String, Set<String>> getFloatMembers() {
		return null;
	}

	@Override
	public IBaseEntry getModelobj() {
		return modelobj;
	}

	@Override
	public void setModelobj(IBaseEntry modelobj) {
		this.modelobj = modelobj;
	}

    @Override
    public Map<String,PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

	/**
	 * Delete tracking is not held by this manager, so both accessors throw.
	 */
	@Override
	public Set<String> getToDeleteData(){
		throw new RuntimeException();
	}
	@Override
	public void setToDeleteData(Set<String> toDeleteData) {
		throw new RuntimeException();
	}

	@Override
	public List<List<CellDimMember>> getColpartitionDimMems() {
		throw new RuntimeException();
	}
	@Override
	public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems) {
		throw new RuntimeException();
	}
	
	@Override
	public List<String> getColpartitionDims() {
		throw new RuntimeException();
	}
	@Override
	public void setColpartitionDims(List<String> colpartitionDims) {
		throw new RuntimeException();
	}
	
	@Override
	public List<List<CellDimMember>> getRowpartitionDimMems() {
		throw new RuntimeException();
	}
	@Override
	public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems) {
		throw new RuntimeException();
	}
	
	@Override
	public List<String> getRowpartitionDims() {
		throw new RuntimeException();
	}
	@Override
	public void setRowpartitionDims(List<String> rowpartitionDims) {
		throw new RuntimeException();
	}

	@Override
	public boolean isShowNumber() {
		return isShowNumber;
	}

	@Override
	public void setShowNumber(boolean showNumber) {
		this.isShowNumber = showNumber;
	}

	@Override
	public boolean isShowProperty() {
		return this.isShowProperty;
	}

	@Override
	public void setShowProperty(boolean showProperty) {
		isShowProperty = showProperty;
	}

    /**
     * Always false, and the setter drops the value it is given.
     */
    @Override
    public boolean isShowMetricNumber() {
        return false;
    }

    @Override
    public void setShowMetricNumber(boolean showMetricNumber) {
    }

    /**
     * Always null, and the setter drops the value it is given.
     */
    @Override
    public Map<String, List<Long>> getApproveBillDimMembers() {
        return null;
    }

    @Override
    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers) {
    }

	/**
	 * No cell is ever treated as a dimension combination.
	 */
	@Override
	public boolean isDimensionCombine(int row, int col) {
		return false;
	}
	@Override
	public boolean isDimensionCombine(ECell ecell) {
		return false;
	}

	/**
	 * A fixed separator string returned to callers.
	 */
	@Override
	public String getDeleteSepar() {
		return "&";
	}

	@Override
	public IMemberPermCache getMemberPerm() {
		if (memberPerm == null) {
			// Built once from the model id and business model id; a busModelid set later does not
			// rebuild it, so initDimensionViews should run before the first call.
			memberPerm = MemberPermCacheServiceHelper.build(null, this.getModelobj().getId(),
					this.getBusModelid(), null);
		}
		return memberPerm;
	}

    @Override
    public IBgmdDataLockCache getDataLock() {
        // Transient, so after Java deserialization the field is null and is rebuilt here from the
        // model and business model ids.
        if (this.dataLockCache == null) {
            this.dataLockCache = BgmdDataLockService.getInstance().getDataLockCache(this.getModelobj().getId(),
                this.getBusModelid());
        }
        return this.dataLockCache;
    }

	@Override
	public Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel) {
		// Delegates to a fresh EbSpreadManager that gets a copy of this manager's model,
		// permission cache, process, variable, preview and permission-check settings.
		EbSpreadManager sm = new EbSpreadManager();
        sm.setModelobj(getModelobj());
        sm.initModelObj(templateModel);
        sm.setMemberPerm(this.getMemberPerm());
        sm.setProcessId(this.getProcessId());
        sm.setProcessType(this.getProcessType());
        sm.setVarFlagStr(this.getVarFlagStr());
        sm.setIsPreview(this.getIsPreview());
        sm.setNeedCheckPerm(this.isNeedCheckPerm());
		
		return sm.resolvePageMemberScope(templateModel);
	}


	@Override
	public void initModelObj(ITemplateModel templateModel) {
		Long modelid = templateModel.getModelId();
		QFilter qFilter = new QFilter("id", "=", modelid);
    	// Limited to one row; if no model matches, modelobj keeps its previous value.
    	DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "epm_model", "shownumber, name", new QFilter[] {qFilter} ,null,1);
    	try {
	    	while (dataSet.hasNext()) {
	    		Row row = dataSet.next();
	    		String number = row.getString("shownumber");
	    		String name = row.getString("name");
	    		setModelobj(new BaseEntry(modelid, number, name));
	    	}
    	} finally {
    		// Closed in finally, so the query result is released even when reading a row throws.
    		dataSet.close();
    	}
    	
        // Needs modelobj, because initDimensionViews reaches the model cache through its id.
        initDimensionViews(templateModel);
	}
	
	
	@Override
	public Map<Integer, List<ECell>> getIndentcells() {
		return null;
	}
	@Override
	public Map<Integer, Boolean> getIndentParents(){
		return null;
	}
	@Override
	public boolean isRowSpan() {
		return false;
	}
	
	@Override
	public List<MultiAreaManager> getMultiAreaManager(){
		// Recreates the list when it is null, so callers never receive null.
		if(this.multiAreaManager==null) {
			this.multiAreaManager = new ArrayList<MultiAreaManager>();
		}
		return this.multiAreaManager;
	}

	@Override
	public AreaInfo getAreaInfoByRowCol(int row, int col) {
		// A one-cell range, checked against each area in list order; returns null when no area
		// contains the cell.
		RangeModel rangeModel = new RangeModel(col, col, row, row);
		for (MultiAreaManager multiAreaManager : this.multiAreaManager) {
			if (rangeModel.checkIsInArea(multiAreaManager.getAreaRange())) {
				return multiAreaManager.getAreaInfo(row, col);
			}
		}

		return null;
	}

	@Override
	public IModelCacheHelper getModelCacheHelper() {
		// Resolved from the model id on first use and then reused, so modelobj must be set first.
		if(modelCacheHelper==null) {
			modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelobj().getId());
		}
		return modelCacheHelper;
	}

	@Override
	public boolean isHasFloat() {
		// Derived from the area managers: true as soon as one reports float position 0 or 1, and
		// false when there are none.
		if (this.multiAreaManager != null) {
			for(MultiAreaManager m:this.multiAreaManager) {
				if(m.getFloatonWhere()==0 || m.getFloatonWhere()==1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setHasFloat(boolean hasFloat) {
		this.hasFloat = hasFloat;
		
	}

	@Override
	public boolean isFloatOnRow() {
		return floatOnRow;
	}

	@Override
	public void setFloatOnRow(boolean floatOnRow) {
		this.floatOnRow = floatOnRow;
	}
	
	/**
	 * Expands the float-range members stored for this dimension, area and sequence through the
	 * model cache, drops denied members, and keeps the first-seen order without duplicates.
	 */
	@Override
	public Set<Member> resolveScopeByDimensionEntry(IRowColDimensionEntry dimensionEntry, 
			String areaIndex, int floatSeq){
		Set<Member> result = new LinkedHashSet<>();
		Long viewId = null;
        String dimNumber = dimensionEntry.getDimension().getNumber();

        // An entry's own view id takes precedence over the area's default view; entries of other
        // types keep a null view.
        if (dimensionEntry instanceof DefaultRowColDimensionEntry) {
            String viewIdStr = ((DefaultRowColDimensionEntry) dimensionEntry).getViewId();
            if (StringUtils.isNotEmpty(viewIdStr)) {
                viewId = IDUtils.toLong(viewIdStr);
            }else{
                viewId = DimensionViewServiceHelper.getViewId(this.getDimemsionViews(),dimNumber, areaIndex);
            }
        }
        
        Set<IDimensionMember> floatRangeMember = FixSpreadManagerHelper.getFloatRangeMember(dimNumber, areaIndex, floatSeq, this);
        for (IDimensionMember member : floatRangeMember) {
            List<Member> members = this.getModelCacheHelper().getMember(dimNumber, viewId, member.getNumber(), member.getScope());
            for (Member expandedMember : members) {
              //排除没有权限的
                if (isNeedCheckPerm() && this.getMemberPerm().isNoperm(dimNumber, expandedMember.getNumber(), viewId)) {
                    continue;
                }
                result.add(expandedMember);
            }
        }

		return result;
	}
	
	/**
	 * Returns the live map; initDimensionViews adds to it in place.
	 */
	@Override
	public Map<String,Long> getDimemsionViews(){
		return this.dimemsionViews;
	}
	@Override
	public void setDimemsionViews(Map<String,Long> dimemsionViews){
		this.dimemsionViews = dimemsionViews;
	}

	private void initDimensionViews(ITemplateModel templateModel) {
		// Without a template, base info or dataset id, nothing is loaded and the business model,
		// dataset and display type stay unchanged.
		if(templateModel != null && templateModel.getTemplateBaseInfo() != null
				&& templateModel.getTemplateBaseInfo().getDatasetID() != null) {
			Long dataSet = templateModel.getTemplateBaseInfo().getDatasetID();

			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(dataSet, "eb_dataset","businessmodel");
			this.setBusModelid(dynamicObject.getLong("businessmodel.id"));
			this.setDatasetid(dynamicObject.getLong("id"));
			this.setDimMemDefaultDisplayType(templateModel.getTemplateBaseInfo().getDimMemDefaultDisplayType());
			// Dataset views go in first and template views are put over them. For example, dataset
			// Entity→10 and template Entity→20 leave Entity→20.
			dimemsionViews.putAll(this.getModelCacheHelper().getViewsByDataSet(templateModel.getTemplateBaseInfo().getDatasetID()));
			Map<String, Long> templateDimViews = templateModel.getDimemsionViews();
            if(templateDimViews != null && templateDimViews.size()>0) {
				dimemsionViews.putAll(templateDimViews);//模版的维度配置比models优先
			}
		}
	}
	
	/**
	 * 获取完全区域的最左上角与最右下角
	 * @return
	 */
	public RangeModel getValueStartEnds() {
		// With no areas, the range is all zeros.
		if(this.getMultiAreaManager() == null|| this.getMultiAreaManager().isEmpty()){
			return new RangeModel(0, 0, 0, 0);
		}
		// Starts begin at the sheet's default maximum and are lowered to the smallest area start,
		// while ends begin at 0 and rise to the largest area end. For example, starts 3 and 5 with
		// ends 10 and 8 give rows 3 to 10.
		int valueAreaRowStart = AbstractESheet.getDefaultMaxRow();
		int valueAreaColStart = AbstractESheet.getDefaultMaxCol();
		int realMaxRows = 0;
		int realMaxCols = 0;
		for (MultiAreaManager multiAreaManager : this.getMultiAreaManager()) {
			MultiAreaManager.ValueArea vStart = multiAreaManager.getValueAreaStart();
			Integer[] vEnd = multiAreaManager.getValueAreaEnd();
			valueAreaRowStart = Math.min(valueAreaRowStart, vStart.getData_row_start());
			valueAreaColStart = Math.min(valueAreaColStart, vStart.getData_col_start());
			realMaxRows = Math.max(realMaxRows, vEnd[2]);
			realMaxCols = Math.max(realMaxCols, vEnd[3]);
		}
		// The arguments follow the column-start, column-end, row-start, row-end order, as in
		// getAreaInfoByRowCol.
		return new RangeModel(valueAreaColStart, realMaxCols, valueAreaRowStart, realMaxRows);
	}
	
	@Override
	public Long getBusModelid() {
		return busModelid;
	}
	@Override
	public void setBusModelid(Long busModelid) {
		this.busModelid = busModelid;
	}
	@Override
	public Long getDatasetid() {
		return datasetid;
	}
	@Override
	public void setDatasetid(Long datasetid) {
		this.datasetid = datasetid;
	}
	
	@Override
	public String getVarFlagStr() {
        return this.varFlagStr;
    }

	@Override
	public Long getReportProcessId() {
		return this.reportProcessId;
	}
	
	@Override
	public void setReportProcessId(Long reportProcessId) {
		this.reportProcessId = reportProcessId;
	}

	@Override
	public Long getProcessId() {
		return processId;
	}

	@Override
	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	@Override
	public String getProcessType() {
		return processType;
	}

	@Override
	public void setProcessType(String processType) {
		this.processType = processType;
	}
	
	@Override
	public void setVarFlagStr(String varFlagStr) {
		this.varFlagStr = varFlagStr;
		
	}

	@Override
	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
		
	}
	
	@Override
	public boolean getIsPreview() {
		return this.isPreview;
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
    @Override
    public int getDimMemDefaultDisplayType() {
    	return this.dimMemDefaultDisplayType;
    }

	@Override
    public void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType) {
    	this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
    }
	
	@Override
	public Map<String, Set<String>> getSysCurVarValueMap() {
		return this.sysCurVarValueMap;
	}
	@Override
	public void setSysCurVarValueMap(Map<String, Set<String>> sysCurVarValueMap) {
		this.sysCurVarValueMap = sysCurVarValueMap;
	}
	@Override
	public Map<String, Long> getSysCurVarViewMap() {
		return this.sysCurVarViewMap;
	}
	@Override
	public void setSysCurVarViewMap(Map<String, Long> sysCurVarViewMap) {
		this.sysCurVarViewMap = sysCurVarViewMap;
	}
	/**
	 * 获取区域各动维所有动参缓存
	 * @param needSupplier
	 * @return
	 */
	public Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> getAreaFloatDimEntryMap(
			boolean needSupplier) {
		// The supplier is used only when asked for and only while the map is null; once float
		// parsing has created the map, the supplier is never used. With false and no map, null is
		// returned.
		if (areaFloatDimEntryMap == null && areaFloatDimEntrySupplier != null && needSupplier) {
			areaFloatDimEntryMap = areaFloatDimEntrySupplier.get();
		}
		return areaFloatDimEntryMap;
	}

	/**
	 * 设置各区域各动维所有动参供应者
	 * @param supplier
	 */
	public void setAreaFloatDimEntryMap(
			Supplier<Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>>> supplier) {
		// Stores only the supplier and keeps any map already built, which then takes precedence
		// over it.
		this.areaFloatDimEntrySupplier = supplier;
	}
}

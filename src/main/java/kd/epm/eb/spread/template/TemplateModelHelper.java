/*
 * Loads budget templates into template models and resolves which members of a dimension a template
 * covers. A template row supplies the serialized data, type and spread serial; the data is parsed,
 * or a default model of that type is built, and base info read from the template entity is
 * attached. The organisation (Entity) member range is taken from the template's viewpoint members
 * first, and from its row/column members only when the viewpoint gives nothing. Variable
 * placeholders are replaced using a variable scheme, and the resolved number is written back into
 * the model's own member objects. Ranges are expanded through the model cache and returned as
 * members with the ONLY range.
 */
package kd.epm.eb.spread.template;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.ModelCacheServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.ebBusiness.template.multilang.helper.TemplateFormulaSettingHelper;
import kd.epm.eb.ebBusiness.template.multilang.helper.TemplateTitleHelper;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 模板模型辅助类。
 */
public final class TemplateModelHelper {

    /**
     * 获取模板模型
     */
    public static Pair<ITemplateModel, String> getTemplateModel(String tempId) {
        // Same as the two-argument form with multi-language formula and title updates turned off.
        return getTemplateModel(tempId, false);
    }

    /**
     * Returns the model paired with the raw data string it was parsed from, so callers get both
     * the parsed and the serialized form.
     */
    public static Pair<ITemplateModel, String> getTemplateModel(String tempId, boolean multiLangBoolean) {
        // Only these three columns are queried; the rest of the base info is loaded separately by
        // getTemplateBaseInfo.
        String selectFields = "data,spreadserial,templatetype";
        Long templateId = IDUtils.toLong(tempId);
        DynamicObject dyna = QueryServiceHelper.queryOne("eb_templateentity", selectFields,
                new QFilter("id", "=", templateId).toArray());
        // When no template row matches, a fresh dynamic-type model with an empty data string is
        // returned instead of null. That model has no base info and no spread serial attached.
        if (dyna == null) {
            return Pair.of(TemplateFactory.buildTemplateModel(BgTemplateTypeEnum.DYNAMIC.getNumber()), "");
        }
        String data = dyna.getString("data");
        ITemplateModel templateModel = getTemplateModel(templateId,data, dyna.getString("templatetype"));
        // The spread serial comes from the queried row, because the three-argument overload does
        // not set it.
        templateModel.setSpreadSerilal(dyna.getString("spreadserial"));

        // Runs only after the model and its base info are built. Formulas are localised before
        // titles.
        if (multiLangBoolean) {
            //设置公式多语言
            TemplateFormulaSettingHelper.updateReportFormulaMap(templateModel);
            //设置标题多语言
            TemplateTitleHelper.updateReportTitle(templateModel);
        }
        // The data returned here is the stored string, even when it was empty and a default model
        // was built from the type.
        return Pair.of(templateModel, data);
    }

    /**
     * 获取模板模型
     *
     * @param templateDataString 模板数据
     * @param templateTypeString 模板类型
     * @return {@link ITemplateModel} 模板模型
     */
    public static ITemplateModel getTemplateModel(long templateId,String templateDataString, String templateTypeString) {
        // Empty data builds a default model of the stored type. Data that does not parse to a
        // model, so parseITemplateModel returns null, falls back to that same default.
        ITemplateModel templateModel;
        if (StringUtils.isEmpty(templateDataString)) {
            templateModel = TemplateFactory.buildTemplateModel(templateTypeString);
        } else {
            templateModel = TemplateModelJSONUtil.parseITemplateModel(templateDataString);
        }
        if (templateModel == null) {
            templateModel = TemplateFactory.buildTemplateModel(templateTypeString);
        }

        // Passing a null entity makes getTemplateBaseInfo load the template entity by id. That
        // call throws KDBizException when the id is empty or no entity exists.
        templateModel.setTemplateBaseInfo(getTemplateBaseInfo(templateId,null));

        return templateModel;
    }

    /**
     * Either argument may be null but not both. A non-null entity is used as-is and the id is then
     * ignored.
     */
    public static BgTemplate getTemplateBaseInfo(Long templateId, DynamicObject dyna) {
        if (IDUtils.isEmptyLong(templateId) && dyna == null) {
            throw new KDBizException("Param templateId and DynamicObject is null.");
        }
        if (dyna == null) {
            // Loads the full entity, because the fields read below go beyond what a column query
            // would return.
            dyna = BusinessDataServiceHelper.loadSingle(templateId, "eb_templateentity");
            if (dyna == null) {
                throw new KDBizException("Can't found template entity id:" + templateId);
            }
        }

        BgTemplate templateBaseInfo = new BgTemplate();
        templateBaseInfo.setId(dyna.getLong("id"));
        templateBaseInfo.setName(dyna.getString("name"));
        templateBaseInfo.setNumber(dyna.getString("number"));
        templateBaseInfo.setTemplatetype(dyna.getInt("templatetype"));
        templateBaseInfo.setDataunit(dyna.getString("dataunit"));
        // The ids are read through dotted reference paths, so they must resolve on the loaded
        // entity.
        templateBaseInfo.setModelID(dyna.getLong("model.id"));
        templateBaseInfo.setCatalog(dyna.getLong("templateCatalog.id"));
        // 业务模型
        templateBaseInfo.setBizModel(dyna.getLong("dataset.businessmodel.id"));
        // 数据集ID
        Object dataset = dyna.get("dataset");
        // The dataset field may hold a reference object or a raw id depending on how the entity
        // was loaded, so both shapes are handled.
        if (dataset instanceof DynamicObject) {
            templateBaseInfo.setDatasetID(dyna.getDynamicObject("dataset").getLong("id"));
        } else {
            templateBaseInfo.setDatasetID(dyna.getLong("dataset"));
        }
        templateBaseInfo.setVarBase(dyna.getString("varbaseforeb"));
        templateBaseInfo.setIsReadOnly(dyna.getBoolean("isreadonly") ? "1" : "0");
        //模板中是否有维度关系设置，即是否设置了跟其他维度的联动关系
        templateBaseInfo.setIsDimRelation(dyna.getBoolean("isrelation") ? "1" : "0");
        templateBaseInfo.setFloatcalculate(dyna.getBoolean("floatcalculate") ? "1" : "0");
        //成员默认展现类型
        templateBaseInfo.setDimMemDefaultDisplayType(dyna.getInt("dimmemdefaultdisplaytype"));

        templateBaseInfo.setRunRuleWhenOpenBoolean(dyna.getBoolean("runrulewhenopen"));
        templateBaseInfo.setVirtualModeSwitch(dyna.getBoolean("virtualmodeswitch"));
        
        templateBaseInfo.setRunExamineWhenOpenBoolean(dyna.getBoolean("runexaminewhenopen"));


        templateBaseInfo.setSyncCalcRule(dyna.getBoolean("synccalcrule"));

        //只读模式
        templateBaseInfo.setRptReadOnly(dyna.getBoolean("rptreadonly"));

        //模板版本
        templateBaseInfo.setTempversionString(dyna.getString("tempversion"));

        //设置了维度关系时，读取关联的维度
        if ("1".equals(templateBaseInfo.getIsDimRelation())) {
            // Filled only when the relation flag is set; otherwise the relation list on BgTemplate
            // is left unset. Each id is read from the fbasedataid_id field of each row.
            DynamicObjectCollection dimRelationInfos = dyna.getDynamicObjectCollection("dimrelationinfo2");
            List<Long> dimRelations =
                    dimRelationInfos.stream().map(e -> e.getLong("fbasedataid_id")).collect(Collectors.toList());
            templateBaseInfo.setDimRelations(dimRelations);
        }
        return templateBaseInfo;
    }


    /**
     * True only for fixed (EBFIX) templates in which at least one area range has float info. For
     * example, a fixed template with two areas, one of which has float rows, returns true. Any
     * other template type returns false without looking at its areas.
     */
    public static boolean hasFloat(ITemplateModel templateModel) {
        if (Integer.parseInt(BgTemplateTypeEnum.EBFIX.getNumber()) != templateModel.getTemplateBaseInfo()
                .getTemplatetype()) {
            return false;
        }
        // No area ranges at all means there is nothing to float.
        if (CollectionUtils.isEmpty(templateModel.getAreaRanges())) {
            return false;
        }
        for (IMultiAreaSetting areaRange : templateModel.getAreaRanges()) {
            if (CollectionUtils.isNotEmpty(areaRange.getFloatInfos())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the template declares at least one dimension bound to the system currency
     * variable.
     */
    public static boolean hasSysCur(ITemplateModel templateModel) {
        return CollectionUtils.isNotEmpty(templateModel.getSysCurVarDims());
    }

    /**
     *  根据条件解析组织成员范围。
     *  <P>条件 通过 变量解析。</P>
     *
     * @param modelId 模型ID
     * @param templateId 模板ID
     * @param processId 过程ID
     * @param processTypeEnum 过程类型枚举{@link kd.epm.eb.common.enums.ProcessTypeEnum}
     * @return 组织成员范围。
     */
    public static Set<Long> parseOrgIdRange(Long modelId, Long templateId, Long processId, ProcessTypeEnum processTypeEnum) {
        // A missing model or template id yields an empty set rather than an exception.
        if (modelId == null || templateId == null) {
            return Collections.emptySet();
        }
        // Loads only id and data, through the cache, because only the serialized template is
        // needed here.
        DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache("eb_templateentity", "id,data",
                new QFBuilder("id", "=", templateId).toArray());

        /* 获取维度变量方案 */
        Map<String, Map<String, String>> varValueMap = ReportVarUtil.getVarValues(processTypeEnum.getNumber(), modelId,
                processId, "1");

        Set<IDimensionMember> orgMemberRange = parseOrgMemberRange(modelId, templateId, template.getString("data"), varValueMap);
        // Converts the resolved members to their ids; an empty or missing range gives an immutable
        // empty set.
        return CollectionUtils.isNotEmpty(orgMemberRange) ? orgMemberRange.stream().map(IBaseEntry::getId).collect(Collectors.toSet()) : Collections.emptySet();
    }

    /**
     *  根据条件解析组织成员范围。
     *  <P>条件 通过 变量解析。</P>
     *
     * @param modelId 模型ID
     * @param templateId 模板ID
     * @param processId 过程ID
     * @param processTypeEnum 过程类型枚举{@link kd.epm.eb.common.enums.ProcessTypeEnum}
     * @return 组织成员范围。
     */
    public static Set<String> parseOrgNumberRange(Long modelId, Long templateId, Long processId, ProcessTypeEnum processTypeEnum) {
        // Same flow as parseOrgIdRange, but collects member numbers instead of ids.
        if (modelId != null && templateId != null) {
            DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache("eb_templateentity", "id,data",
                    new QFBuilder("id", "=", templateId).toArray());

            /* 获取维度变量方案 */
            Map<String, Map<String, String>> varValueMap = ReportVarUtil.getVarValues(processTypeEnum.getNumber(), modelId,
                    processId, "1");

            Set<IDimensionMember> orgMemberRange = parseOrgMemberRange(modelId, templateId, template.getString("data"), varValueMap);
            return CollectionUtils.isNotEmpty(orgMemberRange) ? orgMemberRange.stream().map(IBaseEntry::getNumber).collect(Collectors.toSet()) : Collections.emptySet();
        }
        return Collections.emptySet();
    }

    /**
     * 根据模板数据、变量解析组织成员范围。
     *
     * @param modelId 模型ID
     * @param templateId 模板ID
     * @param templateData 模板数据
     * @param varValueMap 变量方案
     *
     * @return 组织成员集合。
     */
    private static Set<IDimensionMember> parseOrgMemberRange(Long modelId, Long templateId, String templateData, Map<String, Map<String, String>> varValueMap){
        // The result is never null; empty data, unparseable data and an empty range all return
        // this empty set.
        Set<IDimensionMember> pageViewOrgSet = new HashSet<>(16);
        if (StringUtils.isEmpty(templateData)) {
            return pageViewOrgSet;
        }
        ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(templateData);
        if (templateModel == null) {
            return pageViewOrgSet;
        }
        // Only the id and model id are set on the base info. That is enough for the member lookups
        // below, which read the model id to reach the model cache.
        BgTemplate template = new BgTemplate();
        template.setId(templateId);
        template.setModelID(modelId);
        templateModel.setTemplateBaseInfo(template);

        // Viewpoint members take priority. Row/column members are used only when the viewpoint
        // lookup returns null or an empty set, so the two sources are never merged.
        Set<IDimensionMember> members = getViewMembersFromEBTemplate(templateModel, SysDimensionEnum.Entity.getNumber(), varValueMap);
        if (CollectionUtils.isNotEmpty(members)) {
            pageViewOrgSet.addAll(members);
        } else {
            members = getRowColMembersFromEBTemplate(templateModel, SysDimensionEnum.Entity.getNumber(), varValueMap);
            if (CollectionUtils.isNotEmpty(members)) {
                pageViewOrgSet.addAll(members);
            }
        }
        return pageViewOrgSet;
    }


    /**
     * 从模板设定的业务模型上，取得所有维度的视角
     */
    public static Map<String,Long> getDimensionViewIds(ITemplateModel templateModel){
        // Without a model, base info or template id there is no dataset to read views from, so an
        // empty map is returned.
        if((templateModel == null || templateModel.getTemplateBaseInfo()==null || IDUtils.isNull(templateModel.getTemplateBaseInfo().getId()))){
            return Maps.newHashMap();
        }
        Map<String,Long> dimensionViews = new HashMap<>(32);
        //模型
        Long modelId = templateModel.getTemplateBaseInfo().getModelID();
        // 数据集
        Long datasetId = templateModel.getTemplateBaseInfo().getDatasetID();

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // Starts from the views configured on the template's dataset in the model cache.
        Map<String, Long> viewsByDataSet = modelCache.getViewsByDataSet(datasetId);
        dimensionViews.putAll(viewsByDataSet);
        // Template-level views are applied last, so they override the dataset's value for the same
        // dimension. For example, dataset Entity->100 with template Entity->200 yields
        // Entity->200.
        if(templateModel.getDimemsionViews() !=null && templateModel.getDimemsionViews().size() > 0){
            dimensionViews.putAll(templateModel.getDimemsionViews());
        }
        return dimensionViews;
    }

    /**
     *  description: 获取视角维度成员，支持成员变量
     */
    public static Set<IDimensionMember> getViewMembersFromEBTemplate(ITemplateModel templateModel, String dimNumber, Map<String, Map<String, String>> varValueMap){
        // Returns null, not an empty set, for a missing model or dimension number and for a
        // template without viewpoint members. Callers must treat null as "no members".
        if(templateModel == null){
            return null;
        }
        if(StringUtils.isEmpty(dimNumber)){
            return null;
        }

        if(CollectionUtils.isEmpty(templateModel.getViewpointmembentry())){
            return null;
        }

        // The view chosen for each dimension decides which hierarchy the cache lookups below walk.
        Map<String,Long> dimensionViews = templateModel.getDimensionView();

        IViewPointDimensionEntry viewMem;
        Long modelId = templateModel.getTemplateBaseInfo().getModelID();
        IModelCacheHelper modelCacheHelper = templateModel.getModelCache(modelId);

        Set<IDimensionMember> members = new HashSet<>(16);
        // In fixed templates every matching viewpoint member is looked up in the cache with the
        // ONLY range. A number the cache does not know adds nothing to the result.
        if(templateModel instanceof FixTemplateModel){ //如果是固定模板
            Iterator<IViewPointDimensionEntry> iterator = templateModel.getViewpointmembentry().iterator();
            while(iterator.hasNext()){
                viewMem = iterator.next();
                if(dimNumber.equals(viewMem.getDimension().getNumber())){
                    IDimensionMember member =  viewMem.getMember();
                    //  如果是变量标识
                    if(MapUtils.isNotEmpty(varValueMap)&&TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)){
                        // 替换成员编码为变量方案的实际成员编码。
                        member.setNumber(ReportVarUtil.getRealDimByVar(modelId, member.getNumber(), dimNumber, varValueMap));
                    }
                    List<Member> ms = modelCacheHelper.getMember(dimNumber, dimensionViews.get(dimNumber), member.getNumber(), RangeEnum.ONLY.getIndex());
                    if(ms!=null){
                        ms.forEach(
                                cacheMem->{
                                    members.add(new DefaultDimMember(cacheMem.getId(), cacheMem.getName(), cacheMem.getNumber(), RangeEnum.ONLY.getIndex()));
                                }
                        );
                    }
                }
            }
        }else{
            // In other templates only variables go through the cache. Plain viewpoint members are
            // added as stored, keeping their own range.
            Iterator<IViewPointDimensionEntry> iterator = templateModel.getViewpointmembentry().iterator();
            while(iterator.hasNext()){
                viewMem = iterator.next();
                if(dimNumber.equals(viewMem.getDimension().getNumber())){
                    IDimensionMember member =  viewMem.getMember();
                    //  如果是变量标识
                    if(MapUtils.isNotEmpty(varValueMap)&&TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)){
                        // 替换成员编码为变量方案的实际成员编码。
                        member.setNumber(ReportVarUtil.getRealDimByVar(modelId, member.getNumber(), dimNumber, varValueMap));
                        // Expands the substituted real number with the ONLY range, so a variable
                        // contributes at most the members the cache returns for that single
                        // number.
                        List<Member> ms = modelCacheHelper.getMember(dimNumber, dimensionViews.get(dimNumber), member.getNumber(), RangeEnum.ONLY.getIndex());
                        if(ms!=null){
                            ms.forEach(
                                    cacheMem->{
                                        members.add(new DefaultDimMember(cacheMem.getId(), cacheMem.getName(), cacheMem.getNumber(), RangeEnum.ONLY.getIndex()));
                                    }
                            );
                        }
                    }else{
                        // Added as-is, without a cache check, so this member keeps whatever range
                        // and id the template stored.
                        members.add(viewMem.getMember());
                    }
                }
            }
        }
        return members;
    }

    /**
     *  param:   modelId,templateId,templateModel,dimNumber,varValueMap
     *  return:  members
     *  description: 获取页签成员，支持成员变量
     */
    public static Set<IDimensionMember> getPageMembersFromEBTemplate(Long modelId, Long templateId,ITemplateModel templateModel, String dimNumber, Map<String, Map<String, String>> varValueMap){
        if(templateModel == null){
            return null;
        }
        if(StringUtils.isEmpty(dimNumber)){
            return null;
        }
        // Like the other guards here, a null model id returns null rather than an empty set.
        if(modelId == null)return null;
        Map<String,Long> dimensionViews = templateModel.getDimensionView();
        String dimNum;
        Set<IDimensionMember> members = new HashSet<>(16);

        // Page member lookups go through the model object and ModelCacheServiceHelper, not through
        // IModelCacheHelper as the viewpoint lookups do.
        Model model = templateModel.getModelCache(modelId).getModelobj();
        if(templateModel.getPagemembentry()!=null){
            IPageDimensionEntry pageMem;
            Iterator<IPageDimensionEntry> iterator = templateModel.getPagemembentry().iterator();
            while(iterator.hasNext()){
                pageMem = iterator.next();
                dimNum = pageMem.getDimension().getNumber();
                if(dimNumber.equals(dimNum)){
                    // Every member of every page entry for the dimension is expanded, and all
                    // results are merged into one set.
                    for(IDimensionMember mem : pageMem.getMembers()){
                        //  如果是变量标识
                        if(MapUtils.isNotEmpty(varValueMap)&&TemplateVarCommonUtil.checkIsVar(mem.getNumber(), dimNum)){
                            // 替换成员编码为变量方案的实际成员编码。
                            mem.setNumber(ReportVarUtil.getRealDimByVar(modelId, mem.getNumber(), dimNum, varValueMap));
                        }
                        // Uses each member's own scope instead of ONLY, so one page member can
                        // expand into several cache members. Each result is then stored with the
                        // ONLY range.
                        List<Member> cacheMembers= ModelCacheServiceHelper.getMember(model,dimNumber,dimensionViews.get(dimNumber),mem.getNumber(),mem.getScope());
                        for(Member m:cacheMembers){
                            members.add(new DefaultDimMember(m.getId(), m.getName(), m.getNumber(), RangeEnum.ONLY.getIndex()));
                        }
                    }
                }
            }
        }
        return members;
    }

    /**
     * 获取行列维成员
     */
    private static Set<IDimensionMember> getRowColMembersFromEBTemplate(ITemplateModel templateModel, String dimNumber, Map<String, Map<String, String>> varValueMap) {

        // Returns null for a missing model or dimension number. For a template that is neither
        // fixed nor has a partition setting, it returns an empty set.
        if(templateModel == null){
            return null;
        }
        if(StringUtils.isEmpty(dimNumber)){
            return null;
        }

        Map<String,Long> dimensionViews = templateModel.getDimensionView();

        Long modelId = templateModel.getTemplateBaseInfo().getModelID();
        IModelCacheHelper modelCacheHelper = templateModel.getModelCache(modelId);

        // The property cache is needed to resolve property-type range entries into members.
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);

        Set<IDimensionMember> members = new HashSet<>(16);
        // For fixed templates, excluded numbers are gathered across all range entries of the
        // dimension and removed only at the end. An exclusion therefore wins no matter which entry
        // lists it first.
        Set<String> removeMemberSet = new HashSet<>(16);

        if (templateModel instanceof FixTemplateModel) { //如果是固定模板
            // Gives the row/column members of the requested dimension together with their scope.
            Collection<kd.epm.eb.common.model.Member> memWithScope = templateModel.retrieveRowColMembersWithScope().get(dimNumber);
            if (CollectionUtils.isNotEmpty(memWithScope)) {
                memWithScope.forEach(m -> {

                    // 排除系统变量类型的范围值
                    if (TemplateVarCommonUtil.checkIsSysVar(m.getNumber(), m.getId(), m.getType())) {
                        // Inside forEach, return skips only this entry; system-variable ranges
                        // contribute nothing.
                        return;
                    }

                    if (MapUtils.isNotEmpty(varValueMap) && TemplateVarCommonUtil.checkIsVar(m.getNumber(), dimNumber)) {
                        // 设置真正的成员。
                        m.setNumber(ReportVarUtil.getRealDimByVar(modelId, m.getNumber(), dimNumber, varValueMap));
                    }
                    List<Member> memberList;
                    // Property-type entries are resolved through the property value's long number
                    // to the members carrying that value, within the template's dataset.
                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                        memberList = TemplatePropHelper.getInstance().getByPropValueLongNumberPropMemberList(memberPropCache, modelCacheHelper, dimNumber,
                                dimensionViews.get(dimNumber), m.getLongNumber(), templateModel.getDatasetIdLong());
                    } else {
                        memberList = modelCacheHelper.getMember(dimNumber, dimensionViews.get(dimNumber), m.getNumber(), m.getRange());
                    }
                    if (CollectionUtils.isNotEmpty(memberList)) {
                        // Excluded entries only record numbers. Included entries become ONLY-range
                        // members.
                        if (m.isExclude()) {
                            removeMemberSet.addAll(memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                        } else {
                            members.addAll(memberList.stream().map(member ->
                                    new DefaultDimMember(member.getId(), member.getName(), member.getNumber(), RangeEnum.ONLY.getIndex())).collect(Collectors.toSet()));
                        }
                    }
                });
                //存在剔除成员时，在此作剔除处理
                if (CollectionUtils.isNotEmpty(removeMemberSet)) {
                    // For example, an include entry giving A, A1 and A2 and an exclude entry
                    // giving A2 leave A and A1.
                    members.removeIf(member -> removeMemberSet.contains(member.getNumber()));
                }

            }
        } else if (templateModel.getPartitionSetting() != null) {
            // Tracks whether any row entry names the dimension, even one whose members resolve to
            // nothing.
            boolean containDimBoolean = false;
            //优先从行区域查找
            List<RowColPartition> partitions = templateModel.getPartitionSetting().getRowPartition();
            // Every matching entry in every row partition is parsed, and all of them are merged
            // into the same members set.
            for (RowColPartition p : partitions) {
                List<IRowColDimensionEntry> entries = p.getRowColDimensionEntries();
                if (entries != null) {
                    for (IRowColDimensionEntry e : entries) {
                        if (dimNumber.equals(e.getDimension().getNumber())) {
                            if (!containDimBoolean) {
                                containDimBoolean = true;
                            }
                            parseDimensionEntry(templateModel, members, dimNumber, varValueMap, dimensionViews, modelId, modelCacheHelper, e, memberPropCache);
                        }
                    }
                }
            }

            // Column partitions are searched only when no row partition mentions the dimension, so
            // the dimension is never read from both axes.
            if (!containDimBoolean) {
                //如果没有找到，再从列区域查找
                partitions = templateModel.getPartitionSetting().getColPartition();
                for (RowColPartition p : partitions) {
                    List<IRowColDimensionEntry> entries = p.getRowColDimensionEntries();
                    if (entries != null) {
                        for (IRowColDimensionEntry e : entries) {
                            if (dimNumber.equals(e.getDimension().getNumber())) {
                                parseDimensionEntry(templateModel, members, dimNumber, varValueMap, dimensionViews, modelId, modelCacheHelper, e, memberPropCache);
                            }
                        }
                    }
                }
            }
        }
        return members;
    }

    /**
     * Resolves one row/column entry into members and adds them to the shared members set.
     * Exclusions and the intersection setting apply within this entry only.
     */
    private static void parseDimensionEntry(ITemplateModel templateModel, Set<IDimensionMember> members, String dimNumber, Map<String, Map<String, String>> varValueMap, Map<String, Long> dimensionViews, Long modelId, IModelCacheHelper modelCacheHelper, IRowColDimensionEntry e, MemberPropCache memberPropCache) {
        Set<Member> totalMemberSet = new HashSet<>(16);
        Set<String> memberSet = new HashSet<>(16);
        Set<String> propMemberSet = new HashSet<>(16);
        Set<String> removeMemberSet = new HashSet<>(16);
        //成员与属性成员取交集的开关，未设置时取并集
        boolean containMemberBoolean = false;
        boolean containPropBoolean = false;
        // Intersection mode is enabled only by the exact setting string "intersection"; any other
        // value means union.
        boolean intersectionBoolean = "intersection".equals(e.getPropSettingString());

        for (IDimensionMember member : e.getMembers()) {
            // 排除系统变量类型的范围值
            if (TemplateVarCommonUtil.checkIsSysVar(member.getNumber(), member.getId(), member.getType())) {
                continue;
            }
            //  如果是变量标识
            if (MapUtils.isNotEmpty(varValueMap) && TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)) {
                // 替换成员编码为变量方案的实际成员编码。
                member.setNumber(ReportVarUtil.getRealDimByVar(modelId, member.getNumber(), dimNumber, varValueMap));
            }
            List<Member> memberList;
            // Property entries resolve by the property value's id or number. Other entries expand
            // the member number over its scope.
            if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
                if (!containPropBoolean) {
                    containPropBoolean = true;
                }
                memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCacheHelper, dimNumber,
                        dimensionViews.get(dimNumber), member.getId(), member.getNumber(), templateModel.getDatasetIdLong());
            } else {
                if (!containMemberBoolean) {
                    containMemberBoolean = true;
                }
                memberList = modelCacheHelper.getMember(dimNumber, dimensionViews.get(dimNumber), member.getNumber(), member.getScope());
            }
            if (CollectionUtils.isNotEmpty(memberList)) {
                // Numbers are compared from here on, because the cache Member objects are combined
                // from several lookups.
                Set<String> memberNumberStringSet = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                if (member.getIsExclude()) {
                    removeMemberSet.addAll(memberNumberStringSet);
                } else {
                    // In intersection mode, numbers are kept apart by kind so they can be
                    // intersected later. totalMemberSet still collects every included member
                    // either way.
                    if (intersectionBoolean) {
                        if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
                            propMemberSet.addAll(memberNumberStringSet);
                        } else {
                            memberSet.addAll(memberNumberStringSet);
                        }
                    }
                    totalMemberSet.addAll(memberList);
                }
            }
        }
        // For example, plain entries giving {A,B,C} and property entries giving {B,C,D} leave
        // memberSet as {B,C}, so the total {A,B,C,D} is cut to B and C. With only one kind
        // present, the union is kept.
        if (intersectionBoolean && containMemberBoolean && containPropBoolean) {
            memberSet.retainAll(propMemberSet);
            totalMemberSet.removeIf(item -> !memberSet.contains(item.getNumber()));
        }
        //如果存在剔除成员，做剔除成员逻辑
        if (CollectionUtils.isNotEmpty(totalMemberSet) && CollectionUtils.isNotEmpty(removeMemberSet)) {
            // Exclusions are applied after the intersection, so an excluded number is removed even
            // if both kinds include it.
            totalMemberSet.removeIf(item -> removeMemberSet.contains(item.getNumber()));
        }
        // Each surviving cache member is added to the caller's set with the ONLY range. The
        // entry's scope has already been expanded at this point.
        totalMemberSet.forEach(cacheMem->{
           members.add(new DefaultDimMember(cacheMem.getId(), cacheMem.getName(), cacheMem.getNumber(), RangeEnum.ONLY.getIndex()));
        });
    }
}

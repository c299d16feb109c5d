/*
 * Reads a template record by id, parses its stored data into a template model, and collects the
 * dimension members it uses. The result holds viewpoint members, page members, row/column members
 * per area, and row member tuples per area. getMemberRel drives the work. The viewpoint, page and
 * row/column collectors fill maps keyed by dimension number and share one varDimSet: any member
 * entry that is a variable is skipped rather than expanded, and only its dimension is recorded.
 * getAreaRowColMemberRel branches on the model class. Fixed models read row tuples from the cells
 * of each area sheet; default models build cartesian products of each row partition's expanded
 * members.
 */
package kd.epm.eb.spread.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

import org.apache.commons.collections4.CollectionUtils;

public class TemplateMemberRelHelper {
    /**
     * Builds the complete TemplateMemberModel. If the stored data does not parse to a model, the
     * result carries only the template type. The three collectors called below all add to
     * varDimSet, so it is stored on the result only after all of them have run.
     */
    public static TemplateMemberModel getMemberRel(Long modelId, Long templateId) {
        DynamicObject template = BusinessDataServiceHelper.loadSingle("eb_templateentity", "id,data,templatetype", new QFBuilder("id", "=", templateId).toArray());
        String templateData = template.getString("data");
        TemplateMemberModel templateMemberModel = new TemplateMemberModel();
        String templateType = template.getString("templatetype");
        templateMemberModel.setTemplateType(templateType);
        ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(templateData);
        if (templateModel == null) {
            return templateMemberModel;
        }
        // One cache handle for the model is shared by every expansion below, so member lookups and
        // views come from the same model.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        //获取报表中使用的变量维度
        Set<String> varDimSet = new HashSet(16);
        Map<String, Set<String>> viewMember = getViewMember(templateModel, varDimSet);
        Map<String, Set<String>> pageMember = getPageMember(templateModel, modelCache, varDimSet);
        Map<String, Set<String>> rowColMember = new HashMap(16);
        // Outer keys are area keys: the start of each fixed area range, or the single key "row"
        // for a default model. Inner maps go from dimension number to member numbers.
        Map<String, Map<String, Set<String>>> areaRowColMember = getRowColMember(templateModel, modelCache, varDimSet);
        // For dynamic templates every partition shares one merged map; the sets of areas that list
        // the same dimension are merged.
        areaRowColMember.values().forEach(areaMember -> areaMember.forEach((dimNumber, memberSet) ->
                rowColMember.computeIfAbsent(dimNumber, k -> new HashSet(16)).addAll(memberSet)));
        // Relations are built separately from the member maps and then linked to them, so each
        // AreaMemberRel gets its member map attached here.
        List<TemplateMemberModel.AreaMemberRel> areaRowColMemberRel = getAreaRowColMemberRel(templateModel, modelCache);
        areaRowColMemberRel.forEach(areaMemberRel -> {
            if (BgTemplateTypeEnum.DYNAMIC.getNumber().equals(templateType)) {
                areaMemberRel.setRowColMember(rowColMember);
            } else {
                // For non-dynamic templates the relation's area index must equal a key of
                // areaRowColMember. For fixed areas both come from the text before ':' in the same
                // area range, so they match.
                Map<String, Set<String>> memMap = areaRowColMember.get(areaMemberRel.getAreaIndex());
                areaMemberRel.setRowColMember(memMap);
            }
        });
        templateMemberModel.setViewMember(viewMember);
        templateMemberModel.setPageMember(pageMember);
        templateMemberModel.setRowColMember(rowColMember);
        templateMemberModel.setAreaMemberRelList(areaRowColMemberRel);
        templateMemberModel.setVarDimSet(varDimSet);
        return templateMemberModel;
    }

    /**
     * Maps each viewpoint dimension to a one-element set holding its member number. A later entry
     * for the same dimension replaces the earlier one. With no viewpoint entries it returns the
     * shared immutable empty map, so callers must not add to that result.
     */
    public static Map<String, Set<String>> getViewMember(ITemplateModel templateModel, Set<String> varDimSet) {
        if (CollectionUtils.isEmpty(templateModel.getViewpointmembentry())) {
            return Collections.emptyMap();
        }
        Map<String, Set<String>> memberMap = new HashMap(templateModel.getViewpointmembentry().size());
        for (IViewPointDimensionEntry viewMem : templateModel.getViewpointmembentry()) {
            String dimNumber = viewMem.getDimension().getNumber();
            IDimensionMember member = viewMem.getMember();
            //判断是否是变量
            if (TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)) {
                varDimSet.add(dimNumber);
                continue;
            }
            // Variable members were skipped above, so a dimension whose viewpoint member is a
            // variable has no key here and appears only in varDimSet.
            memberMap.put(dimNumber, Sets.newHashSet(member.getNumber()));
        }
        return memberMap;
    }

    /**
     * Expands each page member through the model cache, using the member's number, its scope, and
     * the view configured for the dimension. The returned member numbers are collected per
     * dimension. If no view is configured, viewId is null and is passed to the cache as is.
     */
    public static Map<String, Set<String>> getPageMember(ITemplateModel templateModel, IModelCacheHelper modelCache, Set<String> varDimSet) {
        if (CollectionUtils.isEmpty(templateModel.getPagemembentry())) {
            return Collections.emptyMap();
        }
        Map<String, Long> dimensionViews = templateModel.getDimemsionViews();
        Map<String, Set<String>> memberMap = new HashMap(templateModel.getPagemembentry().size());
        for (IPageDimensionEntry pageMem : templateModel.getPagemembentry()) {
            String dimNumber = pageMem.getDimension().getNumber();
            List<IDimensionMember> members = pageMem.getMembers();
            Long viewId = dimensionViews.get(dimNumber);
            // The set is created before the members are read, so a dimension whose page members
            // are all variables still appears with an empty set.
            Set<String> memNumberSet = memberMap.computeIfAbsent(dimNumber, k -> new HashSet(16));
            for (IDimensionMember member : members) {
                //判断是否是变量
                if (TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)) {
                    varDimSet.add(dimNumber);
                    continue;
                }
                List<Member> memberList = modelCache.getMember(dimNumber, viewId, member.getNumber(), member.getScope());
                Set<String> numberSet = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                memNumberSet.addAll(numberSet);
            }
        }
        return memberMap;
    }

    /**
     * Builds per-area row/column member sets. For a FixTemplateModel, each area range such as
     * "B3:D8" is keyed by "B3". For a DefaultTemplateModel, everything goes under "row". Any other
     * model class gets an empty map. Property-type members resolve to the members that reference
     * that property value; all other members expand through the cache by number and range.
     */
    public static Map<String, Map<String, Set<String>>> getRowColMember(ITemplateModel templateModel, IModelCacheHelper modelCache, Set<String> varDimSet) {
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        Map<String, Long> dimensionViews = templateModel.getDimemsionViews();
        Map<String, Map<String, Set<String>>> areaMemberMap = new HashMap(8);
        if (templateModel instanceof FixTemplateModel) {
            if (CollectionUtils.isEmpty(templateModel.getAreaRanges())) {
                // This empty map is immutable, unlike the mutable map returned for the other
                // cases.
                return Collections.emptyMap();
            }
            FixTemplateModel fixTemplateModel = (FixTemplateModel) templateModel;
            for (IMultiAreaSetting multiAreaSetting : fixTemplateModel.getAreaRanges()) {
                String areaIndex = multiAreaSetting.getAreaRange().split(":")[0];
                // Two area ranges that start at the same cell share one key, so their members
                // merge into one map.
                Map<String, Set<String>> memberMap = areaMemberMap.computeIfAbsent(areaIndex, k -> new HashMap(16));
                Map<String, Collection<kd.epm.eb.common.model.Member>> rowColMemberMap = fixTemplateModel.retrieveRowColMembersWithScope(areaIndex);
                rowColMemberMap.forEach((dimNumber, memberSet) -> {
                    // The view is looked up per area, so the same dimension may expand differently
                    // in different areas.
                    Long viewId = DimensionViewServiceHelper.getViewId(dimensionViews, dimNumber, areaIndex);
                    Set<String> memNumberSet = memberMap.computeIfAbsent(dimNumber, k -> new HashSet(16));
                    Set<String> exMember = new HashSet(16);
                    Set<String> tempMember = new HashSet(16);
                    // Included and excluded members are gathered first and subtracted only after
                    // the loop, so the order of entries does not matter. Example: include {A,B,C}
                    // and exclude {B}; this yields {A,C}.
                    memberSet.forEach(member -> {
                        boolean exclude = member.isExclude(); // 排除
                        //判断是否是变量
                        if (TemplateVarCommonUtil.checkIsVar(member.getNumber(), dimNumber)) {
                            varDimSet.add(dimNumber);
                            // return only leaves this lambda call, so it skips just the variable
                            // member and goes on with the next one.
                            return;
                        }
                        //属性
                        if (RangeF7PropertyCataEnum.Property.getIndex().equals(member.getType())) {
                            Set<String> refMembers = memberPropCache.getRefMembersByLongNumber(dimNumber, member.getLongNumber());
                            if (CollectionUtils.isNotEmpty(refMembers)) {
                                if (exclude) {
                                    exMember.addAll(refMembers);
                                } else {
                                    tempMember.addAll(refMembers);
                                }
                            }
                        } else {
                            List<Member> memberList = modelCache.getMember(dimNumber, viewId, member.getNumber(), member.getRange());
                            Set<String> numberSet = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                            if (exclude) {
                                exMember.addAll(numberSet);
                            } else {
                                tempMember.addAll(numberSet);
                            }
                        }
                    });
                    //有需要排除的成员
                    if (CollectionUtils.isNotEmpty(exMember)) {
                        // Exclusion is applied within a single dimension of a single area. It does
                        // not remove numbers that another area range with the same key already
                        // added to memNumberSet.
                        tempMember.removeAll(exMember);
                    }
                    if (CollectionUtils.isNotEmpty(tempMember)) {
                        memNumberSet.addAll(tempMember);
                    }
                });
            }
        } else if (templateModel instanceof DefaultTemplateModel) {
            DefaultTemplateModel defaultTemplateModel = (DefaultTemplateModel) templateModel;
            Map<String, Collection<String>> dimensionMembersWithScope = new HashMap<>(16);
            Map<String, Long> busModelViews = new HashMap<>(16);
            // Views tied to the dataset are loaded only when the template has a dataset id.
            // Otherwise an empty view map is passed on.
            Long datasetId = templateModel.getDatasetIdLong();
            if (IDUtils.isNotNull(datasetId)) {
                busModelViews = modelCache.getViewsByDataSet(datasetId);
            }
            // The call fills dimensionMembersWithScope with member numbers per dimension. The
            // numbers are then filtered for variables and copied into the single "row" area.
            defaultTemplateModel.retrieveRowAndColQuoteMembersWithChildren(dimensionMembersWithScope, modelCache, memberPropCache, Boolean.TRUE, busModelViews, datasetId, null);
            Map<String, Set<String>> memberMap = areaMemberMap.computeIfAbsent("row", k -> new HashMap(16));
            addMemberNumber(varDimSet, dimensionMembersWithScope, memberMap);
        }
        return areaMemberMap;
    }

    /**
     * Copies each dimension's member numbers into memberMap, creating the dimension's set even
     * when every number is a variable. Variable numbers are left out, and their dimension is added
     * to varDimSet.
     */
    public static void addMemberNumber(Set<String> varDimSet, Map<String, Collection<String>> dimensionMembersWithScope, Map<String, Set<String>> memberMap) {
        for (Map.Entry<String, Collection<String>> entry : dimensionMembersWithScope.entrySet()) {
            String dimNumber = entry.getKey();
            Set<String> memNumberSet = memberMap.computeIfAbsent(dimNumber, k -> new HashSet(16));
            for (String memberNumberString : entry.getValue()) {
                //判断是否是变量
                if (TemplateVarCommonUtil.checkIsVar(memberNumberString, dimNumber)) {
                    varDimSet.add(dimNumber);
                    continue;
                }
                memNumberSet.add(memberNumberString);
            }
        }
    }

    /**
     * Returns one AreaMemberRel per fixed area range, or one per row partition of a default model.
     * It returns an empty list for a null model or any other model class.
     */
    public static List<TemplateMemberModel.AreaMemberRel> getAreaRowColMemberRel(ITemplateModel templateModel, IModelCacheHelper modelCache) {
        if (templateModel == null) {
            return Collections.emptyList();
        }
        List<TemplateMemberModel.AreaMemberRel> areaMemberRelList = new ArrayList(8);
        if (templateModel instanceof FixTemplateModel) {
            getFixAreaMemberRelList(templateModel, areaMemberRelList);
        } else if (templateModel instanceof DefaultTemplateModel) {
            getDynamicAreaMemberRelList(templateModel, modelCache, areaMemberRelList);
        }
        return areaMemberRelList;
    }

    /**
     * For each row partition, named "r0", "r1" and so on in order, each dimension entry is
     * expanded to a final member set. The sets are combined into every possible row tuple.
     * Variable members are skipped here without touching varDimSet.
     */
    private static void getDynamicAreaMemberRelList(ITemplateModel templateModel, IModelCacheHelper modelCache, List<TemplateMemberModel.AreaMemberRel> areaMemberRelList) {
        // A model with no partition setting adds no relations, leaving the list empty.
        if (templateModel.getPartitionSetting() == null) return;
        Map<String, Long> dimensionViews = templateModel.getDimensionView();
        int rowPartIndex = 0;
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
        for (RowColPartition partition : templateModel.getPartitionSetting().getRowPartition()) {
            // The partition name is also the key used to look up the view for each dimension.
            String rowPart = "r" + (rowPartIndex++);
            List<String> rowDims = new ArrayList(partition.getRowColDimensionEntries().size() + 1);
            List<List<String>> dimMemNumberList = new ArrayList(partition.getRowColDimensionEntries().size() + 1);
            for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                String dimNumber = entry.getDimension().getNumber();
                rowDims.add(dimNumber);
                Long viewId = DimensionViewServiceHelper.getViewId(dimensionViews, dimNumber, rowPart);
                Set<String> memberSet = new HashSet(16);
                Set<String> propMemberSet = new HashSet(16);
                Set<String> removeMemberSet = new HashSet(16);
                boolean containMemberBoolean = false;
                boolean containPropBoolean = false;
                // The two flags record whether any property entry or any plain member entry was
                // seen. They are set before the exclude check, so excluded entries count too.
                // TemplatePropHelper receives them together with the separate include, property
                // and exclude sets to produce the final set.
                for (IDimensionMember m : entry.getMembers()) {
                    String memNumber = m.getNumber();
                    //排除变量的
                    if (TemplateVarCommonUtil.checkIsVar(memNumber, dimNumber)) {
                        continue;
                    }
                    List<Member> memberList;
                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                        if (!containPropBoolean) {
                            containPropBoolean = true;
                        }
                        memberList = TemplatePropHelper.getInstance().getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumber, viewId, m.getId(), m.getNumber(), templateModel.getDatasetIdLong());
                    } else {
                        if (!containMemberBoolean) {
                            containMemberBoolean = true;
                        }
                        memberList = modelCache.getMember(dimNumber, viewId, memNumber, m.getScope());
                    }
                    // Excluded entries go only to removeMemberSet, property entries only to
                    // propMemberSet, and all others to memberSet. The continue statements keep
                    // each number set out of the other sets.
                    Set<String> memberNumberStringSet = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());

                    if (m.getIsExclude()) {
                        removeMemberSet.addAll(memberNumberStringSet);
                        continue;
                    }

                    if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType())) {
                        propMemberSet.addAll(memberNumberStringSet);
                        continue;
                    }

                    memberSet.addAll(memberNumberStringSet);
                }
                Set<String> propSettingAndRemoveResultSet = TemplatePropHelper.getInstance().getPropSettingAndRemoveResultSet(
                        entry.getPropSettingString(), memberSet, propMemberSet, removeMemberSet, containMemberBoolean, containPropBoolean);
                dimMemNumberList.add(new ArrayList<>(propSettingAndRemoveResultSet));
            }
            // The metric dimension, when the partition has metric members, is always the last
            // element of rowDims. Its members are used by number without expansion.
            if (!partition.getMetricDimMmebers().isEmpty()) {
                String metricDimNumber = SysDimensionEnum.Metric.getNumber();
                rowDims.add(metricDimNumber);
                Set<String> memNumbers = new HashSet(8);
                for (IDimensionMember m : partition.getMetricDimMmebers()) {
                    String memNumber = m.getNumber();
                    //排除变量的
                    if (TemplateVarCommonUtil.checkIsVar(memNumber, metricDimNumber)) {
                        continue;
                    }
                    memNumbers.add(memNumber);
                }
                dimMemNumberList.add(new ArrayList<>(memNumbers));
            }
            // Each tuple has one member per dimension, in rowDims order. Example: Entity {E1,E2}
            // and Account {A1} give [E1,A1] and [E2,A1]. The order inside each list follows
            // HashSet iteration, and if any dimension's set is empty the product has no tuples at
            // all.
            List<List<String>> memRelList = Lists.cartesianProduct(dimMemNumberList);
            List<String[]> rowMemberRelList = memRelList.stream().map(rowMemList -> rowMemList.toArray(new String[0])).collect(Collectors.toList());
            TemplateMemberModel.AreaMemberRel areaMemberRel = new TemplateMemberModel.AreaMemberRel();
            areaMemberRel.setAreaIndex(rowPart);
            // The relation is added to the list before its fields are set. The list holds the same
            // object, so the later setters still apply.
            areaMemberRelList.add(areaMemberRel);
            areaMemberRel.setRowMemberRelDims(rowDims);
            areaMemberRel.setRowMemberRelList(rowMemberRelList);
        }
    }

    /**
     * Creates one relation per area range, keyed by the text before ':'. A floating area
     * (getFloatOnWhere not -1) gets only its float position and no tuples. For other areas, each
     * sheet row is scanned for a complete tuple of row-dimension members.
     */
    private static void getFixAreaMemberRelList(ITemplateModel templateModel, List<TemplateMemberModel.AreaMemberRel> areaMemberRelList) {
        if (CollectionUtils.isEmpty(templateModel.getAreaRanges())) {
            return;
        }
        FixTemplateModel fixTemplateModel = (FixTemplateModel) templateModel;
        for (IMultiAreaSetting multiAreaSetting : fixTemplateModel.getAreaRanges()) {
            String areaIndex = multiAreaSetting.getAreaRange().split(":")[0];
            TemplateMemberModel.AreaMemberRel areaMemberRel = new TemplateMemberModel.AreaMemberRel();
            areaMemberRel.setAreaIndex(areaIndex);
            areaMemberRelList.add(areaMemberRel);

            if (multiAreaSetting.getFloatOnWhere() != -1) {
                areaMemberRel.setFloatOnWhere(multiAreaSetting.getFloatOnWhere());
                continue;
            }
            List<String> rowDims = multiAreaSetting.getRowdims();
            // The set is used only for fast membership checks on each cell's dimension; the row
            // dimension order still comes from rowDims.
            Set<String> rowDimSet = new HashSet(rowDims);
            int rowDimSize = rowDims.size();
            List<String[]> rowMemberRelList = new ArrayList(20);
            areaMemberRel.setRowMemberRelDims(rowDims);
            // The list is attached before it is filled, so rows added in the loop below appear on
            // the relation.
            areaMemberRel.setRowMemberRelList(rowMemberRelList);
            ISheet areaSheet = multiAreaSetting.getAreaSheet();
            for (int i = 0; i < areaSheet.getMaxRowCount(); i++) {
                List<ECell> row = areaSheet.getRow(i);
                int arrIndex = 0;
                // A new array is allocated for each row, so arrays already kept in
                // rowMemberRelList are not overwritten.
                String[] memRelArr = new String[rowDimSize];
                for (ECell cell : row) {
                    Object isProperty = cell.getUserObject("isproperty");
                    // Property cells and cells without dimension or member data are skipped, and
                    // the scan continues to the next cell in the row.
                    if (Objects.equals("1", isProperty)) {
                        continue;
                    }
                    Object dimNumberValue = cell.getUserObject("dimnumber");
                    Object memNumberValue = cell.getUserObject("number");
                    if (dimNumberValue == null || memNumberValue == null) {
                        continue;
                    }
                    String dimNumber = String.valueOf(dimNumberValue);
                    String memNumber = String.valueOf(memNumberValue);
                    //排除变量的
                    if (TemplateVarCommonUtil.checkIsVar(memNumber, dimNumber) || !rowDimSet.contains(dimNumber)) {
                        // A variable member, or a cell of a dimension that is not a row dimension,
                        // ends the scan of this row. A row that is cut off this way before every
                        // slot is filled is dropped below.
                        break;
                    }
                    // Slots fill in cell order from left to right, not in rowDims order. Example:
                    // with rowdims [Entity, Account] and cells Entity E1 then Account A1, the row
                    // becomes ["E1","A1"].
                    memRelArr[arrIndex++] = memNumber;
                    if (arrIndex >= rowDimSize) {
                        break;
                    }
                }
                // Only rows that filled every slot are kept; a partly filled row is discarded.
                if (arrIndex == rowDimSize) {
                    rowMemberRelList.add(memRelArr);
                }
            }
        }
    }
}

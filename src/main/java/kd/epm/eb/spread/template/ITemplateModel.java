/*
 * Contract for a report template's full model. It covers the viewpoint, page, page-property and
 * hidden dimension entries, along with the area, partition and header settings. It also covers
 * styles, dimension views, formulas and links, plus queries that resolve the members the template
 * refers to. Default methods give an empty area list and derive the template and dataset ids from
 * the BgTemplate base info. Those ids are null when the base info is missing. TemplateFactory
 * picks the implementing class, and TemplateModelJSONUtil rebuilds one from stored JSON.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.rule.relation.pojo.TemplateTaskMemberDto;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.headerarea.IHeaderAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.pageprop.IPageDimPropEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spread.style.StyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 模板模型：动态模板 {@link DefaultTemplateModel}，固定模板 FixTemplateModel。
 */
public interface ITemplateModel extends Serializable {

    /**
     * Each entry list comes with a single add method and a bulk add method; how duplicates are
     * handled is up to the implementation.
     */
    List<IViewPointDimensionEntry> getViewpointmembentry();
    void addViewpointmembentry(IViewPointDimensionEntry viewpointmembentry);
    void addViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys);

    List<IPageDimensionEntry> getPagemembentry();
    void addPagemembentry(IPageDimensionEntry pagemembentry);
    void addPagemembentrys(List<IPageDimensionEntry> pagemembentrys);

    List<IPageDimPropEntry> getPagemembpropentry();
    void addPagemembpropentry(IPageDimPropEntry pageDimPropEntry);
    void addPagemembpropentrys(List<IPageDimPropEntry> pageDimPropEntries);

    /**
     * Hidden dimensions reuse the viewpoint entry type, not a type of their own.
     */
    List<IViewPointDimensionEntry> getHidedimentry();
    void addHidedimentry(IViewPointDimensionEntry hidedimentry);
    void addHidedimentrys(List<IViewPointDimensionEntry> hidedimentrys);

    void setModelId(Long modelid);
    /**
     * Boxed, so it may be null. It is separate from the modelID held in BgTemplate.
     */
    Long getModelId();

    IAreaRangeEntry getAreaRangeEntry();
    void setAreaRangeEntry(IAreaRangeEntry areaRangeEntry);

    /**
     * Both id-deriving default methods depend on this value, so returning null makes both yield
     * null.
     */
    BgTemplate getTemplateBaseInfo();
    void setTemplateBaseInfo(BgTemplate templateBaseInfo);

    IPartitionSetting getPartitionSetting();
    void setPartitionSetting(IPartitionSetting partitionSetting);

    IHeaderAreaSetting getHeadAreaSetting();
    void setHeadAreaSetting(IHeaderAreaSetting headAreaSetting);

    StyleInfo getStyleInfo();
    void setStyleInfo(StyleInfo styleInfo);

    /**
     * Hidden dimensions are also exposed as plain strings, next to the entry list from
     * getHidedimentry.
     */
    List<String> getHideDimStringList();
    void setHideDimStringList(List<String> hideDimStringList);

    List<String> getSysCurVarDims();
    void setSysCurVarDims(List<String> sysCurVarDims);

    List<MetricCellStyleInfo> getMetricCellStyleInfo();
    void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo);

    /**
     * A stored map, unlike getDimensionView, which merges dataset views with the template's own
     * and lets the template win.
     */
    Map<String, Long> getDimemsionViews();
    void setDimemsionViews(Map<String, Long> dimemsionViews);

    boolean getIsHideMetric();
    void setIsHideMetric(boolean isHideMetric);

    Map<String, Map<String, String>> getFormulaMap();
    void setFormulaMap(Map<String, Map<String, String>> formulaMap);

    Map<String, Map<String, String>> getOutAreaHyperLink();
    void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink);

    List<String> getFilterDims();
    void setFilterDims(List<String> filterDims);

    /** 行列维度（含指标维） */
    List<String> getRowcolDims();

    /**
     * The retrieve methods compute member sets from the template rather than return stored fields.
     * The WithScope variants return Member objects instead of strings.
     */
    Map<String, Collection<String>> retrieveQuoteMembers();
    Map<String, Collection<Member>> retrieveQuoteMembersWithScope();
    Map<String, Collection<Member>> retrieveRowColMembersWithScope();

    /**
     * The longer overload also takes a property cache and a flag for non-leaf members; the shorter
     * one takes only the model id and variable values.
     */
    Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, MemberPropCache memberPropCache,
            Map<String, Map<String, String>> varValueMap, Boolean includeNotLeaf);
    Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, Map<String, Map<String, String>> varValueMap);

    /**
     * Deprecated, so new code should not depend on it.
     */
    @Deprecated
    Map<String, Map<Long, Collection<String>>> retrieveQuoteMembersWithViewInfo();

    /**
     * The ByColumn variants return a list of maps, each from a string key to a set of task member
     * DTOs.
     */
    List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId,
            MemberPropCache memberPropCache, Map<String, Map<String, String>> varValueMap);
    List<Map<String, Set<TemplateTaskMemberDto>>> retrieveQuoteMembersWithChildrenByColumn(long modelId,
            Map<String, Map<String, String>> varValueMap);

    /**
     * Builds report relations from the model, property cache and variable values, grouped under
     * string keys.
     */
    Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache,
            Map<String, Map<String, String>> varValues);

    /**
     * Takes the model id as an argument instead of reading getModelId.
     */
    IModelCacheHelper getModelCache(Long modelId);

    /** 维度视图：数据集上的视图，模板设置的视图优先 */
    Map<String, Long> getDimensionView();

    /** 固定模板的区域，动态模板没有 */
    default List<IMultiAreaSetting> getAreaRanges() {
        // Collections.emptyList is immutable, so callers must not add to the default result.
        return Collections.emptyList();
    }

    default Long getTemplateIdLong() {
        // No base info gives a null id instead of an exception.
        return getTemplateBaseInfo() == null ? null : getTemplateBaseInfo().getId();
    }

    default Long getDatasetIdLong() {
        // Same null rule. It is also null when the base info has no dataset id.
        return getTemplateBaseInfo() == null ? null : getTemplateBaseInfo().getDatasetID();
    }

    /** 表格序列化串，取自模板的 spreadserial */
    String getSpreadSerilal();
    void setSpreadSerilal(String spreadSerial);
}

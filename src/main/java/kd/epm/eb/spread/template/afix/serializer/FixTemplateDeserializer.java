/*
 * Jackson deserializer that rebuilds a FixTemplateModel from one JSON tree. deserialize reads the
 * whole tree once and fills the template-level sections: hidden, viewpoint and page dimensions,
 * base info, metric styles, row and column dimensions, areas, dimension views, formulas,
 * out-of-area links and filter dimensions. Each area goes through readArea, which uses
 * readFloatInfo, readTitle and readRowSeq. Most reads use path(); a missing key then gives a
 * missing node that iterates as empty and yields null text, 0 or false.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetDeSerializer;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Reads the JSON that FixTemplateSerializer writes back into a FixTemplateModel. Sections the
 * writer leaves out stay empty (or null where the model's default is null).
 */
public class FixTemplateDeserializer extends JsonDeserializer<FixTemplateModel> {

    @Override
    public FixTemplateModel deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // readTree consumes the whole object, so every later read works on the in-memory tree in
        // any order.
        JsonNode node = p.getCodec().readTree(p);
        FixTemplateModel model = new FixTemplateModel();
        model.addHidedimentrys(readDimEntrys(node.path("hidentry")));
        model.addViewpointmembentry(readDimEntrys(node.path("viewentry")));
        // Each page entry gets its own DefaultPageDimensionEntry and goes through the shared
        // dimnum/mem/exprop reader.
        for (JsonNode page : node.path("pageentry")) {
            model.addPagemembentry(readPageEntry(page, new DefaultPageDimensionEntry()));
        }
        // Base info is set only when the key exists; otherwise the model's value is left
        // untouched.
        if (node.has("baseinfo")) {
            model.setTemplateBaseInfo(readBaseInfo(node.get("baseinfo")));
        }
        // Metric styles replace the model's list as a whole, and only when the key exists.
        if (node.has("metriccellstyle")) {
            List<MetricCellStyleInfo> styles = new ArrayList<>(16);
            for (JsonNode m : node.get("metriccellstyle")) {
                styles.add(readMetricCellStyle(m));
            }
            model.setMetricCellStyleInfo(styles);
        }
        model.getRowcolDims().addAll(readStrings(node.path("rowcolDims")));
        // One ESheetDeSerializer serves all areas and is built from the current context.
        ESheetDeSerializer sheetReader = new ESheetDeSerializer(ctxt);
        for (JsonNode area : node.path("areaRanges")) {
            model.getAreaRanges().add(readArea(area, sheetReader, ctxt));
        }
        // 视图 id 写成了字符串，null 写成 "null"
        for (Map.Entry<String, JsonNode> view : node.path("dimemsionViews").properties()) {
            String viewId = view.getValue().asText();
            // Any text other than "null" must be numeric, because Long.valueOf throws
            // NumberFormatException otherwise. Example: "1024" is stored as 1024L.
            model.getDimemsionViews().put(view.getKey(), "null".equals(viewId) ? null : Long.valueOf(viewId));
        }
        model.getFormulaMap().putAll(readMapMap(node.path("formulaMap")));
        model.getOutAreaHyperLink().putAll(readMapMap(node.path("outAreaHyperLink")));
        model.getFilterDims().addAll(readStrings(node.path("filterDims")));
        return model;
    }

    private MultiAreaSetting readArea(JsonNode node, ESheetDeSerializer sheetReader, DeserializationContext ctxt) {
        MultiAreaSetting area = new MultiAreaSetting();
        // textValue gives null for a missing or non-text field, so the area range may end up null.
        area.setAreaRange(node.path("areaRange").textValue());
        area.setStartPosition(node.path("startPosition").textValue());
        area.getAreaViewpointmembentry().addAll(readDimEntrys(node.path("areaviewentry")));
        area.getRowdims().addAll(readStrings(node.path("rowdims")));
        area.getColdims().addAll(readStrings(node.path("coldims")));
        // 表头是 JSON 串里的 JSON
        area.setRowHeaders(readJsonList(node.path("rowheaders")));
        area.setColHeaders(readJsonList(node.path("colheaders")));
        area.setAreaSheet(sheetReader.readSheet(node.get("areaSheet"), ctxt));
        // A missing floatOnWhere reads as -1.
        area.setFloatOnWhere(node.path("floatOnWhere").asInt(-1));
        for (JsonNode floatInfo : node.path("floatInfos")) {
            area.getFloatInfos().add(readFloatInfo(floatInfo));
        }
        for (JsonNode title : node.path("titles")) {
            area.getFixTemplateDynTitle().add(readTitle(title));
        }
        area.getCellHyperLinkMap().putAll(FixSerializerCommonUtils.getCellHyperLinkMap(node.get("cellHyperLink")));
        area.getDimPropertys().putAll(FixSerializerCommonUtils.getDimPropertys(node.get("DimPropertys")));
        area.setUserStyle(node.path("userStyle").asBoolean());
        // Row sequence settings are set only when present, so rowSeq otherwise stays null.
        if (node.has("fixReportRowSeqDto")) {
            area.setRowSeq(readRowSeq(node.get("fixReportRowSeqDto")));
        }
        return area;
    }

    private MultiAreaSetting.FloatInfo readFloatInfo(JsonNode node) {
        MultiAreaSetting.FloatInfo floatInfo = new MultiAreaSetting.FloatInfo();
        floatInfo.setRow_offset(node.path("row_offset").asInt());
        floatInfo.setRowEnd_offset(node.path("rowEnd_offset").asInt());
        floatInfo.setCol_offset(node.path("col_offset").asInt());
        floatInfo.setColEnd_offset(node.path("colEnd_offset").asInt());
        // lockcols is stored as JSON text. A null result means the key was absent, and the lock
        // list then stays empty.
        List<Integer> lockCols = readJsonList(node.path("lockcols"));
        if (lockCols != null) {
            floatInfo.getLockCols().addAll(lockCols);
        }
        floatInfo.setRangeType(node.path("rangeType").asInt());
        floatInfo.setFilterTopItems(node.path("filterTopItems").asBoolean());
        // Float dimension entries use the page-entry format plus the isFloat, isQAdd and
        // addpnumber fields.
        for (JsonNode e : node.path("partition").path("rowColDimensionEntries")) {
            DefaultRowColDimensionEntry entry = readPageEntry(e, new DefaultRowColDimensionEntry());
            entry.setFloat(e.path("isFloat").asBoolean());
            entry.setQuickAddNew(e.path("isQAdd").asBoolean());
            entry.setDefaultParentNum(e.path("addpnumber").textValue());
            floatInfo.getPartition().getRowColDimensionEntries().add(entry);
        }
        for (JsonNode s : node.path("totalRowSortInfos")) {
            FixReportSortDiminfoDto sort = new FixReportSortDiminfoDto();
            sort.setDimnumber(s.path("dimnumber").textValue());
            sort.setLevelCombo(s.path("levelCombo").textValue());
            sort.setSortOrder(s.path("sortOrder").textValue());
            sort.setOrderBy(s.path("orderBy").textValue());
            // A missing index reads as 0 and a missing custom flag reads as false.
            sort.setIndex(s.path("index").asInt());
            sort.setCustom(s.path("custom").asBoolean());
            floatInfo.getTotalRowSortInfos().add(sort);
        }
        for (JsonNode f : node.path("totalRowFormatInfos")) {
            FixReportTotalTitleFormatDto format = new FixReportTotalTitleFormatDto();
            format.setDimNumber(f.path("dimnumber").textValue());
            format.setFormat(f.path("format").textValue());
            format.setSuffix(f.path("suffix").textValue());
            format.setPrefix(f.path("prefix").textValue());
            floatInfo.getTotalRowFormatInfos().add(format);
        }
        return floatInfo;
    }

    private FixTemplateDynTitle readTitle(JsonNode node) {
        FixTemplateDynTitle title = new FixTemplateDynTitle();
        title.setTitleRange(node.path("tRange").textValue());
        title.setTitlePrefix(node.path("tPrefix").textValue());
        title.setTitleDimension(node.path("tDim").textValue());
        title.setTitleSplitType(node.path("tSpType").textValue());
        title.setTitleSplitCount(node.path("tSpCount").asInt());
        title.setTitleSuffix(node.path("tSuffix").textValue());
        title.setTitleStartPosition(node.path("tSPosition").textValue());
        title.setTitleEndPosition(node.path("tEPosition").textValue());
        // tNumber is set only when present, so the title otherwise keeps its own default.
        if (node.has("tNumber")) {
            title.setNumberString(node.get("tNumber").textValue());
        }
        return title;
    }

    private FixReportRowSeqDto readRowSeq(JsonNode node) {
        FixReportRowSeqDto rowSeq = new FixReportRowSeqDto();
        rowSeq.setSeqSuffix(node.path("seqSuffix").textValue());
        rowSeq.setSeqPrefix(node.path("seqPrefix").textValue());
        // seqcol and seqstart are set only when present; path().asInt() would overwrite the
        // defaults with 0.
        if (node.has("seqcol")) {
            rowSeq.setSeqcol(node.get("seqcol").asInt());
        }
        if (node.has("seqstart")) {
            rowSeq.setSeqstart(node.get("seqstart").asInt());
        }
        rowSeq.setTotalRowNeedSeq(node.path("totalRowNeedSeq").asBoolean());
        return rowSeq;
    }

    private BgTemplate readBaseInfo(JsonNode node) {
        BgTemplate template = new BgTemplate();
        // Numeric ids read as 0 when missing, and text fields read as null.
        template.setId(node.path("templateid").asLong());
        template.setName(node.path("name").textValue());
        template.setNumber(node.path("number").textValue());
        template.setCatalog(node.path("catalog").asLong());
        template.setModelID(node.path("model").asLong());
        template.setDatasetID(node.path("dataset").asLong());
        template.setDataunit(node.path("dataunit").textValue());
        template.setTemplatetype(node.path("templatetype").asInt());
        template.setVarBase(node.path("varbaseforeb").textValue());
        template.setSpreadType(node.path("spreadType").textValue());
        template.setTaskDimMap(node.path("taskDimMap").textValue());
        template.setSysDimMap(node.path("sysDimMap").textValue());
        template.setStatus(node.path("satatus").textValue());
        template.setIsReadOnly(node.path("isReadOnly").textValue());
        template.setIsDimRelation(node.path("isDimRelation").textValue());
        return template;
    }

    private MetricCellStyleInfo readMetricCellStyle(JsonNode node) {
        MetricCellStyleInfo style = new MetricCellStyleInfo();
        style.setMetricNumber(node.path("metricnum").textValue());
        style.setDatatype(node.path("dt").asInt());
        style.setFm(node.path("fm").textValue());
        // The two flags are set only when present, so the style's defaults survive when they are
        // absent.
        if (node.has("mustinput")) {
            style.setMustInput(node.get("mustinput").asBoolean());
        }
        if (node.has("userptunit")) {
            style.setUseRptunit(node.get("userptunit").asBoolean());
        }
        style.setUnit(node.path("unit").textValue());
        return style;
    }

    /** 页面维与行列维度共用的格式：dimnum、mem、exprop */
    private <T extends DefaultPageDimensionEntry> T readPageEntry(JsonNode node, T entry) {
        entry.setDimension(new DefaultDimension(node.path("dimnum").textValue()));
        for (JsonNode m : node.path("mem")) {
            DefaultDimMember member = new DefaultDimMember(null, null, m.path("dimmemnum").textValue(), m.path("scope").asInt());
            member.setType(m.path("dimmemtype").textValue());
            member.setLongNumber(m.path("dimmemlongnum").textValue());
            member.setIsExclude(m.path("isExclude").asBoolean());
            entry.addOneMember(member);
        }
        for (JsonNode exProp : node.path("exprop")) {
            entry.getExProp().add(exProp.path("expropnum").textValue());
        }
        return entry;
    }

    /** 视图维、区域视图维、隐藏维：一个维度一个成员（成员可缺） */
    private List<IViewPointDimensionEntry> readDimEntrys(JsonNode array) {
        List<IViewPointDimensionEntry> entrys = new ArrayList<>(16);
        for (JsonNode node : array) {
            // A missing dimmemnum gives an entry with a null member. A present one always gets
            // range ONLY.
            DefaultDimMember member = node.has("dimmemnum")
                    ? new DefaultDimMember(null, null, node.get("dimmemnum").textValue(), RangeEnum.ONLY.getIndex()) : null;
            entrys.add(new DefaultViewPointDimensionEntry(new DefaultDimension(node.path("dimnum").textValue()), member));
        }
        return entrys;
    }

    /**
     * A missing array gives an empty list, and non-text elements add null.
     */
    private List<String> readStrings(JsonNode array) {
        List<String> values = new ArrayList<>(16);
        array.forEach(value -> values.add(value.textValue()));
        return values;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> readJsonList(JsonNode node) {
        String json = node.textValue();
        return json == null ? null : SerializationUtils.fromJsonString(json, List.class);
    }

    /**
     * Reads a two-level object into nested maps. A missing node gives an empty map, and non-text
     * inner values become null.
     */
    private Map<String, Map<String, String>> readMapMap(JsonNode node) {
        Map<String, Map<String, String>> map = new HashMap<>(16);
        for (Map.Entry<String, JsonNode> outer : node.properties()) {
            Map<String, String> inner = new HashMap<>(16);
            outer.getValue().properties().forEach(e -> inner.put(e.getKey(), e.getValue().textValue()));
            map.put(outer.getKey(), inner);
        }
        return map;
    }
}

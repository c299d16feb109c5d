/*
 * Reads a template's style and its row/column read-only settings. The style lookup checks the page
 * cache first. On a miss it queries the stored style, falls back to a default with font size 12
 * for rows, columns and cells, and writes the result back to the cache as JSON, so later calls for
 * the same template skip the query. Read-only settings are loaded per stored row and turned into
 * TemplateRowColReadOnlySettingPojo objects, with their conditions grouped by dimension number.
 * The style query filters by template and model; the read-only queries filter by template only.
 */
package kd.epm.eb.common.helper.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.CellPojo;
import kd.epm.eb.common.template.style.ColumnPojo;
import kd.epm.eb.common.template.style.RowPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;

/**
 * 模板的样式与行列只读设置。
 * 样式存于 eb_templatestyle（template, model, style：TemplateStylePojo 的 JSON）；
 * 只读设置存于 eb_dyntempl_readonlymems（template, model, partnumber 行列分区编号, entryentity：
 * dimension 维度编码, number 成员编码, memberid, range, view, isprop）。
 */
public class TemplateProcessHelper {

    /**
     * The cache key is this prefix plus the template id, for example "templatestyle_100" for
     * template 100. The model id is not part of the key.
     */
    private static final String STYLE_CACHE_KEY = "templatestyle_";

    /**
     * Font size that defaultFont gives to the row, column and cell parts of the default style.
     */
    private static final int DEFAULT_FONT_SIZE = 12;

    /**
     * 模板样式，先取页面缓存，没有时读取存储并放入页面缓存；模板未设置样式时为默认样式。
     */
    public static TemplateStylePojo getTemplateStylePojo(IPageCache pageCache, Long templateId, Long modelId) {
        // A hit is parsed again on every call, so each caller gets a fresh object, and changes to
        // it are not written back to the cache.
        String json = pageCache.get(STYLE_CACHE_KEY + templateId);
        if (json != null) {
            return SerializationUtils.fromJsonString(json, TemplateStylePojo.class);
        }
        TemplateStylePojo stylePojo = getByTemplateIdTemplateStylePojo(templateId, modelId);
        // Null covers both a missing row and an empty stored style; either case gets the default
        // style.
        if (stylePojo == null) {
            stylePojo = defaultStyle();
        }
        // The default style is cached too, so a template with no stored style is not queried again
        // while this page cache holds the entry.
        pageCache.put(STYLE_CACHE_KEY + templateId, SerializationUtils.toJsonString(stylePojo));
        return stylePojo;
    }

    /**
     * 存储的模板样式，未设置时为 null。
     */
    public static TemplateStylePojo getByTemplateIdTemplateStylePojo(Long templateId, Long modelId) {
        DynamicObject row = QueryServiceHelper.queryOne("eb_templatestyle", "style",
                new QFilter("template", "=", templateId).and("model", "=", modelId).toArray());
        // A missing row, a null style or an empty string all give null, which callers such as
        // getTemplateStylePojo replace with the default.
        String json = row == null ? null : row.getString("style");
        return json == null || json.isEmpty() ? null : SerializationUtils.fromJsonString(json, TemplateStylePojo.class);
    }

    /**
     * Returns only the ids of the template's read-only setting rows, in query order; the list is
     * empty when there are none.
     */
    public static List<Long> getReadOnlySettingIdsByTemplate(Long templateId) {
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_dyntempl_readonlymems", "id", byTemplate(templateId))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public static List<TemplateRowColReadOnlySettingPojo> queryReadOnlySettingPojoList(Long templateId) {
        List<TemplateRowColReadOnlySettingPojo> result = new ArrayList<>(16);
        // load returns full entities so that the entryentity collection can be read. Each stored
        // row becomes one pojo carrying its model and part number.
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_dyntempl_readonlymems", "model,partnumber,entryentity",
                byTemplate(templateId))) {
            // Groups conditions by dimension number in entry order. For example, two Account
            // entries and one Entity entry give Account mapped to [c1, c2] and Entity mapped to
            // [c3].
            Map<String, List<MemberCondition>> readOnlyInfoMap = new HashMap<>(8);
            for (DynamicObject entry : row.getDynamicObjectCollection("entryentity")) {
                MemberCondition condition = new MemberCondition();
                condition.setId(entry.getLong("memberid"));
                condition.setNumber(entry.getString("number"));
                condition.setRange(entry.getString("range"));
                condition.setViewIdLong(entry.getLong("view"));
                condition.setProp(entry.getBoolean("isprop"));
                // computeIfAbsent creates the list on a dimension's first entry, so later entries
                // for that dimension append to it.
                readOnlyInfoMap.computeIfAbsent(entry.getString("dimension"), k -> new ArrayList<>()).add(condition);
            }
            result.add(new TemplateRowColReadOnlySettingPojo().setModelId(row.getLong("model"))
                    .setPartNumber(row.getString("partnumber")).setReadOnlyInfoMap(readOnlyInfoMap));
        }
        return result;
    }

    private static QFilter[] byTemplate(Long templateId) {
        return new QFilter("template", "=", templateId).toArray();
    }

    /**
     * Gives rows, columns and cells separate AlignAndFontPojo objects, so changing one part's font
     * leaves the others alone. Only the font size is set; every other style field keeps its
     * default.
     */
    private static TemplateStylePojo defaultStyle() {
        TemplateStylePojo stylePojo = new TemplateStylePojo();
        RowPojo rowPojo = new RowPojo();
        rowPojo.setAlignAndFontPojo(defaultFont());
        stylePojo.setRowPojo(rowPojo);
        ColumnPojo columnPojo = new ColumnPojo();
        columnPojo.setAlignAndFontPojo(defaultFont());
        stylePojo.setColumnPojo(columnPojo);
        CellPojo cellPojo = new CellPojo();
        cellPojo.setAlignAndFontPojo(defaultFont());
        stylePojo.setCellPojo(cellPojo);
        return stylePojo;
    }

    private static AlignAndFontPojo defaultFont() {
        AlignAndFontPojo alignAndFontPojo = new AlignAndFontPojo();
        alignAndFontPojo.setFontSizeInteger(DEFAULT_FONT_SIZE);
        return alignAndFontPojo;
    }
}

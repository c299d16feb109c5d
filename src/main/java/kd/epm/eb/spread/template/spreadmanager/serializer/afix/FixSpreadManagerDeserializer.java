/*
 * Rebuilds a FixSpreadManager from one JSON object in two kinds of fields. Plain fields are bound
 * through Jackson onto a new manager. Base64 fields go through SerializationUtils and are cast to
 * the collection types the serializer wrote. A field that is absent or JSON null leaves the
 * manager's constructor value untouched. The restored areas are linked back to the new manager.
 * The float entry cache is kept as a supplier over the captured Base64 text.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer.afix;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;

/**
 * 读回 FixSpreadManagerSerializer 写出的JSON，缺少的字段保留默认值；浮动动参缓存在首次使用时才解开
 */
public class FixSpreadManagerDeserializer extends JsonDeserializer<FixSpreadManager> {

    @SuppressWarnings("unchecked")
    @Override
    public FixSpreadManager deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        // The whole object is read into a tree first, so fields are looked up by name and their
        // order in the stream does not matter.
        JsonNode root = parser.getCodec().readTree(parser);
        FixSpreadManager sm = new FixSpreadManager();
        if (root.hasNonNull("modelobj")) {
            sm.setModelobj((IBaseEntry) SerializationUtils.deSerializeFromBase64(root.get("modelobj").asText()));
        }
        // These defaults apply when a key is missing. showNumber and preview fall back to false,
        // showProperty and floatOnRow to true, and mdt to 1.
        sm.setShowNumber(root.path("showNumber").asBoolean(false));
        sm.setShowProperty(root.path("showProperty").asBoolean(true));
        sm.setFloatOnRow(root.path("floatOnRow").asBoolean(true));
        sm.setIsPreview(root.path("preview").asBoolean(false));
        sm.setDimMemDefaultDisplayType(root.path("mdt").asInt(1));
        read(root, "busModelid", Long.class, ctxt, sm::setBusModelid);
        read(root, "datasetid", Long.class, ctxt, sm::setDatasetid);
        read(root, "reportProcessId", Long.class, ctxt, sm::setReportProcessId);
        read(root, "processId", Long.class, ctxt, sm::setProcessId);
        read(root, "processType", String.class, ctxt, sm::setProcessType);
        read(root, "varFlagStr", String.class, ctxt, sm::setVarFlagStr);
        read(root, "dimemsionViews", new TypeReference<Map<String, Long>>() {}, ctxt, sm::setDimemsionViews);
        // Merged into the manager's existing map with putAll instead of replacing it, so entries
        // already present stay unless a key from the JSON overwrites them.
        read(root, "alldims", new TypeReference<Map<String, Set<String>>>() {}, ctxt, sm.getAlldimensionWithMembers()::putAll);
        read(root, "formulaMap", new TypeReference<Map<String, Map<String, String>>>() {}, ctxt, sm::setFormulaMap);
        read(root, "outAreaHyperLink", new TypeReference<Map<String, Map<String, String>>>() {}, ctxt, sm::setOutAreaHyperLink);
        read(root, "sysCurVarValueMap", new TypeReference<Map<String, Set<String>>>() {}, ctxt, sm::setSysCurVarValueMap);
        read(root, "sysCurVarViewMap", new TypeReference<Map<String, Long>>() {}, ctxt, sm::setSysCurVarViewMap);
        // Also merged into the existing map, like alldims.
        if (root.hasNonNull("pageViewDims")) {
            sm.getPageViewDims().putAll((Map<String, PageViewDimMember>) SerializationUtils
                    .deSerializeFromBase64(root.get("pageViewDims").asText()));
        }
        if (root.hasNonNull("areas")) {
            List<MultiAreaManager> areas = (List<MultiAreaManager>) SerializationUtils
                    .deSerializeFromBase64(root.get("areas").asText());
            // Each area gets its back-reference to the new manager before the areas join the
            // manager's list.
            for (MultiAreaManager area : areas) {
                area.setEbSpreadManager(sm);
            }
            sm.getMultiAreaManager().addAll(areas);
        }
        if (root.hasNonNull("floatEntries")) {
            String floatEntries = root.get("floatEntries").asText();
            // The Base64 string captured here stays in the supplier until it is decoded, and the
            // unchecked cast is only checked at that point.
            sm.setAreaFloatDimEntryMap(() -> (Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>>)
                    SerializationUtils.deSerializeFromBase64(floatEntries));
        }
        return sm;
    }

    /**
     * The TypeReference overload keeps generic element types. For example, Map<String, Long>
     * values bind as Long rather than Jackson's untyped default of Integer for small numbers.
     */
    private static <T> void read(JsonNode root, String field, TypeReference<T> type, DeserializationContext ctxt,
            Consumer<T> setter) throws IOException {
        if (root.hasNonNull(field)) {
            setter.accept(ctxt.readTreeAsValue(root.get(field), ctxt.getTypeFactory().constructType(type)));
        }
    }

    /**
     * The Class overload is for non-generic values such as Long and String. A null or missing
     * field skips the setter, so the target keeps its value.
     */
    private static <T> void read(JsonNode root, String field, Class<T> type, DeserializationContext ctxt,
            Consumer<T> setter) throws IOException {
        if (root.hasNonNull(field)) {
            setter.accept(ctxt.readTreeAsValue(root.get(field), type));
        }
    }
}

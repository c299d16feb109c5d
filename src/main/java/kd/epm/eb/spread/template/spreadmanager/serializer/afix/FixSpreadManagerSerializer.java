/*
 * Writes a FixSpreadManager as one JSON object. The keys match what FixSpreadManagerDeserializer
 * reads, so renaming a key here needs the same change there. Booleans and the display type are
 * always written, and other scalars and maps go through Jackson's default serializers. Object
 * graphs are stored as Base64 strings of Java serialization.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer.afix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;

/**
 * 固定表管理器写为JSON：简单状态按字段写，模型对象、页面维、各区域与浮动动参缓存以Java序列化的Base64写入
 */
public class FixSpreadManagerSerializer extends JsonSerializer<FixSpreadManager> {

    @Override
    public void serialize(FixSpreadManager sm, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // modelobj is left out when null, and the reader then leaves the model unset.
        if (sm.getModelobj() != null) {
            gen.writeStringField("modelobj", SerializationUtils.serializeToBase64(sm.getModelobj()));
        }
        gen.writeBooleanField("showNumber", sm.isShowNumber());
        gen.writeBooleanField("showProperty", sm.isShowProperty());
        gen.writeBooleanField("floatOnRow", sm.isFloatOnRow());
        gen.writeBooleanField("preview", sm.getIsPreview());
        gen.writeNumberField("mdt", sm.getDimMemDefaultDisplayType());
        // Null values come out as JSON null, which the deserializer's hasNonNull check skips.
        provider.defaultSerializeField("busModelid", sm.getBusModelid(), gen);
        provider.defaultSerializeField("datasetid", sm.getDatasetid(), gen);
        provider.defaultSerializeField("reportProcessId", sm.getReportProcessId(), gen);
        provider.defaultSerializeField("processId", sm.getProcessId(), gen);
        provider.defaultSerializeField("processType", sm.getProcessType(), gen);
        provider.defaultSerializeField("varFlagStr", sm.getVarFlagStr(), gen);
        provider.defaultSerializeField("dimemsionViews", sm.getDimemsionViews(), gen);
        provider.defaultSerializeField("alldims", sm.getAlldimensionWithMembers(), gen);
        provider.defaultSerializeField("formulaMap", sm.getFormulaMap(), gen);
        provider.defaultSerializeField("outAreaHyperLink", sm.getOutAreaHyperLink(), gen);
        provider.defaultSerializeField("sysCurVarValueMap", sm.getSysCurVarValueMap(), gen);
        provider.defaultSerializeField("sysCurVarViewMap", sm.getSysCurVarViewMap(), gen);
        // Both collections are copied into a HashMap or ArrayList first. The Base64 payload then
        // holds that plain type whatever the manager's own collection class is, matching the
        // reader's Map and List casts.
        gen.writeStringField("pageViewDims", SerializationUtils.serializeToBase64(new HashMap<>(sm.getPageViewDims())));
        gen.writeStringField("areas", SerializationUtils.serializeToBase64(new ArrayList<>(sm.getMultiAreaManager())));
        // When this returns null, the key is omitted and the reader installs no float entry
        // supplier.
        if (sm.getAreaFloatDimEntryMap(false) != null) {
            gen.writeStringField("floatEntries", SerializationUtils.serializeToBase64(sm.getAreaFloatDimEntryMap(false)));
        }
        gen.writeEndObject();
    }
}

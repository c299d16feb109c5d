/*
 * Writes a FloatPasteInfo as one JSON object in the shape FloatPasteInfoDeserialize reads.
 * serialize stores the generator in a field, then the helpers append, in order, the scalar fields,
 * the dimPropertys array with each entry's nested propertyValueEntries, and the defaultProp map,
 * before the object is closed. The helpers write through that field, so they only work when called
 * from serialize. Null or empty collections are skipped rather than written as empty containers.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 浮动数据粘贴信息序列化器
 */
public class FloatPasteInfoSerializer extends JsonSerializer<FloatPasteInfo> {

    /**
     * Shared by all helpers during one serialize call and replaced at the start of each call.
     */
    private JsonGenerator jsonGenerator;

    @Override
    public void serialize(FloatPasteInfo floatPasteInfo, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        this.jsonGenerator = jsonGenerator;
        this.jsonGenerator.writeStartObject();
        writeBaseInfo(floatPasteInfo);
        writeDimProrpertys(floatPasteInfo.getDimPropertys());

        writeDefaultProp(floatPasteInfo.getDefaultProp());
        this.jsonGenerator.writeEndObject();
    }

    private void writeDefaultProp(Map<String,Map<String,String>> defaultProp) throws IOException {
        // A null or empty map leaves the defaultProp key out altogether.
        if(defaultProp == null || defaultProp.size() <= 0 ){
            return;
        }
        this.jsonGenerator.writeObjectFieldStart("defaultProp");
        // Each outer key becomes a nested object of string fields, e.g. {a:{x:"1"}} is written as
        // "defaultProp":{"a":{"x":"1"}}; a null or empty inner map still gives an empty object {}.
        for(Map.Entry<String, Map<String,String>> stringMapEntry : defaultProp.entrySet()){
            this.jsonGenerator.writeObjectFieldStart(stringMapEntry.getKey());
            Map<String,String> value = stringMapEntry.getValue();
            if(value !=  null && value.size() > 0){
                for(Map.Entry<String,String> entry : value.entrySet()){
                    this.jsonGenerator.writeStringField(entry.getKey(), entry.getValue());
                }
            }
            this.jsonGenerator.writeEndObject();
        }
        this.jsonGenerator.writeEndObject();
    }

    private void writeDimProrpertys(List<PropertyObj> dimPropertys) throws IOException {
        // With no properties the dimPropertys key is omitted, which the deserializer reads back as
        // an empty list.
        if(dimPropertys == null || dimPropertys.size() <= 0){
            return;
        }

        this.jsonGenerator.writeArrayFieldStart("dimPropertys");
        for (PropertyObj dimProperty : dimPropertys) {
            this.jsonGenerator.writeStartObject();
            // A null id is left out, and the deserializer reads it back as null.
            if(dimProperty.getId() != null){
                this.jsonGenerator.writeNumberField("id",dimProperty.getId());
            }
            this.jsonGenerator.writeStringField("name",dimProperty.getName());
            this.jsonGenerator.writeStringField("number",dimProperty.getNumber());
            // The key is desq while the value comes from getDseq; FloatPasteInfoDeserialize reads
            // neither desq nor addMustInput, so they do not survive a round trip through it.
            this.jsonGenerator.writeNumberField("desq",dimProperty.getDseq());
            this.jsonGenerator.writeBooleanField("addMustInput",dimProperty.isAddMustInput());
            // A null or empty type is left out, and the deserializer then defaults it to "1", so
            // an empty type comes back as "1".
            if(StringUtils.isNotEmpty(dimProperty.getType())){
                this.jsonGenerator.writeStringField("type",dimProperty.getType());
            }
            writePropertyValue(dimProperty.getPropertyValueEntries());
            this.jsonGenerator.writeEndObject();
        }
        this.jsonGenerator.writeEndArray();
    }
    private void writePropertyValue(List<PropertyMemObj> propertyValueEntries) throws IOException {
        // No entries means no propertyValueEntries key for this property.
        if(propertyValueEntries == null || propertyValueEntries.size() <= 0){
            return;
        }
        this.jsonGenerator.writeArrayFieldStart("propertyValueEntries");
        for(PropertyMemObj propertyValueEntry : propertyValueEntries){
            this.jsonGenerator.writeStartObject();
            if(propertyValueEntry.getId() != null){
                this.jsonGenerator.writeNumberField("id",propertyValueEntry.getId());
            }
            this.jsonGenerator.writeStringField("name",propertyValueEntry.getName());
            this.jsonGenerator.writeStringField("number",propertyValueEntry.getNumber());
            // scope is written, but the deserializer builds each entry with a fixed value of its
            // own instead of reading it.
            this.jsonGenerator.writeNumberField("scope",propertyValueEntry.getScope());
            this.jsonGenerator.writeNumberField("desq",propertyValueEntry.getDseq());
            this.jsonGenerator.writeEndObject();
        }
        this.jsonGenerator.writeEndArray();
    }

    private void writeBaseInfo(FloatPasteInfo floatPasteInfo) throws IOException {
        // A null string here is written as JSON null, and the deserializer then reads position,
        // pasteValue, dimNumber or areaIndex as the text "null".
        this.jsonGenerator.writeStringField("position",floatPasteInfo.getPosition());
        this.jsonGenerator.writeStringField("pasteValue",floatPasteInfo.getPasteValue());
        this.jsonGenerator.writeNumberField("checkResult",floatPasteInfo.getCheckResult());
        this.jsonGenerator.writeNumberField("deal",floatPasteInfo.getDeal());
        this.jsonGenerator.writeStringField("dimNumber",floatPasteInfo.getDimNumber());

        // A null number, name or parentNumber is written as JSON null, which the deserializer
        // reads back as an empty string.
        this.jsonGenerator.writeStringField("number",floatPasteInfo.getNumber());
        this.jsonGenerator.writeStringField("name",floatPasteInfo.getName());
        this.jsonGenerator.writeStringField("parentNumber",floatPasteInfo.getParentNumber());

        // viewId is skipped when null and, like selectedId, read back as 0.
        if(floatPasteInfo.getViewId() != null){
            this.jsonGenerator.writeNumberField("viewId",floatPasteInfo.getViewId());

        }
        // Same rule as viewId: a null selectedId is skipped and comes back as 0.
        if(floatPasteInfo.getSelectedId() != null){
            this.jsonGenerator.writeNumberField("selectedId",floatPasteInfo.getSelectedId());
        }
        this.jsonGenerator.writeStringField("areaIndex",floatPasteInfo.getAreaIndex());
        this.jsonGenerator.writeBooleanField("quickAddNew",floatPasteInfo.isQuickAddNew());
    }
}

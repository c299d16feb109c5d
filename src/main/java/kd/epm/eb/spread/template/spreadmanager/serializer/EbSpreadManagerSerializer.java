/*
 * Writes an EbSpreadManager as one JSON object with these keys: the optional metric indexes,
 * "mdt", "dimemsionViews", "sm" holding the manager in serialized form without its book, and
 * "book" as an array of sheet objects. A new ESheetSerializer is created for each call and takes
 * the manager's new-serial flag, so that setting controls how user objects in every sheet are
 * written. The key names match the ones EbSpreadManagerDeserializer reads back.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

public class EbSpreadManagerSerializer extends JsonSerializer<EbSpreadManager> {
    @Override
    public void serialize(EbSpreadManager ebSpreadManager,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider)
            throws IOException {
        ESheetSerializer eSheetSerializer = new ESheetSerializer();
        eSheetSerializer.setNewSerial(ebSpreadManager.isNewSerial());
        jsonGenerator.writeStartObject();
        Integer metricColIndex = ebSpreadManager.getMetricColIndex();
        // A null index leaves the key out, so on reading the value restored from "sm" is kept.
        if(metricColIndex!=null)
        {
            jsonGenerator.writeNumberField("metricColIndex",metricColIndex.intValue());
        }
        Integer metricRowIndex = ebSpreadManager.getMetricRowIndex();
        if(metricRowIndex!=null)
        {
            jsonGenerator.writeNumberField("metricRowIndex",metricRowIndex.intValue());
        }
        jsonGenerator.writeNumberField("mdt",ebSpreadManager.getDimMemDefaultDisplayType());
        writeDimensionViews(ebSpreadManager.getDimemsionViews(), jsonGenerator);
        writeSpreadManager(ebSpreadManager, jsonGenerator);
        writeBook(ebSpreadManager.getEbook(), eSheetSerializer, jsonGenerator, serializerProvider);

        jsonGenerator.writeEndObject();
    }

    private void writeBook(IEBook ebook,
                           ESheetSerializer eSheetSerializer,
                           JsonGenerator jsonGenerator,
                           SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeArrayFieldStart("book");
        // Each sheet is wrapped in its own object because the ISheet overload writes fields only.
        // The sheet count is read once, before the loop starts.
        for (int i = 0, j = ebook.getSheetCount(); i < j; i++) {
            jsonGenerator.writeStartObject();
            eSheetSerializer.serialize(ebook.getSheet(i), jsonGenerator, serializerProvider);
            jsonGenerator.writeEndObject();
        }
        jsonGenerator.writeEndArray();
    }

    private void writeDimensionViews(Map<String, Long> dimensionViews, JsonGenerator jsonGenerator) throws IOException {
        // A null or empty map leaves "dimemsionViews" out; the deserializer then adds nothing to
        // the restored map.
        if (dimensionViews == null || dimensionViews.isEmpty()) {
            return;
        }
        jsonGenerator.writeObjectFieldStart("dimemsionViews");
        for (Map.Entry<String, Long> dimView : dimensionViews.entrySet()) {
            if (dimView != null) {
                // Long values are written as strings, which readDimensionViews turns back into
                // numbers with Long.parseLong.
                jsonGenerator.writeStringField(dimView.getKey(), String.valueOf(dimView.getValue()));
            }
        }
        jsonGenerator.writeEndObject();
    }

    /**
     * The book is detached so the "sm" value leaves out the sheets, which are carried separately
     * under "book", and it is put back right after so the caller's manager keeps its book.
     */
    private void writeSpreadManager(IEbSpreadManager ebSpreadManager, JsonGenerator jsonGenerator) throws IOException {
        IEBook book = ebSpreadManager.getEbook();
        ebSpreadManager.setEbook(null);
        jsonGenerator.writeStringField("sm", ObjectSerialUtil.toByteSerialized(ebSpreadManager));
        ebSpreadManager.setEbook(book);
    }
}

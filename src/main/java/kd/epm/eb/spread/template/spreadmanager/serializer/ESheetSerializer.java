/*
 * Writes one spreadsheet sheet as JSON through Jackson: first the sheet-level layout fields and
 * defaults, then the cell table under "tb" as an array of rows, each row an array of cell objects.
 * The Jackson override opens and closes its own object, while the ISheet overload writes only the
 * fields into an object the caller has already opened. When the new-serial flag is set, a user
 * object whose text form was already seen in the same sheet is written as a number index instead
 * of in full. After the table, "userobjectcount" gives the number of distinct user objects. The
 * index map is created fresh inside writeSheets, so indices restart at 0 for every sheet and the
 * flag is the only state kept between calls.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public class ESheetSerializer extends JsonSerializer<ESheet> {

    /**
     * 新序列化开关
     */
    private boolean isNewSerial = false;

    /**
     * Set this before serializing: the flag decides the form writeUserObject uses for "ub" and
     * whether writeSheets appends "userobjectcount".
     */
    public void setNewSerial(boolean newSerial) {
        isNewSerial = newSerial;
    }



    @Override
    public void serialize(ESheet sheet,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider)
            throws IOException {

        jsonGenerator.writeStartObject();
        writeSheets(sheet, jsonGenerator, serializerProvider);

        jsonGenerator.writeEndObject();
    }


    /**
     * Writes the sheet fields without an enclosing object, so the caller must have opened one, as
     * EbSpreadManagerSerializer.writeBook does; an ISheet that is not an ESheet fails the cast
     * with ClassCastException.
     */
    public void serialize(ISheet sheet,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider)
            throws IOException {

        writeSheets((ESheet) sheet, jsonGenerator, serializerProvider);
    }



    protected void writeSheets(ESheet sheet,
                               JsonGenerator jsonGenerator,
                               SerializerProvider serializerProvider)
            throws IOException {
        //userObjIndex key中可能有重复的useobj用以提前计算索引
        Map<String,Integer> userObjIndex= new HashMap<>(16);
        jsonGenerator.writeStringField("sheetname", sheet.getSheetName());
        jsonGenerator.writeNumberField("vars", sheet.getValueAreaRowStart());
        jsonGenerator.writeNumberField("vacs", sheet.getValueAreaColStart());
        jsonGenerator.writeNumberField("drs", sheet.getDimRowStart());
        jsonGenerator.writeNumberField("dcs", sheet.getDimColStart());
        jsonGenerator.writeNumberField("rmrs",sheet.getRealMaxRows());
        jsonGenerator.writeNumberField("rmcs",sheet.getRealMaxCols());
        jsonGenerator.writeBooleanField("change",sheet.isIsdatachanged());
        jsonGenerator.writeBooleanField("stylecell",sheet.isStyleCell());
        // When the defaults map is null the "defaults" key is left out; otherwise every entry with
        // a non-null key and value is written with its value turned into a string by
        // String.valueOf.
        if (sheet.getSheetDefaults() != null) {
            jsonGenerator.writeObjectFieldStart("defaults");

            sheet.getSheetDefaults()
                    .forEach((k, v) -> {
                        if (k != null && v != null) {
                            try {
                                jsonGenerator.writeStringField(k, String.valueOf(v));
                            } catch (IOException e) {
                                // The forEach lambda cannot throw the checked IOException, so
                                // write failures come out of this method as a RuntimeException
                                // wrapping it.
                                throw new RuntimeException(e);
                            }
                        }
                    });
            jsonGenerator.writeEndObject();
        }
       // The table must be written before the count, because writeUserObject fills userObjIndex
       // while the cells are being written.
       writeTable(sheet.getTable(), jsonGenerator, serializerProvider,userObjIndex);
                // The count is the number of distinct user-object texts written in full, which is
                // also one more than the highest index a cell can refer to.
                if(isNewSerial)
                {
                    jsonGenerator.writeNumberField("userobjectcount", userObjIndex.size());
                }

    }

    protected void writeTable(List<List<ECell>> table,
                              JsonGenerator jsonGenerator,
                              SerializerProvider serializerProvider
                              , Map<String,Integer> userObjIndex)
            throws IOException {

        // A null cell still produces an empty object in writeCell, so each cell keeps its column
        // position inside its row array.
        jsonGenerator.writeArrayFieldStart("tb");
        for (List<ECell> row : table) {
            try {
                jsonGenerator.writeStartArray();
                for (ECell cell : row) {
                    try {
                        writeCell(cell, jsonGenerator, serializerProvider,userObjIndex);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                jsonGenerator.writeEndArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        jsonGenerator.writeEndArray();
    }


    /**
     * Fields appear in this order: "floatcell", "v", "ub", "f", then the style fields "ti", "fm"
     * and "ft" for a StyleCell; any field whose value is absent is left out, and a null cell gives
     * {}.
     */
    protected void writeCell(ECell cell,
                             JsonGenerator jsonGenerator,
                             SerializerProvider serializerProvider,
                             Map<String,Integer> userObjIndex)
            throws IOException {
        jsonGenerator.writeStartObject();
        if (cell != null) {
            if (cell.isFloatCell()) {
                // The marker is written only for floating cells, so a missing "floatcell" means
                // the cell is not floating.
                jsonGenerator.writeNumberField("floatcell", 1);
            }
            writeCellData(cell, jsonGenerator);
            writeUserObject(cell, jsonGenerator, serializerProvider, userObjIndex);
            if (cell.getFormula() != null)
                jsonGenerator.writeStringField("f", cell.getFormula());
            if (cell instanceof StyleCell) {
                // A text indent of 0 is left out, so a reader must treat a missing "ti" as 0.
                if (((StyleCell) cell).getTextIndent() != 0) {
                    jsonGenerator.writeNumberField("ti", ((StyleCell) cell).getTextIndent());
                }
                if (((StyleCell) cell).getFormatter() != null) {
                    jsonGenerator.writeStringField("fm", ((StyleCell) cell).getFormatter());
                }
                if (((StyleCell) cell).getFont() != null) {
                    jsonGenerator.writeStringField("ft", ((StyleCell) cell).getFont());
                }

            }
        }

        jsonGenerator.writeEndObject();
    }



    /**
     * Chooses one of three forms for "ub". Floating cells that have a "scope" entry get a
     * serialized string. Otherwise, without the flag, the cell gets a nested object. With the
     * flag, the cell gets either a nested object on the first sighting or a number pointing back
     * to one.
     */
    protected void writeUserObject(ECell cell,
                                   JsonGenerator jsonGenerator,
                                   SerializerProvider serializerProvider
            ,Map<String,Integer> userObjIndex)
            throws IOException {
        if (!cell.hasUserObject())
            return;
        // This branch runs whether or not the flag is set, and the string it writes never enters
        // userObjIndex, so these cells do not count toward "userobjectcount".
        if (cell.isFloatCell() && cell.getUserObject("scope") != null) {
            jsonGenerator.writeStringField("ub", ObjectSerialUtil.toByteSerialized(cell.getUserObject()));
        } else if(!isNewSerial){
            jsonGenerator.writeObjectFieldStart("ub");

            cell.getUserObject()
                    .forEach((key, value) -> {
                        try {
                            serializerProvider.defaultSerializeField(key, value, jsonGenerator);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
            jsonGenerator.writeEndObject();
        } else {
            // The lookup key joins each entry as key:value followed by a comma; for example,
            // entries a→1 and b→x give "a:1,b:x,". Two maps match only if their iteration order
            // and their values' toString output are the same.
            StringBuilder usobjs=new StringBuilder();
            cell.getUserObject()
                    .forEach((key, value) -> {
                       usobjs.append(key)
                                .append(":")
                                .append(value)
                                .append(",");
                    });
            String str = usobjs.toString();
            Integer index=userObjIndex.get(str);
            if(index==null)
            {
                // The new index is the map size before the insert, so indices go 0, 1, 2 in the
                // order first seen. If cells A, B and A' hold the texts t1, t2 and t1, they write
                // an object, another object, and then "ub":0.
                index=userObjIndex.size();
                userObjIndex.put(str,index);
                jsonGenerator.writeObjectFieldStart("ub");
                cell.getUserObject()
                        .forEach((key, value) -> {
                            try {
                                serializerProvider.defaultSerializeField(key, value, jsonGenerator);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        });
                jsonGenerator.writeEndObject();

            }else {
                // The number form refers to the first cell in this sheet whose user object gave
                // the same text.
                jsonGenerator.writeNumberField("ub", index);
            }

        }
    }

    protected void writeCellData(ECell cell, JsonGenerator jsonGenerator) throws IOException {

        // A null value writes no "v" at all.
        Object value = cell.getValue();
        if (value != null) {
            Variant variant = cell.getVariant();
            // variant types 10 and 9 carry a BigDecimal value
            if (10 == variant.getVt() ||
                    9 == variant.getVt()) {
                // This is written as a bare number with no type tag, and the cast throws if the
                // value is not a BigDecimal.
                jsonGenerator.writeNumberField("v", (BigDecimal)value);
            } else {
                // Every other type is written as a two-element array [vt, value], so a reader can
                // recover the variant type from the first element.
                jsonGenerator.writeArrayFieldStart("v");
                jsonGenerator.writeNumber(variant.getVt());
                jsonGenerator.writeObject(value);
                jsonGenerator.writeEndArray();

            }


        }
    }

}

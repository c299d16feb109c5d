/*
 * Writes the sheet table as a "tb" array holding one array per row. Rows 0 and 1 write every cell,
 * and each later row writes only its first cell, so it becomes a one-element array that
 * DiffESheetDeSerializer reads back into column 0.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

public class DiffESheetSerializer extends ESheetSerializer {

	@Override
    protected void writeTable(List<List<ECell>> table, JsonGenerator jsonGenerator, SerializerProvider serializerProvider, Map<String, Integer> userObjIndex) throws IOException {
        jsonGenerator.writeArrayFieldStart("tb");
        for (int i = 0; i < table.size(); i++) {
            try {
                jsonGenerator.writeStartArray();
                List<ECell> row = table.get(i);
                // 前二行的列与纬度对应规则不同，需要单独处理
                if (i < 2) {
                	row.forEach(c -> {
                        try {
                            // forEach takes a Consumer that cannot throw checked exceptions, so an
                            // IOException from writeCell leaves this method wrapped in a
                            // RuntimeException instead of being declared.
                            writeCell(c, jsonGenerator, serializerProvider, userObjIndex);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                } else {
                	// 只有第一列有数据
                	try {
                        // Every row after the second must hold at least one cell; an empty row
                        // throws IndexOutOfBoundsException, which this catch block does not
                        // handle.
                        writeCell(row.get(0), jsonGenerator, serializerProvider, userObjIndex);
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

}

/*
 * Rebuilds an EbSpreadManager from JSON that has the layout EbSpreadManagerSerializer writes. The
 * whole input is read into a tree. The manager is then restored from the serialized "sm" string,
 * or a new one is created. The metric indexes and display type are applied to it, its book is
 * replaced with the sheets read from "book", and the "dimemsionViews" entries are merged into its
 * map. Because this order is fixed, any value present as a separate JSON field overrides the same
 * value restored from "sm".
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class EbSpreadManagerDeserializer extends JsonDeserializer<EbSpreadManager> {


    @Override
    public EbSpreadManager deserialize(JsonParser jsonParser,
                                       DeserializationContext deserializationContext)
            throws IOException {

        JsonNode node = jsonParser.getCodec()
                .readTree(jsonParser);

        EbSpreadManager ebSpreadManager = readSpreadManager(node);
        // A missing key leaves the value restored from "sm" unchanged, and asInt gives 0 for a
        // value that is not numeric.
        JsonNode colJsonNode = node.get("metricColIndex");
        if (colJsonNode != null) {
            ebSpreadManager.setMetricColIndex(colJsonNode.asInt());
        }
        JsonNode rowJsonNode = node.get("metricRowIndex");
        if (rowJsonNode != null) {
            ebSpreadManager.setMetricRowIndex(rowJsonNode.asInt());
        }
        JsonNode memberDisplayType = node.get("mdt");
        if(memberDisplayType!=null)
        {
            ebSpreadManager.setDimMemDefaultDisplayType(memberDisplayType.asInt());
        }

        readBook(node, ebSpreadManager, deserializationContext);
        // putAll merges into the map restored from "sm": on a key clash the JSON entry wins, and
        // keys found only in the restored map are kept.
        ebSpreadManager.getDimemsionViews()
                .putAll(readDimensionViews(node));

        return ebSpreadManager;
    }

    /**
     * The restored manager's book is always replaced by a new EBook. A missing "book" yields one
     * blank ESheet, while an empty "book" array yields a book with no sheets. One
     * ESheetDeSerializer instance is reused for every sheet.
     */
    private void readBook(JsonNode node, IEbSpreadManager ebSpreadManager,
                                 DeserializationContext deserializationContext) {
        ESheetDeSerializer eSheetDeSerializer = new ESheetDeSerializer(deserializationContext);
        IEBook eBook = new EBook();
        ebSpreadManager.setEbook(eBook);
        JsonNode bookeNode = node.get("book");
        if (bookeNode == null) {
            eBook.addSheet(new ESheet());
        } else {
            Iterator<JsonNode> sheets = bookeNode.elements();
            while (sheets != null && sheets.hasNext()) {
                JsonNode sheetNode = sheets.next();
                if (sheetNode != null) {
                    ISheet sheet = eSheetDeSerializer.readSheet(sheetNode, deserializationContext);
                    eBook.addSheet(sheet);
                }

            }
        }

    }

    /**
     * A missing "sm" or empty text gives a new default manager; otherwise the string is decoded by
     * ObjectSerialUtil and cast, so it must hold an EbSpreadManager.
     */
    private EbSpreadManager readSpreadManager(JsonNode node) {
        if (node == null || node.get("sm") == null) {
            return new EbSpreadManager();
        } else {
            String smStr = node.get("sm")
                    .asText();
            if (StringUtils.isNotEmpty(smStr)) {
                return (EbSpreadManager) ObjectSerialUtil.deSerializedBytes(smStr);
            } else {
                return new EbSpreadManager();
            }
        }
    }

    private Map<String, Long> readDimensionViews(JsonNode rootNode) {
        Map<String, Long> dimensionViews = new HashMap<>();
        JsonNode node = rootNode.get("dimemsionViews");
        if (node != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                // The serializer stores each value as a string, so it is parsed back here:
                // "dim":"42" gives 42L, and text that is not a number throws
                // NumberFormatException.
                dimensionViews.put(field.getKey(), field.getValue() != null ? Long.parseLong(field.getValue()
                        .asText()) : 0L);
            }
        }
        return dimensionViews;
    }

}

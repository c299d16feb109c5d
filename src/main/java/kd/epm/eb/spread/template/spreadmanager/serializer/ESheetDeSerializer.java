/*
 * Rebuilds an ESheet from a JSON tree. readSheet reads the header fields (name, row and column
 * counts, value-area starts, optional dimension starts, change and style flags, a text default
 * column width) and sizes a user-object table. readTable then walks "tb" row by row, and readCell
 * fills each cell's float flag, style attributes, value, user object and formula. User objects are
 * shared by position: each cell whose "ub" is an object literal stores its map in the next table
 * slot, and any cell whose "ub" is an integer copies from that slot. Subclasses override readTable
 * to read other table layouts.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public class ESheetDeSerializer extends JsonDeserializer<ESheet> {

    /**
     * Set by the one-argument constructor and left null by the no-argument one; the read methods
     * take the context as a parameter instead.
     */
    protected DeserializationContext deserializationContext;

    public ESheetDeSerializer(DeserializationContext deserializationContext) {
        super();
        this.deserializationContext = deserializationContext;
    }

    public ESheetDeSerializer() {
        super();
    }

    @Override
    public ESheet deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // The whole sheet is read into a tree first, so fields can be looked up by name in any
        // order.
        JsonNode rootNode = jsonParser.getCodec().readTree(jsonParser);
        // readSheet here always builds an ESheet, so the cast holds unless a subclass returns
        // another ISheet type.
        return (ESheet) readSheet(rootNode, deserializationContext);
    }

    public ISheet readSheet(JsonNode sheetNode, DeserializationContext deserializationContext) {

        // sheetname, rmrs, rmcs, vars, vacs and change are required; a missing one makes get
        // return null and the call chain throws NullPointerException.
        ISheet sheet = new ESheet(sheetNode.get("sheetname").asText(), sheetNode.get("rmrs").asInt(), sheetNode.get("rmcs").asInt());
        sheet.setValueAreaRowStart(sheetNode.get("vars").asInt());
        sheet.setValueAreaColStart(sheetNode.get("vacs").asInt());
        // 维度起始为可选字段
        if (sheetNode.get("drs") != null) {
            sheet.setDimRowStart(sheetNode.get("drs").asInt());
        }
        if (sheetNode.get("dcs") != null) {
            sheet.setDimColStart(sheetNode.get("dcs").asInt());
        }
        sheet.setIsdatachanged(sheetNode.get("change").asBoolean());
        // A missing "stylecell" means false.
        sheet.setStyleCell(sheetNode.get("stylecell") == null ? false : sheetNode.get("stylecell").asBoolean());
        if (sheetNode.get("defaults") != null) {
            Object colWidth = sheetNode.get("defaults").get("colWidth");
            // Only a text colWidth is kept; a numeric one is ignored and the sheet defaults are
            // left unset.
            if (colWidth instanceof TextNode) {
                Map<String, Object> sheetDefaults = new HashMap<>(1);
                sheetDefaults.put("colWidth", (((TextNode) colWidth).textValue()));
                sheet.setSheetDefaults(sheetDefaults);
            }
        }

        UserObject[] userObjs = null;
        AtomicInteger userIndex = new AtomicInteger(0);
        if (sheetNode.get("userobjectcount") != null) {
            int usercount = sheetNode.get("userobjectcount").asInt();
            // Each cell can record at most one user object, so the slot count is clamped between 0
            // and the total cell count, e.g. userobjectcount 50 over 3 rows of 4 cells gives 12
            // slots. Without "userobjectcount" userObjs stays null, so integer references are
            // ignored and literal objects are not recorded.
            userObjs = new UserObject[Math.max(0, Math.min(usercount, countCells(sheetNode.get("tb"))))];
        }

        readTable(sheet, sheetNode, deserializationContext, userObjs, userIndex);
        return sheet;
    }

    private static int countCells(JsonNode tableNode) {
        // Summing in a long and capping at Integer.MAX_VALUE keeps the count from wrapping
        // negative on very large tables.
        long count = 0;
        if (tableNode != null) {
            for (JsonNode rowNode : tableNode) {
                count += rowNode.size();
            }
        }
        return (int) Math.min(count, Integer.MAX_VALUE);
    }

    protected void readTable(ISheet sheet, JsonNode sheetNode, DeserializationContext deserializationContext, UserObject[] userObjs, AtomicInteger userIndex) {

        Iterator<JsonNode> row_Nodes = sheetNode.get("tb").elements();
        int row = 0;
        int col;
        while (row_Nodes != null && row_Nodes.hasNext()) {
            col = 0;
            JsonNode rowNode = row_Nodes.next();
            Iterator<JsonNode> cellNodes = rowNode.elements();
            while (cellNodes != null && cellNodes.hasNext()) {
                JsonNode cellNode = cellNodes.next();
                readCell(cellNode, sheet, row, col, deserializationContext, userObjs, userIndex);
                col++;
            }
            row++;
        }
    }

    protected void readCell(JsonNode cellNode, ISheet sheet, int row, int col, DeserializationContext deserializationContext, UserObject[] userObjs, AtomicInteger userIndex) {
        // Null nodes and nodes with no children, such as {} or [], are skipped, so the sheet cell
        // is not even fetched.
        if (cellNode != null && cellNode.elements().hasNext()) {
            JsonNode floatcell = cellNode.get("floatcell");

            ECell cell = sheet.getECell(row, col);
            // Only the presence of the "floatcell" key counts; any value, even false, marks the
            // cell as floating.
            if (floatcell != null) {
                cell.setFloatCell(true);
            }
            // ti, fm and ft apply only to StyleCell instances and are ignored for other cell
            // types.
            if(cell instanceof StyleCell){
                if (cellNode.get("ti")  != null) {
             	   ((StyleCell)cell).setTextIndent(cellNode.get("ti").asInt());
                }
                if (cellNode.get("fm") != null) {
                    ((StyleCell)cell).setFormatter(cellNode.get("fm").asText());
                }
                if (cellNode.get("ft") != null) {
                    ((StyleCell)cell).setFont(cellNode.get("ft").asText());
                }
            }
            readCellValue(cell, cellNode, deserializationContext);
            // This must run after the float flag is set above, because readUserObject chooses its
            // branch from isFloatCell().
            readUserObject(cell, cellNode, userObjs, userIndex);
            readCellFormula(cell, cellNode);
        }
    }

    protected void readCellFormula(ECell cell, JsonNode cellNode) {
        JsonNode formulaNode = cellNode.get("f");
        if (formulaNode != null) {
            cell.setFormula(formulaNode.asText());
        }
    }

    protected void readUserObject(ECell cell, JsonNode cellNode, UserObject[] userObjs, AtomicInteger userIndex) {
        JsonNode userobjnode = cellNode.get("ub");
        if (userobjnode != null) {
            // A floating cell keeps a text "ub" as a raw string instead of parsing it.
            if (cell.isFloatCell() && userobjnode instanceof TextNode) {
                cell.setUserObjectStr(userobjnode.asText());
            } else if (userobjnode.canConvertToInt()) {
                // An integer "ub" is a back-reference to a slot filled by an earlier literal in
                // traversal order; an index out of range or an empty slot is ignored.
                int objIndex = userobjnode.asInt();
                if (userObjs != null && objIndex >= 0 && objIndex < userObjs.length) {
                    Map<String, Object> userObj = userObjs[objIndex];
                    if (userObj != null) {
                        // Each entry is applied to this cell through setUserObject one key at a
                        // time.
                        userObj.forEach(cell::setUserObject);
                    }
                }
            } else {
                // Values are typed by node kind, e.g. {"a":1,"b":true,"c":1.5,"d":null} gives
                // a=Integer 1, b=Boolean true, c=String "1.5" (a double is not a BigDecimal node),
                // and d is skipped.
                Iterator<Map.Entry<String, JsonNode>> objIt = userobjnode.fields();
                while (objIt.hasNext()) {
                    Map.Entry<String, JsonNode> entry = objIt.next();
                    JsonNode value = entry.getValue();
                    if (value.isInt()) {
                        cell.setUserObject(entry.getKey(), value.asInt());
                    } else if(value.isLong()){
                        cell.setUserObject(entry.getKey(), value.asLong());
                    } else if (value.isBoolean()) {
                        cell.setUserObject(entry.getKey(), value.asBoolean());
                    } else if (value.isBigDecimal()) {
                        cell.setUserObject(entry.getKey(), value.decimalValue());
                    } else {
                        // asText of a JSON null is "null", so both JSON null and the text "null"
                        // in any case are left out.
                        if(!"null".equalsIgnoreCase(value.asText())){
                            cell.setUserObject(entry.getKey(), value.asText());
                        }
                    }
                }
                if (userObjs != null) {
                    // Literals fill slots 0, 1, 2… in the order they are met; the counter still
                    // advances once the table is full, but nothing more is stored.
                    int index = userIndex.getAndIncrement();
                    if (index >= 0 && index < userObjs.length) {
                        userObjs[index] = cell.getUserObject();
                    }
                }
            }
        }
    }

    protected void readCellValue(ECell cell, JsonNode cellNode, DeserializationContext deserializationContext) {
        JsonNode valueNode = cellNode.get("v");
        if (valueNode != null) {
            CellData cellData = null;
            
            // "v" is either a [typeCode, value] array or a bare value read as a decimal with type
            // code 10.
            if(valueNode.isArray()){
            	ArrayNode val = (ArrayNode) valueNode;
            	Iterator<JsonNode> vals = val.elements();
            	
            	// An empty array leaves cellData null, and that null is still set on the cell.
            	if (vals.hasNext()) {
            		cellData = new CellData();
            		int vt = vals.next().intValue();
            		JsonNode valNode = vals.next();
            		Variant v;
            		switch (vt) {
	                   case 3:
	                       v = new Variant(valNode.intValue(), vt);
	                       break;
	                   case 7:
	                       v = new Variant(valNode.textValue(), vt);
	                       break;
	                   case 8:
	                       v = new Variant(valNode.booleanValue(), vt);
	                       break;
	                   case 9:
	                       v = new Variant(valNode.longValue(), vt);
	                       break;
	                   case 10:
	                       // Code 10 expects the number as a JSON string, which keeps every digit
	                       // of the decimal.
	                       v = new Variant(new BigDecimal(valNode.textValue()), vt);
	                       break;
	                   case 12:
	                       // Codes 12 and 13 both read epoch milliseconds; 13 is turned into a
	                       // Calendar by the deserialization context.
	                       v = new Variant(new Date(valNode.longValue()), vt);
	                       break;
	                   case 13:
	                       v = new Variant(deserializationContext.constructCalendar(new Date(valNode.longValue())), vt);
	                       break;
	                   default:
	                	   v = new Variant(valNode.textValue(), vt);
	               }
            		cellData.setData(v);  
            	}
            } else{
            	cellData = new CellData();
            	// A bare non-numeric node has a decimalValue of zero in Jackson, so such a value
            	// reads as 0.
            	cellData.setData(new Variant(valueNode.decimalValue(), 10));
            }
            cell.setCellData(cellData);
        }
    }
}

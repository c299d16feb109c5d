/*
 * Reads a sheet's "tb" array back in the same layout that DiffESheetSerializer writes. The first
 * two rows are read cell by cell into their matching columns, and every later row supplies only
 * its element 0, placed in column 0.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class DiffESheetDeSerializer extends ESheetDeSerializer {

	public DiffESheetDeSerializer(DeserializationContext deserializationContext) {
		super(deserializationContext);
	}

	@Override
    protected void readTable(ISheet sheet, JsonNode sheetNode, DeserializationContext deserializationContext, UserObject[] userObjs, AtomicInteger userIndex) {
        Iterator<JsonNode> row_Nodes = sheetNode.get("tb").elements();
        int row = 0;
        int col;
        // JSON positions become sheet coordinates directly, so row r of "tb" fills sheet row r.
        while (row_Nodes != null && row_Nodes.hasNext()) {
            col = 0;
            JsonNode rowNode = row_Nodes.next();
            // 前二行的列与纬度对应规则不同，需要单独处理
            if (row < 2) {
            	Iterator<JsonNode> cellNodes = rowNode.elements();
            	
            	while (cellNodes != null && cellNodes.hasNext()) {
            		JsonNode cellNode = cellNodes.next();
            		readCell(cellNode,sheet,row,col,deserializationContext,userObjs,userIndex);
            		col ++;
            	}
            } else {
            	// 只读取第一列数据即可
            	readCell(rowNode.get(0),sheet,row,col,deserializationContext,userObjs,userIndex);
            }
            row ++;
        }
    }

}

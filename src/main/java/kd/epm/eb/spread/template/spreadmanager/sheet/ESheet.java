/*
 * A sheet built on AbstractESheet's list of ECell rows that tracks the size actually used.
 * getECell raises realMaxRows and realMaxCols to cover each requested cell, while getECellNotAdd
 * reads without creating cells or raising the counts. getSpreadJson writes the sheet as a JSON
 * object named after the sheet, sized by those counts, and falls back to the default size when a
 * count is 0. getECellNotAdd and packageIntoECells stamp row and column onto the cells they
 * return. Jackson uses ESheetSerializer and ESheetDeSerializer for this type.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetDeSerializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetSerializer;

@JsonSerialize(using = ESheetSerializer.class)
@JsonDeserialize(using = ESheetDeSerializer.class)
public class ESheet extends AbstractESheet {

	private static final long serialVersionUID = 8916743982473671662L;
	
    /**
     * 实际包含单元格的最大行尺寸
     */
    private volatile int realMaxRows = 0;

    /**
     * 实际包含单元格的最大列尺寸
     */
    private volatile int realMaxCols = 0;
    /**
     * 【换行】指标值：指标列的真实列索引或合并列的最小列索引;效果=单据头维开始列 或 数据区域开始列
     */
    private int valueAreaRowStart=-1;
    
    /**
     * 【换列】指标值：指标行的真实行索引或合并行的最小行索引
     */
    private int valueAreaColStart=-1;
    
    private boolean isdatachanged = false;
    
    private boolean isStyleCell;
    
    /**
     * 报表设计原始维度的维度行的起始行号
     */
    private int dimRowStart = -1;
    
    /**
     * 报表设计原始维度的维度列的起始列号
     */
    private int dimColStart = -1;

	public ESheet() {
		super();
	}
	
    public ESheet(String sheetName) {
		super.setSheetName(sheetName);
	}
    
    public ESheet(String sheetName,int rowCount,int colCount) {
    	super(rowCount, colCount);
		setSheetName(sheetName);
	}
	
		
    @Override
    public ECell getECell(int row, int col) {
    	// Indices are turned into counts, so getECell(9, 2) makes the sheet at least 10 rows by 3
    	// columns. The counters only grow until they are reset.
    	ensureRealMaxRowCol(row+1, col+1);
    	return super.getECell(row, col);
    }
    
    @Override
    public ECell createECell(boolean isCreated) {
    	// In style-cell mode a StyleCell is returned instead of an ECell; with isCreated false no
    	// cell is made.
    	if(isStyleCell){
    		return isCreated?new StyleCell():null;
    	}
        return isCreated ? new ECell() : null;
    }
    
    @Override
	public ECell getECellNotAdd(int row, int col) {
    	// Returns null for negative indices, a row past the table, a null row list, or a column
    	// past that row's end. It adds no cells and leaves the real counts as they are.
    	if(row<0||col<0) return null;
    	if(row>= super.getTable().size()) return null;
		List<ECell> cols = super.getTable().get(row);
		if(cols==null) return null;
		if(col >= cols.size()) return null;
		ECell cell = cols.get(col);
		if (cell!=null) {
			// ECell does not serialize its coordinates, so they are restored on each read.
			cell.setRowAndCol(row,col);
		}
		return cell;
    }

	@Override
	public void getSpreadJson(JsonGenerator jsonGenerator) throws IOException {
		jsonGenerator.writeObjectFieldStart(this.getSheetName());

		jsonGenerator.writeStringField("name", this.getSheetName());
		// A count of 0 means no cell has gone through getECell and no reset has run, so the
		// default size is used.
		jsonGenerator.writeNumberField("rowCount", this.realMaxRows>0?this.realMaxRows:this.getDefaultMaxRow());
		jsonGenerator.writeNumberField("columnCount", this.realMaxCols>0?this.realMaxCols:this.getDefaultMaxCol());

		// collect user data

		this.getTableJSon(jsonGenerator);
		if (this.getSheetDefaults() != null && !this.getSheetDefaults().isEmpty()) {
			jsonGenerator.writeObjectFieldStart("defaults");
			for (Map.Entry<String, Object> entry : this.getSheetDefaults().entrySet()) {
				// Only String-valued defaults are written; other types are skipped.
				if (entry.getValue() instanceof String)
					jsonGenerator.writeStringField(entry.getKey(), (String) entry.getValue());
			}

			jsonGenerator.writeEndObject();
		}

		jsonGenerator.writeBooleanField("isProtected", true);
		jsonGenerator.writeObjectFieldStart("protectionOptions");
		jsonGenerator.writeBooleanField("allowResizeRows", true);
		jsonGenerator.writeBooleanField("allowResizeColumns", true);
		jsonGenerator.writeBooleanField("allowInsertRows", true);
		jsonGenerator.writeBooleanField("allowInsertColumns", true);
		jsonGenerator.writeBooleanField("allowDeleteRows", true);
		jsonGenerator.writeBooleanField("allowDeleteColumns", true);
		jsonGenerator.writeBooleanField("allowFilter", true);
		jsonGenerator.writeEndObject();
		// Closes the object opened under the sheet name.
		jsonGenerator.writeEndObject();
	}
	
	@Override
	public int getRealMaxRows() {
		return realMaxRows;
	}

	@Override
	public void resetRealMaxRows() {
		// Sets the counter to whatever getMaxRowCount reports, which can also make it smaller.
		this.realMaxRows = this.getMaxRowCount();
	}

	@Override
	public int getRealMaxCols() {
		return realMaxCols;
	}

	@Override
	public void resetRealMaxCols() {
		this.realMaxCols = this.getMaxColumnCount();
	}

	@Override
	public int getValueAreaRowStart() {
		return valueAreaRowStart;
	}

	@Override
	public void setValueAreaRowStart(int valueAreaRowStart) {
		this.valueAreaRowStart = valueAreaRowStart;
	}

	@Override
	public int getValueAreaColStart() {
		return valueAreaColStart;
	}

	@Override
	public void setValueAreaColStart(int valueAreaColStart) {
		this.valueAreaColStart = valueAreaColStart;
	}
	

	@Override
	public int getDimRowStart() {
		return dimRowStart;
	}

	@Override
	public void setDimRowStart(int dimRowStart) {
		this.dimRowStart = dimRowStart;
	}

	@Override
	public int getDimColStart() {
		return dimColStart;
	}

	@Override
	public void setDimColStart(int dimColStart) {
		this.dimColStart = dimColStart;
	}

	private void ensureRealMaxRowCol(int row,int col) {
		if(row>this.realMaxRows) realMaxRows=row;
		if(col>this.realMaxCols) realMaxCols=col;
	}
	
	@Override
	public List<ECell> packageIntoECells(){
		List<ECell> cells = new ArrayList<ECell>();
		int r=-1,c;
		for(List<ECell> row : this.getTable()) {
			r+=1;c=-1;
			for(ECell cell : row) {
				c+=1;
					// Only cells that exist and hold a value are collected, in row-major order,
					// each stamped with the indices where it was found.
					if(null!=cell&&null!=cell.getValue()) {
					cell.setRowAndCol(r, c);;
					cells.add(cell);
				}
			}
		}
		return cells;
	}

	@Override
	public boolean isIsdatachanged() {
		return isdatachanged;
	}

	@Override
	public void setIsdatachanged(boolean isdatachanged) {
		this.isdatachanged = isdatachanged;
	}

	@Override
	public void setStyleCell(boolean styleCell) {
		isStyleCell = styleCell;
	}

	@Override
	public boolean isStyleCell() {
		return isStyleCell;
	}
	
	/**
	 * <b>格式写死了</b>
	 * @return
	 */
    @Override
	public String getEmptySheetJson() {
		StringBuilder json = new StringBuilder();
		// Produces a "name":{...} member rather than a complete object, so the caller must embed
		// it. Here rowCount and columnCount are written as quoted strings, unlike the numbers in
		// getSpreadJson.
		json.append("\"").append(getSheetName()).append("\":{");
		json.append("\"name\":\"").append(getSheetName()).append("\",");
		json.append("\"rowCount\":\"").append(getDefaultMaxRow()).append("\",");
		json.append("\"columnCount\":\"").append(getDefaultMaxCol()).append("\",");
		json.append(getEmptyTableJson());
		json.append("}");
		return json.toString();
	}
    
    public String getEmptyTableJson() {
        StringBuilder json = new StringBuilder();
        
        // Yields an empty dataTable under data, as "data": {"dataTable": {}}.
        json.append("\"data\": {")
        .append("\"dataTable\": {");
        json.append("}}");
        return json.toString();
    }


}

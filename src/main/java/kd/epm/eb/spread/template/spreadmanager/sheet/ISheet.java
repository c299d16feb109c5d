/*
 * Describes one sheet of a spreadsheet: cells addressed by row and column, the row and column
 * where the value area and the dimension area start, a data-changed flag and a style-cell flag,
 * and output of the sheet as spread JSON or as an empty-sheet string.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 电子表格的一个页签
 */
public interface ISheet extends Serializable {

    void setSheetDefaults(Map<String, Object> sheetDefaults);

    /** 取单元格，不存在时创建 */
    ECell getECell(int row, int col);

    /** 取单元格，不存在时返回null */
    ECell getECellNotAdd(int row, int col);

    /** 一行中已有的单元格（不含空位） */
    List<ECell> getRow(int row);

    int getMaxRowCount();

    int getRealMaxRows();
    void resetRealMaxRows();
    int getRealMaxCols();
    void resetRealMaxCols();

    int getValueAreaRowStart();
    void setValueAreaRowStart(int valueAreaRowStart);
    int getValueAreaColStart();
    void setValueAreaColStart(int valueAreaColStart);

    int getDimRowStart();
    void setDimRowStart(int dimRowStart);
    int getDimColStart();
    void setDimColStart(int dimColStart);

    boolean isIsdatachanged();
    void setIsdatachanged(boolean isdatachanged);

    boolean isStyleCell();
    void setStyleCell(boolean styleCell);

    List<ECell> packageIntoECells();

    /**
     * The sheet writes into the caller's Jackson generator and returns nothing, so the caller
     * opens and closes whatever encloses the sheet's fields.
     */
    void getSpreadJson(JsonGenerator jsonGenerator) throws IOException;

    String getEmptySheetJson();
}

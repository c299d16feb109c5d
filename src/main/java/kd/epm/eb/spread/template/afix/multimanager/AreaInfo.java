/*
 * Immutable result of MultiAreaManager.getAreaInfo. It pairs an absolute cell position with its
 * area manager and with that cell's row and column dimension members. Either member map is null
 * when the cell lies outside the area's data rows or data columns.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.util.Map;

import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

/**
 * 固定表某单元格所在区域及其行、列上的维度成员
 */
public class AreaInfo {

    private final MultiAreaManager multiAreaManager;
    /**
     * Row and col are the absolute sheet coordinates passed to getAreaInfo, not offsets into the
     * data area.
     */
    private final int row;
    private final int col;
    private final Map<String, CellDimMember> rowDimMems;
    private final Map<String, CellDimMember> colDimMems;

    public AreaInfo(MultiAreaManager multiAreaManager, int row, int col, Map<String, CellDimMember> rowDimMems,
            Map<String, CellDimMember> colDimMems) {
        this.multiAreaManager = multiAreaManager;
        this.row = row;
        this.col = col;
        this.rowDimMems = rowDimMems;
        this.colDimMems = colDimMems;
    }

    public MultiAreaManager getMultiAreaManager() {
        return multiAreaManager;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Map<String, CellDimMember> getRowDimMems() {
        return rowDimMems;
    }

    public Map<String, CellDimMember> getColDimMems() {
        return colDimMems;
    }
}

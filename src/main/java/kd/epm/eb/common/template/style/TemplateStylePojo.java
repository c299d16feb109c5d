/*
 * Groups the three style areas of a template: rows, columns and data cells. Each part is a
 * separate serializable object and may be null when not set.
 */
package kd.epm.eb.common.template.style;

import java.io.Serializable;

/**
 * V2 模板样式：行区域、列区域、数据区域
 */
public class TemplateStylePojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each area object carries its own colours and its own alignment and font part.
     */
    private RowPojo rowPojo;
    private ColumnPojo columnPojo;
    private CellPojo cellPojo;

    public RowPojo getRowPojo() {
        return rowPojo;
    }

    public void setRowPojo(RowPojo rowPojo) {
        this.rowPojo = rowPojo;
    }

    public ColumnPojo getColumnPojo() {
        return columnPojo;
    }

    public void setColumnPojo(ColumnPojo columnPojo) {
        this.columnPojo = columnPojo;
    }

    public CellPojo getCellPojo() {
        return cellPojo;
    }

    public void setCellPojo(CellPojo cellPojo) {
        this.cellPojo = cellPojo;
    }
}

/*
 * Serializable holder for one cell's value, wrapped in a Variant.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

import kd.epm.eb.ebSpread.common.variant.Variant;

/**
 * 单元格数据
 */
public class CellData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as a Variant wrapping null, so a new CellData returns a Variant object rather than
     * null until setData replaces it.
     */
    private Variant data = new Variant(null);

    public Variant getData() {
        return data;
    }

    public void setData(Variant data) {
        this.data = data;
    }
}

/*
 * Serializable value object that pairs a list of cell areas with one CellStyleInfo shared by all
 * of them, plus a read-only flag.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;

/**
 * 单元格属性对象，一个数据区域对应一个样式对象
 **/
public class AreasStyle implements Serializable {


    public AreasStyle() {
    }

    public AreasStyle(List<CellArea> range, CellStyleInfo style) {
        this.range = range;
        this.style = style;
    }

    /**
     * Defaults to false until set.
     */
    private boolean readOnlyBoolean;

    public boolean isReadOnlyBoolean() {
        return readOnlyBoolean;
    }


    /**
     * Unlike the other setters, this one returns this so it can be chained after a constructor.
     */
    public AreasStyle setReadOnlyBoolean(boolean readOnlyBoolean) {
        this.readOnlyBoolean = readOnlyBoolean;
        return this;
    }

    /**
     * 样式一样，组合在一起的单元格区域
     */
    private List<CellArea> range;
    /**
     * 单元格样式
     */
    private CellStyleInfo style  ;

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }


}

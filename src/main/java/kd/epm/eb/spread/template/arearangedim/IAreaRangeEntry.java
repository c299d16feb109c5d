/*
 * Read-only contract for a template area's row dimensions, column dimensions and metric placement.
 * Because it extends Serializable, implementing classes must keep serializable fields.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;

/**
 * 动态模板的行列维度
 */
public interface IAreaRangeEntry extends Serializable {
    List<IDimension> getRowdimensions();
    List<IDimension> getColdimensions();
    /** 指标维在行上为 true，在列上为 false，不在行列上为 null */
    Boolean isMetricInRow();
}

/*
 * Contract for a serializable pair of one dimension and one member of it, each readable and
 * replaceable through its own getter and setter.
 */
package kd.epm.eb.spread.template.viewpointdim;

import java.io.Serializable;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * 视图维（也用于隐藏维、区域视图维）：一个维度取一个成员
 */
public interface IViewPointDimensionEntry extends Serializable {
    IDimension getDimension();
    void setDimension(IDimension dimension);
    IDimensionMember getMember();
    void setMember(IDimensionMember member);
}

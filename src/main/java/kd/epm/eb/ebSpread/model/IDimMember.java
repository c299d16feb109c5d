/*
 * Serializable dimension member kept on a cell: its Dimension, name and number.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

import kd.epm.eb.common.model.Dimension;

/**
 * 单元格上的维度成员，随 UserObject 序列化保存。
 */
public interface IDimMember extends Serializable {

    Dimension getDimension();

    String getName();

    String getNumber();
}

package kd.epm.eb.spread.template.dimension;

import kd.epm.eb.spread.template.IBaseEntry;

/**
 * 模板上引用的维度
 */
public interface IDimension extends IBaseEntry {
}

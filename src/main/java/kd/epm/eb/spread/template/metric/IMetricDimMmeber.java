package kd.epm.eb.spread.template.metric;

import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * 行列分区上的指标成员
 */
public interface IMetricDimMmeber extends IDimensionMember {
}

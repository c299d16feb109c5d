/*
 * Contract for a template's row partitions and column partitions; EbSpreadManager derives the
 * codes r0, r1, c0 and so on from each partition's position in these lists.
 */
package kd.epm.eb.spread.template.partition;

import java.io.Serializable;
import java.util.List;

/**
 * 动态模板的行分区与列分区
 */
public interface IPartitionSetting extends Serializable {
    List<RowColPartition> getRowPartition();
    List<RowColPartition> getColPartition();
}

/*
 * Holds the row and column partition lists of a dynamic template. The lists are final and have no
 * setters, so partitions are added or removed through the returned lists, and neither list is ever
 * null.
 */
package kd.epm.eb.spread.template.partition;

import java.util.ArrayList;
import java.util.List;

public class DefaultPartitionSetting implements IPartitionSetting {
    private static final long serialVersionUID = 1L;
    private final List<RowColPartition> rowPartition = new ArrayList<>(16);
    private final List<RowColPartition> colPartition = new ArrayList<>(16);

    @Override
    public List<RowColPartition> getRowPartition() {
        return rowPartition;
    }

    @Override
    public List<RowColPartition> getColPartition() {
        return colPartition;
    }
}

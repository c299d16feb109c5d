/*
 * One row or column partition, made of dimension entries with their member ranges plus metric
 * members kept apart from them. Both lists are final, start empty and are filled through their
 * getters. EbSpreadManager expands each entry's members and the metric members, then takes their
 * cross product to form the partition's rows or columns.
 */
package kd.epm.eb.spread.template.partition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;

/**
 * 一个行（列）分区：各维度的成员范围与指标成员
 */
public class RowColPartition implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 分区编码，行列只读设置按它取 */
    private String rowColNumber;
    /**
     * Entry order sets the dimension order within the partition; when the partition is expanded,
     * the metric dimension is appended after these entries.
     */
    private final List<IRowColDimensionEntry> rowColDimensionEntries = new ArrayList<>(16);
    private final List<IMetricDimMmeber> metricDimMmebers = new ArrayList<>(16);

    public String getRowColNumber() {
        return rowColNumber;
    }

    public void setRowColNumber(String rowColNumber) {
        this.rowColNumber = rowColNumber;
    }

    public List<IRowColDimensionEntry> getRowColDimensionEntries() {
        return rowColDimensionEntries;
    }

    public List<IMetricDimMmeber> getMetricDimMmebers() {
        return metricDimMmebers;
    }
}

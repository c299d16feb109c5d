/*
 * Mutable holder for a dynamic template's row and column dimension lists and for where the metric
 * dimension sits. Both lists start empty with capacity 16, and the metric flag starts null. The
 * getters return the live lists, so a caller that adds to them changes this entry directly.
 */
package kd.epm.eb.spread.template.arearangedim;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.dimension.IDimension;

public class DefaultAreaRangeEntry implements IAreaRangeEntry {
    private static final long serialVersionUID = 1L;
    private List<IDimension> rowdimensions = new ArrayList<>(16);
    private List<IDimension> coldimensions = new ArrayList<>(16);
    /**
     * Boxed rather than boolean because null has its own meaning here; unboxing a null value into
     * a primitive would throw NullPointerException.
     */
    private Boolean metricInRow;

    @Override
    public List<IDimension> getRowdimensions() {
        return rowdimensions;
    }

    public void setRowdimensions(List<IDimension> rowdimensions) {
        // Stores the caller's list by reference without copying it; passing null makes
        // getRowdimensions return null.
        this.rowdimensions = rowdimensions;
    }

    @Override
    public List<IDimension> getColdimensions() {
        return coldimensions;
    }

    public void setColdimensions(List<IDimension> coldimensions) {
        this.coldimensions = coldimensions;
    }

    @Override
    public Boolean isMetricInRow() {
        return metricInRow;
    }

    public void setMetricInRow(Boolean metricInRow) {
        this.metricInRow = metricInRow;
    }
}

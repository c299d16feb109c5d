/*
 * Plain settings holder for one metric's cell style, keyed by metric number, with a data type,
 * format string, required flag, report-unit flag and unit. mustInput and useRptunit are Boolean,
 * so they stay null until set, whereas datatype defaults to 0.
 */
package kd.epm.eb.spread.template.spread.style;

import java.io.Serializable;

/**
 * 指标单元格样式：数据类型、格式、必录、报表单位
 */
public class MetricCellStyleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String metricNumber;
    private int datatype;
    private String fm;
    /**
     * Null means the flag was never set; unboxing it into a boolean would throw
     * NullPointerException.
     */
    private Boolean mustInput;
    private Boolean useRptunit;
    private String unit;

    public String getMetricNumber() {
        return metricNumber;
    }

    public void setMetricNumber(String metricNumber) {
        this.metricNumber = metricNumber;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Boolean getUseRptunit() {
        return useRptunit;
    }

    public void setUseRptunit(Boolean useRptunit) {
        this.useRptunit = useRptunit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

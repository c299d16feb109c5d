/*
 * Holds the row-number settings for a fixed report area: the text before and after each number,
 * the column that shows the number, the starting number, and whether total rows are numbered. All
 * fields are plain values set and read through accessors.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * 固定报表区域的行次设置
 */
public class FixReportRowSeqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both affix strings are null until set, and they are stored as given.
     */
    private String seqPrefix;
    private String seqSuffix;
    /**
     * 行次所在列
     */
    private Integer seqcol;
    /**
     * 起始行次
     */
    private Integer seqstart;
    /**
     * 合计行是否编行次
     */
    private boolean totalRowNeedSeq;

    public String getSeqPrefix() {
        return seqPrefix;
    }

    public void setSeqPrefix(String seqPrefix) {
        this.seqPrefix = seqPrefix;
    }

    public String getSeqSuffix() {
        return seqSuffix;
    }

    public void setSeqSuffix(String seqSuffix) {
        this.seqSuffix = seqSuffix;
    }

    public Integer getSeqcol() {
        return seqcol;
    }

    public void setSeqcol(Integer seqcol) {
        this.seqcol = seqcol;
    }

    public Integer getSeqstart() {
        return seqstart;
    }

    public void setSeqstart(Integer seqstart) {
        this.seqstart = seqstart;
    }

    public boolean isTotalRowNeedSeq() {
        return totalRowNeedSeq;
    }

    public void setTotalRowNeedSeq(boolean totalRowNeedSeq) {
        this.totalRowNeedSeq = totalRowNeedSeq;
    }
}

/*
 * Neither count can change after construction, since there are no setters. The sheet's JSON writer
 * copies both counts into each spans entry.
 */
package kd.epm.eb.spread.template.spreadmanager.hander;

import java.io.Serializable;

/**
 * 单元格合并信息：从所在单元格起合并的行数、列数
 */
public class ESpanInfo implements Serializable {

    private static final long serialVersionUID = 6021484032764934529L;

    private int rowcount;
    private int colcount;

    public ESpanInfo(int rowcount, int colcount) {
        this.rowcount = rowcount;
        this.colcount = colcount;
    }

    public int getRowcount() {
        return rowcount;
    }

    public int getColcount() {
        return colcount;
    }
}

package kd.epm.eb.spread.command.rangedefined;

import java.io.Serializable;

/**
 * 单元格区域: 起始行 r、起始列 c、行数 rc、列数 cc; 下发前端时按 getter 序列化为 {r, c, rc, cc}
 */
public class CellArea implements Serializable {

    private int r;
    private int c;
    private int rc;
    private int cc;

    /**
     * rc and cc are counts, not end indexes. For example, a 3-row by 2-column block at row 4, col
     * 1 is (4, 1, 3, 2).
     */
    public CellArea(int r, int c, int rc, int cc) {
        this.r = r;
        this.c = c;
        this.rc = rc;
        this.cc = cc;
    }

    public int getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    public int getRc() {
        return rc;
    }

    public int getCc() {
        return cc;
    }
}

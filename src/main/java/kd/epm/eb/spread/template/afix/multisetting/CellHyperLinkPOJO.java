/*
 * Value object for one cell position. equals and hashCode both use the row and the column, so the
 * Set values in an area's hyperlink map hold each position at most once.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.Objects;

/**
 * 区域内设了超链接的单元格（行、列）
 */
public class CellHyperLinkPOJO implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int r;
    private final int c;

    public CellHyperLinkPOJO(int r, int c) {
        this.r = r;
        this.c = c;
    }

    public int getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellHyperLinkPOJO)) {
            return false;
        }
        CellHyperLinkPOJO that = (CellHyperLinkPOJO) o;
        return r == that.r && c == that.c;
    }

    @Override
    public int hashCode() {
        // This hash uses the same two fields as equals, which keeps equal positions in the same
        // hash bucket.
        return Objects.hash(r, c);
    }
}

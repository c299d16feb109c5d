/*
 * Immutable node for one member on a difference-analysis row or column, holding dimension and
 * member numbers, level, several int codes, and leaf and refreshed flags. Each node links to a
 * parent node, so repeated getParent calls walk up the chain until they reach null, and several
 * nodes may share one parent. Because the parent is fixed in the constructor, a parent must be
 * created before its children.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

/**
 * 差异分析表一行（列）上的成员，带父级链
 */
public class DiffCellDimMember implements Serializable {

    private static final long serialVersionUID = 2318094721158364013L;

    private final String dimNumber;
    private final String memNumber;
    private final int level;
    private final int groupNodeType;
    private final int drill;
    private final int ti;
    private final boolean isleaf;
    private final boolean refreshed;
    /**
     * Java serialization writes the whole parent chain with each node; a parent shared within one
     * stream is written once and restored as one shared object.
     */
    private final DiffCellDimMember parent;

    public DiffCellDimMember(String dimNumber, String memNumber, int level, int groupNodeType, int drill, int ti,
            boolean isleaf, boolean refreshed, DiffCellDimMember parent) {
        this.dimNumber = dimNumber;
        this.memNumber = memNumber;
        this.level = level;
        this.groupNodeType = groupNodeType;
        this.drill = drill;
        this.ti = ti;
        this.isleaf = isleaf;
        this.refreshed = refreshed;
        this.parent = parent;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getMemNumber() {
        return memNumber;
    }

    public int getLevel() {
        return level;
    }

    public int getGroupNodeType() {
        return groupNodeType;
    }

    public int getDrill() {
        return drill;
    }

    public int getTi() {
        return ti;
    }

    public boolean isIsleaf() {
        return isleaf;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public DiffCellDimMember getParent() {
        return parent;
    }
}

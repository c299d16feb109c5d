/*
 * Holds one dimension and the single member chosen for it as a mutable pair; the no-argument
 * constructor leaves both null until the setters fill them.
 */
package kd.epm.eb.spread.template.viewpointdim;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

public class DefaultViewPointDimensionEntry implements IViewPointDimensionEntry {
    private static final long serialVersionUID = 1L;
    private IDimension dimension;
    private IDimensionMember member;

    public DefaultViewPointDimensionEntry() {
    }

    /**
     * Both references are stored as given, with no null check, so getMember can return null.
     */
    public DefaultViewPointDimensionEntry(IDimension dimension, IDimensionMember member) {
        this.dimension = dimension;
        this.member = member;
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public IDimensionMember getMember() {
        return member;
    }

    @Override
    public void setMember(IDimensionMember member) {
        this.member = member;
    }
}

/*
 * Dimension reference that carries only BaseEntry's id, number and name; the one-argument
 * constructor sets the number and leaves id and name unset.
 */
package kd.epm.eb.spread.template.dimension;

import kd.epm.eb.spread.template.BaseEntry;

public class DefaultDimension extends BaseEntry implements IDimension {
    private static final long serialVersionUID = 1L;

    public DefaultDimension() {
    }

    public DefaultDimension(String number) {
        setNumber(number);
    }
}

/*
 * Metric member with exactly DefaultDimMember's state and equality; only its runtime class
 * differs, and equals checks that class through getClass.
 */
package kd.epm.eb.spread.template.metric;

import kd.epm.eb.spread.template.dimension.DefaultDimMember;

public class DefaultMetricDimMember extends DefaultDimMember implements IMetricDimMmeber {
    private static final long serialVersionUID = 1L;
}

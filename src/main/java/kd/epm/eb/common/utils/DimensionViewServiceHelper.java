/*
 * Finds the view id for a dimension. A view set on one part or area takes priority over the view
 * set on the dimension.
 */
package kd.epm.eb.common.utils;

import java.util.Map;

/**
 * 维度视图的取用。视图表以维度编码为 key；某个分区（r0、c1）或区域（A1）单独设置的视图以
 * "维度编码#分区" 为 key，优先于维度上的设置。
 */
public class DimensionViewServiceHelper {

    public static Long getViewId(Map<String, Long> views, String dimNumber, String partOrArea) {
        if (views == null) {
            return null;
        }
        // With views {"Entity#r0"=5, "Entity"=3}, part r0 gives 5, part c1 falls back to 3, and a
        // null part always uses the dimension key.
        Long viewId = partOrArea == null ? null : views.get(dimNumber + "#" + partOrArea);
        return viewId != null ? viewId : views.get(dimNumber);
    }
}

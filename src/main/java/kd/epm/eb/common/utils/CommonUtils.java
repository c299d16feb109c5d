/*
 * Looks up settings at the model level in the epm_model table.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 体系级的公共取数。
 */
public class CommonUtils {

    /**
     * 体系是否开启了合并调整（epm_model.mergerintegration）。
     */
    public static boolean getMergerIntegration(Long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "mergerintegration",
                new QFilter("id", "=", modelId).toArray());
        // A model id with no matching row gives false instead of failing.
        return model != null && model.getBoolean("mergerintegration");
    }
}

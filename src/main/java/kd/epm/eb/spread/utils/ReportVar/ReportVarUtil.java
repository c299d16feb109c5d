/*
 * Loads variable values from one of two entities into a map keyed by dimension number and then by
 * variable, and resolves a member number through that map. Both loaders filter on model and
 * process, adding processtype or template, and share one reader; the resolver only reads the map
 * they return.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表变量（"@" 开头的成员编码）的取值。变量值的结构：维度编码 -> 变量 -> 成员编码。
 */
public class ReportVarUtil {

    /**
     * 过程（报表或任务）上的变量值：eb_processvarvalue（model, process, processtype, dimension,
     * variable, member）。
     */
    public static Map<String, Map<String, String>> getVarValues(String processType, Long modelId, Long processId,
            String varBase) {
        QFilter filter = new QFilter("model", "=", modelId).and("process", "=", processId)
                .and("processtype", "=", processType);
        return read("eb_processvarvalue", filter);
    }

    /**
     * 任务结束后的变量快照：eb_tasklistvarvalue（model, process, template, dimension, variable, member）。
     */
    public static Map<String, Map<String, String>> getVarValueByTaskList(Long modelId, Long processId, Long templateId) {
        QFilter filter = new QFilter("model", "=", modelId).and("process", "=", processId)
                .and("template", "=", templateId);
        return read("eb_tasklistvarvalue", filter);
    }

    /**
     * 变量换成它在该维度上的成员编码；不是变量或没有取值时原样返回。
     */
    public static String getRealDimByVar(Long modelId, String number, String dimNumber,
            Map<String, Map<String, String>> varValueMap) {
        // Lookup goes by dimension first, then by the number itself: with {"Year": {"@Y": "Y1"}},
        // "@Y" on dimension "Year" gives "Y1", while "@Y" on another dimension, or with a null
        // map, comes back as "@Y".
        Map<String, String> values = varValueMap == null ? null : varValueMap.get(dimNumber);
        String value = values == null ? null : values.get(number);
        return value != null ? value : number;
    }

    private static Map<String, Map<String, String>> read(String entity, QFilter filter) {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query(entity, "dimension,variable,member", filter.toArray())) {
            // A repeated dimension and variable pair keeps the member of the last row read, so the
            // query's row order decides which one wins.
            result.computeIfAbsent(row.getString("dimension"), k -> new HashMap<>(8))
                    .put(row.getString("variable"), row.getString("member"));
        }
        return result;
    }
}

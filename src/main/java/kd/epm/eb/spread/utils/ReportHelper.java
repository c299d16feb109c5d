/*
 * Answers two yes/no questions about a process by following its id to a parent row with two
 * single-row queries: whether a report process's scheme is closed and whether a task process's
 * task is disabled.
 */
package kd.epm.eb.spread.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表与任务过程的状态。
 */
public class ReportHelper {

    /**
     * 报表过程所属的编报方案已关闭（eb_reportprocess.scheme -> eb_reportscheme.isclosed）。
     */
    public static boolean isRptSchemeClosed(Long reportProcessId) {
        DynamicObject process = queryOne("eb_reportprocess", "scheme", reportProcessId);
        // A missing process row short-circuits to null, so an unknown id yields false instead of
        // an exception.
        DynamicObject scheme = process == null ? null : queryOne("eb_reportscheme", "isclosed", process.getLong("scheme"));
        return scheme != null && scheme.getBoolean("isclosed");
    }

    /**
     * 任务过程所属的任务已停用（eb_taskprocess.task -> eb_task.enable 为 "0"）。
     */
    public static boolean isTaskUnable(Long taskProcessId) {
        DynamicObject process = queryOne("eb_taskprocess", "task", taskProcessId);
        DynamicObject task = process == null ? null : queryOne("eb_task", "enable", process.getLong("task"));
        // Only the exact string "0" counts as disabled; a null or any other enable value gives
        // false.
        return task != null && "0".equals(task.getString("enable"));
    }

    private static DynamicObject queryOne(String entity, String field, Long id) {
        return QueryServiceHelper.queryOne(entity, field, new QFilter("id", "=", id).toArray());
    }
}

/*
 * Lock controller contract, keyed by getLockKey; both hooks default to doing nothing.
 */
package kd.epm.eb.spread.command.lockcontroller;

/**
 * 单元格锁定控制: 动态报表走 control, 固定报表走 controlfix; 各控制器只实现自己适用的一种
 */
public interface ISpreadLockControl {

    String getLockKey();

    default void control(SpreadLockContext spreadLockContext) {
    }

    default void controlfix(FixSpreadLockContext fixSpreadLockContext) {
    }
}

package kd.epm.eb.spread.command.rangedefined;

/**
 * 页签冻结信息
 */
public class SheetFrozenInfo {
}

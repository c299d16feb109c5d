package kd.epm.eb.spread.command.rangedefined;

/**
 * 单元格按钮
 */
public class ButtonCell {
}

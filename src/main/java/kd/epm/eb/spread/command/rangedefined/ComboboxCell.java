package kd.epm.eb.spread.command.rangedefined;

/**
 * 下拉单元格
 */
public class ComboboxCell {
}

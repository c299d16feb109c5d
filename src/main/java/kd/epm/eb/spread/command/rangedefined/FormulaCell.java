package kd.epm.eb.spread.command.rangedefined;

/**
 * 公式单元格
 */
public class FormulaCell {
}

package kd.epm.eb.spread.command.rangedefined;

/**
 * 自定义公式
 */
public class CustomFormula {
}

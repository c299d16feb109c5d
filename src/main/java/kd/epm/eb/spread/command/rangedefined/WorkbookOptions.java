package kd.epm.eb.spread.command.rangedefined;

/**
 * 控件选项
 */
public class WorkbookOptions {
}

package kd.epm.eb.spread.command.rangedefined;

/**
 * 工具栏按钮
 */
public enum ToolBarItemsEnum {
}

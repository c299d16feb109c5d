package kd.epm.eb.spread.command.rangedefined;

/**
 * 右键菜单项
 */
public enum ContextMenuItemsEnum {
}

package kd.epm.eb.spread.command.style;

/**
 * 右键菜单作用区域
 */
public class ContextMenuWorkArea {
}

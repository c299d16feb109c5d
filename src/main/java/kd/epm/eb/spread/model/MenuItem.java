package kd.epm.eb.spread.model;

/**
 * 右键菜单项
 */
public class MenuItem {
}

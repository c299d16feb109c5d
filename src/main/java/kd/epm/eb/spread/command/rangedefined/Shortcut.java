package kd.epm.eb.spread.command.rangedefined;

/**
 * 快捷键
 */
public class Shortcut {
}

package kd.epm.eb.spread.command.rangedefined;

/**
 * 单元格红点标识
 */
public class RedPointCell {
}

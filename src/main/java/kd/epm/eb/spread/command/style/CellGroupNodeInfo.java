package kd.epm.eb.spread.command.style;

/**
 * 分组节点信息
 */
public class CellGroupNodeInfo {
}

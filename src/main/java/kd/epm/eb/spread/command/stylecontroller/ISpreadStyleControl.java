/*
 * Style controller contract: each call adds area styles to the shared context.
 */
package kd.epm.eb.spread.command.stylecontroller;

/**
 * 单元格样式控制: 把样式区域加入上下文的 areasStyles
 */
public interface ISpreadStyleControl {

    void control(SpreadStyleControlContext styleControlContext);
}

package kd.epm.eb.spread.template.pagedim.pageprop;

import java.io.Serializable;

/**
 * 页面维的属性设置
 */
public interface IPageDimPropEntry extends Serializable {
}

package kd.epm.eb.spread.template.headerarea;

import java.io.Serializable;

/**
 * 动态模板的表头区域设置
 */
public interface IHeaderAreaSetting extends Serializable {
}

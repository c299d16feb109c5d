/*
 * Serializable contract for entries identified by an id, a number and a name.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * 带 id、编码、名称的基础条目
 */
public interface IBaseEntry extends Serializable {
    Long getId();
    String getNumber();
    String getName();
}

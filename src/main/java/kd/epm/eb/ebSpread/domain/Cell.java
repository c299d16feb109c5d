/*
 * Cell contract: fetch a user object by key, and the cell's dimension members.
 */
package kd.epm.eb.ebSpread.domain;

import java.util.List;

import kd.epm.eb.ebSpread.model.IDimMember;

/**
 * 带用户对象与维度成员的单元格
 */
public interface Cell {

    Object getUserObject(String key);

    List<IDimMember> getMemberFromUserObject();
}

/*
 * A string-keyed HashMap used as a free-form property bag, with helpers that keep a list of
 * IDimMember under the key KEY_DIM_FLAG. Members are appended one at a time or copied from a Cell,
 * and the list is created on first use.
 */
package kd.epm.eb.ebSpread.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.epm.eb.common.utils.ToStringHelper;
import kd.epm.eb.ebSpread.domain.Cell;

public class UserObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public UserObject(int size) {
        super(size);
    }

    /**
     * Starts with capacity 0; the map grows on the first put.
     */
    public UserObject() {
        this(0);
    }

    public Object getUserObject(String key) {
        return this.get(key);
    }

    public UserObject setUserObject(String key, Object val) {
        this.put(key, val);
        return this;
    }

    public void clearAllUserObject() {
        this.clear();
    }

    /**
     * 添加单维度
     */
    public void addDim2UserObject(IDimMember dim) {
        // The key must hold a List of IDimMember; any other value stored there through
        // setUserObject makes the cast fail.
        if (!this.containsKey("KEY_DIM_FLAG")) {
            this.put("KEY_DIM_FLAG", new ArrayList<>());
        }
        ((List<IDimMember>) this.get("KEY_DIM_FLAG")).add(dim);
    }

    /**
     * 获取维度列表
     */
    public List<IDimMember> getMemberFromUserObject() {
        // Returns the stored list itself, or null if no member was ever added.
        return (List<IDimMember>) this.get("KEY_DIM_FLAG");
    }

    /**
     * 拷贝dimMember
     * 1。当前没有则直接拷贝
     * 2。当前有则追加
     */
    public void copyDimMember2UserObject(Cell srcCell) {
        // Nothing is copied when the cell is null or holds no dimension list.
        if (srcCell == null || srcCell.getUserObject("KEY_DIM_FLAG") == null) {
            return; //源数据为空
        }
        List<IDimMember> orgDim = srcCell.getMemberFromUserObject();

        //处理目标数据为空
        if (!this.containsKey("KEY_DIM_FLAG")) {
            List<IDimMember> dims = new ArrayList<>();
            this.put("KEY_DIM_FLAG", dims);
        }

        // Appends without removing duplicates, so copying the same cell twice lists its members
        // twice.
        this.getMemberFromUserObject().addAll(orgDim);
    }

    @Override
    public String toString() {
        return ToStringHelper.deepToString(this);
    }

}

/*
 * One pasted value in a floating area, carried through checking and member matching. It holds
 * where the value was pasted, the check result and chosen handling, and the member it matched. It
 * also holds the dimension properties and default property values for quick creation. Custom
 * Jackson serializer and deserializer classes set its JSON form, rather than default bean mapping.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * 浮动数据粘贴信息: 粘贴的位置和值、校验结果、处理方式以及匹配到的成员
 */
@JsonSerialize(using = FloatPasteInfoSerializer.class)
@JsonDeserialize(using = FloatPasteInfoDeserialize.class)
public class FloatPasteInfo {

    /**
     * Position and area index are stored as opaque strings; this class does not parse them.
     */
    private String position;
    private String pasteValue;
    /**
     * checkResult and deal are int codes that start at 0 until set; their meanings are not defined
     * in this class.
     */
    private int checkResult;
    private int deal;
    private String dimNumber;
    /**
     * number, name and parentNumber describe the matched or new member and stay null until set.
     */
    private String number;
    private String name;
    private String parentNumber;
    /**
     * viewId and selectedId are boxed, so they can be null, unlike the int codes.
     */
    private Long viewId;
    private Long selectedId;
    private String areaIndex;
    /**
     * Defaults to false when never set.
     */
    private boolean quickAddNew;
    /**
     * Final and created up front, so getDimPropertys never returns null and callers add to the
     * returned list directly.
     */
    private final List<PropertyObj> dimPropertys = new ArrayList<>(10);
    /**
     * 属性默认值, 只序列化不反序列化
     */
    private final Map<String, Map<String, String>> defaultProp = new HashMap<>(16);

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPasteValue() {
        return pasteValue;
    }

    public void setPasteValue(String pasteValue) {
        this.pasteValue = pasteValue;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public int getDeal() {
        return deal;
    }

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    /**
     * Returns the live list, not a copy; changes made by the caller are kept in this object.
     */
    public List<PropertyObj> getDimPropertys() {
        return dimPropertys;
    }

    /**
     * Returns the live map, so defaults are filled in place. It is keyed by a string, with each
     * value an inner string-to-string map.
     */
    public Map<String, Map<String, String>> getDefaultProp() {
        return defaultProp;
    }
}

/*
 * Collects the row and column members that a fixed template's areas define, on top of the base
 * template model. The no-argument collector walks every area. It asks the per-area collector for
 * that area's members, keyed by the area's start cell, and merges the results into one set per
 * dimension. The per-area collector reads the area sheet's header cells as single ONLY-range
 * members, and it reads the float partition entries with their own scope, type, long number and
 * exclude flag. Every Member is built by one private helper, which tags it with the area id.
 */
package kd.epm.eb.spread.template.afix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.afix.serializer.FixTemplateDeserializer;
import kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializer;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * 固定模板：视图、页面、隐藏维等同动态模板，行列成员在各区域（区域表格的表头单元格与浮动设置）上。
 */
@JsonSerialize(using = FixTemplateSerializer.class)
@JsonDeserialize(using = FixTemplateDeserializer.class)
public class FixTemplateModel extends DefaultTemplateModel {
    private static final long serialVersionUID = 1L;
    /**
     * The getter returns this list itself, so the deserializer and other callers fill it in place.
     * Because the field is final, the list is never null.
     */
    private final List<IMultiAreaSetting> areaRanges = new ArrayList<>(16);
    /**
     * This list is also handed out directly by its getter and filled in place.
     */
    private final List<String> rowcolDims = new ArrayList<>(16);

    @Override
    public List<IMultiAreaSetting> getAreaRanges() {
        return areaRanges;
    }

    @Override
    public List<String> getRowcolDims() {
        return rowcolDims;
    }

    /** 所有区域的行列成员，同一维度合并 */
    @Override
    public Map<String, Collection<Member>> retrieveRowColMembersWithScope() {
        Map<String, Collection<Member>> result = new HashMap<>(16);
        for (IMultiAreaSetting area : areaRanges) {
            // The per-area call matches on the start cell. If two areas share a start cell, each
            // of them is visited here and yields the members of both, and the set for each
            // dimension absorbs the repeat.
            retrieveRowColMembersWithScope(area.getAreaRangeStart())
                    .forEach((dim, mems) -> result.computeIfAbsent(dim, k -> new HashSet<>(16)).addAll(mems));
        }
        return result;
    }

    /**
     * 一个区域的行列成员（part 为区域标识）：表头单元格上的成员取 ONLY，浮动维度按设置的范围，含排除与属性。
     *
     * @param areaIndex 区域左上角单元格，如 A1
     */
    public Map<String, Collection<Member>> retrieveRowColMembersWithScope(String areaIndex) {
        Map<String, Collection<Member>> result = new HashMap<>(16);
        // Every area whose start cell equals areaIndex contributes, not just the first one. An
        // areaIndex that matches no area yields an empty map.
        for (IMultiAreaSetting area : areaRanges) {
            if (!area.getAreaRangeStart().equals(areaIndex)) {
                continue;
            }
            // A cell counts only when its dimnumber is one of this area's row or column
            // dimensions. Cells tagged with any other dimension are ignored.
            Set<String> dims = new HashSet<>(area.getRowdims());
            dims.addAll(area.getColdims());
            ISheet sheet = area.getAreaSheet();
            // The null check sits in the loop condition, so an area without a sheet skips this
            // scan and still contributes its float members. The scan covers rows 0 to
            // getMaxRowCount of the sheet, not only the area's range.
            for (int i = 0; sheet != null && i < sheet.getMaxRowCount(); i++) {
                for (ECell cell : sheet.getRow(i)) {
                    Object dim = cell.getUserObject("dimnumber");
                    Object number = cell.getUserObject("number");
                    // 属性列的单元格不是成员
                    if (dim == null || number == null || "1".equals(cell.getUserObject("isproperty"))
                            || !dims.contains(dim.toString())) {
                        continue;
                    }
                    // A header cell names exactly one member, so it gets range ONLY, no type or
                    // long number, and is never excluded.
                    addMember(result, dim.toString(), number.toString(), RangeEnum.ONLY.getIndex(), null, null, false, areaIndex);
                }
            }
            // Float members keep the scope, type, long number and exclude flag from the partition,
            // so one float entry can stand for a whole member range.
            for (MultiAreaSetting.FloatInfo floatInfo : area.getFloatInfos()) {
                for (IRowColDimensionEntry entry : floatInfo.getPartition().getRowColDimensionEntries()) {
                    for (IDimensionMember m : entry.getMembers()) {
                        addMember(result, entry.getDimension().getNumber(), m.getNumber(), m.getScope(), m.getType(),
                                m.getLongNumber(), m.getIsExclude(), areaIndex);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds a fresh Dimension that carries only its number and wraps it in a Member. The set for
     * the dimension is created on first use, so the map holds only dimensions that have at least
     * one member.
     */
    private static void addMember(Map<String, Collection<Member>> result, String dimNumber, String number, int range,
            String type, String longNumber, boolean exclude, String part) {
        Dimension dimension = new Dimension();
        dimension.setNumber(dimNumber);
        Member member = new Member(dimension);
        member.setNumber(number);
        member.setRange(range);
        member.setType(type);
        member.setLongNumber(longNumber);
        member.setExclude(exclude);
        member.setPart(part);
        result.computeIfAbsent(dimNumber, k -> new HashSet<>(16)).add(member);
    }
}

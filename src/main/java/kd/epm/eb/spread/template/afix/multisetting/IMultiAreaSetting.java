/*
 * Read-only view of one area's configuration, used by FixTemplateModel, MultiAreaManager and
 * AreaManagerStrategy callers. Only getAreaRangeStart has a body: it takes the area id from the
 * range string, and code matches areas by that id.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 固定模板的一个区域
 */
public interface IMultiAreaSetting extends Serializable {
    /** 区域范围，如 A1:F20 */
    String getAreaRange();

    /** 区域左上角单元格，即区域标识，如 A1 */
    default String getAreaRangeStart() {
        // "A1:F20" gives "A1", and a range without a colon comes back whole. A null range throws
        // NullPointerException.
        return getAreaRange().split(":")[0];
    }

    String getStartPosition();
    List<IViewPointDimensionEntry> getAreaViewpointmembentry();
    List<String> getRowdims();
    List<String> getColdims();
    List<String> getRowHeaders();
    List<String> getColHeaders();
    /** 区域的表格，表头单元格的 userObject 记着维度（dimnumber）和成员（number） */
    ISheet getAreaSheet();
    /** 浮动位置，-1 为不浮动 */
    int getFloatOnWhere();
    List<MultiAreaSetting.FloatInfo> getFloatInfos();
    List<FixTemplateDynTitle> getFixTemplateDynTitle();
    Map<String, Set<CellHyperLinkPOJO>> getCellHyperLinkMap();
    Map<String, List<PropertyObj>> getDimPropertys();
    boolean isUserStyle();
    /** 行次设置 */
    FixReportRowSeqDto getRowSeq();
}

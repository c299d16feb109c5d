/*
 * Mutable implementation of one area's setting, filled field by field by FixTemplateDeserializer.
 * The collection fields are final and start empty, so they are never null, and callers add to the
 * returned lists and maps in place. Scalar and reference fields have setters and stay null, or -1
 * for the float position, until set. The nested FloatInfo holds one float's offsets, locked
 * columns, range type, float member partition and total-row sort and format settings.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

public class MultiAreaSetting implements IMultiAreaSetting {
    private static final long serialVersionUID = 1L;
    private String areaRange;
    private String startPosition;
    /**
     * The getter returns this list itself; the deserializer adds the area's viewpoint entries to
     * it directly.
     */
    private final List<IViewPointDimensionEntry> areaViewpointmembentry = new ArrayList<>(16);
    /**
     * The row and column dimension lists are filled in place. FixTemplateModel and
     * MultiAreaManager use them to tell row header cells from column header cells.
     */
    private final List<String> rowdims = new ArrayList<>(16);
    private final List<String> coldims = new ArrayList<>(16);
    /**
     * The header lists have setters and may stay null. The deserializer stores null when their
     * JSON text is absent.
     */
    private List<String> rowHeaders;
    private List<String> colHeaders;
    /**
     * MultiAreaManager copies this sheet before scanning it, so the setting's sheet is not changed
     * by building an area.
     */
    private ISheet areaSheet;
    /**
     * The default of -1 matches the deserializer's fallback when floatOnWhere is missing.
     */
    private int floatOnWhere = -1;
    /**
     * FixTemplateModel reads each float's partition entries from this list to collect float
     * members.
     */
    private final List<FloatInfo> floatInfos = new ArrayList<>(16);
    private final List<FixTemplateDynTitle> fixTemplateDynTitle = new ArrayList<>(16);
    /**
     * The Set values remove repeated positions through CellHyperLinkPOJO.equals.
     */
    private final Map<String, Set<CellHyperLinkPOJO>> cellHyperLinkMap = new HashMap<>(16);
    private final Map<String, List<PropertyObj>> dimPropertys = new HashMap<>(16);
    private boolean userStyle;
    private FixReportRowSeqDto rowSeq;

    @Override
    public String getAreaRange() {
        return areaRange;
    }

    public void setAreaRange(String areaRange) {
        this.areaRange = areaRange;
    }

    @Override
    public String getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public List<IViewPointDimensionEntry> getAreaViewpointmembentry() {
        return areaViewpointmembentry;
    }

    @Override
    public List<String> getRowdims() {
        return rowdims;
    }

    @Override
    public List<String> getColdims() {
        return coldims;
    }

    @Override
    public List<String> getRowHeaders() {
        return rowHeaders;
    }

    public void setRowHeaders(List<String> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }

    @Override
    public List<String> getColHeaders() {
        return colHeaders;
    }

    public void setColHeaders(List<String> colHeaders) {
        this.colHeaders = colHeaders;
    }

    @Override
    public ISheet getAreaSheet() {
        return areaSheet;
    }

    public void setAreaSheet(ISheet areaSheet) {
        this.areaSheet = areaSheet;
    }

    @Override
    public int getFloatOnWhere() {
        return floatOnWhere;
    }

    public void setFloatOnWhere(int floatOnWhere) {
        this.floatOnWhere = floatOnWhere;
    }

    @Override
    public List<FloatInfo> getFloatInfos() {
        return floatInfos;
    }

    @Override
    public List<FixTemplateDynTitle> getFixTemplateDynTitle() {
        return fixTemplateDynTitle;
    }

    @Override
    public Map<String, Set<CellHyperLinkPOJO>> getCellHyperLinkMap() {
        return cellHyperLinkMap;
    }

    @Override
    public Map<String, List<PropertyObj>> getDimPropertys() {
        return dimPropertys;
    }

    @Override
    public boolean isUserStyle() {
        return userStyle;
    }

    public void setUserStyle(boolean userStyle) {
        this.userStyle = userStyle;
    }

    @Override
    public FixReportRowSeqDto getRowSeq() {
        return rowSeq;
    }

    public void setRowSeq(FixReportRowSeqDto rowSeq) {
        this.rowSeq = rowSeq;
    }

    /**
     * 区域内的一个浮动：相对区域起点的行列范围、浮动维度的成员范围、合计行设置
     */
    public static class FloatInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private int row_offset;
        private int rowEnd_offset;
        private int col_offset;
        private int colEnd_offset;
        /**
         * Filled in place from the lockcols JSON list; it stays empty when that list is absent.
         */
        private final List<Integer> lockCols = new ArrayList<>(16);
        /** 0 只取明细成员 */
        private int rangeType;
        private boolean filterTopItems;
        /**
         * Final and created up front, so a float always has a partition. The deserializer appends
         * dimension entries to its list.
         */
        private final RowColPartition partition = new RowColPartition();
        /**
         * Filled from the totalRowSortInfos and totalRowFormatInfos arrays. Both lists stay empty
         * when those arrays are absent.
         */
        private final List<FixReportSortDiminfoDto> totalRowSortInfos = new ArrayList<>(16);
        private final List<FixReportTotalTitleFormatDto> totalRowFormatInfos = new ArrayList<>(16);

        public int getRow_offset() {
            return row_offset;
        }

        public void setRow_offset(int row_offset) {
            this.row_offset = row_offset;
        }

        public int getRowEnd_offset() {
            return rowEnd_offset;
        }

        public void setRowEnd_offset(int rowEnd_offset) {
            this.rowEnd_offset = rowEnd_offset;
        }

        public int getCol_offset() {
            return col_offset;
        }

        public void setCol_offset(int col_offset) {
            this.col_offset = col_offset;
        }

        public int getColEnd_offset() {
            return colEnd_offset;
        }

        public void setColEnd_offset(int colEnd_offset) {
            this.colEnd_offset = colEnd_offset;
        }

        public List<Integer> getLockCols() {
            return lockCols;
        }

        public int getRangeType() {
            return rangeType;
        }

        public void setRangeType(int rangeType) {
            this.rangeType = rangeType;
        }

        public boolean isFilterTopItems() {
            return filterTopItems;
        }

        public void setFilterTopItems(boolean filterTopItems) {
            this.filterTopItems = filterTopItems;
        }

        public RowColPartition getPartition() {
            return partition;
        }

        public List<FixReportSortDiminfoDto> getTotalRowSortInfos() {
            return totalRowSortInfos;
        }

        public List<FixReportTotalTitleFormatDto> getTotalRowFormatInfos() {
            return totalRowFormatInfos;
        }
    }
}

/*
 * Builds and then answers lookups for one area of a fixed report: its bounds, its data origin and
 * the dimension members of each data row and column. build parses the range and resolves the
 * area's viewpoint members. It then scans a copy of the area sheet cell by cell, sorts header
 * cells into row or column members, moves the data origin past them and keeps only members that
 * exist in the model. Later lookups work by offset from that origin. ebSpreadManager,
 * templateModel and areaIndex must be set before build, because build uses them for variable
 * resolution, view lookup and tagging.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 固定表一个区域的管理器。<br>
 * 区域页签（areaSheet）的单元格按报表上的位置存放，维度成员在单元格的 dimnumber / number 上：
 * 列维成员所在行之下、行维成员所在列之右为数据区；行、列成员按相对数据区起点的偏移存放。
 */
public class MultiAreaManager implements Serializable {

    private static final long serialVersionUID = -3185920436614727163L;

    /**
     * Both references are transient, so they are null after deserialization until the setters run
     * again.
     */
    private transient IEbSpreadManager ebSpreadManager;
    private transient ITemplateModel templateModel;

    /** 区域起始位置，如 B2 */
    private String areaIndex;
    private int areaRowStart;
    private int areaColStart;
    private int areaRowEnd;
    private int areaColEnd;
    private ValueArea data;
    /**
     * Entry i holds the row members of data row data.getRow_start() + i. A row with no header
     * members holds an empty map, so the indexes stay aligned.
     */
    private final List<Map<String, CellDimMember>> rowDimMems = new ArrayList<>();
    /**
     * Entry i holds the column members of data column data.getCol_start() + i, with the same
     * empty-map padding.
     */
    private final List<Map<String, CellDimMember>> colDimMems = new ArrayList<>();
    /**
     * Keeps the area viewpoint dimensions in the order the setting lists them.
     */
    private final Map<String, PageViewDimMember> areaPageViewDims = new LinkedHashMap<>();
    /** 浮动位置，-1 不浮动 */
    private int floatonWhere = -1;
    private boolean userStyle;
    private Boolean hasCellHyperLinkInfo = Boolean.FALSE;
    private FixReportRowSeqDto fixReportRowSeqDto;

    /**
     * 由区域设置构建；memberCache 跨区域缓存成员在模型中是否存在（模型里找不到的成员不计入）
     */
    public void build(AreaManagerStrategy strategy, IMultiAreaSetting areaSetting, Map<String, Boolean> memberCache) {
        // For "B2:F20" the start is B2 and the end is F20. A range with no colon is a single cell,
        // so its start doubles as its end.
        String[] range = areaSetting.getAreaRange().split(":");
        Point start = ExcelUtils.pos2Point(range[0]);
        Point end = range.length > 1 ? ExcelUtils.pos2Point(range[1]) : start;
        // Point.x is the column and Point.y is the row, so the assignments cross over here.
        areaRowStart = start.y;
        areaColStart = start.x;
        areaRowEnd = end.y;
        areaColEnd = end.x;
        floatonWhere = areaSetting.getFloatOnWhere();
        userStyle = areaSetting.isUserStyle();

        if (areaSetting.getAreaViewpointmembentry() != null) {
            for (IViewPointDimensionEntry entry : areaSetting.getAreaViewpointmembentry()) {
                String dimNumber = entry.getDimension().getNumber();
                String number = strategy.getRealNumber(ebSpreadManager, templateModel, dimNumber, entry.getMember().getNumber());
                // Viewpoint members are stored without the model check that header cells go
                // through.
                areaPageViewDims.put(dimNumber, new PageViewDimMember(number, true));
                addToAllDimension(dimNumber, number);
            }
        }

        ISheet areaSheet = areaSetting.getAreaSheet();
        // A byte round trip deep-copies the area sheet, so the sheet that ValueArea keeps is
        // separate from the setting's sheet. When there is no sheet, an empty ESheet named after
        // the area index stands in, and the scan finds no cells.
        ISheet dataSheet = areaSheet == null ? new ESheet(areaIndex)
                : (ISheet) SerializationUtils.fromByte(SerializationUtils.toByte(areaSheet));
        Set<String> rowDims = new HashSet<>(areaSetting.getRowdims());
        Set<String> colDims = new HashSet<>(areaSetting.getColdims());
        Map<Integer, Map<String, CellDimMember>> byRow = new HashMap<>(16);
        Map<Integer, Map<String, CellDimMember>> byCol = new HashMap<>(16);
        // The data origin starts at the area's top-left cell. It is pushed one column right of
        // every row-dimension cell and one row below every column-dimension cell. Example: row
        // members at columns 0 and 1 and column members at row 0 put the data origin at row 1,
        // column 2.
        int valueRowStart = areaRowStart;
        int valueColStart = areaColStart;
        for (int r = areaRowStart; r <= areaRowEnd; r++) {
            for (int c = areaColStart; c <= areaColEnd; c++) {
                ECell cell = dataSheet.getECellNotAdd(r, c);
                // Property cells are dropped before their dimension is read, so they never move
                // the data origin.
                if (cell == null || Objects.equals("1", cell.getUserObject("isproperty"))) {
                    continue;
                }
                Object dim = cell.getUserObject("dimnumber");
                Object number = cell.getUserObject("number");
                if (dim == null || number == null) {
                    continue;
                }
                String dimNumber = dim.toString();
                boolean isRowDim = rowDims.contains(dimNumber);
                if (!isRowDim && !colDims.contains(dimNumber)) {
                    continue;
                }
                // The origin moves before the model check. A header cell whose member is missing
                // from the model still shifts the data start; it only adds no member.
                if (isRowDim) {
                    valueColStart = Math.max(valueColStart, c + 1);
                } else {
                    valueRowStart = Math.max(valueRowStart, r + 1);
                }
                String memberNumber = strategy.getRealNumber(ebSpreadManager, templateModel, dimNumber, number.toString());
                if (!existsInModel(dimNumber, memberNumber, memberCache)) {
                    continue;
                }
                (isRowDim ? byRow.computeIfAbsent(r, k -> new LinkedHashMap<>()) : byCol.computeIfAbsent(c, k -> new LinkedHashMap<>()))
                        .put(dimNumber, new CellDimMember(memberNumber, areaIndex));
                addToAllDimension(dimNumber, memberNumber);
            }
        }
        // Header rows above the data origin are left out, so list index 0 is the first data row.
        // Rows without members get an empty map.
        for (int r = valueRowStart; r <= areaRowEnd; r++) {
            rowDimMems.add(byRow.getOrDefault(r, new LinkedHashMap<>()));
        }
        for (int c = valueColStart; c <= areaColEnd; c++) {
            colDimMems.add(byCol.getOrDefault(c, new LinkedHashMap<>()));
        }
        data = new ValueArea(valueRowStart, valueColStart, areaRowStart, areaColStart, dataSheet);
    }

    /**
     * The cache key is dimension!number!viewId, and both true and false are stored. Each
     * combination is therefore checked against the model once per cache map, across every area
     * that shares that map.
     */
    private boolean existsInModel(String dimNumber, String number, Map<String, Boolean> memberCache) {
        Long viewId = DimensionViewServiceHelper.getViewId(ebSpreadManager.getDimemsionViews(), dimNumber, areaIndex);
        return memberCache.computeIfAbsent(dimNumber + "!" + number + "!" + viewId,
                k -> ebSpreadManager.getModelCacheHelper().getMember(dimNumber, viewId, number) != null);
    }

    /**
     * Records the member in the spread manager's shared dimension map. Insertion order is kept and
     * repeated numbers are ignored.
     */
    private void addToAllDimension(String dimNumber, String number) {
        ebSpreadManager.getAlldimensionWithMembers().computeIfAbsent(dimNumber, k -> new LinkedHashSet<>()).add(number);
    }

    /** 数据区第 offset 行的行维成员 */
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(int offset) {
        // Returns null for a negative offset or one past the last data row, rather than throwing.
        return offset < 0 || offset >= rowDimMems.size() ? null : rowDimMems.get(offset);
    }

    /** 数据区第 offset 列的列维成员 */
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(int offset) {
        return offset < 0 || offset >= colDimMems.size() ? null : colDimMems.get(offset);
    }

    /**
     * Converts absolute coordinates into offsets from the data origin. Example: with the data
     * origin at row 1, column 2, cell (5, 3) reads row offset 4 and column offset 1. This needs
     * build to have run, because data is null before that.
     */
    public AreaInfo getAreaInfo(int row, int col) {
        return new AreaInfo(this, row, col, getRowpartitionDimMemsByRow(row - data.getRow_start()),
                getColpartitionDimMemsByCol(col - data.getCol_start()));
    }

    public RangeModel getAreaRange() {
        return new RangeModel(areaColStart, areaColEnd, areaRowStart, areaRowEnd);
    }

    public ValueArea getData() {
        return data;
    }

    /**
     * Returns the same object as getData.
     */
    public ValueArea getValueAreaStart() {
        return data;
    }

    /** [数据起始行, 数据起始列, 区域结束行, 区域结束列] */
    public Integer[] getValueAreaEnd() {
        // Example: data origin at row 1, column 2 and area end at row 19, column 5 give [1, 2, 19,
        // 5].
        return new Integer[]{data.getRow_start(), data.getCol_start(), areaRowEnd, areaColEnd};
    }

    public void setEbSpreadManager(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public Map<String, PageViewDimMember> getAreaPageViewDims() {
        return areaPageViewDims;
    }

    public int getFloatonWhere() {
        return floatonWhere;
    }

    public boolean isUserStyle() {
        return userStyle;
    }

    public void setHasCellHyperLinkInfo(Boolean hasCellHyperLinkInfo) {
        this.hasCellHyperLinkInfo = hasCellHyperLinkInfo;
    }

    public FixReportRowSeqDto getFixReportRowSeqDto() {
        return fixReportRowSeqDto;
    }

    public void setFixReportRowSeqDto(FixReportRowSeqDto fixReportRowSeqDto) {
        this.fixReportRowSeqDto = fixReportRowSeqDto;
    }

    /**
     * 数据区起点（row_start/col_start）、区域左上角即数据页签起点（data_row_start/data_col_start）及数据页签
     */
    public static class ValueArea implements Serializable {

        private static final long serialVersionUID = 5027153370826474651L;

        /**
         * row_start and col_start are the data origin and data_row_start and data_col_start are
         * the area's top-left cell, all in sheet coordinates.
         */
        private final int row_start;
        private final int col_start;
        private final int data_row_start;
        private final int data_col_start;
        private final ISheet dataSheet;

        public ValueArea(int row_start, int col_start, int data_row_start, int data_col_start, ISheet dataSheet) {
            this.row_start = row_start;
            this.col_start = col_start;
            this.data_row_start = data_row_start;
            this.data_col_start = data_col_start;
            this.dataSheet = dataSheet;
        }

        public int getRow_start() {
            return row_start;
        }

        public int getCol_start() {
            return col_start;
        }

        public int getData_row_start() {
            return data_row_start;
        }

        public int getData_col_start() {
            return data_col_start;
        }

        public ISheet getDataSheet() {
            return dataSheet;
        }
    }
}

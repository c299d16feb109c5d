/*
 * Holds the state that lock controllers share while locking cells of a spreadsheet: the spread
 * manager and template model given at construction, a queue of area styles, a row-to-columns map
 * of locked cells, free-form params and flags. A controller can lock cells directly through
 * lockAllData, which sets the StyleCell lock flag on sheet 0 and records each cell in lockCells.
 * It can also queue an AreasStyle from getAreaStyle and fill in its range. setLockCells(List)
 * merges index pairs into lockCells, while setLockCells(Map) replaces the map.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.apache.commons.collections4.CollectionUtils;

public class SpreadLockContext {
    /**
     * 标识终止后续control方法外层方法的执行
     */
    private boolean stopcommand = false;

    private IEbSpreadManager ebSpreadManager;
    private ITemplateModel templateModel;
    /**
     * 需要添加的锁定区域 范围 style
     */
    private List<AreasStyle> areasStyles = new ArrayList<>();

    private Map<String,Object> params = new HashMap<>(16);

    private Long processId;
    private String processType;

    private IFormView formView;

    /**
     * 锁定的单元格范围
     * key 行
     * value cols
     */
    private Map<Integer, Set<Integer>> lockCells = new HashMap<>(16);

    /**
     * 是否导入数据
     */
    private boolean isImportData = false;

    /**
     * Filled by DataDefaultBackgroundColorController when the template defines a non-blank input
     * background colour, so later steps can read the template style.
     */
    private TemplateStylePojo templateStylePojo;

    public boolean isImportData() {
        return isImportData;
    }

    public void setImportData(boolean importData) {
        isImportData = importData;
    }

    /**
     * Returns the live map, not a copy; lockAllData and setLockCells(List) add to it in place.
     */
    public Map<Integer, Set<Integer>> getLockCells() {
        return lockCells;
    }

    /**
     * Replaces the map reference outright and returns this for chaining; the map must not be null,
     * since lockAllData and setLockCells(List) call computeIfAbsent on it.
     */
    public SpreadLockContext setLockCells(Map<Integer, Set<Integer>> lockCells) {
        this.lockCells = lockCells;
        return this;
    }

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public SpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
    }

    public boolean isStopcommand() {
        return stopcommand;
    }

    public void setStopcommand(boolean stopcommand) {
        this.stopcommand = stopcommand;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public void setEbSpreadManager(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    /**
     * Locks every cell from the value-area start up to, but not including, the real max row and
     * column of sheet 0. For example, a row start of 3 and 10 real max rows covers rows 3 to 9.
     * Every such cell is cast to StyleCell, so the value area must hold only StyleCell instances
     * or a ClassCastException ends the loop. A null foreColor leaves each cell's fore colour
     * unchanged.
     */
    public void lockAllData(String foreColor, String backColor) {
        if (backColor == null) {
            backColor = "#FFF8E1";
        }
        ISheet sheet = this.getEbSpreadManager().getEbook().getSheet(0);
        for (int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++) {
            for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                StyleCell styleCell = (StyleCell) sheet.getECell(row, col);

                // 指标加锁
                styleCell.setLocked(true);
                if (foreColor != null) {
                    styleCell.setForeColor(foreColor);
                }
                styleCell.setBackColor(backColor);
                Set<Integer> cols = this.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16));
                cols.add(col);
            }
        }
    }

    /**
     * Builds a locking style (L true) with the given background and an optional fore colour, and
     * registers it in areasStyles before returning it. The caller then adds CellArea entries to
     * its range. A null backColor falls back to the same default as lockAllData.
     */
    public AreasStyle getAreaStyle(String foreColor, String backColor) {
        if (backColor == null) {
            backColor = "#FFF8E1";
        }
        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setBkc(backColor);
        if (foreColor != null) {
            cellStyleInfo.setFrc(foreColor);
        }
        cellStyleInfo.setL(true);
        areasStyle.setStyle(cellStyleInfo);
        // A mutable ArrayList, so callers can append ranges to the returned style after it is
        // already queued.
        areasStyle.setRange(new ArrayList<>());
        this.areasStyles.add(areasStyle);
        return areasStyle;
    }

    /**
     * Merges row/column pairs into lockCells; entries that are null or not exactly two elements
     * long are skipped, and duplicates collapse in the per-row HashSet. Example:
     * [[2,5],[2,7],[3,5]] gives {2:{5,7}, 3:{5}}. A null or empty list changes nothing.
     */
    public void setLockCells(List<Integer[]> lockIndex) {
        if (CollectionUtils.isEmpty(lockIndex)) {
            return;
        }
        for (Integer[] index : lockIndex) {
            if (index == null || index.length != 2){
                continue;
            }

            Integer rowIndex = index[0];
            Integer colIndex = index[1];
            Set<Integer> colIndexs = this.lockCells.computeIfAbsent(rowIndex, t -> new HashSet<>(16));
            colIndexs.add(colIndex);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Same range and bookkeeping as lockAllData(String, String), but only sets the lock flag and
     * leaves the cell colours as they are.
     */
    public void lockAllData() {
        ISheet sheet = this.getEbSpreadManager().getEbook().getSheet(0);
        for (int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++) {
            for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                StyleCell styleCell = (StyleCell) sheet.getECell(row, col);

                // 指标加锁
                styleCell.setLocked(true);
                Set<Integer> cols = this.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16));
                cols.add(col);
            }
        }
    }

    public  TemplateStylePojo getTemplateStylePojo() {
        return  templateStylePojo;
    }

    public SpreadLockContext setTemplateStylePojo(TemplateStylePojo templateStylePojo) {
        this.templateStylePojo = templateStylePojo;
        return  this;
    }
}

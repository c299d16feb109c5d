/*
 * Lock context for fixed reports, which lock data per area instead of through one sheet-wide
 * range. lockAllData reads every multi-area manager from the spread manager. For each area it
 * turns the value region into a CellArea, adds it to a single AreasStyle, and marks each covered
 * row and column in the lockCells map inherited from the parent. The style and the map are both
 * shared with the parent context, so callers read the result from there.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.HashSet;
import java.util.List;

import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 固定报表的锁定上下文: 固定报表没有 ebook, 锁定以区域样式(areasStyles)的形式按各数据区域下发
 */
public class FixSpreadLockContext extends SpreadLockContext {

    public FixSpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        super(ebSpreadManager, templateModel);
    }

    /**
     * 锁定每个区域的数据范围(取值起始到区域结束, 含结束行列), 一个锁定样式覆盖全部区域,
     * 并记入 lockCells。背景色为空时同父类取 #FFF8E1。
     */
    @Override
    public void lockAllData(String foreColor, String backColor) {
        List<MultiAreaManager> areaManagers = this.getEbSpreadManager().getMultiAreaManager();
        if (areaManagers == null || areaManagers.isEmpty()) {
            return;
        }
        // Fetched once before the loop, so the ranges of all areas pile into this same style
        // object.
        AreasStyle areasStyle = this.getAreaStyle(foreColor, backColor);
        for (MultiAreaManager areaManager : areaManagers) {
            RangeModel areaRange = areaManager == null ? null : areaManager.getAreaRange();
            // An area with no manager, range or value start is skipped quietly; the remaining
            // areas are still locked.
            if (areaRange == null || areaManager.getValueAreaStart() == null) {
                continue;
            }
            int rowStart = areaManager.getValueAreaStart().getRow_start();
            int colStart = areaManager.getValueAreaStart().getCol_start();
            int rowEnd = areaRange.getYEnd();
            int colEnd = areaRange.getXEnd();
            // An inverted region is skipped, so no zero or negative size CellArea is ever added.
            if (rowEnd < rowStart || colEnd < colStart) {
                continue;
            }
            // Row and column counts include both ends. Example: value start row 3 and area end row
            // 7 give rc = 7 - 3 + 1 = 5.
            areasStyle.getRange().add(new CellArea(rowStart, colStart, rowEnd - rowStart + 1, colEnd - colStart + 1));
            for (int row = rowStart; row <= rowEnd; row++) {
                for (int col = colStart; col <= colEnd; col++) {
                    // A row's column set is created on first use; a column covered by two
                    // overlapping areas is stored once.
                    this.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                }
            }
        }
    }
}

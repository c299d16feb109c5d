/*
 * Marks every locked data cell as read-only and paints it with a read-only background colour. It
 * runs only when the context has a spread manager and a non-empty lock-cell map. The colour comes
 * from the template's cell style when one is set, and otherwise a built-in default is used. For
 * each area built from the lock cells, it appends one read-only style entry to the context's area
 * styles.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.utils.SpreadStyleHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 数据单元格只读锁定的背景颜色控制类
 * 
 */
public class DataReadOnlyBackgroundColorController implements ISpreadLockControl {

    private static final Log log = LogFactory.getLog(DataReadOnlyBackgroundColorController.class);

    @Override
    public String getLockKey() {
        // Key under which this controller is identified among the lock controls.
        return "DataReadOnlyBackgroundColor";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        // With no context, no spread manager or no locked cells, nothing is styled and the
        // area-style list is left untouched.
        if (spreadLockContext == null 
                || spreadLockContext.getEbSpreadManager() == null
                || MapUtils.isEmpty(spreadLockContext.getLockCells())) {
            return;
        }
        // Default colour, replaced only when the template's cell style gives a non-blank read-only
        // background colour.
        String backgroundColorString = "#FFF8E1";
        if (spreadLockContext.getTemplateStylePojo() != null
                && spreadLockContext.getTemplateStylePojo().getCellPojo() != null
                && StringUtils.isNotBlank(spreadLockContext.getTemplateStylePojo().getCellPojo().getReadOnlyBackgroundColorString())) {
            backgroundColorString = spreadLockContext.getTemplateStylePojo().getCellPojo().getReadOnlyBackgroundColorString();
        }
        
        // Converts the row-to-columns lock map into a list of cell areas, so the style is set once
        // per area rather than once per cell.
        List<CellArea> cellAreaList = SpreadStyleHelper.getLockAndUnLockArea(spreadLockContext.getLockCells(), true, false);
        for (CellArea cellArea : cellAreaList) {
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setReadOnlyBoolean(true);
            // The range is a new CellArea built from the same r, c, rc and cc values, rather than
            // the object the helper returned.
            areasStyle.setRange(Collections.singletonList(
                    new CellArea(cellArea.getR(), cellArea.getC(), cellArea.getRc(), cellArea.getCc())));
            CellStyleInfo cellStyleInfo = new CellStyleInfo();
            cellStyleInfo.setL(true);
            cellStyleInfo.setBkc(backgroundColorString);
            areasStyle.setStyle(cellStyleInfo);
            // Appends to the shared list, so styles that other controllers have already added are
            // kept.
            spreadLockContext.getAreasStyles().add(areasStyle);
        }
    }

}

/*
 * Applies a template's configured input background colour to the value area of the first sheet.
 * control loads the template style by template and model id and stores it on the context when its
 * input colour is non-blank. It stops there when the colour is missing or exactly "#FFFFFF";
 * otherwise addBkcAreasStyle queues one read-only AreasStyle covering the whole value area.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认输入模板样式(背景颜色)
 */
public class DataDefaultBackgroundColorController implements ISpreadLockControl  {
    private static final Log log = LogFactory.getLog(DataDefaultBackgroundColorController.class);

    @Override
    public String getLockKey() {
        return "DataDefaultBackgroundColor";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        if (spreadLockContext == null || spreadLockContext.getEbSpreadManager() == null || spreadLockContext.getTemplateModel() == null) {
            return;
        }
        ITemplateModel templateModel = spreadLockContext.getTemplateModel();
        // The lookup uses both the template id and the model id; a null result or a blank input
        // colour leaves the context without a template style.
        TemplateStylePojo templateStylePojo =  TemplateProcessHelper.getByTemplateIdTemplateStylePojo(templateModel.getTemplateIdLong(), templateModel.getModelId());
        //将templateStylePojo传递到后续过程
        if (templateStylePojo != null && templateStylePojo.getCellPojo() != null && !StringUtils.isBlank(templateStylePojo.getCellPojo().getInputBackgroundColorString())) {
            spreadLockContext.setTemplateStylePojo(templateStylePojo);
        } else {
            return ;
        }
        // The comparison is exact and case-sensitive: plain "#FFFFFF" adds no area but stays
        // stored on the context, while "#ffffff" would still queue an area.
        if ("#FFFFFF".equals(templateStylePojo.getCellPojo().getInputBackgroundColorString())) {
            return ;
        }

        addBkcAreasStyle(spreadLockContext, templateStylePojo);
    }


    /**
     * 矩阵区域默认填充背景色
     */
    public void addBkcAreasStyle(SpreadLockContext spreadLockContext, TemplateStylePojo templateStylePojo) {
        IEbSpreadManager spreadManager = spreadLockContext.getEbSpreadManager();
        IEBook ebook = spreadManager.getEbook();
        if (ebook == null) {
            return;
        }
        ISheet sheet = ebook.getSheet(0);
        if (sheet == null) {
            return;
        }

        // The area spans from the value-area start to the real maximums, given as counts. Example:
        // start row 2, column 3, with 12 real rows and 8 real columns gives CellArea(2, 3, 10, 5).
        int maxrowInt = sheet.getRealMaxRows();
        int maxcolInt = sheet.getRealMaxCols();
        int startrowInt = sheet.getValueAreaRowStart();
        int startcolInt = sheet.getValueAreaColStart();

        AreasStyle areasStyle = new AreasStyle();
        areasStyle.setReadOnlyBoolean(true);
        areasStyle.setRange(Collections.singletonList(
                new CellArea(startrowInt, startcolInt, maxrowInt - startrowInt, maxcolInt - startcolInt)));
        // Only the background is set; unlike the styles built by getAreaStyle, setL is not called
        // here.
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setBkc(templateStylePojo.getCellPojo().getInputBackgroundColorString());
        areasStyle.setStyle(cellStyleInfo);
        spreadLockContext.getAreasStyles().add(areasStyle);
    }

}

/*
 * Turns the row-header, column-header and value-area style settings of a V2 budget template into
 * range styles for the first sheet. `control` reads the sheet's bounds, loads the template's style
 * object through the page cache, and calls `updateStyle` once per area. Each `updateStyle` call
 * builds one cell style and appends it to the context's shared list of area styles. Templates with
 * an empty or non-V2 version string add nothing.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.orm.EbTemplateVersionEnum;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.CellPojo;
import kd.epm.eb.common.template.style.ColumnPojo;
import kd.epm.eb.common.template.style.RowPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.SpreadStyleHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Description : 对齐方式和字体等
 */
public class AlignAndFontController implements ISpreadStyleControl {

    @Override
    public void control(SpreadStyleControlContext styleControlContext) {

        IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager();

        // Every bound comes from sheet 0, so only the first sheet is styled, whatever other sheets
        // exist.
        int maxrowInt = ebSpreadManager.getEbook().getSheet(0).getRealMaxRows();
        int maxcolInt = ebSpreadManager.getEbook().getSheet(0).getRealMaxCols();

        int dimStartrowInt = ebSpreadManager.getEbook().getSheet(0).getDimRowStart();
        int dimStartcolInt = ebSpreadManager.getEbook().getSheet(0).getDimColStart();

        int startrowInt = ebSpreadManager.getEbook().getSheet(0).getValueAreaRowStart();
        int startcolInt = ebSpreadManager.getEbook().getSheet(0).getValueAreaColStart();

        ITemplateModel templateModel = styleControlContext.getTemplateModel();


        String tempversionString = templateModel.getTemplateBaseInfo().getTempversionString();
        // With no version string, the method returns before reading any style data.
        if (StringUtils.isEmpty(tempversionString)) {
            return;
        }

        // Any version other than V2 falls through without adding styles.
        if (tempversionString.equals(EbTemplateVersionEnum.V2.name())) {

            Long templateIdLong = templateModel.getTemplateBaseInfo().getId();
            IPageCache pageCache = styleControlContext.getFormView().getPageCache();
            TemplateStylePojo templateStylePojo = TemplateProcessHelper.getTemplateStylePojo(pageCache, templateIdLong, templateModel.getTemplateBaseInfo().getModelID());

            //行区域
            RowPojo rowPojo = templateStylePojo.getRowPojo();
            // The row-header area spans value rows by header columns. For example, with
            // dimStartCol 0, startCol 3, startRow 5 and maxRows 20, this gives CellArea(5, 0, 15,
            // 3).
            updateStyle(styleControlContext, startrowInt, dimStartcolInt, maxrowInt - startrowInt, startcolInt - dimStartcolInt,
                    rowPojo.getBackgroundColorString(),
                    rowPojo.getForeColorString(),
                    rowPojo.getAlignAndFontPojo()
            );

            //列区域
            ColumnPojo columnPojo = templateStylePojo.getColumnPojo();
            // The column-header area spans header rows across every column from the dimension
            // start. It stops just above startRow, so it does not overlap the row-header or value
            // areas.
            updateStyle(styleControlContext, dimStartrowInt, dimStartcolInt, startrowInt - dimStartrowInt, maxcolInt - dimStartcolInt,
                    columnPojo.getBackgroundColorString(),
                    columnPojo.getForeColorString(),
                    columnPojo.getAlignAndFontPojo()
            );

            //单元格区域
            CellPojo cellPojo = templateStylePojo.getCellPojo();
            // The value area gets a null background, so `updateStyle` leaves the background unset
            // for it.
            updateStyle(styleControlContext, startrowInt, startcolInt, maxrowInt - startrowInt, maxcolInt - startcolInt,
                    null,
                    cellPojo.getForeColorString(),
                    cellPojo.getAlignAndFontPojo()
            );


        }
    }

    public void updateStyle(SpreadStyleControlContext styleControlContext,int rowStart,int colStart,int rows,int cols,String backgroundColorString,
                       String foreColorString,AlignAndFontPojo alignAndFontPojo){

        AreasStyle areasStyle = new AreasStyle();
        // The row and column counts are passed as computed differences, so the area covers
        // rowStart to rowStart+rows-1.
        areasStyle.setRange(Collections.singletonList(new CellArea(rowStart, colStart, rows, cols)));
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        //背景色
        if (backgroundColorString != null) {
            cellStyleInfo.setBkc(backgroundColorString);
        }
        //字体色
        cellStyleInfo.setFrc(foreColorString);
        //水平对齐
        cellStyleInfo.setHa(SpreadStyleHelper.getHorizontalAlignEnum(alignAndFontPojo.getHorizontalString()));
        //垂直对齐
        cellStyleInfo.setVa(SpreadStyleHelper.getVerticalAlignEnum(alignAndFontPojo.getVerticalString()));

        //设置字体
        List<String> itemFontStringList = new ArrayList<>(3);
        Set<String> fontStyleStringSet = alignAndFontPojo.getFontStyleStringSet();
        // A null or empty style set skips bold, italic and underline, leaving only the size and
        // family in the font string.
        if(CollectionUtils.isNotEmpty(fontStyleStringSet)){
            if(fontStyleStringSet.contains("b")){
                itemFontStringList.add("bold");
            }
            if(fontStyleStringSet.contains("i")){
                itemFontStringList.add("italic");
            }
            if(fontStyleStringSet.contains("u")){
                // Underline goes through the text-decoration property rather than the font string.
                cellStyleInfo.setTd("1");
            }
        }

        // The size and family always come last. For example, the set {b, i} with size 12 gives
        // "bold italic 12px Microsoft YaHei".
        itemFontStringList.add(alignAndFontPojo.getFontSizeInteger() + "px Microsoft YaHei");
        cellStyleInfo.setF(String.join(" ", itemFontStringList));

        areasStyle.setStyle(cellStyleInfo);

        // The style is added to the context's list rather than applied here, so the three areas
        // accumulate in call order.
        styleControlContext.getAreasStyles().add(areasStyle);
    }
}

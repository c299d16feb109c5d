/*
 * Reaches sheets by position or by iteration, and the workbook itself is Serializable.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * 电子表格工作簿
 */
public interface IEBook extends Iterable<ISheet>, Serializable {

    int getSheetCount();

    ISheet getSheet(int index);

    void addSheet(ISheet sheet);
}

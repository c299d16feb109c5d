/*
 * Exposes one workbook through a getter and setter; implementations must also be Serializable.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * 差异分析表管理器
 */
public interface IDiffAnalyzeSpreadManager extends Serializable {

    IEBook getEbook();

    void setEbook(IEBook ebook);
}

package kd.epm.eb.spread.control;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.command.rangedefined.ButtonCell;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.rangedefined.ComboboxCell;
import kd.epm.eb.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.eb.spread.command.rangedefined.CustomFormula;
import kd.epm.eb.spread.command.rangedefined.FormulaCell;
import kd.epm.eb.spread.command.rangedefined.RedPointCell;
import kd.epm.eb.spread.command.rangedefined.SheetFrozenInfo;
import kd.epm.eb.spread.command.rangedefined.Shortcut;
import kd.epm.eb.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.eb.spread.command.rangedefined.WorkbookOptions;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellGroupNodeInfo;
import kd.epm.eb.spread.command.style.ContextMenuWorkArea;
import kd.epm.eb.spread.domain.view.js.SpreadProperties;
import kd.epm.eb.spread.model.MenuItem;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * Description : 使容器不与具体的产品绑定
 */
public interface ISpreadContainer {

    /**
     * 回调指定方法
     *
     * @param method 方法名
     */
    void callbackAction(String method);

    /**
     * 使用json重新加载spread
     *
     * @param jsonValue json
     */
    void rebuildSpread(String jsonValue);

    /**
     * 使用json重新加载spread，加载后不重新计算
     *
     * @param json json
     */
    default void rebuildSpreadDoNotRecalculateAfterLoad(String json) {

    }

    /**
     * 行列增加
     *
     * @param rowsNum       行数
     * @param columnNum     列数
     */
    void appendRowCols(int rowsNum, int columnNum);

    /**
     * 删除行列
     *
     * @param rows    多行
     * @param columns 多列
     */
    void deleteRowCol(List<Integer> rows, List<Integer> columns);

    /**
     * 删除行列
     *
     * @param start 下标
     * @param count 数量
     * @param row   true 为 行；  false 为 列；
     */
    void deleteRowCol(int start, int count, boolean row);

    /**
     * 插入行列
     *
     * @param rows    多行
     * @param columns 多列
     */
    void insertRowCol(List<Integer> rows, List<Integer> columns);

    /**
     * sp添加行列
     *
     * @param rows    添加行
     * @param columns 添加列
     * @param isStyle 是否保留样式
     */
    void insertRowCol(List<Integer> rows, List<Integer> columns, boolean isStyle);

    /**
     * 设置列宽
     *
     * @param columns 多列
     * @param width   列宽数值
     */
    void setColumnsWidth(List<Integer> columns, int width);

    /**
     * 设置行高
     *
     * @param rows   多行
     * @param height 行高数值
     */
    void setRowsHeight(List<Integer> rows, int height);

    /**
     * 单元格数组加锁
     *
     * @param ranges
     */
    void lockCells(List<CellArea> ranges);

    /**
     * ECell 单元格集合加锁
     *
     * @param eCells
     */
    void lockECells(List<ECell> eCells);

    /**
     * 单元格数组解锁
     *
     * @param ranges
     */
    void unlockCells(List<CellArea> ranges);

    /**
     * Sheet数组锁定
     *
     * @param sheetNames
     */
    void lockSheets(List<String> sheetNames);

    /**
     * Sheet数组解锁
     *
     * @param sheetNames
     */
    void unlockSheets(List<String> sheetNames);

    /**
     * 刷新单元值
     *
     * @param cells
     */
    void updateCellValue2(List<ECell> cells);

    /**
     * 刷新单元格
     *
     * @param cellDataList 刷新格式[{value=当前值, row=行, col=列},{value=当前值, row=行, col=列},...] (默认为第一页签)
     */
    void updateCellValue(List<Map<String, Object>> cellDataList);

    /**
     * 合并单元格
     *
     * @param range 单元格数组
     */
    void setSpan(List<CellArea> range);

    /**
     * 设置多个区域单元格样式
     *
     * @param areasStyles 多个区域单元格样式
     */
    void setCellStyle(List<AreasStyle> areasStyles);

    /**
     * CellArea表示被影响的范围。内部执行setDataByField，并根据addOrDel的值以及isRow的值将CellArea中的区域进行下移或右移。
     *
     * @param affectedArea 被影响的范围
     * @param fieldRow     值变更的行下标
     * @param fieldCol     值变更的列下标
     * @param number       新增的行列数目
     * @param addOrDel     是新增还是删除
     * @param isRow        是新增行还是新增列
     */
    void fieldInsertRowCol(CellArea affectedArea, int fieldRow, int fieldCol, int number, boolean addOrDel, boolean isRow);

    /**
     * 设置行或列
     *
     * @param affectedArea 被影响的范围
     * @param fieldRow     值变更的行下标
     * @param fieldCol     值变更的列下标
     * @param number       新增的行列数目
     * @param addOrDel     是新增还是删除
     */
    void fieldInsertRowCol(CellArea affectedArea, int fieldRow, int fieldCol, int number, boolean addOrDel);

    /**
     * 删除行或列
     */
    void fieldDeleteRowCol(CellArea affectedArea, int fieldRow, int fieldCol, boolean isRow);

    /**
     * 添加自动补全列表项
     */
    void setFListCells(List<ECell> eCells, boolean isCombobox, boolean autoComplete);

    /**
     * 按行添加自动补全列表项
     *
     *@param cells         获取数据值的单元坐标
     *@param fuzzyQuery    是否模糊查询
     *@param combobox      是否下拉框
     */
    default void setFListCellsByRow(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    /**
     * 按列添加自动补全列表项
     *
     *@param cells         获取数据值的单元坐标
     *@param fuzzyQuery    是否模糊查询
     *@param combobox      是否下拉框
     */
    default void setFListCellsByCol(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    /**
     * 添加自动补全列表项
     *
     *@param eCells        获取数据值的单元坐标
     *@param isCombobox    是否仅匹配状态（true：非精确匹配；false：精确匹配）
     *@param autoComplete  是否需要自动多选（true：多选；false：单选）
     *@param hasButton     是否有查看按钮
     */
    void setFListCells(List<ECell> eCells, boolean isCombobox, boolean autoComplete, boolean hasButton);

    /**
     * 添加自动补全列表项(批量)
     */
    void setFListCellArea(List<CellArea> cellAreaList, boolean multiSel,boolean isFollowStyle);

    /**
     * 设置自动补全项
     *
     * @param comboListCellsList 自动补全项数据
     */
    void setComboCell(List<ComboboxCell> comboListCellsList);

    /**
     * 设置单元格按钮
     *
     * @param eCellsList
     */
    void setBtnCell(List<ButtonCell> eCellsList);

    /**
     * 设置自定义按钮
     * 例如新增行和删除行按钮
     *
     * @param eCellsList
     */
    void setCustomBtnCell(List<ButtonCell> eCellsList);

    /**
     * 设置单元格红点标识
     *
     * @param eCellsList
     */
    void setCellTag(List<RedPointCell> eCellsList);

    /**
     * 清除指定行的单元格小红点
     *
     * @param rowStart 起始行索引
     * @param colStart 起始列索引
     * @param rowEnd   结束行索引
     * @param colEnd   结束列索引
     */
    void clearRowCellTags3(int rowStart, int colStart, int rowEnd, int colEnd);

    /**
     * 清除指定列的单元格小红点
     *
     * @param rowStart 起始行索引
     * @param colStart 起始列索引
     * @param rowEnd   结束行索引
     * @param colEnd   结束列索引
     */
    void clearColCellTags3(int rowStart, int colStart, int rowEnd, int colEnd);

    /**
     * 重设单元格样式为默认样式
     * 主要用来操作多选和单选的绑定和解绑
     *
     * @param range 区域
     */
    void resetCell(List<CellArea> range);

    /**
     * 从前端获取spread的json
     */
    void getSpreadJson(String callBackName);

    /**
     * 前端获取单元格读写状态
     */
    void getRangeStyles(List<Object> cellArea, String callBackName, String callBackParams);

    /**
     * 从前端获取锁定单元格集合
     * {
     * isLock：
     * "5": [[3, 3], [3, 4]],
     * "6": [[3, 3], [3, 4]]
     * }
     */
    void getLockedCells(boolean isLockOrUnLock, String jsFunc, String cbParams);

    /**
     * 前端单元格赋值提示信息
     *
     * @param value
     */
    void setLookupData(ECell eCell, Object value);

    /**
     * 设置自定义函数（单个函数）
     *
     * @param eCellsList
     */
    void setCustomFormulaCell(List<ECell> eCellsList);

    /**
     * 处理所有自定义公式
     */
    void setAllCustomFormulaCell();

    /**
     * 自定义公式
     *
     * @param formulaList
     */
    void registerCustomFormula(List<CustomFormula> formulaList);

    /**
     * 单元格设置公式
     *
     * @param formulaList
     */
    void setFormula(List<FormulaCell> formulaList);

    /**
     * 设置spd控件选中单元格
     *
     * @param cellArea         单元格区域变量
     * @param recalculateCycle 是否重新计算循环引用
     */
    void setSelections(CellArea cellArea, boolean recalculateCycle);

    /**
     * 设置spd控件选中单元格
     *
     * @param cellArea 单元格区域变量
     */
    void setSelections(CellArea cellArea);

    /**
     * 导出Excel文件
     *
     * @param fileName
     */
    void exportExcelFile(String fileName);

    /**
     * 工具栏按钮加锁
     *
     * @param toolBarItemsAllArr            需要加锁按钮
     * @param toolBarItemsExceptionArr 除外按钮
     */
    void lockToolbarItems(List<ToolBarItemsEnum> toolBarItemsAllArr, List<ToolBarItemsEnum> toolBarItemsExceptionArr);

    /**
     * 右键菜单选项不可用
     *
     * @param itemsAll       需要隐藏的右键菜单
     * @param toolBarItemsExceptionArr 除外右键菜单
     */
    void hideContextMenuItems(List<ContextMenuItemsEnum> itemsAll , List<ContextMenuItemsEnum> toolBarItemsExceptionArr);


    /**
     * @功能描述 右键菜单选项不可用
     */
    void hideContextMenuItemsByKey(List<String> itemsAll, List<String> exceptionItems);

    /**
     * @功能描述 新增右键菜单
     */
    void addContextMenuItems(String key, String keyText, ContextMenuWorkArea workArea);

    /**
     * @功能描述 删除右键菜单
     */
    void deleteContextMenuItems(String[] itemsKey);

    /**
     * 控件灰色状态栏-左边文字设置
     */
    void setDisplayLeftText(String leftText);

    /**
     * 控件灰色状态栏-中间文字设置
     */
    void setDisplayCenterText(String centerText);

    /**
     * 清除单元格格式
     */
    void clearCellsStyle(List<CellArea> cellAreas);

    /**
     * 前端控制工具栏按钮
     *
     * @param hiddenArr  隐藏的按钮数组
     * @param displayArr 显示的按钮数组
     */
    void controlToolbarItems(List<ToolBarItemsEnum> hiddenArr, List<ToolBarItemsEnum> displayArr);

    /**
     * 关闭工具栏
     */
    void closeToolbar();

    /**
     * 关闭工具栏
     */
    void closeToolbar(Boolean isFilter);

    /**
     * 设置展开折叠按钮
     * @param visible 是否可见
     */
    void setToolbarExpandBtnVisible(Boolean visible);

    /**
     * @desc 冻结
     */
    void frozenSheet(SheetFrozenInfo sheetFrozenInfo);

    /**
     * @desc 设置多行高度
     */
    void setRowsAutoFit(List<Integer> rowsList);

    /**
     * @desc 设置多列宽度
     */
    void setColsAutoFit(List<Integer> colsList);

    /**
     * @desc 设置快捷键
     */
    void setShortcutKey(Shortcut shortcut);

    /**
     * 控件选项设置
     */
    void setWorkbookOptions(WorkbookOptions workbookOptions);

    /**
     * 设置Spread控件状态文字
     */
    void setDisplayContent(String leftText, String centerText, String rightText);

    /**
     * 设置Spread控件状态文字
     */
    void setDisplayContent(String eBookId, String sheetId, String leftText, String centerText, String rightText);

    /**
     * 获取多列宽度
     */
    void getColumnsWidth(Integer[] eCells, String callBackName);

    /**
     * 获取多列宽度重载
     */
    void getColumnsWidth(List<Integer> eCells, String callBackName);

    /**
     * 获取多行高度
     */
    void getRowsHeight(Integer[] eCells, String callBackName);

    /**
     * 获取多行高度重载
     */
    void getRowsHeight(List<Integer> eCells, String callBackName);

    /**
     * 列分组设置
     *
     * @param columnStart  分组开始列索引
     * @param columnLast   分组结束列索引
     * @param isDetails    是否显示明细
     * @param isAddSubTotal true 是添加小计行
     */
    void setOutlineColumn(int columnStart, Boolean isDetails, Integer columnLast, boolean isAddSubTotal);

    /**
     * 列分组设置
     *
     * @param columnStart     分组开始列索引
     * @param columnLast     分组结束列索引
     * @param isDetails      是否显示明细
     * @param sumRowIndexMap 该列分组下各级分组行索引【栏位行索引】
     */
    void setOutlineColumn(int columnStart, Boolean isDetails, Integer columnLast, Map<Integer, Boolean> sumRowIndexMap);

    /**
     * 获取列分组节点结构【用于填充数据】
     */
    void getOutlineColumnNode(int startColumnIndex, String callbackMethod);

    /**
     * 设置虚拟化
     *
     * @param callBackName 回调方法
     * @param virtual      虚拟化 true打开 false 关闭
     */
    void setVirtualMode(String callBackName, boolean virtual);

    /**
     * 设置虚拟化
     *
     * @param callBackName 回调方法
     * @param virtual      虚拟化 true打开 false 关闭
     * @param openIndex    开启虚拟化时默认渲染行数
     */
    void setVirtualMode(String callBackName, boolean virtual, Integer openIndex);

    /**
     * 设置虚拟化
     *
     * @param callbackMethod 回调方法
     * @param isopen         虚拟化 true打开 false 关闭
     * @param delay          延迟
     * @param isRepeat       是否重复
     */
    default void setVirtualMode(String callbackMethod, boolean isopen, Integer delay, boolean isRepeat){

    }
    /**
     * 添加页签
     */
    void addSheets(int column, String sheetName, int maxrow, int maxcol);

    /**
     * 刷新单元格(其他页签)
     *
     * @param cellDataList 刷新格式[{value=当前值, row=行, col=列},{value=当前值, row=行, col=列},...] (默认为第一页签)
     * @param sheetIndex   页签下标
     */
    void updateCellValueAddSheet(List<Map<String, Object>> cellDataList, int sheetIndex);

    /**
     * 设置列宽(其他页签)
     *
     * @param colsWidthMap 列宽设置
     */
    void setColumnsWidthAddSheet(Map<String, Object> colsWidthMap);

    /**
     * 行列增加(其他页签)
     *
     * @param rowsNum   行数
     * @param columnNum 列数
     * @param sheetIndex   页签下标
     */
    void appendRowColsAddSheet(int rowsNum, int columnNum, int sheetIndex);

    /**
     * 列(行)分组
     * @param count             数量
     * @param index             开始行列索引
     * @param si                页签下标
     * @param isRow             true 为行，false为列
     * @param isHide            是否隐藏
     */
    default void setRowColumnOutlines(int count, int index, int si, boolean isRow, boolean isHide) {
    }

    /**
     * 列(行)分组【默认为第一页签】
     * @param level             分组等级(层级)
     * @param startRowColIdx    开始行列索引【含当前索引值】
     * @param endRowColIdx      结束行列索引【含当前索引值】
     * @param isRow             true 为行，false为列
     */
    void setCol0rRowGroupbyOnesheet(int level, int startRowColIdx, int endRowColIdx, boolean isRow);

    /**
     * 展开或折叠列或者行分组
     * @param index             第几层
     * @param collpase          true 为折叠，false为展开
     * @param sheetIndex        页签下标
     * @param isRow             true 为行，false为列
     */
    void expandRowOrColOutlines(int index, boolean collpase, int sheetIndex, boolean isRow);

    /**
     * 行列插入【其他页签】
     *
     * @param rows         多行
     * @param columns      多列
     * @param sheetIndex   页签下标
     */
    void insertRowColAddSheet(List<Integer> rows, List<Integer> columns, int sheetIndex);

    /**
     * 设置多个区域单元格样式(其他页签)
     *
     * @param areasStyles 多个区域单元格样式
     * @param sheetIndex  页签下标
     */
    void setCellStyleAddSheet(List<AreasStyle> areasStyles, int sheetIndex);

    /**
     * 设置批注icon
     *
     * @param cellTagList 获取数据值的单元坐标
     */
    void setCellTags(List<Map<String, Object>> cellTagList);

    /**
     * 添加批注
     *
     * @param cellTagList 获取数据值的单元坐标
     * @param sheetIndex  页签下标
     */
    void setComment(List<Map<String, Object>> cellTagList, int sheetIndex);

    /**
     * 新增右键
     */
    void addContextMenuItems(String eCode, String labelName, List<Map<String, Object>> eShowState, ContextMenuWorkArea workArea);

    /**
     * @功能描述: 新增右键
     */
    void addContextMenuItems(List<MenuItem> items, ContextMenuWorkArea workArea);

    /**
     * @功能描述: 隐藏或显示右键菜单
     */
    void hideShowContextMenuItems(List<MenuItem> hideMenu, List<MenuItem> showMenu);

    /**
     * @功能描述: 下方插入行
     */
    void insertRowsBelow(List<Integer> affectedRows, boolean needCopyAndFormat);

    /**
     * @功能描述 首个选中行以后插入行
     */
    void insertRowsBelow(int itemKey, int num, boolean needCopyAndFormat);


    /**
     * @功能描述 首个选中列以后插入列
     */
    void insertColsAfter(int itemKey, int num, boolean needCopyAndFormat);

    /**
     * @功能描述 隐藏行
     */
    void setRowsVisible(List<Integer> affectedRows, boolean visible);

    /**
     * @功能描述 隐藏列
     */
    void setColumnsVisible(List<Integer> affectedRows, boolean visible);

    /**
     * 添加自动补全列表项(批量)
     *
     * @param eCells         获取数据值的单元坐标
     * @param multiSel        是否需要自动多选无用了
     * @param autoComplete      搜索类型：是否是模糊查询
     * @param hasBtnCell   是否有查看按钮
     * @param isFollowStyle    是否需要跟随当前行字体样式
     */
    void setFListCells(List<ECell> eCells,boolean autoComplete, boolean multiSel, boolean hasBtnCell, boolean isFollowStyle);

    /**
     * 添加自动补全列表项(批量)
     *
     * @param cellAreaList  获取数据值的单元坐标
     * @param multiSel    是否需要自动多选无用了
     * @param autoComplete  搜索类型：是否是模糊查询
     * @param hasButton     是否有查看按钮
     * @param isFollowStyle 是否需要跟随当前行字体样式
     */
    void setFListCellArea(List<CellArea> cellAreaList, boolean multiSel, boolean autoComplete, boolean hasButton,boolean isFollowStyle);

    /**
     * 批量设置分组颜色
     */
    void setGroupColNode(Collection<CellGroupNodeInfo> groupColNodes);

    /**
     * 状态栏可见性设置
     */
    void setStatusBarVisible(Boolean visible);

    /**
     * 清除Spread临时状态数据
     */
    void endProxy();

    /**
     * 隐藏或显示行列
     *
     * @param method 隐藏显示方式
     * @param index  开始索引
     * @param count  数量
     */
    default void hideShowRowColumn(SpreadProperties.hideShowRowColumnMethod method, int index, int count) {

    }
}

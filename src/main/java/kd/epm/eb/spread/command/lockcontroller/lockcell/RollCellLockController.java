/*
 * Locks spreadsheet cells whose budget period starts before the start date of a rolling-budget
 * data type member. control first loads the start dates of the rolling data type members used in
 * the sheet, and only if there are any, the start dates of the sheet's budget period members. It
 * then picks a strategy from where the data type and budget period dimensions sit. If both are on
 * the page, the whole sheet is locked and the stop flag is set. If one is on the page, the other
 * is checked along rows or columns. If neither is, members are paired within rows, within columns,
 * or across a row and a column. Locked positions are gathered in the context's lock map from row
 * index to a set of column indexes.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * @Description 滚动预算期间锁定
 */
public class RollCellLockController implements ISpreadLockControl {

    /**
     * Background colour passed with the whole-sheet lock when both dimensions are on the page. Row
     * and column locks in oneDimInPageView use a different literal colour.
     */
    public static final String DARKCOLOR="#E6E8EE";

    /**
     * Maps a rolling data type member number to its start date. Only members under the
     * rolling-budget long-number prefix are added, and if the map is empty after loading, control
     * does nothing.
     */
    private Map<String, Date> rollStartDates = new HashMap<>(16);
    /**
     * Maps a budget period member number to its start date. It is loaded only when at least one
     * rolling data type was found.
     */
    private Map<String, Date> periodStartDates = new HashMap<>(16);

    private final static String DATATYPE = SysDimensionEnum.DataType.getNumber();
    private final static String BUDGETPERIOD = SysDimensionEnum.BudgetPeriod.getNumber();
    private static final Log log = LogFactory.getLog(RollCellLockController.class);

    public Map<String, Date> getRollStartDates() {
        return rollStartDates;
    }

    /**
     * Returns this for chaining. initRollDateStart later calls put on whatever map is set here, so
     * the map must accept writes.
     */
    public RollCellLockController setRollStartDates(Map<String, Date> rollStartDates) {
        this.rollStartDates = rollStartDates;
        return this;
    }

    public Map<String, Date> getPeriodStartDates() {
        return periodStartDates;
    }

    public RollCellLockController setPeriodStartDates(Map<String, Date> periodStartDates) {
        this.periodStartDates = periodStartDates;
        return this;
    }

    /**
     * Fixed key that identifies this controller among the lock controls.
     */
    @Override
    public String getLockKey(){
        return "RollCellLock";
    }

    @Override
    public void control(SpreadLockContext styleControlContext){

        // Loading runs on every call and adds to the maps without clearing them, so entries from
        // earlier calls or from the setters remain.
        initRollDateStart(styleControlContext);

        // If the sheet uses no rolling data type, there is nothing to compare and no cell is
        // locked.
        if(rollStartDates==null || rollStartDates.size()<=0){
            return;
        }
        Map<String, PageViewDimMember> pvDimMems = styleControlContext.getEbSpreadManager().getPageViewDims();

        PageViewDimMember pvDim_dataType = pvDimMems.get(DATATYPE);
        PageViewDimMember pvDim_bPeriod = pvDimMems.get(BUDGETPERIOD);
        Date pStartDate = null;
        Date rStartDate = null;
        // With both on the page, one comparison decides the whole sheet. If the page period starts
        // before the page data type's rolling start, every cell is locked. If either date is
        // missing, nothing is locked and no other branch runs.
        if (pvDim_bPeriod != null && pvDim_dataType != null) {
            // 两者都在页维度上，预算期间的开始时间早于滚动预算启用的开始时间锁定
            pStartDate = periodStartDates.get(pvDim_bPeriod.getNumber());
            rStartDate = rollStartDates.get(pvDim_dataType.getNumber());
            if (pStartDate != null && rStartDate != null) {
                if (pStartDate.before(rStartDate)) {
                    styleControlContext.lockAllData(null, DARKCOLOR);
                    // 后续就不校验了
                    styleControlContext.setStopcommand(true);
                    log.info("locked by RollCellLockController");
                }
            }
        } else if (pvDim_dataType != null) {
            // Data type is fixed on the page, so its rolling start is compared with each budget
            // period found in the rows or columns. A null date, meaning the page data type is not
            // rolling, makes oneDimInPageView return at once.
            oneDimInPageView(styleControlContext,rollStartDates.get(pvDim_dataType.getNumber()),BUDGETPERIOD);
        } else if (pvDim_bPeriod != null) {
            // Mirror case: the page period's start date is compared with each data type found in
            // the rows or columns.
            oneDimInPageView(styleControlContext,periodStartDates.get(pvDim_bPeriod.getNumber()),DATATYPE);
        } else {
            // Neither dimension is on the page, so both must be read from the row and column
            // headers.
            checkRowColsLock(styleControlContext);
        }
    }


    /**
     * rowColDimNumber names the dimension that is not on the page. It is looked up in the row
     * partition first and is otherwise taken from the columns. Each row (or column) whose member
     * of that dimension gives a period start earlier than the rolling start has every cell from
     * the value-area start onward locked, tinted and recorded.
     */
    private void oneDimInPageView(SpreadLockContext styleControlContext,
                                  Date startDateInPageView,
                                  String rowColDimNumber) {
        if (styleControlContext == null || startDateInPageView == null) {
            return;
        }
        // 另外的维度在数据行列
        boolean isDataType = rowColDimNumber.equals(SysDimensionEnum.DataType.getNumber());
        boolean isPeriod = rowColDimNumber.equals(SysDimensionEnum.BudgetPeriod.getNumber());
        // Any dimension number other than data type or budget period is ignored.
        if (!isDataType && !isPeriod) {
            return;
        }
        IEbSpreadManager spreadManager = styleControlContext.getEbSpreadManager();
        // 另外的维度在行上
        boolean isInRow = spreadManager.getRowpartitionDims().contains(rowColDimNumber);
        List<String> dimnumbers = isInRow ? spreadManager.getRowpartitionDims() : spreadManager.getColpartitionDims();
        List<List<CellDimMember>> rowcoldimmems = isInRow ? spreadManager.getRowpartitionDimMems() : spreadManager.getColpartitionDimMems();
        ISheet sheet = spreadManager.getEbook().getSheet(0);
        // rowcol indexes the partition member lists and is also used directly as the sheet row or
        // column index when locking.
        for (int rowcol = 0; rowcol < rowcoldimmems.size(); rowcol++) {
            List<CellDimMember> cellDimMembers = rowcoldimmems.get(rowcol);
            if (cellDimMembers == null || cellDimMembers.size() == 0) {
                // 空行不判断
                continue;
            }
            boolean lock = false;
            int i = 0;
            // Members pair with dimnumbers by position through i. For example, with dims [Entity,
            // BudgetPeriod] and members [E1, P1], only P1 is checked.
            for (CellDimMember cellDimMember : cellDimMembers) {
                String dimnumber = dimnumbers.get(i);
                i++;
                if (!rowColDimNumber.equals(dimnumber)) {
                    // 只判断行列上的另外维度
                    continue;
                }
                // One date comes from the header member and the other from the page. A member with
                // no loaded date, such as a non-rolling data type, leaves a null and causes no
                // lock.
                Date periodStartDate = isPeriod ? periodStartDates.get(cellDimMember.getDimMemberNumber()) : startDateInPageView;
                Date rollStartDate = isDataType ? rollStartDates.get(cellDimMember.getDimMemberNumber()) : startDateInPageView;
                if (periodStartDate != null && rollStartDate != null) {
                    if (periodStartDate.before(rollStartDate)) {
                        lock = true;
                        break;
                    }
                }
            }
            if (lock) {
                if (isInRow) {
                    // 另外的维度在横轴
                    for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                        StyleCell styleCell = (StyleCell) sheet.getECell(rowcol, col);
                        styleCell.setLocked(true);
                        styleCell.setBackColor("#FFF8E1");
                        Set<Integer> cols = styleControlContext.getLockCells().computeIfAbsent(rowcol, t -> new HashSet<>(16));
                        cols.add(col);
                    }
                } else {
                    // 另外的维度在竖轴
                    for (int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++) {
                        StyleCell styleCell = (StyleCell) sheet.getECell(row, rowcol);
                        styleCell.setLocked(true);
                        styleCell.setBackColor("#FFF8E1");
                        Set<Integer> cols = styleControlContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16));
                        cols.add(rowcol);
                    }
                }
            }
        }


    }

    /**
     * Fills both date maps from cached member-tree data, filtered to the spreadsheet's model and
     * to the member numbers the sheet uses. A null context leaves the maps untouched.
     */
    private void initRollDateStart(SpreadLockContext styleControlContext) {

        if (styleControlContext == null) {
            return;
        }
        Set<String> dataTypeMems = styleControlContext.getEbSpreadManager().getAlldimensionWithMembers().get(DATATYPE);
        Set<String> periodMems = styleControlContext.getEbSpreadManager().getAlldimensionWithMembers().get(BUDGETPERIOD);
        if (dataTypeMems != null) {
            Map<Object, DynamicObject> dataTypeMemsMap = BusinessDataServiceHelper.loadFromCache(
                    "epm_datatypemembertree",
                    "number,longnumber,datestart",
                    new QFilter[]{
                            new QFilter("model", "=", styleControlContext.getEbSpreadManager().getModelobj().getId()),
                            new QFilter("number", "in", dataTypeMems)
                    }
            );
            if (dataTypeMemsMap != null && dataTypeMemsMap.size() > 0) {
                // 组织滚动预算主数据
                String rollPrefix = "DataType!RollBudget";
                for (DynamicObject dynamicObject : dataTypeMemsMap.values()) {
                    // Only members whose long number begins with the rolling prefix are stored;
                    // others, and those with a null long number, are skipped. A null datestart is
                    // still stored, and later checks treat it as no lock.
                    if (dynamicObject.getString("longnumber")!=null && dynamicObject.getString("longnumber").startsWith(rollPrefix)) {
                        rollStartDates.put(dynamicObject.getString("number"), dynamicObject.getDate("datestart"));
                    }
                }
            }
        }


        if (rollStartDates.size() > 0) {
            // 有滚动预算，加载预算期间
            if (periodMems != null) {
                Map<Object, DynamicObject> periodMemsMap = BusinessDataServiceHelper.loadFromCache(
                        "epm_bperiodmembertree",
                        "number,startdate",
                        new QFilter[]{
                                new QFilter("model", "=", styleControlContext.getEbSpreadManager().getModelobj().getId()),
                                new QFilter("number", "in", periodMems)
                        }
                );
                if (periodMemsMap != null && periodMemsMap.size() > 0) {
                    for (DynamicObject dynamicObject : periodMemsMap.values()) {
                        // Keys are member numbers, matching the values returned by
                        // getDimMemberNumber in the lock checks.
                        periodStartDates.put(dynamicObject.getString("number"), dynamicObject.getDate("startdate"));
                    }
                }
            }
        }
    }

    /**
     * 滚动预算和预算期间都在页上了，不用处理
     * 预算期间和滚动预算都在行或列上
     * 滚动预算在行and预算期间在列
     *
     * @param styleControlContext
     */
    public void checkRowColsLock(SpreadLockContext styleControlContext) {
        IEbSpreadManager spreadManager = styleControlContext.getEbSpreadManager();
        ISheet sheet = spreadManager.getEbook().getSheet(0);
        boolean isPeriodInRow = spreadManager.getRowpartitionDims().contains(SysDimensionEnum.BudgetPeriod.getNumber());
        boolean isPeriodInCol = spreadManager.getColpartitionDims().contains(SysDimensionEnum.BudgetPeriod.getNumber());

        boolean isDataTypeInRow = spreadManager.getRowpartitionDims().contains(SysDimensionEnum.DataType.getNumber());
        boolean isDataTypeInCol = spreadManager.getColpartitionDims().contains(SysDimensionEnum.DataType.getNumber());
        if (isDataTypeInRow && isPeriodInRow) {
            // >>>>>两个维度都在行上
            for (int row = 0; row < spreadManager.getRowpartitionDimMems().size(); row++) {
                List<CellDimMember> cellDimMembers = spreadManager.getRowpartitionDimMems().get(row);
                if (cellDimMembers == null || cellDimMembers.size() == 0) {
                    // 空行不判断
                    continue;
                }
                boolean lock = false;
                int i = 0;
                Date periodStartDate = null;
                Date rollStartDate = null;
                // Both dates carry over from member to member, so the comparison fires once both
                // have been seen, whatever the dimension order. For example, with dims
                // [BudgetPeriod, Entity, DataType], the comparison happens at the third member.
                for (CellDimMember cellDimMember : cellDimMembers) {
                    String dimnumber = spreadManager.getRowpartitionDims().get(i);
                    i++;
                    if (BUDGETPERIOD.equals(dimnumber)) {
                        periodStartDate = getPeriodStartDates().get(cellDimMember.getDimMemberNumber());
                    } else if (DATATYPE.equals(dimnumber)) {
                        rollStartDate = getRollStartDates().get(cellDimMember.getDimMemberNumber());
                    }
                    if (periodStartDate != null && rollStartDate != null) {
                        if (periodStartDate.before(rollStartDate)) {
                            lock = true;
                            break;
                        }
                    }
                }
                if (lock) {
                    // The partition row index is used as the lock-map key, and its columns span
                    // the value area to the real column count.
                    for (int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++) {
                        styleControlContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                    }
                }
            }
        } else if (isDataTypeInCol && isPeriodInCol) {
            // >>>>>两个维度都在列上
            for (int col = 0; col < spreadManager.getColpartitionDimMems().size(); col++) {
                List<CellDimMember> cellDimMembers = spreadManager.getColpartitionDimMems().get(col);
                if (cellDimMembers == null || cellDimMembers.size() == 0) {
                    // 空列不判断
                    continue;
                }
                boolean lock = false;
                int i = 0;
                Date periodStartDate = null;
                Date rollStartDate = null;
                for (CellDimMember cellDimMember : cellDimMembers) {
                    String dimnumber = spreadManager.getColpartitionDims().get(i);
                    i++;
                    if (BUDGETPERIOD.equals(dimnumber)) {
                        periodStartDate = getPeriodStartDates().get(cellDimMember.getDimMemberNumber());
                    } else if (DATATYPE.equals(dimnumber)) {
                        rollStartDate = getRollStartDates().get(cellDimMember.getDimMemberNumber());
                    }
                    if (periodStartDate != null && rollStartDate != null) {
                        if (periodStartDate.before(rollStartDate)) {
                            lock = true;
                            break;
                        }
                    }
                }
                if (lock) {
                    // Every value-area row gets this column index added to its set.
                    for (int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++) {
                        styleControlContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                    }
                }
            }
        } else if (isDataTypeInRow) {
            // >>>>>滚动预算在行，预算期间在列
            int dtIndex = spreadManager.getRowpartitionDims().indexOf(DATATYPE);
            int periodIndex = spreadManager.getColpartitionDims().indexOf(BUDGETPERIOD);
            for (int row = 0; row < spreadManager.getRowpartitionDimMems().size(); row++) {
                List<CellDimMember> rowCellDimMembers = spreadManager.getRowpartitionDimMems().get(row);
                // The size check guards the positional get below. A row too short to hold the data
                // type member is skipped.
                if (rowCellDimMembers == null || rowCellDimMembers.size() <= dtIndex ) {
                    // 空行不判断
                    continue;
                }
                CellDimMember dtCellDimMember = rowCellDimMembers.get(dtIndex);
                Date rollStartDate = null;
                Date periodStartDate = null;
                // The assignment inside the condition keeps the row's rolling start. A data type
                // with no map entry, meaning it is not rolling, skips the whole row.
                if (dtCellDimMember == null || (rollStartDate = getRollStartDates().get(dtCellDimMember.getDimMemberNumber()))==null) {
                    // 滚动预算维度成员不存在
                    continue;
                }
                for (int col = 0; col < spreadManager.getColpartitionDimMems().size(); col++) {
                    List<CellDimMember> colCellDimMembers = spreadManager.getColpartitionDimMems().get(col);
                    if (colCellDimMembers == null || colCellDimMembers.size() <= periodIndex ) {
                        // 空列不判断
                        continue;
                    }
                    CellDimMember periodCellDimMem = colCellDimMembers.get(periodIndex);
                    if (periodCellDimMem == null) {
                        // 预算期间维度成员不存在
                        continue;
                    }
                    periodStartDate = getPeriodStartDates().get(periodCellDimMem.getDimMemberNumber());
                    // Only the one intersecting cell is locked. For example, if row R's rolling
                    // start is later than period P1's start, only the cell at R and P1's column is
                    // added; other columns are not.
                    if (periodStartDate != null  && periodStartDate.before(rollStartDate)) {
                        styleControlContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                    }
                }
            }
        } else if (isDataTypeInCol) {
            // >>>>>预算期间在行，滚动预算在列
            int dtIndex = spreadManager.getColpartitionDims().indexOf(DATATYPE);
            int periodIndex = spreadManager.getRowpartitionDims().indexOf(BUDGETPERIOD);
            for (int col = 0; col < spreadManager.getColpartitionDimMems().size(); col++) {
                List<CellDimMember> colCellDimMembers = spreadManager.getColpartitionDimMems().get(col);
                if (colCellDimMembers == null || colCellDimMembers.size() <= dtIndex) {
                    // 空列不判断
                    continue;
                }
                CellDimMember dtCellDimMember = colCellDimMembers.get(dtIndex);
                Date rollStartDate = null;
                Date periodStartDate = null;
                // A column whose data type is not rolling is skipped entirely.
                if (dtCellDimMember == null || (rollStartDate = getRollStartDates().get(dtCellDimMember.getDimMemberNumber()))==null) {
                    // 滚动预算维度成员不存在
                    continue;
                }
                for (int row = 0; row < spreadManager.getRowpartitionDimMems().size(); row++) {
                    List<CellDimMember> rowCellDimMembers = spreadManager.getRowpartitionDimMems().get(row);
                    if (rowCellDimMembers == null || rowCellDimMembers.size() <= periodIndex) {
                        // 空行不判断
                        continue;
                    }
                    CellDimMember periodCellDimMem = rowCellDimMembers.get(periodIndex);
                    if (periodCellDimMem == null) {
                        // 预算期间维度成员不存在
                        continue;
                    }
                    periodStartDate = getPeriodStartDates().get(periodCellDimMem.getDimMemberNumber());
                    // The lock map is still keyed by row, so the current row gets this column
                    // added.
                    if (periodStartDate != null && periodStartDate.before(rollStartDate)) {
                        styleControlContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                    }
                }
            }

        }
    }
}

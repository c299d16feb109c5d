/*
 * Locks report cells by matching each cell's full dimension-member combination against a lookup
 * built by AdjustServiceHelper. ApproveAdjustUtils.approveAdjust first decides whether the lookup
 * is used; when it returns true the lookup stays empty and no cell is locked. For ordinary books
 * (control) every sheet is scanned, matching cells are locked in place with a grey background, and
 * their positions are merged into the context. For fixed multi-area layouts (controlfix), which
 * run only when the report status is incomplete or underway, matches become one AreasStyle per
 * area on the context. Each cell's key is the page members, overlaid by the row members and then
 * the column members, so a later entry for the same dimension wins.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.utils.ApproveAdjustUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.common.utils.adjustdecompose.AdjustServiceHelper;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * 调整分组锁定单元格
 */
public class AdjustDecomposeCellLockController implements ISpreadLockControl {
    private static final Log log = LogFactory.getLog(AdjustDecomposeCellLockController.class);
    private IFormView view;

    private ApproveBillInfo billInfo;

    /**
     * billInfo may be null; then the virtual flag stays false and bill id 0 is passed to
     * approveAdjust.
     */
    public AdjustDecomposeCellLockController(IFormView view, ApproveBillInfo billInfo) {
        this.view = view;
        this.billInfo = billInfo;
    }

    @Override
    public String getLockKey() {
        return "AdjustDecomposeLock";
    }

    @Override
    public void control(SpreadLockContext styleControlContext) {
        try {
            IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager();
            Long modelId = ebSpreadManager.getModelobj().getId();
            boolean isVirtual = false;
            // Marks the report as virtual when a bill exists and the spread manager's report
            // process id differs from the bill's source report id.
            if(billInfo!=null && !ConvertUtils.toLong(ebSpreadManager.getReportProcessId()).equals(billInfo.getSourceRptId())){
                isVirtual = true;
            }
            boolean approveAdjust = ApproveAdjustUtils.getInstance().approveAdjust(modelId, ebSpreadManager.getReportProcessId(),
                    view,
                    billInfo != null ? billInfo.getBillId() : 0,isVirtual);
            //调整分组未发生调整指标需锁定
            dinCheckDimsLockAdjust(styleControlContext,approveAdjust);
        } catch (Exception e) {
            // Any failure is rethrown as KDBizException carrying only the message; the original
            // exception is not attached as the cause.
            throw new KDBizException(e.getMessage());
        }
    }

    @Override
    public void controlfix(FixSpreadLockContext fixSpreadLockContext) {
        try {
            IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
            Long modelId = ebSpreadManager.getModelobj().getId();
            boolean isVirtual = false;
            if(billInfo!=null && !ConvertUtils.toLong(ebSpreadManager.getReportProcessId()).equals(billInfo.getSourceRptId())){
                isVirtual = true;
            }
            // 获取报表状态
            String reportStatus = view.getPageCache().get("current_report_status");
            if (BgTaskStateEnum.INCOMPLETE.getNumber().equals(reportStatus) || BgTaskStateEnum.UNDERWAY.getNumber().equals(reportStatus)) {
                boolean approveAdjust = ApproveAdjustUtils.getInstance().approveAdjust(modelId, ebSpreadManager.getReportProcessId(),
                        view,
                        billInfo != null ? billInfo.getBillId() : 0,isVirtual);
                //调整分组未发生调整指标需锁定
                fixCheckDimsLockAdjust(fixSpreadLockContext,approveAdjust);
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Returns the lookup keyed by the hashCode of a member map. Callers fetch the bucket by the
     * cell map's hash and then confirm with contains, so two maps that share a hash do not produce
     * a false match.
     */
    public Map<Integer, Set<Map<String, String>>> getAdjustMemberMap(IEbSpreadManager spreadManager,
                                                                     Map<String, String> allDimMap) {
        IModelCacheHelper modelCacheHelper = spreadManager.getModelCacheHelper();
        return AdjustServiceHelper.getAdjustMemberMap(modelCacheHelper, spreadManager.getBusModelid(),
                spreadManager.getDatasetid(),allDimMap,spreadManager.getDimemsionViews());
    }

    /**
     * Page members are gathered once; then each row's and column's members come from the spread
     * manager by absolute index, and the same indexes are used for every sheet in the book.
     */
    private void dinCheckDimsLockAdjust(SpreadLockContext styleControlContext,boolean approveAdjust) {
        IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager();
        if (ebSpreadManager == null) {
            return;
        }

        IEBook ebook = ebSpreadManager.getEbook();
        if (ebook == null) {
            return;
        }
        //所有维度维度成员
        //页面维度成员可能为 null, 此时取空字符串
        Map<String, String> pageDimMemberMap = new HashMap<>(16);
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        if(pageViewDimMemberMap!=null) {
            // Collectors.toMap rejects null values, so a page dimension without a member is stored
            // as an empty string instead.
            pageDimMemberMap = pageViewDimMemberMap.entrySet().stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue() != null ? kv.getValue().getNumber() : ""));
        }

        //调整分组映射表
        Map<Integer, Set<Map<String, String>>> adjustMemberMap = new HashMap<>(16);
        // With approveAdjust true the map stays empty, the scan still runs, and every lookup
        // misses, so each sheet ends with an empty lock list. With false and an empty lookup there
        // is nothing to match, so the method returns before touching any sheet.
        if (!approveAdjust) {
            adjustMemberMap = getAdjustMemberMap(ebSpreadManager, pageDimMemberMap);
            if (adjustMemberMap.isEmpty()) {
                return;
            }
        }
        Iterator<ISheet> iterator = ebook.iterator();


        while (iterator.hasNext()) {
            // A new list per sheet, so lockSheetCell only touches the cells found on that sheet.
            List<Integer[]> lockIndex = new ArrayList<>(16);
            // 遍历sheet
            ISheet sheet = iterator.next();
            //指标行起始(显示的是维度信息)
            int rowStart = Math.max(sheet.getDimRowStart(), 0);
            // 指标行结束
            int rowEnd = sheet.getRealMaxRows();
            // 指标列起始(显示的是维度信息)
            int colStart = Math.max(sheet.getDimColStart(), 0);
            // 指标列结束
            int colEnd = sheet.getRealMaxCols();

            //行信息(行指标值)

            for (int i = rowStart; i < rowEnd; i++) {
                // A fresh copy of the page members per row, so one row's members never leak into
                // the next row.
                Map<String, String> dimMemberMap = new HashMap<>(pageDimMemberMap);
                Map<String, CellDimMember> rowDims = ebSpreadManager.getRowpartitionDimMemsByRow(i);
                // Rows without row-axis members carry no cell key and are skipped.
                if (rowDims == null || rowDims.size() == 0) {
                    continue;
                }

                Map<String, String> rowDimMemberMap = rowDims.entrySet().stream().collect(
                        Collectors.toMap(Map.Entry::getKey,kv -> kv.getValue().getDimMemberNumber()));

                dimMemberMap.putAll(rowDimMemberMap);
                for (int j = colStart; j < colEnd; j++) {
                    Map<String, CellDimMember> colDims = ebSpreadManager.getColpartitionDimMemsByCol(j);
                    if (colDims == null || colDims.size() == 0) {
                        continue;
                    }
                    ECell eCell = sheet.getECell(i, j);
                    // Cells that are not StyleCell are ignored. Cells already locked by an earlier
                    // controller are skipped, so they are not listed again and keep their
                    // background.
                    if (eCell instanceof StyleCell) {
                        StyleCell styleCell = (StyleCell) sheet.getECell(i, j);
                        if (styleCell.isLocked()) {
                            continue;
                        }

                        Map<String, String> colDimMemberMap =
                                colDims.entrySet().stream()
                                        .collect(Collectors.toMap(Map.Entry::getKey,
                                                kv -> kv.getValue().getDimMemberNumber()));
                        // Each column's members go into a fresh copy of the row's map, so members
                        // of earlier columns do not carry over.
                        Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                        cellDimMemberMap.putAll(colDimMemberMap);
                        if (!approveAdjust) {
                            //无审批单则锁定非调整指标
                            Set<Map<String, String>> adjustMemberSet = adjustMemberMap.get(cellDimMemberMap.hashCode());
                            if (adjustMemberSet != null && adjustMemberSet.contains(cellDimMemberMap)) {
                                //指标加锁
                                lockIndex.add(new Integer[]{i, j});
                            }
                        }
                    }
                }
            }

            // Locks the cells on the sheet first, then merges the same pairs into the context's
            // shared map.
            this.lockSheetCell(sheet, lockIndex);
            styleControlContext.setLockCells(lockIndex);
        }
    }


    /**
     * Same matching as the sheet version, but it walks each multi-area, adds the area's hidden
     * members to the key, and queues styles instead of changing cells.
     */
    private void fixCheckDimsLockAdjust(FixSpreadLockContext fixSpreadLockContext,boolean approveAdjust) {
        IEbSpreadManager ebSpreadManager = fixSpreadLockContext.getEbSpreadManager();
        if (ebSpreadManager == null) {
            return;
        }

        List<MultiAreaManager> multiAreaManager = ebSpreadManager.getMultiAreaManager();
        if(multiAreaManager==null || multiAreaManager.size()==0){
            return;
        }

        //页面维度成员可能为 null, 此时取空字符串
        Map<String, PageViewDimMember> pageViewDimMemberMap = ebSpreadManager.getPageViewDims();
        Map<String, String> pageDimMemberMap = new HashMap<>(16);
        if(pageViewDimMemberMap!=null){
            pageDimMemberMap = pageViewDimMemberMap.entrySet().stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(Map.Entry::getKey, kv-> kv.getValue() != null ? kv.getValue().getNumber() : ""));
        }

        //调整分组映射表
        Map<Integer, Set<Map<String, String>>> adjustMemberMap = new HashMap<>(16);
        if (!approveAdjust) {
            adjustMemberMap = getAdjustMemberMap(ebSpreadManager, pageDimMemberMap);
            if (adjustMemberMap.isEmpty()) {
                return;
            }
        }
        for (MultiAreaManager areaManager : multiAreaManager) {
            if (areaManager == null) {
                continue;
            }

            //添加分组(隐藏行/列 值属性)用于区域的过滤
            Map<String, PageViewDimMember> hideMemberMap = areaManager.getAreaPageViewDims();
            // Area hidden members go into this area's own copy of the page members.
            Map<String, String> areaDimMemberMap = new HashMap<>(pageDimMemberMap);
            if (hideMemberMap != null) {
                for (Map.Entry<String, PageViewDimMember> entry : hideMemberMap.entrySet()) {
                    PageViewDimMember pageViewDimMember = entry.getValue();
                    areaDimMemberMap.put(entry.getKey()
                            , pageViewDimMember != null ? pageViewDimMember.getNumber() : "");
                }
            }

            List<Integer[]> lockIndex = new ArrayList<>(16);
            RangeModel areaRange = areaManager.getAreaRange();
            // Areas without a range or a value-area start cannot be bounded and are skipped
            // without producing a style.
            if (areaRange == null) {
                continue;
            }

            MultiAreaManager.ValueArea areaStart = areaManager.getValueAreaStart();
            if (areaStart == null) {
                continue;
            }
            //指标列起始
            int colStart = areaStart.getCol_start();
            // 指标列结束
            int colEnd = areaRange.getXEnd();

            //指标行起始
            int rowStart = areaStart.getRow_start();
            // 指标行结束
            int rowEnd = areaRange.getYEnd();

            // Both bounds are inclusive here, unlike the exclusive ends in the sheet version.
            // Example: row_start 5 and YEnd 8 scan rows 5 to 8 and pass relative rows 0 to 3 to
            // the area manager.
            for (int i = rowStart; i <= rowEnd; i++) {
                // The area manager indexes its rows from the value-area start, so the absolute row
                // is offset by rowStart.
                Map<String, String> rowDims = this.getRowpartitionDimMemsByRow(areaManager, i - rowStart);
                if (rowDims == null || rowDims.size() == 0) {
                    continue;
                }

                Map<String, String> dimMemberMap = new HashMap<>(areaDimMemberMap);
                dimMemberMap.putAll(rowDims);
                for (int j = colStart; j <= colEnd; j++) {
                    Map<String, String> colDims = this.getColpartitionDimMemsByCol(areaManager, j - colStart);
                    if (colDims == null || colDims.size() == 0) {
                        continue;
                    }

                    Map<String, String> cellDimMemberMap = new HashMap<>(dimMemberMap);
                    cellDimMemberMap.putAll(colDims);
                    if (!approveAdjust) {
                        Set<Map<String, String>> adjustMemberSet = adjustMemberMap.get(cellDimMemberMap.hashCode());
                        if (adjustMemberSet != null && adjustMemberSet.contains(cellDimMemberMap)) {
                            lockIndex.add(new Integer[]{i, j});
                        }
                    }
                }
            }

            // Produces at most one AreasStyle per area; an area with no matches adds nothing.
            this.lockSheetCellFix(fixSpreadLockContext,lockIndex,areaManager.isUserStyle());
        }
    }

    /**
     * Converts the area's row members to member numbers and drops dimensions whose member is null.
     * Returns null when the area has no map; callers treat null and empty the same way.
     */
    private Map<String, String> getRowpartitionDimMemsByRow(MultiAreaManager areaManager, int row) {

        Map<String, CellDimMember> rowDims = areaManager.getRowpartitionDimMemsByRow(row);
        if (rowDims != null) {
            return rowDims.entrySet().stream()
                    .filter(e -> e.getValue() != null)
                    .collect(Collectors.toMap(Map.Entry::getKey,
                    kv -> kv.getValue().getDimMemberNumber()));
        }

        return null;
    }

    private Map<String, String>  getColpartitionDimMemsByCol(MultiAreaManager areaManager,int col) {
        Map<String, CellDimMember> colDims = areaManager.getColpartitionDimMemsByCol(col);
        if (colDims != null) {
            return colDims.entrySet().stream()
                    .filter(e -> e.getValue() != null)
                    .collect(
                    Collectors.toMap(Map.Entry::getKey,
                    kv -> kv.getValue().getDimMemberNumber()));
        }

        return null;
    }

    /**
     * Overwrites the background with a fixed grey on every listed StyleCell, whatever colour it
     * had before; it logs only when at least one index was given.
     */
    public void lockSheetCell(ISheet sheet, List<Integer[]> lockIndex) {
        for (Integer[] arr : lockIndex) {
            int i = arr[0];
            int j = arr[1];

            ECell eCell = sheet.getECell(i, j);
            if (eCell instanceof StyleCell) {
                StyleCell styleCell = (StyleCell) eCell;
                //指标加锁
                styleCell.setLocked(true);
                styleCell.setBackColor("#E6E8EE");
            }
        }
        if (lockIndex.size() > 0) {
            log.info("locked by AdjustDecomposeCellLockController lockIndex=" + lockIndex);
        }
    }


    private void lockSheetCellFix(FixSpreadLockContext fixSpreadLockContext,List<Integer[]> lockIndex,boolean userStyle) {
        if(lockIndex==null || lockIndex.size()==0){
            return;
        }
        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo styleInfo = new CellStyleInfo();
        // An area with its own user style keeps its background; only the lock flag is applied.
        if(!userStyle){
            styleInfo.setBkc("#E6E8EE");
        }
        styleInfo.setL(true);
        int rowIndex = 0;
        int colIndex = 1;
        List<CellArea> range = new ArrayList<>(lockIndex.size()*2);
        for (Integer[] indexes : lockIndex) {
            // Each locked position becomes its own one-row, one-column area at the absolute sheet
            // row and column.
            CellArea cellArea = new CellArea(indexes[rowIndex], indexes[colIndex],1,1);
            range.add(cellArea);
        }
        areasStyle.setStyle(styleInfo);
        areasStyle.setRange(range);
        fixSpreadLockContext.getAreasStyles().add(areasStyle);
        if (lockIndex.size() > 0) {
            log.info("locked by AdjustDecomposeCellLockController lockIndex=" + lockIndex);
        }
    }
}

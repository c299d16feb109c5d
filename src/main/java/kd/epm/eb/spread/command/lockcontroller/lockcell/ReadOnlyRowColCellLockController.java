/*
 * Locks whole rows or columns of the first sheet when their partition members match the template's
 * row/column read-only settings. It loads the settings map through the model cache and scans its
 * keys for "r" and "c" to decide whether rows, columns or both need checking. Each value-area row,
 * and then each column, is resolved to its row or column partition through the member's partition
 * code. The helper then tests whether those members hit the settings. Matching positions are added
 * to the context's lock-cell map for every cell in the value area. Any failure is logged and
 * rethrown as a KDBizException.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateRowColReadOnlyHelper;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 行或列分区覆盖单元格锁定控制类
 *
 */
public class ReadOnlyRowColCellLockController implements ISpreadLockControl {

    private static final Log log = LogFactory.getLog(ReadOnlyRowColCellLockController.class);

    private static final long serialVersionUID = -5266840393209090041L;

    @Override
    public String getLockKey() {
        return "ReadOnlyRowColCellLock";
    }

    @Override
    public void control(SpreadLockContext spreadLockContext) {
        // The partition setting is required because rows and columns are mapped to partitions
        // through it.
        if (spreadLockContext == null || spreadLockContext.getEbSpreadManager() == null || spreadLockContext.getTemplateModel() == null
                || spreadLockContext.getTemplateModel().getPartitionSetting() == null) {
            return;
        }
        try {
            ITemplateModel templateModel = spreadLockContext.getTemplateModel();
            // Model cache for the template's model, used to load that template's read-only
            // settings.
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(templateModel.getModelId());
            Map<String, Map<String, Set<String>>> rowColReadOnlySettingMap = TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(modelCacheHelper, templateModel.getTemplateIdLong());
            // A template with no read-only settings locks nothing.
            if (MapUtils.isEmpty(rowColReadOnlySettingMap)) {
                return;
            }
            IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
            IEBook ebook = ebSpreadManager.getEbook();
            if (ebook == null) {
                return;
            }
            // Only the first sheet of the book is examined.
            ISheet sheet = ebook.getSheet(0);
            if (sheet == null) {
                return;
            }
            // Scans cover the half-open ranges from the value-area start up to the real maximum,
            // for example rows 3 to 9 when the start is 3 and the real maximum is 10.
            int maxrowInt = sheet.getRealMaxRows();
            int maxcolInt = sheet.getRealMaxCols();
            int startrowInt = sheet.getValueAreaRowStart();
            int startcolInt = sheet.getValueAreaColStart();
            // 只读设置中是否包含行、列编号
            boolean containRowBoolean = false, containColBoolean = false;
            // A key containing "r" turns on row checking and one containing "c" turns on column
            // checking, so a key with both letters turns on both.
            for (String partNumberString : rowColReadOnlySettingMap.keySet()) {
                if (!containRowBoolean && partNumberString.contains("r")) {
                    containRowBoolean = true;
                }
                if (!containColBoolean && partNumberString.contains("c")) {
                    containColBoolean = true;
                }
            }
            if (!containRowBoolean && !containColBoolean) {
                return;
            }
            IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
            List<RowColPartition> rowPartitionList = partitionSetting.getRowPartition();
            // 行分区覆盖
            if (containRowBoolean && CollectionUtils.isNotEmpty(rowPartitionList)) {
                // Row locks are collected here first and merged into the context after the scan.
                Map<Integer, Set<Integer>> rowLockCellMap = new HashMap<>(16);
                List<Integer> rowIntegerList = new LinkedList<>();
                // The full value-area column set is built only on the first matching row and
                // reused after that, while each row receives its own copy through addAll.
                Set<Integer> colIntegerSet = null;
                for (int row = startrowInt; row < maxrowInt; row++) {
                    Map<String, CellDimMember> rowDimMap = ebSpreadManager.getRowpartitionDimMemsByRow(row);
                    if (MapUtils.isEmpty(rowDimMap)) {
                        continue;
                    }
                    // The row's partition member is the first member whose partition code starts
                    // with "r".
                    CellDimMember cellDimMember = LambdaUtils.getTarget(rowDimMap.values(), item -> item != null
                            && StringUtils.isNotBlank(item.getPartition()) && item.getPartition().startsWith("r"));
                    if (cellDimMember == null) {
                        continue;
                    }
                    // Removing every "r" gives the partition index, for example "r2" becomes 2,
                    // which selects the entry in the row partition list; rows with no matching
                    // entry are skipped.
                    Integer indexInteger = Convert.toInt(cellDimMember.getPartition().replace("r", ""));
                    RowColPartition rowColPartition = LambdaUtils.getIndexTarget(rowPartitionList, indexInteger);
                    if (rowColPartition == null) {
                        continue;
                    }
                    // 该行的分区成员命中只读设置时锁定整行
                    if (TemplateRowColReadOnlyHelper.containMemberBoolean(rowColReadOnlySettingMap, rowColPartition.getRowColNumber(), rowDimMap)) {
                        rowIntegerList.add(row);
                        if (colIntegerSet == null) {
                            colIntegerSet = Sets.newHashSetWithExpectedSize(maxcolInt - startcolInt);
                            for (int col = startcolInt; col < maxcolInt; col++) {
                                colIntegerSet.add(col);
                            }
                        }
                        rowLockCellMap.computeIfAbsent(row, t -> new HashSet<>(16)).addAll(colIntegerSet);
                    }
                }
                // Merges into any columns already locked for each row instead of replacing them.
                if (MapUtils.isNotEmpty(rowLockCellMap)) {
                    for (Map.Entry<Integer, Set<Integer>> entry : rowLockCellMap.entrySet()) {
                        spreadLockContext.getLockCells().computeIfAbsent(entry.getKey(), t -> new HashSet<>(16)).addAll(entry.getValue());
                    }
                    log.info("locked by ReadOnlyRowColCellLockController.row: " + rowIntegerList);
                }
            }
            // 列分区覆盖
            List<RowColPartition> colPartitionList = partitionSetting.getColPartition();
            if (containColBoolean && CollectionUtils.isNotEmpty(colPartitionList)) {
                List<Integer> colIntegerList = new LinkedList<>();
                // Unlike rows, matching columns are written straight into the context's lock map
                // without a staging map.
                for (int col = startcolInt; col < maxcolInt; col++) {
                    Map<String, CellDimMember> colDimMap = ebSpreadManager.getColpartitionDimMemsByCol(col);
                    if (MapUtils.isEmpty(colDimMap)) {
                        continue;
                    }
                    // A column's partition member is the first whose partition code starts with
                    // "c".
                    CellDimMember cellDimMember = LambdaUtils.getTarget(colDimMap.values(), item -> item != null
                            && StringUtils.isNotBlank(item.getPartition()) && item.getPartition().startsWith("c"));
                    if (cellDimMember == null) {
                        continue;
                    }
                    // For example "c3" becomes index 3 in the column partition list.
                    Integer indexInteger = Convert.toInt(cellDimMember.getPartition().replace("c", ""));
                    RowColPartition rowColPartition = LambdaUtils.getIndexTarget(colPartitionList, indexInteger);
                    if (rowColPartition == null) {
                        continue;
                    }
                    if (TemplateRowColReadOnlyHelper.containMemberBoolean(rowColReadOnlySettingMap, rowColPartition.getRowColNumber(), colDimMap)) {
                        colIntegerList.add(col);
                        // Locks the column in every value-area row, creating a row entry when that
                        // row has no locks yet.
                        for (int row = startrowInt; row < maxrowInt; row++) {
                            spreadLockContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(colIntegerList)) {
                    log.info("locked by ReadOnlyRowColCellLockController.col: " + colIntegerList);
                }
            }
        } catch (Exception e) {
            log.error(CommonServiceHelper.getStackTraceStr(e));
            // Only the message is carried into the business exception, so the full stack trace is
            // kept only in the log line above.
            throw new KDBizException(e.getMessage());
        }
    }

}

/*
 * Buffers lock, unlock and style commands for one spread control and sends them in batches.
 * proxyCommand folds CellArea, ECell and AreasStyle parameters into row-to-column-set maps: one
 * for pending locks and one per distinct CellStyleInfo. An unlock removes cells from the pending
 * locks and is also forwarded to the client at once. executeCommand turns the lock map into areas
 * and sends one lock call, then merges each style's cells into rectangles and sends one style
 * call. Buffers persist across proxyCommand calls until executeCommand flushes them.
 */
package kd.epm.eb.spread.command.stylecontroller.proxy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IClientViewProxy;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.control.SpreadContainer;
import kd.epm.eb.spread.control.proxy.ISpreadProxy;
import kd.epm.eb.spread.domain.view.js.SpreadProperties;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.utils.SpreadStyleHelper;

/**
 * SpreadCellStyleProxy
 * 缓存单元格锁定和样式命令，执行时合并区域后统一下发
 **/
public class SpreadCellStyleProxy implements ISpreadProxy {

    public static final String LOCK_KEY = "L" ;

    public static final String UNLOCK_KEY = "U" ;


    public static final String STYLE_KEY = "S" ;

    /**
     * Control key of the spread on the client view, the target of every invokeControlMethod call.
     */
    private final String key ;

    private final IClientViewProxy clientViewProxy;

    public SpreadCellStyleProxy(String key , IClientViewProxy clientViewProxy) {
        this.key = key ;
        this.clientViewProxy = clientViewProxy ;
    }


    /**
     * Row index to columns awaiting a lock; linked collections keep insertion order.
     */
    private final Map<Integer , Set<Integer>> locks = Maps.newLinkedHashMap()  ;


    /**
     * Style to row-to-columns map; CellStyleInfo equality lets equal styles from separate commands
     * share one entry.
     */
    private final Map<CellStyleInfo  , Map<Integer , Set<Integer>>> styles = Maps.newLinkedHashMap()  ;


    private  Map<Integer , Set<Integer>> getLocks() {
        return locks ;
    }

    private  Map<CellStyleInfo  , Map<Integer , Set<Integer>>>  getStyles()  {
        return styles ;
    }


    @Override
    public void proxyCommand(String commandKey , Object params) {

        // Only a list or a single ECell is buffered; any other single object, such as one
        // CellArea, is not, though an unlock still forwards it below.
        if(params instanceof  List )    {
            List<?> _params = (List<?>) params;
            // List elements of other types are skipped; for AreasStyle the command key is not
            // consulted, and locking follows the style's lock flag.
            for (Object param : _params)    {
                if(param instanceof  CellArea )    {
                    this.mergeCellArea(commandKey,(CellArea) param);
                }else if(param instanceof  ECell )    {
                    this.mergeCellArea(commandKey,(ECell) param);
                }else if(param instanceof  AreasStyle )    {
                    this.mergeCellStyleArea(commandKey,(AreasStyle) param);
                }
            }
        }else if(params instanceof  ECell )    {
            this.mergeCellArea(commandKey,(ECell) params);
        }


        // The unlock goes to the client immediately with the original params, while lock and style
        // calls wait for executeCommand.
        if(StringUtils.equals(UNLOCK_KEY,commandKey))    {
            clientViewProxy.invokeControlMethod(key,
                    SpreadProperties.UnlockCellMethod.UNLOACKCELL.k(), new Object[]{params } );
        }

    }




    /**
     * 合并行区域
     *
     * @param cellArea
     */
    protected void mergeCellArea(String key, CellArea cellArea) {
        if (cellArea == null) {
            return;
        }

        // Expands the column span, e.g. c=2, cc=3 gives {2,3,4}; with r=5, rc=2 rows 5 and 6 get
        // those columns, and a zero or negative count buffers nothing.
        Set<Integer> colRange = Sets.newLinkedHashSet();
        int colIndex = cellArea.getC();
        int maxCol = colIndex + cellArea.getCc();
        for (; colIndex < maxCol; colIndex++) {
            colRange.add(colIndex);
        }

        int rowIndex = cellArea.getR();
        int maxRow = rowIndex + cellArea.getRc();
        // Keys other than LOCK_KEY and UNLOCK_KEY leave the buffer unchanged.
        if(StringUtils.equals(LOCK_KEY,key))    {

            for (; rowIndex < maxRow; rowIndex++) {
                Set<Integer> cols =  getLocks().computeIfAbsent(rowIndex, f -> Sets.newLinkedHashSet());
                cols.addAll(colRange);
            }
        }else if(StringUtils.equals(UNLOCK_KEY,key))    {

            for (; rowIndex < maxRow; rowIndex++) {
                // An unlock only removes columns from rows already pending; rows left with no
                // columns stay in the map.
                Set<Integer> cols =  getLocks().get(rowIndex);
                if(cols != null)
                cols.removeAll(colRange);
            }

        }

    }



    /**
     * 合并行区域
     *
     */
    protected void mergeCellArea(String key, ECell cell) {
        if (cell == null) {
            return;
        }

        // Single-cell version of the same add or remove logic.
        if(StringUtils.equals(LOCK_KEY,key))    {
            Set<Integer> cols =  getLocks().computeIfAbsent(cell.getRow(), f -> Sets.newLinkedHashSet());
            cols.add(cell.getCol());
        }else if(StringUtils.equals(UNLOCK_KEY,key))    {
            Set<Integer> cols =  getLocks().get(cell.getRow());
            if(cols != null)
                cols.remove(cell.getCol());
        }

    }



    /**
     * 合并行区域
     *
     * @param areasStyle
     */
    protected void mergeCellStyleArea(String key, AreasStyle areasStyle) {
        // Without a style or a non-empty range there is nothing to buffer.
        if (areasStyle == null || areasStyle.getStyle() == null || CollectionUtils.isEmpty(areasStyle.getRange())) {
            return;
        }


        // A locked style also adds its cells to the lock buffer, so they are locked by the
        // separate lock call.
        if(areasStyle.getStyle().isL())    {
            for (CellArea area : areasStyle.getRange()) {
                this.mergeCellArea(LOCK_KEY,area);
            }

        }

        Map<Integer, Set<Integer>> ranges =
                getStyles().computeIfAbsent(areasStyle.getStyle(), f -> Maps.newLinkedHashMap());
        // Same row and column expansion as mergeCellArea, but into this style's own map.
        for (CellArea area : areasStyle.getRange()) {
            Set<Integer> colRange = Sets.newLinkedHashSet();
            int colIndex = area.getC();
            int maxCol = colIndex + area.getCc();
            for (; colIndex < maxCol; colIndex++) {
                colRange.add(colIndex);
            }

            int rowIndex = area.getR();
            int maxRow = rowIndex + area.getRc();
            for (; rowIndex < maxRow; rowIndex++) {
                Set<Integer> cols = ranges.computeIfAbsent(rowIndex, f -> Sets.newLinkedHashSet());
                cols.addAll(colRange);
            }

        }
    }


    protected List<AreasStyle> getStyleArea() {

        if (getStyles().isEmpty()) {
            return Collections.emptyList();
        }

        List<AreasStyle> _styles = Lists.newArrayListWithExpectedSize(getStyles().size());
        for (Map.Entry<CellStyleInfo, Map<Integer, Set<Integer>>> entry : getStyles().entrySet()) {
            // mergeContinuousRegions turns the row-to-columns map into region arrays and
            // mergeRowAreas combines them further; each array is firstRow, lastRow, firstCol,
            // lastCol, inclusive.
            List<int[]> regionList = CollectionUtils.mergeContinuousRegions(entry.getValue(), true, false);
            regionList = CollectionUtils.mergeRowAreas(regionList);
            List<CellArea> ranges = Lists.newArrayListWithExpectedSize(regionList.size());
            for (int[] region : regionList) {
                int firstRow = region[0];
                int lastRow = region[1];
                int firstCol = region[2];
                int lastCol = region[3];
                // Converts inclusive bounds into counts, e.g. rows 5 to 6 and columns 2 to 4 give
                // CellArea(5, 2, 2, 3).
                ranges.add(new CellArea(firstRow, firstCol, lastRow + 1 - firstRow, lastCol + 1 - firstCol));
            }

            if (!ranges.isEmpty()) {
                // The lock flag is reset to null on the outgoing style, since the cells are locked
                // through the lock call instead.
                if(entry.getKey().isL())    {
                    entry.getKey().setL(null);
                }
                _styles.add(new AreasStyle(ranges, entry.getKey()));
            }

        }

        return _styles;
    }




    @Override
    public void executeCommand() {

        // 锁定
        List<CellArea> cellAreas = SpreadStyleHelper.getLockAndUnLockArea(getLocks(), true, false);
        // The buffer is cleared in finally even if the client call throws, so a failed send is not
        // repeated; when no areas result, the buffer is kept.
        if(!cellAreas.isEmpty())    {
            try{
                clientViewProxy.invokeControlMethod(key,
                        SpreadProperties.LockCellMethod.LOACKCELL.k(), new Object[]{cellAreas} );
            }finally {
                getLocks().clear();
            }
        }

        // 单元格样式
        List<AreasStyle> _styles = getStyleArea();
        if(!_styles.isEmpty())    {
            // If packageAreaStyles returns null, no call is made and the styles stay buffered for
            // the next executeCommand.
            Object paras = SpreadContainer.packageAreaStyles(_styles ) ;
            if(paras != null )    {
                try{
                    clientViewProxy.invokeControlMethod(key,
                            SpreadProperties.SetCellStyleMethod.SETCELLSTYLE.k(), new Object[]{paras} );
                }finally {
                    getStyles().clear();
                }
            }
        }

    }

}

/*
 * Stores cells as a list of row lists that grows on demand. getECell creates rows, padding and
 * cells as needed and stamps each cell with its coordinates. getRow returns only the non-null
 * cells of a row. getTableJSon walks the same table to write the spread data and merge spans. Row
 * and column counts reflect how far the table has grown, not how many cells are filled.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 单元格表：按行存放的单元格，空位为null
 */
public abstract class AbstractESheet implements ISheet {

    private static final long serialVersionUID = -2841361785716253468L;

    /** 空表默认行数、列数 */
    private static final int DEFAULT_MAX_ROW = 100;
    private static final int DEFAULT_MAX_COL = 26;

    private String sheetName;

    private Map<String, Object> sheetDefaults = new HashMap<>(4);

    /**
     * Outer index is the row, inner index is the column; a null slot means no cell there yet.
     */
    private final List<List<ECell>> table = new ArrayList<>();

    public AbstractESheet() {
    }

    /**
     * 预先铺好 rowCount 行、每行 colCount 个空位
     */
    public AbstractESheet(int rowCount, int colCount) {
        for (int r = 0; r < rowCount; r++) {
            // Negative counts are clamped to a capacity of 0, and the loops then add nothing.
            List<ECell> row = new ArrayList<>(Math.max(colCount, 0));
            for (int c = 0; c < colCount; c++) {
                row.add(null);
            }
            table.add(row);
        }
    }

    /**
     * 新建单元格；isCreated为false时给出补位用的空值
     */
    public abstract ECell createECell(boolean isCreated);

    @Override
    public ECell getECell(int row, int col) {
        // Reading a cell beyond the table grows it. getECell(5, 2) on an empty sheet adds six
        // empty rows, then pads row 5 to three slots.
        while (table.size() <= row) {
            table.add(new ArrayList<>());
        }
        List<ECell> cols = table.get(row);
        // Padding comes from createECell(false). If that filler is non-null, it is returned as the
        // cell itself.
        while (cols.size() <= col) {
            cols.add(createECell(false));
        }
        ECell cell = cols.get(col);
        // Only null slots are replaced by a real cell, which is stored so later calls return the
        // same object.
        if (cell == null) {
            cell = createECell(true);
            cols.set(col, cell);
        }
        // Coordinates are reset on every access, so a cell always reports the position it was last
        // fetched from.
        cell.setRowAndCol(row, col);
        return cell;
    }

    @Override
    public List<ECell> getRow(int row) {
        if (row < 0 || row >= table.size() || table.get(row) == null) {
            return new ArrayList<>(0);
        }
        // Null slots are dropped, so a cell's position in this list need not equal its column
        // index.
        return table.get(row).stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 写出spread的data.dataTable（值、公式）与spans
     */
    public void getTableJSon(JsonGenerator jsonGenerator) throws IOException {
        List<int[]> spans = new ArrayList<>();
        jsonGenerator.writeObjectFieldStart("data");
        jsonGenerator.writeObjectFieldStart("dataTable");
        for (int r = 0; r < table.size(); r++) {
            List<ECell> cols = table.get(r);
            // Rows that are empty or all null write no key, so dataTable keys can skip numbers. A
            // row with cells only at 0 and 4 writes keys "0" and "4".
            if (cols == null || cols.stream().allMatch(Objects::isNull)) {
                continue;
            }
            jsonGenerator.writeObjectFieldStart(String.valueOf(r));
            for (int c = 0; c < cols.size(); c++) {
                ECell cell = cols.get(c);
                if (cell == null) {
                    continue;
                }
                if (cell.getSpanInfo() != null) {
                    // Spans are gathered in row then column order while cells are written, and are
                    // emitted after the data object closes.
                    spans.add(new int[]{r, c, cell.getSpanInfo().getRowcount(), cell.getSpanInfo().getColcount()});
                }
                jsonGenerator.writeObjectFieldStart(String.valueOf(c));
                if (cell.hasFormula()) {
                    jsonGenerator.writeStringField("formula", cell.getFormula());
                }
                // toJSon closes the cell object
                cell.toJSon(jsonGenerator);
            }
            jsonGenerator.writeEndObject();
        }
        // These two calls close dataTable and then data. The caller must already have an object
        // open for these fields.
        jsonGenerator.writeEndObject();
        jsonGenerator.writeEndObject();
        // The spans key is omitted entirely when no cell has span info.
        if (!spans.isEmpty()) {
            jsonGenerator.writeArrayFieldStart("spans");
            for (int[] span : spans) {
                jsonGenerator.writeStartObject();
                jsonGenerator.writeNumberField("row", span[0]);
                jsonGenerator.writeNumberField("col", span[1]);
                jsonGenerator.writeNumberField("rowCount", span[2]);
                jsonGenerator.writeNumberField("colCount", span[3]);
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndArray();
        }
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public Map<String, Object> getSheetDefaults() {
        return sheetDefaults;
    }

    @Override
    public void setSheetDefaults(Map<String, Object> sheetDefaults) {
        this.sheetDefaults = sheetDefaults;
    }

    public List<List<ECell>> getTable() {
        return table;
    }

    @Override
    public int getMaxRowCount() {
        return table.size();
    }

    /**
     * Returns the longest row's length. Rows are ragged, so with rows of sizes 3 and 7 the result
     * is 7.
     */
    public int getMaxColumnCount() {
        int max = 0;
        for (List<ECell> row : table) {
            if (row != null) {
                max = Math.max(max, row.size());
            }
        }
        return max;
    }

    public static int getDefaultMaxRow() {
        return DEFAULT_MAX_ROW;
    }

    public static int getDefaultMaxCol() {
        return DEFAULT_MAX_COL;
    }
}

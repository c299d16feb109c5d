/*
 * Exercises ESheet and ECell together. The first test fills a sheet with a valued cell, a formula,
 * a span, a user object and defaults, then writes it through a Jackson generator. It reads the
 * JSON back and checks it, and also checks which cells packageIntoECells returns and the fixed
 * empty-sheet JSON. The second test traces ECell's value-change reporting, its dimension user
 * objects, cloning, span updates, and user objects that are read from a serialized string.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.model.IDimMember;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

class ESheetTest {

    /**
     * The components are named after IDimMember's getters, so the record's generated accessors
     * implement the interface.
     */
    private record Mem(Dimension getDimension, String getName, String getNumber) implements IDimMember {
    }

    /**
     * The Dimension carries only a name, which is all that displayDimMsg prints for the dimension.
     */
    private static Mem mem(String dimName, String name, String number) {
        Dimension dimension = new Dimension();
        dimension.setName(dimName);
        return new Mem(dimension, name, number);
    }

    @Test
    void sheetCellsGiveSpreadJsonAndPopulatedCells() throws Exception {
        ESheet sheet = new ESheet("Sheet1");
        // getECellNotAdd only looks a cell up, so on an empty sheet it gives null; getECell on the
        // next line creates the cell.
        assertNull(sheet.getECellNotAdd(0, 0));
        ECell value = sheet.getECell(1, 2);
        assertTrue(value.setValue(5));
        value.setFormula("=A1+1");
        value.setSpanInfo(new ESpanInfo(2, 1));
        sheet.getECell(0, 0).setUserObject("k", "v");
        sheet.getSheetDefaults().put("colWidth", "60");
        sheet.getSheetDefaults().put("rowHeight", 20);

        StringWriter out = new StringWriter();
        // getSpreadJson writes a field named after the sheet, so it needs an enclosing object.
        // Closing the generator flushes it into out before the JSON is read back.
        try (JsonGenerator gen = new ObjectMapper().getFactory().createGenerator(out)) {
            gen.writeStartObject();
            sheet.getSpreadJson(gen);
            gen.writeEndObject();
        }
        Map<?, ?> json = (Map<?, ?>) new ObjectMapper().readValue(out.toString(), Map.class).get("Sheet1");
        // The counts are one past the highest used cell (1,2): 1+1 rows and 2+1 columns.
        assertEquals(List.of("Sheet1", 2, 3), List.of(json.get("name"), json.get("rowCount"), json.get("columnCount")));
        // Cell (0,0) holds only a user object, yet it still appears, marked unlocked; the user
        // object itself is not written into dataTable.
        assertEquals(Map.of("0", Map.of("0", Map.of("locked", false)),
                        "1", Map.of("2", Map.of("formula", "=A1+1", "value", 5, "locked", false))),
                ((Map<?, ?>) json.get("data")).get("dataTable"));
        // ESpanInfo(2, 1) is read as rowCount 2 and colCount 1.
        assertEquals(List.of(Map.of("row", 1, "col", 2, "rowCount", 2, "colCount", 1)), json.get("spans"));
        assertEquals(Map.of("colWidth", "60"), json.get("defaults"));
        assertEquals(true, json.get("isProtected"));

        // A fresh cell set to "" reports no change, so cell (2,0) exists but has no value.
        assertFalse(sheet.getECell(2, 0).setValue(""));
        // Only (1,2) is packaged; (0,0) holds just a user object and (2,0) is empty.
        List<ECell> cells = sheet.packageIntoECells();
        assertEquals(1, cells.size());
        assertSame(value, cells.get(0));
        // Column index 2 maps to letter C, and row index 1 maps to the 1-based row 2.
        assertEquals("C2", cells.get(0).getExcelAxis());
        assertSame(value, sheet.getECellNotAdd(1, 2));
        assertNull(sheet.getECellNotAdd(5, 0));
        // The empty-sheet JSON is fixed at 100 rows and 26 columns, written as strings, whatever
        // cells the sheet holds.
        assertEquals("\"Sheet1\":{\"name\":\"Sheet1\",\"rowCount\":\"100\",\"columnCount\":\"26\","
                + "\"data\": {\"dataTable\": {}}}", sheet.getEmptySheetJson());
    }

    @Test
    void cellValueChangesUserObjectsAndSpans() {
        ECell cell = new ESheet("S").getECell(0, 0);
        // From null, neither "" nor null counts as a change.
        assertFalse(cell.setValue(""));
        assertFalse(cell.setValue(null));
        assertNull(cell.getValue());
        assertTrue(cell.setValue(new BigDecimal("5.00")));
        // 5 equals 5.00 numerically, so this is no change, and isChangeVal then reads false.
        assertFalse(cell.setValue(5));
        assertFalse(cell.isChangeVal());
        assertTrue(cell.setValue("6"));
        assertTrue(cell.setValue(null));
        assertNull(cell.getValue());

        cell.addDims2UserObject(List.of(mem("Entity", "East", "E1"), mem("Account", "Cash", "A1")));
        // Members are listed in insertion order, each as dimension!name|number.
        assertEquals("[Entity!East|E1;Account!Cash|A1]", cell.displayDimMsg());
        UserObject copy = new UserObject();
        copy.copyDimMember2UserObject(cell);
        assertEquals(2, copy.getMemberFromUserObject().size());

        cell.setFormula("=B1");
        // The clone keeps the dimension members but drops the formula.
        ECell clone = ECell.cloneECell(cell);
        assertEquals(2, clone.getMemberFromUserObject().size());
        assertNull(clone.getFormula());

        cell.setSpanInfo(new ESpanInfo(1, 3));
        // A later 1x1 span does not shrink the existing 1x3 span; only null clears it.
        cell.setSpanInfo(new ESpanInfo(1, 1));
        assertEquals(3, cell.getSpanInfo().getColcount());
        cell.setSpanInfo(null);
        assertNull(cell.getSpanInfo());

        // user objects kept as a serialized string come back when read
        UserObject stored = new UserObject();
        stored.setUserObject("scope", 40);
        ECell lazy = new ECell();
        lazy.setUserObjectStr(ObjectSerialUtil.toByteSerialized(stored));
        // The second argument is a default, returned only when the key is absent.
        assertEquals(40, lazy.getUserObject("scope", 0));
        assertEquals("x", lazy.getUserObject("other", "x"));
        // and stay gone once removed
        lazy.removeUserObject("scope");
        assertFalse(lazy.hasUserObject());
        assertNull(lazy.getUserObject("scope"));
        cell.clearAllUserObject();
        assertFalse(cell.hasUserObject());
    }
}

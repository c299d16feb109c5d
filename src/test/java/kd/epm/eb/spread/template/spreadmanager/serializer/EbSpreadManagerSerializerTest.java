/*
 * Round-trips spread managers through the mapper ObjectMapperCache returns for IEbSpreadManager.
 * The first test fills an EbSpreadManager's book with one cell of each value kind: decimal, text,
 * boolean, Date, Calendar and a typed Variant. It adds repeated user objects, a float cell, a
 * formula and a style, then checks each one reads back. The second test does the same for
 * DiffAnalyzeSpreadManager's dimension and cell members, and shows which sheet cells are written.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.ObjectMapperCache;

class EbSpreadManagerSerializerTest {

    // the product's own mapper, as FixSpreadManagerSerializerUtil reads with
    private final ObjectMapper mapper = ObjectMapperCache.getObjectMapper(IEbSpreadManager.class);

    /**
     * Adds a named sheet to the book. With styled true the sheet hands out StyleCell instances,
     * which the first test casts to.
     */
    private static ESheet sheetIn(EBook book, String name, boolean styled) {
        ESheet sheet = new ESheet(name);
        sheet.setStyleCell(styled);
        book.addSheet(sheet);
        return sheet;
    }

    /**
     * Wraps the value in a Variant with an explicit type code vt, so the code must survive the
     * trip as well as the value.
     */
    private static void typed(ESheet sheet, int row, int col, Object value, int vt) {
        CellData data = new CellData();
        data.setData(new Variant(value, vt));
        sheet.getECell(row, col).setCellData(data);
    }

    @Test
    void bookWithValuesUserObjectsFormulasAndStylesIsReadBack() throws Exception {
        EbSpreadManager sm = new EbSpreadManager();
        sm.setNewSerial(true);
        sm.setMetricColIndex(2);
        sm.setDimMemDefaultDisplayType(3);
        sm.getDimemsionViews().put("Entity", 42L);
        EBook book = new EBook();
        sm.setEbook(book);
        ESheet sheet = sheetIn(book, "S1", true);
        sheet.setValueAreaRowStart(1);
        sheet.getSheetDefaults().put("colWidth", "80");
        Calendar cal = Calendar.getInstance();
        // One day after the epoch, so the Calendar's milliseconds can be compared exactly.
        cal.setTimeInMillis(86_400_000L);
        // Eighteen significant digits, more than a double keeps.
        sheet.getECell(0, 0).setValue(new BigDecimal("12345678901234.5678"));
        sheet.getECell(0, 1).setValue("text");
        sheet.getECell(0, 2).setValue(Boolean.TRUE);
        sheet.getECell(0, 3).setValue(new Date(1_000L));
        sheet.getECell(0, 4).setValue(cal);
        typed(sheet, 0, 5, 7, 3);
        // Both cells get the same two entries, so their user objects are equal maps.
        sheet.getECell(1, 0).setUserObject("dim", "Entity").setUserObject("id", 5);
        sheet.getECell(1, 1).setUserObject("dim", "Entity").setUserObject("id", 5);
        ECell floatCell = sheet.getECell(1, 2);
        floatCell.setFloatCell(true);
        // A float cell keeps its own user object alongside the float flag.
        floatCell.setUserObject("scope", 40);
        sheet.getECell(1, 3).setFormula("=A1*2");
        StyleCell styled = (StyleCell) sheet.getECell(1, 4);
        styled.setTextIndent(2);
        styled.setFormatter("0.00");
        styled.setFont("bold 9pt");

        String json = mapper.writeValueAsString(sm);
        EbSpreadManager back = mapper.readValue(json, EbSpreadManager.class);

        assertEquals(Map.of("Entity", 42L), back.getDimemsionViews());
        assertEquals(2, back.getMetricColIndex());
        // The row index was never set, so it stays null after the trip.
        assertNull(back.getMetricRowIndex());
        assertEquals(3, back.getDimMemDefaultDisplayType());
        ESheet read = (ESheet) back.getEbook().getSheet(0);
        assertEquals("S1", read.getSheetName());
        assertEquals(1, read.getValueAreaRowStart());
        assertEquals(Map.of("colWidth", "80"), read.getSheetDefaults());
        assertEquals(new BigDecimal("12345678901234.5678"), read.getECell(0, 0).getValue());
        assertEquals("text", read.getECell(0, 1).getValue());
        assertEquals(Boolean.TRUE, read.getECell(0, 2).getValue());
        assertEquals(new Date(1_000L), read.getECell(0, 3).getValue());
        assertEquals(86_400_000L, ((Calendar) read.getECell(0, 4).getValue()).getTimeInMillis());
        assertEquals(7, read.getECell(0, 5).getValue());
        // Both the value 7 and its type code 3 come back.
        assertEquals(3, read.getECell(0, 5).getVariant().getVt());
        // the second, equal user object is written as an index to the first
        assertEquals(Map.of("dim", "Entity", "id", 5), read.getECell(1, 0).getUserObject());
        assertEquals(Map.of("dim", "Entity", "id", 5), read.getECell(1, 1).getUserObject());
        assertEquals(Map.of("scope", 40), read.getECell(1, 2).getUserObject());
        assertEquals("=A1*2", read.getECell(1, 3).getFormula());
        StyleCell styledBack = (StyleCell) read.getECell(1, 4);
        assertEquals(List.of(2, "0.00", "bold 9pt"),
                List.of(styledBack.getTextIndent(), styledBack.getFormatter(), styledBack.getFont()));
    }

    @Test
    void diffAnalyzeManagerKeepsDimensionsAndOnlyTheFirstCellOfLaterRows() throws Exception {
        DiffAnalyzeSpreadManager sm = new DiffAnalyzeSpreadManager();
        sm.setModelid(3L);
        sm.setHideEmptyRows(true);
        Dimension rowDim = new Dimension();
        rowDim.setNumber("Entity");
        rowDim.setSeq(2);
        Member member = new Member(rowDim);
        member.setNumber("E1");
        member.setLongNumber("Entity!E1");
        member.setLevel(2);
        member.setLeaf(true);
        rowDim.add(member);
        sm.setRowDimension(rowDim);
        // The parent member is reused below, once inside the row member and once directly in the
        // column list.
        DiffCellDimMember parent = new DiffCellDimMember("Entity", "Entity", 1, 0, 0, 0, false, true, null);
        sm.setRowCellDimMembers(List.of(new DiffCellDimMember("Entity", "E1", 2, 1, 1, 4, true, false, parent)));
        // The column list holds a null, the parent, and a member with null dimension and number,
        // and each must read back in place.
        sm.setColCellDimMembers(Arrays.asList(null, parent, new DiffCellDimMember(null, null, 0, 0, 0, 0, false, false, null)));
        EBook book = new EBook();
        sm.setEbook(book);
        ESheet sheet = sheetIn(book, "D", false);
        // Three rows, each with text in column 0 and an int in column 1.
        for (int row = 0; row < 3; row++) {
            sheet.getECell(row, 0).setValue("r" + row);
            sheet.getECell(row, 1).setValue(row);
        }

        DiffAnalyzeSpreadManager back = mapper.readValue(mapper.writeValueAsString(sm), DiffAnalyzeSpreadManager.class);

        assertEquals(3L, back.getModelid());
        assertEquals(true, back.isHideEmptyRows());
        assertNull(back.getDataUnit());
        // The data unit and column dimension were never set and read back as null, and the common
        // dimension reads back as an empty list.
        assertNull(back.getColDimension());
        assertEquals(List.of(), back.getCommonDimension());
        Member memberBack = back.getRowDimension().getMembers().get(0);
        assertEquals(List.of("Entity", 2, "E1", "Entity!E1", 2, true), List.of(back.getRowDimension().getNumber(),
                back.getRowDimension().getSeq(), memberBack.getNumber(), memberBack.getLongNumber(),
                memberBack.getLevel(), memberBack.isLeaf()));
        DiffCellDimMember rowMember = back.getRowCellDimMembers().get(0);
        assertEquals(List.of("E1", 1, 1, 4, true), List.of(rowMember.getMemNumber(), rowMember.getGroupNodeType(),
                rowMember.getDrill(), rowMember.getTi(), rowMember.isIsleaf()));
        assertEquals("Entity", rowMember.getParent().getMemNumber());
        assertNull(back.getColCellDimMembers().get(0));
        // The reused parent comes back with isRefreshed true, the flag it was built with.
        assertEquals(true, back.getColCellDimMembers().get(1).isRefreshed());
        assertEquals(Arrays.asList(null, null), Arrays.asList(back.getColCellDimMembers().get(2).getDimNumber(),
                back.getColCellDimMembers().get(2).getMemNumber()));
        ESheet read = (ESheet) back.getEbook().getSheet(0);
        // The int 1 comes back as a BigDecimal.
        assertEquals(new BigDecimal(1), read.getECell(1, 1).getValue());
        assertEquals("r2", read.getECell(2, 0).getValue());
        // On row 2 only column 0 exists after reading, and getECellNotAdd returns null for the
        // absent cell instead of creating it.
        assertNull(read.getECellNotAdd(2, 1));
        assertInstanceOf(ECell.class, read.getECellNotAdd(2, 0));
    }
}

/*
 * Round-trips a fully filled FixTemplateModel through Jackson. fullModel and area set every part
 * the writer emits: hidden and viewpoint dimensions, a page entry, base info, metric styles,
 * views, formulas, links and one MultiAreaSetting with a sheet, float, title, hyperlinks and
 * properties. The test parses the JSON with TemplateModelJSONUtil and writes it again. Spot checks
 * then pin values a lossy mapping would alter: a long BigDecimal, null views and members, and a
 * float member's exclusion flag.
 */
package kd.epm.eb.spread.template.afix.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class FixTemplateSerializerTest {

    /**
     * The same default mapper writes both times, so the two JSON strings are produced alike and
     * can be compared as text.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A null member leaves the viewpoint entry with no member, and the round trip must keep that
     * null.
     */
    private static DefaultViewPointDimensionEntry view(String dim, String member) {
        return new DefaultViewPointDimensionEntry(new DefaultDimension(dim),
                member == null ? null : new DefaultDimMember(null, null, member, 10));
    }

    /**
     * Gives any page-style entry two members named from the dimension, e.g. Account1 and Account2,
     * plus extra property p1.
     */
    private static <T extends DefaultPageDimensionEntry> T entry(T e, String dim) {
        e.setDimension(new DefaultDimension(dim));
        // The long constructor with the true flag makes this member the excluded one; the test
        // later reads this back through getIsExclude.
        e.addOneMember(new DefaultDimMember(null, null, dim + "1", 50, false, true, "1"));
        e.addOneMember(new DefaultDimMember(null, null, dim + "2", 20));
        e.getExProp().add("p1");
        ((DefaultDimMember) e.getMembers().get(0)).setLongNumber(dim + "!" + dim + "1");
        return e;
    }

    private static FixTemplateModel fullModel() {
        FixTemplateModel m = new FixTemplateModel();
        m.addHidedimentry(view("Currency", "CNY"));
        m.addViewpointmembentry(view("Entity", "E1"));
        // Version gets no member and lands at index 1 of the viewpoint list.
        m.addViewpointmembentry(view("Version", null));
        m.addPagemembentry(entry(new DefaultPageDimensionEntry(), "Account"));
        BgTemplate base = new BgTemplate();
        base.setId(11L);
        base.setName("n");
        base.setNumber("T");
        base.setCatalog(2L);
        base.setModelID(3L);
        base.setDatasetID(4L);
        base.setTemplatetype(2);
        base.setStatus("A");
        base.setIsReadOnly("0");
        m.setTemplateBaseInfo(base);
        MetricCellStyleInfo style = new MetricCellStyleInfo();
        style.setMetricNumber("Amount");
        style.setDatatype(1);
        style.setMustInput(true);
        m.setMetricCellStyleInfo(List.of(style));
        m.getRowcolDims().add("Account");
        m.getAreaRanges().add(area());
        m.getDimemsionViews().put("Entity", 8L);
        // A null view id for Account must still read back as null.
        m.getDimemsionViews().put("Account", null);
        // Formula and out-of-area link maps are keyed by cell range or address.
        m.getFormulaMap().put("A1:B2", Map.of("preText", "p"));
        m.getOutAreaHyperLink().put("C3", Map.of("template", "9"));
        m.getFilterDims().add("Entity");
        return m;
    }

    private static MultiAreaSetting area() {
        MultiAreaSetting a = new MultiAreaSetting();
        a.setAreaRange("A1:C4");
        a.setStartPosition("A1");
        a.getAreaViewpointmembentry().add(view("DataType", "D1"));
        a.getRowdims().add("Account");
        a.getColdims().add("BudgetPeriod");
        a.setRowHeaders(List.of("A"));
        a.setColHeaders(List.of("1", "2"));
        // The sheet has two rows and one column. Cell (1,0) carries both a text value and a user
        // object.
        ESheet sheet = new ESheet("s", 2, 1);
        sheet.getECell(1, 0).setValue("x");
        // Nineteen significant digits, more than a double holds, so a value read as a double would
        // fail the later equality.
        sheet.getECell(0, 0).setValue(new BigDecimal("1234567890.123456789"));
        sheet.getECell(1, 0).setUserObject("dimnumber", "Account");
        a.setAreaSheet(sheet);
        a.setFloatOnWhere(1);
        MultiAreaSetting.FloatInfo f = new MultiAreaSetting.FloatInfo();
        f.setRow_offset(1);
        f.setRowEnd_offset(2);
        f.setColEnd_offset(1);
        f.getLockCols().add(2);
        f.setRangeType(1);
        f.setFilterTopItems(true);
        // The float's partition entry is built by entry, so its first member, Entity1, is the
        // excluded one checked later.
        DefaultRowColDimensionEntry rc = entry(new DefaultRowColDimensionEntry(), "Entity");
        rc.setFloat(true);
        rc.setQuickAddNew(true);
        rc.setDefaultParentNum("E");
        f.getPartition().getRowColDimensionEntries().add(rc);
        FixReportSortDiminfoDto sort = new FixReportSortDiminfoDto();
        sort.setDimnumber("Entity");
        sort.setSortOrder("asc");
        sort.setCustom(true);
        f.getTotalRowSortInfos().add(sort);
        FixReportTotalTitleFormatDto format = new FixReportTotalTitleFormatDto();
        format.setDimNumber("Entity");
        // A non-ASCII prefix makes the character encoding part of the round trip.
        format.setPrefix("Σ");
        f.getTotalRowFormatInfos().add(format);
        a.getFloatInfos().add(f);
        FixTemplateDynTitle title = new FixTemplateDynTitle().setNumberString("t1");
        title.setTitleRange("A1");
        title.setTitlePrefix("pre");
        title.setTitleSplitCount(2);
        a.getFixTemplateDynTitle().add(title);
        // Hyperlink cells are stored in a Set, so CellHyperLinkPOJO equality decides the match
        // after reading.
        a.getCellHyperLinkMap().put("Account", Set.of(new CellHyperLinkPOJO(1, 2)));
        PropertyObj prop = new PropertyObj(5L, "pn", "P");
        prop.setType("list");
        prop.setDseq(3);
        prop.setAddMustInput(true);
        // dseq 3 is checked after reading, to show nested PropertyObj fields are kept.
        a.getDimPropertys().put("Account", List.of(prop));
        a.setUserStyle(true);
        FixReportRowSeqDto seq = new FixReportRowSeqDto();
        seq.setSeqPrefix("No.");
        seq.setSeqcol(0);
        a.setRowSeq(seq);
        return a;
    }

    @Test
    void aFixedTemplateIsWrittenAndReadBackWhole() throws Exception {
        String json = MAPPER.writeValueAsString(fullModel());
        // The parser must choose the fixed-template type from the JSON alone.
        ITemplateModel back = TemplateModelJSONUtil.parseITemplateModel(json);
        assertInstanceOf(FixTemplateModel.class, back);
        // everything the writer writes comes back: written again it gives the same JSON
        assertEquals(json, MAPPER.writeValueAsString(back));
        MultiAreaSetting area = (MultiAreaSetting) back.getAreaRanges().get(0);
        assertEquals("x", area.getAreaSheet().getECell(1, 0).getValue());
        // assertEquals on BigDecimal uses equals, so the scale must survive as well as the value.
        assertEquals(new BigDecimal("1234567890.123456789"), area.getAreaSheet().getECell(0, 0).getValue());
        assertEquals(Set.of(new CellHyperLinkPOJO(1, 2)), area.getCellHyperLinkMap().get("Account"));
        assertEquals(3, area.getDimPropertys().get("Account").get(0).getDseq());
        // Takes the first member of the first float's partition entry, which is the one built with
        // the excluded flag.
        DefaultDimMember excluded = (DefaultDimMember) area.getFloatInfos().get(0).getPartition()
                .getRowColDimensionEntries().get(0).getMembers().get(0);
        assertTrue(excluded.getIsExclude());
        assertEquals("Entity!Entity1", excluded.getLongNumber());
        assertNull(back.getDimemsionViews().get("Account"));
        assertEquals(8L, back.getDimemsionViews().get("Entity"));
        // Index 1 is the Version entry added with no member.
        assertNull(back.getViewpointmembentry().get(1).getMember());
    }
}

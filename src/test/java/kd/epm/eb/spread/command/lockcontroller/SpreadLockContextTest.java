/*
 * Drives the cell lock controllers against in-memory host data and checks which cells they lock,
 * which colours they paint and when they stop the rest of the command. Each test builds a
 * template, saves and reloads it through load into the shared template field, and builds a dynamic
 * or fixed spread manager from it. A SpreadLockContext or FixSpreadLockContext pairs that manager
 * with the template. Controllers then add lock cells and area styles to the context one after
 * another, so later controllers see what earlier ones left. The form view's page cache carries the
 * report status and process flags that some controllers read.
 */
package kd.epm.eb.spread.command.lockcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.*;

import org.junit.jupiter.api.*;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.*;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.spread.command.lockcontroller.lockcell.*;
import kd.epm.eb.spread.command.lockcontroller.lockcell.fix.FixPageViewDimNoLeafController;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.*;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.*;
import kd.epm.eb.spread.template.partition.*;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.*;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class SpreadLockContextTest {

    private final FormView view = new FormView("page", null);
    private long model;
    private long dataset;
    private ITemplateModel template;

    @BeforeEach
    void setUp() {
        // Every test starts from an empty store with the same members, dataset and adjust group.
        // GregorianCalendar months count from zero, so month 1 below is the second month: R1's
        // roll start equals P2's start and comes after P1's.
        HostData.reset();
        model = HostData.model("M");
        HostData.dimension(model, "Entity", "epm_entitymembertree", "Entity", "Entity!E1");
        HostData.dimension(model, "Account", "epm_accountmembertree", "Account", "Account!A", "Account!A!A1",
                "Account!A!A2", "Account!A!A3");
        HostData.dimension(model, "BudgetPeriod", "epm_bperiodmembertree", "BudgetPeriod", "BudgetPeriod!P1", "BudgetPeriod!P2");
        HostData.dimension(model, "DataType", "epm_datatypemembertree", "DataType", "DataType!RollBudget", "DataType!RollBudget!R1");
        HostData.dimension(model, "ChangeType", "epm_changetypemembertree", "ChangeType", "ChangeType!Budget", "ChangeType!Occupation");
        HostData.dimension(model, "AuditTrail", "epm_audittrailmembertree", "AuditTrail", "AuditTrail!AT1");
        // R1 rolls from February; P1 starts in January, P2 in February
        set("epm_datatypemembertree", "R1", "datestart", new GregorianCalendar(2024, 1, 1).getTime());
        set("epm_bperiodmembertree", "P1", "startdate", new GregorianCalendar(2024, 0, 1).getTime());
        set("epm_bperiodmembertree", "P2", "startdate", new GregorianCalendar(2024, 1, 1).getTime());
        // The dataset and the adjust group are saved on the same model and business model 77.
        dataset = id(HostData.save("eb_dataset", "model", model, "businessmodel", 77L));
        // The group names A1, P2 and RollBudget with range 20; with R1 as the data type, it marks
        // only the A1 x P2 cell in the tests below.
        HostData.save("eb_adjustgroup", "model", model, "businessmodel", 77L, "entryentity", rows(
                new Object[]{"dimension", "Account", "member", "A1"}, new Object[]{"dimension", "BudgetPeriod", "member", "P2"},
                new Object[]{"dimension", "DataType", "member", "RollBudget", "range", 20}));
    }

    @Test
    void controllersLockAndColourTheCellsOfADynamicSheet() {
        // rows 1..3: A1..A3, columns 1..2: P1, P2
        EbSpreadManager sm = dynamic(new String[]{"Entity", "E1", "DataType", "R1"}, part("r0", "Account", "A", 40),
                part("c0", "BudgetPeriod", "P1", 10, "P2", 10));
        long templateId = template.getTemplateIdLong();
        // The template style supplies the two colours the background controllers paint: #EEEEEE
        // for input cells and #DDDDDD for locked ones.
        HostData.save("eb_templatestyle", "template", templateId, "model", model, "style",
                "{\"cellPojo\":{\"inputBackgroundColorString\":\"#EEEEEE\",\"readOnlyBackgroundColorString\":\"#DDDDDD\"}}");
        // Marks A3 read-only in row partition r0, which is why row 3 locks across both value
        // columns.
        HostData.save("eb_dyntempl_readonlymems", "template", templateId, "model", model, "partnumber", "r0",
                "entryentity", rows(new Object[]{"dimension", "Account", "number", "A3"}));
        SpreadLockContext ctx = new SpreadLockContext(sm, template);
        ISheet sheet = sm.getEbook().getSheet(0);

        // The controllers share one context, and each adds to the lock cells the earlier ones
        // left, so changing their order changes the intermediate checks.
        new DataDefaultBackgroundColorController().control(ctx);
        // A single unlocked area covers the whole value block: from row 1, column 1, three rows by
        // two columns.
        assertEquals(List.of("1,1,3,2 #EEEEEE false"), areas(ctx));
        new ReadOnlyRowColCellLockController().control(ctx);
        assertEquals(Map.of(3, Set.of(1, 2)), ctx.getLockCells());
        // P1 starts before R1's roll start, so column 1 locks on every row; P2 starts with the
        // roll and stays open. Row 3 keeps both columns from the read-only step.
        new RollCellLockController().control(ctx);
        assertEquals(Map.of(1, Set.of(1), 2, Set.of(1), 3, Set.of(1, 2)), ctx.getLockCells());
        // The roll controller also locks and colours the cell itself, while the read-only step
        // only records cells in the context, as cell (3,2) shows below.
        assertEquals("true #FFF8E1", style(sheet, 2, 1));
        new AdjustDecomposeCellLockController(view, null).control(ctx);
        // A1 x P2 is the adjust group's cell and gets a locked style in a colour of its own.
        assertEquals("true #E6E8EE", style(sheet, 1, 2));
        assertEquals("false null", style(sheet, 3, 2));
        // Clearing the earlier area styles leaves only what the read-only background controller
        // adds.
        ctx.getAreasStyles().clear();
        new DataReadOnlyBackgroundColorController().control(ctx);
        // The locked cells, A1 x P2 from the adjust step included, come out as one area per row:
        // row 1 columns 1-2, row 2 column 1 only, row 3 columns 1-2.
        assertEquals(List.of("1,1,1,2 #DDDDDD true", "2,1,1,1 #DDDDDD true", "3,1,1,2 #DDDDDD true"), areas(ctx));
    }

    @Test
    void adjustGroupsMatchEachFixedAreaByItsOwnHiddenMembers() throws Exception {
        // B2:D4 hides AuditTrail AT1 for itself; F2:H4 hides nothing
        fixed("ChangeType", "Budget");
        // Takes the template read back by the first fixed call, adds AuditTrail AT1 to the first
        // area's own viewpoint members and appends a second area, then saves and loads the changed
        // model again.
        FixTemplateModel t = (FixTemplateModel) template;
        t.getAreaRanges().get(0).getAreaViewpointmembentry().add(new DefaultViewPointDimensionEntry(
                new DefaultDimension("AuditTrail"), new DefaultDimMember(null, "AT1", "AT1", 10)));
        t.getAreaRanges().add(area("F2:H4", 5));
        // Report status 4 is the value under which the last-but-one test shows the adjust
        // controller acting on fixed sheets.
        view.getPageCache().put("current_report_status", "4");
        // Java evaluates arguments left to right, so fixed(t) has already replaced template when
        // the second argument is read.
        FixSpreadLockContext ctx = new FixSpreadLockContext(fixed(t), template);
        new AdjustDecomposeCellLockController(view, null).controlfix(ctx);
        // Only F2:H4 is marked: its A1 row is 2 and its P2 column is 7 (first column 5 plus 2).
        // The matching B2:D4 cell at 2,3 stays unmarked, since that area carries AT1.
        assertEquals(List.of("2,7,1,1 #E6E8EE true"), areas(ctx));
    }

    @Test
    void rollingPeriodsBeforeTheRollStartAreLocked() {
        // both on the page: the whole sheet, dark, and the rest of the command stops
        EbSpreadManager sm = dynamic(new String[]{"DataType", "R1", "BudgetPeriod", "P1"}, part("r0", "Account", "A", 40),
                part("c0", "Entity", "E1", 10));
        // R1 and P1 are both page viewpoints and P1 starts before the roll, so all value cells
        // lock (rows 1-3 of column 1) and stopcommand is set.
        SpreadLockContext ctx = roll(sm);
        assertTrue(ctx.isStopcommand());
        assertEquals(Map.of(1, Set.of(1), 2, Set.of(1), 3, Set.of(1)), ctx.getLockCells());
        // Here the cell gets the #E6E8EE locked colour, not the #FFF8E1 of single rolled cells.
        assertEquals("true #E6E8EE", style(sm.getEbook().getSheet(0), 3, 1));

        // data types on rows (RollBudget has no start date), periods on columns: only R1 x P1, P2 starts with the roll
        ctx = roll(dynamic(new String[]{"Entity", "E1"}, part("r0", "DataType", "RollBudget", 30),
                part("c0", "BudgetPeriod", "P1", 10, "P2", 10)));
        // Row 1 is RollBudget, which stays open; row 2 is R1, where only P1 in column 1 starts
        // before the roll, so just (2,1) locks.
        assertEquals(Map.of(2, Set.of(1)), ctx.getLockCells());
    }

    @Test
    void adjustGroupsLockFixedCellsOnlyWhileTheReportIsOpenForInput() throws Exception {
        FixSpreadLockContext ctx = new FixSpreadLockContext(fixed("ChangeType", "Budget"), template);
        AdjustDecomposeCellLockController adjust = new AdjustDecomposeCellLockController(view, null);
        // With status 1 the adjust controller adds nothing.
        view.getPageCache().put("current_report_status", "1");
        adjust.controlfix(ctx);
        assertTrue(ctx.getAreasStyles().isEmpty());
        view.getPageCache().put("current_report_status", "4");
        // The context is reused, but since the first call added no styles the list holds only
        // B2:D4's A1 x P2 cell at row 2, column 3.
        adjust.controlfix(ctx);
        assertEquals(List.of("2,3,1,1 #E6E8EE true"), areas(ctx));
    }

    @Test
    void fixedSheetIsLockedWholeForClosedOrReadOnlyPages() throws Exception {
        // A hidden ChangeType Budget leaves the fixed page open.
        assertFalse(pageLock(fixed("ChangeType", "Budget")));
        // With Occupation hidden instead, the page controller stops the command and locks B2:D4's
        // whole data block, rows 2-3 by columns 2-3, both as one area and as lock cells.
        FixSpreadLockContext ctx = new FixSpreadLockContext(fixed("ChangeType", "Occupation"), template);
        new FixPageViewDimNoLeafController(view).controlfix(ctx);
        assertTrue(ctx.isStopcommand());
        assertEquals(List.of("2,2,2,2 #E6E8EE true"), areas(ctx));
        assertEquals(Map.of(2, Set.of(2, 3), 3, Set.of(2, 3)), ctx.getLockCells());

        // rptreadonly set to true on the saved template entity locks an otherwise open page.
        assertTrue(pageLock(fixed("ChangeType", "Budget", "rptreadonly", true)));
        set("epm_audittrailmembertree", "AT1", "audittrailuse", "2");
        // After AT1's audittrailuse is set to 2, hiding AT1 locks the page.
        assertTrue(pageLock(fixed("AuditTrail", "AT1")));

        // A report process whose scheme is closed locks the page. The inProcessApproveBill flag
        // opens it again, and report process id 9 with the openByHyperLink_9 flag locks it once
        // more. The page cache keeps these flags for the rest of the test.
        FixSpreadManager sm = fixed("ChangeType", "Budget");
        sm.setProcessType("report");
        sm.setProcessId(id(HostData.save("eb_reportprocess", "scheme", id(HostData.save("eb_reportscheme", "isclosed", true)))));
        assertTrue(pageLock(sm));
        view.getPageCache().put("inProcessApproveBill", "1");
        assertFalse(pageLock(sm));
        sm.setReportProcessId(9L);
        view.getPageCache().put("openByHyperLink_9", "x");
        assertTrue(pageLock(sm));

        // A read permission saved for user 1 on Budget locks a fresh Budget page that was open at
        // the start of this test.
        HostData.save("eb_memberperm", "model", model, "user", 1L, "dimension", "ChangeType", "member", "Budget", "perm", "read");
        assertTrue(pageLock(fixed("ChangeType", "Budget")));
    }

    /**
     * Runs only the roll controller on a fresh context built from the manager and the current
     * template.
     */
    private SpreadLockContext roll(EbSpreadManager sm) {
        SpreadLockContext ctx = new SpreadLockContext(sm, template);
        new RollCellLockController().control(ctx);
        return ctx;
    }

    /**
     * Tells whether the fixed page controller stopped the command for this manager and the current
     * template.
     */
    private boolean pageLock(FixSpreadManager sm) {
        FixSpreadLockContext ctx = new FixSpreadLockContext(sm, template);
        new FixPageViewDimNoLeafController(view).controlfix(ctx);
        return ctx.isStopcommand();
    }

    /**
     * Viewpoints come as dimension and member pairs, so the array length must be even. The model
     * is saved as template type 1, and the manager is built from the reloaded template, not from
     * t.
     */
    private EbSpreadManager dynamic(String[] viewpoints, RowColPartition rows, RowColPartition cols) {
        DefaultTemplateModel t = new DefaultTemplateModel();
        for (int i = 0; i < viewpoints.length; i += 2) {
            t.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension(viewpoints[i]),
                    new DefaultDimMember(null, viewpoints[i + 1], viewpoints[i + 1], 10)));
        }
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        partitions.getRowPartition().add(rows);
        partitions.getColPartition().add(cols);
        t.setPartitionSetting(partitions);
        load("1", JSON.toJSONString(t));
        EbSpreadManager sm = new EbSpreadManager();
        sm.buildReportManager(template);
        return sm;
    }

    /** Area B2:D4: P1, P2 over columns C, D; A1, A2 on rows 3, 4; DataType R1 and one more dimension hidden. */
    private FixSpreadManager fixed(String hiddenDim, String hiddenMember, Object... templateFields) throws Exception {
        // Every model built here hides DataType R1 plus the given pair; templateFields are extra
        // column values for the template entity, handed to load.
        FixTemplateModel t = new FixTemplateModel();
        t.addHidedimentry(new DefaultViewPointDimensionEntry(new DefaultDimension("DataType"), new DefaultDimMember(null, "R1", "R1", 10)));
        t.addHidedimentry(new DefaultViewPointDimensionEntry(new DefaultDimension(hiddenDim),
                new DefaultDimMember(null, hiddenMember, hiddenMember, 10)));
        t.getAreaRanges().add(area("B2:D4", 1));
        return fixed(t, templateFields);
    }

    private FixSpreadManager fixed(FixTemplateModel t, Object... templateFields) throws Exception {
        // Because load overwrites the shared template field, callers must build their context
        // after this returns.
        load("2", new ObjectMapper().writeValueAsString(t), templateFields);
        FixSpreadManager sm = new FixSpreadManager();
        sm.buildReportManager(template);
        return sm;
    }

    /** A1, A2 on rows 3, 4 of column col; P1, P2 over the next two columns. */
    private static MultiAreaSetting area(String range, int col) {
        // col is the zero-based index of the area's first column: B2:D4 passes 1 and F2:H4 passes
        // 5. For F2:H4, P1 and P2 land in columns 6 and 7 of sheet row 1, and A1 and A2 in rows 2
        // and 3 of column 5. The area sheet is named by the range's first two characters.
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        area.getRowdims().add("Account");
        area.getColdims().add("BudgetPeriod");
        ESheet sheet = new ESheet(range.substring(0, 2));
        header(sheet, 1, col + 1, "BudgetPeriod", "P1");
        header(sheet, 1, col + 2, "BudgetPeriod", "P2");
        header(sheet, 2, col, "Account", "A1");
        header(sheet, 3, col, "Account", "A2");
        area.setAreaSheet(sheet);
        return area;
    }

    private void load(String type, String data, Object... fields) {
        // Saves the template entity, applies the extra field pairs and saves it again with them.
        // It then reads the model back by primary key and keeps the left part of the result in
        // template, which every manager-building helper relies on.
        DynamicObject row = HostData.save("eb_templateentity", "model", model, "dataset", dataset, "templatetype", type, "data", data);
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        template = TemplateModelHelper.getTemplateModel(String.valueOf(row.getPkValue())).getLeft();
    }

    /**
     * Member numbers alternate with their Integer scopes; any other scope type fails the cast.
     */
    private static RowColPartition part(String number, String dim, Object... numberScopes) {
        RowColPartition partition = new RowColPartition();
        partition.setRowColNumber(number);
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(dim));
        for (int i = 0; i < numberScopes.length; i += 2) {
            String member = (String) numberScopes[i];
            entry.addOneMember(new DefaultDimMember(null, member, member, (Integer) numberScopes[i + 1]));
        }
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }

    private static void header(ESheet sheet, int row, int col, String dim, String number) {
        ECell cell = sheet.getECell(row, col);
        cell.setUserObject("dimnumber", dim);
        cell.setUserObject("number", number);
    }

    /**
     * Loads a stored member by entity and number, changes one field and saves it back.
     */
    private static void set(String entity, String number, String field, Object value) {
        DynamicObject row = HostData.member(entity, number);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Each array holds field and value pairs for one new entry row.
     */
    private static DynamicObjectCollection rows(Object[]... entries) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object[] fields : entries) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("entry");
            for (int i = 0; i < fields.length; i += 2) {
                row.set((String) fields[i], fields[i + 1]);
            }
            rows.add(row);
        }
        return rows;
    }

    private static long id(DynamicObject row) {
        return (Long) row.getPkValue();
    }

    /**
     * Gives a cell's lock flag and background colour, as in "true #FFF8E1"; the cast needs the
     * cell to be a StyleCell.
     */
    private static String style(ISheet sheet, int row, int col) {
        StyleCell cell = (StyleCell) sheet.getECell(row, col);
        return cell.isLocked() + " " + cell.getBackColor();
    }

    /** Each range of each area style as "r,c,rc,cc background locked". */
    private static List<String> areas(SpreadLockContext ctx) {
        List<String> result = new ArrayList<>();
        for (AreasStyle style : ctx.getAreasStyles()) {
            for (CellArea a : style.getRange()) {
                result.add(a.getR() + "," + a.getC() + "," + a.getRc() + "," + a.getCc() + " " + style.getStyle().getBkc()
                        + " " + style.getStyle().isL());
            }
        }
        return result;
    }
}

/*
 * Follows a saved template style all the way to the client. AlignAndFontController turns the row,
 * column and cell styles into area styles on the context. SpreadCellStyleProxy queues those styles
 * together with lock and unlock commands and sends them to a ClientViewProxy that records each
 * call. The sheet is two by two: A1 and A2 on rows 1-2, P1 and P2 on columns 1-2, with headers in
 * row 0 and column 0.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.*;
import kd.epm.eb.HostData;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.*;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.proxy.SpreadCellStyleProxy;
import kd.epm.eb.spread.template.*;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.*;
import kd.epm.eb.spread.template.partition.*;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

class AlignAndFontControllerTest {

    @Test
    void templateStyleReachesTheClientAsMergedAreasWithTheLocks() {
        HostData.reset();
        long model = HostData.model("M");
        HostData.dimension(model, "Account", "epm_accountmembertree", "Account", "Account!A", "Account!A!A1", "Account!A!A2");
        HostData.dimension(model, "BudgetPeriod", "epm_bperiodmembertree", "BudgetPeriod", "BudgetPeriod!P1", "BudgetPeriod!P2");
        // rows 1..2: A1, A2 in column 0; columns 1..2: P1, P2 in row 0
        DefaultTemplateModel t = new DefaultTemplateModel();
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        partitions.getRowPartition().add(part("Account", "A", 40));
        partitions.getColPartition().add(part("BudgetPeriod", "P1", 10, "P2", 10));
        t.setPartitionSetting(partitions);
        Object id = HostData.save("eb_templateentity", "model", model, "templatetype", "1", "tempversion", "V2",
                "data", JSON.toJSONString(t)).getPkValue();
        // Rows and cells use the same font block and colour, so their styles compare equal and can
        // merge.
        String font = "{\"horizontalString\":\"center\",\"verticalString\":\"top\",\"fontStyleStringSet\":[\"b\",\"u\"],\"fontSizeInteger\":14}";
        HostData.save("eb_templatestyle", "template", id, "model", model, "style", "{\"rowPojo\":{\"foreColorString\":\"#111111\",\"alignAndFontPojo\":" + font
                + "},\"columnPojo\":{\"backgroundColorString\":\"#CCCCCC\",\"alignAndFontPojo\":{\"horizontalString\":\"right\",\"verticalString\":\"center\",\"fontSizeInteger\":12}},\"cellPojo\":{\"foreColorString\":\"#111111\",\"alignAndFontPojo\":" + font + "}}");
        ITemplateModel template = TemplateModelHelper.getTemplateModel(id.toString()).getLeft();
        EbSpreadManager sm = new EbSpreadManager();
        sm.buildReportManager(template);
        SpreadStyleControlContext ctx = new SpreadStyleControlContext(sm, template, new FormView("page", null));

        new AlignAndFontController().control(ctx);
        ClientViewProxy client = new ClientViewProxy();
        SpreadCellStyleProxy proxy = new SpreadCellStyleProxy("spread", client);
        // a read-only lock style over the values: its cells go out as locks, the style without the flag
        CellStyleInfo readOnly = new CellStyleInfo().ofBkc("#FFF8E1");
        readOnly.setL(true);
        // The area starts at row 1, column 1 and spans two rows by two columns, the whole value
        // block.
        ctx.getAreasStyles().add(new AreasStyle(List.of(new CellArea(1, 1, 2, 2)), readOnly));
        proxy.proxyCommand(SpreadCellStyleProxy.STYLE_KEY, ctx.getAreasStyles());
        proxy.proxyCommand(SpreadCellStyleProxy.LOCK_KEY, new ECell(0, 0));
        ECell unlocked = new ECell(2, 2);
        // Cell (2,2) is unlocked, so it is cut out of the locked block: the lock call lists (0,0),
        // row 1 columns 1-2 and row 2 column 1.
        proxy.proxyCommand(SpreadCellStyleProxy.UNLOCK_KEY, unlocked);
        // Running execute twice shows that the first run consumes the queued commands.
        proxy.executeCommand();
        proxy.executeCommand();

        // unlock goes out at once; row headers and values share one style and merge into one area; nothing is sent twice
        List<Object[]> calls = client.getCalls();
        // In each recorded call, element 1 is the client method name and element 2 its argument.
        assertEquals(List.of("unlockCells", "lockCells", "setCellStyle"), calls.stream().map(c -> c[1]).collect(Collectors.toList()));
        assertSame(unlocked, calls.get(0)[2]);
        assertEquals("[{\"c\":0,\"cc\":1,\"r\":0,\"rc\":1},{\"c\":1,\"cc\":2,\"r\":1,\"rc\":1},{\"c\":1,\"cc\":1,\"r\":2,\"rc\":1}]", JSON.toJSONString(calls.get(1)[2]));
        // Rows 1-2 across columns 0-2 take the shared row and cell style: center gives ha 1, top
        // gives va 0, b with size 14 gives the bold 14px font, and u gives td 1. Row 0 takes the
        // column style, with right as ha 2 and center as va 1. The read-only area keeps only its
        // background.
        assertEquals("[{\"range\":[{\"c\":0,\"cc\":3,\"r\":1,\"rc\":2}],\"style\":{\"frc\":\"#111111\",\"va\":0,\"ha\":1,"
                + "\"f\":\"bold 14px Microsoft YaHei\",\"td\":\"1\"}},{\"range\":[{\"c\":0,\"cc\":3,\"r\":0,\"rc\":1}],"
                + "\"style\":{\"bkc\":\"#CCCCCC\",\"va\":1,\"ha\":2,\"f\":\"12px Microsoft YaHei\"}},"
                + "{\"range\":[{\"c\":1,\"cc\":2,\"r\":1,\"rc\":2}],\"style\":{\"bkc\":\"#FFF8E1\"}}]", JSON.toJSONString(calls.get(2)[2]));
    }

    /**
     * Member numbers alternate with Integer scopes; unlike the lock tests' helper, no partition
     * number is set.
     */
    private static RowColPartition part(String dim, Object... numberScopes) {
        RowColPartition partition = new RowColPartition();
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(new DefaultDimension(dim));
        for (int i = 0; i < numberScopes.length; i += 2) {
            String member = (String) numberScopes[i];
            entry.addOneMember(new DefaultDimMember(null, member, member, (Integer) numberScopes[i + 1]));
        }
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }
}

/*
 * Saves a budget model, two dimensions with small member trees, a template, its style and a
 * read-only member entry. It does this through save and member, which set fields from name and
 * value pairs and return the new primary key for later rows to reference. The template model is
 * then built into an EbSpreadManager. Lock and style controllers each run on a context wrapping
 * that manager. The lock cells and area styles they collect are passed to a cell-style proxy, and
 * every call the client records is printed.
 */
package kd.epm.eb.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.lockcell.DataDefaultBackgroundColorController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.DataReadOnlyBackgroundColorController;
import kd.epm.eb.spread.command.lockcontroller.lockcell.ReadOnlyRowColCellLockController;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.proxy.SpreadCellStyleProxy;
import kd.epm.eb.spread.command.stylecontroller.styleset.AlignAndFontController;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;

/**
 * Stores a model, a dynamic template with its style and a read-only row in the host stand-in, then
 * loads the template, builds the report sheet, locks and styles its cells and prints what the
 * client received.
 */
public class Example {

    /**
     * Shared counter for the dseq of each member saved through member. It is pre-incremented, so
     * the first member gets 1 and later ones 2, 3 and so on. This fixes sibling order when the
     * member tree sorts by dseq.
     */
    private static int dseq;

    public static void main(String[] args) {
        // Each save returns the new row's primary key, which later rows use as their model,
        // dimension or parent reference.
        long model = save("epm_model", "number", "M01", "name", "Budget model", "shownumber", "M01");
        // The membermodel value names the entity holding this dimension's members, so the member
        // calls below must pass the same entity name.
        long account = save("epm_dimension", "number", "Account", "name", "Account", "model", model,
                "membermodel", "epm_accountmembertree");
        long period = save("epm_dimension", "number", "BudgetPeriod", "name", "Period", "model", model,
                "membermodel", "epm_bperiodmembertree");
        // Parent 0 marks a root, since the member tree puts any member whose parent id is not
        // among its rows in the root list. Revenue gets dseq 1 and Sales, Service and Other get 2
        // to 4, so they are listed in that order.
        long root = member("epm_accountmembertree", model, account, 0L, "Revenue", false);
        member("epm_accountmembertree", model, account, root, "Sales", true);
        member("epm_accountmembertree", model, account, root, "Service", true);
        member("epm_accountmembertree", model, account, root, "Other", true);
        // FY2025 gets dseq 5, and Q1 and Q2 get 6 and 7.
        long year = member("epm_bperiodmembertree", model, period, 0L, "FY2025", false);
        member("epm_bperiodmembertree", model, period, year, "Q1", true);
        member("epm_bperiodmembertree", model, period, year, "Q2", true);

        // rows: the children of Revenue; columns: the children of FY2025 (scope 20)
        String data = "{\"partitionSetting\":{\"rowPartition\":[{\"rowColNumber\":\"r0\",\"rowColDimensionEntries\":[{\"dimension\":{\"number\":\"Account\"},"
                + "\"members\":[{\"number\":\"Revenue\",\"scope\":20}]}]}],\"colPartition\":[{\"rowColNumber\":\"c0\",\"rowColDimensionEntries\":"
                + "[{\"dimension\":{\"number\":\"BudgetPeriod\"},\"members\":[{\"number\":\"FY2025\",\"scope\":20}]}]}]}}";
        // The template JSON names dimensions and members by number, so those numbers must match
        // the ones saved above.
        long template = save("eb_templateentity", "number", "T01", "name", "Revenue plan", "model", model,
                "templatetype", "1", "tempversion", "V2", "data", data);
        String font = "{\"horizontalString\":\"center\",\"fontStyleStringSet\":[\"b\"],\"fontSizeInteger\":12}";
        // The font JSON is reused for row and column headers, while cells get their own alignment
        // and font plus input and read-only background colours.
        save("eb_templatestyle", "template", template, "model", model, "style", "{\"rowPojo\":{\"alignAndFontPojo\":"
                + font + "},\"columnPojo\":{\"backgroundColorString\":\"#DDEBF7\",\"alignAndFontPojo\":" + font
                + "},\"cellPojo\":{\"inputBackgroundColorString\":\"#FFFDE7\",\"readOnlyBackgroundColorString\":\"#F2F2F2\","
                + "\"alignAndFontPojo\":{\"horizontalString\":\"right\",\"fontSizeInteger\":11}}}");
        // Marks member Other of dimension Account as read-only within partition r0, the row
        // partition number used in the template data.
        DynamicObject readOnly = BusinessDataServiceHelper.newDynamicObject("eb_dyntempl_readonlymems");
        readOnly.set("template", template);
        readOnly.set("model", model);
        readOnly.set("partnumber", "r0");
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("entryentity");
        entry.set("dimension", "Account");
        entry.set("number", "Other");
        readOnly.getDynamicObjectCollection("entryentity").add(entry);
        SaveServiceHelper.save(new DynamicObject[]{readOnly});

        // The helper returns a pair and only its left part, the template model, is used; the id is
        // passed as text.
        ITemplateModel templateModel = TemplateModelHelper.getTemplateModel(String.valueOf(template)).getLeft();
        EbSpreadManager spreadManager = new EbSpreadManager();
        // Must run before the partition getters below and before the contexts are built from this
        // manager.
        spreadManager.buildReportManager(templateModel);
        System.out.println("rows: " + numbers(spreadManager.getRowpartitionDimMems()));
        System.out.println("columns: " + numbers(spreadManager.getColpartitionDimMems()));

        // The lock controllers run in this order on one shared context, whose lock cells and area
        // styles are read back below.
        SpreadLockContext lockContext = new SpreadLockContext(spreadManager, templateModel);
        new DataDefaultBackgroundColorController().control(lockContext);
        new ReadOnlyRowColCellLockController().control(lockContext);
        new DataReadOnlyBackgroundColorController().control(lockContext);
        // The style context gets its own form view; only the align-and-font controller runs on it.
        SpreadStyleControlContext styleContext = new SpreadStyleControlContext(spreadManager, templateModel,
                new FormView("page", null));
        new AlignAndFontController().control(styleContext);

        ClientViewProxy client = new ClientViewProxy();
        SpreadCellStyleProxy proxy = new SpreadCellStyleProxy("spread", client);
        List<CellArea> locked = new ArrayList<>();
        // Lock cells map a row index to its column indexes, and each pair becomes a one-by-one
        // area. Row 3 with columns {1, 2} yields two areas.
        for (Map.Entry<Integer, Set<Integer>> row : lockContext.getLockCells().entrySet()) {
            row.getValue().forEach(col -> locked.add(new CellArea(row.getKey(), col, 1, 1)));
        }
        // Lock areas, then the lock context's styles, then the style context's styles are handed
        // to the proxy before executeCommand.
        proxy.proxyCommand(SpreadCellStyleProxy.LOCK_KEY, locked);
        proxy.proxyCommand(SpreadCellStyleProxy.STYLE_KEY, lockContext.getAreasStyles());
        proxy.proxyCommand(SpreadCellStyleProxy.STYLE_KEY, styleContext.getAreasStyles());
        proxy.executeCommand();
        // Each recorded call is an array; its second element is printed as a label and its third
        // as JSON.
        for (Object[] call : client.getCalls()) {
            System.out.println(call[1] + ": " + JSON.toJSONString(call[2]));
        }
    }

    /**
     * Turns each partition line of cell members into their member numbers, keeping both line order
     * and member order.
     */
    private static List<List<String>> numbers(List<List<CellDimMember>> lines) {
        return lines.stream().map(line -> line.stream().map(CellDimMember::getDimMemberNumber)
                .collect(Collectors.toList())).collect(Collectors.toList());
    }

    /**
     * Arguments alternate field name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name. A name that is not a String fails the cast.
     * The key of the single saved row is returned unboxed.
     */
    private static long save(String entity, Object... nameValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return (Long) SaveServiceHelper.save(new DynamicObject[]{row})[0].getPkValue();
    }

    /**
     * The name repeats the number, and view 0 places the member in the dimension's own tree rather
     * than in a view.
     */
    private static long member(String entity, long model, long dimension, long parent, String number, boolean leaf) {
        return save(entity, "number", number, "name", number, "model", model, "dimension", dimension,
                "parent", parent, "isleaf", leaf, "dseq", ++dseq, "view", 0L);
    }
}

/*
 * Exercises TemplateModelHelper and TemplateModelJSONUtil against templates saved in HostData. It
 * covers loading a row into a dynamic or fixed model with its base info and localized title and
 * formula texts, and deriving dimension view ids from the dataset's business model. It also covers
 * detecting float areas and system-current variables, and resolving the organization range and the
 * page or view members. The template helper stores each row with fixed number, name, dataset 7 and
 * spread serial, so the load test can check that they come back in BgTemplate. Small builders
 * assemble members, Entity entries, partitions and a fixed model whose single area holds a float
 * partition and a dynamic title T1.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.epm.eb.HostData;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;

class TemplateModelHelperTest {

    private long modelId;

    @BeforeEach
    void setUp() {
        // Every test starts from a fresh store holding one model and an Entity tree of E, E1, E11
        // and E2.
        HostData.reset();
        modelId = HostData.model("M");
        HostData.dimension(modelId, "Entity", "epm_entitymembertree",
                "E", "E!E1", "E!E1!E11", "E!E2");
    }

    /**
     * Returns the saved row's key; type "1" loads as DefaultTemplateModel and type "2" as
     * FixTemplateModel, as the load test asserts.
     */
    private long template(String type, String data) {
        return (Long) HostData.save("eb_templateentity", "number", "T", "name", "Tn", "templatetype", type,
                "model", modelId, "dataset", 7L, "data", data, "spreadserial", "ss").getPkValue();
    }

    /**
     * Only the number, scope and exclude flag are set; every other constructor argument is null or
     * false.
     */
    private static DefaultDimMember mem(String number, int scope, boolean exclude) {
        return new DefaultDimMember(null, null, number, scope, false, exclude, null);
    }

    private static DefaultRowColDimensionEntry entity(DefaultDimMember... members) {
        DefaultRowColDimensionEntry e = new DefaultRowColDimensionEntry();
        e.setDimension(new DefaultDimension("Entity"));
        for (DefaultDimMember m : members) {
            e.addOneMember(m);
        }
        return e;
    }

    /**
     * Builds one A1:C3 area whose float info holds the given entry, plus a dynamic title numbered
     * T1; that number is what the eb_templatetitle_lang row matches in the load test.
     */
    private static FixTemplateModel fixWithFloat(DefaultRowColDimensionEntry floatEntry) {
        FixTemplateModel fix = new FixTemplateModel();
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange("A1:C3");
        area.setAreaSheet(new ESheet("s", 3, 3));
        MultiAreaSetting.FloatInfo floatInfo = new MultiAreaSetting.FloatInfo();
        floatInfo.getPartition().getRowColDimensionEntries().add(floatEntry);
        area.getFloatInfos().add(floatInfo);
        area.getFixTemplateDynTitle().add(new FixTemplateDynTitle().setNumberString("T1"));
        fix.getAreaRanges().add(area);
        return fix;
    }

    /**
     * view may be null to build a template with no view point; row and col become the single row
     * and column partitions.
     */
    private static DefaultTemplateModel dynamic(DefaultViewPointDimensionEntry view, RowColPartition row,
            RowColPartition col) {
        DefaultTemplateModel m = new DefaultTemplateModel();
        if (view != null) {
            m.addViewpointmembentry(view);
        }
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        partitions.getRowPartition().add(row);
        partitions.getColPartition().add(col);
        m.setPartitionSetting(partitions);
        return m;
    }

    private static RowColPartition partition(DefaultRowColDimensionEntry... entries) {
        RowColPartition p = new RowColPartition();
        p.getRowColDimensionEntries().addAll(List.of(entries));
        return p;
    }

    private static Set<String> numbers(Set<IDimensionMember> members) {
        return members.stream().map(IDimensionMember::getNumber).collect(Collectors.toSet());
    }

    /**
     * Fixed templates are serialized with Jackson, while dynamic ones are passed through
     * fastjson's JSON.toJSONString.
     */
    private static String fixJson(FixTemplateModel fix) throws Exception {
        return new ObjectMapper().writeValueAsString(fix);
    }

    @Test
    void loadsStoredTemplatesWithBaseInfoViewsAndCurrentLanguageTexts() throws Exception {
        FixTemplateModel fix = fixWithFloat(entity(mem("E", 20, false)));
        // A template-level Account view and old formula texts are set before saving, so the load
        // can show which stored values override them.
        fix.getDimemsionViews().put("Account", 9L);
        fix.getFormulaMap().put("A1:B2", new HashMap<>(Map.of("preText", "old", "sufText", "old")));
        String data = fixJson(fix);
        long fixId = template("2", data);
        // Title and formula texts are stored per model and template, keyed by title number or cell
        // rect, in both zh_CN and en_US; since the request language is set to en_US below, the
        // loaded model should hold the English texts.
        HostData.save("eb_templatetitle_lang", "model", modelId, "template", fixId, "number", "T1",
                "pretext", text("标题", "Title"));
        HostData.save("eb_templateformula_lang", "model", modelId, "template", fixId, "rect", "A1:B2",
                "pretext", text("前", "pre"), "suftext", text("后", "suf"));
        // Dataset 7, which every template row points to, belongs to business model 3, whose
        // dimension views give Entity 4 and Account 5.
        HostData.save("eb_dataset", "id", 7L, "model", modelId, "businessmodel", 3L);
        HostData.save("eb_bizmodeldimview", "businessmodel", 3L, "dimension", "Entity", "view", 4L);
        HostData.save("eb_bizmodeldimview", "businessmodel", 3L, "dimension", "Account", "view", 5L);
        RequestContext.get().setLang(Lang.en_US);

        // The pair returns the parsed model on the left and the raw data string of the row on the
        // right.
        Pair<ITemplateModel, String> loaded = TemplateModelHelper.getTemplateModel(String.valueOf(fixId), true);
        ITemplateModel model = loaded.getLeft();
        assertInstanceOf(FixTemplateModel.class, model);
        assertEquals(data, loaded.getRight());
        BgTemplate base = model.getTemplateBaseInfo();
        assertEquals(fixId, base.getId());
        assertEquals("Tn", base.getName());
        assertEquals(2, base.getTemplatetype());
        assertEquals(modelId, base.getModelID());
        assertEquals(7L, base.getDatasetID());
        assertEquals("ss", model.getSpreadSerilal());
        assertEquals("Title", model.getAreaRanges().get(0).getFixTemplateDynTitle().get(0).getTitlePrefix());
        assertEquals(Map.of("preText", "pre", "sufText", "suf"), model.getFormulaMap().get("A1:B2"));
        assertTrue(TemplateModelHelper.hasFloat(model));
        assertFalse(TemplateModelHelper.hasSysCur(model));
        // the dataset's views, the template's own view winning
        assertEquals(Map.of("Entity", 4L, "Account", 9L), TemplateModelHelper.getDimensionViewIds(model));

        // A dynamic template with Entity as a system-current variable dimension and no float area
        // flips both flags relative to the fixed one.
        DefaultTemplateModel dyn = new DefaultTemplateModel();
        dyn.getSysCurVarDims().add("Entity");
        dyn.addPagemembentry(page(mem("E", 20, false)));
        long dynId = template("1", JSON.toJSONString(dyn));
        model = TemplateModelHelper.getTemplateModel(String.valueOf(dynId)).getLeft();
        assertEquals(DefaultTemplateModel.class, model.getClass());
        assertEquals("E", model.getPagemembentry().get(0).getMembers().get(0).getNumber());
        assertEquals(1, model.getTemplateBaseInfo().getTemplatetype());
        assertTrue(TemplateModelHelper.hasSysCur(model));
        assertFalse(TemplateModelHelper.hasFloat(model));
    }

    private static LocaleString text(String zh, String en) {
        LocaleString s = new LocaleString();
        s.setItem("zh_CN", zh);
        s.setItem("en_US", en);
        return s;
    }

    private static DefaultPageDimensionEntry page(DefaultDimMember m) {
        DefaultPageDimensionEntry p = new DefaultPageDimensionEntry();
        p.setDimension(new DefaultDimension("Entity"));
        p.addOneMember(m);
        return p;
    }

    @Test
    void missingOrUnreadableDataAndTheKindOfTemplate() throws Exception {
        // An id with no stored row yields an empty DefaultTemplateModel and an empty data string
        // rather than null.
        Pair<ITemplateModel, String> none = TemplateModelHelper.getTemplateModel("999");
        assertEquals(DefaultTemplateModel.class, none.getLeft().getClass());
        assertEquals("", none.getRight());

        // Unparseable JSON makes parseITemplateModel return null, yet loading a type "2" row with
        // that data still yields a FixTemplateModel, just one with no areas.
        assertNull(TemplateModelJSONUtil.parseITemplateModel("{not json"));
        long broken = template("2", "{not json");
        ITemplateModel model = TemplateModelHelper.getTemplateModel(String.valueOf(broken)).getLeft();
        assertInstanceOf(FixTemplateModel.class, model);
        assertTrue(model.getAreaRanges().isEmpty());

        // a fixed template with only a view point and no base info is still fixed
        FixTemplateModel fix = new FixTemplateModel();
        fix.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"), mem("E1", 10, false)));
        assertInstanceOf(FixTemplateModel.class, TemplateModelJSONUtil.parseITemplateModel(fixJson(fix)));
    }

    @Test
    void orgRangeComesFromTheViewPointWithVariablesReplaced() throws Exception {
        // A process variable row maps @org to E1 for process 5 of type report in this model; the
        // view point member @org is expected to resolve to that value.
        HostData.save("eb_processvarvalue", "model", modelId, "process", 5L, "processtype", "report",
                "dimension", "Entity", "variable", "@org", "member", "E1");
        DefaultTemplateModel m = dynamic(
                new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"), mem("@org", 10, false)),
                partition(entity(mem("E", 50, false))), partition());
        long id = template("1", JSON.toJSONString(m));

        assertEquals(Set.of("E1"), TemplateModelHelper.parseOrgNumberRange(modelId, id, 5L, ProcessTypeEnum.REPORT));
        // parseOrgIdRange returns the ids of the same members, which here is the id of E1 in the
        // entity member tree.
        Set<Long> ids = TemplateModelHelper.parseOrgIdRange(modelId, id, 5L, ProcessTypeEnum.REPORT);
        assertEquals(Set.of(HostData.member("epm_entitymembertree", "E1").getLong("id")), ids);

        // fixed: the view point wins over the areas' float members too
        FixTemplateModel fix = fixWithFloat(entity(mem("E", 20, false)));
        fix.addViewpointmembentry(new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"), mem("@org", 10, false)));
        id = template("2", fixJson(fix));
        assertEquals(Set.of("E1"), TemplateModelHelper.parseOrgNumberRange(modelId, id, 5L, ProcessTypeEnum.REPORT));
    }

    @Test
    void withoutViewPointRowsWinOverColumnsAndScopesExpandWithExclusions() throws Exception {
        // rows: E with all below, less E1 with its children; columns are not read
        long id = template("1", JSON.toJSONString(dynamic(null,
                partition(entity(mem("E", 50, false), mem("E1", 30, true), mem("@@CurrentEntity", 10, false))),
                partition(entity(mem("E11", 10, false))))));
        // @@CurrentEntity adds nothing to the expected set, and the E11 member from the columns is
        // not included.
        assertEquals(Set.of("E", "E2"), TemplateModelHelper.parseOrgNumberRange(modelId, id, 5L, ProcessTypeEnum.TASK));

        // only columns name the Entity dimension
        id = template("1", JSON.toJSONString(dynamic(null, partition(), partition(entity(mem("E1", 40, false))))));
        // With no Entity entry in the rows, the column entry E1 is read and yields E11.
        assertEquals(Set.of("E11"), TemplateModelHelper.parseOrgNumberRange(modelId, id, 5L, ProcessTypeEnum.TASK));

        // fixed: float members of the areas
        id = template("2", fixJson(fixWithFloat(entity(mem("E", 20, false)))));
        // Without a view point, a fixed template uses its float entries, so the E entry from
        // fixWithFloat yields E1 and E2.
        assertEquals(Set.of("E1", "E2"), TemplateModelHelper.parseOrgNumberRange(modelId, id, 5L, ProcessTypeEnum.TASK));
    }

    @Test
    void pageAndViewMembersOfALoadedTemplate() {
        DefaultTemplateModel m = dynamic(
                new DefaultViewPointDimensionEntry(new DefaultDimension("Entity"), mem("E2", 10, false)),
                partition(), partition());
        // The page member is the variable @org; vars maps it to E for the Entity dimension, and
        // the expected page members E1 and E2 are derived from E.
        m.addPagemembentry(page(mem("@org", 20, false)));
        long id = template("1", JSON.toJSONString(m));
        ITemplateModel model = TemplateModelHelper.getTemplateModel(String.valueOf(id)).getLeft();
        Map<String, Map<String, String>> vars = Map.of("Entity", Map.of("@org", "E"));

        assertEquals(Set.of("E1", "E2"), numbers(TemplateModelHelper.getPageMembersFromEBTemplate(modelId, id, model, "Entity", vars)));
        // View members also pass through vars, but E2 is not a variable and comes back unchanged.
        assertEquals(Set.of("E2"), numbers(TemplateModelHelper.getViewMembersFromEBTemplate(model, "Entity", vars)));
        // A null model id makes the page lookup return null instead of a member set.
        assertNull(TemplateModelHelper.getPageMembersFromEBTemplate(null, id, model, "Entity", vars));
    }
}

/*
 * Checks the helper that keeps multi-language prefix and suffix texts for formula rectangles. The
 * texts live in rows per model and template, a page-cache context gathers edits and saves them
 * back, and the texts are written into a template's formula map in the current language. The tests
 * also copy rows to another template and shift rectangles when rows or columns are inserted or
 * deleted. Every test starts from an empty store, and rectangles are A1-style ranges used as
 * formula-map keys.
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.common.template.pojo.TemplateFormulaSettingOpenPojo;
import kd.epm.eb.common.template.pojo.TemplateFormulaSettingReturnPojo;
import kd.epm.eb.ebBusiness.template.multilang.context.TemplateFormulaSettingContext;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateFormulaSettingDto;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.ITemplateModel;

class TemplateFormulaSettingHelperTest {

    /**
     * E is the entity every row is written to and read from; M and T are the model and template
     * ids that all rows and templates here share.
     */
    private static final String E = "eb_templateformula_lang";
    private static final long M = 7L, T = 70L;

    /**
     * One page cache per test instance; the context the helper puts there carries over between
     * calls within a test, which the edit-then-save steps rely on.
     */
    private final IPageCache cache = new FormView("page", null).getPageCache();

    @BeforeEach
    void setUp() {
        HostData.reset();
    }

    @Test
    void formulaTextsEditedOnAPageAreSavedAndShownInTheCurrentLanguage() {
        long a1 = (Long) store("A1:B2", ls("旧", "old")).getPkValue();
        store("C3:C3", ls("丙", "c"));
        store("Z9:Z9", ls("无", "gone"));
        ITemplateModel tpl = template("A1:B2", "C3:C3");
        // The context loads all three stored rows, Z9:Z9 included, although the template has no
        // formula there.
        assertEquals(3, TemplateFormulaSettingHelper.getOrCreateTemplateFormulaSettingContextCache(cache, M, T)
                .getTemplateFormulaSettingDtoList().size());

        TemplateFormulaSettingReturnPojo edit = pojo("A1:B2", a1).setFormulaType("sum")
                .setPreText(ls("前", "pre")).setSufText(ls("后", "suf"));
        // A pojo with no id and the clear flag set marks C3:C3 to be cleared.
        TemplateFormulaSettingReturnPojo clear = pojo("C3:C3", null).setClearBoolean(true);
        TemplateFormulaSettingHelper.updateTemplateFormulaSettingContextCache(cache, edit);
        TemplateFormulaSettingHelper.updateTemplateFormulaSettingContextCache(cache, clear);
        // The old-flow map takes its texts in the current language, Chinese here before the switch
        // to en_US, while a cleared setting yields only "clear" set to "true".
        assertEquals(Map.of("formulaType", "sum", "preText", "前", "sufText", "后"), TemplateFormulaSettingHelper.getOldFlowFormulaMap(edit));
        assertEquals(Map.of("clear", "true"), TemplateFormulaSettingHelper.getOldFlowFormulaMap(clear));

        // saveToDb takes the template's formula map to decide which rectangles keep a row, and the
        // kept A1:B2 row now has both edited texts.
        TemplateFormulaSettingHelper.saveToDb(TemplateFormulaSettingHelper.getTemplateFormulaSettingContextCache(cache), M, T, tpl.getFormulaMap());
        // C3:C3 cleared, Z9:Z9 has no formula in the template
        assertEquals(List.of("A1:B2|pre|suf"), rows(T));

        RequestContext.get().setLang(Lang.en_US);
        // In English, A1:B2 in the template's own map gains the stored English texts, while C3:C3,
        // which has no row left, keeps only its id.
        assertTrue(TemplateFormulaSettingHelper.updateReportFormulaMap(tpl));
        assertEquals(Map.of("id", "A1:B2", "preText", "pre", "sufText", "suf"), tpl.getFormulaMap().get("A1:B2"));
        assertEquals(Map.of("id", "C3:C3"), tpl.getFormulaMap().get("C3:C3"));

        // The copy maps template T to 71, and the copied rows have to match the source rows field
        // by field as rows() renders them.
        TemplateFormulaSettingHelper.copyTemplate(M, Map.of(T, 71L));
        assertEquals(rows(T), rows(71L));
    }

    @Test
    void textsGoOnlyWhereSetAndTheMultiLangMapFollowsTheLanguage() {
        store("A1:A1", ls("甲", "a"));
        // B1:B1 has only a suffix stored, and C1:C1 has no texts at all.
        HostData.save(E, "model", M, "template", T, "rect", "B1:B1", "suftext", ls("乙", "b"));
        HostData.save(E, "model", M, "template", T, "rect", "C1:C1");
        ITemplateModel tpl = template("A1:A1", "B1:B1", "C1:C1");
        // B1:B1 gets a preText of its own; the stored row has no prefix, so this value is kept
        // next to the added suffix.
        tpl.getFormulaMap().get("B1:B1").put("preText", "own");

        RequestContext.get().setLang(Lang.en_US);
        Map<String, Map<String, String>> multi = TemplateFormulaSettingHelper.getMultiLangFormulaMap(tpl);
        assertEquals(Map.of("id", "A1:A1", "preText", "a"), multi.get("A1:A1"));
        assertEquals(Map.of("id", "B1:B1", "preText", "own", "sufText", "b"), multi.get("B1:B1"));
        // the model's own map stays as it is
        assertEquals(Map.of("id", "A1:A1"), tpl.getFormulaMap().get("A1:A1"));

        RequestContext.get().setLang(Lang.zh_CN);
        // Unlike getMultiLangFormulaMap, updateTemplateFormulaMap writes into the model's own map,
        // here in Chinese, and C1:C1 gets nothing.
        TemplateFormulaSettingHelper.updateTemplateFormulaMap(tpl, cache);
        assertEquals("甲", tpl.getFormulaMap().get("A1:A1").get("preText"));
        assertEquals(Map.of("id", "C1:C1"), tpl.getFormulaMap().get("C1:C1"));
        // a setting without texts writes nothing
        assertFalse(TemplateFormulaSettingHelper.updateTemplateFormulaMap(tpl.getFormulaMap(),
                List.of(new TemplateFormulaSettingDto().setRectString("C1:C1"))));
    }

    @Test
    void insertedRowsAndColumnsShiftRectanglesAndDeletedOnesDropOrShrinkThem() {
        // Each row stores its own rectangle as both texts, so after any shift the English prefix
        // still shows which original row a setting came from.
        for (String rect : List.of("A1:A1", "A2:A2", "B2:C4", "E1:E1")) {
            store(rect, ls(rect, rect));
        }
        ITemplateModel tpl = template("A1:A1", "A2:A2", "B2:C4", "E1:E1");

        // Indexes are zero-based, so index 0 is row 1: every rectangle moves down one row, and
        // each id value still names the rectangle it started as.
        adjust(tpl, true, true, 0);
        assertEquals(Set.of("A2:A2", "A3:A3", "B3:C5", "E2:E2"), tpl.getFormulaMap().keySet());
        assertEquals("A1:A1", tpl.getFormulaMap().get("A2:A2").get("id"));
        // rows 2 and 4 deleted: a rectangle starting there drops, one spanning row 4 shrinks
        adjust(tpl, true, false, 1, 3);
        // A3:A3 moves up past deleted row 2 and becomes A2:A2, B3:C5 loses row 4 and moves up to
        // B2:C3, and E2:E2 drops.
        assertEquals(Set.of("A2:A2", "B2:C3"), tpl.getFormulaMap().keySet());
        assertEquals("A2:A2", tpl.getFormulaMap().get("A2:A2").get("id"));
        // Inserting at column index 1, column B, moves B2:C3 to C2:D3 and leaves column A alone.
        adjust(tpl, false, true, 1);
        assertEquals(Set.of("A2:A2", "C2:D3"), tpl.getFormulaMap().keySet());
        // Deleting column A drops A2:A2 and moves C2:D3 back to B2:C3.
        adjust(tpl, false, false, 0);
        assertEquals(Map.of("B2:C3", Map.of("id", "B2:C4")), tpl.getFormulaMap());
        // its last row, then its last column deleted: it shrinks
        adjust(tpl, true, false, 2);
        adjust(tpl, false, false, 2);
        assertEquals(Map.of("B2:B2", Map.of("id", "B2:C4")), tpl.getFormulaMap());

        // Each adjustment also updates the page-cache context: it is flagged as changed and holds
        // only the surviving setting, under its new rectangle but with its original texts.
        TemplateFormulaSettingContext context = TemplateFormulaSettingHelper.getTemplateFormulaSettingContextCache(cache);
        assertTrue(context.getChangedBoolean());
        assertEquals(List.of("B2:B2 B2:C4"), context.getTemplateFormulaSettingDtoList().stream()
                .map(d -> d.getRectString() + " " + d.getPreTextLocaleString().getItem("en_US")).toList());
    }

    private void adjust(ITemplateModel tpl, boolean row, boolean add, Integer... indexes) {
        TemplateFormulaSettingHelper.adjustFormulaSetting(tpl, Arrays.asList(indexes), row, add, cache);
    }

    private static kd.bos.dataentity.entity.DynamicObject store(String rect, ILocaleString pre) {
        return HostData.save(E, "model", M, "template", T, "rect", rect, "pretext", pre, "suftext", null);
    }

    private static TemplateFormulaSettingReturnPojo pojo(String rect, Long id) {
        return new TemplateFormulaSettingReturnPojo()
                .setTemplateFormulaSettingOpenPojo(new TemplateFormulaSettingOpenPojo().setRectString(rect).setIdLong(id));
    }

    private static LocaleString ls(String zh, String en) {
        LocaleString s = new LocaleString();
        s.setItem("zh_CN", zh);
        s.setItem("en_US", en);
        return s;
    }

    /** A template whose formula map holds the rectangles, each value map naming its first rectangle as "id". */
    private static ITemplateModel template(String... rects) {
        DefaultTemplateModel model = new DefaultTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setId(T);
        base.setModelID(M);
        model.setTemplateBaseInfo(base);
        for (String rect : rects) {
            model.getFormulaMap().put(rect, new HashMap<>(Map.of("id", rect)));
        }
        return model;
    }

    /** rect|English prefix|English suffix, sorted */
    private static List<String> rows(long template) {
        // A TreeSet sorts the rendered rows and drops duplicates, so comparing two templates
        // ignores row order.
        TreeSet<String> rows = new TreeSet<>();
        for (var r : BusinessDataServiceHelper.load(E, "", new QFilter("template", "=", template).and("model", "=", M).toArray())) {
            rows.add(r.getString("rect") + "|" + en(r.get("pretext")) + "|" + en(r.get("suftext")));
        }
        return List.copyOf(rows);
    }

    private static String en(Object text) {
        return text == null ? null : ((ILocaleString) text).getItem("en_US");
    }
}

/*
 * Checks the helper for multi-language prefixes and suffixes of dynamic titles in fixed templates.
 * Rows keyed by title number fill a page-cache context, which is edited and then saved as one row
 * for each use of a title in an area. The texts are written back into design and report models in
 * the current language, copied to another template, and fall back to other values when a language
 * has no text. Areas built here give every title its own prefix "p", suffix "s" and range "n:R".
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.HostData;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynLocalStringTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitleReturnPojo;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;

class TemplateTitleHelperTest {

    /**
     * E names the title entity; M and T are the model and template ids that every row and model in
     * these tests share.
     */
    private static final String E = "eb_templatetitle_lang";
    private static final long M = 7L, T = 70L;

    private final IPageCache cache = new FormView("page", null).getPageCache();

    @BeforeEach
    void setUp() {
        HostData.reset();
    }

    @Test
    void titlesEditedOnAPageAreSavedAndShownInTheCurrentLanguage() {
        HostData.save(E, "model", M, "template", T, "number", "t1", "pretext", ls("旧", "old"));
        HostData.save(E, "model", M, "template", T, "number", "t0", "pretext", ls("零", "zero"));
        FixTemplateModel design = template(area("A1:F9", "t1", "t2"));
        List<FixTemplateDynTitle> titles = design.getAreaRanges().get(0).getFixTemplateDynTitle();

        // The result follows the titles in order: t1 has a stored row and shows its texts, while
        // t2 has none and gets a null slot instead of being skipped.
        List<FixTemplateDynLocalStringTitle> shown = TemplateTitleHelper.getFixTemplateDynLocalStringTitleList(cache, M, T, titles);
        assertEquals("old", shown.get(0).getPreTextLocaleString().getItem("en_US"));
        assertNull(shown.get(1));

        // The two lists are paired by position, so the first local-string entry goes to t1 and the
        // second to t2, whose suffix is null.
        TemplateTitleHelper.updateCache(cache, new FixTemplateDynTitleReturnPojo().setFixTemplateDynTitleList(titles)
                .setFixTemplateDynLocalStringTitleList(Arrays.asList(
                        local(ls("前1", "pre1"), ls("后1", "suf1")), local(ls("前2", "pre2"), null))), titles);
        // Each saved row takes its area range and title range from the areas passed in.
        TemplateTitleHelper.saveToDb(TemplateTitleHelper.getTemplateDynTitleContextCache(cache), M, T, design.getAreaRanges());
        // t0 is no title of the template any more; t1 replaced, t2 added
        assertEquals(Map.of("t1", "A1:F9|t1:R|pre1|suf1", "t2", "A1:F9|t2:R|pre2|null"), rows(T));

        TemplateTitleHelper.updateTemplateTitle(design, cache);
        // The design gets Chinese texts because the language has not been switched yet; t2's null
        // suffix leaves its own "s" in place.
        assertEquals("前1 后1|前2 s", texts(design));

        RequestContext.get().setLang(Lang.en_US);
        FixTemplateModel report = template(area("A1:F9", "t1", "t2"));
        // A report model built fresh, without the page cache, picks up the saved English texts.
        assertTrue(TemplateTitleHelper.updateReportTitle(report));
        assertEquals("pre1 suf1|pre2 s", texts(report));

        // The copy maps template T to 71, and the copied rows must match the source rows as rows()
        // renders them.
        TemplateTitleHelper.copyTemplate(M, Map.of(T, 71L));
        assertEquals(rows(T), rows(71L));
    }

    @Test
    void onlyChangedTitlesAreSavedAndOnlyThoseAnAreaStillUses() {
        for (String n : List.of("t1", "t2", "t3")) {
            HostData.save(E, "model", M, "template", T, "number", n, "pretext", ls(n, n + "en"));
        }
        FixTemplateModel tpl = template(area("A1:F9", "t1"), area("H1:K9", "t1", "t3"));
        TemplateTitleHelper.getOrCreateTemplateDynTitleContextCache(cache, M, T);
        TemplateTitleHelper.saveToDb(TemplateTitleHelper.getTemplateDynTitleContextCache(cache), M, T, tpl.getAreaRanges());
        // All three numbers, t2 included, are still stored after this save, although no area uses
        // t2.
        assertEquals(3, rows(T).size());

        // Only after t2 is marked as changed does the next save replace the rows, as the list
        // below shows.
        TemplateTitleHelper.updateTemplateTitleLangDtoCache(cache, Set.of("t2"));
        TemplateTitleHelper.saveToDb(TemplateTitleHelper.getTemplateDynTitleContextCache(cache), M, T, tpl.getAreaRanges());
        // one row per use: t1 in both areas, t3 in the second; t2 is gone
        assertEquals(List.of("A1:F9|t1:R|t1en|null", "H1:K9|t1:R|t1en|null", "H1:K9|t3:R|t3en|null"), rowsList(T));
    }

    @Test
    void missingTextsFallBackToTheDefaultLanguageOrKeepTheTitlesOwn() {
        LocaleString zhOnly = new LocaleString();
        zhOnly.setItem("zh_CN", "仅中文");
        HostData.save(E, "model", M, "template", T, "number", "t1", "pretext", zhOnly);
        HostData.save(E, "model", M, "template", T, "number", "t2", "suftext", ls("后", "after"));
        RequestContext.get().setLang(Lang.en_US);

        // In English, t1's prefix has only a Chinese text and falls back to it; t2 has only a
        // suffix, so its prefix stays "p"; the title with the empty number matches no row and
        // keeps both of its own texts.
        FixTemplateModel report = template(area("A1:F9", "t1", "t2", ""));
        assertTrue(TemplateTitleHelper.updateReportTitle(report));
        assertEquals("仅中文 s|p after|p s", texts(report));

        // Texts reach titles by number, not by position: with the list reversed, t2 still gets
        // "after" and t1 gets the Chinese fallback.
        List<FixTemplateDynTitle> titles = template(area("A1:F9", "t2", "t1")).getAreaRanges().get(0).getFixTemplateDynTitle();
        TemplateTitleHelper.updateMultiLangFixTemplateDynTitle(titles, TemplateTitleHelper.getMultiLangFixTemplateDynTitleMap(M, T));
        assertEquals("p after", titles.get(0).getTitlePrefix() + " " + titles.get(0).getTitleSuffix());
        assertEquals("仅中文 s", titles.get(1).getTitlePrefix() + " " + titles.get(1).getTitleSuffix());
    }

    private static LocaleString ls(String zh, String en) {
        LocaleString s = new LocaleString();
        s.setItem("zh_CN", zh);
        s.setItem("en_US", en);
        return s;
    }

    private static FixTemplateDynLocalStringTitle local(ILocaleString pre, ILocaleString suf) {
        return new FixTemplateDynLocalStringTitle().setPreTextLocaleString(pre).setSufTextLocaleString(suf);
    }

    /** An area whose titles have the given numbers, own prefix "p" and suffix "s", title range "n:R". */
    private static MultiAreaSetting area(String range, String... numbers) {
        MultiAreaSetting area = new MultiAreaSetting();
        area.setAreaRange(range);
        for (String n : numbers) {
            FixTemplateDynTitle title = new FixTemplateDynTitle().setNumberString(n);
            title.setTitleRange(n + ":R");
            title.setTitlePrefix("p");
            title.setTitleSuffix("s");
            area.getFixTemplateDynTitle().add(title);
        }
        return area;
    }

    private static FixTemplateModel template(MultiAreaSetting... areas) {
        FixTemplateModel model = new FixTemplateModel();
        BgTemplate base = new BgTemplate();
        base.setId(T);
        base.setModelID(M);
        model.setTemplateBaseInfo(base);
        model.getAreaRanges().addAll(List.of(areas));
        return model;
    }

    /**
     * Joins each title's prefix and suffix with a space and separates titles with "|", across all
     * areas in order.
     */
    private static String texts(FixTemplateModel model) {
        StringBuilder s = new StringBuilder();
        model.getAreaRanges().forEach(a -> a.getFixTemplateDynTitle().forEach(t ->
                s.append(s.length() == 0 ? "" : "|").append(t.getTitlePrefix()).append(' ').append(t.getTitleSuffix())));
        return s.toString();
    }

    private static List<String> rowsList(long template) {
        return Arrays.stream(BusinessDataServiceHelper.load(E, "", new QFilter("template", "=", template).and("model", "=", M).toArray()))
                .map(TemplateTitleHelperTest::row).sorted().toList();
    }

    /**
     * Rows are keyed by number in a TreeMap, so rows for one number in several areas collapse to a
     * single entry, whereas rowsList keeps every row.
     */
    private static Map<String, String> rows(long template) {
        Map<String, String> rows = new TreeMap<>();
        for (DynamicObject r : BusinessDataServiceHelper.load(E, "", new QFilter("template", "=", template).and("model", "=", M).toArray())) {
            rows.put(r.getString("number"), row(r));
        }
        return rows;
    }

    /** arearange|titlerange|English prefix|English suffix */
    private static String row(DynamicObject r) {
        return r.getString("arearange") + "|" + r.getString("titlerange") + "|" + en(r.get("pretext")) + "|" + en(r.get("suftext"));
    }

    private static String en(Object text) {
        return text == null ? null : ((ILocaleString) text).getItem("en_US");
    }
}

/*
 * Keeps the multi-language prefix and suffix texts of fixed-template dynamic titles in a
 * TemplateDynTitleContext, which is serialized as Base64 into the page cache under the key
 * TEMPLATE_DYN_TITLE_CONTEXT. The context is loaded from TemplateTitleBusinessService on first
 * use, read back by title number to build locale titles, and edited by updateCache and
 * updateTemplateTitleLangDtoCache, which set its changed flag. saveToDb persists a changed context
 * by deleting the stored rows for the model and template, then saving one row per title still
 * referenced by an area setting. Other methods write stored locale values into a template model's
 * title prefixes and suffixes, or clone stored rows from source templates to target templates.
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.ebBusiness.template.multilang.context.TemplateDynTitleContext;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangDto;
import kd.epm.eb.ebBusiness.template.multilang.service.TemplateTitleBusinessService;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynLocalStringTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitleReturnPojo;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TemplateTitleHelper {

    /**
     * Builds a new context and fills its list only when both ids are non-null and non-zero;
     * otherwise the context keeps whatever list its constructor gives it. The result is always
     * cached, so this replaces any context already in the page cache, including one whose changed
     * flag is set.
     */
    public static TemplateDynTitleContext initTemplateTitleContext(final IPageCache pageCache, final Long modelIdLong, final Long templateIdLong) {
        TemplateDynTitleContext templateDynTitleContext = new TemplateDynTitleContext();
        if (ObjUtils.notNullOrZero(modelIdLong) && ObjUtils.notNullOrZero(templateIdLong)) {
            templateDynTitleContext.setTemplateTitleLangDtoList(TemplateTitleBusinessService.getInstance()
                    .loadFixTemplateDynLocalStringTitleList(modelIdLong, templateIdLong));
        }
        return cacheTemplateDynTitleContext(pageCache, templateDynTitleContext);
    }

    /**
     * Returns null when the cache entry is missing or blank, and callers use null to mean that no
     * context exists yet. Otherwise it returns a freshly deserialized object, so edits to it only
     * last once they are written back with cacheTemplateDynTitleContext.
     */
    public static TemplateDynTitleContext getTemplateDynTitleContextCache(final IPageCache pageCache) {
        String contentString = pageCache.get("TEMPLATE_DYN_TITLE_CONTEXT");
        if (StringUtils.isBlank(contentString)) {
            return null;
        }
        return (TemplateDynTitleContext) SerializationUtils.deSerializeFromBase64(contentString);
    }

    /**
     * A null context is not written, so the value already cached stays in place. Otherwise the
     * whole context is serialized again, so the cache holds its state as of this call.
     */
    public static TemplateDynTitleContext cacheTemplateDynTitleContext(final IPageCache pageCache,
                                                                       final TemplateDynTitleContext templateDynTitleContext) {
        if (templateDynTitleContext == null) {
            return null;
        }

        pageCache.put("TEMPLATE_DYN_TITLE_CONTEXT", SerializationUtils.serializeToBase64(templateDynTitleContext));
        return templateDynTitleContext;
    }

    /**
     * Tries the cache first and calls the business service through initTemplateTitleContext only
     * on a miss. That call then caches the loaded context.
     */
    public static TemplateDynTitleContext getOrCreateTemplateDynTitleContextCache(final IPageCache pageCache,
                                                                                  final Long modelIdLong,
                                                                                  final Long templateIdLong) {
        TemplateDynTitleContext templateDynTitleContext = getTemplateDynTitleContextCache(pageCache);
        if (templateDynTitleContext != null) {
            return templateDynTitleContext;
        }

        return initTemplateTitleContext(pageCache, modelIdLong, templateIdLong);
    }

    /**
     * Builds a list aligned by position with the input, holding one entry per input title and null
     * where a title has a blank number or no stored texts. Example: titles numbered A, blank and
     * C, with stored texts only for A, give [textA, null, null]. When either list is empty the
     * result is an empty list rather than a list of nulls. The context is looked up, and cached if
     * missing, before the input is checked.
     */
    public static List<FixTemplateDynLocalStringTitle> getFixTemplateDynLocalStringTitleList(final IPageCache pageCache,
                                                                                              final Long modelIdLong,
                                                                                              final Long templateIdLong,
                                                                                              final List<FixTemplateDynTitle> fixTemplateDynTitleList) {
        TemplateDynTitleContext templateDynTitleContext = getOrCreateTemplateDynTitleContextCache(pageCache, modelIdLong, templateIdLong);
        if (CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
            return Collections.emptyList();
        }

        if (CollectionUtils.isEmpty(templateDynTitleContext.getTemplateTitleLangDtoList())) {
            return Collections.emptyList();
        }

        // When two DTOs share a number, the merge function keeps the first one.
        Map<String, TemplateTitleLangCoreDto> templateTitleLangDtoMap = templateDynTitleContext.getTemplateTitleLangDtoList().stream()
                .collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));

        List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList = new ArrayList<>(16);
        for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
            if (StringUtils.isBlank(fixTemplateDynTitle.getNumberString())) {
                fixTemplateDynLocalStringTitleList.add(null);
                continue;
            }

            TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangDtoMap.get(fixTemplateDynTitle.getNumberString());
            if (templateTitleLangCoreDto == null) {
                fixTemplateDynLocalStringTitleList.add(null);
                continue;
            }

            fixTemplateDynLocalStringTitleList.add(convertToFixTemplateDynLocalStringTitle(templateTitleLangCoreDto));
        }
        return fixTemplateDynLocalStringTitleList;
    }

    /**
     * Only the prefix and suffix locale strings are carried over. The number and the ranges are
     * not set on the result.
     */
    public static FixTemplateDynLocalStringTitle convertToFixTemplateDynLocalStringTitle(final TemplateTitleLangCoreDto templateTitleLangCoreDto) {
        FixTemplateDynLocalStringTitle fixTemplateDynLocalStringTitle = new FixTemplateDynLocalStringTitle();
        fixTemplateDynLocalStringTitle.setPreTextLocaleString(templateTitleLangCoreDto.getPreTextLocaleString());
        fixTemplateDynLocalStringTitle.setSufTextLocaleString(templateTitleLangCoreDto.getSufTextLocaleString());
        return fixTemplateDynLocalStringTitle;
    }

    /**
     * Replaces the cached entries for titles that were edited. Entries whose numbers appear in
     * oldFixTemplateDynTitleList are dropped, then one entry per title in the returned pojo is
     * appended. The changed flag is set even when the texts are the same. Nothing happens when no
     * context is cached.
     */
    public static void updateCache(final IPageCache pageCache,
                                   final FixTemplateDynTitleReturnPojo fixTemplateDynTitleReturnPojo,
                                   final List<FixTemplateDynTitle> oldFixTemplateDynTitleList) {
        TemplateDynTitleContext templateDynTitleContextCache = getTemplateDynTitleContextCache(pageCache);
        if (templateDynTitleContextCache == null) {
            return;
        }

        templateDynTitleContextCache.setChangedBoolean(true);

        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();

        // Filtering is skipped when either list is empty. In that case new entries are appended to
        // the existing list, which may be null.
        if (CollectionUtils.isNotEmpty(oldFixTemplateDynTitleList)
                && CollectionUtils.isNotEmpty(templateDynTitleContextCache.getTemplateTitleLangDtoList())) {
            Set<String> oldNumberStringSet = oldFixTemplateDynTitleList.stream()
                    .map(FixTemplateDynTitle::getNumberString)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toSet());
            // A new filtered list replaces the cached one. The local variable now points to that
            // list, so the addAll below fills the list held by the context.
            templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList().stream()
                    .filter(item -> !oldNumberStringSet.contains(item.getNumberString()))
                    .collect(Collectors.toList());
            templateDynTitleContextCache.setTemplateTitleLangDtoList(templateTitleLangCoreDtoList);
        }

        List<FixTemplateDynTitle> fixTemplateDynTitleList = fixTemplateDynTitleReturnPojo.getFixTemplateDynTitleList();
        // The context is written back even when there are no new titles, so the removal of the old
        // entries and the changed flag are kept.
        if (CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
            cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
            return;
        }

        List<TemplateTitleLangCoreDto> cacheTemplateTitleLangCoreDtoList = new ArrayList<>(fixTemplateDynTitleList.size());

        List<FixTemplateDynLocalStringTitle> fixTemplateDynLocalStringTitleList = fixTemplateDynTitleReturnPojo.getFixTemplateDynLocalStringTitleList();

        // Locale titles are matched to titles by index. When getIndexTarget gives null for index
        // i, the DTO carries only the number and no prefix or suffix text.
        for (int i = 0; i < fixTemplateDynTitleList.size(); i++) {
            FixTemplateDynTitle fixTemplateDynTitle = fixTemplateDynTitleList.get(i);
            TemplateTitleLangCoreDto templateTitleLangCoreDto = new TemplateTitleLangCoreDto();
            templateTitleLangCoreDto.setNumberString(fixTemplateDynTitle.getNumberString());

            FixTemplateDynLocalStringTitle fixTemplateDynLocalStringTitle = LambdaUtils.getIndexTarget(
                    fixTemplateDynLocalStringTitleList, i);
            if (fixTemplateDynLocalStringTitle != null) {
                templateTitleLangCoreDto.setPreTextLocaleString(fixTemplateDynLocalStringTitle.getPreTextLocaleString());
                templateTitleLangCoreDto.setSufTextLocaleString(fixTemplateDynLocalStringTitle.getSufTextLocaleString());
            }

            cacheTemplateTitleLangCoreDtoList.add(templateTitleLangCoreDto);
        }

        // Handles a context whose list was null. The new list is attached to the context before
        // addAll, so the appended entries end up inside the cached context.
        if (templateTitleLangCoreDtoList == null) {
            templateTitleLangCoreDtoList = new ArrayList<>(cacheTemplateTitleLangCoreDtoList.size());
            templateDynTitleContextCache.setTemplateTitleLangDtoList(templateTitleLangCoreDtoList);
        }
        templateTitleLangCoreDtoList.addAll(cacheTemplateTitleLangCoreDtoList);
        cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
    }

    /**
     * Writes to the database only when the context is marked changed. The cached list is detached
     * and rebuilt so that it keeps only DTOs whose numbers are referenced by a title in some area
     * setting. Each such reference becomes a row that also carries the area range and the title
     * range. The context object is changed here but is not written back to the page cache.
     */
    public static void saveToDb(final TemplateDynTitleContext templateDynTitleContextCache,
                                final Long modelIdLong,
                                final Long templateIdLong,
                                final List<IMultiAreaSetting> areaSettingList) {
        if (templateDynTitleContextCache == null
                || !Boolean.TRUE.equals(templateDynTitleContextCache.getChangedBoolean())) {
            return;
        }

        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();
        // Clearing the list first means that if either list is empty, the context ends with a null
        // list, while the delete below still removes every stored row.
        templateDynTitleContextCache.setTemplateTitleLangDtoList(null);

        List<TemplateTitleLangDto> needSaveTemplateTitleLangCoreDtoList = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(templateTitleLangCoreDtoList) && CollectionUtils.isNotEmpty(areaSettingList)) {
            Map<String, TemplateTitleLangCoreDto> templateTitleLangCoreDtoMap = templateTitleLangCoreDtoList.stream()
                    .collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));

            List<TemplateTitleLangCoreDto> usefulTemplateTitleLangCoreDtoList = new ArrayList<>(16);

            for (IMultiAreaSetting areaSetting : areaSettingList) {
                List<FixTemplateDynTitle> fixTemplateDynTitleList = areaSetting.getFixTemplateDynTitle();
                if (CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
                    continue;
                }

                for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
                    if (StringUtils.isBlank(fixTemplateDynTitle.getNumberString())) {
                        continue;
                    }
                    TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangCoreDtoMap.get(fixTemplateDynTitle.getNumberString());

                    if (templateTitleLangCoreDto == null) {
                        continue;
                    }

                    // A DTO referenced by several titles or areas is added once per reference.
                    // Example: number N used in two area settings adds two rows with different
                    // area ranges, and N appears twice in the kept list.
                    usefulTemplateTitleLangCoreDtoList.add(templateTitleLangCoreDto);
                    TemplateTitleLangDto templateTitleLangDto = new TemplateTitleLangDto();
                    templateTitleLangDto.setNumberString(fixTemplateDynTitle.getNumberString());
                    templateTitleLangDto.setAreaRangeString(areaSetting.getAreaRange());
                    templateTitleLangDto.setTitleRangeString(fixTemplateDynTitle.getTitleRange());
                    templateTitleLangDto.setPreTextLocaleString(templateTitleLangCoreDto.getPreTextLocaleString());
                    templateTitleLangDto.setSufTextLocaleString(templateTitleLangCoreDto.getSufTextLocaleString());
                    needSaveTemplateTitleLangCoreDtoList.add(templateTitleLangDto);
                }
            }

            templateDynTitleContextCache.setTemplateTitleLangDtoList(usefulTemplateTitleLangCoreDtoList);
        }

        // The delete runs even when nothing is left to save, so a changed context with no
        // referenced titles clears the stored rows for this model and template.
        TemplateTitleBusinessService.getInstance().delete(modelIdLong, templateIdLong);

        if (CollectionUtils.isNotEmpty(needSaveTemplateTitleLangCoreDtoList)) {
            TemplateTitleBusinessService.getInstance().save(modelIdLong, templateIdLong, needSaveTemplateTitleLangCoreDtoList);
        }

        // The flag is reset only after the writes, so a later call with the same object does not
        // persist again unless something marks it changed.
        templateDynTitleContextCache.setChangedBoolean(false);
    }

    /**
     * Needs a model id, a template id and at least one area range. The texts are reloaded through
     * initTemplateTitleContext, which also replaces the context in the page cache, and are then
     * written into the model's titles.
     */
    public static void updateTemplateTitle(final ITemplateModel templateModel, final IPageCache pageCache) {
        if (templateModel == null
                || templateModel.getTemplateBaseInfo() == null
                || ObjUtils.nullOrZero(templateModel.getModelId())
                || ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId())
                || CollectionUtils.isEmpty(templateModel.getAreaRanges())) {
            return;
        }

        // Any unsaved edits in the cached context are overwritten by this reload.
        TemplateDynTitleContext templateDynTitleContext = initTemplateTitleContext(
                pageCache, templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());

        if (CollectionUtils.isEmpty(templateDynTitleContext.getTemplateTitleLangDtoList())) {
            return;
        }

        updateTitle(templateModel, templateDynTitleContext.getTemplateTitleLangDtoList());
    }

    /**
     * Uses the same guard as updateTemplateTitle but reads through
     * queryFixTemplateDynLocalStringTitleList and leaves the page cache alone. Returns true only
     * when stored texts were found and applied.
     */
    public static boolean updateReportTitle(final ITemplateModel templateModel) {
        if (templateModel == null
                || templateModel.getTemplateBaseInfo() == null
                || ObjUtils.nullOrZero(templateModel.getModelId())
                || ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId())
                || CollectionUtils.isEmpty(templateModel.getAreaRanges())) {
            return false;
        }

        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList = TemplateTitleBusinessService.getInstance()
                .queryFixTemplateDynLocalStringTitleList(templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());

        if (CollectionUtils.isEmpty(templateTitleLangCoreDtoList)) {
            return false;
        }

        updateTitle(templateModel, templateTitleLangCoreDtoList);

        return true;
    }

    /**
     * Sets each matching title's prefix and suffix to the getLocaleValue of the stored locale
     * strings. A null locale string leaves the existing text as it is, and titles with no stored
     * entry are not changed. Unlike updateMultiLangFixTemplateDynTitle, blank numbers are not
     * checked here; only the map lookup decides.
     */
    public static void updateTitle(final ITemplateModel templateModel,
                                   final List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList) {
        Map<String, TemplateTitleLangCoreDto> templateTitleLangDtoMap = templateTitleLangCoreDtoList.stream()
                .collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));

        List<IMultiAreaSetting> areaRangeList = templateModel.getAreaRanges();
        if (CollectionUtils.isEmpty(areaRangeList)) {
            return;
        }

        for (IMultiAreaSetting areaRange : areaRangeList) {
            List<FixTemplateDynTitle> fixTemplateDynTitleList = areaRange.getFixTemplateDynTitle();
            if (CollectionUtils.isEmpty(fixTemplateDynTitleList)) {
                continue;
            }

            for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
                TemplateTitleLangCoreDto templateTitleLangCoreDto = templateTitleLangDtoMap.get(fixTemplateDynTitle.getNumberString());
                if (templateTitleLangCoreDto == null) {
                    continue;
                }

                if (templateTitleLangCoreDto.getPreTextLocaleString() != null) {
                    fixTemplateDynTitle.setTitlePrefix(templateTitleLangCoreDto.getPreTextLocaleString().getLocaleValue());
                }

                if (templateTitleLangCoreDto.getSufTextLocaleString() != null) {
                    fixTemplateDynTitle.setTitleSuffix(templateTitleLangCoreDto.getSufTextLocaleString().getLocaleValue());
                }
            }
        }
    }

    /**
     * Removes cached DTOs whose numbers are in the given set. The context is flagged changed and
     * written back only when at least one entry matched, so a call with no matches leaves both the
     * cache and the flag as they were.
     */
    public static void updateTemplateTitleLangDtoCache(final IPageCache pageCache, final Set<String> needDeleteTitleNumberStringSet) {
        if (CollectionUtils.isEmpty(needDeleteTitleNumberStringSet)) {
            return;
        }

        TemplateDynTitleContext templateDynTitleContextCache = getTemplateDynTitleContextCache(pageCache);
        if (templateDynTitleContextCache == null) {
            return;
        }

        List<TemplateTitleLangCoreDto> templateTitleLangDtoList = templateDynTitleContextCache.getTemplateTitleLangDtoList();
        if (CollectionUtils.isEmpty(templateTitleLangDtoList)) {
            return;
        }

        // The predicate selects the entries to delete. The left list is checked for matches and
        // the right list becomes the new cached list.
        Pair<List<TemplateTitleLangCoreDto>, List<TemplateTitleLangCoreDto>> matchedAndNotMatchedListPair =
                LambdaUtils.getMatchedAndNotMatchedListPair(templateTitleLangDtoList,
                        item -> needDeleteTitleNumberStringSet.contains(item.getNumberString()));

        if (CollectionUtils.isEmpty(matchedAndNotMatchedListPair.getLeft())) {
            return;
        }

        templateDynTitleContextCache.setTemplateTitleLangDtoList(matchedAndNotMatchedListPair.getRight());
        templateDynTitleContextCache.setChangedBoolean(true);
        cacheTemplateDynTitleContext(pageCache, templateDynTitleContextCache);
    }

    /**
     * Reads the stored texts directly from the service, keyed by number, with the first entry kept
     * on duplicates. The result is empty when either id is null or zero, or when nothing is
     * stored. Calling this once and then updateMultiLangFixTemplateDynTitle lets many title lists
     * share a single query.
     */
    public static Map<String, TemplateTitleLangCoreDto> getMultiLangFixTemplateDynTitleMap(final Long modelIdLong, final Long templateIdLong) {
        if (ObjUtils.nullOrZero(modelIdLong) || ObjUtils.nullOrZero(templateIdLong)) {
            return Collections.emptyMap();
        }

        List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList =
                TemplateTitleBusinessService.getInstance().queryFixTemplateDynLocalStringTitleList(modelIdLong, templateIdLong);
        if (CollectionUtils.isEmpty(templateTitleLangCoreDtoList)) {
            return Collections.emptyMap();
        }

        return templateTitleLangCoreDtoList.stream()
                .collect(Collectors.toMap(TemplateTitleLangCoreDto::getNumberString, item -> item, (v1, v2) -> v1));
    }

    /**
     * Updates the given titles in place. Titles with a blank or unknown number are skipped, and a
     * null locale string leaves the existing prefix or suffix.
     */
    public static void updateMultiLangFixTemplateDynTitle(final List<FixTemplateDynTitle> fixTemplateDynTitleList,
                                                          final Map<String, TemplateTitleLangCoreDto> multiLangFixTemplateDynTitleMap) {
        if (CollectionUtils.isEmpty(fixTemplateDynTitleList)
                || MapUtils.isEmpty(multiLangFixTemplateDynTitleMap)) {
            return;
        }

        for (FixTemplateDynTitle fixTemplateDynTitle : fixTemplateDynTitleList) {
            String numberString = fixTemplateDynTitle.getNumberString();
            if (StringUtils.isBlank(numberString)) {
                continue;
            }

            TemplateTitleLangCoreDto templateTitleLangCoreDto = multiLangFixTemplateDynTitleMap.get(numberString);
            if (templateTitleLangCoreDto == null) {
                continue;
            }

            if (templateTitleLangCoreDto.getPreTextLocaleString() != null) {
                fixTemplateDynTitle.setTitlePrefix(templateTitleLangCoreDto.getPreTextLocaleString().getLocaleValue());
            }

            if (templateTitleLangCoreDto.getSufTextLocaleString() != null) {
                fixTemplateDynTitle.setTitleSuffix(templateTitleLangCoreDto.getSufTextLocaleString().getLocaleValue());
            }
        }
    }

    /**
     * Copies the eb_templatetitle_lang rows of each source template to its mapped target template
     * in the same model, giving each copy a new global id. Source rows are not touched, and rows
     * that already exist for a target are not removed first.
     */
    public static void copyTemplate(final Long modelIdLong, final Map<Long, Long> sourceToTargetTemplateIdMap) {
        if (ObjUtils.nullOrZero(modelIdLong) || MapUtils.isEmpty(sourceToTargetTemplateIdMap)) {
            return;
        }

        // Only these fields are loaded. A new column has to be listed here and also copied in the
        // loop below.
        final String selectPropertiesString = String.join(",", "template.id", "pretext",
                "suftext", "arearange", "titlerange",
                "number");

        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "in", sourceToTargetTemplateIdMap.keySet());

        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load(
                "eb_templatetitle_lang",
                selectPropertiesString,
                qFilter.toArray());
        if (ArrayUtils.isEmpty(dynamicObjectArray)) {
            return;
        }

        List<DynamicObject> newDynamicObjectList = new ArrayList<>(dynamicObjectArray.length);

        for (DynamicObject dynamicObject : dynamicObjectArray) {
            // The source template id read from each row selects its target. Rows whose target id
            // is null or zero are skipped.
            Long targetTemplateIdLong = sourceToTargetTemplateIdMap.get(dynamicObject.getLong("template.id"));
            if (ObjUtils.nullOrZero(targetTemplateIdLong)) {
                continue;
            }

            DynamicObject newDynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templatetitle_lang");
            newDynamicObjectList.add(newDynamicObject);

            newDynamicObject.set("id", GlobalIdUtil.genGlobalLongId());
            newDynamicObject.set("model", modelIdLong);
            newDynamicObject.set("template", targetTemplateIdLong);
            newDynamicObject.set("pretext", dynamicObject.get("pretext"));
            newDynamicObject.set("suftext", dynamicObject.get("suftext"));
            newDynamicObject.set("arearange", dynamicObject.get("arearange"));
            newDynamicObject.set("titlerange", dynamicObject.get("titlerange"));
            newDynamicObject.set("number", dynamicObject.get("number"));
        }

        if (CollectionUtils.isEmpty(newDynamicObjectList)) {
            return;
        }

        // Every new object was created for the same entity, so the type of the first one is used
        // for a single batch save. The empty check above makes sure get(0) exists.
        BusinessDataServiceHelper.save(newDynamicObjectList.get(0).getDynamicObjectType(), newDynamicObjectList.toArray());
    }
}

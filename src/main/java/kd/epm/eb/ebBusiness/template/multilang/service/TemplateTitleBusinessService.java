/*
 * Reads, writes and deletes the multi-language title rows of entity eb_templatetitle_lang, each
 * tied to a model and a template and holding a number plus prefix and suffix locale texts. The two
 * readers differ only in using an entity load or a plain query; both map rows through
 * convertToTemplateDynTitleDto into TemplateTitleLangCoreDto. save takes TemplateTitleLangDto
 * items and also stores area and title ranges, which neither reader fetches. delete and
 * deleteCollection clear a model's rows for the given templates.
 */
package kd.epm.eb.ebBusiness.template.multilang.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangDto;

/**
 * Description: 标题设置-多语言
 */
public final class TemplateTitleBusinessService {
    private static class InnerClass {
        /**
         * The JVM initializes this holder once, on the first getInstance call, which creates the
         * shared instance.
         */
        private static final TemplateTitleBusinessService instance = new TemplateTitleBusinessService();
    }
    public static TemplateTitleBusinessService getInstance() {
        return InnerClass.instance;
    }
    private TemplateTitleBusinessService() {
    }

    /**
     * Loads number, pretext and suftext for rows matching both model and template; the result is
     * empty when none match.
     */
    public List<TemplateTitleLangCoreDto> loadFixTemplateDynLocalStringTitleList(Long modelIdLong, Long templateIdLong) {
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "=", templateIdLong);
        String fieldString = String.join(",", "number", "pretext", "suftext");
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load("eb_templatetitle_lang", fieldString, qFilter.toArray());
        return Arrays.stream(dynamicObjectArray)
                .map(this::convertToTemplateDynTitleDto)
                .collect(Collectors.toList());
    }
    /**
     * Copies number, then sets each locale text by type: a String becomes a new LocaleString, an
     * ILocaleString is kept, and null or any other type leaves the field unset, so one converter
     * handles rows from both load and query.
     */
    public TemplateTitleLangCoreDto convertToTemplateDynTitleDto(DynamicObject dynamicObject) {
        TemplateTitleLangCoreDto templateTitleLangCoreDto = new TemplateTitleLangCoreDto();
        templateTitleLangCoreDto.setNumberString(dynamicObject.getString("number"));
        Object pretextObject = dynamicObject.get("pretext");
        if (null != pretextObject) {
            if (pretextObject instanceof String) {
                templateTitleLangCoreDto.setPreTextLocaleString(new LocaleString((String) pretextObject));
            } else if (pretextObject instanceof ILocaleString) {
                templateTitleLangCoreDto.setPreTextLocaleString((ILocaleString) pretextObject);
            }
        }

        Object suftextObject = dynamicObject.get("suftext");
        if (null != suftextObject) {
            if (suftextObject instanceof String) {
                templateTitleLangCoreDto.setSufTextLocaleString(new LocaleString((String) suftextObject));
            } else if (suftextObject instanceof ILocaleString) {
                templateTitleLangCoreDto.setSufTextLocaleString((ILocaleString) suftextObject);
            }
        }
        return templateTitleLangCoreDto;
    }
    public void delete(Long modelIdLong, Long templateIdLong) {
        // Wraps the one template id in a list so single and bulk deletes build the same filter.
        deleteCollection(modelIdLong, Lists.newArrayList(templateIdLong));
    }
    public void deleteCollection(Long modelIdLong, Collection<Long> templateIdLongCollection) {
        // Both conditions must hold, so rows of the same templates under other models survive.
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "in", templateIdLongCollection);
        DeleteServiceHelper.delete("eb_templatetitle_lang", qFilter.toArray());
    }

    /**
     * Every row gets a fresh id from GlobalIdUtil, so each call inserts new records rather than
     * updating earlier ones; saving the same list twice leaves two sets of rows unless the first
     * set is deleted.
     */
    public void save(Long modelIdLong, Long templateIdLong, List<TemplateTitleLangDto> templateTitleLangCoreDtoList) {
        DynamicObject[] dynamicObjectArray = templateTitleLangCoreDtoList.stream().map(item -> {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templatetitle_lang");
            dynamicObject.set("id", GlobalIdUtil.genGlobalLongId());
            dynamicObject.set("model", modelIdLong);
            dynamicObject.set("template", templateIdLong);
            dynamicObject.set("number", item.getNumberString());
            // The area and title ranges are written here but are not among the fields either
            // reader selects.
            dynamicObject.set("arearange", item.getAreaRangeString());
            dynamicObject.set("titlerange", item.getTitleRangeString());
            dynamicObject.set("pretext", item.getPreTextLocaleString());
            dynamicObject.set("suftext", item.getSufTextLocaleString());
            return dynamicObject;
        }).toArray(DynamicObject[]::new);
        SaveServiceHelper.save(dynamicObjectArray);
    }
    public List<TemplateTitleLangCoreDto> queryFixTemplateDynLocalStringTitleList(Long modelIdLong, Long templateIdLong) {
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "=", templateIdLong);
        String fieldString = String.join(",", "number", "pretext", "suftext");
        // Same filter and fields as the load variant, but returned as plain query rows rather than
        // entity objects.
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("eb_templatetitle_lang", fieldString, qFilter.toArray());
        return dynamicObjectCollection.stream()
                .map(this::convertToTemplateDynTitleDto)
                .collect(Collectors.toList());
    }
}

/*
 * Reads, writes and deletes the multi-language formula-setting rows of entity
 * eb_templateformula_lang, each tied to a model and a template and holding an id, a rect string
 * and prefix and suffix locale texts. Both readers filter on model and template and pass each row
 * through convertToTemplateFormulaSettingDto; one loads entity objects, the other runs a plain
 * query. save writes DTOs back under a given model and template, keeping each DTO's own id, while
 * delete and deleteCollection remove a model's rows for one or several templates.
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
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateFormulaSettingDto;

/**
 * Description: 模板-公式设置-多语言
 */
public final class TemplateFormulaSettingBusinessService {
    private static class InnerClass {
        /**
         * Held in a nested class so the JVM creates the single instance only when getInstance
         * first touches InnerClass.
         */
        private static final TemplateFormulaSettingBusinessService instance = new TemplateFormulaSettingBusinessService();
    }

    public static TemplateFormulaSettingBusinessService getInstance() {
        return InnerClass.instance;
    }

    private TemplateFormulaSettingBusinessService() {
    }

    /**
     * Returns one DTO per row whose model and template both match, or an empty list when none do;
     * only id, rect, pretext and suftext are loaded.
     */
    public List<TemplateFormulaSettingDto> getTemplateFormulaSettingDtoList(Long modelIdLong, Long templateIdLong) {
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "=", templateIdLong);
        String fieldString = String.join(",", "id", "rect", "pretext", "suftext");
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load("eb_templateformula_lang", fieldString, qFilter.toArray());
        return Arrays.stream(dynamicObjectArray)
                .map(this::convertToTemplateFormulaSettingDto)
                .collect(Collectors.toList());
    }

    /**
     * Copies id and rect directly, then fills pretext and suftext by type: a plain String is
     * wrapped in a new LocaleString, an ILocaleString is used as is, and null or any other type
     * leaves that DTO field unset. Accepting both types lets the same converter serve rows from
     * load and from query.
     */
    public TemplateFormulaSettingDto convertToTemplateFormulaSettingDto(DynamicObject loadDynamicObject) {
        TemplateFormulaSettingDto templateFormulaSettingDto = new TemplateFormulaSettingDto();

        templateFormulaSettingDto.setIdLong(loadDynamicObject.getLong("id"));
        templateFormulaSettingDto.setRectString(loadDynamicObject.getString("rect"));

        Object pretextObject = loadDynamicObject.get("pretext");
        if (null != pretextObject) {
            if (pretextObject instanceof String) {
                templateFormulaSettingDto.setPreTextLocaleString(new LocaleString((String) pretextObject));
            } else if (pretextObject instanceof ILocaleString) {
                templateFormulaSettingDto.setPreTextLocaleString((ILocaleString) pretextObject);
            }
        }

        Object suftextObject = loadDynamicObject.get("suftext");
        if (null != suftextObject) {
            if (suftextObject instanceof String) {
                templateFormulaSettingDto.setSufTextLocaleString(new LocaleString((String) suftextObject));
            } else if (suftextObject instanceof ILocaleString) {
                templateFormulaSettingDto.setSufTextLocaleString((ILocaleString) suftextObject);
            }
        }

        return templateFormulaSettingDto;
    }

    public void delete(Long modelIdLong, Long templateIdLong) {
        // Wraps the single template id in a list so single and bulk deletes share one filter.
        deleteCollection(modelIdLong, Lists.newArrayList(templateIdLong));
    }

    public void deleteCollection(Long modelIdLong, Collection<Long> templateIdLongCollection) {
        // A row must match the model and any of the given templates; rows of those templates under
        // another model are kept.
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "in", templateIdLongCollection);
        DeleteServiceHelper.delete("eb_templateformula_lang", qFilter.toArray());
    }

    /**
     * Builds one new entity object per DTO, stamped with the given model and template, and saves
     * them all in one call. The id comes from the DTO, so the rows keep the ids they were read
     * with.
     */
    public void save(Long modelIdLong, Long templateIdLong, List<TemplateFormulaSettingDto> templateFormulaSettingDtoList) {
        DynamicObject[] dynamicObjectArray = templateFormulaSettingDtoList.stream().map(item -> {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templateformula_lang");
            dynamicObject.set("id", item.getIdLong());
            dynamicObject.set("model", modelIdLong);
            dynamicObject.set("template", templateIdLong);
            dynamicObject.set("rect", item.getRectString());
            dynamicObject.set("pretext", item.getPreTextLocaleString());
            dynamicObject.set("suftext", item.getSufTextLocaleString());
            return dynamicObject;
        }).toArray(DynamicObject[]::new);
        SaveServiceHelper.save(dynamicObjectArray);
    }

    public List<TemplateFormulaSettingDto> getCurrentLangTemplateFormulaSettingDtoList(Long modelIdLong, Long templateIdLong) {
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "=", templateIdLong);
        String fieldString = String.join(",", "id", "rect", "pretext", "suftext");
        // query returns plain rows rather than entity objects; the converter's String branch
        // covers locale fields that arrive as plain text.
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("eb_templateformula_lang", fieldString, qFilter.toArray());
        return dynamicObjectCollection.stream()
                .map(this::convertToTemplateFormulaSettingDto)
                .collect(Collectors.toList());
    }
}

/*
 * Keeps per-rectangle prefix and suffix text settings for a template's cell formulas in a page
 * cache, saves them to the database and applies them to a template's formula map. A context
 * holding a list of settings is stored in the page cache under one fixed key. The init,
 * get-or-create and update methods read that context, change it and write it back, and the update
 * methods do nothing unless a context was cached first. Edits only set the changed flag; saveToDb
 * later deletes the stored rows for the model and template and saves the list again, dropping
 * rectangles no longer in the formula map. On row or column insert and delete, dealRow and dealCol
 * work out which rectangle keys move or go away, and updateRect applies this to both the formula
 * map and the cached settings.
 */
package kd.epm.eb.ebBusiness.template.multilang.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.template.pojo.TemplateFormulaSettingOpenPojo;
import kd.epm.eb.common.template.pojo.TemplateFormulaSettingReturnPojo;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.ebBusiness.template.multilang.context.TemplateFormulaSettingContext;
import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateFormulaSettingDto;
import kd.epm.eb.ebBusiness.template.multilang.service.TemplateFormulaSettingBusinessService;
import kd.epm.eb.spread.template.ITemplateModel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TemplateFormulaSettingHelper {

    /**
     * 初始化模板单元格公式设置缓存
     * @param pageCache 不能为空
     * @param modelIdLong 可能为空
     * @param templateIdLong 可能为空
     */
    public static TemplateFormulaSettingContext initTemplateFormulaSettingContextCache(IPageCache pageCache, Long modelIdLong, Long templateIdLong) {
        // A fresh context is always built and cached, so any context already in the page cache,
        // with its unsaved edits, is replaced.
        TemplateFormulaSettingContext templateFormulaSettingContext = new TemplateFormulaSettingContext();
        // Settings are loaded only when both ids are non-null and non-zero; otherwise the cached
        // context has no list, and the methods below treat a missing or empty list as nothing to
        // do.
        if (ObjUtils.notNullOrZero(modelIdLong) && ObjUtils.notNullOrZero(templateIdLong)) {
            List<TemplateFormulaSettingDto> templateFormulaSettingDtoList = TemplateFormulaSettingBusinessService.getInstance().getTemplateFormulaSettingDtoList(modelIdLong, templateIdLong);
            templateFormulaSettingContext.setTemplateFormulaSettingDtoList(templateFormulaSettingDtoList);
        }
        cacheTemplateFormulaSettingContext(pageCache, templateFormulaSettingContext);
        return templateFormulaSettingContext;
    }

    /**
     * 缓存模板单元格公式设置
     * @param pageCache
     * @param templateFormulaSettingContext pageCache不能为空, templateFormulaSettingContext可以为空
     */
    public static void cacheTemplateFormulaSettingContext(IPageCache pageCache, TemplateFormulaSettingContext templateFormulaSettingContext) {
        if (templateFormulaSettingContext == null) {
            return;
        }
        // The context is stored as the string from serializeToBase64 under the key that
        // getTemplateFormulaSettingContextCache reads; changes to a context taken from the cache
        // reach it again only through this method.
        pageCache.put("TEMPLATE_FORMULA_SETTING_CONTEXT_CACHE", SerializationUtils.serializeToBase64(templateFormulaSettingContext));
    }

    /**
     * 获取缓存的模板单元格公式设置, 可能没有
     * @param pageCache
     */
    public static TemplateFormulaSettingContext getTemplateFormulaSettingContextCache(IPageCache pageCache) {
        String contentString = pageCache.get("TEMPLATE_FORMULA_SETTING_CONTEXT_CACHE");
        // A blank or absent entry means nothing was cached yet;
        // updateTemplateFormulaSettingContextCache then does nothing, while getOrCreate builds a
        // context.
        if (StringUtils.isBlank(contentString)) {
            return null;
        }
        return (TemplateFormulaSettingContext) SerializationUtils.deSerializeFromBase64(contentString);
    }

    /**
     * 获取或者新建模板单元格公式设置
     * @param pageCache
     * @param modelIdLong
     * @param templateIdLong
     */
    public static TemplateFormulaSettingContext getOrCreateTemplateFormulaSettingContextCache(IPageCache pageCache, Long modelIdLong, Long templateIdLong) {
        // A cached context is returned as it is, even if it was built for other ids; the ids are
        // used only when nothing is cached.
        TemplateFormulaSettingContext templateFormulaSettingContextCache = getTemplateFormulaSettingContextCache(pageCache);
        if (templateFormulaSettingContextCache != null) {
            return templateFormulaSettingContextCache;
        }
        return initTemplateFormulaSettingContextCache(pageCache, modelIdLong, templateIdLong);
    }

    public static Map<String, String> getOldFlowFormulaMap(TemplateFormulaSettingReturnPojo templateFormulaSettingReturnPojo) {
        // For a clear request the map holds only clear=true; otherwise it holds formulaType, which
        // is put even when null, plus preText and sufText only when those texts are set.
        Map<String, String> oldFlowFormulaMap = Maps.newHashMapWithExpectedSize(3);
        // 如果是清除公式, 则返回
        if (Boolean.TRUE.equals(templateFormulaSettingReturnPojo.getClearBoolean())) {
            oldFlowFormulaMap.put("clear", "true");
            return oldFlowFormulaMap;
        }
        // 公式类型
        oldFlowFormulaMap.put("formulaType", templateFormulaSettingReturnPojo.getFormulaType());
        // 前缀文本
        if (templateFormulaSettingReturnPojo.getPreText() != null) {
            oldFlowFormulaMap.put("preText", templateFormulaSettingReturnPojo.getPreText().getLocaleValue());
        }
        // 后缀文本
        if (templateFormulaSettingReturnPojo.getSufText() != null) {
            oldFlowFormulaMap.put("sufText", templateFormulaSettingReturnPojo.getSufText().getLocaleValue());
        }
        return oldFlowFormulaMap;
    }

    /**
     * 更新缓存中的模板单元格公式设置
     * @param pageCache api不能为空
     * @param templateFormulaSettingReturnPojo
     */
    public static void updateTemplateFormulaSettingContextCache(IPageCache pageCache, TemplateFormulaSettingReturnPojo templateFormulaSettingReturnPojo) {
        // Without a context cached earlier by init or getOrCreate, the edit is dropped.
        TemplateFormulaSettingContext templateFormulaSettingContext = getTemplateFormulaSettingContextCache(pageCache);
        if (templateFormulaSettingContext == null) {
            return;
        }
        // 打开参数
        TemplateFormulaSettingOpenPojo templateFormulaSettingOpenPojo = templateFormulaSettingReturnPojo.getTemplateFormulaSettingOpenPojo();

        // The flag is set before any other check, so even clearing a rectangle with no stored
        // setting makes saveToDb delete and rewrite the rows.
        templateFormulaSettingContext.setChangedBoolean(true);

        // Every setting for the edited rectangle is removed first, so that rectangle ends up with
        // at most the one setting added below, or none when it is being cleared.
        if (CollectionUtils.isNotEmpty(templateFormulaSettingContext.getTemplateFormulaSettingDtoList())) {
            // 剔除当前正在操作的矩形的老数据
            List<TemplateFormulaSettingDto> templateFormulaSettingDtoList = templateFormulaSettingContext.getTemplateFormulaSettingDtoList().stream().filter(item -> !item.getRectString().equals(templateFormulaSettingOpenPojo.getRectString())).collect(Collectors.toList());
            templateFormulaSettingContext.setTemplateFormulaSettingDtoList(templateFormulaSettingDtoList);
        }

        if (Boolean.TRUE.equals(templateFormulaSettingReturnPojo.getClearBoolean())) {
            // 如果是清除, 只是暂时删除list中的数据并写入缓存, 保存到DB时才生效
            cacheTemplateFormulaSettingContext(pageCache, templateFormulaSettingContext);
            return;
        }

        // 插入新数据
        TemplateFormulaSettingDto templateFormulaSettingDto = new TemplateFormulaSettingDto();

        // 如果没有id, 则新建一个
        if (ObjUtils.nullOrZero(templateFormulaSettingOpenPojo.getIdLong())) {
            // A null or zero id means a new setting and gets a new global id; an existing setting
            // keeps its id.
            templateFormulaSettingDto.setIdLong(GlobalIdUtil.genGlobalLongId());
        } else {
            templateFormulaSettingDto.setIdLong(templateFormulaSettingOpenPojo.getIdLong());
        }

        // Only the rectangle and the two texts are kept; the formula type from the return pojo is
        // not stored in the setting.
        templateFormulaSettingDto.setRectString(templateFormulaSettingOpenPojo.getRectString());
        templateFormulaSettingDto.setPreTextLocaleString(templateFormulaSettingReturnPojo.getPreText());
        templateFormulaSettingDto.setSufTextLocaleString(templateFormulaSettingReturnPojo.getSufText());

        // The list can still be null here when the context was built without ids or had no
        // settings.
        if (templateFormulaSettingContext.getTemplateFormulaSettingDtoList() == null) {
            templateFormulaSettingContext.setTemplateFormulaSettingDtoList(Lists.newArrayList(templateFormulaSettingDto));
        } else {
            templateFormulaSettingContext.getTemplateFormulaSettingDtoList().add(templateFormulaSettingDto);
        }

        cacheTemplateFormulaSettingContext(pageCache, templateFormulaSettingContext);
    }

    public static Set<String> getTemplateRectStringSet(Map<String, Map<String, String>> formulaMap) {
        // A null or empty map gives an empty set, so saveToDb then keeps no settings at all.
        if (MapUtils.isEmpty(formulaMap)) {
            return Collections.emptySet();
        }
        // The key set is returned directly; each key is a rectangle string of the start:end form
        // that adjustFormulaSetting splits on the colon.
        return formulaMap.keySet();
    }

    /**
     * 根据清空和修改将缓存的数据保存到DB中
     * @param templateFormulaSettingContext
     * @param modelIdLong 模型id
     * @param templateIdLong 模板id
     * @param formulaMap 模板公式map
     */
    public static void saveToDb(TemplateFormulaSettingContext templateFormulaSettingContext, Long modelIdLong, Long templateIdLong, Map<String, Map<String, String>> formulaMap) {
        // Nothing is written unless the changed flag is true, as set by
        // updateTemplateFormulaSettingContextCache and updateRect.
        if (templateFormulaSettingContext == null || Boolean.TRUE.equals(templateFormulaSettingContext.getChangedBoolean()) == false) {
            return;
        }
        // 获取这个模板所有的矩形
        Set<String> templateRectStringSet = getTemplateRectStringSet(formulaMap);

        List<TemplateFormulaSettingDto> cacheTemplateFormulaSettingDtoList = templateFormulaSettingContext.getTemplateFormulaSettingDtoList();
        // The list is cleared first; settings whose rectangle is not in formulaMap are neither kept
        // nor saved, so with no rectangles nothing is.
        templateFormulaSettingContext.setTemplateFormulaSettingDtoList(null);
        if (CollectionUtils.isNotEmpty(cacheTemplateFormulaSettingDtoList)) {
            // 剔除非模板内的矩形
            cacheTemplateFormulaSettingDtoList = cacheTemplateFormulaSettingDtoList.stream().filter(item -> templateRectStringSet.contains(item.getRectString())).collect(Collectors.toList());
            templateFormulaSettingContext.setTemplateFormulaSettingDtoList(cacheTemplateFormulaSettingDtoList);
        }
        // 先删除原来的数据, 集合可能为空, 此时只删除
        TemplateFormulaSettingBusinessService.getInstance().delete(modelIdLong, templateIdLong);
        // The delete always runs for a changed context, so clearing every rectangle removes all
        // stored rows for this model and template and saves none.
        if (CollectionUtils.isNotEmpty(cacheTemplateFormulaSettingDtoList)) {
            // The flag is reset afterwards only on this object; the context is not written back to
            // the page cache here.
            TemplateFormulaSettingBusinessService.getInstance().save(modelIdLong, templateIdLong, cacheTemplateFormulaSettingDtoList);
        }
        // 保存后将修改状态还原
        templateFormulaSettingContext.setChangedBoolean(false);
    }

    /**
     * 更新模板文本, 修改模板文本
     * @param formulaMap 模板map
     * @param templateFormulaSettingDtoList 单元格公式前后缀
     */
    public static boolean updateTemplateFormulaMap(Map<String, Map<String, String>> formulaMap, List<TemplateFormulaSettingDto> templateFormulaSettingDtoList) {
        // Settings are keyed by rectangle, and when two share a rectangle the first in the list
        // wins. Example: a setting for rectangle R with preText P and no suffix sets preText of
        // R's value map to P's locale value and keeps whatever sufText it had.
        Map<String, TemplateFormulaSettingDto> templateFormulaSettingDtoMap = templateFormulaSettingDtoList.stream().collect(Collectors.toMap(TemplateFormulaSettingDto::getRectString, item -> item, (n1, n2) -> n1));
        boolean changedBoolean = false;
        // Value maps are changed in place, so the caller's formula map itself carries the new
        // texts; rectangles without a setting and null value maps are left alone.
        for (Map.Entry<String, Map<String, String>> entry : formulaMap.entrySet()) {
            Map<String, String> valueMap = entry.getValue();
            if (valueMap == null) {
                continue;
            }
            TemplateFormulaSettingDto templateFormulaSettingDto = templateFormulaSettingDtoMap.get(entry.getKey());
            if (templateFormulaSettingDto == null) {
                continue;
            }
            // 如果前缀文本不为空, 更新
            if (templateFormulaSettingDto.getPreTextLocaleString() != null) {
                // The result becomes true as soon as any text is written, even if it equals the
                // value already there.
                changedBoolean = true;
                valueMap.put("preText", templateFormulaSettingDto.getPreTextLocaleString().getLocaleValue());
            }
            // 如果后缀文本不为空, 更新
            if (templateFormulaSettingDto.getSufTextLocaleString() != null) {
                changedBoolean = true;
                valueMap.put("sufText", templateFormulaSettingDto.getSufTextLocaleString().getLocaleValue());
            }
        }
        return changedBoolean;
    }

    /**
     * 根据缓存更新模板文本, 修改模板文本
     * @param templateModel 模板类, pageCache不能为空
     * @param pageCache
     */
    public static void updateTemplateFormulaMap(ITemplateModel templateModel, IPageCache pageCache) {
        // Nothing happens without a template, base info, both ids and a non-empty formula map.
        if (templateModel == null || templateModel.getTemplateBaseInfo() == null
                || ObjUtils.nullOrZero(templateModel.getModelId())
                || ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId())
                || MapUtils.isEmpty(templateModel.getFormulaMap())) {
            return;
        }
        // 初始化模板单元格公式设置缓存
        TemplateFormulaSettingContext templateFormulaSettingContext = initTemplateFormulaSettingContextCache(pageCache, templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());
        // The context is reloaded from the database and cached again, replacing any unsaved
        // settings in the page cache, and then applied to the model's formula map; the boolean
        // result is ignored.
        if (CollectionUtils.isEmpty(templateFormulaSettingContext.getTemplateFormulaSettingDtoList())) {
            return;
        }
        // 根据缓存更新模板文本, 修改模板文本
        updateTemplateFormulaMap(templateModel.getFormulaMap(), templateFormulaSettingContext.getTemplateFormulaSettingDtoList());
    }

    /**
     * 根据当前语言的单元格公式设置更新模板文本, 修改模板文本
     * @param templateModel 模板类
     */
    public static boolean updateReportFormulaMap(ITemplateModel templateModel) {
        // Unlike the cache-based overload, this reads the current-language settings straight from
        // the service, does not touch the page cache and returns whether any text in the model's
        // formula map was written.
        if (templateModel == null || templateModel.getTemplateBaseInfo() == null
                || ObjUtils.nullOrZero(templateModel.getModelId())
                || ObjUtils.nullOrZero(templateModel.getTemplateBaseInfo().getId())
                || MapUtils.isEmpty(templateModel.getFormulaMap())) {
            return false;
        }
        // 获取当前语言的模板单元格公式设置
        List<TemplateFormulaSettingDto> currentLangTemplateFormulaSettingDtoList = TemplateFormulaSettingBusinessService.getInstance().getCurrentLangTemplateFormulaSettingDtoList(templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());
        if (CollectionUtils.isEmpty(currentLangTemplateFormulaSettingDtoList)) {
            // 如果集合是空, 直接返回
            return false;
        }
        // 根据当前语言的设置更新模板文本, 修改模板文本
        return updateTemplateFormulaMap(templateModel.getFormulaMap(), currentLangTemplateFormulaSettingDtoList);
    }

    /**
     * 获取当前语言的公式map, 将模板公式map复制后用当前语言的公式前后缀更新
     * @param templateModel
     */
    public static Map<String, Map<String, String>> getMultiLangFormulaMap(ITemplateModel templateModel) {
        // Always returns a new map, empty when there is no template or formula map.
        Map<String, Map<String, String>> formulaMap = new HashMap<>(1 << 4);

        if (templateModel == null || MapUtils.isEmpty(templateModel.getFormulaMap())) {
            return formulaMap;
        }
        // The inner value maps are copied too, so the update below leaves the model's formulaMap as it is.
        templateModel.getFormulaMap().forEach((rect, valueMap) -> formulaMap.put(rect, valueMap == null ? null : new HashMap<>(valueMap)));
        if (MapUtils.isEmpty(templateModel.getFormulaMap())) {
            return formulaMap;
        }

        // 获取当前语言的模板单元格公式设置
        List<TemplateFormulaSettingDto> currentLangTemplateFormulaSettingDtoList = TemplateFormulaSettingBusinessService.getInstance().getCurrentLangTemplateFormulaSettingDtoList(templateModel.getModelId(), templateModel.getTemplateBaseInfo().getId());
        // Without current-language settings the copy is returned with the model's own texts.
        if (CollectionUtils.isEmpty(currentLangTemplateFormulaSettingDtoList)) {
            // 如果集合是空, 直接返回
            return formulaMap;
        }
        // 根据当前语言的设置更新模板文本
        updateTemplateFormulaMap(formulaMap, currentLangTemplateFormulaSettingDtoList);
        return formulaMap;
    }

    /**
     * 调整公式设置, 用于插入删除行列
     * @param templateModel 模板类
     * @param indexIntegerList 下标
     * @param rowBoolean 行还是列
     * @param addBoolean 插入还是删除
     * @param pageCache 页面缓存
     */
    public static void adjustFormulaSetting(ITemplateModel templateModel, List<Integer> indexIntegerList, boolean rowBoolean, boolean addBoolean, IPageCache pageCache) {
        // Indexes are row indexes when rowBoolean is true and column indexes otherwise; they are
        // compared with the y or x of each rectangle's points.
        if (templateModel == null || CollectionUtils.isEmpty(indexIntegerList)) {
            return;
        }
        Map<String, Map<String, String>> formulaMap = templateModel.getFormulaMap();
        if (MapUtils.isEmpty(formulaMap)) {
            // 无需调整
            return;
        }

        // 获取或者新建模板单元格公式设置
        TemplateFormulaSettingContext templateFormulaSettingContext = TemplateFormulaSettingHelper.getOrCreateTemplateFormulaSettingContextCache(pageCache, templateModel.getModelId(), templateModel.getTemplateIdLong());
        // With no stored settings nothing is adjusted, neither the settings nor the keys of the
        // formula map.
        if (CollectionUtils.isEmpty(templateFormulaSettingContext.getTemplateFormulaSettingDtoList())) {
            return;
        }

        // 最小变化下标
        Integer minIndexInt = Collections.min(indexIntegerList);
        // 需移除的矩形
        Set<String> needRemoveRectStringSet = new HashSet<>(1 << 4);
        // 矩形的变更map, oldRectStr->newRectStr
        Map<String, String> oldAndNewRectMap = new HashMap<>(1 << 4);
        // Every rectangle of the formula map is checked, not only those with settings, so its keys
        // move too; dealRow and dealCol only record changes into the set and map, and nothing is
        // changed until updateRect.
        for (Map.Entry<String, Map<String, String>> entry : formulaMap.entrySet()) {
            String oldRectString = entry.getKey();
            // Keys are split into a start and an end position; each becomes a Point whose x is
            // compared as the column and y as the row by dealCol and dealRow.
            String[] positionStringArray = oldRectString.split(":");
            // 开始/结束点
            Point startPoint = ExcelUtils.pos2Point(positionStringArray[0]);
            Point endPoint = ExcelUtils.pos2Point(positionStringArray[1]);
            if (rowBoolean) {
                // true, 处理行变化
                dealRow(indexIntegerList, addBoolean, minIndexInt, needRemoveRectStringSet, oldAndNewRectMap, oldRectString, startPoint, endPoint);
            } else {
                // false, 处理列变化
                dealCol(indexIntegerList, addBoolean, minIndexInt, needRemoveRectStringSet, oldAndNewRectMap, oldRectString, startPoint, endPoint);
            }
        }
        // 更新矩形数据
        updateRect(pageCache, templateFormulaSettingContext, formulaMap, needRemoveRectStringSet, oldAndNewRectMap);
    }

    /**
     * 更新矩形数据
     * @param pageCache api
     * @param templateFormulaSettingContext 缓存, 有变化时更新缓存
     * @param formulaMap rectString -> 公式设置map
     * @param needRemoveRectStringSet 需删除的矩形setStr
     * @param oldAndNewRectMap 调整的矩形setStr oldRectStr->newRectStr
     */
    public static void updateRect(IPageCache pageCache, TemplateFormulaSettingContext templateFormulaSettingContext, Map<String, Map<String, String>> formulaMap, Set<String> needRemoveRectStringSet, Map<String, String> oldAndNewRectMap) {
        boolean needUpdateCacheBoolean = false;
        // 删除的矩形
        if (CollectionUtils.isNotEmpty(needRemoveRectStringSet)) {
            // Removed rectangles leave the formula map at once; the settings list is replaced only
            // when at least one setting matched, and the left list of the pair holds those matched
            // settings.
            needRemoveRectStringSet.forEach(formulaMap::remove);
            // 筛选removeSet存在的dto, 和不存在的剩余dto, matchedList , notMatchedList
            final Pair<List<TemplateFormulaSettingDto>, List<TemplateFormulaSettingDto>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(templateFormulaSettingContext.getTemplateFormulaSettingDtoList(), item -> needRemoveRectStringSet.contains(item.getRectString()));
            if (CollectionUtils.isNotEmpty(matchedAndNotMatchedListPair.getLeft())) {
                // 有删除的矩形, 重新设置
                templateFormulaSettingContext.setTemplateFormulaSettingDtoList(matchedAndNotMatchedListPair.getRight());
                // 更新标记
                needUpdateCacheBoolean = true;
            }
        }
        // 变化的矩形
        if (MapUtils.isNotEmpty(oldAndNewRectMap)) {
            // 先全部移除再放入, 避免新矩形覆盖尚未移动的旧矩形
            Map<String, Map<String, String>> movedValueMap = new HashMap<>(1 << 4);
            // Example of why removal comes first: after inserting one row above both, a rectangle
            // at row 3 moves to row 4 while one at row 4 moves to row 5, so putting the first
            // before removing the second would lose the second's value map.
            for (Map.Entry<String, String> entry : oldAndNewRectMap.entrySet()) {
                Map<String, String> oldValueMap = formulaMap.remove(entry.getKey());
                movedValueMap.put(entry.getValue(), oldValueMap);
            }
            formulaMap.putAll(movedValueMap);

            // Settings are renamed through the same old-to-new map, so each keeps its id and texts
            // under its new rectangle key.
            if (CollectionUtils.isNotEmpty(templateFormulaSettingContext.getTemplateFormulaSettingDtoList())) {
                for (TemplateFormulaSettingDto templateFormulaSettingDto : templateFormulaSettingContext.getTemplateFormulaSettingDtoList()) {
                    String newRectString = oldAndNewRectMap.get(templateFormulaSettingDto.getRectString());
                    // Settings whose rectangle has no entry in the map keep their key.
                    if (StringUtils.isNotBlank(newRectString) == false) {
                        continue;
                    }
                    templateFormulaSettingDto.setRectString(newRectString);
                    // 如果矩形更新了, 还没被进行标记, 再进行标记
                    if (needUpdateCacheBoolean == false) {
                        needUpdateCacheBoolean = true;
                    }
                }
            }
        }

        // 如果有更新, 则需要修改changed标记, 将新数据放入缓存
        if (needUpdateCacheBoolean) {
            // Only changes to the settings mark the context changed and recache it; the formula
            // map changes stay in the map the caller passed in.
            templateFormulaSettingContext.setChangedBoolean(true);
            // 放入缓存
            cacheTemplateFormulaSettingContext(pageCache, templateFormulaSettingContext);
        }
    }

    /**
     * 处理列变化
     * @param indexIntegerList 需要移除/插入的下标
     * @param addBoolean true是插入, false是删除
     * @param minIndexInt 下标中最小的
     * @param needRemoveRectStringSet 移除的矩形
     * @param oldAndNewRectMap 新下标的矩形
     * @param keyString key,旧单元格公式setStr
     * @param startPoint 开始点
     * @param endPoint 结束点
     */
    public static void dealCol(List<Integer> indexIntegerList, boolean addBoolean, Integer minIndexInt
            , Set<String> needRemoveRectStringSet, Map<String, String> oldAndNewRectMap
            , String keyString
            , Point startPoint, Point endPoint) {
        // 如果结束点的x坐标比插入/删除的最小x坐标小, 则跳过
        if (endPoint.x < minIndexInt) {
            // Rectangles that end left of the smallest index are untouched and go into neither
            // output; rows are handled the same way by dealRow with y.
            return;
        }

        // 插入
        if (addBoolean) {
            // 假设开始x1,y1, 结束x2,y2;
            // 如果x1<插入位置, 则不变; 如果x1>=插入位置, 则x1+=插入数量
            // x2>=插入位置, 则x2+=插入数量;
            Point newStartPoint = startPoint;
            // An insert shifts by the count of indexes from the smallest index on. Example:
            // inserting columns [3, 4] turns a rectangle from x 2 to x 5 into x 2 to x 7, and one
            // from x 3 to x 5 into x 5 to x 7.
            if (startPoint.x >= minIndexInt) {
                newStartPoint = new Point(startPoint.x + indexIntegerList.size(), startPoint.y);
            }
            // The end always moves, since the early return left only rectangles whose end x is at
            // least the smallest index.
            String newEndPoint = ExcelUtils.xy2Pos(endPoint.x + indexIntegerList.size(), endPoint.y);
            oldAndNewRectMap.put(keyString, ExcelUtils.xy2Pos(newStartPoint.x, newStartPoint.y) + ":" + newEndPoint);
            return;
        }

        // 删除
        // 起始x在要删除的下标中, 直接删除, 具体删除在外层调用updateRect里
        if (indexIntegerList.contains(startPoint.x)) {
            // A rectangle whose start column is deleted is dropped whole, even if its end lies
            // outside the deleted columns.
            needRemoveRectStringSet.add(keyString);
            return;
        }
        // 起始x不在要删除的下标中, 保留, 只是进行相应移动
        // 移动数量为indexIntegerList中小于该坐标的下标数量
        List<Integer> startMoveIntegerList = indexIntegerList.stream().filter(item -> startPoint.x > item).collect(Collectors.toList());
        // 新开始点 = (startPoint.x - startMoveIntegerList.size(), startPoint.y)
        String newStartPoint = ExcelUtils.xy2Pos(startPoint.x - startMoveIntegerList.size(), startPoint.y);
        // The start moves left by the deleted indexes strictly before it, the end by those at or
        // before it, so the end always moves by at least one. Example: deleting columns [3, 4]
        // from a rectangle from x 2 to x 5 keeps start 2 and moves end to 3.
        List<Integer> endMoveIntegerList = indexIntegerList.stream().filter(item -> endPoint.x >= item).collect(Collectors.toList());
        // 新结束点 = (endPoint.x - endMoveIntegerList.size(), endPoint.y)
        String newEndPoint = ExcelUtils.xy2Pos(endPoint.x - endMoveIntegerList.size(), endPoint.y);

        oldAndNewRectMap.put(keyString, newStartPoint + ":" + newEndPoint);
    }

    /**
     * 处理行变化
     * @param indexIntegerList 需要移除/插入的下标
     * @param addBoolean true是插入, false是删除
     * @param minIndexInt 下标中最小的
     * @param needRemoveRectStringSet 移除的矩形
     * @param oldAndNewRectMap 新下标的矩形
     * @param oldRectString 旧单元格公式矩形
     * @param startPoint 开始点
     * @param endPoint 结束点
     */
    public static void dealRow(List<Integer> indexIntegerList, boolean addBoolean, Integer minIndexInt, Set<String> needRemoveRectStringSet, Map<String, String> oldAndNewRectMap, String oldRectString, Point startPoint, Point endPoint) {
        // 如果结束点的y坐标比插入/删除的最小y坐标小, 则跳过
        if (endPoint.y < minIndexInt) {
            // Mirrors dealCol on the y coordinate: rectangles whose end row lies before the
            // smallest index go into neither output.
            return;
        }

        // 插入
        if (addBoolean) {
            // 假设开始x1,y1, 结束x2,y2;
            // 如果y1<插入位置, 则不变; 如果y1>=插入位置, 则y1+=插入数量
            // y2>=插入位置, 则y2+=插入数量;
            Point newStartPoint = startPoint;
            // Example: inserting rows [3, 4] turns a rectangle from y 2 to y 5 into y 2 to y 7,
            // and one from y 3 to y 5 into y 5 to y 7; x stays the same.
            if (startPoint.y >= minIndexInt) {
                newStartPoint = new Point(startPoint.x, startPoint.y + indexIntegerList.size());
            }
            String newEndPoint = ExcelUtils.xy2Pos(endPoint.x, endPoint.y + indexIntegerList.size());
            oldAndNewRectMap.put(oldRectString, ExcelUtils.xy2Pos(newStartPoint.x, newStartPoint.y) + ":" + newEndPoint);
            return;
        }

        // 删除
        // 起始y在要删除的下标中, 直接删除, 具体删除在外层调用updateRect里
        if (indexIntegerList.contains(startPoint.y)) {
            // A rectangle whose start row is deleted is marked for removal, and updateRect then
            // also drops its setting.
            needRemoveRectStringSet.add(oldRectString);
            return;
        }
        // 起始y不在要删除的下标中, 保留, 只是进行相应移动
        // 移动数量为indexIntegerList中小于该坐标的下标数量
        List<Integer> startMoveIntegerList = indexIntegerList.stream().filter(item -> startPoint.y > item).collect(Collectors.toList());
        // 新开始点 = (startPoint.x, startPoint.y - startMoveIntegerList.size())
        String newStartPoint = ExcelUtils.xy2Pos(startPoint.x, startPoint.y - startMoveIntegerList.size());
        // Example: deleting rows [3, 4] from a rectangle from y 2 to y 6 keeps start 2, since no
        // deleted index is below it, and moves end to 4, since both indexes are at or before 6.
        List<Integer> endMoveIntegerList = indexIntegerList.stream().filter(item -> endPoint.y >= item).collect(Collectors.toList());
        // 新结束点 = (endPoint.x, endPoint.y - endMoveIntegerList.size())
        String newEndPoint = ExcelUtils.xy2Pos(endPoint.x, endPoint.y - endMoveIntegerList.size());

        oldAndNewRectMap.put(oldRectString, newStartPoint + ":" + newEndPoint);
    }

    /**
     * 复制模板数据
     * @param modelIdLong 模型id
     * @param sourceToTargetTemplateIdMap 复制的模板 key:旧templateId, value:新id
     */
    public static void copyTemplate(Long modelIdLong, Map<Long, Long> sourceToTargetTemplateIdMap) {
        // Needs a non-zero model id and at least one source-to-target pair.
        if (ObjUtils.nullOrZero(modelIdLong) || MapUtils.isEmpty(sourceToTargetTemplateIdMap)) {
            return;
        }

        // template.id is loaded so that each row can be matched to its source template in the map.
        String selectPropertiesString = String.join(",", "template.id", "rect", "pretext", "suftext");
        QFilter qFilter = new QFilter("model", "=", modelIdLong)
                .and("template", "in", sourceToTargetTemplateIdMap.keySet());
        // All settings rows of the model for the source templates are read in one query.
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load("eb_templateformula_lang", selectPropertiesString, qFilter.toArray());
        if (ArrayUtils.isEmpty(dynamicObjectArray)) {
            return;
        }
        List<DynamicObject> newDynamicObjectList = new ArrayList<>(dynamicObjectArray.length);
        for (DynamicObject dynamicObject : dynamicObjectArray) {
            Long targetTemplateIdLong = sourceToTargetTemplateIdMap.get(dynamicObject.getLong("template.id"));
            // Rows whose source template has no target id, or a zero one, are skipped.
            if (ObjUtils.nullOrZero(targetTemplateIdLong)) {
                continue;
            }
            // Each copy gets a new global id, the same model and the target template, with the
            // rectangle and both texts copied as they are; the source rows are not changed.
            DynamicObject newDynamicObject = BusinessDataServiceHelper.newDynamicObject("eb_templateformula_lang");
            newDynamicObjectList.add(newDynamicObject);
            // id
            newDynamicObject.set("id", GlobalIdUtil.genGlobalLongId());
            // 模型
            newDynamicObject.set("model", modelIdLong);
            // 模板
            newDynamicObject.set("template", targetTemplateIdLong);
            // 矩形
            newDynamicObject.set("rect", dynamicObject.get("rect"));
            // 前缀文本
            newDynamicObject.set("pretext", dynamicObject.get("pretext"));
            // 后缀文本
            newDynamicObject.set("suftext", dynamicObject.get("suftext"));
        }
        if (CollectionUtils.isEmpty(newDynamicObjectList)) {
            return;
        }
        // All copies are saved in one call using the entity type of the first new object, since
        // every copy is built for the same entity.
        BusinessDataServiceHelper.save(newDynamicObjectList.get(0).getDynamicObjectType(), newDynamicObjectList.toArray());
    }

}

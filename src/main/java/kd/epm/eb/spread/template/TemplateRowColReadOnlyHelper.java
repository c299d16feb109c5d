/*
 * Copies, persists and evaluates the row and column read-only settings of templates. When
 * templates are cloned, addRelatedDynReadOnlySet collects copies of the source template's settings
 * under the clone's number. saveRelatedReadOnlyConfig, called after the templates are saved,
 * points each copy at the saved template id and saves it. The other methods turn settings into a
 * map of part number to dimension number to member numbers, prune read-only conditions to each
 * part's optional member scope, and test whether a cell's members all fall inside the configured
 * read-only members.
 */
package kd.epm.eb.spread.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.f7.MemberCondition;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class TemplateRowColReadOnlyHelper {


	
	public static void addRelatedDynReadOnlySet(Map<String, List<DynamicObject>> toSaveReadOnlyObjMap , DynamicObject sourceTemplate , DynamicObject cloneobj){
		// Nothing is added to the map when the source template has no settings, so
		// saveRelatedReadOnlyConfig later finds no list for that number.
		List<Long> readOnlySetIds =  TemplateProcessHelper.getReadOnlySettingIdsByTemplate(sourceTemplate.getLong("id"));
		if(CollectionUtils.isNotEmpty(readOnlySetIds)) {
			// Keyed by the clone's number, which saveRelatedReadOnlyConfig uses to find the saved
			// template. Two clones with the same number share one list.
			List<DynamicObject> toSaveRelatedObjs = toSaveReadOnlyObjMap.get(cloneobj.getString("number"));
			if(toSaveRelatedObjs==null) {
				toSaveRelatedObjs = new ArrayList<DynamicObject>(16);
				toSaveReadOnlyObjMap.put(cloneobj.getString("number"), toSaveRelatedObjs);
			}
			DynamicObjectType readOnlySetType =EntityMetadataCache.getDataEntityType("eb_dyntempl_readonlymems");
			Object[] pks = readOnlySetIds.toArray(new Object[readOnlySetIds.size()]);
			DynamicObject[] readOnlyDyns = BusinessDataServiceHelper.load(pks, readOnlySetType);
			if(readOnlyDyns!=null) {
				for(DynamicObject dynamicObject : readOnlyDyns) {
					if(dynamicObject!=null) {
						// Null entries in the load result are skipped. Each stored object is the
						// result of OrmUtils.clone on a loaded setting.
						toSaveRelatedObjs.add((DynamicObject)OrmUtils.clone(dynamicObject, true, true));
					}
				}
			}
		}
	}
	
	public static void saveRelatedReadOnlyConfig(Object[] savedTemplates , Map<String, List<DynamicObject>> toSaveReadOnlyObjMap) {
		if(savedTemplates==null||toSaveReadOnlyObjMap.isEmpty()){
			return;
		}
		for(Object template : savedTemplates){
			if(template instanceof DynamicObject){
				// Matching by number links each saved template to the copies gathered for it. The
				// template field is set to the saved id before a single save call per template.
				List<DynamicObject> toSaveRelatedObjs = toSaveReadOnlyObjMap.get(((DynamicObject)template).getString("number"));
				if(toSaveRelatedObjs!=null){
					for(DynamicObject obj : toSaveRelatedObjs){
						obj.set("template", ((DynamicObject)template).getLong("id"));
					}
					SaveServiceHelper.save(toSaveRelatedObjs.toArray(new DynamicObject[]{}));
				}
			}
		}
		
	}

	/**
	 * 判断是否为空
	 * @param readOnlySettingPojoList
	 * @return
	 */
	public static boolean checkIsEmpty(List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList) {
		// Returns false as soon as any condition list holds an entry. Pojos with a null or empty
		// map are skipped, and an empty pojo list gives true.
		for(TemplateRowColReadOnlySettingPojo pojo : readOnlySettingPojoList){
			Map<String, List<MemberCondition>> readOnlyInfoMap = pojo.getReadOnlyInfoMap();
			if(MapUtils.isEmpty(readOnlyInfoMap)){
				continue;
			}
			for(List<MemberCondition> conditions : readOnlyInfoMap.values()){
				if(!conditions.isEmpty()){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 清除掉不在可选范围内的成员
	 * @param readOnlySettingPojoList
	 * @param partDimMemMap
	 */
	public static void checkReadOnlyMemberQuote(List<TemplateRowColReadOnlySettingPojo> readOnlySettingPojoList,
												Map<String, Map<String, List<MemberCondition>>> partDimMemMap) {

		for(TemplateRowColReadOnlySettingPojo pojo : readOnlySettingPojoList){
			String partNumber = pojo.getPartNumber();
			Long modelId = pojo.getModelId();
			if(!partDimMemMap.containsKey(partNumber)){
				continue;
			}
			Map<String, List<MemberCondition>> readOnlyInfoMap = pojo.getReadOnlyInfoMap();
			Map<String, List<MemberCondition>> dimMemMap = partDimMemMap.get(partNumber);
			for(Map.Entry<String, List<MemberCondition>> entry : readOnlyInfoMap.entrySet()){
				// A dimension with no optional conditions leaves memberNumbers empty, so all of
				// its read-only conditions are removed. Example: an optional scope yielding
				// [A1,A2] with read-only conditions A1 and A3 leaves only A1. Lists are changed in
				// place, and pojos whose part is absent from partDimMemMap keep all their
				// conditions.
				List<String> memberNumbers = new ArrayList<>();
				String dimNumber = entry.getKey();
				List<MemberCondition> optionalMemberConditions = dimMemMap.get(dimNumber);
				if(CollectionUtils.isNotEmpty(optionalMemberConditions)){
					memberNumbers.addAll(getMemberNumberByScopeAndProp(modelId, dimNumber, optionalMemberConditions));
				}
				List<MemberCondition> conditions = entry.getValue();
				conditions.removeIf(c->!memberNumbers.contains(c.getNumber()));
				entry.setValue(conditions);
			}
		}
	}

	/**
	 * 根据范围/属性获取到所有成员编码
	 * @param modelId
	 * @param dimNumber
	 * @param conditions
	 * @return
	 */
	public static List<String> getMemberNumberByScopeAndProp(Long modelId, String dimNumber, List<MemberCondition> conditions) {
		List<String> result = new ArrayList<>(16);
		MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		for(MemberCondition condition : conditions){
			Long viewIdLong = condition.getViewIdLong();
			// For a property condition the id is first tried as a property value id. If that finds
			// no members, the id is taken as a property id, and the value with the condition's
			// number under that property is used instead.
			if(condition.isProp()){
				Long propId = condition.getId();
				// 先当属性对象
				List<Member> propertyMemberSort = memberPropCache.getMembersByPropValues(modelCacheHelper.getDimension(dimNumber).getId(),
						viewIdLong, propId);
				if(CollectionUtils.isEmpty(propertyMemberSort)){
					CustomProperty property = memberPropCache.getProperty(propId);
					if(property != null){
						CustomPropertyValue propValue = memberPropCache.getPropertyValue(dimNumber, property.getNumber(), condition.getNumber());
						propertyMemberSort = memberPropCache.getMembersByPropValues(modelCacheHelper.getDimension(dimNumber).getId(),
								viewIdLong, propValue.getId());
					}
				}
				if(CollectionUtils.isNotEmpty(propertyMemberSort)){
					result.addAll(propertyMemberSort.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
				}
			}else{
				// The range string must parse as a decimal int, otherwise Integer.parseInt throws
				// NumberFormatException.
				List<Member> members = modelCacheHelper.getMember(dimNumber, viewIdLong, condition.getNumber(),
						Integer.parseInt(condition.getRange()));
				// Numbers are deduplicated within each condition only, so the returned list can
				// hold a number more than once when conditions overlap.
				result.addAll(members.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
			}
		}
		return result;
	}

	public static Map<String, Map<String, Set<String>>> getRowColReadOnlySettingMap(
		final IModelCacheHelper modelCacheHelper,
		final List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList) {

		if(CollectionUtils.isEmpty(templateRowColReadOnlySettingPojoList)){
			return Collections.emptyMap();
		}

		Map<String, Map<String, Set<String>>> resultMap = new HashMap<>(16);

		for(TemplateRowColReadOnlySettingPojo templateRowColReadOnlySettingPojo : templateRowColReadOnlySettingPojoList){

			Map<String, List<MemberCondition>> readOnlyInfoMap = templateRowColReadOnlySettingPojo.getReadOnlyInfoMap();
			// Pojos with an empty map or a blank part number are skipped. Pojos sharing a part
			// number merge into one inner map.
			if(!MapUtils.isEmpty(readOnlyInfoMap) && !StringUtils.isBlank(templateRowColReadOnlySettingPojo.getPartNumber())){
				Map<String, Set<String>> dimAndMemberMap = resultMap.computeIfAbsent(templateRowColReadOnlySettingPojo.getPartNumber(),
					item -> new HashMap<>(16));

				for(Map.Entry<String, List<MemberCondition>> entry : readOnlyInfoMap.entrySet()){
					List<MemberCondition> memberConditionList = entry.getValue();
					// Empty condition lists create no dimension key. A dimension whose members are
					// all missing from the cache still gets an empty set.
					if(CollectionUtils.isEmpty(memberConditionList)){
						continue;
					}
					Set<String> memberStringSet = dimAndMemberMap.computeIfAbsent(entry.getKey(), item -> new HashSet<>(16));
					for(MemberCondition memberCondition : memberConditionList){
						// Unlike getMemberNumberByScopeAndProp, this lookup takes no range
						// argument. Members not found are dropped.
						Member member = modelCacheHelper.getMember(entry.getKey(), memberCondition.getViewIdLong(), memberCondition.getNumber());
						if(member != null){
							memberStringSet.add(member.getNumber());
						}
					}
				}
			}
		}

		return resultMap;
	}

	public static Map<String, Map<String, Set<String>>> getRowColReadOnlySettingMap(
		final IModelCacheHelper modelCacheHelper, final Long templateIdLong) {

		// A null or zero template id returns an immutable empty map without querying any settings.
		if(ObjUtils.nullOrZero(templateIdLong)){
			return Collections.emptyMap();
		}

		final List<TemplateRowColReadOnlySettingPojo> templateRowColReadOnlySettingPojoList = TemplateProcessHelper.queryReadOnlySettingPojoList(templateIdLong);

		return getRowColReadOnlySettingMap(modelCacheHelper, templateRowColReadOnlySettingPojoList);
	}

	public static boolean containMemberBoolean(
		final Map<String, Map<String, Set<String>>> rowColReadOnlySettingMap, final String rowColNumberString,
		final Map<String, CellDimMember> dimMap) {

		if(MapUtils.isEmpty(rowColReadOnlySettingMap) || StringUtils.isBlank(rowColNumberString) || MapUtils.isEmpty(dimMap)){
			return false;
		}

		boolean containBoolean = false;

		// Dimensions of the cell that have no configured members are ignored. Example: settings
		// {Entity:{E1}, Account:{A1}} with a cell of Entity=E1, Account=A1, Period=P1 give true.
		// Account=A2 gives false, and a cell with only Period gives false because nothing was
		// checked.
		for(final Map.Entry<String, CellDimMember> entry : dimMap.entrySet()){
			final CellDimMember cellDimMember = entry.getValue();
			if(cellDimMember == null){
				continue;
			}

			// This part lookup does not depend on the loop entry. When rowColNumberString has no
			// settings, every iteration continues and the result is false.
			final Map<String, Set<String>> dimAndMemberMap = rowColReadOnlySettingMap.get(rowColNumberString);
			if(MapUtils.isEmpty(dimAndMemberMap)){
				continue;
			}

			final Set<String> memberNumberStringSet = dimAndMemberMap.get(entry.getKey());
			if(CollectionUtils.isEmpty(memberNumberStringSet)){
				continue;
			}

			if(!memberNumberStringSet.contains(cellDimMember.getDimMemberNumber())) {
				// 取一个单元格不可编辑的
				return false;
			}

			if(!containBoolean) {
				// 都存在情况下，才为true
				containBoolean = true;
			}
		}

		return containBoolean;
	}
}

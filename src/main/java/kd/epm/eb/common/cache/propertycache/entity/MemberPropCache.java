/*
 * The constructor reads properties, then property values, then member-to-value links for one model
 * into id-keyed maps. Lookups then find a value by id, number or long number within a dimension.
 * They map it to the member numbers that carry it and resolve those numbers to Member objects in a
 * tree of the model cache. Values whose property is not in this model are dropped, and member
 * numbers missing from the chosen tree are skipped.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 一个体系的成员自定义属性：
 * eb_customproperty（id, model, dimension 维度 id, number）为维度上的属性，
 * eb_custompropertyvalue（id, model, property 属性 id, number）为属性值，长编码 "属性编码!属性值编码"，
 * eb_memberpropvalue（model, member 成员编码, propertyvalue 属性值 id）为成员带的属性值。
 */
public class MemberPropCache {

    /**
     * Own model cache, used to turn dimension numbers into dimension ids.
     */
    private final IModelCacheHelper modelCache;

    /**
     * Property id to property.
     */
    private final Map<Long, CustomProperty> properties = new HashMap<>(16);

    /** 属性 id -> 维度 id */
    private final Map<Long, Long> propertyDims = new HashMap<>(16);

    /**
     * Property value id to value, holding only values whose property was loaded.
     */
    private final Map<Long, CustomPropertyValue> values = new HashMap<>(64);

    /** 属性值 id -> 属性 id */
    private final Map<Long, Long> valueProps = new HashMap<>(64);

    /** 属性值 id -> 带该值的成员编码 */
    private final Map<Long, Set<String>> valueMembers = new HashMap<>(64);

    /**
     * Properties must load before values, because each value looks up its property to build the
     * long number; a value with an unknown property is skipped.
     */
    public MemberPropCache(Long modelId) {
        this.modelCache = ModelCacheContext.getOrCreate(modelId);
        QFilter[] byModel = new QFilter("model", "=", modelId).toArray();
        for (DynamicObject row : QueryServiceHelper.query("eb_customproperty", "id,dimension,number", byModel)) {
            CustomProperty property = new CustomProperty();
            property.setId(row.getLong("id"));
            property.setNumber(row.getString("number"));
            properties.put(property.getId(), property);
            propertyDims.put(property.getId(), row.getLong("dimension"));
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_custompropertyvalue", "id,property,number", byModel)) {
            CustomProperty property = properties.get(row.getLong("property"));
            if (property != null) {
                CustomPropertyValue value = new CustomPropertyValue();
                value.setId(row.getLong("id"));
                value.setNumber(row.getString("number"));
                // Property Region with value East gives the long number Region!East.
                value.setLongNumber(property.getNumber() + "!" + value.getNumber());
                values.put(value.getId(), value);
                valueProps.put(value.getId(), property.getId());
            }
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_memberpropvalue", "member,propertyvalue", byModel)) {
            // Each value keeps its member numbers in query order, and duplicate numbers are kept
            // once. Links are not checked against known values.
            valueMembers.computeIfAbsent(row.getLong("propertyvalue"), k -> new LinkedHashSet<>()).add(row.getString("member"));
        }
    }

    /**
     * Null for an unknown id.
     */
    public CustomProperty getProperty(Long propertyId) {
        return properties.get(propertyId);
    }

    /**
     * 维度上某属性的某个属性值，不存在时为 null。
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, String propNumber, String valueNumber) {
        Dimension dimension = modelCache.getDimension(dimNumber);
        // Linear scan over all values, returning the first in map iteration order. The value
        // number, the property's dimension and the property number must all match.
        return dimension == null ? null : values.values().stream()
                .filter(v -> v.getNumber().equals(valueNumber) && inDimension(v, dimension.getId())
                        && properties.get(valueProps.get(v.getId())).getNumber().equals(propNumber))
                .findFirst().orElse(null);
    }

    /**
     * 维度（在视图中）带该属性值的成员。
     */
    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, Long propValueId) {
        Dimension dimension = modelCache.getDimension(dimensionId);
        // An unknown dimension or value id gives an empty list; members follow link order, not
        // tree order.
        return dimension == null ? new ArrayList<>() : members(modelCache, dimension.getNumber(), viewId, values.get(propValueId));
    }

    /**
     * 带该属性值（长编码）的成员编码。
     */
    public Set<String> getRefMembersByLongNumber(String dimNumber, String longNumber) {
        CustomPropertyValue value = getByLongNumber(this, dimNumber, longNumber);
        // Returns a copy, so changing the result leaves the cache intact. The numbers are not
        // checked against any tree.
        return value == null ? new LinkedHashSet<>() : new LinkedHashSet<>(valueMembers.getOrDefault(value.getId(), new LinkedHashSet<>()));
    }

    /**
     * 按属性值 id 取成员，取不到属性值时按编码（属性值编码或长编码）在维度的属性值中找。
     * 未给视图时用数据集上该维度的视图。
     */
    public static List<Member> getByPropValueIdOrNumberPropMemberList(MemberPropCache cache, IModelCacheHelper modelCache,
            String dimNumber, Long viewId, Long propValueId, String propValueNumber, Long datasetId) {
        // The id lookup wins. Only when it fails does the number fallback search the dimension's
        // values.
        CustomPropertyValue value = propValueId == null ? null : cache.values.get(propValueId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (value == null && dimension != null) {
            // The given text may be either the bare value number or the long number; a null text
            // matches nothing.
            value = cache.values.values().stream().filter(v -> cache.inDimension(v, dimension.getId())
                    && (v.getNumber().equals(propValueNumber) || v.getLongNumber().equals(propValueNumber)))
                    .findFirst().orElse(null);
        }
        // If no value is found, this returns an empty list.
        return cache.members(modelCache, dimNumber, view(modelCache, dimNumber, viewId, datasetId), value);
    }

    public static List<Member> getByPropValueLongNumberPropMemberList(MemberPropCache cache, IModelCacheHelper modelCache,
            String dimNumber, Long viewId, String propValueLongNumber, Long datasetId) {
        return cache.members(modelCache, dimNumber, view(modelCache, dimNumber, viewId, datasetId),
                getByLongNumber(cache, dimNumber, propValueLongNumber));
    }

    private static CustomPropertyValue getByLongNumber(MemberPropCache cache, String dimNumber, String longNumber) {
        // A null long number yields no parts and so a null result.
        String[] numbers = longNumber == null ? new String[0] : longNumber.split("!");
        // Exactly two parts are required: Region!East splits into Region and East, while East or
        // a!b!c give null. Since split drops trailing empties, Region! also gives null.
        return numbers.length == 2 ? cache.getPropertyValue(dimNumber, numbers[0], numbers[1]) : null;
    }

    private static Long view(IModelCacheHelper modelCache, String dimNumber, Long viewId, Long datasetId) {
        // Same rule as in RangeServiceHelper: an explicit view wins, otherwise the dataset's view
        // for the dimension, otherwise null.
        return viewId == null && datasetId != null ? modelCache.getViewsByDataSet(datasetId).get(dimNumber) : viewId;
    }

    private boolean inDimension(CustomPropertyValue value, Long dimensionId) {
        // True when the value's property belongs to the given dimension id.
        return Objects.equals(propertyDims.get(valueProps.get(value.getId())), dimensionId);
    }

    private List<Member> members(IModelCacheHelper modelCache, String dimNumber, Long viewId, CustomPropertyValue value) {
        List<Member> result = new ArrayList<>();
        if (value != null) {
            // Walks member numbers in link order; a value with no links yields an empty list.
            for (String number : valueMembers.getOrDefault(value.getId(), new LinkedHashSet<>())) {
                Member member = modelCache.getMember(dimNumber, viewId, number);
                // A number that is not in the chosen tree, for example one absent from that view,
                // is skipped.
                if (member != null) {
                    result.add(member);
                }
            }
        }
        return result;
    }
}

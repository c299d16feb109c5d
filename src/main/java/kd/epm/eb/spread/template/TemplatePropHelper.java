/*
 * Decides which dimensions accept property-based member selection and combines directly picked
 * members with property members for a template row or column. The two lookup methods pass straight
 * through to the static MemberPropCache queries. getPropSettingAndRemoveResultSet merges a member
 * set with a property member set, then hands the result to TemplateRemoveHelper.removeMembers to
 * drop excluded entries. The class holds no state and is reached as a singleton through
 * getInstance.
 */
package kd.epm.eb.spread.template;

import java.util.List;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.SysDimensionEnum;

public class TemplatePropHelper {
    public static final String  PROPSETTING       = "propsetting";
    public static final String  PROPSETTING_PANEL = "propsetting_panel";

    /**
     * Values of the property setting string. Only INTERSECTION is compared below, so UNION and any
     * other value, null included, lead to a union.
     */
    public static final String  UNION             = "union";
    public static final String  INTERSECTION      = "intersection";

    /**
     * The JVM initializes this holder class on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static class InnerClass {
        private static final TemplatePropHelper INSTANCE = new TemplatePropHelper();
    }

    public static TemplatePropHelper getInstance() {
        return InnerClass.INSTANCE;
    }

    private TemplatePropHelper() {
    }

    /**
     *  当前维度是否支持属性
     *
     * @param dimNumberString
     * @return
     */
    public boolean supportPropBoolean(final String dimNumberString){
        // Among the system dimensions, only Entity, InternalCompany and AuditTrail return true.
        // Every other number that SysDimensionEnum.include(number, false) accepts falls through to
        // false.
        if (SysDimensionEnum.Entity.getNumber().equals(dimNumberString)) {
            // 单位
            return true;
        } else if (SysDimensionEnum.InternalCompany.getNumber().equals(dimNumberString)) {
            // 内部单位
            return true;
        } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumberString)) {
            // 审计线索
            return true;
        } else if(!SysDimensionEnum.include(dimNumberString, false)){
            // 自定义维度
            return true;
        }

        return false;
    }

    /**
     *  对象缓存
     *
     * @param memberPropCache
     * @param modelCache
     * @param dimNumberString
     * @param viewIdLong
     * @param propertyValueIdLong
     * @param propertyValueNumberString
     * @param datasetIdLong
     * @return
     */
    public List<Member> getByPropValueIdOrNumberPropMemberList(final MemberPropCache memberPropCache, final IModelCacheHelper modelCache,
        final String dimNumberString, final Long viewIdLong, final Long propertyValueIdLong,
        final String propertyValueNumberString, final Long datasetIdLong){

        // Adds no logic of its own and passes all arguments unchanged to the static
        // MemberPropCache method, with the cache instance given explicitly.
        return MemberPropCache
            .getByPropValueIdOrNumberPropMemberList(memberPropCache, modelCache, dimNumberString, viewIdLong,
                propertyValueIdLong, propertyValueNumberString, datasetIdLong);
    }

    public List<Member> getByPropValueLongNumberPropMemberList(final MemberPropCache memberPropCache, final IModelCacheHelper modelCacheHelper,
        final String dimNumberString, final Long viewIdLong,
        final String propValueLongNumberString, final Long datasetIdLong){

        return MemberPropCache
            .getByPropValueLongNumberPropMemberList(memberPropCache, modelCacheHelper, dimNumberString, viewIdLong,
                propValueLongNumberString, datasetIdLong);
    }

    /**
     *  属性行列集合
     *
     * @param propSettingString
     * @param memberSet
     * @param propMemberSet
     * @param removeMemberSet
     * @param containMemberBoolean
     * @param containPropBoolean
     * @param <T>
     * @return
     */
    public <T> Set<T> getPropSettingAndRemoveResultSet(final String propSettingString, final Set<T> memberSet,
        final Set<T> propMemberSet, final Set<T> removeMemberSet, final boolean containMemberBoolean, final boolean containPropBoolean){
        // Changes memberSet in place and returns that same set. An intersection needs the setting
        // to be INTERSECTION and both flags to be true; otherwise propMemberSet is added. Example:
        // memberSet {a,b}, propMemberSet {b,c} and removeMemberSet {b} give {b} then {} for an
        // intersection, and {a,b,c} then {a,c} for a union.
        final boolean intersectionBoolean = INTERSECTION.equals(propSettingString);

        // 取出属性的
        if(intersectionBoolean && containMemberBoolean && containPropBoolean) {
            // 取交集
            memberSet.retainAll(propMemberSet);
        } else {
            // 取并集
            memberSet.addAll(propMemberSet);
        }

        // 排除对应成员信息
        return TemplateRemoveHelper.getInstance().removeMembers(memberSet, removeMemberSet);
    }

}

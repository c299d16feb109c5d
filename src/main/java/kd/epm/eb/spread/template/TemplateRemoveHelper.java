/*
 * Applies member exclusions for template member selection. It removes excluded members from a set,
 * decides from an F7 parameter's exclude items whether a not-enable setting applies, extracts ids
 * flagged for removal, and builds a display string listing kept and removed names. getExcludeParam
 * supplies a default exclude configuration in the shape that needSetNotEnableBoolan reads. The
 * methods hold no state and are reached through the singleton from getInstance.
 */
package kd.epm.eb.spread.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.memberF7.ExcludeItemParam;
import kd.epm.eb.common.entity.memberF7.ExcludeParam;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *  聚焦非启用对象
 *
 */
public class TemplateRemoveHelper {

    private static class InnerClass {
        private static final TemplateRemoveHelper INSTANCE = new TemplateRemoveHelper();
    }

    public static TemplateRemoveHelper getInstance() {
        return InnerClass.INSTANCE;
    }

    private TemplateRemoveHelper() {
    }

    /**
     *  排除记录信息
     *
     * @param memberStringSet    成员
     * @param removeMemberStringSet    排除的成员
     * @param <T>
     * @return
     */
    public <T> Set<T> removeMembers(final Set<T> memberStringSet, final Set<T> removeMemberStringSet){

        // Removes in place and returns the same set. When either set is null or empty the input
        // comes back unchanged, so a null memberStringSet is returned as null.
        if(CollectionUtils.isNotEmpty(memberStringSet) && CollectionUtils.isNotEmpty(removeMemberStringSet)) {
            memberStringSet.removeAll(removeMemberStringSet);
        }
        return memberStringSet;
    }

    /**
     *  设置不可排除配置
     *
     * @param f7Param
     * @param typeString
     * @return
     */
    public boolean needSetNotEnableBoolan(final MemberF7Parameter f7Param, final String typeString){
        // 结构设定，不能排除
        if(f7Param == null || !f7Param.isShowExclude() || f7Param.getExcludeParam() == null){
            return false;
        }
        // Picks the exclude item whose type string equals typeString, so the branches below in
        // effect test typeString itself.
        final ExcludeItemParam excludeItemParam = LambdaUtils
                .getTarget(f7Param.getExcludeParam().getExcludeItemParamList(), item -> item.getNotEnableTypeString().equals(typeString));
        if(excludeItemParam == null) {
            return false;
        }

        // Example with the getExcludeParam default: typeString B gives true. A gives true only
        // when the F7 dimension number is the Metric number. C finds no item and gives false.
        if ("B".equals(excludeItemParam.getNotEnableTypeString()) || "C".equals(excludeItemParam.getNotEnableTypeString())) {
            // 所有的单元格
            return true;
        } else if ("A".equals(excludeItemParam.getNotEnableTypeString())) {
            // 单独某个维度
            return CollectionUtils.isNotEmpty(excludeItemParam.getNotEnableDimNumberStringSet()) && excludeItemParam.getNotEnableDimNumberStringSet().contains(f7Param.getDimensionNumber());
        }

        return false;
    }

    /**
     *   页面获取成员
     *
     * @param memberMapListCacheString
     * @return
     */
    public List<Map<String, Object>> getMemberMapListFromPageCache(final String memberMapListCacheString){
        if(StringUtils.isBlank(memberMapListCacheString)) {
            return Collections.emptyList();
        }

        // Blank input yields an immutable empty list. Otherwise the JSON is parsed as a List and
        // cast without checking element types.
        return (List<Map<String, Object>>)SerializationUtils.fromJsonString(memberMapListCacheString, List.class);

    }

    /**
     *   排除不显示的
     *
     * @param memberConditionList
     * @return
     */
    public Set<Long> getExcludeMemberIdSet(final List<MemberCondition> memberConditionList){
        if(CollectionUtils.isEmpty(memberConditionList)) {
            return Collections.emptySet();
        }

        // Only conditions whose remove flag is exactly Boolean.TRUE count, so null is treated as
        // false. Ids converted by ObjUtils.getLong collapse their duplicates in the set.
        return memberConditionList.stream()
                .filter(item -> Boolean.TRUE.equals(item.getRemoveBoolean()))
                .map(item -> ObjUtils.getLong(item.getId()))
                .collect(Collectors.toSet());
    }


    /**
     *  默认的排除设置
     *
     * @return
     */
    public ExcludeParam getExcludeParam(){
        // 所有的数值
        ExcludeItemParam varExcludeItemParam = new ExcludeItemParam()
                .setNotEnableTypeString("B");

        // A new ExcludeParam is built on each call. It holds a B item covering all cells and an A
        // item limited to the Metric dimension.
        ExcludeItemParam memberExcludeItemParam = new ExcludeItemParam()
                .setNotEnableTypeString("A");
        memberExcludeItemParam.setNotEnableDimNumberStringSet(Sets.newHashSet(SysDimensionEnum.Metric.getNumber()));

        return new ExcludeParam()
                .setExcludeItemParamList(Lists.newArrayList(varExcludeItemParam, memberExcludeItemParam));
    }

    public String getShowNameString(final List<String> nameStringList, final List<String> removeNameStringList){

        // Examples: names [x,y] with removed [z] give x,y,Remove(z), and empty names with removed
        // [z] give Remove(z). An empty removed list returns just the joined names, which is an
        // empty string when both lists are empty.
        final String showNameString = String.join(",", nameStringList);
        final String removeNameShowString = String.join(",", removeNameStringList);


        if(StringUtils.isBlank(showNameString)) {
            if (StringUtils.isNotBlank(removeNameShowString)) {
                return "Remove(" + removeNameShowString + ")";
            }
        } else if(StringUtils.isNotBlank(removeNameShowString)){
            return showNameString + ",Remove(" + removeNameShowString + ")";
        }

        return showNameString;
    }

}

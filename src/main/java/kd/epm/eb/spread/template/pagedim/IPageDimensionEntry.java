/*
 * Describes a template's page dimension entry: a dimension, its member list and extra property
 * strings. The default getNotExcludeMembers reads getMembers and keeps only the members whose
 * getIsExclude is false. The property-setting string defaults to null, and its setter does
 * nothing.
 */
package kd.epm.eb.spread.template.pagedim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Page dimension entry of a template.
 **/
public interface IPageDimensionEntry extends Serializable {
    List<IDimensionMember> getMembers();
    void setMembers(List<IDimensionMember> members);
    boolean addOneMember(IDimensionMember member);
    boolean addMembers(List<IDimensionMember> members);
    IDimension getDimension();
    void setDimension(IDimension dimension);
    List<String> getExProp();
    void setExProp(List<String> exProp);

    /**
     * A null or empty member list yields a new empty list, never null; otherwise the result is a
     * new list that keeps the original order.
     */
    default List<IDimensionMember> getNotExcludeMembers(){
        List<IDimensionMember> dimensionMemberList = getMembers();
        if(CollectionUtils.isEmpty(dimensionMemberList)){
            return new ArrayList<>(0);
        }
        // drop the members marked as excluded
        return dimensionMemberList.stream().filter(item->!item.getIsExclude()).collect(Collectors.toList());
    }

    default String getPropSettingString() {
        return null;
    }

    default void setPropSettingString(String propSettingString) {

    }


}

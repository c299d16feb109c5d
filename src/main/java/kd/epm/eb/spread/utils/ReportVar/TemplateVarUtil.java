/*
 * Decides whether a template model refers to a variable anywhere among its members.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 模板层面的变量判断。
 */
public class TemplateVarUtil {

    /**
     * 模板的视角、隐藏维、页面维、区域视角或行列成员中是否引用了变量。
     */
    public static boolean isVarTemplate(ITemplateModel templateModel) {
        // Numbers are gathered from the viewpoint, hidden-dimension and area viewpoint entries,
        // then from every page-dimension member and every row or column member in scope; the
        // answer is true as soon as one starts with "@", so "@@" system variables count as well.
        List<String> numbers = new ArrayList<>(32);
        List<IViewPointDimensionEntry> viewEntries = new ArrayList<>(templateModel.getViewpointmembentry());
        viewEntries.addAll(templateModel.getHidedimentry());
        for (IMultiAreaSetting area : templateModel.getAreaRanges()) {
            // An area without its own viewpoint list is skipped instead of failing on null.
            if (area.getAreaViewpointmembentry() != null) {
                viewEntries.addAll(area.getAreaViewpointmembentry());
            }
        }
        // Each collected entry needs a non-null member, since getMember().getNumber() is called
        // without a guard.
        viewEntries.forEach(entry -> numbers.add(entry.getMember().getNumber()));
        templateModel.getPagemembentry().forEach(entry -> entry.getMembers().forEach(m -> numbers.add(m.getNumber())));
        templateModel.retrieveRowColMembersWithScope().values().forEach(members -> members.forEach(m -> numbers.add(m.getNumber())));
        return numbers.stream().anyMatch(number -> TemplateVarCommonUtil.checkIsVar(number, null));
    }
}

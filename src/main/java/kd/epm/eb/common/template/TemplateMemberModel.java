/*
 * Gathers the members a template uses. Each group is a map from dimension number to member
 * numbers, split into view, page and row/column groups, plus one AreaMemberRel per area. Each area
 * holds its own row/column members and its row member combinations, where rowMemberRelDims fixes
 * which dimension each array position belongs to. varDimSet names the dimensions that use a
 * variable. All collections start as null and are stored by reference.
 */
package kd.epm.eb.common.template;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模板引用的成员：维度编码 -> 成员编码集合，按视角、页面、行列及区域给出
 */
public class TemplateMemberModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String templateType;
    private Map<String, Set<String>> viewMember;
    private Map<String, Set<String>> pageMember;
    private Map<String, Set<String>> rowColMember;
    private List<AreaMemberRel> areaMemberRelList;
    /**
     * 使用了变量的维度
     */
    private Set<String> varDimSet;

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Map<String, Set<String>> getViewMember() {
        return viewMember;
    }

    public void setViewMember(Map<String, Set<String>> viewMember) {
        this.viewMember = viewMember;
    }

    public Map<String, Set<String>> getPageMember() {
        return pageMember;
    }

    public void setPageMember(Map<String, Set<String>> pageMember) {
        this.pageMember = pageMember;
    }

    public Map<String, Set<String>> getRowColMember() {
        return rowColMember;
    }

    public void setRowColMember(Map<String, Set<String>> rowColMember) {
        this.rowColMember = rowColMember;
    }

    public List<AreaMemberRel> getAreaMemberRelList() {
        return areaMemberRelList;
    }

    public void setAreaMemberRelList(List<AreaMemberRel> areaMemberRelList) {
        this.areaMemberRelList = areaMemberRelList;
    }

    public Set<String> getVarDimSet() {
        return varDimSet;
    }

    public void setVarDimSet(Set<String> varDimSet) {
        this.varDimSet = varDimSet;
    }

    /**
     * 一个区域(固定模板为区域左上角如 "A1"，动态模板为行分区如 "r0")的成员及行成员组合
     */
    public static class AreaMemberRel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String areaIndex;
        /**
         * Members of this area only, kept separate from the template-wide rowColMember of the
         * outer class.
         */
        private Map<String, Set<String>> rowColMember;
        /**
         * 行成员组合中各位置的维度
         */
        private List<String> rowMemberRelDims;
        /**
         * Each array lines up with rowMemberRelDims. For example, dims [Account, Entity] with the
         * array ["1001", "E01"] mean Account 1001 combined with Entity E01.
         */
        private List<String[]> rowMemberRelList;
        /**
         * 浮动位置，-1 为不浮动
         */
        private int floatOnWhere = -1;

        public String getAreaIndex() {
            return areaIndex;
        }

        public void setAreaIndex(String areaIndex) {
            this.areaIndex = areaIndex;
        }

        public Map<String, Set<String>> getRowColMember() {
            return rowColMember;
        }

        public void setRowColMember(Map<String, Set<String>> rowColMember) {
            this.rowColMember = rowColMember;
        }

        public List<String> getRowMemberRelDims() {
            return rowMemberRelDims;
        }

        public void setRowMemberRelDims(List<String> rowMemberRelDims) {
            this.rowMemberRelDims = rowMemberRelDims;
        }

        public List<String[]> getRowMemberRelList() {
            return rowMemberRelList;
        }

        public void setRowMemberRelList(List<String[]> rowMemberRelList) {
            this.rowMemberRelList = rowMemberRelList;
        }

        public int getFloatOnWhere() {
            return floatOnWhere;
        }

        public void setFloatOnWhere(int floatOnWhere) {
            this.floatOnWhere = floatOnWhere;
        }
    }
}

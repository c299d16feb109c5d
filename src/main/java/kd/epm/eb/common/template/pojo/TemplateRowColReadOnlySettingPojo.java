/*
 * Holds the read-only setting for one row or column part of a model. It maps each dimension number
 * to member conditions. Setters return this for chaining.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.f7.MemberCondition;

/**
 * 动态模板行列只读设置：一个行/列分区编号下, 维度编码 -> 只读成员条件
 */
public class TemplateRowColReadOnlySettingPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;

    private String partNumber;

    /**
     * Keyed by dimension number. Each list holds the conditions that pick the read-only members of
     * that dimension.
     */
    private Map<String, List<MemberCondition>> readOnlyInfoMap;

    public Long getModelId() {
        return modelId;
    }

    public TemplateRowColReadOnlySettingPojo setModelId(Long modelId) {
        this.modelId = modelId;
        return this;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public TemplateRowColReadOnlySettingPojo setPartNumber(String partNumber) {
        this.partNumber = partNumber;
        return this;
    }

    public Map<String, List<MemberCondition>> getReadOnlyInfoMap() {
        return readOnlyInfoMap;
    }

    /**
     * Stores the caller's map reference without copying it, so later changes to that map show
     * through here.
     */
    public TemplateRowColReadOnlySettingPojo setReadOnlyInfoMap(Map<String, List<MemberCondition>> readOnlyInfoMap) {
        this.readOnlyInfoMap = readOnlyInfoMap;
        return this;
    }
}

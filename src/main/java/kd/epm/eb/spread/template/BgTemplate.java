/*
 * Serializable bean for one template's header data. It holds the ids that tie the template to a
 * model, dataset, business model and catalog, plus its type code. It also holds several "1"/"0"
 * string flags, open-time boolean switches and related dimension ids. Every field has a plain
 * getter and setter with no checks or defaults. ITemplateModel's default methods read the id and
 * dataset id straight from this object.
 */
package kd.epm.eb.spread.template;

import java.io.Serializable;
import java.util.List;

/**
 * 模板基本信息（来自 eb_templateentity）
 */
public class BgTemplate implements Serializable {
    /**
     * Pinned so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /** 模板 id */
    private Long id;
    /**
     * name and number stay null until set; nothing here requires them.
     */
    private String name;
    private String number;
    /** 模板分类 id */
    private Long catalog;
    /** 模型 id */
    private Long modelID;
    /** 数据集 id */
    private Long datasetID;
    /** 业务模型 id */
    private Long bizModel;
    /**
     * dataunit, spreadType, taskDimMap, sysDimMap and status are kept as raw strings; this class
     * neither parses nor checks them.
     */
    private String dataunit;
    /** 模板类型，BgTemplateTypeEnum 的编码 */
    private int templatetype;
    /** 变量取值依据 */
    private String varBase;
    private String spreadType;
    private String taskDimMap;
    private String sysDimMap;
    private String status;
    /** 以下标志为 "1" / "0" */
    private String isReadOnly;
    private String isDimRelation;
    private String floatcalculate;
    /** 成员默认展现类型 */
    private int dimMemDefaultDisplayType;
    /**
     * These switches default to false when unset. Their getters use the get prefix rather than is.
     */
    private boolean runRuleWhenOpenBoolean;
    private boolean virtualModeSwitch;
    private boolean runExamineWhenOpenBoolean;
    private boolean syncCalcRule;
    /** 只读模式 */
    private boolean rptReadOnly;
    /** 模板版本 */
    private String tempversionString;
    /** 关联的维度 id */
    private List<Long> dimRelations;

    /**
     * Read by ITemplateModel.getTemplateIdLong. It is null when never set, so the template id is
     * null too.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getCatalog() {
        return catalog;
    }

    public void setCatalog(Long catalog) {
        this.catalog = catalog;
    }

    /**
     * Boxed Long that stays null until set; this class does not fill it from any other field.
     */
    public Long getModelID() {
        return modelID;
    }

    public void setModelID(Long modelID) {
        this.modelID = modelID;
    }

    /**
     * Read by ITemplateModel.getDatasetIdLong, so a null here makes that method return null.
     */
    public Long getDatasetID() {
        return datasetID;
    }

    public void setDatasetID(Long datasetID) {
        this.datasetID = datasetID;
    }

    public Long getBizModel() {
        return bizModel;
    }

    public void setBizModel(Long bizModel) {
        this.bizModel = bizModel;
    }

    public String getDataunit() {
        return dataunit;
    }

    public void setDataunit(String dataunit) {
        this.dataunit = dataunit;
    }

    /**
     * Returns the raw type code, or 0 when never set; this class does not map codes to types.
     */
    public int getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(int templatetype) {
        this.templatetype = templatetype;
    }

    public String getVarBase() {
        return varBase;
    }

    public void setVarBase(String varBase) {
        this.varBase = varBase;
    }

    /**
     * Returned unchanged; any meaning of the string is left to callers.
     */
    public String getSpreadType() {
        return spreadType;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    public String getTaskDimMap() {
        return taskDimMap;
    }

    public void setTaskDimMap(String taskDimMap) {
        this.taskDimMap = taskDimMap;
    }

    public String getSysDimMap() {
        return sysDimMap;
    }

    public void setSysDimMap(String sysDimMap) {
        this.sysDimMap = sysDimMap;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the string flag as stored, or null when never set, so a check written as
     * "1".equals(...) cannot throw.
     */
    public String getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(String isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public String getIsDimRelation() {
        return isDimRelation;
    }

    public void setIsDimRelation(String isDimRelation) {
        this.isDimRelation = isDimRelation;
    }

    public String getFloatcalculate() {
        return floatcalculate;
    }

    public void setFloatcalculate(String floatcalculate) {
        this.floatcalculate = floatcalculate;
    }

    /**
     * Plain int that is 0 when never set; its meaning is defined outside this class.
     */
    public int getDimMemDefaultDisplayType() {
        return dimMemDefaultDisplayType;
    }

    public void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType) {
        this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
    }

    /**
     * Each boolean getter returns the stored primitive, which is false when never set.
     */
    public boolean getRunRuleWhenOpenBoolean() {
        return runRuleWhenOpenBoolean;
    }

    public void setRunRuleWhenOpenBoolean(boolean runRuleWhenOpenBoolean) {
        this.runRuleWhenOpenBoolean = runRuleWhenOpenBoolean;
    }

    public boolean getVirtualModeSwitch() {
        return virtualModeSwitch;
    }

    public void setVirtualModeSwitch(boolean virtualModeSwitch) {
        this.virtualModeSwitch = virtualModeSwitch;
    }

    public boolean getRunExamineWhenOpenBoolean() {
        return runExamineWhenOpenBoolean;
    }

    public void setRunExamineWhenOpenBoolean(boolean runExamineWhenOpenBoolean) {
        this.runExamineWhenOpenBoolean = runExamineWhenOpenBoolean;
    }

    public boolean getSyncCalcRule() {
        return syncCalcRule;
    }

    public void setSyncCalcRule(boolean syncCalcRule) {
        this.syncCalcRule = syncCalcRule;
    }

    public boolean getRptReadOnly() {
        return rptReadOnly;
    }

    public void setRptReadOnly(boolean rptReadOnly) {
        this.rptReadOnly = rptReadOnly;
    }

    /**
     * The version is kept as a string and never parsed here.
     */
    public String getTempversionString() {
        return tempversionString;
    }

    public void setTempversionString(String tempversionString) {
        this.tempversionString = tempversionString;
    }

    /**
     * Null until set; there is no empty-list default.
     */
    public List<Long> getDimRelations() {
        return dimRelations;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getDimRelations.
     */
    public void setDimRelations(List<Long> dimRelations) {
        this.dimRelations = dimRelations;
    }
}

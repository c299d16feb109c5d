/*
 * State container for a difference-analysis spread: model, dataset and business model ids, display
 * options, per-dimension view ids, the row, column and common dimensions, the members along rows
 * and columns, and the workbook. JSON conversion goes through the serializer and deserializer
 * named in the annotations, so the fields that appear in JSON depend on those classes rather than
 * on these getters. dimemsionViews starts as an empty HashMap, the other object fields start null,
 * and the primitives start at zero or false.
 */
package kd.epm.eb.spread.template.spreadmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.serializer.DiffAnalyzeSpreadManagerDeserializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.DiffAnalyzeSpreadManagerSerializer;

/**
 * 差异分析表：行维、列维、公共维，行列上逐行（列）的成员，以及工作簿
 */
@JsonSerialize(using = DiffAnalyzeSpreadManagerSerializer.class)
@JsonDeserialize(using = DiffAnalyzeSpreadManagerDeserializer.class)
public class DiffAnalyzeSpreadManager implements IDiffAnalyzeSpreadManager {

    private static final long serialVersionUID = -8304711915387370286L;

    private long modelid;
    private long datasetid;
    private long busmodelid;
    private boolean hideEmptyRows;
    private int memberDisplayType;
    private String dataUnit;
    /**
     * There is no setter, so the map is never replaced; callers fill the instance returned by
     * getDimemsionViews.
     */
    private Map<String, Long> dimemsionViews = new HashMap<>(16);
    private Dimension rowDimension;
    private Dimension colDimension;
    /**
     * This list and the two member lists stay null until set, so readers must null-check them
     * before iterating.
     */
    private List<Dimension> commonDimension;
    /**
     * Each entry can link to a parent DiffCellDimMember, so a member on a row carries its ancestor
     * chain.
     */
    private List<DiffCellDimMember> rowCellDimMembers;
    private List<DiffCellDimMember> colCellDimMembers;
    private IEBook ebook;

    public long getModelid() {
        return modelid;
    }

    public void setModelid(long modelid) {
        this.modelid = modelid;
    }

    public long getDatasetid() {
        return datasetid;
    }

    public void setDatasetid(long datasetid) {
        this.datasetid = datasetid;
    }

    public long getBusmodelid() {
        return busmodelid;
    }

    public void setBusmodelid(long busmodelid) {
        this.busmodelid = busmodelid;
    }

    public boolean isHideEmptyRows() {
        return hideEmptyRows;
    }

    public void setHideEmptyRows(boolean hideEmptyRows) {
        this.hideEmptyRows = hideEmptyRows;
    }

    public int getMemberDisplayType() {
        return memberDisplayType;
    }

    public void setMemberDisplayType(int memberDisplayType) {
        this.memberDisplayType = memberDisplayType;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }

    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    public Dimension getRowDimension() {
        return rowDimension;
    }

    public void setRowDimension(Dimension rowDimension) {
        this.rowDimension = rowDimension;
    }

    public Dimension getColDimension() {
        return colDimension;
    }

    public void setColDimension(Dimension colDimension) {
        this.colDimension = colDimension;
    }

    public List<Dimension> getCommonDimension() {
        return commonDimension;
    }

    public void setCommonDimension(List<Dimension> commonDimension) {
        this.commonDimension = commonDimension;
    }

    public List<DiffCellDimMember> getRowCellDimMembers() {
        return rowCellDimMembers;
    }

    public void setRowCellDimMembers(List<DiffCellDimMember> rowCellDimMembers) {
        // Stores the caller's list by reference; later changes to that list show through
        // getRowCellDimMembers.
        this.rowCellDimMembers = rowCellDimMembers;
    }

    public List<DiffCellDimMember> getColCellDimMembers() {
        return colCellDimMembers;
    }

    public void setColCellDimMembers(List<DiffCellDimMember> colCellDimMembers) {
        this.colCellDimMembers = colCellDimMembers;
    }

    @Override
    public IEBook getEbook() {
        return ebook;
    }

    @Override
    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }
}

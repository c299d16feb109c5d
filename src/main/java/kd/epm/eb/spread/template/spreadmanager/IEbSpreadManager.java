/*
 * Declares the state a spreadsheet template manager exposes: the book, the model object, row and
 * column partition dimensions with their cell members, page view dimensions, permission and
 * data-lock caches, formulas, hyperlinks, and model, dataset and process ids. buildReportManager
 * and initModelObj take the template model, and resolvePageMemberScope maps it to member sets
 * keyed by string. Many float, area and limit accessors have default bodies, so an implementation
 * that does not override a getter returns a fixed value, and its setter silently drops writes.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * Spreadsheet template manager with its book, partition and dimension state.
 */
public interface IEbSpreadManager extends Serializable {

    public boolean isNewSerial();
    public void setNewSerial(boolean isNewSerial);

    public IEBook getEbook();
    public void setEbook(IEBook ebook);

    public void buildReportManager(ITemplateModel templateModel);

    /**
     * The default returns null rather than an empty map, so callers must check for null before
     * iterating.
     */
    default Map<IRowColDimensionEntry, Set<String>> getRowcolentryScopes() {
        return null;
    }

    public Map<String, Integer> getMetricDatatypeMap();
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col);
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row);
    public Map<String, Set<String>> getAlldimensionWithMembers();
    public Map<String, Set<String>> getFloatMembers();
    public IBaseEntry getModelobj();
    public void setModelobj(IBaseEntry modelobj);
    public Map<String, PageViewDimMember> getPageViewDims();
    public Set<String> getToDeleteData();
    public void setToDeleteData(Set<String> toDeleteData);
    public List<List<CellDimMember>> getColpartitionDimMems();
    public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems);
    public List<String> getColpartitionDims();
    public void setColpartitionDims(List<String> colpartitionDims);
    public List<List<CellDimMember>> getRowpartitionDimMems();
    public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems);
    public List<String> getRowpartitionDims();
    public void setRowpartitionDims(List<String> rowpartitionDims);
    public boolean isShowNumber();
    public void setShowNumber(boolean isShowNumber);
    // whether metric numbers are shown
    public boolean isShowMetricNumber();
    public void setShowMetricNumber(boolean isShowMetricNumber);

    public Map<String, List<Long>> getApproveBillDimMembers();
    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers);
    /**
     * Two overloads answer the same question, one from a row and column position and one from a
     * cell; both are abstract, so each implementation decides how they relate.
     */
    public boolean isDimensionCombine(int row, int col);

    public boolean isDimensionCombine(ECell modelECell);

    public String getDeleteSepar();
    public IMemberPermCache getMemberPerm();

    public IBgmdDataLockCache getDataLock();
    public Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel);
    public void initModelObj(ITemplateModel templateModel);

    public Map<Integer, List<ECell>> getIndentcells();
    public Map<Integer, Boolean> getIndentParents();

    public boolean isRowSpan();
    /**
     * isRowSpan is abstract but this setter does nothing by default, so a value only sticks where
     * the implementation overrides both.
     */
    default void setRowSpan(boolean rowSpan) {}

    default  List<MultiAreaManager> getMultiAreaManager() {
        return null;
    }

    /**
     * Returns the area that contains the given cell position.
     */
    default AreaInfo getAreaInfoByRowCol(int row, int col){
        return null;
    }

    /**
     * isHasFloat defaults to false and setHasFloat ignores its argument, so the flag only changes
     * where an implementation overrides both.
     */
    default boolean isHasFloat(){
        return false;
    }

    default void setHasFloat(boolean hasFloat){
        return;
    }
   /**
    * Raw Future with a null default; callers must handle null before waiting on it.
    */
   default Future getFuture(){
        return null;
   }

    /**
     * Defaults to true with a no-op setter, so without an override the float is always reported on
     * rows.
     */
    default boolean isFloatOnRow(){
        return true;
    }
    default void setFloatOnRow(boolean isFloatOnRow){
        return;
    }

    /**
     * Permission checking is on by default and the setter ignores its argument, so it can only be
     * turned off by an implementation that overrides both methods.
     */
    default void setNeedCheckPerm(boolean needCheckPerm){};
    default boolean isNeedCheckPerm(){
        return true;
    };

    /**
     * Resolves the member scope of a row/column dimension entry.
     */
    default Set<Member> resolveScopeByDimensionEntry(IRowColDimensionEntry dimensionEntry, String areaIndex, int floatSeq){
        // The default returns null, not an empty set, for any entry, area index and float
        // sequence.
        return null;
    }

    public Map<String, Long> getDimemsionViews();
    public void setDimemsionViews(Map<String, Long> dimemsionViews);

    public boolean isShowProperty();
    public void setShowProperty(boolean showProperty);

    public Long getBusModelid();
    public void setBusModelid(Long busModelid);

    public Long getDatasetid();
    public void setDatasetid(Long datasetid);

    public Long getReportProcessId();
    public void setReportProcessId(Long reportProcessId);

    public Long getProcessId();
    public void setProcessId(Long processId);

    public String getProcessType();
    public void setProcessType(String processType);

    public String getVarFlagStr();
    public void setVarFlagStr(String varFlagStr);

    public boolean getIsPreview();
    public void setIsPreview(boolean isPreview);

    public Integer getMetricRowIndex();
    public Integer getMetricColIndex();


    default IModelCacheHelper getModelCacheHelper(){
        return null;
    }

    Map<String, Map<String, String>> getFormulaMap();

    void setFormulaMap(Map<String, Map<String, String>> formulaMap);

    Map<String, Map<String, String>> getOutAreaHyperLink();

    void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink);

    int getDimMemDefaultDisplayType();

    void setDimMemDefaultDisplayType(int type);

    /**
     * The default limit is 500000 and setMaxSize below discards its argument, so the limit only
     * changes in an implementation that overrides both.
     */
    default int getMaxSize(){
        return 500000;
    }
    default void setMaxSize(int size){            }

    Map<String, Set<String>> getSysCurVarValueMap();
    void setSysCurVarValueMap(Map<String, Set<String>> sysCurVarValueMap);

    Map<String, Long> getSysCurVarViewMap();
    void setSysCurVarViewMap(Map<String, Long> sysCurVarViewMap);
}

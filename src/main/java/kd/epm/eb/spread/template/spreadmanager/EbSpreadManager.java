/*
 * Builds and holds a dynamic report sheet's state from a template model. buildReportManager loads
 * model, dataset and view data through initModelObj when no model is set, then records viewpoint,
 * hidden and page dimension members. It expands each row and column partition into lines of
 * CellDimMember, pads those line lists with empty entries for the header rows and columns, and
 * writes the headers into a new single-sheet EBook. Afterwards the row and column lookups,
 * isDimensionCombine and the metric index fields read this stored state by sheet row or column
 * number. The permission, data-lock and model caches are built lazily from the model id, so
 * modelobj must be set before any of them is requested.
 */
package kd.epm.eb.spread.template.spreadmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.bgmddatalock.BgmdDataLockService;
import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.common.permission.MemberPermCacheServiceHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.list.SPArrayList;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerDeserializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.EbSpreadManagerSerializer;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

/**
 * 动态表的对象管理器：行列分区的维度与逐行（列）成员、页面维、所有维度成员及工作簿。<br>
 * 工作簿为一个样式页签：列分区维占前几行，行分区维占前几列，其后为数据区；
 * 行（列）成员列表按页签行（列）号存放，表头行（列）为空列表。
 */
@JsonSerialize(using = EbSpreadManagerSerializer.class)
@JsonDeserialize(using = EbSpreadManagerDeserializer.class)
public class EbSpreadManager implements IEbSpreadManager {

    private static final long serialVersionUID = 4213306518835117021L;

    /**
     * Transient, so it reverts to false after Java deserialization.
     */
    private transient boolean isNewSerial = false;
    private IEBook ebook;

    private List<String> rowpartitionDims = new ArrayList<>();
    private List<String> colpartitionDims = new ArrayList<>();
    /**
     * Index i holds the members for sheet row i; buildReportManager replaces this list with a
     * fresh one that starts with one empty list per header row.
     */
    private List<List<CellDimMember>> rowpartitionDimMems = new SPArrayList<>();
    private List<List<CellDimMember>> colpartitionDimMems = new SPArrayList<>();
    /**
     * Insertion-ordered: viewpoint dimensions come first, then hidden ones, then page dimensions
     * chosen from scope. Re-putting an existing key keeps its original position.
     */
    private final Map<String, PageViewDimMember> pageViewDims = new LinkedHashMap<>();
    /**
     * Maps each dimension number to the member numbers the sheet uses. putPageMember replaces a
     * dimension's set, while partition expansion and preset page members only add to it.
     */
    private final Map<String, Set<String>> alldimensionWithMembers = new HashMap<>();
    private final Map<String, Set<String>> floatMembers = new HashMap<>();
    private Set<String> toDeleteData = new HashSet<>();
    private final Map<Integer, List<ECell>> indentcells = new HashMap<>();
    private final Map<Integer, Boolean> indentParents = new HashMap<>();
    private Map<String, List<Long>> approveBillDimMembers;

    private IBaseEntry modelobj;
    private Map<String, Long> dimemsionViews = new HashMap<>();
    private Long busModelid;
    private Long datasetid;
    private Long reportProcessId;
    private Long processId;
    private String processType;
    private String varFlagStr;
    private boolean isPreview;

    private boolean isShowNumber = false;
    private boolean isShowMetricNumber = false;
    private boolean isShowProperty = true;
    private boolean rowSpan = false;
    private boolean needCheckPerm = true;
    /**
     * Position of the metric dimension in colpartitionDims; because column-partition dimensions
     * fill header rows from row 0, that position is also the sheet row holding the metric numbers.
     * It is null when the metric is not on the column axis.
     */
    private Integer metricRowIndex;
    private Integer metricColIndex;
    /**
     * Starts at 1 and is overwritten from the template base info by initModelObj when the template
     * has a dataset.
     */
    private int dimMemDefaultDisplayType = 1;

    private Map<String, Map<String, String>> formulaMap = new HashMap<>(16);
    private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<>(16);
    private Map<String, Set<String>> sysCurVarValueMap = new HashMap<>(16);
    private Map<String, Long> sysCurVarViewMap = new HashMap<>(16);

    /**
     * This and the two other transient caches are null after Java deserialization, and their
     * getters rebuild them on first use.
     */
    private transient Map<String, Integer> metricDatatypeMap;
    private IMemberPermCache memberPerm;
    private transient IBgmdDataLockCache dataLockCache;
    private transient IModelCacheHelper modelCacheHelper;

    @Override
    public void buildReportManager(ITemplateModel templateModel) {
        // Runs initModelObj only when no model with a usable id is set, so a manager that already
        // has a model keeps its dataset, views and display type.
        if (modelobj == null || IDUtils.isNull(modelobj.getId())) {
            initModelObj(templateModel);
        }
        // putPageMember replaces both the page entry and the member set, so a hidden entry for the
        // same dimension overrides a viewpoint entry.
        for (IViewPointDimensionEntry entry : templateModel.getViewpointmembentry()) {
            putPageMember(entry.getDimension().getNumber(), entry.getMember().getNumber(), false);
        }
        for (IViewPointDimensionEntry entry : templateModel.getHidedimentry()) {
            putPageMember(entry.getDimension().getNumber(), entry.getMember().getNumber(), true);
        }
        // Computed once and shared by page scope resolution and partition expansion; null turns
        // variable substitution off.
        Map<String, Map<String, String>> varValues = getVarValues(templateModel);
        // 页面维默认取范围中的第一个成员，已指定的保留
        for (Map.Entry<String, Set<Member>> entry : resolvePageMemberScope(templateModel, varValues).entrySet()) {
            PageViewDimMember current = pageViewDims.get(entry.getKey());
            // A member set earlier by a viewpoint or hidden entry is kept and only added to the
            // set. Otherwise the first in-scope member is chosen: for a scope of {A, B}, the
            // dimension gets A. With an empty scope and no preset member, the dimension stays
            // absent.
            if (current != null) {
                alldimensionWithMembers.computeIfAbsent(entry.getKey(), k -> new LinkedHashSet<>()).add(current.getNumber());
            } else if (!entry.getValue().isEmpty()) {
                putPageMember(entry.getKey(), entry.getValue().iterator().next().getNumber(), false);
            }
        }

        IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
        List<List<CellDimMember>> rowLines = new ArrayList<>();
        List<List<CellDimMember>> colLines = new ArrayList<>();
        // Recreated on each build so that dimensions from an earlier call do not carry over into
        // this layout.
        rowpartitionDims = new ArrayList<>();
        colpartitionDims = new ArrayList<>();
        if (partitionSetting != null) {
            // Row partitions get the codes r0, r1 and so on, and column partitions get c0, c1 and
            // so on; each dims list collects its axis's dimensions in first-seen order.
            expandPartitions(partitionSetting.getRowPartition(), "r", rowpartitionDims, rowLines, varValues);
            expandPartitions(partitionSetting.getColPartition(), "c", colpartitionDims, colLines, varValues);
        }
        // Column-partition dimensions fill the header rows and row-partition dimensions fill the
        // header columns. For example, two column dimensions and three row dimensions put data
        // from row 2, column 3; rowpartitionDimMems then gets two empty lists before the row
        // lines, so each list index equals its sheet row.
        int valueRowStart = colpartitionDims.size();
        int valueColStart = rowpartitionDims.size();
        rowpartitionDimMems = new SPArrayList<>();
        colpartitionDimMems = new SPArrayList<>();
        for (int i = 0; i < valueRowStart; i++) {
            rowpartitionDimMems.add(new ArrayList<>(0));
        }
        rowpartitionDimMems.addAll(rowLines);
        for (int i = 0; i < valueColStart; i++) {
            colpartitionDimMems.add(new ArrayList<>(0));
        }
        colpartitionDimMems.addAll(colLines);
        // The metric's position among the row dimensions is the header column holding metric
        // numbers: row dimensions [Entity, Metric] give metricColIndex = 1.
        int metricIndex = rowpartitionDims.indexOf(SysDimensionEnum.Metric.getNumber());
        metricColIndex = metricIndex < 0 ? null : metricIndex;
        metricIndex = colpartitionDims.indexOf(SysDimensionEnum.Metric.getNumber());
        metricRowIndex = metricIndex < 0 ? null : metricIndex;

        ESheet sheet = new ESheet("Sheet1");
        sheet.setStyleCell(true);
        sheet.setValueAreaRowStart(valueRowStart);
        sheet.setValueAreaColStart(valueColStart);
        // 维度行（列）即表头，从第 0 行（列）起
        sheet.setDimRowStart(0);
        sheet.setDimColStart(0);
        // Row line i goes to sheet row valueRowStart + i with its members in columns 0 onward;
        // column line j goes to column valueColStart + j with its members in rows 0 onward.
        for (int i = 0; i < rowLines.size(); i++) {
            writeHeaders(sheet, rowpartitionDims, rowLines.get(i), valueRowStart + i, true);
        }
        for (int i = 0; i < colLines.size(); i++) {
            writeHeaders(sheet, colpartitionDims, colLines.get(i), valueColStart + i, false);
        }
        // Requests the bottom-right data cell at the last row line and last column line; this is
        // skipped when either axis has no lines.
        if (!rowLines.isEmpty() && !colLines.isEmpty()) {
            sheet.getECell(valueRowStart + rowLines.size() - 1, valueColStart + colLines.size() - 1);
        }
        // Any previous workbook is replaced by this one-sheet book.
        ebook = new EBook();
        ebook.addSheet(sheet);
    }

    private void putPageMember(String dimNumber, String memberNumber, boolean hide) {
        pageViewDims.put(dimNumber, new PageViewDimMember(memberNumber, hide));
        // Replaces the dimension's member set with a one-element set, dropping any members
        // gathered earlier for it.
        alldimensionWithMembers.put(dimNumber, new LinkedHashSet<>(Lists.newArrayList(memberNumber)));
    }

    /**
     * 逐个分区展开：各维成员按范围从模型缓存展开、去掉排除的成员，指标不展开，
     * 再做笛卡尔积得到该分区的各行（列）；维度按出现顺序合入dims。
     */
    private void expandPartitions(List<RowColPartition> partitions, String sign, List<String> dims,
            List<List<CellDimMember>> lines, Map<String, Map<String, String>> varValues) {
        // Null adds nothing to dims or lines; an empty list does the same.
        if (partitions == null) {
            return;
        }
        List<List<String>> partDims = new ArrayList<>();
        List<List<List<String>>> partMembers = new ArrayList<>();
        for (int index = 0; index < partitions.size(); index++) {
            String part = sign + index;
            RowColPartition partition = partitions.get(index);
            List<String> pDims = new ArrayList<>();
            List<List<String>> pMembers = new ArrayList<>();
            for (IRowColDimensionEntry entry : partition.getRowColDimensionEntries()) {
                String dimNumber = entry.getDimension().getNumber();
                // The view is resolved with the partition code, so the same dimension can use a
                // different view in r0 and r1.
                Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNumber, part);
                Set<String> members = new LinkedHashSet<>();
                Set<String> excluded = new HashSet<>();
                for (IDimensionMember m : entry.getMembers()) {
                    String number = getRealNumber(dimNumber, m.getNumber(), varValues);
                    // Each selected member is expanded by its scope through the model cache;
                    // matches from an exclude entry go into excluded and all other matches go into
                    // members.
                    for (Member member : getModelCacheHelper().getMember(dimNumber, viewId, number, m.getScope())) {
                        (m.getIsExclude() ? excluded : members).add(member.getNumber());
                    }
                }
                // Exclusions are applied after every entry has been read, so entry order does not
                // matter: including A with its descendants {A, A1, A2} and excluding A2 leaves [A,
                // A1].
                members.removeAll(excluded);
                pDims.add(dimNumber);
                pMembers.add(new ArrayList<>(members));
            }
            // Metric members are taken as listed and only variable-substituted, with no scope
            // expansion or exclusion; the metric dimension comes last in the partition.
            if (partition.getMetricDimMmebers() != null && !partition.getMetricDimMmebers().isEmpty()) {
                String metric = SysDimensionEnum.Metric.getNumber();
                List<String> metrics = new ArrayList<>();
                for (IDimensionMember m : partition.getMetricDimMmebers()) {
                    metrics.add(getRealNumber(metric, m.getNumber(), varValues));
                }
                pDims.add(metric);
                pMembers.add(metrics);
            }
            // Merges this partition's dimensions into the axis list: r0 [Entity, Account] and r1
            // [Account, Metric] give [Entity, Account, Metric].
            for (String dim : pDims) {
                if (!dims.contains(dim)) {
                    dims.add(dim);
                }
            }
            partDims.add(pDims);
            partMembers.add(pMembers);
        }
        // A second pass is needed because each line must be as wide as the full dims list, which
        // is known only after every partition has been scanned.
        for (int index = 0; index < partDims.size(); index++) {
            List<String> pDims = partDims.get(index);
            if (pDims.isEmpty()) {
                continue;
            }
            // Guava varies the last list fastest: members [[E1, E2], [M1, M2]] give (E1, M1), (E1,
            // M2), (E2, M1), (E2, M2). If any dimension expanded to no members, the product is
            // empty and the partition adds no lines.
            for (List<String> combination : Lists.cartesianProduct(partMembers.get(index))) {
                List<CellDimMember> line = new ArrayList<>(dims.size());
                for (String dim : dims) {
                    int at = pDims.indexOf(dim);
                    // Slots for dimensions this partition lacks stay null. Continuing the example,
                    // an r1 line over [Entity, Account, Metric] becomes [null, account member,
                    // metric member], each tagged "r1".
                    line.add(at < 0 ? null : new CellDimMember(combination.get(at), sign + index));
                    if (at >= 0) {
                        alldimensionWithMembers.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(combination.get(at));
                    }
                }
                lines.add(line);
            }
        }
    }

    /** 行成员写在该行前几列，列成员写在该列前几行 */
    private void writeHeaders(ESheet sheet, List<String> dims, List<CellDimMember> line, int index, boolean isRow) {
        // Null slots leave the cell untouched; each written cell gets the member number as its
        // value plus the dimension and member numbers as user objects.
        for (int i = 0; i < dims.size(); i++) {
            CellDimMember member = line.get(i);
            if (member == null) {
                continue;
            }
            // A row line writes across row index; a column line writes down column index.
            ECell cell = isRow ? sheet.getECell(index, i) : sheet.getECell(i, index);
            cell.setValue(member.getDimMemberNumber());
            cell.setUserObject("dimnumber", dims.get(i));
            cell.setUserObject("number", member.getDimMemberNumber());
        }
    }

    private Map<String, Map<String, String>> getVarValues(ITemplateModel templateModel) {
        // Without a process id or template base info no variables are resolved, so getRealNumber
        // returns numbers unchanged.
        if (IDUtils.isNull(processId) || templateModel.getTemplateBaseInfo() == null) {
            return null;
        }
        return ReportVarUtil.getVarValues(processType, modelobj.getId(), processId,
                templateModel.getTemplateBaseInfo().getVarBase());
    }

    private String getRealNumber(String dimNumber, String number, Map<String, Map<String, String>> varValues) {
        return varValues == null ? number : ReportVarUtil.getRealDimByVar(modelobj.getId(), number, dimNumber, varValues);
    }

    /**
     * 页面维成员按范围从模型缓存展开（视图跨分区），需校验权限时去掉无权成员
     */
    @Override
    public Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel) {
        // Looks up variable values on its own; buildReportManager calls the private overload
        // instead so that the lookup happens once per build.
        return resolvePageMemberScope(templateModel, getVarValues(templateModel));
    }

    private Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel,
            Map<String, Map<String, String>> varValues) {
        // Keeps page dimensions in template order; a dimension listed twice merges into one set.
        Map<String, Set<Member>> result = new LinkedHashMap<>();
        List<IPageDimensionEntry> pageEntries = templateModel.getPagemembentry();
        if (pageEntries == null) {
            return result;
        }
        for (IPageDimensionEntry entry : pageEntries) {
            String dimNumber = entry.getDimension().getNumber();
            // No partition code is passed, so a page dimension uses a single view for the whole
            // sheet.
            Long viewId = DimensionViewServiceHelper.getViewId(getDimemsionViews(), dimNumber, null);
            Set<Member> members = result.computeIfAbsent(dimNumber, k -> new LinkedHashSet<>());
            Set<String> excluded = new HashSet<>();
            for (IDimensionMember m : entry.getMembers()) {
                String number = getRealNumber(dimNumber, m.getNumber(), varValues);
                for (Member member : getModelCacheHelper().getMember(dimNumber, viewId, number, m.getScope())) {
                    // Exclusion matches are collected whatever the permission; the permission
                    // cache is consulted only while needCheckPerm is true.
                    if (m.getIsExclude()) {
                        excluded.add(member.getNumber());
                    } else if (!isNeedCheckPerm() || !getMemberPerm().isNoperm(dimNumber, member.getNumber(), viewId)) {
                        members.add(member);
                    }
                }
            }
            // Excluded is keyed by number, so removal matches on number: including {P, P1, P2} and
            // excluding P2 leaves {P, P1}.
            members.removeIf(member -> excluded.contains(member.getNumber()));
        }
        return result;
    }

    @Override
    public void initModelObj(ITemplateModel templateModel) {
        Long modelId = templateModel.getModelId();
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "shownumber,name",
                new QFilter[]{new QFilter("id", "=", modelId)});
        // When no model row matches, modelobj is left as it was.
        if (model != null) {
            setModelobj(new BaseEntry(modelId, model.getString("shownumber"), model.getString("name")));
        }
        BgTemplate baseInfo = templateModel.getTemplateBaseInfo();
        if (baseInfo != null && baseInfo.getDatasetID() != null) {
            datasetid = baseInfo.getDatasetID();
            DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "businessmodel",
                    new QFilter[]{new QFilter("id", "=", datasetid)});
            if (dataset != null) {
                busModelid = dataset.getLong("businessmodel");
            }
            dimMemDefaultDisplayType = baseInfo.getDimMemDefaultDisplayType();
            // putAll merges into the current view map, overwriting keys that were already present.
            dimemsionViews.putAll(getModelCacheHelper().getViewsByDataSet(datasetid));
        }
        // 模板上的视图优先
        if (templateModel.getDimemsionViews() != null) {
            dimemsionViews.putAll(templateModel.getDimemsionViews());
        }
    }

    @Override
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row) {
        return pairDimMems(rowpartitionDims, rowpartitionDimMems, row);
    }

    @Override
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col) {
        return pairDimMems(colpartitionDims, colpartitionDimMems, col);
    }

    private Map<String, CellDimMember> pairDimMems(List<String> dims, List<List<CellDimMember>> lines, Integer index) {
        Map<String, CellDimMember> result = new LinkedHashMap<>();
        // A null, negative or out-of-range index gives an empty map, and header rows hold empty
        // lists, so they give empty maps too. With valueRowStart 2, row 5 reads the fourth row
        // line.
        List<CellDimMember> members = index == null || index < 0 || index >= lines.size() ? null : lines.get(index);
        if (members != null) {
            // Null slots are skipped, and the bound uses the shorter of the two lists in case dims
            // and line lengths differ.
            for (int i = 0; i < Math.min(dims.size(), members.size()); i++) {
                if (members.get(i) != null) {
                    result.put(dims.get(i), members.get(i));
                }
            }
        }
        return result;
    }

    /** 行、列上都有成员的单元格才是维度组合 */
    @Override
    public boolean isDimensionCombine(int row, int col) {
        // Header row 0 has no row members, so any cell in it returns false.
        return !getRowpartitionDimMemsByRow(row).isEmpty() && !getColpartitionDimMemsByCol(col).isEmpty();
    }

    @Override
    public boolean isDimensionCombine(ECell modelECell) {
        // A null cell returns false.
        return modelECell != null && isDimensionCombine(modelECell.getRow(), modelECell.getCol());
    }

    @Override
    public Map<String, Integer> getMetricDatatypeMap() {
        // Loaded once per instance for the current model and keyed by metric number; a null result
        // from the cache leaves the map empty.
        if (metricDatatypeMap == null) {
            metricDatatypeMap = new HashMap<>();
            Map<Object, DynamicObject> metrics = BusinessDataServiceHelper.loadFromCache("epm_metricmembertree",
                    "number, datatype", new QFilter[]{new QFilter("model", "=", getModelobj().getId())});
            if (metrics != null) {
                for (DynamicObject metric : metrics.values()) {
                    metricDatatypeMap.put(metric.getString("number"), metric.getInt("datatype"));
                }
            }
        }
        return metricDatatypeMap;
    }

    @Override
    public IMemberPermCache getMemberPerm() {
        if (memberPerm == null) {
            // Built once from the model id and business model id; getModelobj must be non-null
            // here.
            memberPerm = MemberPermCacheServiceHelper.build(null, getModelobj().getId(), getBusModelid(), null);
        }
        return memberPerm;
    }

    public void setMemberPerm(IMemberPermCache memberPerm) {
        this.memberPerm = memberPerm;
    }

    @Override
    public IBgmdDataLockCache getDataLock() {
        if (dataLockCache == null) {
            dataLockCache = BgmdDataLockService.getInstance().getDataLockCache(getModelobj().getId(), getBusModelid());
        }
        return dataLockCache;
    }

    @Override
    public IModelCacheHelper getModelCacheHelper() {
        if (modelCacheHelper == null) {
            // One helper per model id, obtained through ModelCacheContext.
            modelCacheHelper = ModelCacheContext.getOrCreate(getModelobj().getId());
        }
        return modelCacheHelper;
    }

    @Override
    public boolean isNewSerial() {
        return isNewSerial;
    }

    @Override
    public void setNewSerial(boolean isNewSerial) {
        this.isNewSerial = isNewSerial;
    }

    @Override
    public IEBook getEbook() {
        return ebook;
    }

    @Override
    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }

    @Override
    public Map<String, Set<String>> getAlldimensionWithMembers() {
        return alldimensionWithMembers;
    }

    @Override
    public Map<String, Set<String>> getFloatMembers() {
        return floatMembers;
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelobj;
    }

    @Override
    public void setModelobj(IBaseEntry modelobj) {
        this.modelobj = modelobj;
    }

    @Override
    public Map<String, PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

    @Override
    public Set<String> getToDeleteData() {
        return toDeleteData;
    }

    @Override
    public void setToDeleteData(Set<String> toDeleteData) {
        this.toDeleteData = toDeleteData;
    }

    @Override
    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    @Override
    public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMems) {
        this.colpartitionDimMems = colpartitionDimMems;
    }

    @Override
    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    @Override
    public void setColpartitionDims(List<String> colpartitionDims) {
        this.colpartitionDims = colpartitionDims;
    }

    @Override
    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    @Override
    public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMems) {
        this.rowpartitionDimMems = rowpartitionDimMems;
    }

    @Override
    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    @Override
    public void setRowpartitionDims(List<String> rowpartitionDims) {
        this.rowpartitionDims = rowpartitionDims;
    }

    @Override
    public boolean isShowNumber() {
        return isShowNumber;
    }

    @Override
    public void setShowNumber(boolean isShowNumber) {
        this.isShowNumber = isShowNumber;
    }

    @Override
    public boolean isShowMetricNumber() {
        return isShowMetricNumber;
    }

    @Override
    public void setShowMetricNumber(boolean isShowMetricNumber) {
        this.isShowMetricNumber = isShowMetricNumber;
    }

    @Override
    public Map<String, List<Long>> getApproveBillDimMembers() {
        return approveBillDimMembers;
    }

    @Override
    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers) {
        this.approveBillDimMembers = approveBillDimMembers;
    }

    @Override
    public String getDeleteSepar() {
        return "&";
    }

    @Override
    public Map<Integer, List<ECell>> getIndentcells() {
        return indentcells;
    }

    @Override
    public Map<Integer, Boolean> getIndentParents() {
        return indentParents;
    }

    @Override
    public boolean isRowSpan() {
        return rowSpan;
    }

    @Override
    public void setRowSpan(boolean rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public void setNeedCheckPerm(boolean needCheckPerm) {
        // False makes resolvePageMemberScope keep members without building or consulting the
        // permission cache.
        this.needCheckPerm = needCheckPerm;
    }

    @Override
    public boolean isNeedCheckPerm() {
        return needCheckPerm;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    @Override
    public void setDimemsionViews(Map<String, Long> dimemsionViews) {
        // initModelObj merges into whatever map is set here rather than replacing it.
        this.dimemsionViews = dimemsionViews;
    }

    @Override
    public boolean isShowProperty() {
        return isShowProperty;
    }

    @Override
    public void setShowProperty(boolean showProperty) {
        this.isShowProperty = showProperty;
    }

    @Override
    public Long getBusModelid() {
        return busModelid;
    }

    @Override
    public void setBusModelid(Long busModelid) {
        this.busModelid = busModelid;
    }

    @Override
    public Long getDatasetid() {
        return datasetid;
    }

    @Override
    public void setDatasetid(Long datasetid) {
        this.datasetid = datasetid;
    }

    @Override
    public Long getReportProcessId() {
        return reportProcessId;
    }

    @Override
    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    @Override
    public Long getProcessId() {
        return processId;
    }

    @Override
    public void setProcessId(Long processId) {
        // A process id that IDUtils treats as set turns on variable substitution during
        // buildReportManager.
        this.processId = processId;
    }

    @Override
    public String getProcessType() {
        return processType;
    }

    @Override
    public void setProcessType(String processType) {
        // Passed to ReportVarUtil when variable values are looked up.
        this.processType = processType;
    }

    @Override
    public String getVarFlagStr() {
        return varFlagStr;
    }

    @Override
    public void setVarFlagStr(String varFlagStr) {
        this.varFlagStr = varFlagStr;
    }

    @Override
    public boolean getIsPreview() {
        return isPreview;
    }

    @Override
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public Integer getMetricRowIndex() {
        return metricRowIndex;
    }

    public void setMetricRowIndex(Integer metricRowIndex) {
        // Overwritten by the next buildReportManager call, which derives it from colpartitionDims.
        this.metricRowIndex = metricRowIndex;
    }

    @Override
    public Integer getMetricColIndex() {
        return metricColIndex;
    }

    public void setMetricColIndex(Integer metricColIndex) {
        // Overwritten by the next buildReportManager call, which derives it from rowpartitionDims.
        this.metricColIndex = metricColIndex;
    }

    @Override
    public Map<String, Map<String, String>> getFormulaMap() {
        return formulaMap;
    }

    @Override
    public void setFormulaMap(Map<String, Map<String, String>> formulaMap) {
        this.formulaMap = formulaMap;
    }

    @Override
    public Map<String, Map<String, String>> getOutAreaHyperLink() {
        return outAreaHyperLink;
    }

    @Override
    public void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLink) {
        this.outAreaHyperLink = outAreaHyperLink;
    }

    @Override
    public int getDimMemDefaultDisplayType() {
        return dimMemDefaultDisplayType;
    }

    @Override
    public void setDimMemDefaultDisplayType(int type) {
        // initModelObj overwrites this value from the template base info when the template has a
        // dataset.
        this.dimMemDefaultDisplayType = type;
    }

    @Override
    public Map<String, Set<String>> getSysCurVarValueMap() {
        return sysCurVarValueMap;
    }

    @Override
    public void setSysCurVarValueMap(Map<String, Set<String>> sysCurVarValueMap) {
        this.sysCurVarValueMap = sysCurVarValueMap;
    }

    @Override
    public Map<String, Long> getSysCurVarViewMap() {
        return sysCurVarViewMap;
    }

    @Override
    public void setSysCurVarViewMap(Map<String, Long> sysCurVarViewMap) {
        this.sysCurVarViewMap = sysCurVarViewMap;
    }
}

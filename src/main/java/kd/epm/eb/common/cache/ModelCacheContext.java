/*
 * Each ModelCache holds one model id and fills its model, dimension map and per-dimension trees
 * lazily on first use. A member lookup resolves the dimension by number, loads every member row of
 * that dimension once, and splits the rows by view into Tree objects. It then expands a member in
 * the requested tree by a RangeEnum index. Lookups by dataset view are queried on each call and
 * never kept.
 */
package kd.epm.eb.common.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * 体系缓存入口。每次 getOrCreate 给出一个新的缓存，按需读取存储的数据并在该实例内保留，
 * 所以取到的总是当时存储的数据。
 */
public class ModelCacheContext {

    /**
     * Always builds a new cache, so nothing is shared between callers and each first access
     * queries storage.
     */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        return new ModelCache(modelId);
    }

    private static class ModelCache implements IModelCacheHelper {

        private static final long serialVersionUID = 1L;

        /**
         * Model id that scopes every query this cache runs.
         */
        private final Long modelId;

        /**
         * Filled on the first getModelobj call.
         */
        private Model model;

        /**
         * Dimension number to dimension, filled on first use by dimensions().
         */
        private Map<String, Dimension> dimensions;

        /** 维度编码 -> 视图 id（0 为维度自身）-> 成员树 */
        private final Map<String, Map<Long, Tree>> trees = new HashMap<>();

        ModelCache(Long modelId) {
            this.modelId = modelId;
        }

        @Override
        public Model getModelobj() {
            // If no epm_model row matches, the model still carries the id but its number and name
            // stay null.
            if (model == null) {
                model = new Model();
                model.setId(modelId);
                DynamicObject row = QueryServiceHelper.queryOne("epm_model", "number,name",
                        new QFilter("id", "=", modelId).toArray());
                if (row != null) {
                    model.setNumber(row.getString("number"));
                    model.setName(row.getString("name"));
                }
            }
            return model;
        }

        @Override
        public Dimension getDimension(String number) {
            return dimensions().get(number);
        }

        @Override
        public Dimension getDimension(Long id) {
            // Linear scan of the dimensions loaded for this model; a null or unknown id gives
            // null.
            return dimensions().values().stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
        }

        @Override
        public Member getMember(String dimNumber, Long viewId, String number) {
            Tree tree = tree(dimNumber, viewId);
            // Null when the dimension, the view or the number is unknown.
            return tree == null ? null : tree.byNumber.get(number);
        }

        @Override
        public List<Member> getMember(String dimNumber, Long viewId, String number, int range) {
            // Delegates, so both ranged lookups give the same preorder list.
            return getMemberSort(dimNumber, viewId, number, range);
        }

        @Override
        public List<Member> getMemberSort(String dimNumber, Long viewId, String number, int range) {
            Tree tree = tree(dimNumber, viewId);
            Member member = tree == null ? null : tree.byNumber.get(number);
            // An unknown dimension, view or member gives an empty mutable list rather than null.
            return member == null ? new ArrayList<>() : tree.range(member, range);
        }

        @Override
        public Map<String, Long> getViewsByDataSet(Long datasetId) {
            // Rebuilt on every call, with nothing kept in the cache.
            Map<String, Long> views = new HashMap<>(16);
            DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "businessmodel",
                    new QFilter("id", "=", datasetId).toArray());
            // An unknown dataset gives an empty map. If several rows name the same dimension, the
            // view of the last one wins.
            if (dataset != null) {
                QFilter filter = new QFilter("businessmodel", "=", dataset.getLong("businessmodel"));
                for (DynamicObject row : QueryServiceHelper.query("eb_bizmodeldimview", "dimension,view", filter.toArray())) {
                    views.put(row.getString("dimension"), row.getLong("view"));
                }
            }
            return views;
        }

        private Map<String, Dimension> dimensions() {
            // Loaded once per cache. If two dimensions share a number, the later row replaces the
            // earlier one.
            if (dimensions == null) {
                dimensions = new HashMap<>(16);
                for (DynamicObject row : QueryServiceHelper.query("epm_dimension", "id,number,name,membermodel",
                        new QFilter("model", "=", modelId).toArray())) {
                    Dimension dimension = new Dimension();
                    dimension.setId(row.getLong("id"));
                    dimension.setNumber(row.getString("number"));
                    dimension.setName(row.getString("name"));
                    dimension.setMemberModel(row.getString("membermodel"));
                    dimensions.put(dimension.getNumber(), dimension);
                }
            }
            return dimensions;
        }

        private Tree tree(String dimNumber, Long viewId) {
            // Loads the dimension map first, so an unknown number returns null before any member
            // query runs.
            Dimension dimension = getDimension(dimNumber);
            if (dimension == null) {
                return null;
            }
            // All views of a dimension are loaded together on its first lookup, so later views of
            // that dimension cost no query.
            Map<Long, Tree> views = trees.computeIfAbsent(dimNumber, k -> load(dimension));
            // A null view means the dimension's own tree, stored under view 0. A view with no
            // member rows gives null.
            return views.get(viewId == null ? 0L : viewId);
        }

        /**
         * 读出维度的全部成员行，按 view 分成各自的树。
         */
        private Map<Long, Tree> load(Dimension dimension) {
            QFilter filter = new QFilter("model", "=", modelId).and("dimension", "=", dimension.getId());
            Map<Long, List<DynamicObject>> rowsByView = new HashMap<>(4);
            // Member rows come from the entity named by the dimension's member model and are
            // limited to this model and dimension.
            for (DynamicObject row : BusinessDataServiceHelper.load(dimension.getMemberModel(), "", filter.toArray())) {
                // Grouping keeps each view's rows apart, so a view forms a tree that is separate
                // from the dimension's own tree.
                rowsByView.computeIfAbsent(row.getLong("view"), k -> new ArrayList<>()).add(row);
            }
            Map<Long, Tree> views = new HashMap<>(4);
            rowsByView.forEach((view, rows) -> views.put(view, new Tree(rows)));
            return views;
        }
    }

    /**
     * 一棵成员树（维度自身或一个视图）：下级按 dseq、编码排列，展开结果为先序。
     */
    private static class Tree implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Member number to member; if two rows share a number, the later one in sort order wins.
         */
        private final Map<String, Member> byNumber = new HashMap<>(64);

        /**
         * Parent id to children in sort order, with roots kept under 0.
         */
        private final Map<Long, List<Member>> children = new HashMap<>(64);

        Tree(List<DynamicObject> rows) {
            // Sorting before building keeps every children list in dseq order, with ties broken by
            // number and null numbers first. Sales, Service and Other with dseq 2, 3 and 4
            // therefore stay in that order under Revenue.
            rows.sort(Comparator.comparingInt((DynamicObject row) -> row.getInt("dseq"))
                    .thenComparing(row -> row.getString("number"), Comparator.nullsFirst(Comparator.naturalOrder())));
            Map<Long, Member> byId = new HashMap<>(64);
            for (DynamicObject row : rows) {
                Member member = new Member();
                member.setId(row.getLong("id"));
                member.setNumber(row.getString("number"));
                member.setName(row.getString("name"));
                member.setLeaf(row.getBoolean("isleaf"));
                member.setAuditTrailUse(row.getString("audittrailuse"));
                member.setAgg(row.getBoolean("isagg"));
                byNumber.put(member.getNumber(), member);
                byId.put(member.getId(), member);
            }
            for (DynamicObject row : rows) {
                // A parent id that is not in this tree's rows, such as 0 or a parent outside the
                // view, makes the member a root.
                Long parentId = byId.containsKey(row.getLong("parent")) ? row.getLong("parent") : 0L;
                children.computeIfAbsent(parentId, k -> new ArrayList<>()).add(byId.get(row.getLong("id")));
            }
        }

        /**
         * 成员按 RangeEnum 展开；未知的范围只取成员本身。
         */
        List<Member> range(Member member, int range) {
            // An index that matches no RangeEnum value is treated as ONLY.
            RangeEnum rangeEnum = Arrays.stream(RangeEnum.values()).filter(r -> r.getIndex() == range)
                    .findFirst().orElse(RangeEnum.ONLY);
            List<Member> result = new ArrayList<>();
            switch (rangeEnum) {
                // Including self puts the member ahead of its direct children; with FY2025 this
                // gives FY2025, Q1, Q2.
                case CHILDREN_INCLUDE_SELF:
                    result.add(member);
                    // fall through
                case CHILDREN:
                    result.addAll(children.getOrDefault(member.getId(), new ArrayList<>()));
                    break;
                // Preorder with the member first: Revenue, Sales, Service, Other.
                case ALL_CHILDREN_INCLUDE_SELF:
                    result.add(member);
                    // fall through
                case ALL_CHILDREN:
                    descendants(member, result);
                    break;
                case ALL_LEAF:
                    // Uses the stored isleaf flag rather than whether children exist. A leaf
                    // returns only itself; otherwise its descendants are filtered to the flagged
                    // leaves.
                    if (member.isLeaf()) {
                        result.add(member);
                    } else {
                        descendants(member, result);
                        result.removeIf(m -> !m.isLeaf());
                    }
                    break;
                // Covers ONLY and any other value: just the member itself.
                default:
                    result.add(member);
            }
            return result;
        }

        /**
         * Depth-first preorder: each child is added before its own subtree, and recursion goes as
         * deep as the tree.
         */
        private void descendants(Member member, List<Member> result) {
            for (Member child : children.getOrDefault(member.getId(), new ArrayList<>())) {
                result.add(child);
                descendants(child, result);
            }
        }
    }
}

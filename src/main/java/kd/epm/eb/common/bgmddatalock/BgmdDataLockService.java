/*
 * Builds a data-lock cache from the lock rows of one model and business model. Each row becomes a
 * map from dimension number to member number, and a cell is tested against those maps.
 */
package kd.epm.eb.common.bgmddatalock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据锁定服务。锁定存于 eb_bgmddatalock（model, businessmodel, entryentity：dimension 维度编码,
 * member 成员编码）；一条锁定的全部维度成员都与单元格相同时，该单元格被锁定。
 */
public class BgmdDataLockService {

    /**
     * Single shared instance; the service keeps no state of its own, so all callers can use it.
     */
    private static final BgmdDataLockService INSTANCE = new BgmdDataLockService();

    public static BgmdDataLockService getInstance() {
        return INSTANCE;
    }

    /**
     * Queries afresh on every call. If a row lists the same dimension twice, the member put last
     * wins. With no rows the cache locks nothing.
     */
    public IBgmdDataLockCache getDataLockCache(Long modelId, Long bizModelId) {
        QFilter filter = new QFilter("model", "=", modelId).and("businessmodel", "=", bizModelId);
        List<Map<String, String>> locks = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_bgmddatalock", "entryentity", filter.toArray())) {
            Map<String, String> lock = new HashMap<>(8);
            row.getDynamicObjectCollection("entryentity").forEach(e -> lock.put(e.getString("dimension"), e.getString("member")));
            locks.add(lock);
        }
        return new DataLockCache(locks);
    }

    private static class DataLockCache implements IBgmdDataLockCache {

        private static final long serialVersionUID = 1L;

        private final List<Map<String, String>> locks;

        DataLockCache(List<Map<String, String>> locks) {
            this.locks = locks;
        }

        @Override
        public boolean isLocked(Map<String, String> dimMembers) {
            // A lock matches when it is non-empty and each of its dimensions has the same member
            // in the cell. Dimensions the lock does not name are ignored, so {Account: Other}
            // matches {Account: Other, BudgetPeriod: Q1}. An empty lock never matches.
            return locks.stream().anyMatch(lock -> !lock.isEmpty()
                    && lock.entrySet().stream().allMatch(e -> Objects.equals(e.getValue(), dimMembers.get(e.getKey()))));
        }
    }
}

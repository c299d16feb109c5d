package kd.epm.eb.common.bgmddatalock;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据锁定缓存。
 */
public interface IBgmdDataLockCache extends Serializable {

    /**
     * 维度成员组合（维度编码 -> 成员编码）是否落在某条数据锁定上。
     */
    boolean isLocked(Map<String, String> dimMembers);
}

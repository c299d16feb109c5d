/*
 * Keeps edit locks in an application cache: one map, stored under mutexCacheKey, maps each lock
 * key to "pageId#####userName" for its holder. Acquire, release and force-release each read that
 * map, change it and write it back inside a class-wide synchronized block, so concurrent calls in
 * this process do not overwrite each other's updates. A lock whose page no longer exists under the
 * bound view's parent counts as abandoned and is taken over. The bound form view supplies the page
 * id and the parent view used for these checks.
 */
package kd.epm.eb.ebBusiness.MutexRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.ebBusiness.serviceHelper.AppCacheServiceHelper;

public class AppCacheMutexRequestService {

    private IFormView iFormView;

    /**
     * Name of the app cache entry that holds the whole lock map; when it is empty, request and
     * release do nothing and report success.
     */
    private String mutexCacheKey;

    private final Log logger = LogFactory.getLog(AppCacheMutexRequestService.class);

    public AppCacheMutexRequestService(IFormView iFormView, String mutexCacheKey) {
        this.iFormView = iFormView;
        this.mutexCacheKey = mutexCacheKey;

    }

    /**
     * 尝试获取互斥锁，存储互斥key和锁定的pageid
     * 如果是同一个用户，但pageid不同，通过页面缓存是否存在来校正
     *
     * @param mutexKey 互斥key
     * @return 获取到锁返回true,失败返回false
     */
    public boolean requestMutex(String mutexKey) {
        return requestMutex(mutexKey, null);
    }

    /**
     * When failTips is given, it is a String.format pattern whose single argument is the set of
     * holding user names, e.g. "[bob]".
     */
    public boolean requestMutex(String mutexKey, String failTips) {
        return batchRequestMutex(Collections.singleton(mutexKey), failTips);
    }

    /**
     * 批量尝试获取互斥，全部成功才返回true
     *
     * @param mutexKeys 互斥key集合
     * @return 获取到锁返回true,失败返回false
     */
    public boolean batchRequestMutex(Set<String> mutexKeys) {
        return batchRequestMutex(mutexKeys, null);
    }

    public boolean batchRequestMutex(Set<String> mutexKeys, String failTips) {
        // With no cache key, no key set or no view, locking is switched off, so the caller is told
        // it got the lock.
        if (StringUtils.isEmpty(mutexCacheKey) || mutexKeys == null || getView() == null) {
            return true;
        }
        synchronized (AppCacheMutexRequestService.class) {
            Map<String, String> mutexCache = AppCacheServiceHelper.get(getMutexCacheKey(), Map.class);
            if (mutexCache == null) {
                mutexCache = new HashMap<>(16);
            }
            String currentUser = RequestContext.get().getUserName();
            Set<String> lockHolders = new HashSet<>(16);
            boolean updateCache = false;
            boolean success = true;
            // Example: the cache holds {k1=p9#####bob} and alice calls from page p1. If p9 still
            // exists under the parent view, k1 fails with holder bob; otherwise k1 becomes
            // p1#####alice. Keys won in this loop are still written when another key fails, so a
            // false result can leave part of the batch held by this page.
            for (String mutexKey : mutexKeys) {
                if (mutexCache.containsKey(mutexKey)) {
                    String[] info = mutexCache.get(mutexKey).split("#####");
                    String pageId = info[0];
                    // A missing parent view is treated the same as a closed holder page, so the
                    // lock is taken over.
                    if (!ObjectUtils.isEmpty(getView().getParentView())
                            && getView().getParentView().existView(pageId)) {
                        // The same user on another live page is let through without moving the
                        // lock, so the stored page id stays that other page's.
                        if (!currentUser.equals(info[1])) {
                            lockHolders.add(info[1]);
                            success = false;
                            logger.info("batchRequestMutex failed, mutexKey=" + mutexKey + ",currentUser="
                                    + currentUser + ",info=" + mutexCache.get(mutexKey));
                        }
                    } else {
                        // 持锁页面已不存在，由当前页面接管该锁
                        String oldInfo = mutexCache.remove(mutexKey);
                        String newInfo = getView().getPageId() + "#####" + currentUser;
                        mutexCache.put(mutexKey, newInfo);
                        updateCache = true;
                        logger.info("batchRequestMutex invalid pageId, remove mutexKey=" + mutexKey + ",currentUser="
                                + currentUser + ",oldInfo=" + oldInfo + ",newInfo=" + newInfo);
                    }
                } else {
                    String lockInfo = getView().getPageId() + "#####" + currentUser;
                    mutexCache.put(mutexKey, lockInfo);
                    updateCache = true;
                    logger.info("batchRequestMutex updated mutexKey=" + mutexKey + ",value=" + lockInfo);
                }
            }
            // The cache is written only when an entry was added or taken over; a batch where every
            // key failed leaves it untouched.
            if (updateCache) {
                AppCacheServiceHelper.put(getMutexCacheKey(), mutexCache);
            }
            if (!lockHolders.isEmpty()) {
                String infos = failTips == null
                        ? ResManager.loadResFormat("用户 %1 正在编辑，只能查看。",
                                "AppCacheMutexRequestService_0", "epm-eb-spread", lockHolders)
                        : String.format(failTips, lockHolders);

                // The message is stored in the page cache under "excellock" as well as being shown
                // to the user.
                getView().getPageCache().put("excellock", infos);
                getView().showTipNotification(infos, 3000);
            }
            return success;
        }
    }

    /**
     * 根据互斥key释放互斥锁
     *
     * @return true表示移除成功
     */
    public boolean releaseMutexLock(String mutexKey, boolean ischeckview) {
        return batchReleaseMutexLock(Collections.singleton(mutexKey), ischeckview);
    }

    /**
     * Returns true only if at least one key was removed, or early when there is nothing to
     * release; keys with no entry are skipped.
     */
    public boolean batchReleaseMutexLock(Set<String> mutexKeys, boolean ischeckview) {
        if (StringUtils.isEmpty(mutexCacheKey) || mutexKeys == null || mutexKeys.isEmpty()) {
            return true;
        }
        boolean success = false;
        synchronized (AppCacheMutexRequestService.class) {
            Map<String, String> mutexCache = AppCacheServiceHelper.get(getMutexCacheKey(), Map.class);
            for (String mutexKey : mutexKeys) {
                if (mutexCache != null && mutexCache.get(mutexKey) != null) {
                    String[] info = mutexCache.get(mutexKey).split("#####");
                    String pageId = getView().getPageId();
                    // ischeckview为false时，pageid不同也要移除
                    if (ischeckview && !info[0].equals(pageId)) {
                        logger.info("batchReleaseMutexLock missed removing mutexKey=" + mutexKey + ", ischeckview="
                                + ischeckview + ", currentUser=" + RequestContext.get().getUserName());
                        continue;
                    }
                    mutexCache.remove(mutexKey);
                    success = true;
                    logger.info("batchReleaseMutexLock removed mutexKey=" + mutexKey + ", currentUser="
                            + RequestContext.get().getUserName());
                }
            }
            // 无论有没有变更都再次写入缓存
            AppCacheServiceHelper.put(getMutexCacheKey(), mutexCache);
        }
        return success;
    }

    /**
     * 强制释放当前用户持有的互斥锁，isClearAll为true时清空全部互斥锁
     */
    public void forceReleaseMutex(boolean isClearAll) {
        synchronized (AppCacheMutexRequestService.class) {
            Map<String, String> mutexCache = AppCacheServiceHelper.get(getMutexCacheKey(), Map.class);
            String userName = RequestContext.get().getUserName();
            // Clearing all writes null over the whole map, so every user's locks go, not only this
            // user's.
            if (isClearAll) {
                logger.info(userName + " forceReleaseMutex clearAll: mutexKey=" + mutexCache);
                AppCacheServiceHelper.put(getMutexCacheKey(), null);
            } else {
                // Matching on the "#####user" ending removes this user's locks from every page;
                // for alice, both p1#####alice and p7#####alice go.
                String lockSufix = "#####" + userName;
                logger.info(userName + " forceReleaseMutex: mutexKey=" + mutexCache);
                if (mutexCache != null) {
                    Iterator<Map.Entry<String, String>> it = mutexCache.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        if (entry != null && entry.getValue() != null && entry.getValue().endsWith(lockSufix)) {
                            it.remove();
                        }
                    }
                    AppCacheServiceHelper.put(getMutexCacheKey(), mutexCache);
                }
            }
        }
    }

    private String getMutexCacheKey() {
        return this.mutexCacheKey;
    }

    private IFormView getView() {
        return this.iFormView;
    }

    /**
     * Rebinding the view changes which page id new locks record and which parent view is checked
     * for live holder pages.
     */
    public void setiFormView(IFormView iFormView) {
        this.iFormView = iFormView;
    }

}

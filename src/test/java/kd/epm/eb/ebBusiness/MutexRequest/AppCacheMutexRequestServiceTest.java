/*
 * Exercises the app-cache mutex service with two users on pages under one main view. A lock maps a
 * key to "page#####user" in the "mutex" app-cache entry, and a refusal writes an editing notice
 * into the page cache and adds a tip. Once the holder's page is closed, another page can take the
 * key, and release and forced release remove entries.
 */
package kd.epm.eb.ebBusiness.MutexRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.epm.eb.HostData;
import kd.epm.eb.ebBusiness.serviceHelper.AppCacheServiceHelper;

class AppCacheMutexRequestServiceTest {

    private final FormView main = new FormView("main", null);

    @BeforeEach
    void setUp() {
        HostData.reset();
    }

    /**
     * The user is set on the shared request context before the service is built, so the call that
     * follows runs as that user.
     */
    private AppCacheMutexRequestService as(String user, FormView page) {
        RequestContext.get().setUserName(user);
        return new AppCacheMutexRequestService(page, "mutex");
    }

    @Test
    void pagesOfTwoUsersShareKeysThroughTheAppCache() {
        FormView pageA = new FormView("pageA", main);
        FormView pageB = new FormView("pageB", main);
        assertTrue(as("alice", pageA).batchRequestMutex(Set.of("k1", "k2")));

        assertFalse(as("bob", pageB).requestMutex("k1"));
        assertEquals("用户 [alice] 正在编辑，只能查看。", pageB.getPageCache().get("excellock"));
        assertEquals(1, pageB.getTips().size());

        // the holder's page is closed: its lock is taken over
        pageA.close();
        assertTrue(as("bob", pageB).requestMutex("k1", "held by %s"));
        assertEquals("pageB#####bob", AppCacheServiceHelper.get("mutex", Map.class).get("k1"));

        // release checks the page, unless told not to
        assertFalse(as("alice", pageA).releaseMutexLock("k1", true));
        assertTrue(as("alice", pageA).releaseMutexLock("k1", false));
        assertFalse(AppCacheServiceHelper.get("mutex", Map.class).containsKey("k1"));
    }

    @Test
    void forcedReleaseDropsOwnLocksOrAll() {
        assertTrue(as("alice", new FormView("pageA", main)).requestMutex("k1"));
        assertTrue(as("bob", new FormView("pageB", main)).requestMutex("k2"));

        // With false, only the current user's keys are removed, so alice's k1 survives; with true,
        // the whole map goes and the cache entry reads null.
        as("bob", main).forceReleaseMutex(false);
        assertEquals(Set.of("k1"), AppCacheServiceHelper.get("mutex", Map.class).keySet());

        as("bob", main).forceReleaseMutex(true);
        assertNull(AppCacheServiceHelper.get("mutex", Map.class));
    }

    @Test
    void refusedKeysLeaveFreeKeysLockedAndTipsUseTheGivenFormat() {
        FormView pageB = new FormView("pageB", main);
        assertTrue(as("alice", new FormView("pageA", main)).requestMutex("k1"));

        // One refused key makes the batch return false, yet the free k3 is still locked for pageB,
        // and the holder is written into the given pattern as "[alice]".
        assertFalse(as("bob", pageB).batchRequestMutex(Set.of("k1", "k3"), "held by %s"));
        assertEquals("held by [alice]", pageB.getTips().get(0));
        assertEquals("pageB#####bob", AppCacheServiceHelper.get("mutex", Map.class).get("k3"));
    }
}

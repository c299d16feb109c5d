package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of the stand-in, for tests and the example: a page with its id, page cache and
 * parent view; a parent knows the pages open under it; the tips shown are kept.
 */
public class FormView implements IFormView {

    private final String pageId;

    private final FormView parentView;

    private final Set<String> openPages = new HashSet<>();

    private final List<String> tips = new ArrayList<>();

    private final IPageCache pageCache = new IPageCache() {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    };

    public FormView(String pageId, FormView parentView) {
        this.pageId = pageId;
        this.parentView = parentView;
        if (parentView != null) {
            parentView.openPages.add(pageId);
        }
    }

    /**
     * Closes this page under its parent.
     */
    public void close() {
        if (parentView != null) {
            parentView.openPages.remove(pageId);
        }
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public boolean existView(String pageId) {
        return openPages.contains(pageId);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is ignored and the message is only recorded, unlike the host platform,
        // which shows the tip for that time.
        tips.add(message);
    }
}

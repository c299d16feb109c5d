package kd.bos.lang;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the host platform's languages; the current one is the request context's.
 */
public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}

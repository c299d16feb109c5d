package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * Stand-in for the host platform's request context: the current user and language, set by the
 * host's part (tests, the example).
 */
public class RequestContext {

    private static RequestContext current = new RequestContext();

    private String userName = "admin";

    private final long currUserId = 1L;

    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}

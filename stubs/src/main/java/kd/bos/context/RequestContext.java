// Stand-in for the host platform: the shared request context (current user and language).
package kd.bos.context;

import java.util.Locale;

import kd.bos.lang.Lang;

public class RequestContext {

    /**
     * Shared by all threads here; the platform keeps one per request.
     */
    private static final RequestContext INSTANCE = new RequestContext();

    private volatile long currUserId = Long.getLong("host.user.id", 1L);
    private volatile Lang lang = new Lang(Locale.SIMPLIFIED_CHINESE);

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}

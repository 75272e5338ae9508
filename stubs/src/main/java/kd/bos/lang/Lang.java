// Stand-in for the host platform: a user language.
package kd.bos.lang;

import java.util.Locale;

public class Lang {

    private final Locale locale;

    public Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}

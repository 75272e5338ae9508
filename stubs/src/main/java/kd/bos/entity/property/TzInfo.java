// Stand-in for the host platform: the time zone of an org.
package kd.bos.entity.property;

import java.util.TimeZone;

public class TzInfo {
    private final TimeZone timeZone;

    public TzInfo(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}

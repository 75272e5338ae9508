// Stand-in for the host platform: turns an epoch-millisecond timestamp into a date.
package kd.hdtc.hrdbs.common.util;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Returns the date whose wall-clock time in the JVM's default zone equals the timestamp's
     * wall-clock time in {@code timeZone} (a null zone means the default zone, i.e. no shift).
     */
    public static Date parseDateByTimeStamp(Long timestamp, TimeZone timeZone) {
        if (timestamp == null) {
            return null;
        }
        if (timeZone == null) {
            return new Date(timestamp);
        }
        Instant local = Instant.ofEpochMilli(timestamp).atZone(timeZone.toZoneId())
                .toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(local);
    }
}

// Stand-in for the host platform: a date-time property that parses "yyyy-MM-dd HH:mm:ss[:SSS]" (or a plain date).
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss:SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public Date parse(DynamicObject dataEntity, String text) throws ParseException {
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                Date date = format.parse(text);
                if (format.format(date).equals(text)) {
                    return date;
                }
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new ParseException(text, 0);
    }

    /**
     * The stand-in keeps no org time zones: every org uses the JVM's default zone.
     */
    public TzInfo getTimeZone(Long orgId) {
        return new TzInfo(TimeZone.getDefault());
    }
}

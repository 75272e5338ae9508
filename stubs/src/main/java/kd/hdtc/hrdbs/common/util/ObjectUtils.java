// Stand-in for the host platform: emptiness check for any value.
package kd.hdtc.hrdbs.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /** True for null, a blank CharSequence, an empty Collection, Map or array. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence cs) {
            return cs.toString().isBlank();
        }
        if (o instanceof Collection<?> c) {
            return c.isEmpty();
        }
        if (o instanceof Map<?, ?> m) {
            return m.isEmpty();
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }
}

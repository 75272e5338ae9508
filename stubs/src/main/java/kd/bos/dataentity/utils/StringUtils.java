// Stand-in for the host platform: null-safe string checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && !s.isBlank();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}

// Stand-in for the host platform: resource lookup that returns the given default text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return text;
    }
}

// Stand-in for the host platform: in-memory cache of API models by URL.
package kd.bos.openapi.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiUriModelCacheUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void putApiModelCache(String url, Object model) {
        CACHE.put(url, model);
    }

    public static Object getApiModelCache(String url) {
        return CACHE.get(url);
    }

    public static void removeApiModelCache(String url) {
        CACHE.remove(url);
    }
}

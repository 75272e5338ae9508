// Stand-in for the host platform: in-memory cache of API access-control models by URL.
package kd.bos.openapi.base.acl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApilAclManager {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void putApiAclModel(String url, Object model) {
        CACHE.put(url, model);
    }

    public static Object getApiAclModel(String url) {
        return CACHE.get(url);
    }

    public static void removeApiAclModel(String url) {
        CACHE.remove(url);
    }
}

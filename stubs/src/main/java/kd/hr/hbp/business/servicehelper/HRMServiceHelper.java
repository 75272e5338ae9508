// Stand-in for the host platform: calls services of other HR applications registered in memory.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;

public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String app, String service, Object target) {
        SERVICES.put(app + "/" + service, Objects.requireNonNull(target, "target"));
    }

    public static void clear() {
        SERVICES.clear();
    }

    /**
     * Looks the target up in an in-memory map filled by register, whereas the platform helper
     * calls the other application's remote service; an unregistered pair throws here.
     */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        Object target = SERVICES.get(app + "/" + service);
        if (target == null) {
            throw new RuntimeException("HR service not registered: " + app + "/" + service);
        }
        return MSServiceHelper.dispatch(target, method, args);
    }
}

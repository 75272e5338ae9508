// Stand-in for the host platform: wraps an extension plugin (possibly null) in a proxy.
package kd.hr.hbp.business.service.diff;

import java.util.Map;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T plugin, Class<T> type, String point, Map<String, Object> params) {
        return new HRPluginProxy<>(plugin);
    }
}

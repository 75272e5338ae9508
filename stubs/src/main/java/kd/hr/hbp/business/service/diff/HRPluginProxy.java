// Stand-in for the host platform: calls an extension plugin when one is present.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T plugin;

    HRPluginProxy(T plugin) {
        this.plugin = plugin;
    }

    /** The function's result on the plugin, or an empty list when there is no plugin. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (plugin != null) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}

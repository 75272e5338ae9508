// Stand-in for the host platform: numbers from an entity's code rule, "<prefix><running number>".
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /**
     * The next number of the entity's code rule, or null when its schema names none.
     */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        MainEntityType type = MetadataServiceHelper.find(entityNumber);
        if (type == null || type.getCodeRule() == null) {
            return null;
        }
        long next = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return type.getCodeRule() + String.format("%06d", next);
    }
}

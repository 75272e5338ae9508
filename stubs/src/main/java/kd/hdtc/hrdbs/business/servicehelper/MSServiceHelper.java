// Stand-in for the host platform: calls remote services by reflection on objects registered in memory.
package kd.hdtc.hrdbs.business.servicehelper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class MSServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String service, Object target) {
        SERVICES.put(service, Objects.requireNonNull(target, "target"));
    }

    public static void clear() {
        SERVICES.clear();
    }

    public static Object invokeIscbService(String service, String method, Object[] args) {
        Object target = SERVICES.get(service);
        if (target == null) {
            throw new RuntimeException("Remote service not registered: " + service);
        }
        return dispatch(target, method, args);
    }

    /**
     * Calls the public method of target with this name and argument count whose parameter types
     * accept the arguments (the most specific one if several do). The target's unchecked
     * exceptions are rethrown as they are, checked ones wrapped in a RuntimeException.
     */
    public static Object dispatch(Object target, String method, Object[] args) {
        Object[] actual = args == null ? new Object[0] : args;
        Method best = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && !m.isBridge() && m.getParameterCount() == actual.length
                    && accepts(m.getParameterTypes(), actual)
                    && (best == null || assignable(best.getParameterTypes(), m.getParameterTypes()))) {
                best = m;
            }
        }
        if (best == null) {
            throw new RuntimeException("No public method " + method + " accepting " + actual.length
                    + " given argument(s) on " + target.getClass().getName());
        }
        best.trySetAccessible();
        try {
            return best.invoke(target, actual);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** True when every type in {@code to} can take a value of the matching type in {@code from}. */
    private static boolean assignable(Class<?>[] to, Class<?>[] from) {
        for (int i = 0; i < to.length; i++) {
            if (!wrap(to[i]).isAssignableFrom(wrap(from[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        return type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
    }
}

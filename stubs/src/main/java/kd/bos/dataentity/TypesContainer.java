// Stand-in for the host platform: creates instances by class name and keeps one shared instance per class.
package kd.bos.dataentity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {

    private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();
    private static final Set<String> CREATING = new HashSet<>();

    public static Object createInstance(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TypesContainer.class.getClassLoader();
        }
        try {
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            throw new RuntimeException("Cannot create " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + className, e);
        }
    }

    /** Created on first request (holding a lock, so once) and shared afterwards. */
    public static Object getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance != null) {
            return instance;
        }
        synchronized (TypesContainer.class) {
            instance = SINGLETONS.get(className);
            if (instance == null) {
                if (!CREATING.add(className)) {
                    throw new IllegalStateException("Cyclic creation of " + className);
                }
                try {
                    instance = createInstance(className);
                } finally {
                    CREATING.remove(className);
                }
                SINGLETONS.put(className, instance);
            }
            return instance;
        }
    }
}

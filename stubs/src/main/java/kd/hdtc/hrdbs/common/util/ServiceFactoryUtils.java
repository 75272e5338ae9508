// Stand-in for the host platform: finds service implementations on the classpath and wraps them in proxies.
package kd.hdtc.hrdbs.common.util;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ServiceFactoryUtils {

    /**
     * For each package P (the map's keys), maps the simple name of every interface declared in P
     * to a concrete class in P or P.impl implementing it. When two classes implement the same
     * interface, the one named after it (IFoo -> FooImpl) wins, otherwise the first found.
     */
    public static Map<String, String> getServiceInfo(Map<String, String> packages) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ServiceFactoryUtils.class.getClassLoader();
        }
        ClassPath classPath;
        try {
            classPath = ClassPath.from(loader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> result = new HashMap<>();
        for (String pkg : packages.keySet()) {
            for (String scanned : new String[]{pkg, pkg + ".impl"}) {
                for (ClassPath.ClassInfo info : classPath.getTopLevelClasses(scanned)) {
                    Class<?> cls;
                    try {
                        cls = Class.forName(info.getName(), false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
                        continue;
                    }
                    for (Class<?> iface : allInterfaces(cls)) {
                        if (!iface.getPackageName().equals(pkg)) {
                            continue;
                        }
                        String key = iface.getSimpleName();
                        String existing = result.get(key);
                        if (existing == null || (!isConventional(key, existing) && isConventional(key, cls.getName()))) {
                            result.put(key, cls.getName());
                        }
                    }
                }
            }
        }
        return result;
    }

    private static boolean isConventional(String ifaceName, String className) {
        String base = ifaceName.startsWith("I") ? ifaceName.substring(1) : ifaceName;
        return className.endsWith("." + base + "Impl");
    }

    private static Set<Class<?>> allInterfaces(Class<?> cls) {
        Set<Class<?>> found = new LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            addInterfaces(c, found);
        }
        return found;
    }

    private static void addInterfaces(Class<?> c, Set<Class<?>> found) {
        for (Class<?> iface : c.getInterfaces()) {
            if (found.add(iface)) {
                addInterfaces(iface, found);
            }
        }
    }

    /** A proxy of {@code type} that calls the same-named method on target and rethrows its exceptions. */
    @SuppressWarnings("unchecked")
    public static <T> T createProxyService(Object target, Class<T> type) {
        Objects.requireNonNull(target, "target");
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Method real = method;
            if (!method.getDeclaringClass().isInstance(target)) {
                try {
                    real = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException(target.getClass().getName() + " has no method " + method.getName());
                }
                real.trySetAccessible();
            }
            try {
                return real.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}

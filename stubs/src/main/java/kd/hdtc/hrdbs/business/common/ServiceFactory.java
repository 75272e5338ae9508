// Stand-in for the host platform: hands out the host's own services, "<package>.impl.<Name without I>Impl".
package kd.hdtc.hrdbs.business.common;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        String name = type.getPackageName() + ".impl." + type.getSimpleName().substring(1) + "Impl";
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no host service for " + type.getName(), e);
        }
    }
}

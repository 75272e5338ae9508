/*
 * Maps service names to implementation classes and hands out instances of them. On the first
 * lookup it scans the packages listed in SCAN_PACKAGE_MAP through
 * ServiceFactoryUtils.getServiceInfo and caches the result in SERVICE_MAP. Callers look services
 * up by the simple class name of the type they ask for. getService returns the singleton
 * registered in TypesContainer, and createInstance builds a new instance on each call. Both public
 * paths go through getServiceName, which runs the one-time scan first and throws a
 * RuntimeException when a name has no mapping.
 */
package kd.hdtc.hrdi.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;

/**
 * 集成服务工厂
 */
public class ServiceFactory {

    private static final Log LOG = LogFactory.getLog(ServiceFactory.class);

    /**
     * Filled once under the class lock and only read after that. Keys are the simple names callers
     * ask for, and values are the class names passed to TypesContainer.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    /**
     * Volatile so the double-checked lock publishes the map safely: a thread that reads true here
     * also sees the putAll that came before the write.
     */
    private static volatile boolean inited = false;

    /**
     * The whole map is passed to ServiceFactoryUtils.getServiceInfo for scanning, and every value
     * here is an empty string. The builder result is immutable, so the package list is fixed at
     * class load.
     */
    private static final Map<String, String> SCAN_PACKAGE_MAP = ImmutableMap.<String, String>builder()
            .put("kd.hdtc.hrdi.business.application.external", "")
            .put("kd.hdtc.hrdi.business.application.external.entity", "")
            .put("kd.hdtc.hrdi.business.application.service", "")
            .put("kd.hdtc.hrdi.business.application.service.intgovern", "")
            .put("kd.hdtc.hrdi.business.application.service.middle", "")
            .put("kd.hdtc.hrdi.business.domain.middle", "")
            .put("kd.hdtc.hrdi.business.domain.middle.entity", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor.entity", "")
            .put("kd.hdtc.hrdi.business.domain.config", "")
            .put("kd.hdtc.hrdi.business.domain.config.entity", "")
            .put("kd.hdtc.hrdi.business.domain.intgovern", "")
            .put("kd.hdtc.hrdi.business.domain.intgovern.entity", "")
            .put("kd.hdtc.hrdi.business.domain.datamapping", "")
            .put("kd.hdtc.hrdi.business.domain.datamapping.entity", "")
            .put("kd.hdtc.hrdi.business.domain.common", "")
            .put("kd.hdtc.hrdi.business.domain.intserviceconfig", "")
            .put("kd.hdtc.hrdi.business.domain.intserviceconfig.entity", "")
            .put("kd.hdtc.hrdi.business.domain.monitor", "")
            .put("kd.hdtc.hrdi.business.domain.monitor.entity", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor.basedata", "")
            .put("kd.hdtc.hrdi.business.domain.apilink", "")
            .put("kd.hdtc.hrdi.business.domain.apilink.entity", "")
            .put("kd.hdtc.hrdi.business.domain.blacklist", "")
            .put("kd.hdtc.hrdi.business.domain.blacklist.entity", "")
            .put("kd.hdtc.hrdi.business.domain.queryapi", "")
            .put("kd.hdtc.hrdi.business.domain.queryapi.entity", "")
            .build();

    /**
     * 初始化服务
     */
    private static void initServiceMap() {
        // The outer check skips the lock once the map is ready. The inner check stops a thread
        // that waited on the lock from scanning and calling putAll a second time.
        if (!ServiceFactory.inited) {
            synchronized (ServiceFactory.class) {
                if (!ServiceFactory.inited) {
                    ServiceFactory.SERVICE_MAP.putAll(ServiceFactoryUtils.getServiceInfo(ServiceFactory.SCAN_PACKAGE_MAP));
                    // The flag is set only after putAll, so no thread on the lock-free path reads
                    // a partly filled map.
                    ServiceFactory.inited = true;
                    ServiceFactory.LOG.info("ServiceFactory inited, {} service inited", ServiceFactory.SERVICE_MAP.size());
                }
            }
        }
    }

    public static <T> T getService(final Class<T> clazz) {
        // The lookup uses the simple name: for example, IIntSceneRuleDomainService.class looks up
        // the key "IIntSceneRuleDomainService". The shared singleton is then wrapped in a proxy
        // typed as clazz.
        return ServiceFactoryUtils.createProxyService(ServiceFactory.getService(clazz.getSimpleName()), clazz);
    }

    public static <T> T createInstance(final Class<T> clazz) {
        // Unlike getService, this creates a fresh instance on every call, though it is still
        // resolved through SERVICE_MAP.
        return ServiceFactoryUtils.createProxyService(TypesContainer.createInstance(getServiceName(clazz.getSimpleName())),
                clazz);
    }

    /**
     * 获取Service
     */
    public static Object getService(String serviceName) {
        // Returns the registered singleton without the proxy wrapper that the typed overload adds.
        return TypesContainer.getOrRegisterSingletonInstance(getServiceName(serviceName));
    }

    private static String getServiceName(String serviceName) {
        // Every lookup starts the lazy scan itself, so callers never need a separate init step.
        ServiceFactory.initServiceMap();
        String className = ServiceFactory.SERVICE_MAP.get(serviceName);
        if (className == null) {
            // The localized message gets the requested name substituted in; Locale.ROOT keeps the
            // formatting independent of the server locale.
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到",
                    "ServiceFactory_0", "hdtc-hrdi-business", new Object[0]), serviceName));
        }
        return className;
    }

}

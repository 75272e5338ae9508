/*
 * Checks ServiceFactory in four ways. A service looked up by interface class reads stored data.
 * Lookup by simple interface name returns one shared instance. createInstance builds a new object
 * on each call. An interface with no implementation found fails with a RuntimeException.
 */
package kd.hdtc.hrdi.business.common;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.application.external.entity.IHBSSCloudEntityService;
import kd.hdtc.hrdi.business.domain.queryapi.IQueryApiConfigDomainService;

class ServiceFactoryTest {

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    @Test
    void servicesOfScannedPackagesWorkAndUnknownOnesFail() {
        // Two hbss_cloud rows give queryHRCloudId known values; containsAll lets it return more
        // than these.
        for (String cloud : new String[]{"hr", "fin"}) {
            DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbss_cloud"));
            row.set("cloud", cloud);
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
        assertTrue(ServiceFactory.getService(IHBSSCloudEntityService.class).queryHRCloudId().containsAll(List.of("hr", "fin")));
        assertSame(ServiceFactory.getService("IHBSSCloudEntityService"), ServiceFactory.getService("IHBSSCloudEntityService"));
        assertNotSame(ServiceFactory.createInstance(IHBSSCloudEntityService.class), ServiceFactory.createInstance(IHBSSCloudEntityService.class));
        // The expected text is the factory's message for an interface whose implementation is not
        // found.
        RuntimeException error = assertThrows(RuntimeException.class, () -> ServiceFactory.getService(IQueryApiConfigDomainService.class));
        assertTrue(error.getMessage().contains("服务实现未找到"));
    }
}

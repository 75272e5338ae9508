/*
 * Checks the open-API entity service against the in-memory DataStore. The store is reset before
 * each test, so rows and generated ids never carry over. The api helper builds an empty API object
 * from the service and sets number and name to the same value. One test saves an API with one body
 * entry and reads it back, then expects a save with a null number to throw. The other deletes by
 * number and checks the stored rows and three caches.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.util.ApiUriModelCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtil;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

class OpenApiEntityServiceTest {
    private final IOpenApiEntityService service = ServiceFactory.getService(IOpenApiEntityService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    private DynamicObject api(String number) {
        DynamicObject api = service.generateEmptyDynamicObject();
        api.set("number", number);
        api.set("name", number);
        return api;
    }

    @Test
    void opSaveStoresTheApisAndThrowsWhenTheSaveFails() {
        DynamicObject api = api("m/save");
        // One entry row is added so the reload below can count exactly 1 in bodyentryentity.
        api.getDynamicObjectCollection("bodyentryentity").add(service.generateEmptyEntryDynamicObject("bodyentryentity"));
        assertTrue(service.opSave(List.of(api)));
        // opSave leaves the generated id on the passed object, which is how the row is found again
        // here.
        assertEquals(1, DataStore.load("openapi_scriptapi", api.getLong("id")).getDynamicObjectCollection("bodyentryentity").size());

        // With number and name left null, opSave throws HRDIBizException instead of returning
        // false.
        HRDIBizException error = assertThrows(HRDIBizException.class, () -> service.opSave(List.of(api(null))));
        assertTrue(error.getMessage().contains("must be filled in"));
    }

    @Test
    void deleteByNumberSetDeletesTheApisAndClearsTheirCaches() {
        DynamicObject kept = api("m/delete");
        DynamicObject api = api("m/save");
        SaveServiceHelper.save(new DynamicObject[]{kept, api});
        DynamicObject listRow = new DynamicObject(MetadataServiceHelper.getDataEntityType("openapi_apilist"));
        // The list row shares the API's id; its urlformat is the key under which the two caches
        // below are seeded.
        listRow.set("id", api.getLong("id"));
        listRow.set("urlformat", "/v2/hrdi/m/save");
        SaveServiceHelper.save(new DynamicObject[]{listRow});
        ApiUriModelCacheUtil.putApiModelCache("/v2/hrdi/m/save", "model");
        ApilAclManager.putApiAclModel("/v2/hrdi/m/save", "acl");
        LocalCacheUtil.put("apiserviceId", "ids");

        service.deleteByNumberSet(Set.of("m/save"));
        assertNull(DataStore.load("openapi_scriptapi", api.getLong("id")));
        // The API with another number survives, so the delete touches only numbers in the given
        // set.
        assertEquals("m/delete", DataStore.load("openapi_scriptapi", kept.getLong("id")).getString("number"));
        assertNull(ApiUriModelCacheUtil.getApiModelCache("/v2/hrdi/m/save"));
        assertNull(ApilAclManager.getApiAclModel("/v2/hrdi/m/save"));
        assertNull(LocalCacheUtil.get("apiserviceId"));
    }
}

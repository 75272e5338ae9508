/*
 * Tests IIscCopyTriggerDomainService against the in-memory DataStore, which is reset before each
 * test. enableTrigger and disableTrigger should flip the enable flag of stored
 * isc_data_copy_trigger rows and reject unknown ids. execute should pass its arguments on to the
 * ISCDataCopyService registered through MSServiceHelper.
 */
package kd.hdtc.hrdi.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class IscCopyTriggerDomainServiceTest {
    private final IIscCopyTriggerDomainService service = ServiceFactory.getService(IIscCopyTriggerDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    @Test
    void enableAndDisableSwitchTheStoredTriggers() {
        DynamicObject trigger = new DynamicObject(MetadataServiceHelper.getDataEntityType("isc_data_copy_trigger"));
        trigger.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{trigger});
        // The id is read after the save, because the store assigns it.
        long id = trigger.getLong("id");

        // Enable stores "1" and disable stores "0" on the same row, and each call reports success.
        assertTrue(service.enableTrigger(List.of(id)).isSuccess());
        assertEquals("1", DataStore.load("isc_data_copy_trigger", id).getString("enable"));
        assertTrue(service.disableTrigger(List.of(id)).isSuccess());
        assertEquals("0", DataStore.load("isc_data_copy_trigger", id).getString("enable"));

        // Only one trigger exists, so id + 1 is unknown; the call throws HRDBSBizException, and
        // its message names that id.
        HRDBSBizException error = assertThrows(HRDBSBizException.class, () -> service.enableTrigger(List.of(id + 1)));
        assertTrue(error.getMessage().contains(String.valueOf(id + 1)));
    }

    @Test
    void executeHandsTheTriggerToTheDataCopyService() {
        // An echo stub that returns its three arguments, so the test can see that execute passes
        // number, params and callback through unchanged and in that order.
        MSServiceHelper.register("ISCDataCopyService", new Object() {
            public Map<String, Object> execute(String number, Map<String, Object> params, Map<String, Object> callback) {
                return Map.of("number", number, "params", params, "callback", callback);
            }
        });
        Map<String, Object> answer = service.execute("T1", Map.of("a", 1), Map.of("b", 2));
        assertEquals(Map.of("number", "T1", "params", Map.of("a", 1), "callback", Map.of("b", 2)), answer);
    }
}

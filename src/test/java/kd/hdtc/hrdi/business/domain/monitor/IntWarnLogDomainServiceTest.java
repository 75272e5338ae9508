/*
 * Tests the warn-log domain service in the in-memory DataStore. generateIntWarnLog builds a log
 * from integration numbers and a batch number, saveIntWarnLog persists it, and queryOneById reads
 * it back. updateIntWarnLog writes warning text, and the test checks that an update to a missing
 * id changes nothing.
 */
package kd.hdtc.hrdi.business.domain.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class IntWarnLogDomainServiceTest {
    private final IIntWarnLogDomainService service = ServiceFactory.getService(IIntWarnLogDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    @Test
    void warnLogIsGeneratedSavedAndUpdated() {
        // A blank batch number or an empty number list yields no log.
        assertNull(service.generateIntWarnLog(List.of("N1"), ""));
        assertNull(service.generateIntWarnLog(List.of(), "B1"));

        // Sixty numbers joined with commas exceed a normal text field, so the value is read back
        // as big text.
        List<String> numbers = Collections.nCopies(60, "INT000001");
        DynamicObject log = service.generateIntWarnLog(numbers, "B1");
        assertTrue(service.saveIntWarnLog(log).isSuccess());
        long id = log.getLong("id");
        DynamicObject stored = service.queryOneById(id);
        assertEquals("B1", stored.getString("batchnumber"));
        assertEquals(String.join(",", numbers), DynamicObjectUtils.getBigText(stored, "intnumber"));

        // The 400-character warning also goes through big text and must come back whole.
        String warning = "w".repeat(400);
        service.updateIntWarnLog(id, warning);
        assertEquals(warning, DynamicObjectUtils.getBigText(service.queryOneById(id), "warninfo"));

        // Updating an id that does not exist creates no row and leaves the stored log's warning
        // unchanged.
        service.updateIntWarnLog(id + 1, "lost");
        assertNull(service.queryOneById(id + 1));
        assertEquals(1, DataStore.query("hrdi_intwarnlog", null).size());
        assertEquals(warning, DynamicObjectUtils.getBigText(service.queryOneById(id), "warninfo"));
    }
}

/*
 * Tests retrying message record logs. registerServiceFlow records each service-flow call into
 * flowCalls. reset saves relations, and only the enabled outbound ones of intsource 900 and
 * sourcesys 901 should be called. retry saves a log, hands the stored copy to
 * handleMsgRecordLogRetry and reloads it. The tests check which flows ran with what parameters and
 * the resulting status and error info.
 */
package kd.hdtc.hrdi.business.domain.monitor;

import static kd.hdtc.hrdi.business.TestData.registerServiceFlow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class MsgRecordLogDomainServiceTest {
    private final IMsgRecordLogDomainService service = ServiceFactory.getService(IMsgRecordLogDomainService.class);
    /**
     * Each recorded call is a list whose first item is the flow number; in the retry tests the
     * second is the parameter object.
     */
    private final List<List<Object>> flowCalls = new ArrayList<>();

    @BeforeEach
    void reset() {
        DataStore.reset();
        registerServiceFlow(flowCalls);
        // two enabled outbound relations of intsource 900 and sourcesys 901, and three that do not match
        relation(900L, 901L, "2", "1", "F1");
        relation(900L, 901L, "2", "1", "F2");
        relation(900L, 901L, "2", "0", "F3");
        relation(900L, 902L, "2", "1", "F4");
        relation(900L, 901L, "1", "1", "F5");
    }

    @Test
    void retryRunsThePathOfEachMessageType() {
        // Type 1 passes the business keys plus a map of entity number and operation.
        assertRetry("1", "{\"entityNumber\": \"bd_x\", \"businessKeys\": [\"k1\"], \"operation\": \"save\"}",
                List.of(List.of("k1"), Map.of("entityNumber", "bd_x", "operation", "save")));
        // Type 2 for hrpi_emp_integrate splits the four-floor ids into separate lists and then
        // passes caller, delete flag, variation type and changed entities.
        assertRetry("2", "{\"entityNumber\": \"hrpi_emp_integrate\", \"caller\": \"c\", \"delete\": true, \"variationType\": \"v\", "
                        + "\"changePersonEntityList\": [\"hrpi_person\"], \"fourFloorPersonIdEntry\": {\"personId\": 1, \"employeeId\": 11, \"cmpempId\": 21, \"depempId\": 31}}",
                List.of(List.of(1L), List.of(11L), List.of(21L), List.of(31L), "c", true, "v", List.of("hrpi_person")));
        // Type 2 for any other entity passes the id list and caller, and delete defaults to false.
        assertRetry("2", "{\"entityNumber\": \"hrpi_attach\", \"caller\": \"c\", \"idList\": [5, 6]}", List.of(List.of(5L, 6L), "c", false));
        // Type 3 passes the id list and a map holding the message number.
        assertRetry("3", "{\"number\": \"MSG1\", \"idList\": [7]}", List.of(List.of(7L), Map.of("number", "MSG1")));
        // For the QUIET entity the test expects the retry to leave the error info empty.
        assertEquals("", DynamicObjectUtils.getBigText(retry("1", "{\"entityNumber\": \"QUIET\", \"businessKeys\": []}"), "errorinfo"));
    }

    @Test
    void aFailingFlowIsRecordedAsAnErrorAndTheNextRelationStillRuns() {
        DynamicObject log = retry("3", "{\"number\": \"BOOM\", \"idList\": [7]}");
        // Both matching flows are still called in order even though the "BOOM" message fails.
        assertEquals(List.of("F1", "F2"), flowCalls.stream().map(call -> call.get(0)).toList());
        // Status "2" marks failure, and no hrdi_intscmlog rows are written.
        assertEquals("2", log.getString("status"));
        assertTrue(DynamicObjectUtils.getBigText(log, "errorinfo").contains("BOOM in F2"));
        assertEquals(0, DataStore.query("hrdi_intscmlog", null).size());
    }

    private void assertRetry(String msgType, String content, List<Object> flowParams) {
        flowCalls.clear();
        DynamicObject log = retry(msgType, content);
        // Each matching relation's flow is called once with the same parameters, F1 before F2.
        assertEquals(List.of(List.of("F1", flowParams), List.of("F2", flowParams)), flowCalls);
        assertEquals("1", log.getString("status"));
        // Status "1" marks success, and errorinfo holds the result of the last flow run.
        assertEquals("done F2", DynamicObjectUtils.getBigText(log, "errorinfo"));
    }

    private DynamicObject retry(String msgType, String content) {
        DynamicObject log = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_msgrecordlog"));
        log.set("msgtype", msgType);
        DynamicObjectUtils.setBigText(log, "msgcontent", content);
        log.set("intsource", 900L);
        log.set("sourcesys", 901L);
        SaveServiceHelper.save(new DynamicObject[]{log});
        // The service gets the stored copy, and the reload afterwards shows what it saved.
        service.handleMsgRecordLogRetry(DataStore.load("hrdi_msgrecordlog", log.getPkValue()));
        return DataStore.load("hrdi_msgrecordlog", log.getPkValue());
    }

    private static void relation(long intSource, long sourceSys, String direction, String enable, String flow) {
        DynamicObject scm = new DynamicObject(MetadataServiceHelper.getDataEntityType("isc_service_flow"));
        scm.set("number", flow);
        DynamicObject relation = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_intrelation"));
        for (Object[] value : new Object[][]{{"intsource", intSource}, {"sourcesys", sourceSys}, {"direction", direction},
                {"enable", enable}, {"inttype", "isc_service_flow"}, {"intscm", scm}}) {
            // Sets each field of the relation from the name and value pairs above.
            relation.set((String) value[0], value[1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{scm, relation});
    }
}

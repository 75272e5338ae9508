/*
 * Tests ICommonIntDomainService against the in-memory DataStore and a service flow stub that
 * records its calls. handleCommonInt should write one hrdi_msgrecordlog row for each matching
 * relation. outCommonIntHandle should run the flow only for isc_service_flow relations and log
 * each run to hrdi_intscmlog. Each test resets the store and registers the stub again, and JUnit
 * builds a fresh instance for each test, so flowCalls starts empty.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.TestData.registerServiceFlow;
import static kd.hdtc.hrdi.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;

class CommonIntDomainServiceTest {
    private final ICommonIntDomainService service = ServiceFactory.getService(ICommonIntDomainService.class);
    /**
     * Filled by the stub with one (flow number, params) pair per flow call.
     */
    private final List<List<Object>> flowCalls = new ArrayList<>();

    @BeforeEach
    void reset() {
        DataStore.reset();
        registerServiceFlow(flowCalls);
    }

    @Test
    void handleCommonIntLogsOncePerEnabledOutboundRelationOfTheSubscription() {
        // The first two relations both match entity bd_x, direction 2, subscription SUB1 and
        // enable 1, so two logs are expected whatever their inttype. Each of the other four breaks
        // one of those values: enable 0, direction 1, SUB2 or entity bd_y.
        DynamicObject relation = relation("bd_x", "2", "isc_service_flow", "SUB1", "1", "F1");
        relation("bd_x", "2", "other", "SUB1", "1", null);
        relation("bd_x", "2", "isc_service_flow", "SUB1", "0", "F1");
        relation("bd_x", "1", "isc_service_flow", "SUB1", "1", "F1");
        relation("bd_x", "2", "isc_service_flow", "SUB2", "1", "F1");
        relation("bd_y", "2", "isc_service_flow", "SUB1", "1", "F1");

        // The result has two logs because two relations match, not because two ids were passed;
        // the first log's content shows that both ids travel together.
        List<Long> logIds = service.handleCommonInt(List.of(7L, 8L), "bd_x", "SUB1", "MSG1");
        assertEquals(2, logIds.size());
        DynamicObject log = DataStore.load("hrdi_msgrecordlog", logIds.get(0));
        // These logs are expected with msgtype "3", whereas the person logs in
        // PersonDomainServiceTest carry "2".
        assertEquals("3", log.getString("msgtype"));
        assertEquals(relation.getLong("intsource.id"), log.getLong("intsource.id"));
        assertEquals(relation.getLong("sourcesys.id"), log.getLong("sourcesys.id"));
        // The content is the JSON of a CommonSubMsgRecordContentBean stored as big text, so it is
        // read back with getBigText and parsed.
        CommonSubMsgRecordContentBean bean = JSON.parseObject(DynamicObjectUtils.getBigText(log, "msgcontent"), CommonSubMsgRecordContentBean.class);
        assertEquals(List.of(List.of(7L, 8L), "MSG1", "SUB1", "bd_x"), List.of(bean.getIdList(), bean.getNumber(), bean.getMsgSubNo(), bean.getEntityNumber()));

        // No relation uses SUB3, so the result is an empty list, not null.
        assertTrue(service.handleCommonInt(List.of(7L), "bd_x", "SUB3", "MSG2").isEmpty());
    }

    @Test
    void outCommonIntHandleRunsTheFlowOfAServiceFlowRelationOnly() {
        DynamicObject flowRelation = relation("bd_x", "2", "isc_service_flow", "SUB1", "1", "F1");
        CommonSubMsgRecordContentBean bean = new CommonSubMsgRecordContentBean();
        bean.setIdList(List.of(7L, 8L));
        bean.setNumber("MSG1");
        String content = JSON.toJSONString(bean);

        // The stub answers with errorMsg "done F1", and outCommonIntHandle returns that text as
        // its result.
        assertEquals("done F1", service.outCommonIntHandle(content, flowRelation));
        // The flow receives two positional params: the id list, then a map that holds only the
        // message number.
        assertEquals(List.of(List.of("F1", List.of(List.of(7L, 8L), Map.of("number", "MSG1")))), flowCalls);
        // Each flow run writes one hrdi_intscmlog row that points to the relation's flow and
        // intsource.
        List<DynamicObject> scmLogs = DataStore.query("hrdi_intscmlog", null);
        assertEquals(1, scmLogs.size());
        assertEquals("F1", scmLogs.get(0).getString("intscm.number"));
        assertEquals(flowRelation.getLong("intsource.id"), scmLogs.get(0).getLong("intsource.id"));

        // For a relation whose inttype is not isc_service_flow, the call returns an empty string
        // without calling the flow or adding a log, as the unchanged counts confirm.
        assertEquals("", service.outCommonIntHandle(content, relation("bd_x", "2", "other", "SUB1", "1", "F2")));
        assertEquals(1, flowCalls.size());
        assertEquals(1, DataStore.query("hrdi_intscmlog", null).size());

        // When the params contain QUIET, the stub's result has no errorMsg, and the answer is an
        // empty string rather than null.
        bean.setNumber("QUIET");
        assertEquals("", service.outCommonIntHandle(JSON.toJSONString(bean), flowRelation));
    }

    /**
     * Saves a relation with new intsource and sourcesys rows, plus a saved isc_service_flow row
     * unless flow is null. Direction and enable are passed as the strings the store holds.
     */
    private static DynamicObject relation(String entity, String direction, String intType, String msgSubNo, String enable, String flow) {
        DynamicObject relation = save("hrdi_intrelation", "intsource", save("hrdi_intsource", "entityobj", entity),
                "sourcesys", save("hrdi_sourcesys", "number", "SYS"), "direction", direction, "inttype", intType,
                "msgsubno", msgSubNo, "enable", enable, "intscm", flow == null ? null : save("isc_service_flow", "number", flow));
        // The relation is reloaded from the store, so the tests read the same reference ids, such
        // as intsource.id, that the service sees.
        return DataStore.load("hrdi_intrelation", relation.getPkValue());
    }

}

/*
 * Tests IPersonDomainService with the hrpi depemp and person sync services faked over an in-memory
 * list of files, plus the recording service flow from TestData. The files describe person 1 with
 * employee 11 and three cmpemp/depemp pairs. The fakes only filter that list, so each expected
 * chain such as 1/11/21/31 follows from the file setup and the filter the service builds. The
 * tests cover resolving entity ids to four-level entries, keying them by depemp, writing one
 * message log per service-flow relation, and passing positional parameters to the flow.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.TestData.registerServiceFlow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

class PersonDomainServiceTest {
    private final IPersonDomainService service = ServiceFactory.getService(IPersonDomainService.class);
    /**
     * Filled by file() before each test; both hrpi depemp fakes read from this list.
     */
    private final List<DynamicObject> files = new ArrayList<>();
    private final List<List<Object>> flowCalls = new ArrayList<>();

    @BeforeEach
    void reset() {
        DataStore.reset();
        // person 1: main file (employee 11, cmpemp 21, depemp 31), another file (22, 32), an old version (23, 33)
        file(31, 21, "1010", "1");
        file(32, 22, "2000", "1");
        file(33, 23, "1010", "0");
        // The fake getErManFile returns the files whose given field is among the ids and that pass
        // the QFilter the service supplies, so the service's filter decides which files count.
        HRMServiceHelper.register("hrpi", "IHRPIDepempService", new Object() {
            public DynamicObject[] getErManFile(String field, List<Long> ids, QFilter filter) {
                return files.stream().filter(f -> ids.contains(f.getLong(field)) && filter.test(f)).toArray(DynamicObject[]::new);
            }

            // The fake listDataEmpOrgrels turns each file with a requested depemp into a map of
            // its four ids.
            public List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
                return files.stream().filter(f -> depempIds.contains(f.getLong("depemp"))).map(f -> {
                    Map<String, Object> row = new HashMap<>();
                    List.of("person", "employee", "cmpemp", "depemp").forEach(key -> row.put(key, f.getLong(key)));
                    return row;
                }).collect(Collectors.toList());
            }
        });
        HRMServiceHelper.register("hrpi", "IHRPIPersonSyncService", new Object() {
            // Assumes that the service's filter carries a List of Long ids; this fake lets the
            // extension test reach person 1 through id 501.
            public DynamicObject[] listFieldsFilterInfo(String field, QFilter filter, String entityNumber) {
                // rows of entityNumber with ids 500 + n reference person n
                return ((List<Long>) filter.getValue()).stream().map(id -> row(entityNumber, "id", id, field + ".id", id - 500)).toArray(DynamicObject[]::new);
            }
        });
        registerServiceFlow(flowCalls);
    }

    @Test
    void fourFloorIdsFollowTheFieldOfTheEntity() {
        // By person, only the current 1010 file is returned. By employee, both current files come
        // back, the 2000 file included. By depemp, only that file comes back.
        assertEquals(List.of("1/11/21/31"), ids(service.getFourFloorPersonIdEntryList("hrpi_person", List.of(1L), null)));
        assertEquals(List.of("1/11/21/31", "1/11/22/32"), ids(service.getFourFloorPersonIdEntryList("hrpi_employee", List.of(11L), null)));
        assertEquals(List.of("1/11/22/32"), ids(service.getFourFloorPersonIdEntryList("hrpi_depemp", List.of(32L), null)));
        // An empty id list gives an empty result.
        assertTrue(service.getFourFloorPersonIdEntryList("hrpi_person", List.of(), null).isEmpty());

        // The extension maps hrpi_person to the field person.id, overriding its default. Entities
        // it leaves out keep their defaults, such as depemp for hrpi_depemp.
        IPersonMainEntityExtend extend = () -> Map.of("hrpi_person", "person.id");
        assertEquals("person.id", service.getPersonMainEntity(extend).get("hrpi_person"));
        assertEquals("depemp", service.getPersonMainEntity(extend).get("hrpi_depemp"));
        // A null extension and one that returns an empty map give the same mapping.
        assertEquals(service.getPersonMainEntity(null), service.getPersonMainEntity(Map::of));
        // With the extension, id 501 goes through listFieldsFilterInfo, whose fake maps it to
        // person 1; it then resolves to the same main file as above.
        assertEquals(List.of("1/11/21/31"), ids(service.getFourFloorPersonIdEntryList("hrpi_person", List.of(501L), extend)));
    }

    @Test
    void fourPersonIdsAreKeyedByDepemp() {
        // The entries are keyed by depemp id and built from the listDataEmpOrgrels rows; an
        // unknown depemp such as 99 gives an empty map.
        Map<Long, FourFloorPersonIdEntry> byDepemp = service.getFourPersonIds(List.of(31L, 32L));
        assertEquals(List.of("1/11/21/31", "1/11/22/32"), ids(List.of(byDepemp.get(31L), byDepemp.get(32L))));
        assertTrue(service.getFourPersonIds(List.of(99L)).isEmpty());
    }

    @Test
    void personMessagesAreLoggedOncePerServiceFlowRelation() {
        // The main call logs only against this relation. The second relation has another inttype,
        // and the third belongs to hrpi_attach, which the attach call below uses.
        DynamicObject relation = relation("hrpi_emp_integrate", "isc_service_flow", "F1");
        relation("hrpi_emp_integrate", "other", "F1");
        relation("hrpi_attach", "isc_service_flow", "F1");
        FourFloorPersonIdEntry person = new FourFloorPersonIdEntry(1L, 11L, 21L, 31L);

        // The person main message is logged against hrpi_emp_integrate relations, not against the
        // changed entities it lists.
        List<Long> mainLogs = service.handlePersonMainInt(person, true, "caller", "vt", List.of("hrpi_person"), "SUB1", "MSG1");
        assertEquals(1, mainLogs.size());
        DynamicObject log = DataStore.load("hrdi_msgrecordlog", mainLogs.get(0));
        // Person logs carry msgtype "2".
        assertEquals("2", log.getString("msgtype"));
        assertEquals(relation.getLong("intsource.id"), log.getLong("intsource.id"));
        PersonSubMsgRecordContentBean bean = JSON.parseObject(DynamicObjectUtils.getBigText(log, "msgcontent"), PersonSubMsgRecordContentBean.class);
        // The content holds the entity, message and subscription numbers, the caller, the
        // variation type, the changed entities, the four ids and the delete flag.
        assertEquals(List.of("hrpi_emp_integrate", "MSG1", "SUB1", "caller", "vt", List.of("hrpi_person"), "1/11/21/31"), List.of(bean.getEntityNumber(),
                bean.getNumber(), bean.getMsgSubNo(), bean.getCaller(), bean.getVariationType(), bean.getChangePersonEntityList(), ids(List.of(bean.getFourFloorPersonIdEntry())).get(0)));
        assertTrue(bean.isDelete());

        // Attach messages are logged against relations of the entity passed in, here hrpi_attach,
        // with the id list in the content.
        List<Long> attachLogs = service.handlePersonAttachInt(List.of(5L, 6L), false, "caller", "hrpi_attach", "SUB1", "MSG2");
        assertEquals(1, attachLogs.size());
        bean = JSON.parseObject(DynamicObjectUtils.getBigText(DataStore.load("hrdi_msgrecordlog", attachLogs.get(0)), "msgcontent"), PersonSubMsgRecordContentBean.class);
        assertEquals(List.of("hrpi_attach", "MSG2", List.of(5L, 6L)), List.of(bean.getEntityNumber(), bean.getNumber(), bean.getIdList()));
        // No relation uses SUB2, so no log is written and the list is empty.
        assertTrue(service.handlePersonAttachInt(List.of(5L), false, "caller", "hrpi_attach", "SUB2", "MSG3").isEmpty());
    }

    @Test
    void personOutputHandsPositionalParametersToTheFlow() {
        DynamicObject relation = relation("hrpi_emp_integrate", "isc_service_flow", "F1");
        FourFloorPersonIdEntry person = new FourFloorPersonIdEntry(1L, 11L, 21L, 31L);
        // Both calls return the stub's "done F1". The main call passes each of the four ids as a
        // one-element list, then the caller, the delete flag, the variation type and the changed
        // entities. The attach call passes the id list, the caller and the delete flag.
        assertEquals("done F1", service.personMainOutInt(person, true, "caller", "vt", List.of("hrpi_person"), relation));
        assertEquals("done F1", service.personAttachOutInt(List.of(5L, 6L), false, "caller", relation));
        assertEquals(List.of(List.of("F1", List.of(List.of(1L), List.of(11L), List.of(21L), List.of(31L), "caller", true, "vt", List.of("hrpi_person"))),
                List.of("F1", List.of(List.of(5L, 6L), "caller", false))), flowCalls);
        // Each flow run adds one hrdi_intscmlog row.
        assertEquals(2, DataStore.query("hrdi_intscmlog", null).size());

        // With a relation that has no flow, both calls return "" without calling the flow, as the
        // unchanged count of 2 shows.
        DynamicObject noFlow = relation("hrpi_emp_integrate", "isc_service_flow", null);
        assertEquals("", service.personMainOutInt(person, true, "caller", "vt", List.of(), noFlow));
        assertEquals("", service.personAttachOutInt(List.of(5L), true, "caller", noFlow));
        assertEquals(2, flowCalls.size());
        // With QUIET as the caller, the word ends up in the params, so the stub leaves out
        // errorMsg and both calls return an empty string.
        assertEquals("", service.personMainOutInt(person, true, "QUIET", "vt", List.of(), relation));
        assertEquals("", service.personAttachOutInt(List.of(5L), true, "QUIET", relation));
    }

    /**
     * Formats each entry as person/employee/cmpemp/depemp and keeps the list order, so a whole
     * result compares as a list of strings.
     */
    private static List<String> ids(List<FourFloorPersonIdEntry> entries) {
        return entries.stream().map(e -> e.getPersonId() + "/" + e.getEmployeeId() + "/" + e.getCmpempId() + "/" + e.getDepempId()).collect(Collectors.toList());
    }

    /**
     * Adds an active hrpi_depemp file (businessstatus and datastatus 1, initstatus 2) for person 1
     * and employee 11. Each id is stored under both the plain key and key_id, so a lookup by
     * either name finds it.
     */
    private void file(long depemp, long cmpemp, String fileType, String currentVersion) {
        DynamicObject file = row("hrpi_depemp", "businessstatus", "1", "filetype.erfiletypeassign", fileType, "iscurrentversion", currentVersion,
                "datastatus", "1", "initstatus", "2");
        Map.of("person", 1L, "employee", 11L, "cmpemp", cmpemp, "depemp", depemp).forEach((key, id) -> {
            file.set(key, id);
            file.set(key + "_id", id);
        });
        files.add(file);
    }

    /**
     * Builds an unsaved object of the entity's registered type, or of an ad hoc type when the
     * entity has no metadata.
     */
    private static DynamicObject row(String entity, Object... keyValues) {
        DynamicObjectType type = MetadataServiceHelper.find(entity);
        DynamicObject object = new DynamicObject(type == null ? new DynamicObjectType(entity) : type);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    /**
     * Builds an enabled outbound relation (direction 2, subscription SUB1) on a new intsource for
     * the entity, then reloads it from the store.
     */
    private static DynamicObject relation(String entity, String intType, String flow) {
        DynamicObject source = row("hrdi_intsource", "entityobj", entity);
        DynamicObject relation = row("hrdi_intrelation", "intsource", source, "direction", "2", "inttype", intType, "msgsubno", "SUB1",
                "enable", "1", "intscm", flow == null ? null : row("isc_service_flow", "number", flow));
        // The flow row is saved together with the source and the relation when one is given; with
        // no flow, only those two rows are saved.
        SaveServiceHelper.save(flow == null ? new DynamicObject[]{source, relation} : new DynamicObject[]{source, relation.getDynamicObject("intscm"), relation});
        return DataStore.load("hrdi_intrelation", relation.getPkValue());
    }
}

/*
 * Checks the person entity service's remote calls and its query of stored persons. Remote services
 * are registered under "hrpi" with HRMServiceHelper as anonymous objects whose methods echo or
 * derive from their arguments. Each assertion therefore shows what the service sent and how it
 * read the answer. A third test passes empty or null input with no stubs registered and an empty
 * store.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * The file lookups (main file, with filter, listFieldsFilterInfo, getDepempInfo) run in PersonDomainServiceTest.
 */
class PersonEntityServiceTest {
    private final IPersonEntityService service = ServiceFactory.getService(IPersonEntityService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    @Test
    void remoteCallsPassTheirArgumentsAndReadTheAnswer() {
        // Each save-style stub returns its list and source back, so the expected maps show the
        // parameters pass unchanged with the source "integration".
        HRMServiceHelper.register("hrpi", "IHRPIApplyService", new Object() {
            public Map<String, Object> addEmployee(List<Object> list, String source) {
                return Map.of("addEmployee", list, "source", source);
            }

            public Map<String, Object> savePersonInfo(List<Object> list, String source) {
                return Map.of("savePersonInfo", list, "source", source);
            }

            public Map<String, Object> saveEmpentrels(List<Object> list, String source) {
                return Map.of("saveEmpentrels", list, "source", source);
            }

            public Map<String, Object> saveEmpOrgrels(List<Object> list, String source) {
                return Map.of("saveEmpOrgrels", list, "source", source);
            }
        });
        HRMServiceHelper.register("hrpi", "IHRPIEmployeeService", new Object() {
            public Map<String, Boolean> checkEmployeeStatus(List<Object> numbers, String type) {
                // A number maps to true only when the type is "EMPNUMBER", so E1 mapping to true
                // shows that this type is what the service sends.
                return numbers.stream().collect(Collectors.toMap(String::valueOf, number -> "EMPNUMBER".equals(type)));
            }
        });
        HRMServiceHelper.register("hrpi", "IHRPIPersonService", new Object() {
            public Map<String, Object> getPersonInfoByCert(Map<String, Object> certInfo) {
                List<Map<String, Object>> data = new ArrayList<>();
                // The stub returns one data row per certificate entry, holding the number, the
                // credentialstype_id and a nested hrpi_person whose id is 1000 plus the type.
                certInfo.forEach((number, type) -> data.add(Map.of("number", number, "credentialstype_id", type, "hrpi_person", Map.of("id", 1000L + (Long) type))));
                return Map.of("data", data);
            }
        });
        List<Map<String, Object>> params = List.of(Map.of("name", "A"));
        assertEquals(Map.of("addEmployee", params, "source", "integration"), service.addNewPerson(params));
        assertEquals(Map.of("savePersonInfo", params, "source", "integration"), service.savePersonInfo(params));
        assertEquals(Map.of("saveEmpentrels", params, "source", "integration"), service.saveEmpentrels(params));
        assertEquals(Map.of("saveEmpOrgrels", params, "source", "integration"), service.saveEmpOrgrels(params));
        assertEquals(Map.of("E1", true), service.checkEmployeeStatus(List.of("E1")));
        // The result is keyed by number followed by credential type and holds the nested person
        // id. For example, "A12" with 7 gives "A127" mapped to 1007, and "B3" with 4 gives "B34"
        // mapped to 1004.
        assertEquals(Map.of("A127", 1007L, "B34", 1004L), service.getPersonInfoByCert(Map.of("A12", 7L, "B3", 4L)));
    }

    @Test
    void queryListByPersonIdReadsCurrentStoredPersons() {
        long current = person("Ann", "1");
        long old = person("Old Ann", "0");
        // Id 1L matches no stored row, and the old person has iscurrentversion "0". Only the
        // current one comes back, keyed by its id.
        Map<Long, DynamicObject> persons = service.queryListByPersonId(Set.of(current, old, 1L));
        assertEquals(Set.of(current), persons.keySet());
        assertEquals("Ann", persons.get(current).getString("name"));
    }

    @Test
    void emptyInputAndNullFilterCallNoService() {
        // Empty id sets, empty number lists and a blank entity number all give empty results, and
        // a null filter gives null.
        assertTrue(service.queryListByPersonId(Set.of()).isEmpty());
        assertTrue(service.checkEmployeeStatus(List.of()).isEmpty());
        assertTrue(service.getMainFileFourFloorPersonModels("person", List.of()).isEmpty());
        assertTrue(service.listFieldsFilterInfo("hrpi_x", List.of()).isEmpty());
        assertTrue(service.listFieldsFilterInfo("", List.of(1L)).isEmpty());
        assertNull(service.getFourFloorPersonModelsWithFilter("depemp", List.of(1L), null));
    }

    /**
     * Saves a hrpi_person with the given current-version flag and returns the id assigned on save.
     */
    private static long person(String name, String currentVersion) {
        DynamicObject person = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrpi_person"));
        person.set("name", name);
        person.set("iscurrentversion", currentVersion);
        SaveServiceHelper.save(new DynamicObject[]{person});
        return person.getLong("id");
    }
}

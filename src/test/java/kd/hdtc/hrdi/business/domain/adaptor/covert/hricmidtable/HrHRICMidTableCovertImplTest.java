/*
 * Checks HrHRICMidTableCovertImpl, which chooses the init mid tables to read and turns their rows
 * into DataMapping objects. A stub depemp service registered under "hrpi" supplies person,
 * employee and cmpemp ids derived from each depemp id. The store is reset before the conversion
 * test.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import static kd.hdtc.hrdi.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class HrHRICMidTableCovertImplTest {
    // an init mid table whose source systems are hbss_bussinessfield rows
    private static final String MID = "hrdi_testinitmid";

    @Test
    void parseInitMidTableNumberKeepsExistingMidTablesOfTheTwoInitEntities() {
        HrHRICMidTableCovertImpl covert = new HrHRICMidTableCovertImpl();
        // Only the onboard and quit init entities are read. "hrdi_nosuch" and the blank name are
        // dropped, so only stored mid table numbers remain. An empty map gives null.
        assertEquals(Set.of(MID, "hrdi_intsource"), covert.parseInitMidTableNumber(Map.of("hrpi_onboardempexp_init", Set.of(MID, "hrdi_nosuch", " "),
                "hrpi_quitempexp_init", Set.of("hrdi_intsource"), "hrpi_other_init", Set.of("hrdi_testemp"))));
        assertNull(covert.parseInitMidTableNumber(Map.of()));
    }

    @Test
    void covertBuildsDataMappingsWithSourceSysAndPersonIds() {
        DataStore.reset();
        HRMServiceHelper.register("hrpi", "IHRPIDepempService", new Object() {
            public List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
                // Ids below 200 return a relation with person id+1, employee id+2 and cmpemp id+3;
                // id 201 gets nothing.
                return depempIds.stream().filter(id -> id < 200)
                        .map(id -> Map.<String, Object>of("person", id + 1, "employee", id + 2, "cmpemp", id + 3, "depemp", id))
                        .collect(Collectors.toList());
            }
        });
        DynamicObject sourceSys = save("hrdi_sourcesys", "number", "S1");
        // The source system field holds an hbss_bussinessfield row. Its number S1 is matched to
        // the hrdi_sourcesys row with the same number.
        save(MID, "hricsourcesys", save("hbss_bussinessfield", "number", "S1"), "hricsourcesyskey", "K1", "hricbizid", 101L, "empnumber", "E1");
        save(MID, "hricsourcesys", save("hbss_bussinessfield", "number", "S2"), "hricbizid", 201L, "empnumber", "E2");
        HrHRICMidTableCovertImpl covert = new HrHRICMidTableCovertImpl();
        List<DataMapping> mappings = covert.covert("hrpi_onboardempexp_init", DataStore.query(MID, null), null);

        DataMapping first = mappings.get(0);
        // For hricbizid 101: the number comes from empnumber, the effective status is "2" and the
        // source key is K1. The biz key and depemp are both 101, then person is 102, employee 103
        // and cmpemp 104.
        assertEquals(Arrays.asList("E1", "hrpi_onboardempexp_init", "2", "K1", 101L, 101L, 102L, 103L, 104L, sourceSys.getPkValue()),
                Arrays.asList(first.getNumber(), first.getEntityObjId(), first.getEffectiveStatus(), first.getSourceDataKey(),
                        first.getBizDataKey(), first.getDepempId(), first.getPersonId(), first.getEmployeeId(), first.getCmpempId(),
                        first.getSourceSys().getPkValue()));
        DataMapping second = mappings.get(1);
        // Row 201 has no relation and S2 has no source system, so depemp stays 201 while source
        // system and person are null.
        assertEquals(Arrays.asList("E2", 201L, null, null), Arrays.asList(second.getNumber(), second.getDepempId(), second.getSourceSys(), second.getPersonId()));
        // An empty row list gives null rather than an empty list.
        assertNull(covert.covert("hrpi_onboardempexp_init", List.of(), null));
    }
}

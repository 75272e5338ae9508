/*
 * Tests IHRQueryConfigDomainService against the in-memory DataStore, which is reset before each
 * test. saveQuerySchema should keep one hrcs_entityreleaseinfo row per query entity and set or
 * clear the KSQL-only fields according to the data source. getQueryDataSet should filter, sort and
 * page hrcs_msgpublisher rows read through a query entity type.
 */
package kd.hdtc.hrdi.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class HRQueryConfigDomainServiceTest {
    private static final String RELEASE = "hrcs_entityreleaseinfo";
    private final IHRQueryConfigDomainService service = ServiceFactory.getService(IHRQueryConfigDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    @Test
    void saveQuerySchemaKeepsOneReleaseRowPerQueryEntity() {
        service.saveQuerySchema(queryApi("KSQL", "Q1"));
        DynamicObject row = release("Q1");
        // A KSQL schema gives datasourcetype KSQL, ksqlquerytype SQLQUERY and bizapplytype 1; the
        // three are joined with bars so one assertion checks them all.
        assertEquals("KSQL|SQLQUERY|1", row.getString("datasourcetype") + "|" + row.getString("ksqlquerytype") + "|"
                + row.getString("bizapplytype"));
        // ksqluseunion is saved as false, and modifytime is stamped on save.
        assertFalse(row.getBoolean("ksqluseunion"));
        assertNotNull(row.get("modifytime"));

        // Saving Q1 again with ORM updates the existing row, while Q2 adds a second row, so the
        // table ends with two rows.
        service.saveQuerySchema(queryApi("ORM", "Q1"));
        service.saveQuerySchema(queryApi("KSQL", "Q2"));
        assertEquals(2, DataStore.query(RELEASE, null).size());
        row = release("Q1");
        assertEquals("ORM", row.getString("datasourcetype"));
        // The switch to ORM sets ksqlquerytype to null instead of keeping the earlier KSQL value.
        assertNull(row.getString("ksqlquerytype"));
    }

    @Test
    void queryDataSetFiltersOrdersAndPages() {
        // Creates publishers P0 to P3 with statuses 1, 1, 0, 1. Each number comes from the current
        // row count, so the saves must stay in sequence.
        for (String status : new String[]{"1", "1", "0", "1"}) {
            DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrcs_msgpublisher"));
            row.set("number", "P" + DataStore.query("hrcs_msgpublisher", null).size());
            row.set("pubstatus", status);
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
        // The query entity hrdi_testquery reads its rows from hrcs_msgpublisher.
        QueryEntityType type = new QueryEntityType("hrdi_testquery", "hrcs_msgpublisher");
        QFilter[] filters = {new QFilter("pubstatus", "=", "1")};
        // The filter pubstatus = 1 keeps P0, P1 and P3, and number desc orders them P3, P1, P0.
        // With the paging flag false, all three come back despite the page arguments 1 and 1.
        assertEquals(List.of("P3", "P1", "P0"), numbers(service.getQueryDataSet(type, "number", filters, "number desc", false, 1, 1, null)));
        // With paging on, the same page arguments 1 and 1 yield only the second sorted row, P1.
        assertEquals(List.of("P1"), numbers(service.getQueryDataSet(type, "number", filters, "number desc", true, 1, 1, null)));
    }

    /**
     * Collects each row's number in iteration order, so the assertions check the ordering too.
     */
    private static List<String> numbers(Iterable<DynamicObject> rows) {
        List<String> numbers = new ArrayList<>();
        rows.forEach(row -> numbers.add(row.getString("number")));
        return numbers;
    }

    /**
     * Fails the test unless exactly one release row exists for the query entity, which is how the
     * one-row-per-entity rule is checked.
     */
    private static DynamicObject release(String queryEntity) {
        List<DynamicObject> rows = DataStore.query(RELEASE, new QFilter[]{new QFilter("queryentityname", "=", queryEntity)});
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static DynamicObject queryApi(String querySchema, String queryConfigNumber) {
        // An object of an ad hoc type that carries only queryschema and queryconfignumber, the two
        // values saveQuerySchema receives in these tests.
        DynamicObject queryApi = new DynamicObject(new DynamicObjectType("hrdi_testqueryapi"));
        queryApi.set("queryschema", querySchema);
        queryApi.set("queryconfignumber", queryConfigNumber);
        return queryApi;
    }
}

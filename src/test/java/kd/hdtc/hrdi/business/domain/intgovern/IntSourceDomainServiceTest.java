/*
 * Tests the integration-source domain service against the in-memory DataStore, which is cleared
 * before each test. Each test first saves a mid-table config through saveConfig and turns it into
 * an integration source with createIntSource. afterTransferConfPost then builds the mid table and
 * publishes its save script API. The other tests cover the paths that republish, cancel and delete
 * APIs, and the query and delete helpers that look sources up by entity number. The transfer step
 * at the end of the first test needs the mid table that the publish step made.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

class IntSourceDomainServiceTest {
    /**
     * The service is stateless as the tests use it: all state it reads and writes lives in
     * DataStore.
     */
    private final IIntSourceDomainService service = ServiceFactory.getService(IIntSourceDomainService.class);

    @BeforeEach
    void reset() {
        // Clears every stored row, so each test sees only what it saves and batch sequences start
        // again.
        DataStore.reset();
    }

    /**
     * A config of an entity (a bos_entityobject row is stored too) whose header rows are integration fields.
     */
    private DynamicObject saveConfig(String entity, String number, String mid) {
        // The entity object row has id and number both set to the entity name, so the config's
        // entityobj reference and the source's "entityobj.id" resolve to it.
        DynamicObject entityObj = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_entityobject"));
        entityObj.set("id", entity);
        entityObj.set("number", entity);
        DynamicObject config = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_midtableconfig"));
        config.set("number", number);
        config.set("name", number);
        config.set("enable", "1");
        config.set("entityobj", entity);
        config.set("midentitynumber", mid);
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setEntityNumber(entity);
        bo.setTreeEntryCollection(config.getDynamicObjectCollection("treeentryentity"));
        ServiceFactory.getService(IMidTableConfigDomainService.class).buildFieldsTreeByEntity(bo);
        // The first row of the built tree is the root. Its id is used to mark only its direct
        // children.
        long rootId = bo.getTreeEntryCollection().get(0).getLong("id");
        // Rows below a child, such as fields of an entry, keep isintegrationfield false. So only
        // header fields reach the generated save API.
        bo.getTreeEntryCollection().forEach(row -> row.set("isintegrationfield", row.getLong("pid") == rootId));
        // The entity object and the config are saved in one call, so the config's reference can be
        // loaded later.
        SaveServiceHelper.save(new DynamicObject[]{entityObj, config});
        return config;
    }

    private DynamicObject intSource(long id) {
        // Intsource rows are looked up by the config id, since the tests expect the source to
        // share its config's primary key.
        return DataStore.load("hrdi_intsource", id);
    }

    private DynamicObject api(String number) {
        List<DynamicObject> apis = DataStore.query("openapi_scriptapi", new QFilter[]{new QFilter("number", "=", number)});
        // Returns null when no script API has this number, which lets tests assert that an API is
        // absent.
        return apis.isEmpty() ? null : apis.get(0);
    }

    @Test
    void configGoesThroughGeneratePublishAndTransfer() {
        DynamicObject config = saveConfig("hrdi_testemp", "C1", "hrdi_mid_emp");
        service.createIntSource(new DynamicObject[]{config});
        // A second config of the same entity is passed to createIntSource, yet the count below
        // stays at one source row.
        service.createIntSource(new DynamicObject[]{saveConfig("hrdi_testemp", "C2", "hrdi_mid_emp2")});
        long id = config.getLong("id");
        assertEquals(1, DataStore.query("hrdi_intsource", null).size());
        assertEquals("hrdi_testemp", intSource(id).getString("entityobj.id"));
        assertEquals(id, intSource(id).getLong("midtableconfig.id"));
        assertFalse(intSource(id).getBoolean("ispublishapi"));

        // An empty error map means every listed config generated its mid table; the source is then
        // marked as published.
        assertTrue(service.afterTransferConfPost(Set.of(id)).isEmpty());
        assertTrue(intSource(id).getBoolean("ispublishapi"));
        DynamicObject saveApi = api("hrdi_mid_emp/save");
        // The URL format and the API number are both built from the mid entity number, not from
        // the business entity.
        assertEquals("/v2/hrdi/hrdi_mid_emp/save", saveApi.getString("urlformat"));
        assertEquals("C1", saveApi.getString("name"));
        assertTrue(saveApi.getString("prescript_tag").contains("'hrdi_mid_emp'"));
        DynamicObjectCollection body = saveApi.getDynamicObjectCollection("bodyentryentity");
        // header fields only: startdate and enddate became "period", which has no tree row
        assertEquals(List.of("batchnumber", "hrdisourcesys", "data", "hrdisourcesyskey", "number", "name", "zh_CN", "en_US",
                        "dept", "skills", "worktime", "remark"),
                body.stream().map(row -> row.getString("paramname")).collect(Collectors.toList()));
        // hrdisourcesyskey is nested under the "data" row, so body rows form a tree through pid.
        assertEquals(body.get(2).getLong("id"), body.get(3).getLong("pid"));
        assertEquals("1", body.get(4).getString("must"));
        // The multilingual name is a Struct whose language rows, such as en_US at index 7, point
        // to it.
        assertEquals("Struct", body.get(5).getString("paramtype"));
        assertEquals(body.get(5).getLong("id"), body.get(7).getLong("pid"));
        assertEquals("result", saveApi.getDynamicObjectCollection("respentryentity").get(0).getString("respparamname"));
        assertEquals(2, saveApi.getDynamicObjectCollection("errorcodeentity").size());

        // Each row's hrdinumber is the batch number plus a four-digit sequence: "B1" and row 1
        // give "B10001".
        DynamicObject[] rows = ServiceFactory.getService(IMidTableDomainService.class).transferMidTableDyn("hrdi_mid_emp", "B1", "S1",
                List.of(Map.of("number", "E1", "dept", "D01", "is_delete", false)));
        assertEquals("D01", rows[0].getString("dept"));
        assertEquals("B10001", rows[0].getString("hrdinumber"));
    }

    @Test
    void afterTransferConfPostReturnsGenerationFailuresByConfigId() {
        DynamicObject config = saveConfig("hrdi_testemp", "C1", "hrdi_mid_emp");
        // a mid-table field named like a system field of the template cannot be generated
        config.getDynamicObjectCollection("treeentryentity").get(1).set("numberalias", "hrdinumber");
        SaveServiceHelper.save(new DynamicObject[]{config});
        service.createIntSource(new DynamicObject[]{config});
        // Failures come back keyed by config id with a message naming the clashing field, and no
        // save API is left behind.
        Map<Object, String> errors = service.afterTransferConfPost(Set.of(config.getLong("id")));
        assertTrue(errors.get(config.getLong("id")).contains("hrdinumber"));
        assertNull(api("hrdi_mid_emp/save"));
    }

    @Test
    void publishReplacesSkipsAndCancelsApis() {
        DynamicObject config = saveConfig("hrdi_testemp", "C1", "hrdi_mid_emp");
        service.createIntSource(new DynamicObject[]{config});
        long id = config.getLong("id");
        service.afterTransferConfPost(Set.of(id));
        long firstId = api("hrdi_mid_emp/save").getLong("id");
        // Republishing replaces the save API instead of adding a second one: the count stays 1 and
        // the id changes.
        assertTrue(service.publishInOpenApiDyn(List.of(id)));
        assertEquals(1, DataStore.query("openapi_scriptapi", null).size());
        assertTrue(firstId != api("hrdi_mid_emp/save").getLong("id"));

        // The delete API is published separately, has four body parameters, and its prescript
        // calls deleteMidTableData.
        service.publishDeleteApiDyn(new DynamicObject[]{intSource(id)});
        DynamicObject deleteApi = api("hrdi_mid_emp/delete");
        assertTrue(deleteApi.getString("prescript_tag").contains("deleteMidTableData"));
        assertEquals(4, deleteApi.getDynamicObjectCollection("bodyentryentity").size());

        // Cancelling removes every script API of the source, leaving the table empty.
        service.cancelInOpenApiDyn(List.of(id));
        assertTrue(DataStore.query("openapi_scriptapi", null).isEmpty());

        // no mid table: nothing published, the status is still set
        DynamicObject other = saveConfig("hrdi_intsource", "C3", "hrdi_mid_none");
        service.createIntSource(new DynamicObject[]{other});
        service.publishOpenApiByEntityNumber(List.of("hrdi_intsource"));
        assertTrue(DataStore.query("openapi_scriptapi", null).isEmpty());
        assertTrue(intSource(other.getLong("id")).getBoolean("ispublishapi"));

        // a failed save throws and leaves the status unset
        DataStore.reset();
        config = saveConfig("hrdi_testemp", "C1", "hrdi_mid_emp");
        service.createIntSource(new DynamicObject[]{config});
        service.afterTransferConfPost(Set.of(config.getLong("id")));
        // The save API takes its name from the config name, so a blank name makes saving the API
        // fail.
        config.set("name", "");
        SaveServiceHelper.save(new DynamicObject[]{config});
        DynamicObject source = intSource(config.getLong("id"));
        // The flag is cleared first so that the assertion after the throw shows the publish left
        // it unset.
        source.set("ispublishapi", false);
        SaveServiceHelper.save(new DynamicObject[]{source});
        assertThrows(HRDIBizException.class, () -> service.publishInOpenApiDyn(new DynamicObject[]{source}));
        assertFalse(intSource(config.getLong("id")).getBoolean("ispublishapi"));
    }

    @Test
    void queriesAndDeleteByEntity() {
        DynamicObject config = saveConfig("hrdi_testemp", "C1", "hrdi_mid_emp");
        DynamicObject other = saveConfig("hrdi_intsource", "C2", "hrdi_mid_src");
        // Both configs are created in one call, giving one source for each entity.
        service.createIntSource(new DynamicObject[]{config, other});
        long id = config.getLong("id");
        long otherId = other.getLong("id");
        List<String> both = List.of("hrdi_testemp", "hrdi_intsource");

        assertEquals(Set.of(id), service.queryByIds(List.of(id)).keySet());
        assertEquals(Set.of(id, otherId), Set.copyOf(service.queryIdListByEntityNumbers(both)));
        assertEquals(Map.of("hrdi_testemp", List.of(id)), service.queryByEntityNumbers(List.of("hrdi_testemp")));
        assertEquals(2, service.queryIntSourceByEntityNumbers(both).length);
        assertNull(service.queryIntSourceByEntityNumbers(List.of()));
        assertEquals(otherId, service.queryIntSourceByMidEntityNumbers(List.of("hrdi_mid_src"))[0].getLong("id"));
        assertEquals(Set.of("C1"), service.queryIntSourceByNumberList(List.of("C1")).keySet());
        // The second argument holds ids to leave out: excluding id leaves only otherId of the two
        // enabled sources.
        List<DynamicObject> rows = service.queryOriginalEnableDataByEntityObjIds(both, List.of(id));
        assertEquals(List.of(otherId), rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList()));

        // The source system's number feeds the relation number and its name feeds the relation
        // name.
        DynamicObject sourceSys = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbss_bussinessfield"));
        sourceSys.set("number", "SAP");
        sourceSys.set("name", "Sap");
        // true puts the source system before the platform side and false reverses them. A null
        // source leaves the number prefix empty.
        assertEquals("C1（SAP→XHHR）", service.getIntRelationNumber(true, intSource(id), sourceSys));
        assertEquals("（XHHR→SAP）", service.getIntRelationNumber(false, null, sourceSys));
        assertEquals("C1（Sap→星瀚HR）", service.getIntRelationName(true, intSource(id), sourceSys));

        // Deleting by entity removes only that entity's sources, so otherId survives.
        service.deleteByEntity(List.of("hrdi_testemp"));
        assertEquals(List.of(otherId), service.queryIdListByEntityNumbers(both));
    }
}

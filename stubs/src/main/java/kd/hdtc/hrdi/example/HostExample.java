// Stand-in for the host platform: plays the host once, from a mid-table config to stored mid-table rows.
package kd.hdtc.hrdi.example;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;

public class HostExample {
    private static final String ENTITY = "example_employee";
    private static final String MID_TABLE = "example_mid_employee";

    public static void main(String[] args) {
        DataStore.reset();
        RequestContext.get().setCurrUserId(1001L);

        // the business entity as the host's entity list holds it, and a mid-table config for it
        DynamicObject entityObj = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_entityobject"));
        entityObj.set("id", ENTITY);
        entityObj.set("number", ENTITY);
        entityObj.set("name", "Example employee");
        DynamicObject config = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_midtableconfig"));
        config.set("number", "EXAMPLE_EMPLOYEE");
        config.set("name", "Example employee mid table");
        config.set("enable", "1");
        config.set("entityobj", ENTITY);
        config.set("midentitynumber", MID_TABLE);

        // the field tree, with every header field open to integration
        MidTableConfigBo configBo = new MidTableConfigBo();
        configBo.setEntityNumber(ENTITY);
        configBo.setTreeEntryCollection(config.getDynamicObjectCollection("treeentryentity"));
        ServiceFactory.getService(IMidTableConfigDomainService.class).buildFieldsTreeByEntity(configBo);
        long rootId = configBo.getTreeEntryCollection().get(0).getLong("id");
        configBo.getTreeEntryCollection().forEach(row -> row.set("isintegrationfield", row.getLong("pid") == rootId));
        SaveServiceHelper.save(new DynamicObject[]{entityObj, config});

        // integration source, generated mid table and its published open APIs
        IIntSourceDomainService intSourceService = ServiceFactory.getService(IIntSourceDomainService.class);
        intSourceService.createIntSource(new DynamicObject[]{config});
        Map<Object, String> failures = intSourceService.afterTransferConfPost(Set.of(config.getLong("id")));
        System.out.println("generate and publish failures: " + failures);
        intSourceService.publishDeleteApiDyn(intSourceService.queryIntSourceByEntityNumbers(List.of(ENTITY)));
        DataStore.query("openapi_scriptapi", null).forEach(api -> System.out.println("published API: " + api.getString("number")));

        // two rows sent by a source system through the save API
        IMidTableDomainService midTableService = ServiceFactory.getService(IMidTableDomainService.class);
        DynamicObject[] midRows = midTableService.transferMidTableDyn(MID_TABLE, "B20261217", "SYS01", List.of(
                Map.of("number", "E001", "name", "Li Lei", "hiredate", "2026-03-01 09:00:00", "is_delete", false),
                Map.of("number", "E002", "name", "Han Meimei", "hiredate", "2026-04-15 09:00:00", "is_delete", false)));
        midTableService.saveMidTableData(midRows);
        for (DynamicObject row : DataStore.query(MID_TABLE, new QFilter[]{new QFilter("hrdibatchnumber", "=", "B20261217")})) {
            System.out.println("mid-table row: " + row.getString("hrdinumber") + " seq " + row.getString("hrdisequence")
                    + " from " + row.getString("hrdisourcesys") + " status " + row.getString("hrdiintstatus") + ": "
                    + row.getString("number") + ", " + row.getString("name") + ", hired " + row.get("hiredate"));
        }
    }
}

package kd.hdtc.hrdi.business;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;

/**
 * Data the tests share: stored rows, and a mid table generated from a config.
 */
public final class TestData {

    private TestData() {
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * A stored config of the entity whose field rows are all integration fields, and its generated mid table.
     */
    public static DynamicObject generateMidTable(String entity, String midTable) {
        IMidTableConfigDomainService configService = ServiceFactory.getService(IMidTableConfigDomainService.class);
        save("bos_entityobject", "id", entity, "number", entity);
        DynamicObject config = save("hrdi_midtableconfig", "entityobj", entity, "midentitynumber", midTable);
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setEntityNumber(entity);
        bo.setTreeEntryCollection(config.getDynamicObjectCollection("treeentryentity"));
        configService.buildFieldsTreeByEntity(bo);
        bo.getTreeEntryCollection().forEach(row -> row.set("isintegrationfield", row.getLong("pid") != 0));
        SaveServiceHelper.save(new DynamicObject[]{config});
        new DynamicMetadataApplicationServiceImpl().generate(configService.batchBuildGenParam(Set.of(config.getLong("id"))).get(config.getLong("id")));
        return config;
    }

    /**
     * A service flow that records each call (flow number, params), fails on params holding "BOOM", answers
     * no errorMsg on params holding "QUIET" and otherwise the errorMsg "done <flow number>".
     */
    public static void registerServiceFlow(List<List<Object>> flowCalls) {
        MSServiceHelper.register("ISCServiceFlowService", new Object() {
            public Map<String, Object> execute(String number, List<Object> params) {
                flowCalls.add(List.of(number, params));
                if (params.toString().contains("BOOM")) {
                    throw new IllegalStateException("BOOM in " + number);
                }
                Map<String, Object> result = params.toString().contains("QUIET") ? Map.of() : Map.of("errorMsg", "done " + number);
                return Map.of("output", Map.of("rtn", Map.of("data", Map.of("result", result))));
            }
        });
    }
}

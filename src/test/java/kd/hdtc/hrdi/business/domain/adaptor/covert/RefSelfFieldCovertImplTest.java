package kd.hdtc.hrdi.business.domain.adaptor.covert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;

class RefSelfFieldCovertImplTest {
    private static final String HIS = "hrdi_testhis";
    private static final String MID = "hrdi_mid_testhis";

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    // a stored config whose field rows are all integration fields, and its generated mid table
    private static void generateMidTable() {
        IMidTableConfigDomainService configService = ServiceFactory.getService(IMidTableConfigDomainService.class);
        save("bos_entityobject", "id", HIS, "number", HIS);
        DynamicObject config = save("hrdi_midtableconfig", "entityobj", HIS, "midentitynumber", MID);
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setEntityNumber(HIS);
        bo.setTreeEntryCollection(config.getDynamicObjectCollection("treeentryentity"));
        configService.buildFieldsTreeByEntity(bo);
        bo.getTreeEntryCollection().forEach(row -> row.set("isintegrationfield", row.getLong("pid") != 0));
        SaveServiceHelper.save(new DynamicObject[]{config});
        new DynamicMetadataApplicationServiceImpl().generate(configService.batchBuildGenParam(Set.of(config.getLong("id"))).get(config.getLong("id")));
    }

    // a stored mid row of the values, then one referring to "C"
    private static BizDataSyncDataMappingBo mapping(DynamicObject biz, Object... midKeyValues) {
        BizDataSyncDataMappingBo bo = new BizDataSyncDataMappingBo();
        bo.setBizDynamicObject(biz);
        bo.setMidDynamicObjectList(List.of(save(MID, midKeyValues), save(MID, "superior", "C")));
        return bo;
    }

    @Test
    void covertFillsEmptyReferencesToTheSameTableFromTheBatchByNumber() {
        DataStore.reset();
        generateMidTable();
        DynamicObject a = save(HIS, "number", "A");
        DynamicObject b = save(HIS, "number", "B");
        DynamicObject c = save(HIS, "number", "C", "superior", a);
        DynamicObject d = save(HIS, "number", "D");
        List<BizDataSyncDataMappingBo> bos = List.of(mapping(a, "superior", "B", "org", "B"), mapping(b),
                mapping(c, "superior", "D"), mapping(d, "superior", "Z"));
        IntBizSyncContext context = IntBizSyncContext.create(MID, HIS);
        try {
            new RefSelfFieldCovertImpl(MetadataServiceHelper.getDataEntityType(MID), MetadataServiceHelper.getDataEntityType(HIS), bos).covert();
            assertEquals(b.getLong("id"), a.getLong("superior.id"));
            assertNull(a.get("org"));
            assertNull(b.get("superior"));
            assertEquals(a.getLong("id"), c.getLong("superior.id"));
            assertNull(d.get("superior"));
            assertEquals(Map.of("superior", Map.of("B", a.getDynamicObject("superior"))), context.getBasedataMappingMap());
        } finally {
            IntBizSyncContext.remove();
        }
    }
}

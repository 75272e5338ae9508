/*
 * Checks that RefSelfFieldCovertImpl fills empty hrdi_testhis fields that refer to hrdi_testhis.
 * It looks the mid value up by number among the batch's objects and records each match in the
 * context's base-data mapping.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

import static kd.hdtc.hrdi.business.TestData.generateMidTable;
import static kd.hdtc.hrdi.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;

class RefSelfFieldCovertImplTest {
    private static final String HIS = "hrdi_testhis";
    private static final String MID = "hrdi_mid_testhis";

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
        generateMidTable(HIS, MID);
        DynamicObject a = save(HIS, "number", "A");
        DynamicObject b = save(HIS, "number", "B");
        DynamicObject c = save(HIS, "number", "C", "superior", a);
        DynamicObject d = save(HIS, "number", "D");
        // The collection is held before covert, so the assertion shows it is filled in place.
        DynamicObjectCollection partners = d.getDynamicObjectCollection("partners");
        // a's superior "B" resolves to b, but org "B" is left alone. b's superior stays null
        // although the appended row names "C". c already refers to a, so "D" does not replace it.
        // d's "Z" matches no number.
        List<BizDataSyncDataMappingBo> bos = List.of(mapping(a, "superior", "B", "org", "B"), mapping(b),
                mapping(c, "superior", "D"), mapping(d, "superior", "Z", "partners", "A,Z", "partners_tag", ",C"));
        IntBizSyncContext context = IntBizSyncContext.create(MID, HIS);
        try {
            new RefSelfFieldCovertImpl(MetadataServiceHelper.getDataEntityType(MID), MetadataServiceHelper.getDataEntityType(HIS), bos).covert();
            assertEquals(b.getLong("id"), a.getLong("superior.id"));
            assertNull(a.get("org"));
            assertNull(b.get("superior"));
            assertEquals(a.getLong("id"), c.getLong("superior.id"));
            assertNull(d.get("superior"));
            // "A,Z" yields a, with Z dropped, and the partners_tag value ",C" adds c after it.
            assertEquals(List.of(a.getLong("id"), c.getLong("id")), partners.stream().map(row -> row.getLong("fbasedataid.id")).toList());
            // Only filled values are recorded, by field and then number; c's existing superior is
            // not recorded.
            assertEquals(Map.of("superior", Map.of("B", a.getDynamicObject("superior")), "partners", Map.of("A",
                    partners.get(0).getDynamicObject("fbasedataid"), "C", partners.get(1).getDynamicObject("fbasedataid"))), context.getBasedataMappingMap());
        } finally {
            IntBizSyncContext.remove();
        }
    }
}

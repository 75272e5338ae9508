/*
 * Checks AbstractMidHandle through EntryHandle, which builds one hrdi_testhis object per group of
 * mid rows. handleData returns the objects under "data". Under "idmapping" it maps each object's
 * id to its mid row ids. While handling, it fills bdFieldMap and baseDataMap on the handler, plus
 * the IntBizSyncContext's base-data mapping and multi-valued field set. The test saves three mid
 * rows through the mid table service, then checks grouping, entry values, base-data matches and
 * the recorded state.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import static kd.hdtc.hrdi.business.TestData.generateMidTable;
import static kd.hdtc.hrdi.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.id.ID;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;

class AbstractMidHandleTest {
    private static final String HIS = "hrdi_testhis";
    private static final String MID = "hrdi_mid_testhis";
    private static final IMidTableConfigDomainService CONFIG = ServiceFactory.getService(IMidTableConfigDomainService.class);
    // 253 characters of unknown codes, then ",T2": T2 stands at characters 255 and 256, across the main column's end
    private static final String LONG_TAGS = "T999" + ",T9".repeat(83) + ",T2";
    private static final IMidTableDomainService MID_SERVICE = ServiceFactory.getService(IMidTableDomainService.class);

    // one object per group of rows: header values from the first row, an entry row per mid row
    private static class EntryHandle extends AbstractMidHandle {
        /**
         * Entry properties by name, used to resolve mid columns to entry fields.
         */
        private final Map<String, IDataEntityProperty> entryFields = new HashMap<>();

        EntryHandle() {
            super(HIS, "number", MetadataServiceHelper.getDataEntityType(HIS), MID);
            // Filled once from the entry's item type; loadBasedata looks properties up here.
            dataEntityType.getProperty("entryentity").getItemType().getProperties().forEach(prop -> entryFields.put(prop.getName(), prop));
        }

        @Override
        protected void init() {
            // Empties the object list and id map that structBizEntity fills.
            entityDycList.clear();
            pkRelMap.clear();
        }

        @Override
        protected void loadBasedata() {
            // For each base-data mid column, the mapped entry property is found through
            // midTblField2EntityField, so "partners1" reaches the entry's "partners".
            bdFieldMap.keySet().forEach(field -> handleBaseDataOrMulBaseData(entryFields, field,
                    entryFields.get(midTblField2EntityField(entryFields, field))));
        }

        @Override
        protected void structBizEntity() {
            // The TreeMap yields the groups in the order of the keys distributeMainEntity assigns;
            // the test sees E2's group before E1's.
            Map<String, List<DynamicObject>> groups = new TreeMap<>();
            Arrays.stream(currHandleBatchData).forEach(dy -> distributeMainEntity(dy, groups));
            groups.values().forEach(midList -> {
                DynamicObject biz = new DynamicObject(dataEntityType);
                convert(midList.get(0), biz);
                // A new id is set so that pkRelMap can key the object by it.
                biz.set("id", ID.genLongId());
                DynamicObjectCollection entry = biz.getDynamicObjectCollection("entryentity");
                midList.forEach(mid -> {
                    DynamicObject line = new DynamicObject(entry.getDynamicObjectType());
                    convert(mid, line);
                    entry.add(line);
                });
                // Each mid row's id goes through getId into a TreeSet, giving the object's sorted
                // set of source row ids.
                pkRelMap.put(biz.getLong("id"), midList.stream().map(mid -> getId(midList, mid.getLong("id"))).collect(Collectors.toCollection(TreeSet::new)));
                entityDycList.add(biz);
            });
        }

        private void convert(DynamicObject mid, DynamicObject target) {
            // Entry properties are skipped, so copying header values leaves the entry collection
            // to the line loop.
            target.getDynamicObjectType().getProperties().stream().filter(prop -> !(prop instanceof EntryProp))
                    .forEach(prop -> valueConvert(mid, target, prop));
        }

        @Override
        protected String getBelongEntityCode(IDataEntityProperty prop) {
            // A property belongs to its parent type, so header fields give the header type's name
            // and entry fields the entry's name.
            return prop.getParent().getName();
        }
    }

    private static Set<Object> ids(List<DynamicObject> objects) {
        return objects.stream().map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }

    private static List<Object> baseDataIds(DynamicObject line, String field) {
        return line.getDynamicObjectCollection(field).stream()
                .map(row -> row.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
    }

    private static Map<String, Object> row(Object... keyValues) {
        // Every row starts with is_delete false; the arguments follow as key, value pairs.
        Map<String, Object> row = new HashMap<>(Map.of("is_delete", false));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    @SuppressWarnings("unchecked")
    void handleDataStructuresSortedObjectsWithMatchedEntryBaseDataAndUpdatesTheContext() {
        DataStore.reset();
        generateMidTable(HIS, MID);
        DynamicObject d1 = save("hbss_bussinessfield", "number", "D1");
        save("hbss_bussinessfield", "number", "D2");
        DynamicObject t1 = save("hrdi_testtag", "number", "T1");
        DynamicObject t2 = save("hrdi_testtag", "number", "T2");
        // Rows 0 and 2 share number E2 and end up in one object. Row 1 is E1, with the unknown D9
        // and the long tag list.
        DynamicObject[] midRows = MID_SERVICE.transferMidTableDyn(MID, "B1", "SYS1", List.of(
                row("number", "E2", "number1", "L1", "numbers", "K1", "dept", "D1", "tags", "T1,T9", "partners1", "T2"),
                row("number", "E1", "number1", "L2", "dept", "D9", "tags", LONG_TAGS),
                row("number", "E2", "number1", "L3", "dept", "D1")));
        MID_SERVICE.saveMidTableData(midRows);
        IntBizSyncContext context = IntBizSyncContext.create(MID, HIS);
        try {
            EntryHandle handle = new EntryHandle();
            Map<String, Object> result = handle.handleData(DataStore.query(MID, null).toArray(new DynamicObject[0]),
                    CONFIG.getMidTableConfigByMidTable(MID));

            List<DynamicObject> data = (List<DynamicObject>) result.get("data");
            // E2 comes first. Its object owns rows 0 and 2, and E1's object owns only row 1.
            assertEquals(List.of("E2", "E1"), data.stream().map(dy -> dy.getString("number")).collect(Collectors.toList()));
            assertEquals(Map.of(data.get(0).getLong("id"), Set.of(midRows[0].getLong("id"), midRows[2].getLong("id")),
                    data.get(1).getLong("id"), Set.of(midRows[1].getLong("id"))), result.get("idmapping"));
            DynamicObjectCollection lines = data.get(0).getDynamicObjectCollection("entryentity");
            // "numbers" does not pass for "number"; the entry's "partners" is read from its mid column "partners1"
            assertEquals(List.of("L1", "L3"), lines.stream().map(line -> line.getString("number")).collect(Collectors.toList()));
            assertEquals(List.of(t2.getPkValue()), baseDataIds(lines.get(0), "partners"));
            // The third row's D1 matches the stored D1.
            assertEquals(d1.getPkValue(), lines.get(1).getDynamicObject("dept").getPkValue());
            // "T1,T9" matches T1 once: one collection row
            assertEquals(List.of(t1.getPkValue()), baseDataIds(lines.get(0), "tags"));
            DynamicObject longLine = data.get(1).getDynamicObjectCollection("entryentity").get(0);
            // D9 matches nothing, so dept stays empty. Of the long tag list, only T2 is found.
            assertNull(longLine.get("dept"));
            assertEquals(List.of(t2.getPkValue()), baseDataIds(longLine, "tags"));

            // the header's base data fields are the concrete handler's; one load per entry field over the whole batch
            assertEquals(Set.of("dept", "tags", "partners1"), handle.bdFieldMap.keySet());
            // Only referenced values are loaded: D2 is stored but absent from the batch, and T9
            // and T999 match nothing.
            assertEquals(Set.of(d1.getPkValue()), ids(handle.baseDataMap.get("hbss_bussinessfield")));
            assertEquals(Set.of(t1.getPkValue(), t2.getPkValue()), ids(handle.baseDataMap.get("hrdi_testtag")));
            // The context records the matched values per field. The multi-valued set holds the tag
            // columns but not dept.
            assertEquals(Set.of("D1"), context.getBasedataMappingMap().get("dept").keySet());
            assertEquals(Set.of("T1", "T2"), context.getBasedataMappingMap().get("tags").keySet());
            assertEquals(Set.of("tags", "partners1"), context.getMulBasedataFieldSet());

            // An empty batch gives an empty result.
            assertTrue(handle.handleData(new DynamicObject[0]).isEmpty());
        } finally {
            IntBizSyncContext.remove();
        }
    }
}

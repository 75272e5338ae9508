/*
 * Checks five mid-table validators. Each takes a map from a business object to its mid rows and
 * returns row id to message. midTable generates the config and the "hrdi_mid_" table for an entity
 * and saves an enabled int source. rule saves a scene rule with one ruleentry line per scene. The
 * store is reset before each test, so each test's int source is the only one.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import static kd.hdtc.hrdi.business.TestData.generateMidTable;
import static kd.hdtc.hrdi.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;

class MidTableDataValidatorTest {
    private static final String EMP = "hrdi_testemp";
    private static final String HIS = "hrdi_testhis";
    private static final IMidTableConfigDomainService CONFIG = ServiceFactory.getService(IMidTableConfigDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /**
     * A config whose field rows are all integration fields, its generated mid table and an enabled int source.
     */
    private static DynamicObject midTable(String entity) {
        DynamicObject config = generateMidTable(entity, "hrdi_mid_" + entity);
        save("hrdi_intsource", "entityobj", entity, "enable", "1");
        return config;
    }

    private static DynamicObject row(String entity, Object... keyValues) {
        return save("hrdi_mid_" + entity, keyValues);
    }

    private static DynamicObject biz(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    private static DynamicObject rule(String entity, String enable, String writeType, String... scenes) {
        // The rule is saved first so its entry collection exists, then lines are added and it is
        // saved again.
        DynamicObject rule = save("hrdi_intscenerule", "entityobj", entity, "enable", enable, "writetype", writeType);
        for (String scene : scenes) {
            DynamicObject line = new DynamicObject(rule.getDynamicObjectCollection("ruleentry").getDynamicObjectType());
            line.set("scenetype", scene);
            rule.getDynamicObjectCollection("ruleentry").add(line);
        }
        SaveServiceHelper.save(new DynamicObject[]{rule});
        return rule;
    }

    private static void update(DynamicObject object, String key, Object value) {
        object.set(key, value);
        // Saved after each change so the stored row holds the new value.
        SaveServiceHelper.save(new DynamicObject[]{object});
    }

    @Test
    void sourceSysExistsFlagsUnknownAndDisabledSystemsPerRow() {
        midTable(EMP);
        save("hrdi_sourcesys", "number", "S1", "enable", "1");
        save("hrdi_sourcesys", "number", "S2", "enable", "0");
        DynamicObject disabled = row(EMP, "hrdisourcesys", "S2");
        DynamicObject unknown = row(EMP, "hrdisourcesys", "S3");
        // Rows with enabled S1 pass, even twice. S2 is disabled and S3 unknown, so only those two
        // rows are flagged.
        Map<Long, String> result = new SourceSysExistsValidator().validate(Map.of(biz(EMP),
                List.of(row(EMP, "hrdisourcesys", "S1"), disabled, unknown, row(EMP, "hrdisourcesys", "S1"))));
        assertEquals(Set.of(disabled.getLong("id"), unknown.getLong("id")), result.keySet());
        assertEquals("字段“来源系统”的值“S3”不存在或已删除。", result.get(unknown.getLong("id")));
    }

    @Test
    void intRelationFlagsAllRowsUntilTheEntityHasAnEnabledInboundRelation() {
        midTable(EMP);
        // Two distinct business objects, holding three rows in all.
        Map<DynamicObject, List<DynamicObject>> dynMap = Map.of(biz(EMP), List.of(row(EMP), row(EMP)), biz(EMP), List.of(row(EMP)));
        long intSource = DataStore.query("hrdi_intsource", null).get(0).getLong("id");
        save("hrdi_intrelation", "intsource", intSource, "direction", "2", "enable", "1");
        // A relation with direction "2" does not clear the rows, so all three are flagged. Adding
        // an enabled relation with direction "1" clears them all.
        assertEquals(3, new IntRelationValidator().validate(dynMap).size());
        save("hrdi_intrelation", "intsource", intSource, "direction", "1", "enable", "1");
        assertTrue(new IntRelationValidator().validate(dynMap).isEmpty());
    }

    @Test
    void deleteSceneFlagsDeleteRowsUnlessTheEnabledRuleHasADeleteScene() {
        midTable(EMP);
        DynamicObject delete = row(EMP, "is_delete", true);
        Map<DynamicObject, List<DynamicObject>> dynMap = Map.of(biz(EMP), List.of(delete, row(EMP, "is_delete", false)));
        // The enabled rule has scenes 1 and 2, and the disabled one has scene 3, so only the row
        // with is_delete true is flagged.
        rule(EMP, "1", "0", "1", "2");
        DynamicObject deleteRule = rule(EMP, "0", "0", "3");
        assertEquals(Set.of(delete.getLong("id")), new DeleteSceneValidator().validate(dynMap).keySet());

        DynamicObject intSource = DataStore.query("hrdi_intsource", null).get(0);
        // With the int source's bizcategory at "3", nothing is flagged.
        update(intSource, "bizcategory", "3");
        assertTrue(new DeleteSceneValidator().validate(dynMap).isEmpty());

        update(intSource, "bizcategory", "1");
        // Back at bizcategory "1", removing the first rule and enabling the one with scene 3 also
        // clears the delete row.
        DataStore.delete("hrdi_intscenerule", DataStore.query("hrdi_intscenerule", null).get(0).getPkValue());
        update(deleteRule, "enable", "1");
        assertTrue(new DeleteSceneValidator().validate(dynMap).isEmpty());
    }

    @Test
    void hisEntityChecksBsedOfHistoryEntitiesWrittenByEffectiveDate() {
        DynamicObject config = midTable(HIS);
        DynamicObject noBsed = row(HIS);
        DynamicObject withBsed = row(HIS, "bsed", new Date());
        Map<DynamicObject, List<DynamicObject>> dynMap = Map.of(biz(HIS), List.of(noBsed, withBsed, row(HIS, "is_delete", true)));
        // With no rule yet the result is null, as it is for an entity other than the history one.
        assertNull(new HisEntityValidator().validate(dynMap));
        assertNull(new HisEntityValidator().validate(Map.of(biz(EMP), List.of(noBsed))));
        DynamicObject rule = rule(HIS, "1", "2");
        // A rule with writetype "2" still gives null. Changing it to writetype "1" flags the row
        // without bsed, and the deleted row is not flagged.
        assertNull(new HisEntityValidator().validate(dynMap));

        update(rule, "writetype", "1");
        assertEquals(Map.of(noBsed.getLong("id"), "该实体为HR时序历史模型实体，必须填写生效日期。"), new HisEntityValidator().validate(dynMap));

        // Once bsed is no longer an integration field, every non-deleted row is flagged. The row
        // that has a bsed gets the message about the field setting.
        config.getDynamicObjectCollection("treeentryentity").stream().filter(line -> "bsed".equals(line.getString("entitynumber")))
                .forEach(line -> line.set("isintegrationfield", false));
        SaveServiceHelper.save(new DynamicObject[]{config});
        Map<Long, String> result = new HisEntityValidator().validate(dynMap);
        assertEquals(Set.of(noBsed.getLong("id"), withBsed.getLong("id")), result.keySet());
        assertEquals("该实体为HR时序历史模型实体，生效日期需要设置为集成字段。", result.get(withBsed.getLong("id")));
    }

    @Test
    void baseDataExistsSharesTheErrorsOfABusinessObjectWithAllItsRows() {
        midTable(HIS);
        DynamicObject row1 = row(HIS, "org", "O1", "tags", "T1,T2");
        DynamicObject row2 = row(HIS, "org", "O9");
        // The context is removed in finally so it does not leak into other tests.
        IntBizSyncContext context = IntBizSyncContext.create("hrdi_mid_" + HIS, HIS);
        try {
            context.setMidTableConfig(CONFIG.getMidTableConfigByBizNumber(HIS));
            // Org O1 and tag T1 are mapped. tags is multi-valued, so "T1,T2" is split and T2 is
            // missing, as is org O9 on row2.
            context.setBasedataMappingMap(new HashMap<>(Map.of("org", Map.of("O1", biz(HIS)), "tags", Map.of("T1", biz(HIS)))));
            context.setMulBasedataFieldSet(Set.of("tags"));
            String error = "字段“标签”对应的值“T2”在基础资料中不存在。字段“组织”对应的值“O9”在基础资料中不存在。";
            // Both rows of the first object get the same joined message, with the tags part before
            // the org part. The second object's row, with O1 and T1, gets no message.
            assertEquals(Map.of(row1.getLong("id"), error, row2.getLong("id"), error), new BaseDataExistsValidator()
                    .validate(Map.of(biz(HIS), List.of(row1, row2), biz(HIS), List.of(row(HIS, "org", "O1", "tags", "T1")))));
        } finally {
            IntBizSyncContext.remove();
        }
    }
}

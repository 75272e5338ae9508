/*
 * Tests the mid-table config and mid-table domain services in the in-memory DataStore. saveConfig
 * builds a field tree for hrdi_testemp and saves it. batchBuildGenParam turns that tree into a
 * MetadataGenParam, and DynamicMetadataApplicationServiceImpl generates the mid table from it.
 * transferMidTableDyn and syncMidTableValidate work only on a generated table. Further tests
 * rebuild a config tree from old rows and compare the two readers of the field config.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

class MidTableDomainServiceTest {
    /**
     * The mid entity number shared by all tests; the table exists only after generate is called.
     */
    private static final String MID = "hrdi_mid_testemp";
    private final IMidTableConfigDomainService configService = ServiceFactory.getService(IMidTableConfigDomainService.class);
    private final IMidTableDomainService midService = ServiceFactory.getService(IMidTableDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
    }

    /**
     * A config of hrdi_testemp whose rows below the root are integration fields; school defaults to "PKU", name to "Anon".
     */
    private DynamicObject saveConfig() {
        DynamicObject entityObj = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_entityobject"));
        entityObj.set("id", "hrdi_testemp");
        entityObj.set("number", "hrdi_testemp");
        entityObj.set("name", "Emp");
        DynamicObject config = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_midtableconfig"));
        config.set("entityobj", "hrdi_testemp");
        config.set("midentitynumber", MID);
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setEntityNumber("hrdi_testemp");
        bo.setTreeEntryCollection(config.getDynamicObjectCollection("treeentryentity"));
        configService.buildFieldsTreeByEntity(bo);
        for (DynamicObject row : bo.getTreeEntryCollection()) {
            // Unlike the other test class, every non-root row is marked, so fields inside the
            // entry are included too.
            row.set("isintegrationfield", row.getLong("pid") != 0);
            // Map.get gives null for every other field, so only school and name receive a default
            // value.
            row.set("defaultvalue", Map.of("school", "PKU", "name", "Anon").get(row.getString("entitynumber")));
        }
        SaveServiceHelper.save(new DynamicObject[]{entityObj, config});
        return config;
    }

    private MetadataGenParam buildParam(DynamicObject config) {
        // batchBuildGenParam returns params keyed by config id, so the single saved config's param
        // is picked out.
        return configService.batchBuildGenParam(Set.of(config.getLong("id"))).get(config.getLong("id"));
    }

    @Test
    void batchBuildGenParamTurnsIntegrationFieldsIntoFieldParams() {
        DynamicObject config = saveConfig();
        // An extra "id" row under the root is marked as an integration field to show that it is
        // still excluded.
        DynamicObject idRow = new DynamicObject(config.getDynamicObjectCollection("treeentryentity").getDynamicObjectType());
        idRow.set("pid", config.getDynamicObjectCollection("treeentryentity").get(0).getLong("id"));
        idRow.set("entitynumber", "id");
        idRow.set("isintegrationfield", true);
        config.getDynamicObjectCollection("treeentryentity").add(idRow);
        SaveServiceHelper.save(new DynamicObject[]{config});

        MetadataGenParam param = buildParam(config);
        assertEquals(MID, param.getBaseParam().getMetadataNumber());
        assertEquals("35A6C2WXTWNH", param.getBaseParam().getParentId());
        Map<String, FieldParam> fields = param.getFieldParamList().stream().collect(Collectors.toMap(FieldParam::getNumber, f -> f));
        // the entry row and the id row are left out; the entry's "number" gets a unique alias
        assertEquals(Set.of("number", "name", "dept", "skills", "period", "worktime", "remark", "number1", "school"), fields.keySet());
        assertEquals("number", fields.get("number1").getOldNumber());
        assertEquals("startdate", fields.get("period").getFieldRuleMap().get("StartDateFieldKey"));
        assertEquals("enddate", fields.get("period").getFieldRuleMap().get("EndDateFieldKey"));
        assertEquals("MulBasedataField", fields.get("skills").getType());
        // dept is a basedata field with no explicit type, while skills gets MulBasedataField.
        assertNull(fields.get("dept").getType());
        assertTrue(fields.get("dept").isBasedata());
    }

    @Test
    void transferMidTableDynBuildsMidTableRows() throws Exception {
        DynamicObject config = saveConfig();
        // Generating the mid table first is required; transfer builds rows against its metadata.
        assertTrue(new DynamicMetadataApplicationServiceImpl().generate(buildParam(config)).isSuccess());
        JSONObject name = new JSONObject(new HashMap<>(Map.of("zh_CN", "Li Lei", "en", "Lee")));
        // Row 1 gives a formatted date, a 300-character remark, an unknown "other" key and a
        // multilingual name object.
        Map<String, Object> row1 = new HashMap<>(Map.of("number", "E1", "period", "2024-01-02 08:00:00", "remark", "x".repeat(300),
                "is_delete", false, "other", "ignored", "name", name));
        // Row 2 is a delete row with an epoch-millis period, a numeric worktime and an empty
        // school.
        Map<String, Object> row2 = new HashMap<>(Map.of("number", "E2", "period", "1704153600000", "worktime", 3600,
                "school", "", "is_delete", true));
        DynamicObject[] rows = midService.transferMidTableDyn(MID, "B01", "SYS1", List.of(row1, row2));

        assertEquals(2, rows.length);
        // Numbers are the batch number plus a four-digit sequence: "B01" gives B010001 and
        // B010002.
        assertEquals(List.of("B010001", "B010002"), List.of(rows[0].getString("hrdinumber"), rows[1].getString("hrdinumber")));
        assertEquals(2, rows[1].getInt("hrdisequence"));
        assertEquals("0", rows[0].getString("hrdiintstatus"));
        assertEquals("SYS1", rows[1].getString("hrdisourcesys"));
        assertEquals("B01", rows[1].getString("hrdibatchnumber"));
        // Row 1 has no worktime and gets -1, while row 2 keeps its given 3600.
        assertEquals(-1, rows[0].getInt("worktime"));
        assertEquals(3600, rows[1].getInt("worktime"));
        // Period accepts both epoch millis and "yyyy-MM-dd HH:mm:ss" text.
        assertEquals(new Date(1704153600000L), rows[1].get("period"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 08:00:00"), rows[0].get("period"));
        // defaults on non-delete rows only
        assertEquals("PKU", rows[0].getString("school"));
        // Row 2 is a delete row, so its empty school is not replaced by the "PKU" default.
        assertEquals("", rows[1].getString("school"));
        // a given text of the current locale stays, and the caller's object is not changed
        assertEquals(Map.of("zh_CN", "Li Lei", "en", "Lee"), rows[0].get("name"));
        assertEquals(Map.of("zh_CN", "Li Lei", "en", "Lee"), name);
        // The remark is cut at 255 characters and the remaining 300 − 255 = 45 go to remark_tag.
        assertEquals(255, rows[0].getString("remark").length());
        assertEquals("x".repeat(45), rows[0].getString("remark_tag"));

        midService.saveMidTableData(rows);
        // Saved rows can be loaded back from the mid entity by the id the transfer assigned.
        assertEquals("E2", DataStore.load(MID, rows[1].getLong("id")).getString("number"));
        // A period in a format neither branch parses is rejected with an OpenApiException.
        assertThrows(OpenApiException.class, () -> midService.transferMidTableDyn(MID, "B02", "SYS1",
                List.of(Map.of("period", "2024/01/02", "is_delete", false))));
        // hrdi_testemp is a business entity, not a mid table, so an empty transfer to it returns
        // null.
        assertNull(midService.transferMidTableDyn("hrdi_testemp", "B03", "SYS1", List.of()));
    }

    @Test
    void syncMidTableValidateRefusesMissingTablesAndLargeBatches() {
        saveConfig();
        // Validation fails while the mid table has not been generated yet.
        assertThrows(OpenApiException.class, () -> midService.syncMidTableValidate(MID, List.of()));
        assertTrue(new DynamicMetadataApplicationServiceImpl().generate(buildParam(
                DataStore.query("hrdi_midtableconfig", null).get(0))).isSuccess());
        // 10000 rows is the largest batch accepted; one more is refused.
        midService.syncMidTableValidate(MID, Collections.nCopies(10000, Map.of()));
        assertThrows(OpenApiException.class, () -> midService.syncMidTableValidate(MID, Collections.nCopies(10001, Map.of())));
    }

    @Test
    void buildEntryByOldValueKeepsTheSettingsOfRowsThatStillExist() {
        DynamicObjectCollection oldRows = saveConfig().getDynamicObjectCollection("treeentryentity");
        // A custom default on the header "number" row shows which settings carry over.
        oldRows.get(1).set("defaultvalue", "N0");
        // "gone" is not a field of the entity, so rebuilding must drop it.
        DynamicObject gone = new DynamicObject(oldRows.getDynamicObjectType());
        gone.set("pid", oldRows.get(0).getLong("id"));
        gone.set("entitynumber", "gone");
        oldRows.add(gone);
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setEntityNumber("hrdi_testemp");
        Map<String, DynamicObject> rows = configService.buildEntryByOldValue(oldRows, bo).stream()
                .collect(Collectors.toMap(row -> String.valueOf(row.getString("numberalias")), row -> row, (a, b) -> a));
        // The rebuilt tree has one row fewer than the old rows: the gone row is left out.
        assertEquals(oldRows.size() - 1, bo.getTreeEntryCollection().size());
        assertEquals("N0", rows.get("number").getString("defaultvalue"));
        // number1 does not inherit the header row's "N0", showing that matching goes by row and
        // not by field name alone.
        assertNull(rows.get("number1").getString("defaultvalue"));
        assertEquals("PKU", rows.get("school").getString("defaultvalue"));
        assertTrue(rows.get("dept").getBoolean("isintegrationfield"));

        Map<String, MidTableConfigField> fields = configService.getMidTableConfigByBizNumber("hrdi_testemp").getFieldConfigList()
                .stream().collect(Collectors.toMap(f -> String.valueOf(f.getNumberAlias()), f -> f, (a, b) -> a));
        assertTrue(fields.get("dept").isTableHead() && fields.get("dept").isBaseData() && fields.get("dept").isValidateExist());
        assertTrue(!fields.get("school").isTableHead() && fields.get("number").isMustInput());
        // A must-input field's display name gets a trailing asterisk.
        assertEquals("工号*", fields.get("number").getEntityName());
        // both readers of the tree give every field the same table-head mark
        assertEquals(fields.values().stream().map(f -> f.getEntityNumber() + f.isTableHead()).collect(Collectors.toSet()),
                configService.getEntityFieldByBizNumber("hrdi_testemp", true).values().stream().flatMap(List::stream)
                        .map(f -> f.getEntityNumber() + f.isTableHead()).collect(Collectors.toSet()));
    }
}

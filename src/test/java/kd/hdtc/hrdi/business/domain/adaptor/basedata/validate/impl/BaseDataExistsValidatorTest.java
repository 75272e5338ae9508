/*
 * Checks that BaseDataExistsValidator flags a base-data field that was given a non-empty value but
 * stays empty on the object. The error is keyed by the object's id as a string.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.MetadataServiceHelper;

class BaseDataExistsValidatorTest {

    private static DynamicObject his(long id, DynamicObject org) {
        DynamicObject dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_testhis"));
        dyn.set("id", id);
        dyn.set("org", org);
        return dyn;
    }

    @Test
    void reportsBaseDataFieldsGivenAValueButEmptyOnTheObject() {
        DynamicObject org = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbss_bussinessfield"));
        // Object 1 has the value "O9" but no org, so only org is reported for it; the blank
        // superior is skipped. Object 2 has its org set, and object 3 got only the number, so
        // neither appears.
        Map<String, String> result = new BaseDataExistsValidator().validate(Map.of(
                his(1L, null), Map.of("org", "O9", "superior", "", "creator", "U9", "number", "N1"),
                his(2L, org), Map.of("org", "O1"),
                his(3L, null), Map.of("number", "N3")), "number");
        assertEquals(Map.of("1", "字段“组织”对应的值“O9”在基础资料中不存在。"), result);
        assertTrue(new BaseDataExistsValidator().validate(Map.of(), "number").isEmpty());

        // A multi-valued base-data field whose collection is empty counts as empty too.
        DynamicObject emp = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrdi_testemp"));
        emp.set("id", 4L);
        emp.set("skills", new DynamicObjectCollection());
        assertEquals(Map.of("4", "字段“技能”对应的值“S9”在基础资料中不存在。"),
                new BaseDataExistsValidator().validate(Map.of(emp, Map.of("skills", "S9")), "number"));
    }
}

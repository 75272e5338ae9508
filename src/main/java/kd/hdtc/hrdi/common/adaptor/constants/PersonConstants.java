package kd.hdtc.hrdi.common.adaptor.constants;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * 人员集成常量
 */
public final class PersonConstants {

    /**
     * 按员工层级（员工、雇佣、任职）取人员档案的人员实体
     */
    public static final Set<String> EMP_ENTITY_NUMBER = ImmutableSet.of("hrpi_employee", "hrpi_cmpemp", "hrpi_depemp");

    /**
     * 人员实体编码与其关联人员档案的字段
     */
    public static final Map<String, String> PERSON_ENTITY_NUMBER = ImmutableMap.of(
            "hrpi_person", "person",
            "hrpi_employee", "employee",
            "hrpi_cmpemp", "cmpemp",
            "hrpi_depemp", "depemp");
}

/*
 * Links one record from a source system, identified by its source data key, to a business data key
 * in a business entity, with its number and effective status. It also carries the person,
 * employee, employment and job-history ids of the person the data belongs to. It is a plain
 * mutable holder with no logic. The ids are Long wrappers, so an id that was never set reads as
 * null rather than 0.
 */
package kd.hdtc.hrdi.common.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表数据与业务数据的映射
 */
public class DataMapping {

    /**
     * 编码
     */
    private String number;

    /**
     * 业务实体
     */
    private String entityObjId;

    /**
     * 生效状态
     */
    private String effectiveStatus;

    /**
     * 来源系统
     */
    private DynamicObject sourceSys;

    /**
     * 来源系统数据标识
     */
    private String sourceDataKey;

    /**
     * 业务数据标识
     */
    private Long bizDataKey;

    /**
     * 人员id
     */
    private Long personId;

    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * 雇佣id
     */
    private Long cmpempId;

    /**
     * 任职经历id
     */
    private Long depempId;

    /**
     * The no-argument constructor leaves every field null; callers fill the mapping through
     * setters.
     */
    public DataMapping() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEntityObjId() {
        return entityObjId;
    }

    public void setEntityObjId(String entityObjId) {
        this.entityObjId = entityObjId;
    }

    public String getEffectiveStatus() {
        return effectiveStatus;
    }

    public void setEffectiveStatus(String effectiveStatus) {
        this.effectiveStatus = effectiveStatus;
    }

    public DynamicObject getSourceSys() {
        return sourceSys;
    }

    public void setSourceSys(DynamicObject sourceSys) {
        this.sourceSys = sourceSys;
    }

    public String getSourceDataKey() {
        return sourceDataKey;
    }

    public void setSourceDataKey(String sourceDataKey) {
        this.sourceDataKey = sourceDataKey;
    }

    public Long getBizDataKey() {
        return bizDataKey;
    }

    public void setBizDataKey(Long bizDataKey) {
        this.bizDataKey = bizDataKey;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }
}

/*
 * Holds the content of a business event message: the entity, the business keys of the affected
 * data and the operation. It has no logic; every field starts null and is filled through setters
 * after the no-argument constructor builds it empty.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.util.List;

/**
 * 业务事件消息记录内容
 */
public class EventMsgRecordContentBean {

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 业务数据标识
     */
    private List<String> businessKeys;

    /**
     * 操作
     */
    private String operation;

    public EventMsgRecordContentBean() {
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getBusinessKeys() {
        return businessKeys;
    }

    public void setBusinessKeys(List<String> businessKeys) {
        this.businessKeys = businessKeys;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}

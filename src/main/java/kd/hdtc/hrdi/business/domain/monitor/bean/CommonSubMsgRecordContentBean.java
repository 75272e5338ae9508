/*
 * Holds the content of a common subscription message: the subscription and message codes, the
 * entity and the ids of the affected data. MsgRecordLogEntityServiceImpl serializes it through its
 * getters with fastjson and stores the JSON as a log's message content. All fields start null and
 * are filled through setters.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.util.List;

/**
 * 通用订阅消息记录内容
 */
public class CommonSubMsgRecordContentBean {

    /**
     * 消息订阅编码
     */
    private String msgSubNo;

    /**
     * 消息编码
     */
    private String number;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 数据id集合
     */
    private List<Long> idList;

    public CommonSubMsgRecordContentBean() {
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}

/*
 * Holds the content of a person subscription message. savePersonSubMsgRecordLog serializes it with
 * fastjson and stores the JSON as the log's message content. Besides the message and subscription
 * codes, it carries the caller, the entity and variation type, the changed person entities, the
 * four person-level ids and the ids of attached data. Every field except delete starts null;
 * delete is a primitive and reads false until it is set.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.util.List;

import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员订阅消息记录内容
 */
public class PersonSubMsgRecordContentBean {

    /**
     * 消息编码
     */
    private String number;

    /**
     * 消息订阅编码
     */
    private String msgSubNo;

    /**
     * 是否删除
     */
    private boolean delete;

    /**
     * 调用方
     */
    private String caller;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 变动类型
     */
    private String variationType;

    /**
     * 变动的人员实体
     */
    private List<String> changePersonEntityList;

    /**
     * 人员四大主体id
     */
    private FourFloorPersonIdEntry fourFloorPersonIdEntry;

    /**
     * 附属数据id集合
     */
    private List<Long> idList;

    public PersonSubMsgRecordContentBean() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    /**
     * A boolean getter named isDelete, so bean-based JSON tools such as fastjson expose this
     * property as "delete".
     */
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getVariationType() {
        return variationType;
    }

    public void setVariationType(String variationType) {
        this.variationType = variationType;
    }

    public List<String> getChangePersonEntityList() {
        return changePersonEntityList;
    }

    public void setChangePersonEntityList(List<String> changePersonEntityList) {
        this.changePersonEntityList = changePersonEntityList;
    }

    public FourFloorPersonIdEntry getFourFloorPersonIdEntry() {
        return fourFloorPersonIdEntry;
    }

    public void setFourFloorPersonIdEntry(FourFloorPersonIdEntry fourFloorPersonIdEntry) {
        this.fourFloorPersonIdEntry = fourFloorPersonIdEntry;
    }

    /**
     * Unlike the string lists above, this holds numeric ids of attached data rather than entity
     * names.
     */
    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}

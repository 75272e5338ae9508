/*
 * Plain holder that pairs one business record with the intermediate-table records that map to it.
 * It has no logic of its own; callers fill both fields through the setters before reading them.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务数据与其中间表数据的映射
 */
public class BizDataSyncDataMappingBo {

    /**
     * 业务数据
     */
    private DynamicObject bizDynamicObject;

    /**
     * 对应的中间表数据
     */
    private List<DynamicObject> midDynamicObjectList;

    /**
     * Both fields stay null until their setters are called.
     */
    public BizDataSyncDataMappingBo() {
    }

    public DynamicObject getBizDynamicObject() {
        return bizDynamicObject;
    }

    public void setBizDynamicObject(DynamicObject bizDynamicObject) {
        this.bizDynamicObject = bizDynamicObject;
    }

    public List<DynamicObject> getMidDynamicObjectList() {
        return midDynamicObjectList;
    }

    public void setMidDynamicObjectList(List<DynamicObject> midDynamicObjectList) {
        this.midDynamicObjectList = midDynamicObjectList;
    }
}

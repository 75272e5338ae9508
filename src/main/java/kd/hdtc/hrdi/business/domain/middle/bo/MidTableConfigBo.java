/*
 * Carries the inputs for building a config field tree: the integrated entity number and the tree
 * entry rows. Both fields are null until set, and the setter stores the collection as passed
 * rather than copying it.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 中间表配置字段树的构建参数
 */
public class MidTableConfigBo {

    /**
     * 集成的业务实体编码
     */
    private String entityNumber;

    /**
     * 中间表配置的字段树分录
     */
    private DynamicObjectCollection treeEntryCollection;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObjectCollection getTreeEntryCollection() {
        return treeEntryCollection;
    }

    public void setTreeEntryCollection(DynamicObjectCollection treeEntryCollection) {
        this.treeEntryCollection = treeEntryCollection;
    }
}

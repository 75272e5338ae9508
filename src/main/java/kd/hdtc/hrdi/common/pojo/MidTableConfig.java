/*
 * Mutable config that pairs a mid table code with a business entity code and holds the ordered
 * list of MidTableConfigField rows that describe the fields mapped between them.
 */
package kd.hdtc.hrdi.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间表配置
 */
public class MidTableConfig {

    /**
     * 中间表编码
     */
    private String midTableNumber;

    /**
     * 业务实体编码
     */
    private String entityNumber;

    /**
     * 字段配置
     */
    private List<MidTableConfigField> fieldConfigList = new ArrayList<>(16);

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public void setMidTableNumber(String midTableNumber) {
        this.midTableNumber = midTableNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds rows to it changes this
     * config.
     */
    public List<MidTableConfigField> getFieldConfigList() {
        return fieldConfigList;
    }

    /**
     * Replaces the list outright; after a null argument the getter returns null instead of the
     * default empty list.
     */
    public void setFieldConfigList(List<MidTableConfigField> fieldConfigList) {
        this.fieldConfigList = fieldConfigList;
    }
}

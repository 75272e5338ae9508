/*
 * Mutable description of one field mapping in a mid table config. It holds the business entity
 * field's code and name, the mid table column code (numberAlias), a reference property and default
 * value, and five boolean flags. These cover base data, integration field, table head, the
 * existence check and required input. The strings default to null and the flags to false, so a
 * fresh instance counts as a plain optional field until the setters say otherwise.
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * 中间表配置字段
 */
public class MidTableConfigField {

    /**
     * 业务实体字段编码
     */
    private String entityNumber;

    /**
     * 业务实体字段名称
     */
    private String entityName;

    /**
     * 中间表字段编码
     */
    private String numberAlias;

    /**
     * 基础资料引用属性
     */
    private String refProp;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 是否基础资料
     */
    private boolean baseData;

    /**
     * 是否集成字段
     */
    private boolean intField;

    /**
     * 是否表头
     */
    private boolean tableHead;

    /**
     * 是否校验基础资料存在
     */
    private boolean validateExist;

    /**
     * 是否必录
     */
    private boolean mustInput;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public String getRefProp() {
        return refProp;
    }

    public void setRefProp(String refProp) {
        this.refProp = refProp;
    }

    /**
     * The default value is kept as a String, whatever the type of the entity field.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The boolean accessors use the is- prefix, so JavaBean-style mappers see the properties
     * baseData, intField, tableHead, validateExist and mustInput.
     */
    public boolean isBaseData() {
        return baseData;
    }

    public void setBaseData(boolean baseData) {
        this.baseData = baseData;
    }

    public boolean isIntField() {
        return intField;
    }

    public void setIntField(boolean intField) {
        this.intField = intField;
    }

    public boolean isTableHead() {
        return tableHead;
    }

    public void setTableHead(boolean tableHead) {
        this.tableHead = tableHead;
    }

    public boolean isValidateExist() {
        return validateExist;
    }

    public void setValidateExist(boolean validateExist) {
        this.validateExist = validateExist;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}

/*
 * Integration business categories, each carrying a fixed string code that getCode returns; the
 * code is set at construction and never changes.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * 集成业务分类
 */
public enum BizCategoryEnum {

    /**
     * 基础资料
     */
    BASE_DATA("1"),

    /**
     * 人员
     */
    PERSON("2"),

    /**
     * 人员附属业务
     */
    PERSON_ATTACHED("3"),

    /**
     * 通用业务
     */
    COMMON("4");

    private final String code;

    BizCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

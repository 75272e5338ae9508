/*
 * Immutable row that describes one OpenAPI parameter: name, type, multi-value flag, level,
 * description, required flag and example. Every value, the flags included, is a String set once by
 * the constructor, and the class has no setters.
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * OpenApi参数行
 */
public class OpenApiEntry {

    /**
     * 参数名
     */
    private final String paramName;

    /**
     * 参数类型
     */
    private final String paramType;

    /**
     * 是否多值
     */
    private final String mulValue;

    /**
     * 层级
     */
    private final String level;

    /**
     * 参数描述
     */
    private final String paramDes;

    /**
     * 是否必填
     */
    private final String must;

    /**
     * 示例值
     */
    private final String example;

    /**
     * All seven arguments are Strings in the order name, type, mulValue, level, paramDes, must,
     * example, so two swapped arguments still compile without error.
     */
    public OpenApiEntry(String paramName, String paramType, String mulValue, String level, String paramDes,
                        String must, String example) {
        this.paramName = paramName;
        this.paramType = paramType;
        this.mulValue = mulValue;
        this.level = level;
        this.paramDes = paramDes;
        this.must = must;
        this.example = example;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public String getMulValue() {
        return mulValue;
    }

    public String getLevel() {
        return level;
    }

    public String getParamDes() {
        return paramDes;
    }

    public String getMust() {
        return must;
    }

    public String getExample() {
        return example;
    }
}

// Stand-in for the host platform: parameter data types of the open API.
package kd.bos.openapi.common.constant;

public enum DataType {
    STRING("String"),
    INTEGER("Integer"),
    LONG("Long"),
    BIGDECIMAL("BigDecimal"),
    BOOLEAN("Boolean"),
    DATE("Date");

    private final String type;

    DataType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}

// Stand-in for the host platform: data source kinds of a query entity.
package kd.hr.hbp.common.enums.query;

public enum EnumQueryEntityDatasourceType {
    KSQL("KSQL");

    private final String type;

    EnumQueryEntityDatasourceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

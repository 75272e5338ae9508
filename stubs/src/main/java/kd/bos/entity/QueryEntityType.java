// Stand-in for the host platform: a query entity reading the rows of one main entity.
package kd.bos.entity;

public class QueryEntityType {
    private final String name;
    private final String mainEntityNumber;

    public QueryEntityType(String name, String mainEntityNumber) {
        this.name = name;
        this.mainEntityNumber = mainEntityNumber;
    }

    public String getName() {
        return name;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }
}

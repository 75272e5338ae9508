// Stand-in for the host platform: a named node of a metadata generation parameter.
package kd.hdtc.hrdbs.common.pojo;

public class NodeParam {

    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

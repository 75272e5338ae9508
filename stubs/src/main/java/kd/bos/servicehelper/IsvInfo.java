// Stand-in for the host platform: identity of the ISV the module runs for.
package kd.bos.servicehelper;

public class IsvInfo {

    private final String id;

    public IsvInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

// Stand-in for the host platform: ISV info read from the system property "host.isv.id".
package kd.bos.servicehelper;

public class ISVServiceHelper {

    public static IsvInfo getISVInfo() {
        return new IsvInfo(System.getProperty("host.isv.id", "isv"));
    }
}

// Stand-in for the host platform: unchecked business exception of the HR base services.
package kd.hdtc.hrdbs.common.exception;

public class HRDBSBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRDBSBizException(String message) {
        super(message);
    }
}

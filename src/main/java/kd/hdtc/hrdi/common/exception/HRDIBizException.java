/*
 * Unchecked exception for integration business errors that carries only a message.
 */
package kd.hdtc.hrdi.common.exception;

/**
 * 数据集成业务异常
 */
public class HRDIBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRDIBizException(String message) {
        super(message);
    }
}

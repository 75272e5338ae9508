/*
 * Error codes for the mid-table write interface, each pairing a code string with a localized
 * message.
 */
package kd.hdtc.hrdi.common.openapi;

import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;

/**
 * 中间表写入接口的错误码
 */
public enum ApiErrorCodeCustom {

    /**
     * 数据不合法
     */
    DATA_INVALID("400", () -> ResManager.loadKDString("数据格式不正确或单次数据总量超过10000。",
            "ApiErrorCodeCustom_0", "hdtc-hrdi-common")),

    /**
     * 数据不存在
     */
    DATA_NOT_FOUND("404", () -> ResManager.loadKDString("缓存表不存在。",
            "ApiErrorCodeCustom_1", "hdtc-hrdi-common"));

    private final String code;

    /**
     * The Supplier defers ResManager.loadKDString until getErrorMsg().get() is called, so the text
     * is loaded at use rather than when the enum is first initialized.
     */
    private final Supplier<String> errorMsg;

    ApiErrorCodeCustom(String code, Supplier<String> errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    public Supplier<String> getErrorMsg() {
        return errorMsg;
    }
}

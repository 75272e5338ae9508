// Stand-in for the host platform: error codes of the open API.
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Data_Invalid,
    Data_NotFound
}

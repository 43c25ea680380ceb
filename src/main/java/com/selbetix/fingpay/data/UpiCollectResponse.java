/*
 * Reply to a collect request: a success flag, a message, a numeric status code, and the bank RRN
 * in data, which may be null. toString nests data's own toString.
 */
package com.selbetix.fingpay.data;

public class UpiCollectResponse {

    private boolean status;
    private String message;
    private long statusCode;
    private UPICollectPayResponseData data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public UPICollectPayResponseData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpiCollectResponse{status=" + status + ", message=" + message + ", statusCode=" + statusCode + ", data=" + data + "}";
    }
}

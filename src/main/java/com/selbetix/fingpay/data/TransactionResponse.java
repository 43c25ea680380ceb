/*
 * Reply to a money transaction: a success flag, a message, a numeric status code, and the amount
 * and RRN in data, which may be null. toString nests data's own toString.
 */
package com.selbetix.fingpay.data;

public class TransactionResponse {

    private boolean status;
    private String message;
    private long statusCode;
    private TransactionPrintModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public TransactionPrintModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransactionResponse{status=" + status + ", message=" + message + ", statusCode=" + statusCode + ", data=" + data + "}";
    }
}

/*
 * Reply to a balance enquiry: a success flag, a message, a numeric status code, and the balance
 * details in data. toString prints data through its own toString.
 */
package com.selbetix.fingpay.data;

public class BalanceEnquiryResponse {

    private boolean status;
    private String message;
    private long statusCode;
    /**
     * May be null when the reply carries no data, so check it before reading the balance.
     */
    private BalanceInquiryResponseModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public BalanceInquiryResponseModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BalanceEnquiryResponse{status=" + status + ", message=" + message + ", statusCode=" + statusCode + ", data=" + data + "}";
    }
}

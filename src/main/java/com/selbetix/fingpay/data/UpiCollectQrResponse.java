/*
 * Reply to a QR request. UpiQrScreen encodes data as the QR and reads its "am" parameter back as
 * the amount, so data must stay a parseable link. toString leaves out data.
 */
package com.selbetix.fingpay.data;

public class UpiCollectQrResponse {

    private boolean status;
    private String message;
    private long statusCode;
    /** The UPI payment link (upi://pay?...) that the QR shows. */
    private String data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpiCollectQrResponse{status=" + status + ", message=" + message + ", statusCode=" + statusCode + "}";
    }
}

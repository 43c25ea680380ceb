/*
 * Reply to registration or login: a success flag, a message, and the merchant's login data, which
 * may be null when the reply carries none.
 */
package com.selbetix.fingpay.data;

public class MerchantRegistrationResponse {

    private boolean status;
    private String message;
    private MerchantLoginData data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MerchantLoginData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MerchantRegistrationResponse{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}

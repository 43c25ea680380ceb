/*
 * Registration credentials set through setters. Only the merchant id can be read back, because the
 * PIN has no getter.
 */
package com.selbetix.fingpay.data;

public class MerchantRegistrationData {

    private String merchantId;
    private String merchantPin;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantPin(String merchantPin) {
        this.merchantPin = merchantPin;
    }
}

/*
 * Write-only request body for a dynamic QR. Unlike the collect request, it has no payer address
 * field, and it adds requestedTimestamp and a second int merchant id, fingpayMerchantId.
 */
package com.selbetix.fingpay.data;

public class UpiCollectQrPayDataModel {

    private double amount;
    private String requestedRemarks;
    private String billNumber;
    /**
     * This id and merchantId below are separate ints, and each reads as 0 if never set.
     */
    private int fingpayMerchantId;
    private String languageCode;
    private String merchantTranId;
    /**
     * The request time is text; no format is fixed here.
     */
    private String requestedTimestamp;
    private String mobileNumber;
    private int merchantId;
    /**
     * The terminal id is an int, so a string terminal id from the UPI settings must be parsed
     * before it is set.
     */
    private int terminalId;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRequestedRemarks(String requestedRemarks) {
        this.requestedRemarks = requestedRemarks;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setFingpayMerchantId(int fingpayMerchantId) {
        this.fingpayMerchantId = fingpayMerchantId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setRequestedTimestamp(String requestedTimestamp) {
        this.requestedTimestamp = requestedTimestamp;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }
}

/*
 * Write-only request body for a UPI collect, with no getters. It combines per-request values
 * (amount, payer address, remarks, bill number, transaction id) with merchant values whose names
 * match UPIConstantData's fields. Those fields are strings there, while this class holds the three
 * ids as ints.
 */
package com.selbetix.fingpay.data;

public class UpiCollectPayDataModel {

    private double amount;
    private String requestedRemarks;
    private String payerVa;
    private String billNumber;
    /**
     * Kept as text; no date format is checked here.
     */
    private String collectByDate;
    private String merchantName;
    private String languageCode;
    private String merchantTranId;
    private String mobileNumber;
    /**
     * merchantId, subMerchantId and terminalId are ints and read as 0 when a setter is never
     * called, so a forgotten id shows up as 0 rather than null.
     */
    private int merchantId;
    private String note;
    private int subMerchantId;
    /**
     * subMerchantName and merchantName stay strings, copied as given from the UPI settings.
     */
    private String subMerchantName;
    private int terminalId;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRequestedRemarks(String requestedRemarks) {
        this.requestedRemarks = requestedRemarks;
    }

    public void setPayerVa(String payerVa) {
        this.payerVa = payerVa;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setCollectByDate(String collectByDate) {
        this.collectByDate = collectByDate;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubMerchantId(int subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    public void setSubMerchantName(String subMerchantName) {
        this.subMerchantName = subMerchantName;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }
}

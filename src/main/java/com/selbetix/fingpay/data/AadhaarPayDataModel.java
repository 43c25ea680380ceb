package com.selbetix.fingpay.data;

/**
 * An Aadhaar Pay request as PaymentScreen fills it; FingerPrintScreen adds the capture and posts it as JSON.
 */
public class AadhaarPayDataModel extends AepsRequestDataModel {

    private double transactionAmount;

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }
}

package com.selbetix.fingpay.data;

/**
 * A cash deposit request as PaymentScreen fills it; FingerPrintScreen adds the capture and posts it as JSON.
 */
public class CashDepositDataModel extends AepsRequestDataModel {

    private double transactionAmount;

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }
}

package com.selbetix.fingpay.data;

/**
 * A cash withdrawal request as PaymentScreen fills it; FingerPrintScreen adds the capture and posts it as JSON.
 */
public class CashWithdrawalDataModel extends AepsRequestDataModel {

    private double transactionAmount;

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }
}

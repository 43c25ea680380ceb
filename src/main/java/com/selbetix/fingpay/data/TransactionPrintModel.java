/*
 * Read-only amount and bank reference number of a transaction; an absent amount reads as 0.0 and
 * an absent RRN as null.
 */
package com.selbetix.fingpay.data;

public class TransactionPrintModel {

    private double transactionAmount;
    private String bankRRN;

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }

    @Override
    public String toString() {
        return "TransactionPrintModel{transactionAmount=" + transactionAmount + ", bankRRN=" + bankRRN + "}";
    }
}

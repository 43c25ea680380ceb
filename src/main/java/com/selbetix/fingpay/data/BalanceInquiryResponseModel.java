/*
 * Balance and bank reference number from a balance enquiry reply. An absent balance reads as 0.0,
 * so a zero balance cannot be told apart from a missing one.
 */
package com.selbetix.fingpay.data;

public class BalanceInquiryResponseModel {

    private double balanceAmount;
    private String bankRRN;

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }

    @Override
    public String toString() {
        return "BalanceInquiryResponseModel{balanceAmount=" + balanceAmount + ", bankRRN=" + bankRRN + "}";
    }
}

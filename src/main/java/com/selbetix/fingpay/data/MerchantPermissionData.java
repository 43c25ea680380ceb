/*
 * Read-only, with no setters, so every value comes from the parsed reply. A missing flag stays 0,
 * which leaves its service disabled, and a missing limit stays 0.0.
 */
package com.selbetix.fingpay.data;

/**
 * Amount limits per service and the on/off flags of each service; a flag enables its service only
 * when it is 1.
 */
public class MerchantPermissionData {

    /**
     * Five min/max pairs, one each for AEPS, cash deposit, cash withdrawal, fund transfer and UPI.
     * Fund transfer has limits but no enable flag below.
     */
    private double aepsMinimumAmount;
    private double aepsMaximumAmount;
    private double cashDepositMinimumAmount;
    private double cashDepositMaximumAmount;
    private double cashWithdrawalMinimumAmount;
    private double cashWithdrawalMaximumAmount;
    private double fundTransferMinimumAmount;
    private double fundTransferMaximumAmount;
    private double upiMinimumAmount;
    private double upiMaximumAmount;

    /**
     * Five flags. Since only 1 enables a service, a value of 2 or -1 counts as off just as 0 does.
     * Balance enquiry has a flag but no amount limits.
     */
    private int aepsEnable;
    private int upiEnable;
    private int cashWithdrawEnable;
    private int cashDepositEnable;
    private int balanceEnquiryEnable;

    public double getAepsMinimumAmount() {
        return aepsMinimumAmount;
    }

    public double getAepsMaximumAmount() {
        return aepsMaximumAmount;
    }

    public double getCashDepositMinimumAmount() {
        return cashDepositMinimumAmount;
    }

    public double getCashDepositMaximumAmount() {
        return cashDepositMaximumAmount;
    }

    public double getCashWithdrawalMinimumAmount() {
        return cashWithdrawalMinimumAmount;
    }

    public double getCashWithdrawalMaximumAmount() {
        return cashWithdrawalMaximumAmount;
    }

    public double getFundTransferMinimumAmount() {
        return fundTransferMinimumAmount;
    }

    public double getFundTransferMaximumAmount() {
        return fundTransferMaximumAmount;
    }

    public double getUpiMinimumAmount() {
        return upiMinimumAmount;
    }

    public double getUpiMaximumAmount() {
        return upiMaximumAmount;
    }

    public int getAepsEnable() {
        return aepsEnable;
    }

    public int getUpiEnable() {
        return upiEnable;
    }

    public int getCashWithdrawEnable() {
        return cashWithdrawEnable;
    }

    public int getCashDepositEnable() {
        return cashDepositEnable;
    }

    public int getBalanceEnquiryEnable() {
        return balanceEnquiryEnable;
    }
}

/*
 * Data part of a UPI collect reply; it holds only the bank reference number, which is null when
 * absent.
 */
package com.selbetix.fingpay.data;

public class UPICollectPayResponseData {

    private String bankRrn;

    public String getBankRrn() {
        return bankRrn;
    }

    @Override
    public String toString() {
        return "UPICollectPayResponseData{bankRrn=" + bankRrn + "}";
    }
}

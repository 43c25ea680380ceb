/*
 * Read-only merchant identity: a numeric id that reads as 0 when absent, and a display name.
 */
package com.selbetix.fingpay.data;

public class MerchantMasterData {

    private int id;
    private String merchantName;

    public int getId() {
        return id;
    }

    public String getMerchantName() {
        return merchantName;
    }
}

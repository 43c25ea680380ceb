/*
 * Reply carrying the bank list. getData returns the same ArrayList it holds, so a caller's changes
 * affect this object, and it may be null when the reply has no list.
 */
package com.selbetix.fingpay.data;

import java.util.ArrayList;

public class BankDetailsResponse {

    private boolean status;
    private String message;
    private ArrayList<BankDetailsMasterDataModel> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<BankDetailsMasterDataModel> getData() {
        return data;
    }
}

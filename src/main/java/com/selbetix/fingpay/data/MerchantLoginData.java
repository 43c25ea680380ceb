/*
 * Data part of a login or registration reply, joining the merchant's identity with its
 * permissions; either part may be null. Neither part overrides toString, so this toString shows
 * them as class name and hash.
 */
package com.selbetix.fingpay.data;

public class MerchantLoginData {

    private MerchantMasterData merchantMasterData;
    private MerchantPermissionData merchantPermissionData;

    public MerchantMasterData getMerchantMasterData() {
        return merchantMasterData;
    }

    public MerchantPermissionData getMerchantPermissionData() {
        return merchantPermissionData;
    }

    @Override
    public String toString() {
        return "MerchantLoginData{merchantMasterData=" + merchantMasterData + ", merchantPermissionData=" + merchantPermissionData + "}";
    }
}

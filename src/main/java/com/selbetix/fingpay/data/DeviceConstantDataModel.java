/*
 * Data part of the device-constant reply; it holds only the UPI settings, which are null when
 * absent.
 */
package com.selbetix.fingpay.data;

public class DeviceConstantDataModel {

    private UPIConstantData upiConstantData;

    public UPIConstantData getUpiConstantData() {
        return upiConstantData;
    }
}

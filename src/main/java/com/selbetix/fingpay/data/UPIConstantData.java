/*
 * Read-only, with values coming from the parsed device-constant reply. UpiCollectPayDataModel
 * stores merchantId, subMerchantId and terminalId as ints, so each id here must parse as a whole
 * number first; Integer.parseInt throws NumberFormatException on a value with letters or decimals.
 */
package com.selbetix.fingpay.data;

/**
 * The merchant's UPI settings. The ids are strings here and are sent as integers.
 */
public class UPIConstantData {

    /**
     * The merchant, sub-merchant and terminal ids are the three values that need integer parsing.
     */
    private String upiMerchantId;
    private String upiMerchantName;
    private String upiNote;
    private String upiSubMerchantId;
    private String upiSubMerchantName;
    private String upiTerminalId;

    public String getUpiMerchantId() {
        return upiMerchantId;
    }

    public String getUpiMerchantName() {
        return upiMerchantName;
    }

    public String getUpiNote() {
        return upiNote;
    }

    public String getUpiSubMerchantId() {
        return upiSubMerchantId;
    }

    public String getUpiSubMerchantName() {
        return upiSubMerchantName;
    }

    public String getUpiTerminalId() {
        return upiTerminalId;
    }
}

/*
 * Holds the fields common to every AEPS request, set one at a time through write-only setters.
 * Subclasses add an amount where a request needs one. There are no getters, so nothing in Java
 * reads these values back once they are set.
 */
package com.selbetix.fingpay.data;

/**
 * The fields every AEPS request shares, as PaymentScreen fills them; FingerPrintScreen adds the capture and posts
 * the request as JSON.
 */
public abstract class AepsRequestDataModel {

    private String merchantTranId;
    private String transactionType;
    /**
     * Pairs the customer's Aadhaar number with the bank IIN, as CardNumberORUID's constructor
     * takes them.
     */
    private CardNumberORUID cardnumberORUID;
    private String mobileNumber;
    /**
     * Latitude and longitude are primitives, so they read as 0.0 if never set.
     */
    private double latitude;
    private double longitude;
    private String requestRemarks;
    /**
     * Stays null until the fingerprint capture is attached.
     */
    private CaptureResponse captureResponse;

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setCardnumberORUID(CardNumberORUID cardnumberORUID) {
        this.cardnumberORUID = cardnumberORUID;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRequestRemarks(String requestRemarks) {
        this.requestRemarks = requestRemarks;
    }

    public void setCaptureResponse(CaptureResponse captureResponse) {
        this.captureResponse = captureResponse;
    }
}

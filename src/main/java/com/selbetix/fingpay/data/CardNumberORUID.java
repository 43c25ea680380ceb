package com.selbetix.fingpay.data;

/**
 * The customer's Aadhaar number and the IIN of the bank it is linked to, as an AEPS request carries them.
 */
public class CardNumberORUID {

    private String adhaarNumber;
    private String nationalBankIdentificationNumber;

    public CardNumberORUID(String adhaarNumber, String nationalBankIdentificationNumber) {
        this.adhaarNumber = adhaarNumber;
        this.nationalBankIdentificationNumber = nationalBankIdentificationNumber;
    }
}

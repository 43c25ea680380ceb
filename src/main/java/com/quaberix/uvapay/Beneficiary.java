/*
 * Holds one beneficiary as four strings: id, name, mobile number and bank. The constructor sets
 * all four, and each field has a plain getter and setter; nothing is validated, so any value,
 * including null, is stored as given.
 */
package com.quaberix.uvapay;

public class Beneficiary
{


    private String beneficiary_id;
    private String beneficiary_name,beneficiary_mobile_number,beneficiary_bank;

    /**
     * The argument order is id, name, mobile number, bank; all four are strings, so swapped
     * arguments still compile.
     */
    public Beneficiary(String beneficiary_id,String beneficiary_name, String beneficiary_mobile_number,String beneficiary_bank)
    {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_mobile_number = beneficiary_mobile_number;
        this.beneficiary_bank = beneficiary_bank;
    }

    public String getBeneficiary_bank() { return beneficiary_bank; }
    public void setBeneficiary_bank(String beneficiary_bank) { this.beneficiary_bank = beneficiary_bank; }

    public String getBeneficiary_id() { return beneficiary_id; }
    public void setBeneficiary_id(String beneficiary_id) { this.beneficiary_id = beneficiary_id; }



    public String getBeneficiary_name() {
        return beneficiary_name;
    }
    public void setBeneficiary_name(String beneficiary_name) {
        this.beneficiary_name = beneficiary_name;
    }

    public String getBeneficiary_mobile_number() { return beneficiary_mobile_number; }
    public void setBeneficiary_mobile_number(String beneficiary_mobile_number) { this.beneficiary_mobile_number = beneficiary_mobile_number; }
}

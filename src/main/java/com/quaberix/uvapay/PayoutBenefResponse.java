/*
 * Gson model for a beneficiary list reply. The JSON "data" array maps to DataBlock entries, each
 * holding one payee's name, email, contact number, IFSC code, account number and bank name under
 * snake_case keys.
 */
package com.quaberix.uvapay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayoutBenefResponse {
    @SerializedName("data")
    @Expose
    private ArrayList<DataBlock> data_block = new ArrayList<>();

    public ArrayList<DataBlock> getData_block() {
        return data_block;
    }

    /**
     * Static so that Gson can create entries without an outer instance. A field whose key is
     * missing stays null.
     */
    public static class DataBlock {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("contact")
        @Expose
        private String contact;
        @SerializedName("ifsc_code")
        @Expose
        private String ifsc_code;
        @SerializedName("account_number")
        @Expose
        private String account_number;
        @SerializedName("bank_name")
        @Expose
        private String bank_name;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getContact() {
            return contact;
        }

        public String getIfsc_code() {
            return ifsc_code;
        }

        public String getAccount_number() {
            return account_number;
        }

        public String getBank_name() {
            return bank_name;
        }
    }
}

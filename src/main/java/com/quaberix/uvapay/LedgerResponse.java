/*
 * Gson model of the ledger reply: a status flag, a message and a data array. Each data element
 * maps to a DataBlock row that holds its particulars, old credit, added credit, balance and date
 * as plain strings, with no numeric or date parsing here.
 */
package com.quaberix.uvapay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LedgerResponse {
    /**
     * Boxed Boolean, so a reply without a status field leaves it null rather than false.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String msg;
    /**
     * Null when the reply has no data key; LedgerReport's addAll then throws and shows its empty
     * message.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<DataBlock> data_block;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<DataBlock> getData_block() {
        return data_block;
    }

    public void setData_block(ArrayList<DataBlock> data_block) {
        this.data_block = data_block;
    }

    public static class DataBlock{
        @SerializedName("Particular")
        @Expose
        private String Particular;
        @SerializedName("OldCredit")
        @Expose
        private String OldCredit;

        public String getOldCredit() {
            return OldCredit;
        }

        public void setOldCredit(String oldCredit) {
            OldCredit = oldCredit;
        }
        @SerializedName("AddCredit")
        @Expose
        private String AddCredit;
        public String getAddCredit() {
            return AddCredit;
        }

        public void setAddCredit(String addCredit) {
            AddCredit = addCredit;
        }

        public String getBalance() {
            return Balance;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        @SerializedName("Balance")
        @Expose
        private String Balance;

        public String getParticular() {
            return Particular;
        }

        public void setParticular(String particular) {
            Particular = particular;
        }

        @SerializedName("Date")
        @Expose
        private String Date;
        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            Date = date;
        }
    }

}

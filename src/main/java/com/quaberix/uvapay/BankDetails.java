/*
 * Holds one bank entry as string fields; only the bank name and the IIN number have getters, and
 * every other field can only be set.
 */
package com.quaberix.uvapay;

public class BankDetails {

    private String id, activeFlag, bankName, details, remarks, timestamp, iinno;

    public void setId(String id) { this.id = id; }

    public void setActiveFlag(String activeFlag) { this.activeFlag = activeFlag; }

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    public void setDetails(String details) { this.details = details; }

    public void setRemarks(String remarks) { this.remarks = remarks; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public String getIinno() { return iinno; }
    public void setIinno(String iinno) { this.iinno = iinno; }
}

/*
 * One entry of the bank list, with the bank's IIN in iinno and a numeric activeFlag. Unlike the
 * reply classes, every field has a setter, so an entry can be built in code as well as parsed.
 */
package com.selbetix.fingpay.data;

public class BankDetailsMasterDataModel {

    private int id;
    /**
     * An int rather than a boolean; it reads as 0 when unset.
     */
    private int activeFlag;
    private String bankName;
    /**
     * Kept as a string, so leading zeros are preserved.
     */
    private String iinno;
    private String details;
    private String remarks;
    /**
     * The timestamp is held as text and nothing here parses it.
     */
    private String timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(int activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIinno() {
        return iinno;
    }

    public void setIinno(String iinno) {
        this.iinno = iinno;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

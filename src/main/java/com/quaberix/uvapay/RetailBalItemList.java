/*
 * Holds five text values for one list row (received, credit, remark, date and mode), each with a
 * plain getter and setter that store any String, null included, unchanged.
 */
package com.quaberix.uvapay;

public class RetailBalItemList {

    private String received, credit, remark, date, mode;

    public String getReceived() { return received; }
    public void setReceived(String received) { this.received = received; }

    public String getCredit() { return credit; }
    public void setCredit(String credit) { this.credit = credit; }

    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
}

/*
 * Holds one report row of ten string fields: retailer, first name, old credit, credit, total
 * credit, received amount, mode, remarks, self amount and date. Each setter stores its value
 * unchanged; retailer, credit, mode, remarks and date can be read back through getters.
 */
package com.quaberix.uvapay;

public class ViewRetBalRepAllItem {

    private String retailer, firstName, oldCrdt, credit, totalCrdt, receive, mode, remarks, selfAmount, date;

    public String getRetailer() { return retailer; }
    public void setRetailer(String retailer) { this.retailer = retailer; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setOldCrdt(String oldCrdt) { this.oldCrdt = oldCrdt; }

    public String getCredit() { return credit; }
    public void setCredit(String credit) { this.credit = credit; }

    public void setTotalCrdt(String totalCrdt) { this.totalCrdt = totalCrdt; }

    public void setReceive(String receive) { this.receive = receive; }

    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public void setSelfAmount(String selfAmount) { this.selfAmount = selfAmount; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}

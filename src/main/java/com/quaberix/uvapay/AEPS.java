/*
 * Holds one transaction record as fourteen String fields, each with a plain getter and setter. No
 * field is parsed, checked or defaulted, so amounts, commissions, status and the timestamp stay as
 * whatever text was set, and every field is null until its setter is called.
 */
package com.quaberix.uvapay;

public class AEPS {

    /**
     * Every field, including the amounts and the timestamp, is a String. Callers that compare or
     * add values must parse them first.
     */
    private String id;
    private String aadhaar_uniqid;
    private String agentid;
    private String trans_type;
    private String trans_status;
    private String trans_desc;
    private String trans_id;
    private String bank_rnid;
    /**
     * The requested amount is kept apart from resp_amount below, so the amount asked for and the
     * amount in the response can both be stored for the same record.
     */
    private String trans_amount;
    private String timestamp;
    private String resp_amount;
    /**
     * server_resp holds whatever response text the setter is given. Nothing here trims or reads
     * it.
     */
    private String server_resp;
    /**
     * The distributor and retailer commissions are separate fields, each set on its own, and
     * neither is derived from the other or from the amounts.
     */
    private String dist_commission;
    private String ret_commission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAadhaar_uniqid() {
        return aadhaar_uniqid;
    }

    public void setAadhaar_uniqid(String aadhaar_uniqid) {
        this.aadhaar_uniqid = aadhaar_uniqid;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(String trans_status) {
        this.trans_status = trans_status;
    }

    public String getTrans_desc() {
        return trans_desc;
    }

    public void setTrans_desc(String trans_desc) {
        this.trans_desc = trans_desc;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getBank_rnid() {
        return bank_rnid;
    }

    public void setBank_rnid(String bank_rnid) {
        this.bank_rnid = bank_rnid;
    }

    public String getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(String trans_amount) {
        this.trans_amount = trans_amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getResp_amount() {
        return resp_amount;
    }

    public void setResp_amount(String resp_amount) {
        this.resp_amount = resp_amount;
    }

    public String getServer_resp() {
        return server_resp;
    }

    public void setServer_resp(String server_resp) {
        this.server_resp = server_resp;
    }

    public String getDist_commission() {
        return dist_commission;
    }

    public void setDist_commission(String dist_commission) {
        this.dist_commission = dist_commission;
    }

    public String getRet_commission() {
        return ret_commission;
    }

    public void setRet_commission(String ret_commission) {
        this.ret_commission = ret_commission;
    }
}

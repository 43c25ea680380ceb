/*
 * Filled one setter at a time from a parsed PID_DATA reply, with every capture attribute kept as
 * text. Only error info, session key, HMAC and PID data can be read back. toString prints 12 of
 * the 17 fields and leaves out dc, mc, sessionKey, hmac and Piddata, so logging it does not print
 * those values.
 */
package com.selbetix.fingpay.data;

/**
 * One fingerprint capture as read from an RD service's PID_DATA reply; it travels to the gateway
 * as "captureResponse" inside each AEPS request.
 */
public class CaptureResponse {

    /**
     * errCode and errInfo describe the capture outcome, but only errInfo has a getter.
     */
    private String errCode;
    private String errInfo;
    private String fCount;
    private String fType;
    private String nmPoints;
    private String qScore;
    private String dpID;
    private String rdsID;
    private String rdsVer;
    private String dc;
    private String mi;
    private String mc;
    private String ci;
    /**
     * sessionKey, hmac and Piddata are the three payload fields with getters, and none of them
     * appears in toString.
     */
    private String sessionKey;
    private String hmac;
    /**
     * These two fields start with a capital letter, unlike the rest. setPidDatatype and setPiddata
     * take lowercase parameters and assign to them.
     */
    private String PidDatatype;
    private String Piddata;

    public String getErrInfo() {
        return errInfo;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getHmac() {
        return hmac;
    }

    public String getPiddata() {
        return Piddata;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public void setfCount(String fCount) {
        this.fCount = fCount;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }

    public void setNmPoints(String nmPoints) {
        this.nmPoints = nmPoints;
    }

    public void setqScore(String qScore) {
        this.qScore = qScore;
    }

    public void setDpID(String dpID) {
        this.dpID = dpID;
    }

    public void setRdsID(String rdsID) {
        this.rdsID = rdsID;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setPidDatatype(String pidDatatype) {
        this.PidDatatype = pidDatatype;
    }

    public void setPiddata(String piddata) {
        this.Piddata = piddata;
    }

    @Override
    public String toString() {
        // Fields left out here are also absent from any log line built from this object.
        return "CaptureResponse{errCode=" + errCode + ", errInfo=" + errInfo + ", fCount=" + fCount + ", fType=" + fType
                + ", nmPoints=" + nmPoints + ", qScore=" + qScore + ", dpID=" + dpID + ", rdsID=" + rdsID + ", rdsVer="
                + rdsVer + ", mi=" + mi + ", ci=" + ci + ", PidDatatype=" + PidDatatype + "}";
    }
}

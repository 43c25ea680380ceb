/*
 * A mutable holder with a getter and setter for each of the six DeviceInfo attributes, all kept as
 * text. toString prints five of them and leaves out mc.
 */
package com.selbetix.fingpay.data;

/**
 * The attributes of an RD service's DeviceInfo element.
 */
public class DeviceInfo {

    private String dpId;
    private String rdsId;
    private String rdsVer;
    /**
     * dc, mi and mc are stored exactly as given, and mc is the one attribute that toString omits.
     */
    private String dc;
    private String mi;
    private String mc;

    public String getDpId() {
        return dpId;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public String getRdsId() {
        return rdsId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
    }

    public String getRdsVer() {
        return rdsVer;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    @Override
    public String toString() {
        return "DeviceInfo{dpId=" + dpId + ", rdsId=" + rdsId + ", rdsVer=" + rdsVer + ", dc=" + dc + ", mi=" + mi + "}";
    }
}

package com.selbetix.fingpay.utils;

/**
 * Builds the PID_OPTIONS XML that asks an RD service for a fingerprint capture.
 */
public class FormXML {

    public String fCount;
    public String fType;
    public String format;
    public String posh;
    public String timeout;
    public String wadh;
    public String env;

    public String formCaptureRequestXML() {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" iCount=\"0\" pCount=\"0\" format=\"" + format + "\" pidVer=\"2.0\" timeout=\"" + timeout
                + "\" posh=\"" + posh + "\" env=\"" + env + "\" wadh=\"" + (wadh == null ? "" : wadh)
                + "\"/></PidOptions>";
    }
}

package com.selbetix.fingpay.data;

/**
 * The RDService element of an RD service's INFO reply; status is "READY" when it can capture.
 */
public class RDServiceInfo {

    public String status;

    @Override
    public String toString() {
        return "RDServiceInfo{status=" + status + "}";
    }
}

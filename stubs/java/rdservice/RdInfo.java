// Stand-in for an RD service app's INFO reply (the scanner is not rebuilt): the RD_SERVICE_INFO and DEVICE_INFO XML of the scanner RdDevice plays.
package rdservice;

public final class RdInfo {
    /** RD_SERVICE_INFO: the service's status (READY once the scanner is connected and registered) and its interfaces. */
    public static String rdServiceInfo(boolean ready) {
        return "<RDService status=\"" + (ready ? "READY" : "NOTREADY") + "\" info=\"Stand-in RD service\">"
                + "<Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice.fp.INFO\"/>"
                + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/></RDService>";
    }

    /** DEVICE_INFO: the scanner's provider, RD service and model, as RdDevice reports them in a capture. */
    public static String deviceInfo() {
        return "<DeviceInfo dpId=\"STANDIN.RD\" rdsId=\"STANDIN.AND.001\" rdsVer=\"1.0.0\" mi=\"SIM100\" mc=\"STANDINCERT\" dc=\"standin-device-1\">"
                + "<additional_info><Param name=\"srno\" value=\"SIM100-0001\"/></additional_info></DeviceInfo>";
    }
}

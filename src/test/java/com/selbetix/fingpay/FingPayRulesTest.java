/*
 * Robolectric unit tests of the FingPay module's helpers: SplitXML parsing RD service replies into
 * DeviceInfo and CaptureResponse, FormXML building the PID options XML, DataSource's preference
 * store, and the UPI amount and once-per-day checks in Utils. The last two tests share the
 * application's preferences: values are written through DataSource and read back by Utils.
 */
package com.selbetix.fingpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.FormXML;
import com.selbetix.fingpay.utils.SplitXML;
import com.selbetix.fingpay.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class FingPayRulesTest {

    /**
     * A successful capture reply. The Resp and DeviceInfo attributes, the space-padded Skey text
     * with its ci attribute, the Hmac and the Data element with its type are all read in the
     * SplitXML test.
     */
    private static final String PID_DATA = "<?xml version=\"1.0\"?><PidData>"
            + "<Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"0\" nmPoints=\"35\" qScore=\"70\"/>"
            + "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.AND.001\" rdsVer=\"1.0.4\" mi=\"MFS100\" mc=\"CERT\" dc=\"uuid-1\"/>"
            + "<Skey ci=\"20250929\"> SKEY== </Skey><Hmac>HMAC==</Hmac><Data type=\"X\">PID==</Data></PidData>";

    @Test
    public void splitXmlReadsTheRdServiceReplies() {
        SplitXML split = new SplitXML();
        // The info attribute is empty and the Interface child is not inspected; only the status
        // attribute is checked.
        assertEquals("READY", split.SplitRDServiceInfo("<RDService status=\"READY\" info=\"\">"
                + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/></RDService>").status);

        DeviceInfo device = split.SplitDeviceInfo("<DeviceInfo dpId=\"SECUGEN\" rdsId=\"SG.AND.001\" rdsVer=\"2.0\" "
                + "mi=\"HU20\" mc=\"CERT\" dc=\"uuid-2\"><additional_info><Param name=\"srno\" value=\"1\"/></additional_info></DeviceInfo>");
        assertEquals("SECUGEN", device.getDpId());
        assertEquals("uuid-2", device.getDc());

        CaptureResponse capture = split.SplitCaptureResponse(PID_DATA);
        // The Skey text is padded with spaces in PID_DATA, so this expects SplitXML to trim it.
        assertEquals("SKEY==", capture.getSessionKey());
        assertEquals("HMAC==", capture.getHmac());
        assertEquals("PID==", capture.getPiddata());
        // Serializing with Gson checks the field names CaptureResponse uses for values that no
        // getter here exposes, such as ci, dpID, PidDatatype and qScore.
        JsonObject json = new Gson().toJsonTree(capture).getAsJsonObject();
        assertEquals("20250929", json.get("ci").getAsString());
        assertEquals("MANTRA.MSIPL", json.get("dpID").getAsString());
        assertEquals("X", json.get("PidDatatype").getAsString());
        assertEquals("70", json.get("qScore").getAsString());

        // A reply with only a Resp element still yields an object: errInfo is filled, and fields
        // from the missing elements stay null.
        CaptureResponse failed = split.SplitCaptureResponse("<PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\"/></PidData>");
        assertEquals("Capture timed out", failed.getErrInfo());
        assertNull(failed.getSessionKey());

        // Unparseable text and a well-formed reply with the wrong root element both give null
        // rather than throwing.
        assertNull(split.SplitCaptureResponse("not xml"));
        assertNull(split.SplitRDServiceInfo("<DeviceInfo dpId=\"x\"/>"));
    }

    @Test
    public void formXmlBuildsThePidOptionsFromTheSettings() throws Exception {
        FormXML form = new FormXML();
        form.fCount = "2";
        form.fType = "0";
        form.format = "0";
        form.posh = "UNKNOWN";
        form.timeout = "15000";
        form.env = "P";
        form.wadh = "E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=";
        Element opts = pidOpts(form.formCaptureRequestXML());
        assertEquals("2", opts.getAttribute("fCount"));
        assertEquals("0", opts.getAttribute("fType"));
        assertEquals("0", opts.getAttribute("format"));
        // pidVer is never set on the form, so 2.0 is the value formCaptureRequestXML writes on its
        // own.
        assertEquals("2.0", opts.getAttribute("pidVer"));
        assertEquals("15000", opts.getAttribute("timeout"));
        assertEquals("UNKNOWN", opts.getAttribute("posh"));
        assertEquals("P", opts.getAttribute("env"));
        assertEquals(form.wadh, opts.getAttribute("wadh"));

        form.wadh = null;
        // DOM getAttribute returns an empty string for an absent attribute too, so this passes
        // whether a null wadh is omitted or written empty.
        assertEquals("", pidOpts(form.formCaptureRequestXML()).getAttribute("wadh"));
    }

    @Test
    public void dataSourceKeepsOneValuePerKey() {
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        // A key that was never set reads as an empty string, not null.
        assertEquals("", dataSource.shardPreferences.getValue("SCANNER"));
        dataSource.shardPreferences.set("SCANNER", "4");
        dataSource.shardPreferences.set("SCANNER", "6");
        assertEquals("6", dataSource.shardPreferences.getValue("SCANNER"));
        // Two sets of the same key leave one entry holding the later value.
        assertEquals(1, dataSource.shardPreferences.getAll().size());
        dataSource.shardPreferences.delete("SCANNER");
        assertEquals("", dataSource.shardPreferences.getValue("SCANNER"));
    }

    @Test
    public void upiAmountMustLieWithinTheStoredLimitsAndConstantsAreFetchedOncePerDay() {
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.shardPreferences.set("UPI_MIN_PREF", "1.0");
        dataSource.shardPreferences.set("UPI_MAX_PREF", "2000.0");
        // Both limits are inclusive: 1 and 2000 pass, while 0.5 and 2000.01 fall outside. "1.2.3"
        // is not a number and is refused rather than throwing.
        assertTrue(Utils.isUPIAmountValid(RuntimeEnvironment.getApplication(), "1"));
        assertTrue(Utils.isUPIAmountValid(RuntimeEnvironment.getApplication(), "2000"));
        assertFalse(Utils.isUPIAmountValid(RuntimeEnvironment.getApplication(), "2000.01"));
        assertFalse(Utils.isUPIAmountValid(RuntimeEnvironment.getApplication(), "0.5"));
        assertFalse(Utils.isUPIAmountValid(RuntimeEnvironment.getApplication(), "1.2.3"));

        // On fresh preferences the check is false; it turns true right after updateTimeStampPType
        // stores the current stamp.
        assertFalse(Utils.checkIfCalledTodayDatePType(RuntimeEnvironment.getApplication()));
        Utils.updateTimeStampPType(RuntimeEnvironment.getApplication());
        assertTrue(Utils.checkIfCalledTodayDatePType(RuntimeEnvironment.getApplication()));
    }

    private static Element pidOpts(String xml) throws Exception {
        // Parses the whole XML and returns its first Opts element, whose attributes the assertions
        // then read by name.
        return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("Opts").item(0);
    }
}

/*
 * Turns the XML text an RD service returns into RDServiceInfo, DeviceInfo and CaptureResponse
 * objects with the platform DOM parser. The two small readers go through firstElement, while
 * SplitCaptureResponse parses once and reads Resp, DeviceInfo, Skey, Hmac and Data from that one
 * document, requiring only Resp. Attributes missing from an element come back from getAttribute as
 * empty strings, not null, and each parse failure is logged through Utils.logE before null is
 * returned.
 */
package com.selbetix.fingpay.utils;

import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.data.RDServiceInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML replies of an RD service; each method returns null when the XML cannot be parsed
 * or lacks the element it reads.
 */
public class SplitXML {

    /**
     * Only the status attribute is copied; any other attribute of RDService is ignored.
     */
    public RDServiceInfo SplitRDServiceInfo(String xml) {
        Element service = firstElement(xml, "RDService");
        if (service == null) {
            return null;
        }
        RDServiceInfo info = new RDServiceInfo();
        info.status = service.getAttribute("status");
        return info;
    }

    /**
     * Copies six attributes of the first DeviceInfo element; each one absent from it is stored as
     * an empty string.
     */
    public DeviceInfo SplitDeviceInfo(String xml) {
        Element device = firstElement(xml, "DeviceInfo");
        if (device == null) {
            return null;
        }
        DeviceInfo info = new DeviceInfo();
        info.setDpId(device.getAttribute("dpId"));
        info.setRdsId(device.getAttribute("rdsId"));
        info.setRdsVer(device.getAttribute("rdsVer"));
        info.setDc(device.getAttribute("dc"));
        info.setMi(device.getAttribute("mi"));
        info.setMc(device.getAttribute("mc"));
        return info;
    }

    /**
     * A failed capture carries only Resp, so the key, HMAC and data then stay null.
     */
    public CaptureResponse SplitCaptureResponse(String xml) {
        // One parse serves all five element lookups below, so the text is read once per call.
        Document doc = parse(xml);
        // A failed parse and a document without Resp both end here as null, so a capture that is
        // returned always has its Resp fields set.
        Element resp = doc == null ? null : (Element) doc.getElementsByTagName("Resp").item(0);
        if (resp == null) {
            return null;
        }
        CaptureResponse capture = new CaptureResponse();
        capture.setErrCode(resp.getAttribute("errCode"));
        capture.setErrInfo(resp.getAttribute("errInfo"));
        capture.setfCount(resp.getAttribute("fCount"));
        capture.setfType(resp.getAttribute("fType"));
        capture.setNmPoints(resp.getAttribute("nmPoints"));
        capture.setqScore(resp.getAttribute("qScore"));
        // getElementsByTagName searches the whole tree in document order, so a DeviceInfo nested
        // at any depth is found and only the first one is read.
        Element device = (Element) doc.getElementsByTagName("DeviceInfo").item(0);
        if (device != null) {
            capture.setDpID(device.getAttribute("dpId"));
            capture.setRdsID(device.getAttribute("rdsId"));
            capture.setRdsVer(device.getAttribute("rdsVer"));
            capture.setDc(device.getAttribute("dc"));
            capture.setMi(device.getAttribute("mi"));
            capture.setMc(device.getAttribute("mc"));
        }
        Element skey = (Element) doc.getElementsByTagName("Skey").item(0);
        if (skey != null) {
            capture.setCi(skey.getAttribute("ci"));
            // trim drops the line breaks and spaces that can surround element text, so the stored
            // value has none at either end.
            capture.setSessionKey(skey.getTextContent().trim());
        }
        Element hmac = (Element) doc.getElementsByTagName("Hmac").item(0);
        if (hmac != null) {
            capture.setHmac(hmac.getTextContent().trim());
        }
        Element data = (Element) doc.getElementsByTagName("Data").item(0);
        if (data != null) {
            capture.setPidDatatype(data.getAttribute("type"));
            capture.setPiddata(data.getTextContent().trim());
        }
        return capture;
    }

    /**
     * Parses the text anew on every call and returns the first element named tag, or null when
     * parsing fails or no such element exists.
     */
    private Element firstElement(String xml, String tag) {
        Document doc = parse(xml);
        return doc == null ? null : (Element) doc.getElementsByTagName(tag).item(0);
    }

    private Document parse(String xml) {
        try {
            // trim removes whitespace ahead of an XML declaration, which the parser would
            // otherwise reject; a null xml throws here and is caught below like any other failure.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers see only the null.
            Utils.logE(e.toString());
            return null;
        }
    }
}

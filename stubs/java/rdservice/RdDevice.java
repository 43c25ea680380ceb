// Stand-in for a fingerprint scanner and its RD service app (not rebuilt): answers a CAPTURE request's PID_OPTIONS with the PID_DATA XML.
package rdservice;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

public final class RdDevice {
    /** The PID_DATA for a capture with these PID_OPTIONS of the finger placed on the scanner (null: no finger, the capture times out). */
    public static String capture(String pidOptions, String finger) throws Exception {
        Element opts;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(pidOptions.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            opts = (Element) root.getElementsByTagName("Opts").item(0);
        } catch (Exception e) {
            opts = null;
        }
        if (opts == null || opts.getAttribute("fCount").isEmpty()) return "<PidData><Resp errCode=\"720\" errInfo=\"Invalid PidOptions\"/></PidData>";
        if (finger == null) return "<PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\"/></PidData>";
        int count = Integer.parseInt(opts.getAttribute("fCount"));
        StringBuilder pid = new StringBuilder("<Pid ts=\"").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                .append("\" ver=\"").append(opts.getAttribute("pidVer")).append("\"><Bios>");
        for (int i = 0; i < count; i++) {
            // Each Bio is Base64 of the finger string itself, not a fingerprint template.
            pid.append("<Bio type=\"FMR\" posh=\"").append(opts.getAttribute("posh")).append("\">")
                    .append(Base64.getEncoder().encodeToString(finger.getBytes(StandardCharsets.UTF_8))).append("</Bio>");
        }
        byte[] pidBytes = pid.append("</Bios></Pid>").toString().getBytes(StandardCharsets.UTF_8);
        byte[] skey = new byte[32];
        new SecureRandom().nextBytes(skey);
        Base64.Encoder b64 = Base64.getEncoder();
        // Skey, Hmac and Data are only Base64 of the random key, of the PID block's SHA-256 hash
        // and of the PID block itself, whereas an RD service encrypts all three, so this Data
        // decodes straight back to the PID XML.
        return "<PidData>"
                + "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + count + "\" fType=\"" + opts.getAttribute("fType")
                + "\" nmPoints=\"35\" qScore=\"72\"/>"
                + "<DeviceInfo dpId=\"STANDIN.RD\" rdsId=\"STANDIN.AND.001\" rdsVer=\"1.0.0\" mi=\"SIM100\" mc=\"" + b64.encodeToString(MessageDigest.getInstance("MD5").digest(skey))
                + "\" dc=\"" + java.util.UUID.randomUUID() + "\"/>"
                + "<Skey ci=\"20301231\">" + b64.encodeToString(skey) + "</Skey>"
                + "<Hmac>" + b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(pidBytes)) + "</Hmac>"
                + "<Data type=\"" + ("1".equals(opts.getAttribute("format")) ? "P" : "X") + "\">" + b64.encodeToString(pidBytes) + "</Data>"
                + "</PidData>";
    }
}

/*
 * Sends form-encoded POST requests and turns XML replies into DOM documents for the screens that
 * call it. Callers check the string from sendpost for "timefail" first. Otherwise they pass it to
 * getDomElement and read tag text from each record element with getValue.
 */
package com.quaberix.uvapay;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * POST helper. sendpost never returns null: a failed call gives "timefail|<message>", and the
 * reply's line breaks are removed as in HttpCustomGet.
 */
public class HttpCustomPost {

    public String sendpost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 90 seconds. A stalled connect or read throws, and the catch below
            // turns that into a timefail string.
            conn.setConnectTimeout(90 * 1000);
            conn.setReadTimeout(90 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status of 400 or more is read from the error stream, so the server's error body
            // comes back like a normal reply. getErrorStream can be null when there is no body,
            // which the next check covers.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "timefail|Server returned HTTP " + conn.getResponseCode();
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            // readLine drops each line terminator and the lines are appended with no separator, so
            // "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            // A null or blank message falls back to toString, which includes the exception class
            // name. Callers that read the token after "|" therefore find one.
            return "timefail|" + (msg == null || msg.trim().isEmpty() ? e.toString() : msg);
        } finally {
            if (conn != null) {
                // Runs on success, early return and exception alike, so every connection opened
                // here is released.
                conn.disconnect();
            }
        }
    }

    /**
     * Returns null when the text cannot be parsed as XML.
     */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getValue(Element item, String tag) {
        // getElementsByTagName searches all descendants, not only direct children. The first match
        // in document order is used, and its text includes that of any nested elements.
        NodeList n = item.getElementsByTagName(tag);
        if (n.getLength() == 0) {
            // An absent tag yields "" rather than null, so callers can trim the result directly.
            return "";
        }
        return n.item(0).getTextContent();
    }
}

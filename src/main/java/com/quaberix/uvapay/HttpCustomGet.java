/*
 * Performs a blocking HTTP GET and returns the response body as one string. callWebService opens
 * the connection through openHttpConnection, which hands back a stream only for a 200 reply, then
 * reads that stream with readInputStreamToString. Every failure along the way is logged and turns
 * into an empty string, never null. Callers must run it off the Android main thread, as
 * ForgotPassword does from an AsyncTask.
 */
package com.quaberix.uvapay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class HttpCustomGet {
    String timeout = "timefail";

    public String callWebService(String url) {
        String resFromServer = "";
        InputStream inputStream = null;
        try {
            inputStream = openHttpConnection(url);
            // no stream or unreadable body: keep the empty response
            if (inputStream != null) {
                String result = readInputStreamToString(inputStream);
                if (result != null) {
                    resFromServer = result;
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resFromServer;
    }

    // Open Http Connection
    private InputStream openHttpConnection(String urlString) {
        InputStream inStream = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConn = url.openConnection();
            if (!(urlConn instanceof HttpURLConnection)) {
                // A non-HTTP scheme such as "file:" lands here and, through the catch below,
                // yields a null stream.
                throw new IOException("URL is not an Http URL");
            }
            HttpURLConnection httpConn = (HttpURLConnection) urlConn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            // The timeouts are set before connect(), so both the connect and the reads are bounded
            // by 90 × 1000 = 90000 ms.
            httpConn.setConnectTimeout(90 * 1000);
            httpConn.setReadTimeout(90 * 1000);
            httpConn.connect();
            int response = httpConn.getResponseCode();
            // Any other status, for example 404 or 500, leaves the stream null without reading the
            // error body, so the caller sees an empty reply.
            if (response == HttpURLConnection.HTTP_OK) {
                inStream = httpConn.getInputStream();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inStream;
    }

    private String readInputStreamToString(InputStream inputStream) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            // No charset is given, so the bytes are decoded with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body "a\nb" comes back as "ab".
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}

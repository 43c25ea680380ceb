// Stand-in backend: one parsed request (query, urlencoded/multipart/JSON/AES body) as the handlers read it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaberix.uvapay.AES;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class Request {
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String host;
    public final String path;
    public final String query;
    public final Map<String, String> headers;
    public final byte[] body;
    /** Fields of the query, the urlencoded, multipart or JSON body, or the AES body once decrypted. */
    public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** True when the body was AES cipher text (AES(Base64(reversed form))); plain holds what it decrypted to. */
    public boolean encrypted;
    public String plain;
    private JsonElement json;

    Request(String host, String target, Map<String, String> headers, byte[] body) {
        this.host = host;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? "" : target.substring(q + 1);
        this.headers = headers;
        this.body = body;
        parseBody();
        parseForm(query);
    }

    /** The named field (query, form, multipart field, JSON member or decrypted field); "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON when it was sent as JSON, else null. */
    public JsonElement json() {
        return json;
    }

    private void parseBody() {
        String type = header("content-type").toLowerCase(Locale.ROOT);
        String text = text().trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(header("content-type"));
        } else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            try {
                json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    json.getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                    });
                }
            } catch (RuntimeException e) {
                parseForm(text);
            }
        } else if ((plain = decrypt(text)) != null) {
            encrypted = true;
            try {
                String form = new StringBuilder(new String(Base64.getMimeDecoder().decode(plain.trim()),
                        StandardCharsets.UTF_8)).reverse().toString();
                parseForm(form.contains("=") ? form : plain);
            } catch (IllegalArgumentException e) {
                parseForm(plain);
            }
        } else {
            parseForm(text);
        }
    }

    private static String decrypt(String text) {
        try {
            if (!text.matches("[A-Za-z0-9+/\\s]+=*") || Base64.getMimeDecoder().decode(text).length < 16) return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        synchronized (AES.class) {
            try {
                AES.decrypt(text);
                String s = AES.getDecryptedString();
                return s == null || s.isEmpty() ? null : s;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private void parseForm(String form) {
        if (form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            String partType = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name != null && filename != null) files.put(name, new Part(filename, partType, content));
            else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

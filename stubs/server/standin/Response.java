// Stand-in backend: a reply (status, content type, body) and the helpers that build one.
package standin;

import com.google.gson.Gson;
import com.quaberix.uvapay.AES;

import java.nio.charset.StandardCharsets;

public final class Response {
    private static final Gson GSON = new Gson();
    final int status;
    final String type;
    final byte[] body;
    final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

    private Response(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** Adds a reply header (e.g. a session token or Set-Cookie). */
    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static Response text(String s) {
        return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A String is sent as it is; anything else (Map, List, object) through Gson. */
    public static Response json(Object o) {
        String s = o instanceof String ? (String) o : GSON.toJson(o);
        return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Response status(int code, String text) {
        return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** XML of one element holding child elements, e.g. xml("root", "id", "0", "desc", "ok"). */
    public static Response xml(String root, String... keysAndValues) {
        return text(element(root, keysAndValues));
    }

    public static String element(String root, String... keysAndValues) {
        StringBuilder sb = new StringBuilder("<").append(root).append('>');
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            sb.append('<').append(keysAndValues[i]).append('>').append(escape(keysAndValues[i + 1]))
                    .append("</").append(keysAndValues[i]).append('>');
        }
        return sb.append("</").append(root).append('>').toString();
    }

    public static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The text encrypted with the app's own AES class, as the app's AES.decrypt reads it. */
    public static Response aes(String plain) {
        synchronized (AES.class) {
            AES.encrypt(plain);
            return text(AES.getEncryptedString());
        }
    }
}

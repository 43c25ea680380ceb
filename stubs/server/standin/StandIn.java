// Stand-in backend for every host the app names: an HTTP proxy on 127.0.0.1 that answers plain http and, after CONNECT, TLS.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StandIn {
    static final Routes ROUTES = new Routes();
    static SSLSocketFactory tls;

    /** Arguments: port [keystore.p12 password]. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        if (args.length >= 3) {
            char[] password = args[2].toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[1])) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
        }
        State.reset();
        LoginApi.register(ROUTES);
        RechargeApi.register(ROUTES);
        DmtApi.register(ROUTES);
        LoadApi.register(ROUTES);
        DistApi.register(ROUTES);
        KycApi.register(ROUTES);
        AepsApi.register(ROUTES);
        GatewayApi.register(ROUTES);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        System.out.println("standin listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> serve(s, null), "standin-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** Serves requests on one connection until it closes; tunnelHost is the CONNECT host inside a TLS tunnel. */
    private static void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            s.setSoTimeout(600_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] start = line.split(" ");
                if (start.length < 3) return;
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                String method = start[0];
                String target = start[1];
                if (method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    if (tls == null) return;
                    String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, host);
                    return;
                }
                if (headers.getOrDefault("expect", "").equalsIgnoreCase("100-continue")) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body;
                if (headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
                    body = readChunked(in);
                } else {
                    int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                    body = in.readNBytes(length);
                    if (body.length < length) return;
                }
                String host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
                String pathAndQuery = target;
                int scheme = target.indexOf("://");
                if (scheme > 0) {
                    int slash = target.indexOf('/', scheme + 3);
                    host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
                    pathAndQuery = slash < 0 ? "/" : target.substring(slash);
                }
                if (host.contains(":") && !host.startsWith("[")) host = host.substring(0, host.indexOf(':'));
                Response r = handle(method, host, pathAndQuery, headers, body);
                String connection = headers.getOrDefault("connection", headers.getOrDefault("proxy-connection", ""));
                boolean close = start[2].equals("HTTP/1.0") ? !connection.equalsIgnoreCase("keep-alive") : connection.equalsIgnoreCase("close");
                String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n"
                        + "Content-Type: " + r.type + "\r\n"
                        + r.headers.entrySet().stream().map(h -> h.getKey() + ": " + h.getValue() + "\r\n").collect(java.util.stream.Collectors.joining())
                        + "Content-Length: " + r.body.length + "\r\n"
                        + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!method.equals("HEAD")) out.write(r.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof java.net.SocketException) && !(e instanceof javax.net.ssl.SSLException)) {
                System.err.println("[standin] connection: " + e);
            }
        }
    }

    private static Response handle(String method, String host, String pathAndQuery, Map<String, String> headers, byte[] body) {
        Response r;
        Request req = null;
        try {
            req = new Request(host, pathAndQuery, headers, body);
            synchronized (State.class) {
                r = req.path.startsWith("/_standin/") ? backDoor(req) : ROUTES.dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Response.status(500, e.toString());
        }
        if (r.status >= 400) {
            System.err.println("[standin] " + method + " " + host + pathAndQuery + " -> " + r.status + " "
                    + new String(r.body, StandardCharsets.UTF_8) + (req != null ? " " + req.params : ""));
        }
        return r;
    }

    /** Test back door: sms, user, records and reset under /_standin/ on any host. */
    private static Response backDoor(Request req) throws IOException {
        switch (req.path) {
            case "/_standin/sms":
                String text = State.sms(req.param("mobile"));
                return Response.text(text == null ? "" : text);
            case "/_standin/user":
                State.User u = State.user(req.param("mobile"));
                return u == null ? Response.status(404, "no user " + req.param("mobile")) : Response.json(u);
            case "/_standin/records":
                return Response.json(State.records(req.param("kind")));
            case "/_standin/reset":
                State.reset();
                return Response.text("ok");
            default:
                return Response.status(404, "unknown back door " + req.path);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) throw new IOException("chunked body cut short");
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) break;
            body.write(in.readNBytes(n));
            readLine(in);
        }
        for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
            continue;
        }
        return body.toByteArray();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }
}

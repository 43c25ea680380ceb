// Stand-in backend: the routing table, matching a request path by its longest registered suffix (any host).
package standin;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Routes {
    public interface Handler {
        Response handle(Request req) throws Exception;
    }

    private final Map<String, Handler> paths = new LinkedHashMap<>();
    private final Map<String, Map<String, Handler>> functions = new LinkedHashMap<>();

    /** Answers every request whose path ends with pathSuffix (e.g. "/logincheck.aspx"). */
    public void on(String pathSuffix, Handler h) {
        if (paths.put(pathSuffix.toLowerCase(Locale.ROOT), h) != null) {
            throw new IllegalStateException("route registered twice: " + pathSuffix);
        }
    }

    /** Answers requests to pathSuffix whose param("function") equals function (ignoring case). */
    public void fn(String pathSuffix, String function, Handler h) {
        String key = pathSuffix.toLowerCase(Locale.ROOT);
        Map<String, Handler> byFunction = functions.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if (byFunction.put(function.toLowerCase(Locale.ROOT), h) != null) {
            throw new IllegalStateException("function registered twice: " + pathSuffix + " " + function);
        }
    }

    Response dispatch(Request req) throws Exception {
        String path = req.path.toLowerCase(Locale.ROOT);
        String best = null;
        for (String suffix : paths.keySet()) {
            if (path.endsWith(suffix) && (best == null || suffix.length() > best.length())) best = suffix;
        }
        for (String suffix : functions.keySet()) {
            if (path.endsWith(suffix) && (best == null || suffix.length() > best.length())) best = suffix;
        }
        if (best == null) return Response.status(404, "No stand-in route for " + req.path);
        Map<String, Handler> byFunction = functions.get(best);
        if (byFunction != null) {
            Handler h = byFunction.get(req.param("function").toLowerCase(Locale.ROOT));
            if (h != null) return h.handle(req);
        }
        Handler h = paths.get(best);
        if (h != null) return h.handle(req);
        return Response.status(404, "No stand-in function '" + req.param("function") + "' for " + req.path);
    }
}

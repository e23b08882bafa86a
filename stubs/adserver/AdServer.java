// Stand-in for the Dahlia ad server, which no machine here has: a small HTTP server on 127.0.0.1.
// POST <base>/advertising answers the placement's ad from ads.json beside this file (an unknown
// placement gets 204, no ad), POST <base>/click and <base>/imp are kept for a run to read, and
// GET <base>/creative/<name> serves the placeholder PNGs beside this file.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    private final HttpServer server;
    private final String basePath;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<String, List<JSONObject>>();

    /**
     * Port 0 takes a free one.
     */
    public AdServer(int port, String basePath) throws IOException {
        this.basePath = basePath;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(basePath + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, exchange.getRequestURI().getPath().substring(AdServer.this.basePath.length()));
                } catch (JSONException e) {
                    reply(exchange, 400, null);
                }
            }
        });
        server.start();
    }

    /** The value for the DAHLIA_SERVER_URL meta-data. */
    public String url() {
        return "http://" + authority();
    }

    private String authority() {
        return "127.0.0.1:" + server.getAddress().getPort() + basePath;
    }

    /** The JSON bodies POSTed to a path such as "/click", oldest first. */
    public List<JSONObject> received(String path) {
        List<JSONObject> bodies = received.get(path);
        return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(bodies);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String path) throws IOException, JSONException {
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/creative/")) {
            reply(exchange, 200, resource(path.substring("/creative/".length())));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 404, null);
            return;
        }
        JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        List<JSONObject> bodies = received.get(path);
        if (bodies == null) {
            bodies = new CopyOnWriteArrayList<JSONObject>();
            received.put(path, bodies);
        }
        bodies.add(body);

        if ("/advertising".equals(path)) {
            String ads = new String(resource("ads.json"), "UTF-8").replace("{server}", authority());
            JSONObject ad = new JSONObject(ads).optJSONObject(body.optString("placement"));
            if (ad == null) {
                reply(exchange, 204, null);
            } else {
                ad.put("session", UUID.randomUUID().toString());
                reply(exchange, 200, ad.toString().getBytes("UTF-8"));
            }
        } else if ("/click".equals(path) || "/imp".equals(path)) {
            reply(exchange, 200, "{}".getBytes("UTF-8"));
        } else {
            reply(exchange, 404, null);
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = AdServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (code == 200 && body == null) {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

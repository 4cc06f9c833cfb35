/*
 * Stand-in for the EM ad service's server (not available here), on this machine at the base
 * address that the app's manifest gives (EM_API_BASE): it answers the config request with the
 * config file the run gives it and accepts the startup, show, click and request reports, printing
 * each as it arrives.
 */
package apphost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class EmAdServer {
    private final HttpServer server;
    private final String base;
    private volatile Path config;

    /** A server left by an earlier run in this JVM (another Robolectric sandbox) is stopped first. */
    public EmAdServer(String baseUrl, Path config) throws IOException {
        URI uri = URI.create(baseUrl);
        this.base = uri.getPath();
        this.config = config;
        Object earlier = System.getProperties().get(EmAdServer.class.getName());
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        System.getProperties().put(EmAdServer.class.getName(), server);
        server.createContext(base, this::handle);
        server.start();
    }

    public void setConfig(Path config) {
        this.config = config;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(base.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        try {
            JSONObject request = new JSONObject(body);
            if (path.equals("config")) {
                System.out.println("[em-server] config request appId=" + request.optString("appId"));
                answer = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
            } else if (path.startsWith("report/")) {
                Object data = request.has("datastr") ? request.get("datastr") : request;
                System.out.println("[em-server] " + path.substring(7) + " report " + data);
                answer = "{\"code\":0}";
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

/*
 * Stand-in for the oblatix ad service's server (not available here), on this machine: it answers
 * query/sdkConfig with the config file and reqAd with the ad file that the run gives it (under the
 * domestic and the international API's path alike), serves the creative files of a folder,
 * accepts the ad/statistics log records and answers any other (tracking) URL with 200, printing
 * each request. The settings oblatix.reqAd.delay and oblatix.files.delay (ms, script `set`) hold
 * back the reqAd answer or a creative file, as a slow server would.
 */
package apphost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

public class OblatixAdServer {
    private static final String INTL_BASE = "/api/service/adx/";
    private final HttpServer server;
    private final String base;
    volatile Path config;
    volatile Path ads;
    volatile Path creatives;

    /** A server left by an earlier run in this JVM (another Robolectric sandbox) is stopped first. */
    public OblatixAdServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        this.base = uri.getPath();
        Object earlier = System.getProperties().get(OblatixAdServer.class.getName());
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        System.getProperties().put(OblatixAdServer.class.getName(), server);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A log record holding this field (e.g. {@code "adSource":20}) and then this type reached the server, as printed to out. */
    public static boolean logged(List<String> out, String field, int type) {
        Pattern record = Pattern.compile("\\{[^{}]*" + Pattern.quote(field) + ",[^{}]*\"type\":" + type + ",[^{}]*}");
        return out.stream().anyMatch(l -> l.startsWith("[oblatix-server] log ") && record.matcher(l).find());
    }

    private static void hold(String setting) {
        try {
            Thread.sleep(Long.getLong(setting, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // the international (V3) API lives under /api/service/adx/ of the same domain
        String relative = path.startsWith(base) ? path.substring(base.length())
                : path.startsWith(INTL_BASE) ? path.substring(INTL_BASE.length()) : path;
        byte[] answer;
        String type = "application/json;charset=UTF-8";
        if (relative.equals("query/sdkConfig") && config != null) {
            System.out.println("[oblatix-server] sdkConfig " + query);
            answer = Files.readAllBytes(config);
        } else if (relative.equals("reqAd") && ads != null) {
            System.out.println("[oblatix-server] reqAd " + body);
            hold("oblatix.reqAd.delay");
            answer = Files.readAllBytes(ads);
        } else if (relative.equals("ad/statistics")) {
            System.out.println("[oblatix-server] log " + body);
            answer = "{\"resultCode\":0}".getBytes(StandardCharsets.UTF_8);
        } else if (creatives != null && path.startsWith("/files/")
                && Files.isRegularFile(creatives.resolve(path.substring(7)).normalize())
                && creatives.resolve(path.substring(7)).normalize().startsWith(creatives)) {
            Path file = creatives.resolve(path.substring(7)).normalize();
            System.out.println("[oblatix-server] file " + path);
            hold("oblatix.files.delay");
            answer = Files.readAllBytes(file);
            type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            System.out.println("[oblatix-server] hit " + path + (query == null ? "" : "?" + query));
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }
}

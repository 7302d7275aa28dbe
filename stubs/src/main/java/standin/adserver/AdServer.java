/* Stand-in for the ad server (an ad service, not rebuilt): a small HTTP server on this machine that answers the SDK's ad requests from ads.txt. */
package standin.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes, under any network name N:
 * GET /N/banner, /N/icon, /N/interstitial ?ad_types=1,2&zid=... : the ads of the asked types, as JSON;
 * GET /N/conversion?zid=...[&test=1] : counts a conversion tag;
 * GET /click/ID : redirects to the ad's landing page; GET /impression/ID : counts an impression;
 * GET /img/FILE : an image of the ads folder; GET /optout : the opt-out page; GET /stats : the counts.
 */
public class AdServer {
    private final HttpServer server;
    private final Path folder;
    private final List<Map<String, String>> ads = new ArrayList<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    /** Reads the folder's ads.txt: a header line of field names, then one tab-separated line an ad. */
    public AdServer(final int port, final Path folder) throws IOException {
        this.folder = folder;
        final List<String> lines = Files.readAllLines(folder.resolve("ads.txt"), StandardCharsets.UTF_8);
        final String[] fields = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            final String[] values = line.split("\t");
            final Map<String, String> ad = new HashMap<>();
            for (int i = 0; i < fields.length; i++) ad.put(fields[i], values[i]);
            ads.add(ad);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }
    public void stop() { server.stop(0); }

    /** How often a thing happened: "request banner", "impression ID", "click ID", "conversion ZID", "conversion-test ZID". */
    public int count(final String what) {
        final AtomicInteger count = counts.get(what);
        return count == null ? 0 : count.get();
    }

    private void countOnce(final String what) {
        counts.computeIfAbsent(what, k -> new AtomicInteger()).incrementAndGet();
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.length == 2 && path[0].equals("click")) {
                countOnce("click " + path[1]);
                exchange.getResponseHeaders().add("Location", ad(path[1]).get("landing"));
                exchange.sendResponseHeaders(302, -1);
            } else if (path.length == 2 && path[0].equals("impression")) {
                countOnce("impression " + path[1]);
                send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 2 && path[0].equals("img")) {
                send(exchange, "image/png", Files.readAllBytes(folder.resolve(Paths.get(path[1]).getFileName())));
            } else if (path.length == 1 && path[0].equals("optout")) {
                send(exchange, "text/html", "<html><body>This ad was chosen without personal data.</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 1 && path[0].equals("stats")) {
                final StringBuilder text = new StringBuilder();
                counts.forEach((what, count) -> text.append(what).append(' ').append(count).append('\n'));
                send(exchange, "text/plain", text.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 2 && path[1].equals("conversion")) {
                countOnce(("1".equals(query.get("test")) ? "conversion-test " : "conversion ") + query.get("zid"));
                send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 2 && query.containsKey("zid") && query.containsKey("ad_types")) {
                countOnce("request " + path[1]);
                send(exchange, "application/json", adsJson(base, Arrays.asList(query.get("ad_types").split(","))).getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException | IOException e) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private Map<String, String> ad(final String id) {
        for (Map<String, String> ad : ads) if (ad.get("id").equals(id)) return ad;
        throw new IllegalArgumentException("no ad " + id);
    }

    private String adsJson(final String base, final List<String> types) {
        final StringBuilder json = new StringBuilder("{\"ads\":[");
        for (Map<String, String> ad : ads) {
            if (!types.contains(ad.get("type"))) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"id\":").append(string(ad.get("id")))
                .append(",\"type\":").append(ad.get("type"))
                .append(",\"image_url\":").append(string(base + "/img/" + ad.get("image")))
                .append(",\"icon_url\":").append(string(base + "/img/" + ad.get("image")))
                .append(",\"text\":").append(string(ad.get("text")))
                .append(",\"alt_text\":").append(string(ad.get("text")))
                .append(",\"link_type\":").append(string(ad.get("link_type")))
                .append(",\"alert_on_click\":").append(ad.get("alert_on_click"))
                .append(",\"tap_url\":").append(string(base + "/click/" + ad.get("id")))
                .append(",\"optout_url\":").append(string(base + "/optout"))
                .append(",\"count_impression\":").append(string(base + "/impression/" + ad.get("id")))
                .append(",\"width\":").append(ad.get("width"))
                .append(",\"height\":").append(ad.get("height")).append('}');
        }
        return json.append("]}").toString();
    }

    private static String string(final String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(final String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(final HttpExchange exchange, final String type, final byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server: java standin.adserver.AdServer [port [ads folder]] (18080 and stubs/adserver by default). */
    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final AdServer adServer = new AdServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/adserver"));
        adServer.start();
        System.out.println("Ad server stand-in on http://127.0.0.1:" + port + "/");
    }
}

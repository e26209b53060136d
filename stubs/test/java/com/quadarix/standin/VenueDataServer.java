/*
 * Stand-in for the venue data services (https://api.venuedata.example): a small JDK HttpServer
 * on 127.0.0.1 that answers what SyncUrls asks for from JSON files in a data folder, and takes
 * usage-log uploads.
 */
package com.quadarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /sync/&lt;kind&gt;?solutionId=…[&amp;venueId=…][&amp;geometryTypes=…][&amp;lr=…] answers
 * &lt;folder&gt;/&lt;solutionId&gt;/&lt;kind&gt;.json: with venueId only the items of that venue (an
 * item's "venueId" or "venue", or a venue's own "id"/"administrativeId", naming it by either),
 * with geometryTypes only the items of those types. An unknown solution or kind answers 404. Any
 * other GET of a file in the folder (an image a display rule names, e.g.
 * /&lt;solutionId&gt;/model.png) answers its bytes. POST
 * /&lt;apiKey&gt;/api/logPackage keeps the body and answers 200, or the status set by setLogStatus.
 */
public final class VenueDataServer implements AutoCloseable {
    private final Path folder;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logPackages = Collections.synchronizedList(new ArrayList<>());
    private volatile int logStatus = 200;

    private VenueDataServer(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server for the data folder on the port (0 for any free one).
     */
    public static VenueDataServer start(Path folder, int port) throws IOException {
        return new VenueDataServer(folder, port);
    }

    /**
     * The base URL, the value for the quadarix.services.url system property.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every request's path and query, in order.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The bodies of the log packages posted.
     */
    public List<String> getLogPackages() {
        synchronized (logPackages) {
            return new ArrayList<>(logPackages);
        }
    }

    /**
     * The status that later log package posts are answered with.
     */
    public void setLogStatus(int status) {
        logStatus = status;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String query = exchange.getRequestURI().getRawQuery();
            requests.add(query != null ? path + "?" + query : path);
            final String[] parts = path.split("/");
            if ("POST".equals(exchange.getRequestMethod()) && parts.length == 4 && "api".equals(parts[2]) && "logPackage".equals(parts[3])) {
                try (InputStream in = exchange.getRequestBody()) {
                    logPackages.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                send(exchange, logStatus, "{}");
            } else if ("GET".equals(exchange.getRequestMethod()) && parts.length == 3 && "sync".equals(parts[1])) {
                answerSync(exchange, parts[2], params(query));
            } else if ("GET".equals(exchange.getRequestMethod()) && Files.isRegularFile(folder.resolve(path.substring(1)))) {
                final byte[] bytes = Files.readAllBytes(folder.resolve(path.substring(1)));
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void answerSync(HttpExchange exchange, String kind, Map<String, String> params) throws IOException {
        final String solutionId = params.get("solutionId");
        if (solutionId == null) {
            send(exchange, 404, "{\"error\":\"unknown solution\"}");
            return;
        }
        final Path file = folder.resolve(solutionId).resolve(kind + ".json");
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "{\"error\":\"unknown solution or kind\"}");
            return;
        }
        JsonElement data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (data.isJsonArray()) {
            final List<String> venueKeys = params.get("venueId") != null ? venueKeys(solutionId, params.get("venueId")) : null;
            final String types = params.get("geometryTypes");
            final List<String> typeList = types != null ? Arrays.asList(types.split(",")) : null;
            final JsonArray kept = new JsonArray();
            for (final JsonElement item : data.getAsJsonArray()) {
                final JsonObject object = item.getAsJsonObject();
                if (venueKeys != null && !ofVenue(object, kind, venueKeys)) {
                    continue;
                }
                if (typeList != null && !(object.has("type") && typeList.contains(object.get("type").getAsString()))) {
                    continue;
                }
                kept.add(object);
            }
            data = kept;
        }
        send(exchange, 200, data.toString());
    }

    /**
     * The asked venue's names: the asked one and, for the venue it names, its id and administrativeId (a building
     * names its venue by id, a location by administrativeId).
     */
    private List<String> venueKeys(String solutionId, String venueId) throws IOException {
        final List<String> keys = new ArrayList<>(Collections.singletonList(venueId));
        final Path venues = folder.resolve(solutionId).resolve("venues.json");
        for (final JsonElement venue : Files.isRegularFile(venues) ? JsonParser.parseString(Files.readString(venues)).getAsJsonArray() : new JsonArray()) {
            if (ofVenue(venue.getAsJsonObject(), "venues", Collections.singletonList(venueId))) {
                keys.add(venue.getAsJsonObject().get("id").getAsString());
                keys.add(venue.getAsJsonObject().get("administrativeId").getAsString());
            }
        }
        return keys;
    }

    private static boolean ofVenue(JsonObject item, String kind, List<String> venueKeys) {
        final List<String> fields = "venues".equals(kind) ? Arrays.asList("id", "administrativeId") : Arrays.asList("venueId", "venue");
        for (final String field : fields) {
            for (final String key : venueKeys) {
                if (item.has(field) && !item.get(field).isJsonNull() && key.equalsIgnoreCase(item.get(field).getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        final Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (final String pair : rawQuery.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            final String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            params.putIfAbsent(key, value);
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

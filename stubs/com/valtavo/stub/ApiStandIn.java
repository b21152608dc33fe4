// Stand-in for the app's own backend API (the maker's server, which is not reachable here): a plain HTTP server on
// 127.0.0.1 serving every path that ApiService and ApiMainService call, each answer computed from the request and the
// data files in stubs/api-data (see the README there). Tests and the start run it and point key_last_url at getBaseUrl().
package com.valtavo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiStandIn {
    private static final String[] PREFIXES = {"", "ss_", "wg_"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Gson gson = new Gson();
    /** Every request as "METHOD path" (path relative to the base URL), in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int failStatus;

    private ApiStandIn(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on port (0 = any free port) with the data of stubs/api-data. */
    public static ApiStandIn start(int port) throws IOException {
        return new ApiStandIn(port, new File("stubs/api-data"));
    }

    /** The API base URL to use as key_last_url, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** When status > 0, every request is answered with that HTTP status and {"status":0,"error":0}; 0 = serve normally. */
    public void setFailure(int status) {
        failStatus = status;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/api/".length()), "UTF-8");
            String method = exchange.getRequestMethod();
            requests.add(method + " " + path);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            if (failStatus > 0) {
                error(exchange, failStatus, 0);
                return;
            }
            JsonObject accounts = read("accounts.json").getAsJsonObject();
            String app = accounts.get("app").getAsString();
            if (path.equals(app + "-settings")) {
                send(exchange, 200, read("settings.json"));
            } else if (path.equals("stat/" + app)) {
                send(exchange, 200, "text/plain", String.valueOf(read("servers.json").getAsJsonObject().getAsJsonArray("servers").size()));
            } else if (path.equals(app + "/connection_error") && method.equals("POST")) {
                send(exchange, 200, "application/json", "{\"status\":1}");
            } else if (path.startsWith(app + "/faq/")) {
                File faq = new File(dataDir, "faq_" + path.substring((app + "/faq/").length()) + ".json");
                send(exchange, 200, read(faq.isFile() ? faq.getName() : "faq_en.json"));
            } else if (path.equals("activate")) {
                activate(exchange, accounts, params.get("code"));
            } else if (path.equals("get_pro") && method.equals("POST")) {
                JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("token");
                JsonElement proId = token == null ? null : accounts.getAsJsonObject("purchases").get(token.getAsString());
                if (proId == null) {
                    error(exchange, 403, 403);
                } else {
                    JsonObject answer = new JsonObject();
                    answer.add("proId", proId);
                    send(exchange, 200, answer);
                }
            } else if (path.equals("check_pro")) {
                JsonObject answer = new JsonObject();
                String proId = params.get("pro_id");
                answer.addProperty("status", proId != null && contains(accounts.getAsJsonArray("proIds"), proId) ? 1 : 0);
                send(exchange, 200, answer);
            } else {
                servers(exchange, accounts, app, path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, 0);
        } finally {
            exchange.close();
        }
    }

    /** Known codes answer their app id and active time; unknown ones the error body the app reads (500, error 1001). */
    private void activate(HttpExchange exchange, JsonObject accounts, String code) throws IOException {
        JsonObject entry = code == null ? null : accounts.getAsJsonObject("codes").getAsJsonObject(code.trim());
        if (entry == null) {
            error(exchange, 500, 1001);
            return;
        }
        JsonObject answer = entry.deepCopy();
        answer.addProperty("status", 1);
        send(exchange, 200, answer);
    }

    /**
     * "<app>-<prefix>servers": every server of the protocol. "<app>-<prefix>server": the same list for the client in
     * the PEM header: all servers for a known key, the FREE ones without a key; an unreadable header is a key error
     * (1003), an app id or force key the server does not know is dropped (1008 / 1009).
     */
    private void servers(HttpExchange exchange, JsonObject accounts, String app, String path) throws IOException {
        for (int type = 0; type < PREFIXES.length; type++) {
            String key = app + "-" + PREFIXES[type] + "server";
            if (!path.equals(key) && !path.equals(key + "s")) {
                continue;
            }
            boolean freeOnly = false;
            if (path.equals(key)) {
                JsonObject client;
                try {
                    client = readPem(exchange.getRequestHeaders().getFirst("X-Pem"));
                } catch (RuntimeException e) {
                    error(exchange, 500, 1003);
                    return;
                }
                String clientKey = client.has("key") ? client.get("key").getAsString() : "";
                boolean forceKey = client.has("mode") && client.get("mode").getAsInt() == 1;
                if (!clientKey.isEmpty() && !(forceKey ? contains(accounts.getAsJsonArray("forceKeys"), clientKey) : isAppId(accounts, clientKey))) {
                    error(exchange, 500, forceKey ? 1009 : 1008);
                    return;
                }
                freeOnly = clientKey.isEmpty();
            }
            JsonObject all = read("servers.json").getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement server : all.getAsJsonArray("servers")) {
                JsonObject s = server.getAsJsonObject();
                if (s.get("type").getAsInt() == type && (!freeOnly || "FREE".equals(s.get("status").getAsString()))) {
                    list.add(s);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("version", all.get("version"));
            answer.add("servers", list);
            send(exchange, 200, answer);
            return;
        }
        error(exchange, 404, 404);
    }

    /** Header value = Base64 of a PEM block whose body is the Base64 of the client's JSON. */
    private static JsonObject readPem(String header) {
        String pem = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8);
        StringBuilder body = new StringBuilder();
        for (String line : pem.split("\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        return JsonParser.parseString(new String(Base64.getDecoder().decode(body.toString()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static boolean isAppId(JsonObject accounts, String appId) {
        for (Map.Entry<String, JsonElement> code : accounts.getAsJsonObject("codes").entrySet()) {
            if (appId.equals(code.getValue().getAsJsonObject().get("appId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (value.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private void error(HttpExchange exchange, int status, int error) throws IOException {
        send(exchange, status, "application/json", "{\"status\":0,\"error\":" + error + "}");
    }

    private void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json", gson.toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

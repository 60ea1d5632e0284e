/*
 * Stands in for the SDK's HTTP server: the "/v1/" API that VelvonexHttpHelper (through RequestApi)
 * and the web bridge post to. It runs in-process on 127.0.0.1 with the JDK HttpServer and Gson,
 * keeps all state in memory and reads its content from server_data.json beside this file.
 * Usage: SdkServer server = SdkServer.start(18080, paySign); ... server.stop();
 */
package com.velvonex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class SdkServer {

    /** Parts covered by the signature, in the order UrlParamsUtil.getSign appends them. */
    private static final String[] SIGNED_PARTS = {"account_cancel", "analysis_data", "appointment",
            "channel_platform", "channel_product", "clicks", "custom", "device", "extend", "facebook",
            "feedback", "game", "game_activity", "game_product", "message", "order", "other",
            "payments_channel", "redemption", "role", "time", "user", "verify"};
    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList(
            "share/info", "android/setTokenByAndroid", "android/getTokenByAndroid", "token"));
    private static final String DATA_FILE = "server_data.json";
    private static final String DATA_PATH = "stubs/com/velvonex/stub/server/" + DATA_FILE;
    static final String UPLOAD_PREFIX = "upload/";
    static final String FILE_PREFIX = "files/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String paySign;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final AccountHandlers accounts;
    private final GameHandlers game;

    private SdkServer(HttpServer http, ExecutorService executor, String paySign, JsonObject data) {
        this.http = http;
        this.executor = executor;
        this.paySign = paySign;
        this.accounts = new AccountHandlers(paySign);
        this.game = new GameHandlers(data, accounts, baseUrl());
        accounts.register(routes);
        game.register(routes);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static SdkServer start(int port, String paySign) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sdk-server");
                t.setDaemon(true);
                return t;
            });
            SdkServer server = new SdkServer(http, executor, paySign, loadData());
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- public methods for tests and the start example ----

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18080/v1/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    /** The uid behind a session id issued by authorize/, or null. The game reports it with flag 103. */
    public synchronized String sessionToUid(String sessionId) {
        return accounts.sessionToUid(sessionId);
    }

    /** Last code issued for (e-mail or tel, api_action), like an outbox; null if none is pending. */
    public synchronized String lastCode(String target, String action) {
        return accounts.lastCode(target, action);
    }

    public synchronized void setVip(String uid, boolean vip) {
        accounts.setVip(uid, vip);
    }

    public synchronized void setMaliciousRefunds(String uid, boolean malicious) {
        accounts.setMaliciousRefunds(uid, malicious);
    }

    /** web_pay_status answered by order/fetchAllPayments/ ("0" = native store pay, the default). */
    public synchronized void setWebPayStatus(String status) {
        game.setWebPayStatus(status);
    }

    /** Maps a game product id to the store product id for a payments channel ("8" = Google). */
    public synchronized void mapProduct(String channelId, String gameProductId, String storeProductId) {
        game.mapProduct(channelId, gameProductId, storeProductId);
    }

    /**
     * Decides which store purchase tokens are genuine (what the store would confirm). Without one,
     * every purchase is refused.
     */
    public synchronized void setPurchaseVerifier(Predicate<String> verifier) {
        game.setPurchaseVerifier(verifier);
    }

    /** The stored order (order_sn, uid, product, amount, purchase_token, grants …), or null. */
    public synchronized JsonObject order(String orderSn) {
        return game.order(orderSn);
    }

    /** A support agent's reply in the user's ticket; sets the unread flag. */
    public synchronized void supportReply(String uid, String text) {
        game.supportReply(uid, text);
    }

    /** Adds a popup (id, type, status, content) to tips/message/list of a scene: 1 after login, 2 after a payment. */
    public synchronized void addTip(int sense, JsonObject tip) {
        game.addTip(sense, tip);
    }

    /** Serves share/info for this id: type (1 Facebook, 2 Twitter) and settings (title, image, link, content_type …). */
    public synchronized void putShare(String id, JsonObject share) {
        game.putShare(id, share);
    }

    /** Bodies received by log and firebase_log, oldest first, each with an added "endpoint" key. */
    public synchronized List<JsonObject> events() {
        return game.events();
    }

    /** Decoded feedback texts sent through sendGameFeedback by this uid ("" = logged out). */
    public synchronized List<String> feedback(String uid) {
        return game.feedback(uid);
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.startsWith("/v1/") ? path.substring(4) : "";
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method) && route.startsWith(UPLOAD_PREFIX)) {
                receiveUpload(exchange, route.substring(UPLOAD_PREFIX.length()), body);
            } else if ("GET".equals(method) && route.startsWith(FILE_PREFIX)) {
                serveFile(exchange, route.substring(FILE_PREFIX.length()));
            } else if ("POST".equals(method) && routes.containsKey(route)) {
                String text = new String(body, StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8",
                        dispatch(route, text).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject dispatch(String route, String text) {
        JsonObject body;
        try {
            body = "token".equals(route) ? parseForm(text) : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("bad request");
        }
        if (!UNSIGNED.contains(route) && !signatureValid(body)) {
            return fail("sign error");
        }
        return routes.get(route).apply(new Req(body));
    }

    private void receiveUpload(HttpExchange exchange, String slot, byte[] bytes) throws IOException {
        boolean stored;
        synchronized (this) {
            stored = game.storeUpload(slot, bytes);
        }
        send(exchange, stored ? 200 : 404, "text/plain", new byte[0]);
    }

    private void serveFile(HttpExchange exchange, String slot) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = game.uploadedBytes(slot);
            type = game.uploadedType(slot);
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject parseForm(String text) {
        JsonObject form = new JsonObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.addProperty(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- signature ----

    /**
     * Rebuilds the client's sign string from the parts as sent. Both Gson escaping styles are
     * tried, since the client's Model may or may not escape HTML characters.
     */
    private boolean signatureValid(JsonObject body) {
        JsonElement sign = body.get("sign");
        if (sign == null || !sign.isJsonPrimitive()) {
            return false;
        }
        String expected = sign.getAsString();
        return expected.equalsIgnoreCase(md5(signString(body, new Gson())))
                || expected.equalsIgnoreCase(md5(signString(body, new GsonBuilder().disableHtmlEscaping().create())));
    }

    private String signString(JsonObject body, Gson gson) {
        StringBuilder sb = new StringBuilder();
        for (String name : SIGNED_PARTS) {
            JsonElement part = body.get(name);
            if (part == null || part.isJsonNull()) {
                continue;
            }
            String text = "appointment".equals(name) && part.isJsonPrimitive() ? part.getAsString() : gson.toJson(part);
            if ("appointment".equals(name) && text.isEmpty()) {
                continue;
            }
            sb.append('&').append(name).append('=').append(text);
        }
        sb.append('&').append(paySign);
        return sb.substring(1);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data file ----

    private static JsonObject loadData() throws IOException {
        InputStream in = SdkServer.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            in = Files.newInputStream(Paths.get(DATA_PATH));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- replies ----

    static JsonObject reply(Object ret, String msg, JsonElement content) {
        JsonObject reply = new JsonObject();
        if (ret instanceof Number) {
            reply.addProperty("ret", (Number) ret);
        } else {
            reply.addProperty("ret", String.valueOf(ret));
        }
        reply.addProperty("msg", msg);
        if (content != null) {
            reply.add("content", content);
        }
        return reply;
    }

    static JsonObject ok(JsonElement content) {
        return reply(1, "success", content);
    }

    static JsonObject fail(String msg) {
        return reply(0, msg, null);
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /** A request body with lenient readers for its parts. */
    static final class Req {
        final JsonObject body;

        Req(JsonObject body) {
            this.body = body;
        }

        JsonObject part(String name) {
            JsonElement part = body.get(name);
            return part != null && part.isJsonObject() ? part.getAsJsonObject() : new JsonObject();
        }

        String top(String key) {
            return text(body, key);
        }

        String str(String part, String key) {
            return text(part(part), key);
        }

        int num(String part, String key, int fallback) {
            try {
                return Integer.parseInt(str(part, key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        JsonArray arr(String part, String key) {
            JsonElement value = part(part).get(key);
            return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
        }

        static String text(JsonObject object, String key) {
            JsonElement value = object.get(key);
            return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
        }
    }
}

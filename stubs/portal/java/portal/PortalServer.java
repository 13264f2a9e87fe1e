/*
 * A stand-in for the school portal's HTTP API, for local runs and tests. It is NOT the real portal.
 *
 * It serves the data of one JSON document read at start (see ../../school.json):
 *   "users"       - login records: user_name, password, user_type plus the fields the app reads
 *                   after login (id, studentId, fullName, ...);
 *   "publicPaths" - optional path prefixes answered without a token (the registration screens);
 *   "paths"       - maps a request path ("/api/documents", "/api/get/messages/daily/7") to the
 *                   JSON value a GET of that path answers.
 * Every "{base}" in the document is replaced with url(), so links point at this server, which
 * serves them from the "files" folder beside the document. The work is generic: GET reads and
 * filters, POST/PUT append (or merge into an object), DELETE removes by id. Changes live in memory.
 *
 * Every answer is {"statusCode": int, "message": string (optional), "data": any} with the same
 * HTTP status; a request without the Bearer token of a signed-in user answers 401.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PortalServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json";
    /** A message sent to a room joins the list its GET path reads: /api/send/X -> /api/get/X. */
    private static final Pattern SEND_MESSAGE = Pattern.compile("/api/send/(messages/(?:daily|medical|group)/([^/]+))");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path filesDir;
    private final JsonArray users;
    private final JsonObject paths;
    private final List<String> publicPaths = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private record Reply(int status, String message, JsonElement data) {
    }

    private PortalServer(HttpServer server, Path document) throws IOException {
        this.server = server;
        this.filesDir = document.toAbsolutePath().getParent().resolve("files");
        String text = Files.readString(document, StandardCharsets.UTF_8).replace("{base}", url());
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        this.users = root.has("users") ? root.getAsJsonArray("users") : new JsonArray();
        this.paths = root.has("paths") ? root.getAsJsonObject("paths") : new JsonObject();
        if (root.has("publicPaths")) {
            for (JsonElement prefix : root.getAsJsonArray("publicPaths")) {
                publicPaths.add(normalise(prefix.getAsString()));
            }
        }
    }

    /** Serves the document on 127.0.0.1 at the port (0 picks a free one). */
    public static PortalServer start(int port, Path document) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        PortalServer portal;
        try {
            portal = new PortalServer(server, document);
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        server.createContext("/", portal::handle);
        server.setExecutor(portal.executor);
        server.start();
        return portal;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port] [document path]; defaults 8080 and stubs/portal/school.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path document = Paths.get(args.length > 1 ? args[1] : "stubs/portal/school.json");
        PortalServer portal = start(port, document);
        System.out.println(portal.url());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = normalise(exchange.getRequestURI().getPath());
            if (path.startsWith("/files/")) {
                serveFile(exchange, method, path.substring("/files/".length()));
                return;
            }
            Reply reply;
            try {
                JsonObject body = readBody(exchange);
                Map<String, String> query = decodePairs(exchange.getRequestURI().getRawQuery());
                reply = answer(method, path, query, body, bearerToken(exchange));
            } catch (JsonParseException | IllegalStateException e) {
                reply = new Reply(400, "Malformed body", null);
            } catch (RuntimeException e) {
                reply = new Reply(500, "Server error: " + e, null);
            }
            sendJson(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String method, String name) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) {
            sendJson(exchange, new Reply(405, "Method not allowed", null));
            return;
        }
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")) {
            sendJson(exchange, new Reply(400, "Bad file name", null));
            return;
        }
        Path file = filesDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            sendJson(exchange, notFound());
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file), method.equals("HEAD"));
    }

    private void sendJson(HttpExchange exchange, Reply reply) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("statusCode", reply.status());
        if (reply.message() != null) {
            envelope.addProperty("message", reply.message());
        }
        if (reply.data() != null) {
            envelope.add("data", reply.data());
        }
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        send(exchange, reply.status(), JSON_TYPE, bytes, exchange.getRequestMethod().equalsIgnoreCase("HEAD"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes, boolean headOnly) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, headOnly ? -1 : bytes.length);
        if (!headOnly) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Reads a JSON object or form-encoded body (told apart by its first character) into an object. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject form = new JsonObject();
        decodePairs(text).forEach(form::addProperty);
        return form;
    }

    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return pairs;
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** Collapses repeated slashes and drops a trailing one: "/api/states//3/" -> "/api/states/3". */
    private static String normalise(String path) {
        String clean = (path == null ? "" : path).replaceAll("/{2,}", "/");
        while (clean.length() > 1 && clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return clean.startsWith("/") ? clean : "/" + clean;
    }

    // ---- API rules (all data access is synchronized on this server) ----

    private synchronized Reply answer(String method, String path, Map<String, String> query, JsonObject body, String token) {
        if (method.equals("POST") && path.equals("/api/login")) {
            return login(body);
        }
        if (method.equals("DELETE") && path.equals("/api/logout")) {
            if (token != null) {
                sessions.remove(token);
            }
            return new Reply(200, "Logged out", null);
        }
        JsonObject user = token == null ? null : sessions.get(token);
        if (user == null && !isPublic(path)) {
            return new Reply(401, "Unauthenticated", null);
        }
        return switch (method) {
            case "GET", "HEAD" -> get(path, query);
            case "POST", "PUT" -> store(path, body, user);
            case "DELETE" -> delete(path, body);
            default -> new Reply(405, "Method not allowed", null);
        };
    }

    private Reply login(JsonObject body) {
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (sameText(user, body, "user_name") && sameText(user, body, "password") && sameText(user, body, "user_type")) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                String token = HexFormat.of().formatHex(bytes);
                sessions.put(token, user);
                JsonObject data = user.deepCopy();
                data.remove("password");
                data.addProperty("accessToken", token);
                return ok(data);
            }
        }
        return new Reply(400, "Invalid credentials", null);
    }

    /** Answers the value stored under the path; query parameters filter the lists in it. */
    private Reply get(String path, Map<String, String> query) {
        JsonElement stored = paths.get(path);
        if (stored == null) {
            return notFound();
        }
        JsonElement copy = stored.deepCopy();
        if (copy.isJsonArray()) {
            filter(copy.getAsJsonArray(), query);
        } else if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : copy.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonArray()) {
                    filter(field.getValue().getAsJsonArray(), query);
                }
            }
        }
        return ok(copy);
    }

    /** Keeps the items whose field equals each parameter; a parameter no item has as a field is ignored. */
    private static void filter(JsonArray list, Map<String, String> query) {
        for (Map.Entry<String, String> param : query.entrySet()) {
            boolean named = false;
            for (JsonElement item : list) {
                named |= item.isJsonObject() && item.getAsJsonObject().has(param.getKey());
            }
            if (!named) {
                continue;
            }
            for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
                if (!param.getValue().equals(text(field(it.next(), param.getKey())))) {
                    it.remove();
                }
            }
        }
    }

    /** Appends the body to the list under the path (merges it into a stored object) and answers the result. */
    private Reply store(String path, JsonObject body, JsonObject user) {
        JsonObject item = body.deepCopy();
        String target = path;
        Matcher message = SEND_MESSAGE.matcher(path);
        if (message.matches()) {
            target = "/api/get/" + message.group(1);
            JsonPrimitive room = idValue(message.group(2));
            if (user != null && user.has("id")) {
                putIfAbsent(item, "sentFrom", user.get("id"));
                putIfAbsent(item, "from", user.get("id"));
            }
            putIfAbsent(item, "sentTo", room);
        }
        JsonElement stored = paths.get(target);
        if (stored != null && stored.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                stored.getAsJsonObject().add(field.getKey(), field.getValue());
            }
            return ok(stored.deepCopy());
        }
        JsonArray list = stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray();
        paths.add(target, list);
        if (!item.has("id")) {
            item.addProperty("id", nextId(list));
        }
        list.add(item);
        return ok(list.deepCopy());
    }

    /**
     * Removes the item the request names: the last path segment as an id in the parent path's list
     * (DELETE /api/messages/group/5), or an id field of the body ("id", "groupId", "student_id", ...)
     * in the list at the path or its parent. Answers the remaining list.
     */
    private Reply delete(String path, JsonObject body) {
        int cut = path.lastIndexOf('/');
        String parent = cut > 0 ? path.substring(0, cut) : "/";
        List<String> ids = new ArrayList<>();
        ids.add(path.substring(cut + 1));
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            String key = field.getKey();
            if ((key.equals("id") || key.endsWith("Id") || key.endsWith("_id")) && text(field.getValue()) != null) {
                ids.add(text(field.getValue()));
            }
        }
        for (String listPath : new String[] {parent, path}) {
            JsonElement stored = paths.get(listPath);
            if (stored == null || !stored.isJsonArray()) {
                continue;
            }
            for (String id : ids) {
                for (Iterator<JsonElement> it = stored.getAsJsonArray().iterator(); it.hasNext(); ) {
                    if (id.equals(text(field(it.next(), "id")))) {
                        it.remove();
                        return ok(stored.deepCopy());
                    }
                }
            }
        }
        return notFound();
    }

    private boolean isPublic(String path) {
        for (String prefix : publicPaths) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                return true;
            }
        }
        return false;
    }

    // ---- JSON helpers ----

    private static Reply ok(JsonElement data) {
        return new Reply(200, null, data);
    }

    private static Reply notFound() {
        return new Reply(404, "Not found", null);
    }

    private static JsonElement field(JsonElement item, String name) {
        return item.isJsonObject() ? item.getAsJsonObject().get(name) : null;
    }

    /** The value of a primitive as a string ("5" for 5), or null for anything else. */
    private static String text(JsonElement value) {
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static boolean sameText(JsonObject a, JsonObject b, String name) {
        String value = text(a.get(name));
        return value != null && value.equals(text(b.get(name)));
    }

    private static void putIfAbsent(JsonObject item, String name, JsonElement value) {
        if (!item.has(name) || item.get(name).isJsonNull()) {
            item.add(name, value);
        }
    }

    private static JsonPrimitive idValue(String id) {
        try {
            return new JsonPrimitive(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(id);
        }
    }

    private static long nextId(JsonArray list) {
        long max = 0;
        for (JsonElement item : list) {
            try {
                String id = text(field(item, "id"));
                max = id == null ? max : Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException e) {
                // Ids that are not integers take no part in numbering.
            }
        }
        return max + 1;
    }
}

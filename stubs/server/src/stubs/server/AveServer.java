/*
 * STAND-IN: a plain stand-in for the metering data server that the app signs in to. It is not the
 * real server; it answers the app's calls from a JSON data file (stubs/server/data.json), for
 * development and tests only.
 *
 * Start: java ... stubs.server.AveServer [port (8080)] [data file (stubs/server/data.json)]
 * Tests: AveServer server = AveServer.start(0, Paths.get("stubs/server/data.json"));
 *        ... server.getPort() ...; server.stop();
 *
 * How the parts fit (for the per-area files that extend it):
 *
 * - Data: the data file is read afresh by every start() into a mutable Jackson tree, data().
 *   Each area keeps its items in arrays under its own top-level keys (list(key) gives the items,
 *   array(key) the array itself, created when missing). Handlers may change the trees; the
 *   changes live as long as this server instance and are never written back to the file.
 *
 * - Routes: route(path, handler) maps an exact path (e.g. "/api/getRegions.rails", no query) to
 *   a Handler. The Request gives the method, the parameters (query string and form-urlencoded
 *   POST body, merged, UTF-8), the headers, the session and its user, and this server.
 *   What a handler returns becomes the reply:
 *     a Jackson tree, POJO, Map or List  -> JSON (dates as "yyyy-MM-dd'T'HH:mm:ss", local time),
 *     a String                           -> text/plain, as it is (text/html when it starts
 *                                           with "<!DOCTYPE html>"),
 *     a byte[]                           -> application/octet-stream,
 *     null                               -> {"success":true}  (same as ok()).
 *   An exception thrown by a handler becomes HTTP 500 with {"success":false,"message":...}.
 *   Handlers run one at a time (under this server's lock), so they read and change the data
 *   without further locking; a test that changes data() while the app is calling does so in
 *   synchronized (server) { ... }. Routes are registered only from the constructor's block.
 *
 * - Sessions: logon.rails opens a Session (openSession). Every route needs the "sessionId"
 *   parameter of an open session unless it is registered with another Access:
 *     Access.SESSION          (default) unknown or closed session -> {"success":false,"message":"Invalid session."}
 *     Access.OPEN             no check; the request still carries the session when a valid id is given
 *     Access.SESSION_IF_GIVEN no check without a "sessionId" parameter; checked when it is there
 *   sessions() lists the open sessions in log-on order; closeSession(id) closes one.
 *
 * - Lists: page(request, items) answers {"PageItems":[...],"Count":n,"TotalCount":m} after
 *   filterAndSort(request, items), which honours the "filter" JSON parameter (field -> value,
 *   case-insensitive equality of the field's text, empty values ignored; {"@or":"","":"q"} is a
 *   text search for q in any field), "sort" (field name) and "dir" (ASC/DESC); then "start" and
 *   "limit" cut the page. Keys that an area maps itself are passed as ignoredKeys (read them
 *   with filter(request)) and the area pre-filters the items before calling page().
 *
 * - A new area: write a file
 *       final class XxxApi {
 *           static void register(AveServer server) {
 *               server.route("/api/getXxx.rails", r -> server.page(r, server.list("xxx")));
 *           }
 *       }
 *   add its data under its own key(s) in data.json, and add ONE line "XxxApi.register(this);" in
 *   the block marked "areas register here" in the constructor below.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AveServer {

    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** Who may call a route. */
    public enum Access { SESSION, OPEN, SESSION_IF_GIVEN }

    /** Answers one path; see the file comment for what the return value becomes. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** An open session: opened by logon.rails, closed by logOff.rails or closeSession. */
    public static final class Session {
        public final String id;
        public final ObjectNode user;
        public final String client;
        public final String clientVersion;
        public final Date logOnTime;
        public volatile Date lastAccess;

        Session(String id, ObjectNode user, String client, String clientVersion, Date logOnTime) {
            this.id = id;
            this.user = user;
            this.client = client;
            this.clientVersion = clientVersion;
            this.logOnTime = logOnTime;
            this.lastAccess = logOnTime;
        }
    }

    private static final class Route {
        final Access access;
        final Handler handler;

        Route(Access access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path dataFile;
    private final ObjectNode data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private boolean verbose;

    private AveServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        mapper.setDateFormat(new SimpleDateFormat(DATE_PATTERN));
        JsonNode root = mapper.readTree(dataFile.toFile());
        if (!(root instanceof ObjectNode))
            throw new IOException("The data file must hold a JSON object: " + dataFile);
        data = (ObjectNode) root;

        // ---- areas register here: one line per area ----
        CoreApi.register(this);
        PlacesApi.register(this);
        PlaceDetailApi.register(this);
        AlarmsApi.register(this);
        ExportsApi.register(this);
        ReadingApi.register(this);
        EventsApi.register(this);
        BalanceApi.register(this);
        DataPumpsApi.register(this);
        SourceDataApi.register(this);
        DiagnosticsApi.register(this);
        CommTestApi.register(this);
        // ---- end of area registrations ----

        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::exchange);
        httpServer.start();
    }

    /** Starts a server on the port (0 = a free one) with a fresh copy of the data file. */
    public static AveServer start(int port, Path dataFile) throws IOException {
        return new AveServer(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        AveServer server = start(port, file);
        server.verbose = true;
        System.out.println("Data server stand-in on http://127.0.0.1:" + server.getPort() + " with " + file);
        Thread.currentThread().join();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ routes

    public void route(String path, Handler handler) {
        route(path, Access.SESSION, handler);
    }

    public void route(String path, Access access, Handler handler) {
        if (routes.put(path, new Route(access, handler)) != null)
            throw new IllegalStateException("Route registered twice: " + path);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream body = exchange.getRequestBody()) {
                parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            if (verbose)
                System.out.println(exchange.getRequestMethod() + " " + path + " " + params.keySet());

            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "Not found: " + path);
                return;
            }
            Request request = new Request(this, exchange, path, params);
            Object result;
            int status = 200;
            try {
                synchronized (this) {
                    String sessionId = request.param("sessionId");
                    Session session = sessionId == null ? null : sessions.get(sessionId);
                    if (session != null) {
                        session.lastAccess = new Date();
                        request.session = session;
                    }
                    boolean check = route.access == Access.SESSION
                            || (route.access == Access.SESSION_IF_GIVEN && sessionId != null);
                    result = check && session == null ? fail("Invalid session.") : route.handler.handle(request);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                status = 500;
                result = fail(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            }
            send(exchange, status, result);
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "Stand-in failure: " + ex);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, Object result) throws IOException {
        byte[] bytes;
        String type;
        if (result == null)
            result = ok();
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            type = "application/octet-stream";
        } else if (result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            type = ((String) result).startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        } else {
            bytes = mapper.writeValueAsBytes(result);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return text; // a stray '%' that is no escape stays as it is
        }
    }

    // ------------------------------------------------------------------ replies

    public static ObjectNode ok() {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("success", true);
        return node;
    }

    public static ObjectNode fail(String message) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("success", false);
        node.put("message", message);
        return node;
    }

    // ------------------------------------------------------------------ data

    public ObjectMapper mapper() {
        return mapper;
    }

    /** The whole data tree (the data file's root object). */
    public ObjectNode data() {
        return data;
    }

    /** The directory of the data file; files served by the stand-in lie beside it. */
    public Path dataDir() {
        Path parent = dataFile.toAbsolutePath().getParent();
        return parent != null ? parent : Paths.get(".");
    }

    /** The array under a top-level key, created empty when missing. */
    public ArrayNode array(String key) {
        JsonNode node = data.get(key);
        if (node instanceof ArrayNode)
            return (ArrayNode) node;
        return data.putArray(key);
    }

    /** The objects of the array under a top-level key (the data's own objects, not copies). */
    public List<ObjectNode> list(String key) {
        List<ObjectNode> items = new ArrayList<>();
        JsonNode node = data.get(key);
        if (node != null)
            for (JsonNode item : node)
                if (item instanceof ObjectNode)
                    items.add((ObjectNode) item);
        return items;
    }

    /** The first object under key whose field's text equals value, or null. */
    public ObjectNode find(String key, String field, String value) {
        for (ObjectNode item : list(key))
            if (text(item.get(field)).equals(value))
                return item;
        return null;
    }

    /** One more than the largest int of field among the objects under key (1 for none). */
    public int nextId(String key, String field) {
        int max = 0;
        for (ObjectNode item : list(key))
            max = Math.max(max, item.path(field).asInt());
        return max + 1;
    }

    /** A field by its exact name, else by its name ignoring case; null when there is none. */
    public static JsonNode field(ObjectNode item, String name) {
        JsonNode value = item.get(name);
        if (value != null)
            return value;
        for (Iterator<String> names = item.fieldNames(); names.hasNext(); ) {
            String candidate = names.next();
            if (candidate.equalsIgnoreCase(name))
                return item.get(candidate);
        }
        return null;
    }

    /** The text of a value node; "" for null, missing and container nodes. */
    public static String text(JsonNode node) {
        return node == null || node.isNull() || node.isContainerNode() ? "" : node.asText();
    }

    // ------------------------------------------------------------------ dates

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /** Parses "yyyy-MM-dd'T'HH:mm:ss" (local time); null or "" gives null. */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty())
            return null;
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(text);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Invalid date: " + text);
        }
    }

    public static String now() {
        return formatDate(new Date());
    }

    // ------------------------------------------------------------------ sessions

    public synchronized Session openSession(ObjectNode user, String client, String clientVersion) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes)
            id.append(String.format("%02x", b));
        Session session = new Session(id.toString(), user, client, clientVersion, new Date());
        sessions.put(session.id, session);
        return session;
    }

    public synchronized boolean closeSession(String id) {
        return id != null && sessions.remove(id) != null;
    }

    /** The open session with this id, or null. */
    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** The open sessions in log-on order (a copy). */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    // ------------------------------------------------------------------ lists

    /** The "filter" parameter as an object; empty when absent or "". */
    public ObjectNode filter(Request r) {
        String text = r.param("filter");
        if (text == null || text.trim().isEmpty() || text.equals("null"))
            return mapper.createObjectNode();
        try {
            JsonNode node = mapper.readTree(text);
            if (node instanceof ObjectNode)
                return (ObjectNode) node;
        } catch (IOException ex) {
            // reported below
        }
        throw new IllegalArgumentException("Invalid filter: " + text);
    }

    /**
     * Keeps the items that pass the filter (keys in ignoredKeys are left to the caller) and sorts
     * them by "sort"/"dir". Returns a new list of the same objects.
     */
    public List<ObjectNode> filterAndSort(Request r, List<ObjectNode> items, String... ignoredKeys) {
        ObjectNode filter = filter(r);
        for (String key : ignoredKeys)
            filter.remove(key);
        boolean textSearch = filter.has("@or") && text(filter.get("@or")).isEmpty();
        String query = textSearch ? text(filter.get("")).trim().toLowerCase(Locale.ROOT) : "";
        filter.remove("@or");
        filter.remove("");

        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode item : items) {
            if (matches(item, filter) && (query.isEmpty() || contains(item, query)))
                result.add(item);
        }

        String sort = r.param("sort");
        if (sort != null && !sort.isEmpty() && !sort.equals("null")) {
            Comparator<ObjectNode> order = (a, b) -> compare(field(a, sort), field(b, sort));
            if ("DESC".equalsIgnoreCase(r.param("dir")))
                order = order.reversed();
            result.sort(order);
        }
        return result;
    }

    /** filterAndSort, then the page from "start" with at most "limit" items (all when limit <= 0). */
    public ObjectNode page(Request r, List<ObjectNode> items, String... ignoredKeys) {
        List<ObjectNode> all = filterAndSort(r, items, ignoredKeys);
        int start = Math.max(0, r.intParam("start", 0));
        int limit = r.intParam("limit", 0);
        int end = limit > 0 ? Math.min(all.size(), start + limit) : all.size();
        ObjectNode page = mapper.createObjectNode();
        ArrayNode pageItems = page.putArray("PageItems");
        for (int i = start; i < end; i++)
            pageItems.add(all.get(i).deepCopy());
        page.put("Count", pageItems.size());
        page.put("TotalCount", all.size());
        return page;
    }

    private static boolean matches(ObjectNode item, ObjectNode filter) {
        for (Iterator<Map.Entry<String, JsonNode>> it = filter.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            String wanted = text(entry.getValue());
            if (wanted.isEmpty())
                continue;
            JsonNode value = field(item, entry.getKey());
            if (value == null || !text(value).equalsIgnoreCase(wanted))
                return false;
        }
        return true;
    }

    private static boolean contains(ObjectNode item, String query) {
        for (JsonNode value : item)
            if (text(value).toLowerCase(Locale.ROOT).contains(query))
                return true;
        return false;
    }

    private static int compare(JsonNode a, JsonNode b) {
        if (a != null && b != null && a.isNumber() && b.isNumber())
            return Double.compare(a.asDouble(), b.asDouble());
        return String.CASE_INSENSITIVE_ORDER.compare(text(a), text(b));
    }
}

/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). One request
 * as a handler sees it.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class Request {

    private final AveServer server;
    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> params;
    AveServer.Session session;

    Request(AveServer server, HttpExchange exchange, String path, Map<String, String> params) {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        this.params = params;
    }

    public AveServer server() {
        return server;
    }

    /** The server's data tree (same as server().data()). */
    public ObjectNode data() {
        return server.data();
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return path;
    }

    /** Query string and form body parameters, decoded as UTF-8 (the body wins on equal names). */
    public Map<String, String> params() {
        return params;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter's value, or null when it is not there. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String defaultValue) {
        String value = params.get(name);
        return value != null ? value : defaultValue;
    }

    /** The parameter as an int; 0 when missing or empty. */
    public int intParam(String name) {
        return intParam(name, 0);
    }

    /** The parameter as an int; the default when missing, empty or "null". */
    public int intParam(String name, int defaultValue) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty() || value.equals("null"))
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid " + name + ": " + value);
        }
    }

    /** "true" (any case) gives true, anything else false. */
    public boolean boolParam(String name) {
        return Boolean.parseBoolean(params.get(name));
    }

    /** The parameter as a date ("yyyy-MM-dd'T'HH:mm:ss"); null when missing or empty. */
    public Date dateParam(String name) {
        return AveServer.parseDate(params.get(name));
    }

    /** A comma-separated parameter ("3,7") as its trimmed, non-empty parts. */
    public List<String> listParam(String name) {
        List<String> parts = new ArrayList<>();
        String value = params.get(name);
        if (value != null)
            for (String part : value.split(","))
                if (!part.trim().isEmpty())
                    parts.add(part.trim());
        return parts;
    }

    public List<Integer> intListParam(String name) {
        List<Integer> ids = new ArrayList<>();
        for (String part : listParam(name)) {
            try {
                ids.add(Integer.parseInt(part));
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid " + name + ": " + param(name));
            }
        }
        return ids;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The open session named by "sessionId", or null. */
    public AveServer.Session session() {
        return session;
    }

    public String sessionId() {
        return session != null ? session.id : null;
    }

    /** The signed-in user's object from data "users" (the data's own object), or null. */
    public ObjectNode user() {
        return session != null ? session.user : null;
    }
}

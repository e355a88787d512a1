/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The system
 * event log (data key "events", objects with the fields of the app's EventLogEntry model, without
 * timeGeneratedRelative, which is worked out on each reply) and the connected users, which are
 * the open sessions of this server.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class EventsApi {

    /** EventLogEntryType values (entryType). */
    private static final int ENTRY_TYPE_ERROR = 0;
    private static final int ENTRY_TYPE_WARNING = 4;

    /** EventLogViewType values (the "type" parameter). */
    private static final int VIEW_SECURITY = 1;
    private static final int VIEW_USER = 2;
    private static final int VIEW_SYSTEM = 3;
    private static final int VIEW_ERRORS = 4;
    private static final int VIEW_CUSTOM = 5;

    private EventsApi() {
    }

    static void register(AveServer server) {
        // POST dateFrom, dateTo, type, eventId, start, limit, filter, dir, sort
        server.route("/api/getSystemEvents.rails", EventsApi::getSystemEvents);
        // POST eventType, eventId, category, message, data, userName
        server.route("/api/saveSystemEvent.rails", EventsApi::saveSystemEvent);
        // POST filter, dir, sort; a bare array
        server.route("/api/getConnectedUsers.rails", EventsApi::getConnectedUsers);
        // POST encodedSessionIds (comma-separated)
        server.route("/api/disconnectUsers.rails", EventsApi::disconnectUsers);
    }

    private static Object getSystemEvents(Request r) {
        Date from = r.dateParam("dateFrom");
        Date to = r.dateParam("dateTo");
        int type = r.intParam("type");
        int eventId = r.intParam("eventId");
        Date now = new Date();

        List<ObjectNode> events = new ArrayList<>();
        for (ObjectNode event : r.server().list("events")) {
            Date generated = AveServer.parseDate(AveServer.text(event.get("timeGenerated")));
            if (from != null && (generated == null || generated.before(from)))
                continue;
            if (to != null && (generated == null || !generated.before(to)))
                continue;
            if (!isOfType(event, type, eventId))
                continue;
            ObjectNode copy = event.deepCopy();
            copy.put("timeGeneratedRelative", relative(generated, now));
            events.add(copy);
        }
        return r.server().page(r, events);
    }

    private static boolean isOfType(ObjectNode event, int type, int eventId) {
        String eventType = AveServer.text(event.get("type"));
        int entryType = event.path("entryType").asInt(-1);
        switch (type) {
            case VIEW_SECURITY:
                return eventType.equalsIgnoreCase("Security");
            case VIEW_USER:
                return eventType.equalsIgnoreCase("User");
            case VIEW_SYSTEM:
                return eventType.equalsIgnoreCase("System");
            case VIEW_ERRORS:
                return entryType == ENTRY_TYPE_ERROR || entryType == ENTRY_TYPE_WARNING;
            case VIEW_CUSTOM:
                return event.path("eventId").asInt() == eventId;
            default:
                return true;
        }
    }

    /** Adds an entry written by a client; it is a user event, from the caller's client. */
    private static Object saveSystemEvent(Request r) {
        AveServer.Session session = r.session();
        ObjectNode event = r.server().array("events").addObject();
        event.put("eventId", r.intParam("eventId"));
        event.put("timeGenerated", AveServer.now());
        event.put("user", r.param("userName", ""));
        event.put("source", clientTypeDescription(session.client));
        event.put("machine", session.client);
        event.put("type", "User");
        event.put("entryType", r.intParam("eventType"));
        event.put("data", r.param("data", ""));
        event.put("message", r.param("message", ""));
        event.put("category", r.param("category", ""));
        return AveServer.ok();
    }

    private static Object getConnectedUsers(Request r) throws Exception {
        AveServer server = r.server();
        Date now = new Date();
        List<ObjectNode> users = new ArrayList<>();
        for (AveServer.Session session : server.sessions()) {
            ObjectNode account = session.user;
            ObjectNode user = server.mapper().createObjectNode();
            user.put("fullName", AveServer.text(account.get("fullName")));
            user.put("logOnName", AveServer.text(account.get("name")));
            user.put("email", AveServer.text(account.get("email")));
            user.put("phone", AveServer.text(account.get("phone")));
            user.put("comment", AveServer.text(account.get("comment")));
            user.put("lastAccessTimestamp", AveServer.formatDate(session.lastAccess));
            user.put("lastAccessRelative", relative(session.lastAccess, now));
            user.put("logOnTimestamp", AveServer.formatDate(session.logOnTime));
            user.put("lastClientVersion", session.clientVersion);
            user.put("systemRole", AveServer.text(account.get("systemRoleDescription")));
            user.put("internetRole", AveServer.text(account.get("internetRole")));
            user.put("clientType", clientType(session.client));
            user.put("clientTypeDescription", clientTypeDescription(session.client));
            user.put("encodedSessionId", encode(session.id));
            user.put("isItMe", session == r.session());
            users.add(user);
        }
        ArrayNode reply = server.mapper().createArrayNode();
        reply.addAll(server.filterAndSort(r, users));
        return reply;
    }

    private static Object disconnectUsers(Request r) throws Exception {
        AveServer server = r.server();
        List<String> encodedIds = r.listParam("encodedSessionIds");
        for (AveServer.Session session : server.sessions())
            if (encodedIds.contains(encode(session.id)))
                server.closeSession(session.id);
        return AveServer.ok();
    }

    /** The session id as other users see it: its SHA-256 in hex, so it cannot be used to call. */
    private static String encode(String sessionId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(sessionId.getBytes(StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        for (byte b : hash)
            text.append(String.format("%02x", b));
        return text.toString();
    }

    /** The ConnectedUser clientType for the "client" a session signed in with. */
    private static String clientType(String client) {
        String name = client == null ? "" : client.toLowerCase(Locale.ROOT);
        if (name.contains("droid"))
            return "AndroidClient";
        if (name.contains("mobile"))
            return "MobileClient";
        if (name.contains("web"))
            return "WebClient";
        if (name.contains("smart"))
            return "SmartClient";
        return client;
    }

    private static String clientTypeDescription(String client) {
        switch (clientType(client)) {
            case "AndroidClient":
                return "Android client";
            case "MobileClient":
                return "Mobile client";
            case "WebClient":
                return "Web client";
            case "SmartClient":
                return "Smart client";
            default:
                return client;
        }
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago"; "" without a date. */
    static String relative(Date date, Date now) {
        if (date == null)
            return "";
        long minutes = (now.getTime() - date.getTime()) / 60000;
        if (minutes < 1)
            return "just now";
        if (minutes < 60)
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24)
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }
}

/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). Sign-in,
 * sessions, password, version, the app download, the lookups loaded at sign-in and the system
 * info of the Home screen and the watchdog.
 *
 * Data keys read: version, configurationProfile, users, regions, servers, exportTypes,
 * exportTemplates, deviceTagGroups, connectionTypes, dealers, dashboardVariables,
 * dashboardDefaultFieldName, systemInfo, places, alarms, events, dataPumps.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CoreApi {

    /** ReadRequestStatus values by state, as the app's place views ask for them. */
    private static final List<Integer> READING_DONE = Arrays.asList(4, 5);
    private static final List<Integer> READING_FAILURE = Arrays.asList(6);

    /** EventLogEntryType.ENTRY_TYPE_ERROR */
    private static final int ENTRY_TYPE_ERROR = 0;

    private CoreApi() {
    }

    static void register(AveServer server) {
        server.route("/api/logon.rails", AveServer.Access.OPEN, CoreApi::logon);
        server.route("/api/logOff.rails", r -> {
            server.closeSession(r.sessionId());
            return AveServer.ok();
        });
        server.route("/api/extendSession.rails", r -> AveServer.ok());
        server.route("/api/changePassword.rails", CoreApi::changePassword);
        server.route("/api/getVersion.rails", AveServer.Access.OPEN, r -> AveServer.text(server.data().get("version")));
        server.route("/android/aveDroid.apk", AveServer.Access.OPEN,
                r -> Files.readAllBytes(server.dataDir().resolve("aveDroid.apk")));

        server.route("/api/getRegions.rails", r -> copy(server, "regions"));
        server.route("/api/getServers.rails", r -> copy(server, "servers"));
        server.route("/api/getExportTypes.rails", r -> copy(server, "exportTypes"));
        server.route("/api/getExportTemplateList.rails", r -> copy(server, "exportTemplates"));
        server.route("/api/getDeviceTagGroups.rails", r -> copy(server, "deviceTagGroups"));
        server.route("/api/getConnectionTypes.rails", r -> copy(server, "connectionTypes"));
        server.route("/api/getDealers.rails", r -> copy(server, "dealers"));
        server.route("/api/getVariablesForDashboard.rails", r -> {
            ObjectNode reply = server.mapper().createObjectNode();
            ArrayNode items = copy(server, "dashboardVariables");
            reply.set("Items", items);
            reply.put("Count", items.size());
            reply.put("DefaultFieldName", AveServer.text(server.data().get("dashboardDefaultFieldName")));
            return reply;
        });
        server.route("/api/getSystemInfo.rails", AveServer.Access.SESSION_IF_GIVEN, r -> systemInfo(server));
    }

    private static ArrayNode copy(AveServer server, String key) {
        return server.array(key).deepCopy();
    }

    private static Object logon(Request r) {
        AveServer server = r.server();
        String name = r.param("name", "");
        ObjectNode user = null;
        for (ObjectNode candidate : server.list("users"))
            if (!name.isEmpty() && AveServer.text(candidate.get("name")).equalsIgnoreCase(name))
                user = candidate;
        if (user == null || !AveServer.text(user.get("password")).equals(r.param("password", "")))
            return AveServer.fail("Invalid user name or password.");

        AveServer.Session session = server.openSession(user, r.param("client", ""), r.param("version", ""));

        ObjectNode info = server.mapper().createObjectNode();
        info.put("activeDirectoryAuthentication", user.path("activeDirectoryAuthentication").asBoolean());
        info.put("name", AveServer.text(user.get("name")));
        info.set("regionRoles", user.has("regionRoles") ? user.get("regionRoles").deepCopy() : server.mapper().createArrayNode());
        info.put("systemRoleDescription", AveServer.text(user.get("systemRoleDescription")));
        info.put("passwordExpired", user.path("passwordExpired").asBoolean());
        // the previous log-on; this one becomes the next reply's
        info.set("logOnHistory", user.get("logOnHistory") != null ? user.get("logOnHistory").deepCopy() : null);
        info.put("sessionId", session.id);
        info.put("email", AveServer.text(user.get("email")));
        user.put("logOnHistory", AveServer.formatDate(session.logOnTime));

        ObjectNode reply = server.mapper().createObjectNode();
        reply.put("success", true);
        reply.put("message", "");
        reply.put("configurationProfile", AveServer.text(server.data().get("configurationProfile")));
        reply.put("sessionId", session.id);
        reply.set("user", info);
        reply.set("enabledDocuments", user.has("enabledDocuments")
                ? user.get("enabledDocuments").deepCopy() : server.mapper().createObjectNode());
        return reply;
    }

    private static Object changePassword(Request r) {
        ObjectNode user = r.user();
        if (!AveServer.text(user.get("password")).equals(r.param("oldPassword", "")))
            return AveServer.fail("The old password is not correct.");
        user.put("password", r.param("newPassword", ""));
        user.put("passwordExpired", false);
        return AveServer.ok();
    }

    private static ObjectNode systemInfo(AveServer server) {
        ObjectNode info = server.mapper().createObjectNode();

        List<ObjectNode> places = server.list("places");
        int done = 0;
        int failed = 0;
        for (ObjectNode place : places) {
            int status = place.path("ReadRequestStatus").asInt(-1);
            if (READING_DONE.contains(status))
                done++;
            else if (READING_FAILURE.contains(status))
                failed++;
        }
        info.put("devicesCount", places.size());
        info.put("devicesReadingInProgress", places.size() - done - failed);
        info.put("devicesReadingCompleted", done);
        info.put("devicesFailures", failed);

        List<ObjectNode> servers = server.list("servers");
        int online = 0;
        for (ObjectNode s : servers)
            if (s.path("online").asBoolean())
                online++;
        info.put("serversCount", servers.size());
        info.put("serversOnline", online);
        info.put("serversOffline", servers.size() - online);

        int activeAlarms = 0;
        for (ObjectNode alarm : server.list("alarms"))
            if (!alarm.path("acknowledged").asBoolean())
                activeAlarms++;
        info.put("activeAlarms", activeAlarms);

        int errors = 0;
        for (ObjectNode event : server.list("events"))
            if (event.path("entryType").asInt(-1) == ENTRY_TYPE_ERROR)
                errors++;
        info.put("errors", errors);

        List<ObjectNode> pumps = server.list("dataPumps");
        int pumpsInError = 0;
        for (ObjectNode pump : pumps)
            if (pump.path("inError").asBoolean())
                pumpsInError++;
        info.put("dataPumpCount", pumps.size());
        info.put("dataPumpsInError", pumpsInError);

        Set<String> users = new HashSet<>();
        for (AveServer.Session session : server.sessions())
            users.add(AveServer.text(session.user.get("name")).toLowerCase());
        info.put("usersOnline", users.size());

        JsonNode data = server.data().path("systemInfo");
        ArrayNode rates = data.has("overallReadingSuccessRate")
                ? (ArrayNode) data.get("overallReadingSuccessRate").deepCopy() : server.mapper().createArrayNode();
        info.put("readingSuccessRate", rates.size() > 0 ? rates.get(rates.size() - 1).asInt() : 0);
        info.set("overallReadingSuccessRate", rates);
        info.put("commandsPerMinute", data.path("commandsPerMinute").asInt());
        info.put("operatingDataRowCount", data.path("operatingDataRowCount").asLong());
        info.put("masterDataRowCount", data.path("masterDataRowCount").asLong());
        return info;
    }
}

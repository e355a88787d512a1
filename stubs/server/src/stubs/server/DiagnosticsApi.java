/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). Diagnostics:
 * forced restart and update of servers, and the monitoring chart of one server. The servers list
 * itself (getServers.rails) is answered by CoreApi.
 *
 * Data keys read: servers, users (regionRoles), serverUpdateVersion (the version an update
 * installs), serverMonitoring ("ranges" by data range position: span and step in minutes;
 * "series": series name -> the server's field holding its current value).
 * Data key written: serverActions (one record per server and command: serverId, action, reason,
 * user, time).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DiagnosticsApi {

    /** RegionRoles.DIAGNOSTICS_MANAGEMENT */
    private static final long DIAGNOSTICS_MANAGEMENT = 1 << 16;

    private DiagnosticsApi() {
    }

    static void register(AveServer server) {
        // POST serversIds ("1,3"), reason; a restart brings the servers online
        server.route("/api/forceServersRestart.rails", r -> {
            for (ObjectNode s : command(r, "restart")) {
                s.put("online", true);
                s.put("lastRegistered", AveServer.now());
            }
            return AveServer.ok();
        });
        // POST serversIds, reason (the app calls the path with a trailing "?"); installs
        // serverUpdateVersion
        server.route("/api/forceServersUpdate.rails", r -> {
            for (ObjectNode s : command(r, "update"))
                s.put("version", AveServer.text(r.server().data().get("serverUpdateVersion")));
            return AveServer.ok();
        });
        // POST serverId, dataRange (spinner position); [{"timestamp":date,"data":{series:value}}]
        server.route("/api/getServerMonitoringChartData.rails", DiagnosticsApi::monitoringChartData);
    }

    /** Checks the role, finds the servers and records the command with its reason for each. */
    private static List<ObjectNode> command(Request r, String action) {
        AveServer server = r.server();
        boolean allowed = false;
        for (JsonNode role : r.user().path("regionRoles"))
            allowed |= (role.path("roles").asLong() & DIAGNOSTICS_MANAGEMENT) != 0;
        if (!allowed)
            throw new IllegalStateException("Diagnostics management is not allowed for this user.");

        List<ObjectNode> servers = new ArrayList<>();
        for (int id : r.intListParam("serversIds")) {
            ObjectNode s = server.find("servers", "id", String.valueOf(id));
            if (s == null)
                throw new IllegalArgumentException("Unknown server: " + id);
            servers.add(s);
        }
        if (servers.isEmpty())
            throw new IllegalArgumentException("No servers given.");

        ArrayNode actions = server.array("serverActions");
        for (ObjectNode s : servers) {
            ObjectNode record = actions.addObject();
            record.put("serverId", s.path("id").asInt());
            record.put("action", action);
            record.put("reason", r.param("reason", ""));
            record.put("user", AveServer.text(r.user().get("name")));
            record.put("time", AveServer.now());
        }
        return servers;
    }

    /**
     * One sample per step over the range, oldest first, ending now; each series varies around the
     * server's current value and ends on it.
     */
    private static ArrayNode monitoringChartData(Request r) {
        AveServer server = r.server();
        ObjectNode s = server.find("servers", "id", String.valueOf(r.intParam("serverId", -1)));
        if (s == null)
            throw new IllegalArgumentException("Unknown server: " + r.param("serverId"));
        JsonNode monitoring = server.data().path("serverMonitoring");
        JsonNode range = monitoring.path("ranges").get(r.intParam("dataRange"));
        if (range == null)
            throw new IllegalArgumentException("Unknown data range: " + r.param("dataRange"));

        int step = range.path("step").asInt();
        int points = range.path("minutes").asInt() / step;
        long now = System.currentTimeMillis() / 60000 * 60000;
        ArrayNode reply = server.mapper().createArrayNode();
        for (int back = points - 1; back >= 0; back--) {
            ObjectNode item = reply.addObject();
            item.put("timestamp", AveServer.formatDate(new Date(now - back * step * 60000L)));
            ObjectNode data = item.putObject("data");
            for (Iterator<Map.Entry<String, JsonNode>> it = monitoring.path("series").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> series = it.next();
                int current = s.path(series.getValue().asText()).asInt();
                int value = back == 0 ? current : current + (back * 7) % 11 - 5;
                data.put(series.getKey(), Math.max(0, Math.min(100, value)));
            }
        }
        return reply;
    }
}

/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The data
 * pumps: list, manual run, statistics chart, settings text and summary with the pump's event log.
 *
 * Data keys read: dataPumps (objects with the fields of the app's DataPump model),
 * dataPumpDetails (per pump guid: "settings" text, "statistics" = the ok/failures of one chart bar
 * per run kind scheduled/manual/repeated, "run" = the ok/errors of a manual run), dataPumpRuns
 * (dataPumpGuid, time, kind, ok, errors) and dataPumpEvents (EventLogEntry fields plus
 * dataPumpGuid; category "Run" entries form the brief log, "Detail" entries only the full one).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class DataPumpsApi {

    /** Run kinds by chart type position; any other position (the app's "All") sums them. */
    private static final String[] RUN_KINDS = {"scheduled", "manual", "repeated"};

    /** Bars by data range position: last 24 hours, 7 days, 30 days, 12 months. */
    private static final int[] RANGE_BARS = {24, 7, 30, 12};

    private DataPumpsApi() {
    }

    static void register(AveServer server) {
        // POST start, limit, filter (regionId, text search), dir, sort; a bare array
        server.route("/api/getDataPumps.rails", r -> {
            ArrayNode reply = r.server().mapper().createArrayNode();
            ObjectNode page = r.server().page(r, r.server().list("dataPumps"));
            reply.addAll((ArrayNode) page.get("PageItems"));
            return reply;
        });
        // POST dataPumpGuid
        server.route("/api/runDataPump.rails", DataPumpsApi::runDataPump);
        // POST dataPumpGuid, dataRange, chartType (spinner positions)
        server.route("/api/getDataPumpStatisticChartData.rails", DataPumpsApi::statisticChartData);
        // GET sessionId, dataPumpGuid; plain text
        server.route("/api/getDataPumpSettings.rails",
                r -> AveServer.text(details(r, pump(r)).get("settings")));
        // POST dataPumpGuid, dateFrom, dateTo, start, limit, filter, dir, sort, briefSummary
        server.route("/api/getDataPumpSummary.rails", DataPumpsApi::summary);
    }

    private static ObjectNode pump(Request r) {
        ObjectNode pump = r.server().find("dataPumps", "guid", r.param("dataPumpGuid", ""));
        if (pump == null)
            throw new IllegalArgumentException("Unknown data pump: " + r.param("dataPumpGuid"));
        return pump;
    }

    private static JsonNode details(Request r, ObjectNode pump) {
        return r.data().path("dataPumpDetails").path(AveServer.text(pump.get("guid")));
    }

    /** A manual run now: a new run with the pump's run counts, its log entries and next time. */
    private static Object runDataPump(Request r) {
        ObjectNode pump = pump(r);
        String guid = AveServer.text(pump.get("guid"));
        JsonNode run = details(r, pump).path("run");
        int ok = run.path("ok").asInt();
        int errors = run.path("errors").asInt();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String time = AveServer.formatDate(date(now));

        r.server().array("dataPumpRuns").addObject().put("dataPumpGuid", guid).put("time", time)
                .put("kind", "manual").put("ok", ok).put("errors", errors);
        String name = AveServer.text(pump.get("name"));
        String user = AveServer.text(r.user().get("name"));
        addEvent(r, guid, 3100, time, user, 2, "Detail", "manual", "Data pump " + name + " started by " + user + ".");
        addEvent(r, guid, 3000, time, user, errors > 0 ? 4 : 2, "Run", ok + " rows",
                "Data pump " + name + " finished: " + ok + " rows sent, " + errors + " errors.");

        pump.put("lastExecutionTime", time);
        long minutes = periodMinutes(AveServer.text(pump.get("repeatInterval"))) / Math.max(1, pump.path("interval").asInt());
        pump.put("nextExecutionTime", AveServer.formatDate(date(now.plusMinutes(minutes))));
        pump.put("inError", false);
        return AveServer.ok();
    }

    private static void addEvent(Request r, String guid, int eventId, String time, String user, int entryType,
                                 String category, String data, String message) {
        r.server().array("dataPumpEvents").addObject().put("dataPumpGuid", guid).put("eventId", eventId)
                .put("timeGenerated", time).put("user", user).put("source", "Data pump").put("machine", "SRV-DATA")
                .put("type", "System").put("entryType", entryType).put("data", data).put("message", message)
                .put("category", category);
    }

    private static long periodMinutes(String repeatInterval) {
        switch (repeatInterval) {
            case "Hour":
                return 60;
            case "Week":
                return 7 * 24 * 60;
            default:
                return 24 * 60;
        }
    }

    /**
     * One bar per hour, day or month up to now: the pump's statistics of each chosen run kind
     * (varied a little from bar to bar) plus the recorded runs that fall into the bar.
     */
    private static Object statisticChartData(Request r) {
        ObjectNode pump = pump(r);
        JsonNode statistics = details(r, pump).path("statistics");
        int range = Math.max(0, Math.min(RANGE_BARS.length - 1, r.intParam("dataRange", 2)));
        int type = r.intParam("chartType", 3);

        ObjectNode reply = r.server().mapper().createObjectNode();
        ObjectNode rate = reply.putObject("SucessRate");
        ObjectNode failures = reply.putObject("Failures");
        ObjectNode ok = reply.putObject("Ok");
        LocalDateTime now = LocalDateTime.now();
        int bars = RANGE_BARS[range];
        for (int i = 0; i < bars; i++) {
            int back = bars - 1 - i;
            LocalDateTime start = range == 0 ? now.truncatedTo(ChronoUnit.HOURS).minusHours(back)
                    : range == 3 ? now.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1).minusMonths(back)
                    : now.truncatedTo(ChronoUnit.DAYS).minusDays(back);
            LocalDateTime end = range == 0 ? start.plusHours(1) : range == 3 ? start.plusMonths(1) : start.plusDays(1);
            String label = start.format(DateTimeFormatter.ofPattern(range == 0 ? "H:00" : range == 3 ? "M/yyyy" : "d.M."));
            int okRows = 0;
            int failedRows = 0;
            for (int k = 0; k < RUN_KINDS.length; k++) {
                if (type >= 0 && type < RUN_KINDS.length && type != k)
                    continue;
                JsonNode kind = statistics.path(RUN_KINDS[k]);
                okRows += Math.max(0, kind.path("ok").asInt() - i % 3);
                failedRows += kind.path("failures").asInt();
                for (ObjectNode run : runs(r, pump)) {
                    LocalDateTime time = local(AveServer.parseDate(AveServer.text(run.get("time"))));
                    if (AveServer.text(run.get("kind")).equals(RUN_KINDS[k]) && !time.isBefore(start) && time.isBefore(end)) {
                        okRows += run.path("ok").asInt();
                        failedRows += run.path("errors").asInt();
                    }
                }
            }
            int rows = okRows + failedRows;
            ok.put(label, okRows);
            failures.put(label, failedRows);
            rate.put(label, rows == 0 ? 0 : Math.round(okRows * 1000.0 / rows) / 10.0);
        }
        return reply;
    }

    private static List<ObjectNode> runs(Request r, ObjectNode pump) {
        List<ObjectNode> runs = new ArrayList<>();
        for (ObjectNode run : r.server().list("dataPumpRuns"))
            if (AveServer.text(run.get("dataPumpGuid")).equals(AveServer.text(pump.get("guid"))))
                runs.add(run);
        return runs;
    }

    /** The last run's counts, the counts of the runs in [dateFrom, dateTo) and a page of the log. */
    private static Object summary(Request r) {
        ObjectNode pump = pump(r);
        Date from = r.dateParam("dateFrom");
        Date to = r.dateParam("dateTo");
        boolean brief = r.boolParam("briefSummary");

        ObjectNode last = null;
        int rangeOk = 0;
        int rangeErrors = 0;
        for (ObjectNode run : runs(r, pump)) {
            String time = AveServer.text(run.get("time"));
            if (last == null || time.compareTo(AveServer.text(last.get("time"))) > 0)
                last = run;
            if (inRange(AveServer.parseDate(time), from, to)) {
                rangeOk += run.path("ok").asInt();
                rangeErrors += run.path("errors").asInt();
            }
        }
        int lastOk = last == null ? 0 : last.path("ok").asInt();
        int lastErrors = last == null ? 0 : last.path("errors").asInt();

        ObjectNode reply = r.server().mapper().createObjectNode();
        reply.put("dataRangeFrom", AveServer.formatDate(from));
        reply.put("dataRangeTo", AveServer.formatDate(to));
        reply.put("dataRangeSuccessRate", rate(rangeOk, rangeErrors));
        reply.put("dataRangeTotal", rangeOk + rangeErrors);
        reply.put("dataRangeSuccessfullySent", rangeOk);
        reply.put("dataRangeErrors", rangeErrors);
        reply.put("lastRunSuccessRate", rate(lastOk, lastErrors));
        reply.put("lastRunTotal", lastOk + lastErrors);
        reply.put("lastRunSuccessfullySent", lastOk);
        reply.put("lastRunErrors", lastErrors);
        reply.put("noSummaryDataAvailable", false);

        List<ObjectNode> events = new ArrayList<>();
        Date now = new Date();
        for (ObjectNode event : r.server().list("dataPumpEvents")) {
            Date generated = AveServer.parseDate(AveServer.text(event.get("timeGenerated")));
            if (!AveServer.text(event.get("dataPumpGuid")).equals(AveServer.text(pump.get("guid")))
                    || !inRange(generated, from, to) || (brief && !AveServer.text(event.get("category")).equals("Run")))
                continue;
            ObjectNode copy = event.deepCopy();
            copy.remove("dataPumpGuid");
            copy.put("timeGeneratedRelative", EventsApi.relative(generated, now));
            events.add(copy);
        }
        reply.set("systemEvents", r.server().page(r, events));
        return reply;
    }

    private static boolean inRange(Date time, Date from, Date to) {
        return time != null && (from == null || !time.before(from)) && (to == null || time.before(to));
    }

    private static int rate(int ok, int errors) {
        return ok + errors == 0 ? 0 : Math.round(ok * 100f / (ok + errors));
    }

    private static LocalDateTime local(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}

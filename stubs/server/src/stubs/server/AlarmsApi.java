/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The alarms
 * (data key "alarms", objects with the fields of the app's Alarm model plus "regionId"): the list
 * by date range and type, acknowledging and annotating.
 *
 * Each reply works "timeGeneratedRelative" out from "timeGenerated", as the system events do.
 *
 * The data's dates are moved by whole days when the server starts, so that its newest alarm falls
 * on today and the screen's default range (the last 30 days) finds the recent ones.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

final class AlarmsApi {

    private static final String[] DATE_FIELDS = {
            "timeGenerated", "timeWritten", "timeAcknowledged", "timeAnnotated", "timeTerminated"};

    /** The type parameter: 0 all, 1 not acknowledged, 2 active, 3 historical (no longer active). */
    private static final int TYPE_NOT_ACKNOWLEDGED = 1;
    private static final int TYPE_ACTIVE = 2;
    private static final int TYPE_HISTORICAL = 3;

    private AlarmsApi() {
    }

    static void register(AveServer server) {
        moveDatesToToday(server);

        // POST sessionId&dateFrom&dateTo&type&start&limit&filter&dir&sort
        server.route("/api/getAlarms.rails", r -> getAlarms(server, r));
        // POST sessionId&alarmsIds
        server.route("/api/acknowledgeAlarms.rails", r -> {
            for (ObjectNode alarm : alarms(server, r)) {
                alarm.put("acknowledged", true);
                alarm.put("acknowledgeUser", AveServer.text(r.user().get("name")));
                alarm.put("timeAcknowledged", AveServer.now());
            }
            return AveServer.ok();
        });
        // POST sessionId&alarmsIds&note
        server.route("/api/annotateAlarms.rails", r -> {
            for (ObjectNode alarm : alarms(server, r)) {
                alarm.put("note", r.param("note", ""));
                alarm.put("annotationUser", AveServer.text(r.user().get("name")));
                alarm.put("timeAnnotated", AveServer.now());
            }
            return AveServer.ok();
        });
    }

    private static Object getAlarms(AveServer server, Request r) {
        Date from = r.dateParam("dateFrom");
        Date to = r.dateParam("dateTo");
        int type = r.intParam("type", 0);
        Date now = new Date();

        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode alarm : server.list("alarms")) {
            Date generated = AveServer.parseDate(AveServer.text(alarm.get("timeGenerated")));
            if (generated == null || (from != null && generated.before(from)) || (to != null && !generated.before(to)))
                continue;
            boolean active = alarm.path("isActive").asBoolean();
            if ((type == TYPE_NOT_ACKNOWLEDGED && alarm.path("acknowledged").asBoolean())
                    || (type == TYPE_ACTIVE && !active)
                    || (type == TYPE_HISTORICAL && active))
                continue;
            ObjectNode copy = alarm.deepCopy();
            copy.put("timeGeneratedRelative", EventsApi.relative(generated, now));
            items.add(copy);
        }
        return server.page(r, items);
    }

    /** The alarms named by "alarmsIds" (ids joined with ","); an unknown id fails the call. */
    private static List<ObjectNode> alarms(AveServer server, Request r) {
        List<ObjectNode> alarms = new ArrayList<>();
        for (String id : r.listParam("alarmsIds")) {
            ObjectNode alarm = server.find("alarms", "id", id);
            if (alarm == null)
                throw new IllegalArgumentException("Unknown alarm: " + id);
            alarms.add(alarm);
        }
        return alarms;
    }

    private static void moveDatesToToday(AveServer server) {
        Date newest = null;
        for (ObjectNode alarm : server.list("alarms")) {
            Date generated = AveServer.parseDate(AveServer.text(alarm.get("timeGenerated")));
            if (generated != null && (newest == null || generated.after(newest)))
                newest = generated;
        }
        if (newest == null)
            return;

        long days = ChronoUnit.DAYS.between(
                newest.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());

        for (ObjectNode alarm : server.list("alarms"))
            for (String field : DATE_FIELDS) {
                Date date = AveServer.parseDate(AveServer.text(alarm.get(field)));
                if (date == null)
                    continue;
                Calendar moved = new GregorianCalendar();
                moved.setTime(date);
                moved.add(Calendar.DATE, (int) days);
                alarm.put(field, AveServer.formatDate(moved.getTime()));
            }
    }
}

/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The source
 * data of one consumption place: its device tags, the values of tags over a date range, and the
 * plain web page the app shows them in.
 *
 * Data key "deviceTags": an object with the tag list of every place under "default" and, where a
 * place has its own, its list under the place's id (e.g. "deviceTags"."4"). A tag has the fields
 * of the app's DeviceTag model plus "Values" (stand-in only, never sent): the values of its
 * periods, repeated from the first period of a range on. Groups name the entries of the core
 * "deviceTagGroups".
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class SourceDataApi {

    /** Period length in minutes by data type: raw (15 min), hourly, daily; monthly apart. */
    private static final int[] PERIOD_MINUTES = {15, 60, 24 * 60};

    private SourceDataApi() {
    }

    static void register(AveServer server) {
        // GET ?placeId&sessionId: the page reads its query through the app's "Mobile" object
        server.route("/AveDroid/MobileSourceData/index.rails", SourceDataApi::page);
        // POST sessionId, placeId
        server.route("/api/getDeviceTags.rails", r -> {
            ArrayNode tags = r.server().mapper().createArrayNode();
            for (JsonNode tag : tags(r, place(r)))
                tags.add(((ObjectNode) tag.deepCopy()).without("Values"));
            return tags;
        });
        // POST sessionId, placeId, dateFrom, dateTo, dataType (0 raw, 1 hourly, 2 daily, 3 monthly),
        // truncateData, withDaylightSavingTime, fieldNames ("Pressure,Temperature"), timeFormat,
        // cultureName
        server.route("/api/getDeviceChartData.rails", SourceDataApi::chartData);
    }

    private static ObjectNode place(Request r) {
        ObjectNode place = r.server().find("places", "Id", r.param("placeId", "").trim());
        if (place == null)
            throw new IllegalArgumentException("Unknown place: " + r.param("placeId"));
        return place;
    }

    private static JsonNode tags(Request r, ObjectNode place) {
        JsonNode all = r.data().path("deviceTags");
        JsonNode own = all.path(AveServer.text(place.get("Id")));
        return own.isArray() ? own : all.path("default");
    }

    /**
     * One row per period from dateFrom to dateTo: the period's label and the value of each tag
     * asked for. With truncateData the first period is the first one starting within the range,
     * else the one holding dateFrom. Without withDaylightSavingTime labels are in standard time.
     */
    private static Object chartData(Request r) {
        ObjectNode place = place(r);
        List<JsonNode> tags = new ArrayList<>();
        for (String fieldName : r.listParam("fieldNames")) {
            JsonNode found = null;
            for (JsonNode tag : tags(r, place))
                if (fieldName.equals(AveServer.text(tag.get("FieldName"))))
                    found = tag;
            if (found == null)
                throw new IllegalArgumentException("Unknown tag: " + fieldName);
            tags.add(found);
        }
        int dataType = Math.max(0, Math.min(3, r.intParam("dataType", 2)));
        LocalDateTime from = local(r.dateParam("dateFrom"));
        LocalDateTime to = local(r.dateParam("dateTo"));
        DateTimeFormatter format = DateTimeFormatter.ofPattern(r.param("timeFormat", "d.M. H:mm"), Locale.US);
        boolean daylightSaving = r.boolParam("withDaylightSavingTime");

        ObjectNode reply = r.server().mapper().createObjectNode();
        ArrayNode columns = reply.putArray("columns").add("Time");
        for (JsonNode tag : tags)
            columns.add(AveServer.text(tag.get("NameWithUnits")));
        ArrayNode data = reply.putArray("data");
        LocalDateTime time = periodStart(from, dataType);
        if (r.boolParam("truncateData") && time.isBefore(from))
            time = next(time, dataType);
        for (int i = 0; time.isBefore(to); i++, time = next(time, dataType)) {
            ArrayNode row = data.addArray().add(format.format(daylightSaving ? time : standardTime(time)));
            for (JsonNode tag : tags) {
                JsonNode values = tag.path("Values");
                row.add(values.size() == 0 ? "0" : new BigDecimal(values.get(i % values.size()).asText()).toPlainString());
            }
        }
        return reply;
    }

    private static LocalDateTime local(Date date) {
        if (date == null)
            throw new IllegalArgumentException("A date is missing");
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    private static LocalDateTime periodStart(LocalDateTime time, int dataType) {
        if (dataType == 3)
            return time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
        long minutes = time.truncatedTo(ChronoUnit.DAYS).until(time, ChronoUnit.MINUTES);
        return time.truncatedTo(ChronoUnit.DAYS).plusMinutes(minutes - minutes % PERIOD_MINUTES[dataType]);
    }

    private static LocalDateTime next(LocalDateTime time, int dataType) {
        return dataType == 3 ? time.plusMonths(1) : time.plusMinutes(PERIOD_MINUTES[dataType]);
    }

    private static LocalDateTime standardTime(LocalDateTime time) {
        ZoneId zone = ZoneId.systemDefault();
        return time.minus(zone.getRules().getDaylightSavings(time.atZone(zone).toInstant()));
    }

    /** The place's page; its script asks the app for the query and the stand-in for the data. */
    private static Object page(Request r) {
        ObjectNode place = place(r);
        String title = AveServer.text(place.get("PlaceName")) + " (" + AveServer.text(place.get("PlaceId")) + ")";
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width\">\n"
                + "<title>" + html(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;font-size:13px;margin:8px}"
                + "table{border-collapse:collapse}th,td{border:1px solid #bbb;padding:2px 6px;text-align:right}"
                + "th{background:#2980b9;color:#fff}</style>\n"
                + "</head>\n<body>\n<h3>" + html(title) + "</h3>\n<p id=\"query\"></p>\n<table id=\"data\"></table>\n"
                + "<script>\n"
                + "var placeId = " + place.path("Id").asInt() + ";\n"
                + "var sessionId = \"" + r.sessionId() + "\";\n"
                + "function post(path, params, done) {\n"
                + "  var body = [];\n"
                + "  for (var name in params) body.push(encodeURIComponent(name) + \"=\" + encodeURIComponent(params[name]));\n"
                + "  var request = new XMLHttpRequest();\n"
                + "  request.open(\"POST\", path);\n"
                + "  request.setRequestHeader(\"Content-Type\", \"application/x-www-form-urlencoded\");\n"
                + "  request.onload = function () { done(JSON.parse(request.responseText)); };\n"
                + "  request.send(body.join(\"&\"));\n"
                + "}\n"
                + "function inGroup(tag, group) {\n"
                + "  return !group || (tag.Group || \"\").split(\",\").some(function (g) {\n"
                + "    return g.trim().toLowerCase() == group.toLowerCase(); });\n"
                + "}\n"
                + "function cell(row, tagName, text) {\n"
                + "  var c = document.createElement(tagName); c.textContent = text; row.appendChild(c);\n"
                + "}\n"
                + "function refresh() {\n"
                + "  var group = Mobile.getDeviceGroupName();\n"
                + "  var query = {sessionId: sessionId, placeId: placeId, dataType: Mobile.getDataType(),\n"
                + "    dateFrom: Mobile.getDateFrom(), dateTo: Mobile.getDateTo(),\n"
                + "    truncateData: Mobile.getIsTruncateDataEnabled(), withDaylightSavingTime: Mobile.getIsLocalTimeEnabled(),\n"
                + "    timeFormat: \"d.M.yyyy H:mm\", cultureName: \"en-US\"};\n"
                + "  document.getElementById(\"query\").textContent = query.dateFrom + \" - \" + query.dateTo + (group ? \", \" + group : \"\");\n"
                + "  post(\"/api/getDeviceTags.rails\", {sessionId: sessionId, placeId: placeId}, function (tags) {\n"
                + "    query.fieldNames = tags.filter(function (t) {\n"
                + "      return t.Visible && t.DataCharacter != \"ActualValue\" && t.DataType != \"String\"\n"
                + "        && t.DataType != \"DateTime\" && inGroup(t, group);\n"
                + "    }).map(function (t) { return t.FieldName; }).join(\",\");\n"
                + "    post(\"/api/getDeviceChartData.rails\", query, function (chart) {\n"
                + "      var table = document.getElementById(\"data\");\n"
                + "      table.innerHTML = \"\";\n"
                + "      var head = table.insertRow();\n"
                + "      (chart.columns || []).forEach(function (c) { cell(head, \"th\", c); });\n"
                + "      (chart.data || []).forEach(function (values) {\n"
                + "        var row = table.insertRow();\n"
                + "        values.forEach(function (v) { cell(row, \"td\", v); });\n"
                + "      });\n"
                + "    });\n"
                + "  });\n"
                + "}\n"
                + "window.onload = refresh;\n"
                + "</script>\n</body>\n</html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

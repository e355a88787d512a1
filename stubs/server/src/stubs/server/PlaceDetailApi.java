/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The detail
 * pages of one consumption place: device and reading parameters, last reading, gas composition,
 * call statistics, battery, time windows and actual values.
 *
 * Each reply is built from the place (data key "places") and its sections under data key
 * "placeDetails": a section is the object under "default", overlaid field by field with what the
 * place itself gives and then with the object under the place's id (e.g. "placeDetails"."5").
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

final class PlaceDetailApi {

    /** Device parameters that come from the place itself: parameter name, place field. */
    private static final String[][] PLACE_PARAMETERS = {
            {"ConsumptionPlaceName", "PlaceName"}, {"Note", "Note"}, {"Location", "DeviceLocation"},
            {"DeviceTypeName", "DeviceType"}, {"SerialNumber", "DeviceSerialNumber"},
            {"IdentificationNumber", "IdentificationNumber"}, {"ConvertCoefficient", "ConvertCoefficient"},
            {"GpsCoordinates", "Gps"}};

    /** Call kinds by chart type position; any other position (the app's "All") sums them. */
    private static final String[] CALL_KINDS = {"scheduled", "manual", "repeated"};

    /** Bars by data range position: last 24 hours, 7 days, 30 days, 12 months. */
    private static final int[] RANGE_BARS = {24, 7, 30, 12};

    private PlaceDetailApi() {
    }

    static void register(AveServer server) {
        server.route("/api/getDeviceParameters.rails", PlaceDetailApi::deviceParameters);
        server.route("/api/getReadingParameters.rails", PlaceDetailApi::readingParameters);
        server.route("/api/getLastReadingInfo.rails", PlaceDetailApi::lastReadingInfo);
        server.route("/api/getGasComposition.rails", r -> {
            ObjectNode reply = r.server().mapper().createObjectNode();
            reply.set("settings", section(r, place(r, r.param("placeId")), "gasComposition", null));
            return reply;
        });
        server.route("/api/getCallStatisticsChartData.rails", PlaceDetailApi::callStatistics);
        server.route("/api/getBatteryStatus.rails", PlaceDetailApi::batteryStatus);
        server.route("/api/getTimeWindows.rails", r -> section(r, place(r, r.param("placeId")), "timeWindows", null));
        // placesIds: one id from the place pages, possibly more
        server.route("/api/getActualValues.rails", PlaceDetailApi::actualValues);
    }

    private static ObjectNode place(Request r, String id) {
        ObjectNode place = r.server().find("places", "Id", id == null ? "" : id.trim());
        if (place == null)
            throw new IllegalArgumentException("Unknown place: " + id);
        return place;
    }

    /** The section "default", then the fields in derived (may be null), then the place's own. */
    private static ObjectNode section(Request r, ObjectNode place, String name, ObjectNode derived) {
        JsonNode details = r.data().path("placeDetails");
        ObjectNode result = r.server().mapper().createObjectNode();
        JsonNode defaults = details.path("default").path(name);
        JsonNode own = details.path(AveServer.text(place.get("Id"))).path(name);
        if (defaults.isObject())
            result.setAll(((ObjectNode) defaults).deepCopy());
        if (derived != null)
            result.setAll(derived);
        if (own.isObject())
            result.setAll(((ObjectNode) own).deepCopy());
        return result;
    }

    private static Object deviceParameters(Request r) {
        ObjectNode place = place(r, r.param("placeId"));
        ObjectNode values = r.server().mapper().createObjectNode();
        for (String[] parameter : PLACE_PARAMETERS)
            values.put(parameter[0], AveServer.text(place.get(parameter[1])));
        values = section(r, place, "deviceParameters", values);

        ObjectNode reply = r.server().mapper().createObjectNode();
        ArrayNode base = reply.putArray("baseParameters");
        for (Iterator<Map.Entry<String, JsonNode>> it = values.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            base.addObject().put("fieldName", entry.getKey()).put("value", AveServer.text(entry.getValue()));
        }
        reply.putArray("extendedParameters");
        return reply;
    }

    /** The primary connection type and reading server follow the place's method and region. */
    private static Object readingParameters(Request r) {
        ObjectNode place = place(r, r.param("placeId"));
        ObjectNode derived = r.server().mapper().createObjectNode();
        for (ObjectNode type : r.server().list("connectionTypes"))
            if (AveServer.text(type.get("description")).equals(AveServer.text(place.get("ConnectionMethod"))))
                derived.put("primaryConnectionType", type.path("id").asInt());
        for (ObjectNode s : r.server().list("servers"))
            if (AveServer.text(s.get("type")).equals("DeviceDriver") && s.path("regionId").asInt() == place.path("RegionId").asInt())
                derived.put("primaryDeviceDriverId", s.path("id").asInt());
        return section(r, place, "readingParameters", derived);
    }

    private static Object lastReadingInfo(Request r) {
        ObjectNode place = place(r, r.param("placeId"));
        ObjectNode derived = r.server().mapper().createObjectNode();
        derived.set("result", place.get("ReadDescription"));
        derived.set("lastDataTimestamp", place.get("LastData"));
        derived.set("lastReadingTimestamp", place.get("LastData"));
        derived.set("usedConnection", place.get("ConnectionMethod"));
        return section(r, place, "lastReadingInfo", derived);
    }

    /**
     * One bar per period of the range. A kind's section gives its ok and failed calls and seconds
     * per call; every third bar has one ok call less and every fourth one failure more.
     */
    private static Object callStatistics(Request r) {
        ObjectNode place = place(r, r.param("placeId"));
        ObjectNode kinds = section(r, place, "callStatistics", null);
        int range = Math.max(0, Math.min(RANGE_BARS.length - 1, r.intParam("dataRange", 2)));
        int type = r.intParam("chartType", 3);

        ObjectNode reply = r.server().mapper().createObjectNode();
        ObjectNode ok = reply.putObject("Ok");
        ObjectNode failures = reply.putObject("Failures");
        ObjectNode rate = reply.putObject("SuccessRate");
        ObjectNode duration = reply.putObject("ReadingTimeDuration");
        LocalDateTime now = LocalDateTime.now();
        int bars = RANGE_BARS[range];
        for (int i = 0; i < bars; i++) {
            int back = bars - 1 - i;
            String label = range == 0 ? now.minusHours(back).format(DateTimeFormatter.ofPattern("H:00"))
                    : range == 3 ? now.minusMonths(back).format(DateTimeFormatter.ofPattern("M/yyyy"))
                    : now.minusDays(back).format(DateTimeFormatter.ofPattern("d.M."));
            int okCalls = 0;
            int failedCalls = 0;
            double seconds = 0;
            for (int k = 0; k < CALL_KINDS.length; k++) {
                if (type >= 0 && type < CALL_KINDS.length && type != k)
                    continue;
                JsonNode kind = kinds.path(CALL_KINDS[k]);
                int kindOk = Math.max(0, kind.path("ok").asInt() - i % 3);
                int kindFailed = kind.path("failures").asInt() + (i % 4 == 3 ? 1 : 0);
                okCalls += kindOk;
                failedCalls += kindFailed;
                seconds += kind.path("seconds").asDouble() * (kindOk + kindFailed);
            }
            int calls = okCalls + failedCalls;
            ok.put(label, okCalls);
            failures.put(label, failedCalls);
            rate.put(label, calls == 0 ? 0 : Math.round(okCalls * 1000.0 / calls) / 10.0);
            duration.put(label, calls == 0 ? 0 : Math.round(seconds / calls));
        }
        return reply;
    }

    /** Level and voltage from the place; a place with a battery gets a week of history. */
    private static Object batteryStatus(Request r) {
        ObjectNode place = place(r, r.param("placeId"));
        double level = place.path("BatteryCapacity").asDouble();
        double voltage = place.path("BatteryVoltage").asDouble();
        ObjectNode derived = r.server().mapper().createObjectNode();
        derived.put("batteryLevel", level);
        derived.put("batteryVoltage", voltage);
        derived.set("timestamp", place.get("LastData"));
        derived.putNull("levelHistory");
        derived.putNull("voltageHistory");
        if (place.path("HasBattery").asBoolean()) {
            ObjectNode levels = derived.putObject("levelHistory");
            ObjectNode voltages = derived.putObject("voltageHistory");
            LocalDateTime now = LocalDateTime.now();
            for (int back = 6; back >= 0; back--) {
                String label = now.minusDays(back).format(DateTimeFormatter.ofPattern("d.M."));
                levels.put(label, Math.min(100, level + back * 2));
                voltages.put(label, Math.round((voltage + back * 0.02) * 100) / 100.0);
            }
        }
        return section(r, place, "batteryStatus", derived);
    }

    private static Object actualValues(Request r) {
        ObjectNode reply = r.server().mapper().createObjectNode();
        ArrayNode items = reply.putArray("Items");
        for (String id : r.listParam("placesIds")) {
            ObjectNode place = place(r, id);
            for (JsonNode item : section(r, place, "actualValues", null).path("Items"))
                items.add(((ObjectNode) item.deepCopy()).put("PlaceId", place.path("Id").asInt()));
        }
        reply.put("Count", items.size());
        return reply;
    }
}

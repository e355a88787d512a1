/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The
 * communication test: start, progress and cancel.
 *
 * A started test is kept under data key "communicationTests" (guid, connectionNumber,
 * connectionType, deviceDriverId, deviceParameters as a JSON object, step, cancelled). Every
 * progress call advances it one step; after the last step comes the result, taken from the place
 * whose reading parameters (data key "placeDetails": "default" overlaid with the place's own) hold
 * the connection number as primary or secondary number, a place of the tested device type first:
 * its serial number, its actual "Volume" value and that volume times its convert coefficient. A
 * number that no place has ends in an Error.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class CommTestApi {

    /** Descriptions of the steps before the result (%s = the connection number). */
    private static final String[] STEPS = {"Calling %s", "Connected, reading the device", "Reading the volumes"};

    private CommTestApi() {
    }

    static void register(AveServer server) {
        // POST guid, connectionNumber, connectionType, deviceDriverId, deviceParameters (JSON text)
        server.route("/api/startCommunicationTest.rails", CommTestApi::start);
        // POST guid
        server.route("/api/getCommunicationTestProgress.rails", CommTestApi::progress);
        // POST guid (the app adds a "?" to the path, which the route does not see)
        server.route("/api/cancelCommunicationTest.rails", r -> {
            test(r).put("cancelled", true);
            return null;
        });
    }

    private static ObjectNode test(Request r) {
        ObjectNode test = r.server().find("communicationTests", "guid", r.param("guid", ""));
        if (test == null)
            throw new IllegalArgumentException("Unknown communication test: " + r.param("guid"));
        return test;
    }

    private static Object start(Request r) throws IOException {
        String guid = r.param("guid", "");
        if (guid.isEmpty())
            throw new IllegalArgumentException("No guid.");
        JsonNode deviceParameters = r.server().mapper().readTree(r.param("deviceParameters", ""));
        if (!(deviceParameters instanceof ObjectNode))
            throw new IllegalArgumentException("Invalid device parameters: " + r.param("deviceParameters"));
        ObjectNode test = r.server().array("communicationTests").addObject();
        test.put("guid", guid);
        test.put("connectionNumber", r.param("connectionNumber", "").trim());
        test.put("connectionType", r.intParam("connectionType"));
        test.put("deviceDriverId", r.intParam("deviceDriverId"));
        test.set("deviceParameters", deviceParameters);
        test.put("step", 0);
        test.put("cancelled", false);
        return null;
    }

    private static Object progress(Request r) {
        ObjectNode test = test(r);
        String number = test.path("connectionNumber").asText();
        ObjectNode reply = r.server().mapper().createObjectNode();
        reply.put("Guid", test.path("guid").asText());
        if (test.path("cancelled").asBoolean())
            return reply.put("Progress", 100).put("Description", "The test was cancelled.").put("Error", true);

        int step = test.path("step").asInt();
        test.put("step", step + 1);
        if (step < STEPS.length)
            return reply.put("Progress", (step + 1) * 100 / (STEPS.length + 1))
                    .put("Description", String.format(STEPS[step], number)).put("Error", false);

        ObjectNode place = place(r, number, test.path("deviceParameters").path("deviceType").asText());
        if (place == null)
            return reply.put("Progress", 100).put("Description", "No answer from " + number).put("Error", true);
        double volume = 0;
        for (JsonNode value : section(r, place, "actualValues").path("Items"))
            if (AveServer.text(value.get("TagFieldName")).equals("Volume"))
                volume = Double.parseDouble(AveServer.text(value.get("Value")));
        return reply.put("Progress", 100).put("Description", "The device answered.")
                .put("DeviceSerialNumber", AveServer.text(place.get("DeviceSerialNumber")))
                .put("OperatingAmount", volume)
                .put("ConvertAmount", volume * place.path("ConvertCoefficient").asDouble())
                .put("Error", false);
    }

    /** The place with this connection number, one of this device type (e.g. "DatcomAMR") first. */
    private static ObjectNode place(Request r, String number, String deviceType) {
        ObjectNode found = null;
        for (ObjectNode place : r.server().list("places")) {
            ObjectNode reading = section(r, place, "readingParameters");
            if (!number.isEmpty() && (number.equals(AveServer.text(reading.get("primaryConnectionNumber")))
                    || number.equals(AveServer.text(reading.get("secondaryConnectionNumber"))))) {
                if (AveServer.text(place.get("DeviceType")).replace(" ", "").equalsIgnoreCase(deviceType))
                    return place;
                if (found == null)
                    found = place;
            }
        }
        return found;
    }

    private static ObjectNode section(Request r, ObjectNode place, String name) {
        JsonNode details = r.data().path("placeDetails");
        ObjectNode result = r.server().mapper().createObjectNode();
        JsonNode defaults = details.path("default").path(name);
        JsonNode own = details.path(AveServer.text(place.get("Id"))).path(name);
        if (defaults.isObject())
            result.setAll((ObjectNode) defaults);
        if (own.isObject())
            result.setAll((ObjectNode) own);
        return result;
    }
}

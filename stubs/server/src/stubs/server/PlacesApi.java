/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The
 * consumption places (data key "places", objects with the fields of the app's Place model): the
 * list, reading them (read requests under "readRequests", made by ReadingApi.addReadRequest),
 * validating their data and the data export file (read: "exportTypes", "profiles").
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PlacesApi {

    private PlacesApi() {
    }

    static void register(AveServer server) {
        // GET ?sessionId&start&limit&filter&dir&sort; filter: "Terminated", "ReadRequestStatus"
        // (a comma list of codes, e.g. "4,5"), "RegionId", "@or" with "" (the search)
        server.route("/api/getPlaces.rails", PlacesApi::getPlaces);
        // POST sessionId, placesIds ("1,5"), connectionOption, useCommonDeviceDriver, deviceDriverId, boostPriority
        server.route("/api/readPlaces.rails", PlacesApi::readPlaces);
        // POST sessionId, placesId ("1,5"), validatedTill, note
        server.route("/api/validateData.rails", PlacesApi::validateData);
        // POST sessionId, placesId ("1,5")
        server.route("/api/cancelDataValidation.rails", PlacesApi::cancelDataValidation);
        // POST sessionId, placesIds, profilesIds, dateFrom, dateTo, exportType, truncateData,
        // withDaylightSavingTime, templateFileName, templateFileContent, deviceGroupName, fileName
        server.route("/api/getExportFile.rails", PlacesApi::getExportFile);
    }

    private static Object getPlaces(Request r) {
        AveServer server = r.server();
        Set<String> statuses = new HashSet<>();
        for (String status : AveServer.text(server.filter(r).get("ReadRequestStatus")).split(","))
            if (!status.trim().isEmpty())
                statuses.add(status.trim());

        List<ObjectNode> places = new ArrayList<>();
        for (ObjectNode place : server.list("places"))
            if (statuses.isEmpty() || statuses.contains(AveServer.text(place.get("ReadRequestStatus"))))
                places.add(place);
        return server.page(r, places, "ReadRequestStatus");
    }

    /** A new read request for each place; the place shows it as being read. */
    private static Object readPlaces(Request r) {
        boolean commonDeviceDriver = r.boolParam("useCommonDeviceDriver");
        int deviceDriverId = r.intParam("deviceDriverId", -1);
        String note = r.boolParam("boostPriority") ? "Boosted priority" : "";
        // 0: as set for each place, 1: primary, 2: secondary connection
        int connectionOption = r.intParam("connectionOption", 0);
        for (ObjectNode place : places(r, "placesIds")) {
            ObjectNode request = ReadingApi.addReadRequest(r, place, note);
            if (commonDeviceDriver && deviceDriverId != -1)
                request.put("DeviceDriverId", deviceDriverId);
            if (connectionOption > 0)
                request.put("ConnectionDescription", connectionOption == 1 ? "Primary connection" : "Secondary connection");
        }
        return AveServer.ok();
    }

    private static Object validateData(Request r) {
        for (ObjectNode place : places(r, "placesId")) {
            place.put("IsDataValidated", true);
            place.put("ValidatedTill", r.param("validatedTill"));
            place.put("ValidatedBy", AveServer.text(r.user().get("name")));
            place.put("ValidationNote", r.param("note", ""));
        }
        return AveServer.ok();
    }

    private static Object cancelDataValidation(Request r) {
        for (ObjectNode place : places(r, "placesId")) {
            place.put("IsDataValidated", false);
            place.putNull("ValidatedTill");
            place.putNull("ValidatedBy");
            place.putNull("ValidationNote");
        }
        return AveServer.ok();
    }

    /** The file's content: the export type, the range and a line for each place and profile. */
    private static Object getExportFile(Request r) {
        AveServer server = r.server();
        ObjectNode type = server.find("exportTypes", "id", r.param("exportType", ""));
        if (type == null)
            throw new IllegalArgumentException("Unknown export type: " + r.param("exportType"));

        StringBuilder text = new StringBuilder();
        text.append("Export;").append(AveServer.text(type.get("description"))).append('\n');
        text.append("From;").append(r.param("dateFrom")).append(";To;").append(r.param("dateTo")).append('\n');
        if (!r.param("templateFileName", "").isEmpty())
            text.append("Template;").append(r.param("templateFileName")).append('\n');
        if (!r.param("deviceGroupName", "").isEmpty())
            text.append("Device group;").append(r.param("deviceGroupName")).append('\n');
        for (ObjectNode place : places(r, "placesIds"))
            text.append("Place;").append(AveServer.text(place.get("PlaceId")))
                    .append(';').append(AveServer.text(place.get("PlaceName")))
                    .append(';').append(AveServer.text(place.get("LastData"))).append('\n');
        for (String id : r.listParam("profilesIds")) {
            ObjectNode profile = server.find("profiles", "id", id);
            if (profile == null)
                throw new IllegalArgumentException("Unknown profile: " + id);
            text.append("Profile;").append(id).append(';').append(AveServer.text(profile.get("name"))).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The places named by their "Id" in a comma-separated parameter. */
    private static List<ObjectNode> places(Request r, String param) {
        List<ObjectNode> places = new ArrayList<>();
        for (String id : r.listParam(param)) {
            ObjectNode place = r.server().find("places", "Id", id);
            if (place == null)
                throw new IllegalArgumentException("Unknown place: " + id);
            places.add(place);
        }
        return places;
    }
}

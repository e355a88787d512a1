/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The read
 * requests of the reading screen, the profiles and the schedulers, and reading them.
 *
 * Data keys: "readRequests", "profiles", "schedulers" (read: "places").
 *
 * A read request is an object with exactly the fields of the app's models/reading/ReadRequest:
 *   Guid, Title, Note, Group, DeviceType, StatusDescription, ConnectionType, ConnectionNumber,
 *   ConnectionDescription, PlaceId (the place's "PlaceId" text), Created, Closed, CreatedBy,
 *   LastAccessTime, FailureSourceDescription (strings; dates as "yyyy-MM-dd'T'HH:mm:ss", Closed
 *   null while open) and DeviceDriverId, Status (ReadStatus code), RegionId, Progress (0-100),
 *   FailureCode, FailureSource (ints).
 * addReadRequest(r, place, note) makes one for a place and appends it to "readRequests"; readPlaces
 * (PlacesApi), readProfiles and readSchedulers make theirs the same way. Profiles and schedulers
 * name their places by the places' "Id" in "placeIds".
 * Each time getReadRequests answers a request, the request moves on to its next state.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

final class ReadingApi {

    private ReadingApi() {
    }

    static void register(AveServer server) {
        // POST sessionId, start, limit, filter ({"RegionId":..} and the search), dir, sort
        server.route("/api/getReadRequests.rails", ReadingApi::getReadRequests);
        // POST sessionId, readRequestGuids ("g1,g2")
        server.route("/api/cancelReading.rails", ReadingApi::cancelReading);
        // POST sessionId, start, limit, filter ({"regionId":..,"connectionType":"Default"|"Hardwired"} and the search), dir, sort
        server.route("/api/getProfiles.rails", r -> server.page(r, server.list("profiles")));
        // POST sessionId, profilesIds ("1,3")
        server.route("/api/readProfiles.rails", r -> read(r, "profiles", "profilesIds", "Profile "));
        // POST sessionId, start, limit, filter ({"regionId":..} and the search), dir, sort
        server.route("/api/getSchedulers.rails", r -> server.page(r, server.list("schedulers")));
        // POST sessionId, schedulersIds ("2,5")
        server.route("/api/readSchedulers.rails", r -> read(r, "schedulers", "schedulersIds", "Scheduler "));
    }

    /** Appends a new read request (not yet assigned) for the place to "readRequests". */
    static ObjectNode addReadRequest(Request r, ObjectNode place, String note) {
        ObjectNode request = r.server().array("readRequests").addObject();
        request.put("Guid", UUID.randomUUID().toString());
        request.put("Title", AveServer.text(place.get("PlaceName")));
        request.put("Note", note);
        request.put("Group", AveServer.text(place.get("Group")));
        request.put("DeviceType", AveServer.text(place.get("DeviceType")));
        request.put("ConnectionType", AveServer.text(place.get("ConnectionMethod")));
        request.put("ConnectionNumber", "");
        request.put("ConnectionDescription", AveServer.text(place.get("ConnectionMethod")));
        request.put("PlaceId", AveServer.text(place.get("PlaceId")));
        request.put("DeviceDriverId", 0);
        request.put("Created", AveServer.now());
        request.putNull("Closed");
        request.put("CreatedBy", r.user() != null ? AveServer.text(r.user().get("name")) : "");
        request.put("RegionId", place.path("RegionId").asInt());
        request.put("FailureCode", 0);
        request.put("FailureSource", 0);
        request.put("FailureSourceDescription", "");
        setStatus(r.server(), request, 0, 0);
        return request;
    }

    private static Object getReadRequests(Request r) {
        AveServer server = r.server();
        ObjectNode page = server.page(r, server.list("readRequests"));
        // The reply shows the state as it was; the next request finds each one a step further.
        for (JsonNode item : page.get("PageItems")) {
            ObjectNode request = server.find("readRequests", "Guid", AveServer.text(item.get("Guid")));
            if (request != null)
                advance(server, request);
        }
        return page;
    }

    private static Object cancelReading(Request r) {
        Set<String> guids = new HashSet<>(r.listParam("readRequestGuids"));
        for (Iterator<JsonNode> it = r.server().array("readRequests").elements(); it.hasNext(); )
            if (guids.contains(AveServer.text(it.next().get("Guid"))))
                it.remove();
        return AveServer.ok();
    }

    /** readProfiles / readSchedulers: a read request for each place of each given item. */
    private static Object read(Request r, String key, String idsParam, String notePrefix) {
        AveServer server = r.server();
        for (String id : r.listParam(idsParam)) {
            ObjectNode item = server.find(key, "id", id);
            if (item == null)
                return AveServer.fail("Unknown id: " + id);
            for (JsonNode placeId : item.path("placeIds")) {
                ObjectNode place = server.find("places", "Id", placeId.asText());
                if (place != null)
                    addReadRequest(r, place, notePrefix + AveServer.text(item.get("name")));
            }
        }
        return AveServer.ok();
    }

    /** not assigned -> device server -> driver -> connecting -> reading (in steps) -> done. */
    private static void advance(AveServer server, ObjectNode request) {
        int status = request.path("Status").asInt();
        int progress = request.path("Progress").asInt();
        switch (status) {
            case 0:
                setStatus(server, request, 1, 0);
                break;
            case 1:
                setStatus(server, request, 2, 0);
                break;
            case 2:
                setStatus(server, request, 8, 0);
                break;
            case 8:
                setStatus(server, request, 3, 30);
                break;
            case 3:
                if (progress + 35 < 100)
                    setStatus(server, request, 3, progress + 35);
                else
                    setStatus(server, request, 4, 100);
                break;
            case 9:
                setStatus(server, request, 5, 100);
                break;
            default:
                return; // done, partially done, failed or duplicate: it stays
        }
        request.put("LastAccessTime", AveServer.now());
        if (status != request.path("Status").asInt() && request.path("Status").asInt() >= 4)
            request.put("Closed", AveServer.now());
    }

    /** Sets the state and its text, and shows it on the request's place too. */
    private static void setStatus(AveServer server, ObjectNode request, int status, int progress) {
        request.put("Status", status);
        request.put("Progress", progress);
        request.put("StatusDescription", describe(status));
        ObjectNode place = server.find("places", "PlaceId", AveServer.text(request.get("PlaceId")));
        if (place != null) {
            place.put("ReadRequestStatus", status);
            place.put("ReadDescription", status == 4 || status == 5 ? describe(status) : "Reading in progress");
        }
    }

    private static String describe(int status) {
        switch (status) {
            case 0:
                return "Waiting";
            case 1:
                return "Assigned to device server";
            case 2:
                return "Assigned to driver";
            case 3:
                return "Reading data";
            case 4:
                return "Data read";
            case 5:
                return "Partially read";
            case 6:
                return "Failure";
            case 7:
                return "Duplicate request";
            case 8:
                return "Connecting";
            case 9:
                return "Waiting for associated calls";
            default:
                return "Unknown";
        }
    }
}

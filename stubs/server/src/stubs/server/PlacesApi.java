/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The
 * consumption places (data key "places", objects with the fields of the app's Place model).
 */
package stubs.server;

final class PlacesApi {

    private PlacesApi() {
    }

    static void register(AveServer server) {
        // GET ?sessionId&start&limit&filter&dir&sort
        server.route("/api/getPlaces.rails", r -> server.page(r, server.list("places")));
    }
}

package cz.syvonex.avedroid.services;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.exceptions.InvalidSessionIdException;
import cz.syvonex.avedroid.models.actualValues.ActualValues;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.models.alarms.AlarmsPage;
import cz.syvonex.avedroid.models.dashboard.Balance;
import cz.syvonex.avedroid.models.dashboard.BalanceParameters;
import cz.syvonex.avedroid.models.dashboard.DashboardMainDevices;
import cz.syvonex.avedroid.models.dashboard.DashboardVariables;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.models.dataPumps.DataPumpStatisticChartData;
import cz.syvonex.avedroid.models.dataPumps.DataPumpSummary;
import cz.syvonex.avedroid.models.devices.BatteryStatus;
import cz.syvonex.avedroid.models.devices.DeviceChartData;
import cz.syvonex.avedroid.models.devices.DeviceGasComposition;
import cz.syvonex.avedroid.models.devices.DeviceParameters;
import cz.syvonex.avedroid.models.devices.DeviceTag;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.models.devices.PlacesPage;
import cz.syvonex.avedroid.models.devices.TimeWindows;
import cz.syvonex.avedroid.models.eventLog.EventLogEntryPage;
import cz.syvonex.avedroid.models.eventLog.EventLogEntryType;
import cz.syvonex.avedroid.models.exports.ExportFilePage;
import cz.syvonex.avedroid.models.exports.ExportSchedulerPage;
import cz.syvonex.avedroid.models.exports.ExportType;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.models.profiles.ProfilePage;
import cz.syvonex.avedroid.models.reading.CallStatisticChartData;
import cz.syvonex.avedroid.models.reading.CommunicationTestProgress;
import cz.syvonex.avedroid.models.reading.ConnectionType;
import cz.syvonex.avedroid.models.reading.LastReadingInfo;
import cz.syvonex.avedroid.models.reading.ReadRequestPage;
import cz.syvonex.avedroid.models.reading.ReadingParameters;
import cz.syvonex.avedroid.models.reading.Scheduler;
import cz.syvonex.avedroid.models.reading.SchedulerPage;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.system.ServerMonitoringChartData;
import cz.syvonex.avedroid.models.system.ServerMonitoringChartDataItem;
import cz.syvonex.avedroid.models.system.SystemInfo;
import cz.syvonex.avedroid.models.users.ConnectedUser;
import cz.syvonex.avedroid.models.users.Dealer;
import cz.syvonex.avedroid.models.users.DisconnectedUser;
import cz.syvonex.avedroid.models.users.EnabledDocuments;
import cz.syvonex.avedroid.models.users.User;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.screens.communicationTest.CommunicationTestParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AveRestApi extends RestApi {

    /**
     * Holds the document permissions from the last successful logon. terminateSession resets it to
     * an empty instance, so it is null only before logon or terminateSession has run.
     */
    private EnabledDocuments enabledDocuments;

    /**
     * While the field is null this returns a new empty instance instead of the field, so callers
     * never receive null. That fresh instance is not stored, so any change a caller makes to it is
     * lost.
     */
    public EnabledDocuments getEnabledDocuments() {
        if (enabledDocuments == null) {
            return new EnabledDocuments();
        }
        return enabledDocuments;
    }

    /**
     * Builds an absolute device-data page URL. placeId is formatted as a decimal and the session
     * id is URL-encoded into the query, for example placeId 42 gives
     * "...index.rails?placeId=42&sessionId=" followed by the encoded id.
     */
    public String getInternetAveDeviceDataUrl(int placeId) {
        return String.format(INTERNET_AVE_URL + "/AveDroid/MobileSourceData/index.rails?placeId=%d&sessionId=%s", placeId, urlEncode(getSessionId()));
    }

    /**
     * Posts the user name, password, a fixed client tag and the app version name to the logon
     * endpoint with a 30000 ms limit, then reads the JSON reply. Returns normally only when
     * success is true and the user maps; otherwise it throws with either the raw body, the
     * server's message or a fixed parse-error text.
     */
    public void logon(String userName, String password) throws Exception {
        // Local state is cleared before the request, so a reply with success false, or one that
        // cannot be turned into JSON, leaves the client disconnected rather than still holding the
        // previous user.
        terminateSession();

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", userName));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("client", "aveDroid"));
            params.add(new BasicNameValuePair("version", AveDroidApplication.instance.getVersionName()));

            HttpServices services = new HttpServices(30000);
            HttpResponse response = services.httpPost(INTERNET_AVE_URL + "/api/logon.rails", params);

            // The whole body is read as UTF-8 text first, so the same text can be parsed and, if
            // parsing yields nothing, thrown as the message.
            String responseJsonText = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject root = new JSONParser(30000).convertToJSON(responseJsonText);

            // When convertToJSON gives null, the raw body becomes the exception message, so the
            // caller sees whatever text the server returned.
            if (root == null) {
                throw new Exception(responseJsonText);
            }
            // getBoolean throws JSONException if "success" is missing or not a boolean, which the
            // outer catch turns into the fixed parse-error message. A false value throws the
            // server's own "message" text instead.
            if (!root.getBoolean("success")) {
                throw new Exception(root.getString("message"));
            } else {
                // configurationProfile is stored on the application instance before the user is
                // mapped, so it stays set even if mapping the user then fails.
                AveDroidApplication.instance.configurationProfile = root.getString("configurationProfile");

                // The nested "user" and "enabledDocuments" objects are turned back into JSON text
                // so Jackson can map them into their classes. A missing key throws JSONException
                // here, before user changes.
                String info = root.getJSONObject("user").toString();
                String docs = root.getJSONObject("enabledDocuments").toString();
                ObjectMapper objectMapper = getObjectMapper();
                // A mapping failure is printed. If User fails to map, user stays the
                // DisconnectedUser set by terminateSession and logon throws. If only
                // EnabledDocuments fails, logon returns normally, the user is logged on and
                // enabledDocuments stays the empty instance.
                try {
                    user = objectMapper.readValue(info, User.class);
                    // The session id sits at the root of the reply, not inside the user object, so
                    // it is copied onto the mapped user after mapping.
                    user.sessionId = root.getString("sessionId");

                    enabledDocuments = objectMapper.readValue(docs, EnabledDocuments.class);
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    if (!user.isConnected())
                        throw new Exception("Can not parse server response");
                }
            }
        } catch (JSONException ex) {
            // JSON structure errors are printed and replaced by a fixed message, so callers of
            // logon never receive JSONException itself.
            ex.printStackTrace();
            throw new Exception("Can not parse server response");
        }
    }

    /**
     * Asks the server to end the session, and the finally block clears local state whether or not
     * that request succeeds. A failed request is printed and rethrown after the reset, so the
     * caller still learns of it.
     */
    public void logOff() throws Exception {
        try {
            callServerApi("/api/logOff.rails");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            terminateSession();
        }
    }

    /**
     * Resets the shared state to a DisconnectedUser and an empty EnabledDocuments. logon, logOff
     * and getSystemInfoAsync call it, the last one when the server reports an unknown session.
     */
    public void terminateSession() {
        user = new DisconnectedUser();
        enabledDocuments = new EnabledDocuments();
    }

    /**
     * Records an error entry on the server with event id 0 and the localised API error category,
     * passing pageUrl as the entry's data.
     */
    public void logError(String errorMessage, String pageUrl) {
        // saveLogEntry already swallows request failures; this catch covers failures while
        // building its arguments, such as reading the category string from the context.
        try {
            saveLogEntry(EventLogEntryType.ENTRY_TYPE_ERROR,
                    0,
                    AveDroidApplication.getContext().getString(R.string.event_log_api_category_error),
                    errorMessage,
                    pageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one system event carrying the numeric value of eventType, the id, category, message,
     * pageUrl under "data", and the current user's name. The parameter map is built inside the
     * try, so a failure reading getUser().name is printed and swallowed just like a failed
     * request; nothing is rethrown.
     */
    public void saveLogEntry(final EventLogEntryType eventType,
                             final int eventId,
                             final String category,
                             final String eventMessage,
                             final String pageUrl) {
        try {
            callServerApi("/api/saveSystemEvent.rails",
                    new HashMap<String, String>() {{
                        put("eventType", String.valueOf(eventType.getValue()));
                        put("eventId", String.valueOf(eventId));
                        put("category", category);
                        put("message", eventMessage);
                        put("data", pageUrl);
                        put("userName", getUser().name);
                    }});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches system info on a new thread and always reports back on context's UI thread, whether
     * it succeeds or fails.
     */
    public void getSystemInfoAsync(final BaseActivity context, final Callback<SystemInfo> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String sessionId = getSessionId();

                    // An empty session id is replaced by a fixed placeholder, so the request
                    // always carries a non-empty sessionId value.
                    if (TextUtils.isEmpty(sessionId)) {
                        sessionId = "invalid_session_id";
                    }

                    final SystemInfo systemInfo;
                    // The session id is URL-encoded so characters such as "+" or "&" stay inside
                    // the single query value.
                    String url = String.format(INTERNET_AVE_URL + "/api/getSystemInfo.rails?sessionId=%s", urlEncode(sessionId));

                    String jsonContent = getJsonResponse(url);
                    // the server answers an unknown session with an unsuccessful result
                    if (jsonContent.contains("\"success\":false")) {
                        // The match is a plain substring test on the raw text, so it only catches
                        // the exact form "success":false with no space around the colon. When it
                        // matches, local state is cleared and the callback receives
                        // InvalidSessionIdException.
                        terminateSession();
                        throw new InvalidSessionIdException();
                    }
                    // A mapping failure is printed and leaves info null, which is then passed to
                    // callback.success rather than to failure, so the success handler must accept
                    // null.
                    SystemInfo info = null;
                    try {
                        info = getObjectMapper().readValue(jsonContent, SystemInfo.class);
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    }
                    systemInfo = info;

                    // The callbacks run on the UI thread, so handlers may touch views. The worker
                    // thread is not tied to the activity's lifecycle, and nothing here stops it if
                    // the activity finishes.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(systemInfo);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Synchronous variant with no session id in the URL and no success check. It returns null when
     * the reply cannot be mapped, while errors from getJsonResponse and malformed JSON propagate
     * to the caller.
     */
    public SystemInfo getSystemInfoForWatchDog() throws Exception {
        String jsonContent = getJsonResponse(INTERNET_AVE_URL + "/api/getSystemInfo.rails");

        ObjectMapper objectMapper = getObjectMapper();
        SystemInfo systemInfo = null;
        try {
            systemInfo = objectMapper.readValue(jsonContent, SystemInfo.class);
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        }

        return systemInfo;
    }

    public ArrayList<DataPump> getDataPumps(final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        if (params.getRegion().Id > -1) {
            filter.put("regionId", params.getRegion().Id);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        // Paging, sort direction and sort column are sent as strings beside the serialised filter,
        // and the reply is mapped to a list of DataPump.
        return callServerApiReturnArrayList("/api/getDataPumps.rails",
                new HashMap<String, String>() {{
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }}, DataPump.class);
    }

    /**
     * Asks the server to start the data pump with this guid; nothing is returned and any failure
     * propagates.
     */
    public void runDataPump(final String guid) throws Exception {
        callServerApi("/api/runDataPump.rails", new HashMap<String, String>() {{
            put("dataPumpGuid", guid);
        }});
    }

    /**
     * Passes null parameters, so only what callServerApiReturnArrayList adds on its own goes with
     * the request.
     */
    public ArrayList<Server> getServers() throws Exception {
        return callServerApiReturnArrayList("/api/getServers.rails", null, Server.class);
    }

    public void runExportScheduler(final int exportSchedulerId) throws Exception {
        callServerApi("/api/runExportScheduler.rails", new HashMap<String, String>() {{
            put("exportSchedulerId", asString(exportSchedulerId));
        }});
    }

    /**
     * Both the session id and the file name are URL-encoded, so a name with spaces or "&" stays
     * one query value, for example "a b.csv" is sent as "a+b.csv". The scheduler id is formatted
     * as a decimal.
     */
    public String getDownloadExportFileUrl(int exportSchedulerId, String fileName) {
        return String.format(INTERNET_AVE_URL + "/api/downloadExportFile.rails?sessionId=%s&exportSchedulerId=%d&fileName=%s",
                urlEncode(getSessionId()), exportSchedulerId, urlEncode(fileName));
    }

    /**
     * Uses the same filter and paging as getDataPumps but reads the reply as text and maps it to
     * an ExportSchedulerPage. Only JsonMappingException is caught: it is printed and an empty page
     * is returned, while request errors and malformed JSON still throw.
     */
    public ExportSchedulerPage getExportSchedulers(final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        if (params.getRegion().Id > -1) {
            filter.put("regionId", params.getRegion().Id);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getExportSchedulers.rails",
                new HashMap<String, String>() {{
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, ExportSchedulerPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new ExportSchedulerPage();
    }

    /**
     * Lists the files of one export scheduler. Unlike the scheduler list, it sends no region
     * filter, only the optional query, with the scheduler id beside the paging values.
     */
    public ExportFilePage getExportFileList(final int exportSchedulerId, final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getExportFileList.rails",
                new HashMap<String, String>() {{
                    put("exportSchedulerId", asString(exportSchedulerId));
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, ExportFilePage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new ExportFilePage();
    }

    /**
     * Paged scheduler list with region and query filter. A mapping failure gives an empty
     * SchedulerPage instead of an exception.
     */
    public SchedulerPage getSchedulers(final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        if (params.getRegion().Id > -1) {
            filter.put("regionId", params.getRegion().Id);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getSchedulers.rails",
                new HashMap<String, String>() {{
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, SchedulerPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new SchedulerPage();
    }

    /**
     * Requests reading for the given schedulers, sending all their ids as one comma-separated
     * value built by getSchedulersIds.
     */
    public void readSchedulers(final ArrayList<Scheduler> schedulers) throws Exception {
        callServerApi("/api/readSchedulers.rails?", new HashMap<String, String>() {{
            put("schedulersIds", getSchedulersIds(schedulers));
        }});
    }

    /**
     * Appends a comma after each id and then cuts the last character, for example ids 4, 9 and 12
     * give "4,9,12". The empty-list check returns "" before substring would be called with -1.
     * There is no null check, so a null list throws at size().
     */
    private String getSchedulersIds(final ArrayList<Scheduler> schedulers) {
        if (schedulers.size() == 0) {
            return "";
        }
        StringBuilder idsBuilder = new StringBuilder();
        for (Scheduler item : schedulers) {
            idsBuilder.append(item.id);
            idsBuilder.append(",");
        }
        String ids = idsBuilder.toString();
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Requests reading for the given profiles with their ids joined by getProfilesIds.
     */
    public void readProfiles(final ArrayList<Profile> profiles) throws Exception {
        callServerApi("/api/readProfiles.rails", new HashMap<String, String>() {{
            put("profilesIds", getProfilesIds(profiles));
        }});
    }

    /**
     * Joins ids in the same way as getSchedulersIds, but a null list also yields "", so
     * getExportFile can pass an absent profile list without failing.
     */
    private String getProfilesIds(final ArrayList<Profile> profiles) {
        if (profiles == null) {
            return "";
        }
        if (profiles.size() == 0) {
            return "";
        }
        StringBuilder idsBuilder = new StringBuilder();
        for (Profile item : profiles) {
            idsBuilder.append(item.id);
            idsBuilder.append(",");
        }
        String ids = idsBuilder.toString();
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * The connectionType filter is added only for a non-empty connection string, so a null or
     * empty connection sends no connection filter at all. The region and query rules are the same
     * as in the other paged lists.
     */
    public ProfilePage getProfiles(final PageAndFilterParams params, final String connection) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        int regionId = params.getRegion().Id;
        if (regionId > -1) {
            filter.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(connection)) {
            filter.put("connectionType", connection);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getProfiles.rails",
                new HashMap<String, String>() {{
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, ProfilePage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new ProfilePage();
    }

    /**
     * The region key here is "RegionId" with a capital R, unlike the lower-case key in the data
     * pump, scheduler, profile and alarm lists; each key is sent exactly as written.
     */
    public ReadRequestPage getReadRequests(final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        int regionId = params.getRegion().Id;
        if (regionId > -1) {
            filter.put("RegionId", regionId);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getReadRequests.rails",
                new HashMap<String, String>() {{
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, ReadRequestPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new ReadRequestPage();
    }

    /**
     * Expects at least one guid. With an empty list, guids is empty and substring(0, -1) throws
     * StringIndexOutOfBoundsException before any request is made.
     */
    public void cancelReading(ArrayList<String> readRequestGuids) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (String guid : readRequestGuids) {
            builder.append(guid);
            builder.append(",");
        }
        String guids = builder.toString();
        // Cutting the last character drops the trailing comma, for example guids "a" and "b" give
        // "a,b".
        final String readRequestGuidsParams = guids.substring(0, guids.length() - 1);
        callServerApi("/api/cancelReading.rails", new HashMap<String, String>() {{
            put("readRequestGuids", readRequestGuidsParams);
        }});
    }

    /**
     * Alarms between dateFrom and dateTo of the given type, with region and query filter and
     * paging. The dates and the type are converted with asString before sending.
     */
    public AlarmsPage getAlarms(final Date dateFrom, Date dateTo, final int type, final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        int regionId = params.getRegion().Id;
        if (regionId > -1) {
            filter.put("regionId", regionId);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getAlarms.rails",
                new HashMap<String, String>() {{
                    put("dateFrom", asString(dateFrom));
                    put("dateTo", asString(dateTo));
                    put("type", asString(type));
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, AlarmsPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new AlarmsPage();
    }

    /**
     * Sends the ids of all given alarms as one comma-separated value. An empty list still makes
     * the call, with an empty alarmsIds value.
     */
    public void acknowledgeAlarms(final ArrayList<Alarm> alarms) throws Exception {
        callServerApi("/api/acknowledgeAlarms.rails", new HashMap<String, String>() {{
            put("alarmsIds", getAlarmsIds(alarms));
        }});
    }

    /**
     * Attaches the same note to every listed alarm in a single call.
     */
    public void annotateAlarms(final ArrayList<Alarm> alarms, final String note) throws Exception {
        callServerApi("/api/annotateAlarms.rails", new HashMap<String, String>() {{
            put("alarmsIds", getAlarmsIds(alarms));
            put("note", note);
        }});
    }

    /**
     * Joins alarm ids with commas in the same way as getSchedulersIds; an empty list gives "", and
     * a null list throws at size().
     */
    private String getAlarmsIds(ArrayList<Alarm> alarms) {
        if (alarms.size() == 0) {
            return "";
        }
        StringBuilder idsBuilder = new StringBuilder();
        for (Alarm item : alarms) {
            idsBuilder.append(item.id);
            idsBuilder.append(",");
        }
        String ids = idsBuilder.toString();
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Reads system events rather than alarms. type and eventId are sent as given, and only the
     * query filter is added, with no region.
     */
    public EventLogEntryPage getEvents(final Date dateFrom, Date dateTo, final int type, final int eventId, final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        String jsonResult = callServerApiReturnString("/api/getSystemEvents.rails",
                new HashMap<String, String>() {{
                    put("dateFrom", asString(dateFrom));
                    put("dateTo", asString(dateTo));
                    put("type", asString(type));
                    put("eventId", asString(eventId));
                    put("start", params.getStartAsString());
                    put("limit", params.getLimitAsString());
                    put("filter", createJsonFilter(filter));
                    put("dir", params.getSortDirectionAsString());
                    put("sort", params.getSortBy());
                }});

        ObjectMapper objectMapper = getObjectMapper();

        try {
            return objectMapper.readValue(jsonResult, EventLogEntryPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new EventLogEntryPage();
    }

    /**
     * Builds the filter and runs the request on the worker thread. Unlike the paged lists, no
     * start or limit is sent, only the filter and sort values.
     */
    public void getConnectedUsersAsync(final PageAndFilterParams params, final Activity context, final Callback<ArrayList<ConnectedUser>> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
                    String query = params.getQuery();
                    if (!TextUtils.isEmpty(query)) {
                        filter.put("@or", "");
                        filter.put("", query);
                    }
                    final ArrayList<ConnectedUser> connectedUsers = callServerApiReturnArrayList("/api/getConnectedUsers.rails",
                            new HashMap<String, String>() {{
                                put("filter", createJsonFilter(filter));
                                put("dir", params.getSortDirectionAsString());
                                put("sort", params.getSortBy());
                            }}, ConnectedUser.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(connectedUsers);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the tags of one place and maps them to DeviceTag objects; the result or error is
     * posted to the UI thread as in the other Async methods.
     */
    public void getDeviceTagsAsync(final int placeId, final Activity context, final Callback<ArrayList<DeviceTag>> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final ArrayList<DeviceTag> deviceTags = callServerApiReturnArrayList("/api/getDeviceTags.rails", new HashMap<String, String>() {{
                        put("placeId", asString(placeId));
                    }}, DeviceTag.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(deviceTags);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the chart request with a fixed time format "d.M. H:mm" and culture "en-US" on every
     * call, whatever the device locale. fieldNames is sent as it stands and is null unless set
     * after construction.
     */
    public void getDeviceChartDataAsync(final DeviceDataParameters parameters, final Activity context, final Callback<DeviceChartData> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final DeviceChartData result = callServerApiReturnObject("/api/getDeviceChartData.rails", new HashMap<String, String>() {{
                        put("placeId", asString(parameters.placeId));
                        put("dateFrom", asString(parameters.dateFrom));
                        put("dateTo", asString(parameters.dateTo));
                        put("dataType", asString(parameters.dataType));
                        put("truncateData", String.valueOf(parameters.truncateData));
                        put("withDaylightSavingTime", String.valueOf(parameters.withDaylightSavingTime));
                        put("fieldNames", parameters.fieldNames);
                        put("timeFormat", "d.M. H:mm");
                        put("cultureName", "en-US");
                    }}, DeviceChartData.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Joins the encoded session ids of the selected users with commas, disconnects them in a
     * single call, and reports the fixed string "OK".
     */
    public void disconnectUsersAsync(final List<ConnectedUser> connectedUsers, final Activity context, final Callback<String> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    StringBuilder builder = new StringBuilder();
                    for (ConnectedUser user : connectedUsers) {
                        // The caller's own session is skipped, so it is never disconnected. If
                        // every entry is the caller's own, sessionIds is empty and substring throws;
                        // the error reaches callback.failure.
                        if (user.isItMe) {
                            continue;
                        }
                        builder.append(user.encodedSessionId);
                        builder.append(",");
                    }
                    String sessionIds = builder.toString();
                    final String encodedSessionIds = sessionIds.substring(0, sessionIds.length() - 1);
                    callServerApi("/api/disconnectUsers.rails", new HashMap<String, String>() {{
                        put("encodedSessionIds", encodedSessionIds);
                    }});

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success("OK");
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * After the server accepts the change, the shared user's passwordExpired flag is cleared on
     * the worker thread before success is posted. If the request throws, the flag is left
     * unchanged.
     */
    public void changePasswordAsync(final String oldPassword, final String newPassword, final Activity context, final Callback<String> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    callServerApi("/api/changePassword.rails", new HashMap<String, String>() {{
                        put("oldPassword", oldPassword);
                        put("newPassword", newPassword);
                    }});
                    // This write happens on the worker thread, while the UI thread may read the
                    // same user.
                    getUser().passwordExpired = false;

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success("OK");
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches a data pump summary for a date range. briefSummary is converted with asString like
     * the dates, and only the query filter is sent with the paging values.
     */
    public void getDataPumpSummaryAsync(final String dataPumpGuid, final Date dateFrom, final Date dateTo, final boolean briefSummary, final PageAndFilterParams params, final Activity context, final Callback<DataPumpSummary> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
                    String query = params.getQuery();
                    if (!TextUtils.isEmpty(query)) {
                        filter.put("@or", "");
                        filter.put("", query);
                    }
                    final DataPumpSummary summary = callServerApiReturnObject("/api/getDataPumpSummary.rails",
                            new HashMap<String, String>() {{
                                put("dataPumpGuid", dataPumpGuid);
                                put("dateFrom", asString(dateFrom));
                                put("dateTo", asString(dateTo));
                                put("start", params.getStartAsString());
                                put("limit", params.getLimitAsString());
                                put("filter", createJsonFilter(filter));
                                put("dir", params.getSortDirectionAsString());
                                put("sort", params.getSortBy());
                                put("briefSummary", asString(briefSummary));
                            }}, DataPumpSummary.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(summary);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the dashboard balance from a full GET URL built by getBalanceUrl, using
     * getJsonObjectWithInfiniteTimeout instead of callServerApi, so the session id travels in the
     * query string.
     */
    public void getBalanceAsync(final BalanceParameters parameters, final Activity context, final Callback<Balance> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final Balance balance = getJsonObjectWithInfiniteTimeout(getBalanceUrl(parameters, "getMyDashboard"), Balance.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(balance);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shares getBalanceUrl with getBalanceAsync, so the export uses the same filter values; only
     * the endpoint name differs.
     */
    public String getBalanceExportUrl(BalanceParameters parameters) {
        return getBalanceUrl(parameters, "exportDashboard");
    }

    /**
     * Builds "/api/<functionName>.rails" with every balance filter as a query value. The session
     * id, both dates and the field name are URL-encoded; regionId, dealerId and dataType are
     * formatted as decimals and the flags as "true" or "false". mainDeviceGuidFilter is inserted
     * as given, so it must already be valid inside a query string. For example, "getMyDashboard"
     * with regionId 2 gives ".../api/getMyDashboard.rails?sessionId=...&regionId=2&...".
     */
    private String getBalanceUrl(BalanceParameters parameters, String functionName) {
        return String.format(INTERNET_AVE_URL + "/api/%s.rails?sessionId=%s&dateFrom=%s&dateTo=%s&regionId=%d&dealerId=%d&truncateData=%s&withDaylightSavingTime=%s&fieldName=%s&dataType=%d&mainDeviceGuidFilter=%s",
                functionName,
                urlEncode(getSessionId()),
                urlEncode(asString(parameters.dateFrom)),
                urlEncode(asString(parameters.dateTo)),
                parameters.regionId,
                parameters.dealerId,
                String.valueOf(parameters.truncateData),
                String.valueOf(parameters.withDaylightSavingTime),
                urlEncode(parameters.fieldName),
                parameters.dataType,
                parameters.mainDeviceGuidFilter);
    }

    /**
     * Loads the regions with no extra parameters.
     */
    public ArrayList<Region> getRegions() throws Exception {
        return callServerApiReturnArrayList("/api/getRegions.rails",
                null, Region.class);
    }

    /**
     * Loads the connection types with no extra parameters.
     */
    public ArrayList<ConnectionType> getConnectionTypes() throws Exception {
        return callServerApiReturnArrayList("/api/getConnectionTypes.rails",
                null, ConnectionType.class);
    }

    /**
     * Loads the dealers with no extra parameters.
     */
    public ArrayList<Dealer> getDealers() throws Exception {
        return callServerApiReturnArrayList("/api/getDealers.rails",
                null, Dealer.class);
    }

    /**
     * Maps the reply to one DashboardVariables object rather than to a list.
     */
    public DashboardVariables getVariablesForDashboard() throws Exception {
        return callServerApiReturnObject("/api/getVariablesForDashboard.rails",
                null, DashboardVariables.class);
    }

    /**
     * Loads the dashboard's main devices for one region id, sent as text through asString.
     */
    public void getMainDevicesForDashboardAsync(final int regionId, final Activity context, final Callback<DashboardMainDevices> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final DashboardMainDevices mainDevices = callServerApiReturnObject("/api/getMainDevicesForDashboard.rails",
                            new HashMap<String, String>() {{
                                put("regionId", asString(regionId));
                            }}, DashboardMainDevices.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(mainDevices);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Tag groups come back as plain strings, so each element is mapped as String.
     */
    public ArrayList<String> getDeviceTagGroups() throws Exception {
        return callServerApiReturnArrayList("/api/getDeviceTagGroups.rails",
                null, String.class);
    }

    /**
     * Starts reading for the given places with one comma-separated id list. A null or empty list
     * sends an empty id value; the numbers and flags are converted with asString.
     */
    public void readPlaces(final ArrayList<Place> places, final int connectionOption, final boolean useCommonDeviceDriver, final int deviceDriverId, final boolean boostPriority) throws Exception {
        callServerApi("/api/readPlaces.rails", new HashMap<String, String>() {{
            put("placesIds", getPlacesIds(places));
            put("connectionOption", asString(connectionOption));
            put("useCommonDeviceDriver", asString(useCommonDeviceDriver));
            put("deviceDriverId", asString(deviceDriverId));
            put("boostPriority", asString(boostPriority));
        }});
    }

    /**
     * Loads the export types with no extra parameters.
     */
    public ArrayList<ExportType> getExportTypes() throws Exception {
        return callServerApiReturnArrayList("/api/getExportTypes.rails",
                null, ExportType.class);
    }

    /**
     * Unlike the other list getters, this one never throws: any failure is printed and an empty
     * list is returned, so a caller cannot tell an error from having no templates.
     */
    public ArrayList<String> getExportTemplates() {
        try {
            return callServerApiReturnArrayList("/api/getExportTemplateList.rails",
                    null, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    /**
     * Posts the export settings on top of createSecuredParameters and streams the reply body into
     * a file named by the caller in an "AVE" folder on external storage. It returns that file, or
     * null when there is no body or a stream or file error occurs. httpPost runs outside the try,
     * so an unchecked exception from it reaches the caller.
     */
    public File getExportFile(ExportParameters parameters) {
        List<NameValuePair> params = createSecuredParameters();
        params.add(new BasicNameValuePair("placesIds", getPlacesIds(parameters.getPlaces())));
        params.add(new BasicNameValuePair("profilesIds", getProfilesIds(parameters.getProfiles())));
        params.add(new BasicNameValuePair("dateFrom", asString(parameters.getDateFrom())));
        params.add(new BasicNameValuePair("dateTo", asString(parameters.getDateTo())));
        params.add(new BasicNameValuePair("exportType", String.valueOf(parameters.getExportType())));
        params.add(new BasicNameValuePair("truncateData", String.valueOf(parameters.isTruncateData())));
        params.add(new BasicNameValuePair("withDaylightSavingTime", String.valueOf(parameters.isWithDaylightSavingTime())));
        params.add(new BasicNameValuePair("templateFileName", parameters.getTemplateFileName()));
        params.add(new BasicNameValuePair("templateFileContent", ""));
        params.add(new BasicNameValuePair("deviceGroupName", parameters.getDeviceGroupName()));
        params.add(new BasicNameValuePair("fileName", parameters.getFilename()));

        HttpServices services = new HttpServices(30000);
        HttpResponse response = services.httpPost(INTERNET_AVE_URL + "/api/getExportFile.rails", params);

        HttpEntity entity = response.getEntity();
        // A missing entity returns null before any folder or file is touched.
        if (entity == null) {
            return null;
        }
        try (InputStream is = entity.getContent()) {
            // mkdirs returns false both when the folder already exists and when it cannot be made.
            // Only the creation case is logged; a failure to create shows up later as an
            // IOException when the file is opened.
            File exportDirectory = new File(Environment.getExternalStorageDirectory(), "AVE");
            if (exportDirectory.mkdirs()) {
                Log.i("AveServerApi", "AVE export folder has been created...");
            }
            File fileToExport = new File(exportDirectory, parameters.getFilename());
            // Comparing canonical paths with a separator appended rejects names such as "../x" or
            // an absolute path that resolve outside the folder. The separator also stops a sibling
            // such as "AVE2/x" from matching by prefix. The IOException is caught below, so the
            // method returns null.
            if (!fileToExport.getCanonicalPath().startsWith(exportDirectory.getCanonicalPath() + File.separator)) {
                throw new IOException("Export file name points outside of the AVE export folder: " + parameters.getFilename());
            }
            // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
            // try-with-resources closes both the file and the input stream even when writing
            // fails.
            try (FileOutputStream fos = new FileOutputStream(fileToExport)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            }

            return fileToExport;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Marks data of the given places as validated up to validateTill, with a note. The keys are
     * "placesId" and "validatedTill", unlike the "placesIds" key used by readPlaces; each is sent
     * as written.
     */
    public void validateData(final ArrayList<Place> places, final Date validateTill, final String note) throws Exception {
        callServerApi("/api/validateData.rails", new HashMap<String, String>() {{
            put("placesId", getPlacesIds(places));
            put("validatedTill", asString(validateTill));
            put("note", note);
        }});
    }

    /**
     * Cancels validation for the given places, using the same "placesId" key as validateData.
     */
    public void cancelDataValidation(final ArrayList<Place> places) throws Exception {
        callServerApi("/api/cancelDataValidation.rails", new HashMap<String, String>() {{
            put("placesId", getPlacesIds(places));
        }});
    }

    /**
     * Joins the capitalised Id field of each place with commas; a null list and an empty list both
     * give "".
     */
    private String getPlacesIds(final ArrayList<Place> places) {
        if (places == null) {
            return "";
        }
        if (places.size() == 0) {
            return "";
        }
        StringBuilder idsBuilder = new StringBuilder();
        for (Place place : places) {
            idsBuilder.append(place.Id);
            idsBuilder.append(",");
        }
        String ids = idsBuilder.toString();
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Without getAll, only places with Terminated "false" are requested. Each of the three view
     * types adds its own fixed ReadRequestStatus list, sent as written; other view types add no
     * status filter. For example, READING_FAILURE with getAll false and region 5 gives
     * Terminated="false", ReadRequestStatus="6", RegionId=5.
     */
    public PlacesPage getPlaces(PlaceViewType viewType, boolean getAll, final PageAndFilterParams params) throws Exception {
        final LinkedHashMap<String, Object> filter = new LinkedHashMap<String, Object>();
        if (!getAll) {
            filter.put("Terminated", "false");
        }
        if (viewType == PlaceViewType.READING_DONE) {
            filter.put("ReadRequestStatus", "4,5");
        }
        if (viewType == PlaceViewType.READING_FAILURE) {
            filter.put("ReadRequestStatus", "6");
        }
        if (viewType == PlaceViewType.READING_IN_PROGRESS) {
            filter.put("ReadRequestStatus", "-1,0,1,2,3,7,8,9");
        }

        int regionId = params.getRegion().Id;
        if (regionId > -1) {
            filter.put("RegionId", regionId);
        }
        String query = params.getQuery();
        if (!TextUtils.isEmpty(query)) {
            filter.put("@or", "");
            filter.put("", query);
        }
        // Unlike the paged lists above, every value goes in a GET query string. Only the session
        // id and the filter JSON are URL-encoded; start and limit are formatted as decimals, and
        // sort direction and column are inserted as returned.
        String jsonContent = getJsonResponse(String.format(INTERNET_AVE_URL + "/api/getPlaces.rails?sessionId=%s&start=%d&limit=%d&filter=%s&dir=%s&sort=%s",
                urlEncode(getSessionId()),
                params.getStart(),
                params.getLimit(),
                urlEncode(createJsonFilter(filter)),
                params.getSortDirection(),
                params.getSortBy()));

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonContent, PlacesPage.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        }

        return new PlacesPage();
    }

    /**
     * Asks the server to extend the current session; no local state changes.
     */
    public void extendSessionLifeTime() throws Exception {
        callServerApi("/api/extendSession.rails");
    }

    /**
     * Requests a restart of the given servers, sending the note under the key "reason".
     */
    public void forceServersRestart(final ArrayList<Server> servers, final String note) throws Exception {
        callServerApi("/api/forceServersRestart.rails", new HashMap<String, String>() {{
            put("serversIds", getServersIds(servers));
            put("reason", note);
        }});
    }

    /**
     * Requests an update of the given servers, sending the note under the key "reason" as
     * forceServersRestart does.
     */
    public void forceServersUpdate(final ArrayList<Server> servers, final String note) throws Exception {
        callServerApi("/api/forceServersUpdate.rails?", new HashMap<String, String>() {{
            put("serversIds", getServersIds(servers));
            put("reason", note);
        }});
    }

    /**
     * Joins server ids with commas; a null list and an empty list both give "".
     */
    private String getServersIds(final ArrayList<Server> servers) {
        if (servers == null) {
            return "";
        }
        if (servers.size() == 0) {
            return "";
        }
        StringBuilder idsBuilder = new StringBuilder();
        for (Server server : servers) {
            idsBuilder.append(server.id);
            idsBuilder.append(",");
        }
        String ids = idsBuilder.toString();
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Reads the version endpoint as plain text with a 30000 ms limit, removes every newline and
     * then trims the ends, for example " 3.1\n" becomes "3.1". No session id is added to this URL.
     */
    public String getServerVersion() throws Exception {
        HttpServices services = new HttpServices(30000);
        String serverVersionString = services.getResponseTextFromUrl(INTERNET_AVE_URL + "/api/getVersion.rails", true);
        return serverVersionString.replace("\n", "").trim();
    }

    /**
     * Sends the single place id under the plural key "placesIds" and maps the reply to
     * ActualValues.
     */
    public void getActualValuesAsync(final int placeId, final Activity context, final Callback<ActualValues> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final ActualValues actualValues = callServerApiReturnObject("/api/getActualValues.rails",
                            new HashMap<String, String>() {{
                                put("placesIds", asString(placeId));
                            }}, ActualValues.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(actualValues);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads call statistics for a place; dataRange and chartType are converted with asString as
     * given.
     */
    public void getCallStatisticChartDataAsync(final int placeId, final int dataRange, final int chartType, final Activity context, final Callback<CallStatisticChartData> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final CallStatisticChartData chartData = callServerApiReturnObject("/api/getCallStatisticsChartData.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                                put("dataRange", asString(dataRange));
                                put("chartType", asString(chartType));
                            }}, CallStatisticChartData.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(chartData);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads statistics chart data for a data pump, identified by guid instead of a place id.
     */
    public void getDataPumpStatisticChartDataAsync(final String dataPumpGuid, final int dataRange, final int chartType, final Activity context, final Callback<DataPumpStatisticChartData> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final DataPumpStatisticChartData chartData = callServerApiReturnObject("/api/getDataPumpStatisticChartData.rails",
                            new HashMap<String, String>() {{
                                put("dataPumpGuid", dataPumpGuid);
                                put("dataRange", asString(dataRange));
                                put("chartType", asString(chartType));
                            }}, DataPumpStatisticChartData.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(chartData);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the raw response text, not a mapped object. The session id and guid are URL-encoded
     * into a GET URL, with a 30000 ms limit.
     */
    public void getDataPumpSettingsAsync(final String dataPumpGuid, final Activity context, final Callback<String> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    HttpServices services = new HttpServices(30000);
                    final String result = services.getResponseTextFromUrl(String.format(INTERNET_AVE_URL + "/api/getDataPumpSettings.rails?sessionId=%s&dataPumpGuid=%s", urlEncode(getSessionId()), urlEncode(dataPumpGuid)));

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the reading parameters of one place.
     */
    public void getReadingParametersAsync(final int placeId, final Activity context, final Callback<ReadingParameters> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final ReadingParameters readingParameters = callServerApiReturnObject("/api/getReadingParameters.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, ReadingParameters.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(readingParameters);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the battery status of one place.
     */
    public void getBatteryStatusAsync(final int placeId, final Activity context, final Callback<BatteryStatus> callback) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    final BatteryStatus batteryStatus = callServerApiReturnObject("/api/getBatteryStatus.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, BatteryStatus.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(batteryStatus);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the time windows of one place.
     */
    public void getTimeWindowsAsync(final int placeId, final Activity context, final Callback<TimeWindows> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final TimeWindows timeWindows = callServerApiReturnObject("/api/getTimeWindows.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, TimeWindows.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(timeWindows);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the device parameters of one place.
     */
    public void getDeviceParametersAsync(final int placeId, final Activity context, final Callback<DeviceParameters> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final DeviceParameters deviceParameters = callServerApiReturnObject("/api/getDeviceParameters.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, DeviceParameters.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(deviceParameters);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the gas composition of one place.
     */
    public void getGasCompositionAsync(final int placeId, final Activity context, final Callback<DeviceGasComposition> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final DeviceGasComposition gasComposition = callServerApiReturnObject("/api/getGasComposition.rails",
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, DeviceGasComposition.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(gasComposition);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * placeId appears both in the query part of the path string, together with the encoded session
     * id, and again in the parameter map.
     */
    public void getLastReadingInfoAsync(final int placeId, final Activity context, final Callback<LastReadingInfo> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final LastReadingInfo lastReadingInfo = callServerApiReturnObject(String.format("/api/getLastReadingInfo.rails?sessionId=%s&placeId=%d", urlEncode(getSessionId()), placeId),
                            new HashMap<String, String>() {{
                                put("placeId", asString(placeId));
                            }}, LastReadingInfo.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(lastReadingInfo);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The server returns only a list of items. The wrapping object is built here, and its
     * DataRange is set from the request, not from the reply.
     */
    public void getServerMonitoringChartDataAsync(final int serverId, final int dataRange, final Activity context, final Callback<ServerMonitoringChartData> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final ServerMonitoringChartData chartData = new ServerMonitoringChartData();
                    chartData.DataRange = dataRange;
                    chartData.Items = callServerApiReturnArrayList("/api/getServerMonitoringChartData.rails",
                            new HashMap<String, String>() {{
                                put("serverId", asString(serverId));
                                put("dataRange", asString(dataRange));
                            }}, ServerMonitoringChartDataItem.class);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(chartData);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * deviceParametersAsJson is sent as ready-made JSON text. Success carries the fixed string
     * "OK", not a value from the server.
     */
    public void startCommunicationTestAsync(final CommunicationTestParameters parameters, final Activity context, final Callback<String> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    callServerApi("/api/startCommunicationTest.rails", new HashMap<String, String>() {{
                        put("guid", parameters.guid);
                        put("connectionNumber", parameters.connectionNumber);
                        put("connectionType", asString(parameters.connectionTypeId));
                        put("deviceDriverId", asString(parameters.deviceDriverId));
                        put("deviceParameters", parameters.deviceParametersAsJson);
                    }});
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success("OK");
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Cancels the communication test with this guid and reports the fixed string "OK".
     */
    public void cancelCommunicationTestAsync(final String guid, final Activity context, final Callback<String> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    callServerApi("/api/cancelCommunicationTest.rails?", new HashMap<String, String>() {{
                        put("guid", guid);
                    }});
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success("OK");
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches a single progress snapshot for the test guid. Nothing here repeats the request, so
     * any polling is left to the caller.
     */
    public void getCommunicationTestProgressAsync(final String guid, final Activity context, final Callback<CommunicationTestProgress> callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final CommunicationTestProgress progress = callServerApiReturnObject("/api/getCommunicationTestProgress.rails",
                            new HashMap<String, String>() {{
                                put("guid", guid);
                            }}, CommunicationTestProgress.class);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(progress);
                        }
                    });
                } catch (final Exception ex) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Encodes in application/x-www-form-urlencoded form with UTF-8, so a space becomes "+" and "&"
     * becomes "%26". Every Java platform must support UTF-8, so the fallback that returns the text
     * unencoded is reached only if the encoding lookup fails.
     */
    private String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing AveRestApi and is created as
     * api.new DeviceDataParameters(...). It holds the values that getDeviceChartDataAsync sends.
     */
    public class DeviceDataParameters {

        public int placeId;
        public int dataType;
        public boolean truncateData;
        public boolean withDaylightSavingTime;
        public Date dateFrom;
        public Date dateTo;
        public String fieldNames;
        public String deviceGroupName;

        /**
         * Sets every field except fieldNames, which stays null until a caller assigns it.
         */
        public DeviceDataParameters(int placeId, int dataType, boolean truncateData, boolean withDaylightSavingTime, Date dateFrom, Date dateTo, String deviceGroupName) {
            this.placeId = placeId;
            this.dataType = dataType;
            this.truncateData = truncateData;
            this.withDaylightSavingTime = withDaylightSavingTime;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            this.deviceGroupName = deviceGroupName;
        }
    }

}

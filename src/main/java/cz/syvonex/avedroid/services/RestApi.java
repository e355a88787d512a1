/*
 * Sends form-encoded POST requests to INTERNET_AVE_URL plus an API path and turns the UTF-8
 * response text into Jackson-mapped objects, lists, raw strings or a success check. Every POST
 * starts with a sessionId pair taken from getUser(), which falls back to a DisconnectedUser when
 * no user is set. setInternetAveUrl has to be called before any POST, because the URL is built by
 * plain concatenation and a null base would make it start with "null". Each mapping call builds a
 * fresh ObjectMapper with the same date pattern that asString(Date) uses.
 */
package cz.syvonex.avedroid.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import cz.syvonex.avedroid.models.users.DisconnectedUser;
import cz.syvonex.avedroid.models.users.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestApi {

    /**
     * No separator is added between this base and apiPath, so one of them must supply the slash.
     */
    protected String INTERNET_AVE_URL;
    /**
     * Null means there is no session; getUser() then substitutes a DisconnectedUser.
     */
    protected User user;

    public void setInternetAveUrl(String internetAveUrl) {
        this.INTERNET_AVE_URL = internetAveUrl;
    }
    /**
     * JSONParser receives 0 here instead of the 30 * 1000 used elsewhere, and a null body throws
     * "No response from server" before mapping.
     */
    public <T> T getJsonObjectWithInfiniteTimeout(String apiPath, Class<T> objectType) throws Exception {
        return getObjectMapper().readValue(getJsonResponseWithInfiniteTimeout(apiPath), objectType);
    }

    /**
     * apiPath goes to JSONParser exactly as given, without INTERNET_AVE_URL in front, unlike the
     * POST helpers.
     */
    protected String getJsonResponse(String apiPath) throws Exception {
        JSONParser json = new JSONParser(30 * 1000);
        String jsonString = json.getJSONFromUrl(apiPath);

        if (jsonString == null)
            throw new Exception("No response from server");

        return jsonString;
    }

    protected String getJsonResponseWithInfiniteTimeout(String apiPath) throws Exception {
        JSONParser json = new JSONParser(0);
        String jsonString = json.getJSONFromUrl(apiPath);

        if (jsonString == null)
            throw new Exception("No response from server");

        return jsonString;
    }

    /**
     * Unlike callServerApiReturnString, this does not check for a null response before handing it
     * to readValue.
     */
    public <T> T callServerApiReturnObject(String apiPath, Map<String, String> parameters, Class<T> objectType) throws Exception {
        String serverResponse = performHttpPost(apiPath, parameters);
        return getObjectMapper().readValue(serverResponse, objectType);
    }

    protected String callServerApiReturnString(String apiPath, Map<String, String> parameters) throws Exception {
        String serverResponse = performHttpPost(apiPath, parameters);

        if (serverResponse == null)
            throw new Exception("No response from server");

        return serverResponse;
    }

    /**
     * elementType is not checked against T, so the caller must pass the class that matches the
     * assigned list type.
     */
    protected <T> ArrayList<T> callServerApiReturnArrayList(String apiPath, Map<String, String> parameters, Class<?> elementType) throws Exception {
        String serverResponse = callServerApiReturnString(apiPath, parameters);

        ObjectMapper mapper = getObjectMapper();
        CollectionType listType = mapper.getTypeFactory().constructCollectionType(ArrayList.class, elementType);

        //fail gracefully if the server sends us an error message.
        try {
            // A JSON object such as {"success":false} cannot map to a list and ends in the catch
            // below, while non-JSON text raises a parse exception that still propagates; a body of
            // "null" yields null and becomes an empty list.
            ArrayList<T> items = mapper.readValue(serverResponse, listType);
            if (items == null)
                items = new ArrayList<>();
            return items;

        } catch (JsonMappingException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    protected void callServerApi(String apiPath) throws Exception {
        callServerApi(apiPath, new HashMap<String, String>());
    }

    /**
     * The response must be a JSON object whose "success" is true, and a missing key counts as
     * false. For example, {"success":false,"message":"Denied"} throws "Denied", while
     * {"success":false} throws the whole JSON text.
     */
    protected void callServerApi(String apiPath, Map<String, String> parameters) throws Exception {

        String serverResponse = performHttpPost(apiPath, parameters);
        JSONObject json = new JSONParser(30 * 1000).convertToJSON(serverResponse);
        if (json == null)
            throw new Exception(serverResponse);

        if (!json.optBoolean("success")) {
            String message = json.optString("message", null);
            if (message != null)
                throw new Exception(message);

            throw new Exception(json.toString());
        }
    }

    /**
     * Caller keys are appended after sessionId, so a caller key named "sessionId" adds a second
     * pair rather than replacing the first. The HTTP status is not inspected; only the body is
     * returned.
     */
    private String performHttpPost(String apiPath, Map<String, String> parameters) throws IOException {

        List<NameValuePair> params = createSecuredParameters();

        if (parameters != null)
            for (String key : parameters.keySet()) {
                params.add(new BasicNameValuePair(key, parameters.get(key)));
            }

        HttpServices httpServices = new HttpServices(30 * 1000);
        String url = INTERNET_AVE_URL + apiPath;

        HttpResponse httpResponse = httpServices.httpPost(url, params);

        HttpEntity resEntity = httpResponse.getEntity();
        return EntityUtils.toString(resEntity, "UTF-8");
    }

    protected List<NameValuePair> createSecuredParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sessionId", getSessionId()));
        return params;
    }

    /**
     * Builds {"k1":"v1","k2":"v2"} in insertion order, quoting and escaping every value via its
     * toString(). An empty map gives "" rather than "{}".
     */
    protected String createJsonFilter(LinkedHashMap<String, Object> filterValues) {
        if (filterValues.isEmpty())
            return "";

        StringBuilder filter = new StringBuilder();

        filter.append("{");
        for (String key : filterValues.keySet()) {
            filter.append(JSONObject.quote(key) + ":" + JSONObject.quote(String.valueOf(filterValues.get(key))));
            filter.append(",");
        }
        // The empty check above guarantees at least one trailing comma, and the last one is always
        // the separator appended after the final pair, e.g. {"a":"1","b":"true"}.
        filter.deleteCharAt(filter.lastIndexOf(","));
        filter.append("}");

        return filter.toString();
    }

    /**
     * The fallback is a new DisconnectedUser on each call and is never stored in user.
     */
    public User getUser() {
        if (user == null)
            return new DisconnectedUser();
        return user;
    }

    protected String getSessionId() {
        return getUser().sessionId;
    }

    protected ObjectMapper getObjectMapper() {

        ObjectMapper mapper = new ObjectMapper();
        mapper.setDateFormat(getIsoDateFormat());
        // Unknown fields are ignored and enums are matched by their toString() value.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        return mapper;
    }

    private SimpleDateFormat getIsoDateFormat() {
        // A new instance is built on each call because SimpleDateFormat is not thread-safe. The
        // pattern has no zone or milliseconds, so the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    public static interface Callback<T> {
        void success(T result);

        void failure(Exception exception);
    }

    public String asString(Date dateTime) {
        return getIsoDateFormat().format(dateTime);
    }

    public String asString(int value) {
        return String.valueOf(value);
    }

    public String asString(boolean value) {
        return String.valueOf(value);
    }
}

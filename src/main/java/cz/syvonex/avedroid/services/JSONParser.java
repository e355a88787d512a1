/*
 * Fetching and parsing are two separate steps. getJSONFromUrl returns the raw body through an
 * HttpServices built with the stored timeout, and callers then pass that text to convertToJSON.
 */
package cz.syvonex.avedroid.services;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    final int timeoutInMilliseconds;

    public JSONParser(int timeoutInMilliseconds) {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    public JSONObject convertToJSON(String responseText) {
        JSONObject json;
        try {
            // Malformed text is logged and turned into a null result, so callers must check for
            // null.
            json = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            json = null;
        }
        return json;
    }

    public String getJSONFromUrl(String url) throws IOException {
        HttpServices httpServices = new HttpServices(timeoutInMilliseconds);
        return httpServices.getResponseTextFromUrl(url);
    }
}

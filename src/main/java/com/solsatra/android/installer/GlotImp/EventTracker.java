/*
 * Builds installer tracking events as JSON and posts them asynchronously to trackingUrl.
 * reportStatus and reportError put their arguments into a map. sendEvent turns that map into an
 * event's data object and adds connectivity and session fields. It stamps the event with a counter
 * read from and written back to shared preferences, wraps it in the baseData header fields, signs
 * the body with a SHA-1 header and hands it to HttpRequest. JSON and network failures are
 * swallowed, so callers get no result.
 */
package com.solsatra.android.installer.GlotImp;

import android.text.TextUtils;

import com.solsatra.android.GLUtils.SUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    /**
     * Name of the preferences file that holds the TrackingToken counter.
     */
    public static String prefsName = "MainActivityPrefs";
    /** Where the reports go; the installer's settings (gi_settings) set it. */
    public static String trackingUrl = "https://etsv2.tracking.example";
    /**
     * Header fields shared by every report; sendEvent refreshes its uuid and timestamps before
     * each copy. Set to null if filling it throws.
     */
    private JSONObject baseData;

    public EventTracker() {
        try {
            this.baseData = new JSONObject();
            this.baseData.put("ggid", 61880);
            this.baseData.put("proto_ver", "HTTP/956");
            this.baseData.put("platform", "android");
            this.baseData.put("client_id", "YOUR_CLIENT_ID");
            this.baseData.put("glot_rev", "956");
            this.baseData.put("ver", "1.8.34a");
            this.baseData.put("hdidfv", "ab3329ac-18d4-4506-88da-f0c66bf580b4");
            this.baseData.put("anon_id", "0");
            this.baseData.put("fed_access_token", "N/A");
            this.baseData.put("revision", "23286");
        } catch (JSONException e) {
            this.baseData = null;
        }
    }

    /**
     * Builds one event of the given type from eventDataMap, which it may modify, and posts it;
     * only types 259824 and 266493 copy map contents into the event data, other types get just the
     * common fields.
     */
    private void sendEvent(int eventType, Map<String, Object> eventDataMap) {
        try {
            JSONObject eventData = new JSONObject();
            // Headers sent with every report; X-ETS-sha1 is appended once the body is final.
            HttpRequest.Parameters requestParameters = HttpRequest.Parameters.create("Connection", "close",
                    "User-Agent", "GLOTv3/Installer",
                    "Accept-Charset", "UTF-8",
                    "X-ETS-platform", "android",
                    "X-ETS-ggi", "61880",
                    "X-ETS-ver", "1.8.34a");
            switch (eventType) {
                case 259824: {
                    // The map must hold an Integer under installer_status, otherwise the cast or
                    // unboxing throws.
                    int installerState = ((Integer) eventDataMap.get("installer_status")).intValue();
                    // Only statuses 0 to 3 carry extra data; for any other status the event holds
                    // just installer_status and the common fields below.
                    if ((installerState == 0) || (installerState == 1) || (installerState == 2) || (installerState == 3)) {
                        eventDataMap.remove(eventDataMap.get("installer_status").toString());
                        if (eventDataMap.size() > 0) {
                            for (String key : eventDataMap.keySet()) {
                                try {
                                    // Each value is rounded up to two decimals: "3.141" becomes
                                    // 3.15 and an Integer 5 becomes 5.00; text that is not a
                                    // number is sent as zero.
                                    eventData.put(key, new BigDecimal(eventDataMap.get(key).toString()).setScale(2, RoundingMode.CEILING));
                                } catch (NumberFormatException e) {
                                    eventData.put(key, BigDecimal.ZERO);
                                }
                            }
                        }
                    }
                    // Written after the loop so the key holds the plain int, replacing any rounded
                    // copy the loop put under it.
                    eventData.put("installer_status", installerState);
                    break;
                }
                case 266493: {
                    int installerErrorType = ((Integer) eventDataMap.get("installer_error_type")).intValue();
                    // Only these two error types copy the map; every value must parse as an int,
                    // and one that does not throws NumberFormatException out of sendEvent.
                    if ((installerErrorType == 266538) || (installerErrorType == 266539)) {
                        eventDataMap.remove(eventDataMap.get("installer_error_type").toString());
                        if (eventDataMap.size() > 0) {
                            for (String key : eventDataMap.keySet()) {
                                eventData.put(key, Integer.parseInt(eventDataMap.get(key).toString()));
                            }
                        }
                    }
                    eventData.put("installer_error_type", installerErrorType);
                }
            }
            eventData.put("ver", "1.8.34a");
            eventData.put("connectivity", GlotUtils.getConnectivityType());
            eventData.put("gt", 0.0);
            eventData.put("ses_id", 1);
            eventData.put("ses_t", 1.078);

            // Counter starting at 1 when unset: the first event carries token "1" and leaves 2
            // stored for the next.
            int token = SUtils.getPreferenceInt("TrackingToken", 1, prefsName);
            JSONObject event = new JSONObject();
            event.put("type", eventType);
            event.put("data", eventData);
            event.put("token", "" + token);
            event.put("ts", GlotUtils.getTS());
            event.put("uuid", UUID.randomUUID().toString());
            SUtils.setPreference("TrackingToken", token + 1, prefsName);

            JSONArray events = new JSONArray();
            events.put(event);

            // Fresh uuid and timestamps for this send's envelope; these writes change the shared
            // object.
            if (this.baseData != null) {
                this.baseData.put("uuid", UUID.randomUUID().toString());
                this.baseData.put("ts", GlotUtils.getTS());
                this.baseData.put("ts_local", GlotUtils.getTSLocal());
            }
            // Copying through a string keeps the events array out of baseData, so the next send
            // does not carry this event again.
            JSONObject fullData = new JSONObject(this.baseData.toString());
            fullData.put("events", events);

            String jsonData = fullData.toString();
            // The hash covers exactly the string posted as the body, so jsonData must not change
            // after this.
            String shaHash = GlotUtils.getSHA1(jsonData);

            requestParameters.add("X-ETS-sha1", shaHash);

            HttpRequest request = new HttpRequest(
                    trackingUrl,
                    jsonData,
                    "application/json",
                    requestParameters
            );

            try {
                // Runs on the request's pool thread after the body is written; getResponseCode
                // waits for the server's reply, whose code is ignored, before the connection is
                // closed.
                request.start(new CompletionListener() {
                    public void onComplete(HttpRequest request, boolean success) {
                        try {
                            if (success) {
                                request.getResponseCode();
                            }
                        } catch (Exception e) {
                        } finally {
                            // the connection is closed whether or not reading the response succeeded
                            try {
                                request.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        } catch (JSONException e) {
        }
    }

    /**
     * An errorId of -1 sends nothing.
     */
    public void reportError(int installerType, int errorId) {
        if (errorId == -1) {
            return;
        }

        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("installer_error_type", installerType);
        eventData.put("installer_error_id", errorId);
        sendEvent(266493, eventData);
    }

    public void reportErrorIds(int installerType, String errorIds) {
        // Splits on single spaces: "12  34" yields an empty piece, which is skipped, and sends two
        // events; a piece that is not a number, or any failure inside reportError, is dropped by
        // the catch.
        for (String errorId : errorIds.split(" ")) {
            if (!TextUtils.isEmpty(errorId)) {
                try {
                    reportError(installerType, Integer.parseInt(errorId));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * additionalData entries are merged after installer_status, so a same-named key there replaces
     * it; only statuses 0 to 3 forward the merged values.
     */
    public void reportStatus(int installerState, Map<String, Object> additionalData) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("installer_status", installerState);
        if (additionalData != null) {
            eventData.putAll(additionalData);
        }
        sendEvent(259824, eventData);
    }
}

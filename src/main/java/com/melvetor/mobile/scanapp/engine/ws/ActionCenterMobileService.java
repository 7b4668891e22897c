/*
 * Sends a request to one of two servers and maps the JSON reply onto a RESTResponse. callServer
 * checks connectivity, picks the server root from TEST, and then passes the connection to
 * callWithHttp or callWithHttps. Those two methods add the same headers, write the optional body
 * and read a reply shaped as {Id, Msg, Data}. Every request carries a token from
 * GetManualAuthToken, which hashes the current GMT time with SHA-256 and hex-encodes the digest
 * through bytesToHex. TEST is copied from MelvetorMobileService once, when this class is
 * initialized, so later changes to that flag do not reach it.
 */
package com.melvetor.mobile.scanapp.engine.ws;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CallOperation;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActionCenterMobileService is responsible for sending requests to ActionCenter server.
 * <p>
 * Under the hood is using HttpURLConnection in order to perform server communication.
 */
public class ActionCenterMobileService {

    private static final String TAG = "ActionCenterMobileService";

    /**
     * When true, request bodies, URLs, status lines and response bodies are written to the error
     * log.
     */
    public final static boolean DEBUG = true;

    public static final String CHARSET = "UTF-8";

    public static final String URL_Production = "https://prod.service.example/api/v2/";

    public static final String URL_Test = "https://test.service.example/api/v2/";

    public static final String URL_DEV_BUILD = "http://test.service.example:9040/api/v2/";

    public static final String URL_Local_WS = "http://dev-machine.example:8040/api/v2/";

    /**
     * use test web-service value from MelvetorMobileService
     **/
    public static boolean TEST = MelvetorMobileService.TEST;

    /**
     * Static and shared by every instance, so each constructor call overwrites it with the ID for
     * the latest context.
     */
    public static String DEVICE_ID = "";

    private Context context;

    /**
     * The context is kept for the network check, localized messages, the version lookup and the
     * user-agent lookup made on each call.
     */
    public ActionCenterMobileService(Context context) {
        this.context = context;
        DEVICE_ID = Utils.DeviceID(this.context);
    }

    /**
     * Entry point for calling ActionCenter Server.
     */
    public RESTResponse callServer(CallOperation call, String request) {

        // Starts with a default RESTResponse, which is returned unchanged when the call is
        // interrupted or the reply cannot be used.
        RESTResponse result = new RESTResponse();

        // With no network, no connection is opened and only the localized "networkError" message
        // is set.
        if (Utils.isNetworkAvailable(context)) {
            try {

                // choose the server
                String url;
                // The root URL must be set on the operation before getCall() builds the full
                // request URL from it.
                if (TEST)
                    url = URL_Test;
                else url = URL_Production;

                call.set_url(url);

                URL reqURL = new URL(call.getCall());

                // In TEST mode the connection is cast to plain HttpURLConnection; otherwise it is
                // cast to HttpsURLConnection. The finally blocks disconnect even when the call
                // throws.
                if (TEST) {
                    HttpURLConnection http = (HttpURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    try {
                        callWithHttp(http, call, request, result);
                    } finally {
                        http.disconnect();
                    }
                } else {
                    HttpsURLConnection http = (HttpsURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    try {
                        callWithHttps(http, call, request, result);
                    } finally {
                        http.disconnect();
                    }
                }

            } catch (InterruptedIOException t) {
                // An interrupted read or connect, such as a timeout, is only logged; the result
                // keeps its default message.
                Logger.LogDebug(TAG, "Server call interrupted.");
            } catch (Exception e) {
                Logger.LogDebug(TAG, e.getMessage());
                e.printStackTrace();
                // Any other failure, such as a malformed URL or I/O error, puts the exception text
                // into the result message for the caller.
                result.set_msg(e.getMessage());
            }
        } else {
            result.set_msg(LanguageManager.getString(context, "networkError"));
        }
        return result;
    }

    /**
     * Fills result in place. Data is only parsed from a 200 reply; 4xx and 5xx replies get a
     * localized error message; any other status leaves result as it was.
     */
    private void callWithHttp(HttpURLConnection http, CallOperation call, String request, RESTResponse result) throws IOException {
        http.setRequestProperty("Content-Type", call.get_contentType());
        http.setRequestProperty("Accept", call.get_contentType());
        // A new time-based token is computed for each request, so it follows the server clock's
        // current three-minute window.
        http.setRequestProperty("Consignor-Api-Token", GetManualAuthToken());

        // The User-Agent header is only overridden when the helper returns a non-empty value;
        // otherwise the connection's default is kept.
        String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
        if(!agentUserContentWork.isEmpty()){
            http.setRequestProperty("User-Agent", agentUserContentWork);
        }

        // The same per-operation timeout bounds both the connect phase and each read.
        http.setConnectTimeout(call.get_timeout());
        http.setReadTimeout(call.get_timeout());

        // ObtainScanAppVersion can throw NameNotFoundException. If it does, the version header and
        // the two OS headers after it are skipped, but the call continues.
        try {
            http.setRequestProperty("ScanApp-Device-Model", Build.MODEL);
            http.setRequestProperty("ScaApp-Version", Utils.ObtainScanAppVersion(context));
            http.setRequestProperty("ScanApp-OS", "Android");
            http.setRequestProperty("ScanApp-OS-Version", Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Accept-Language is sent with weight q=1 only when a language has been set.
        if (LanguageManager.getLanguage() != null) {
            http.setRequestProperty("Accept-Language",
                    LanguageUtils.constructLanguageAndCultureForServerCall(LanguageManager.getLanguage()) + ";q=1");
        }

        http.setRequestProperty("ScanApp-Device-Id", Utils.DeviceID(context));

        // The specific method action wins over the general action when it is non-empty. Both are
        // upper-cased, e.g. "post" becomes "POST". An empty result leaves the connection's default
        // method.
        String action = call.get_methodAction().isEmpty() ? call.get_action() : call.get_methodAction();
        action = action.toUpperCase();
        if (!action.equals(""))
            http.setRequestMethod(action);

        // setDoOutput must come before getOutputStream. The stream is closed before the response
        // is read, which completes the request body.
        if (!request.equals("")) {
            http.setDoOutput(true);
            byte[] outputbytes = request.getBytes("UTF-8");
            OutputStream os = http.getOutputStream();
            try {
                os.write(outputbytes);
            } finally {
                os.close();
            }

            if (DEBUG)
                Logger.LogError(TAG, "Request = " + request);
        }

        // log the server call
        if (DEBUG) {
            // getResponseCode here is the point where the request is actually sent and the status
            // line is read.
            Logger.LogError(TAG, "action = " + http.getRequestMethod());
            Logger.LogError(TAG, call.getCall());
            Logger.LogError(TAG, String.valueOf(http.getResponseCode()) + " " + http.getResponseMessage());
        }

        // Only a 200 reply is parsed. A reply that is not valid JSON is only traced, and the
        // result keeps its defaults.
        if (http.getResponseCode() == 200) {
            if (http.getInputStream() != null) {
                String strResponse = Utils.readStream(http.getInputStream());
                if (DEBUG) {
                    Logger.LogError(TAG, "Response = " + strResponse);
                }
                try {
                    JSONObject jObj = new JSONObject(strResponse);

                    // optInt and optString return 0 and "" for missing keys, so a reply without
                    // "Id" counts as unsuccessful instead of throwing.
                    result.set_id(jObj.optInt("Id"));
                    result.set_msg(jObj.optString("Msg"));
                    result.set_data(jObj.optString("Data"));
                    // Success needs both HTTP 200 and Id == 1; for example, a 200 reply with Id 0
                    // keeps its Msg and Data but is marked unsuccessful.
                    result.set_successful(http.getResponseCode() == 200
                            && result.get_id() == 1);
                    result.setResponse_code(http.getResponseCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The status is tested by its first digit, so 404 and 503 both land here. The server body
        // is logged and replaced by the generic localized "server_error" text.
        if (String.valueOf(http.getResponseCode()).startsWith("4")
                || String.valueOf(http.getResponseCode()).startsWith("5")) {
            Logger.LogError(TAG, "ERROR stream: " + Utils.readStream(http.getErrorStream()));
            result.set_msg(LanguageManager.getString(context, "server_error"));
        }

        http.disconnect();
    }

    /**
     * Builds and sends the request the same way as callWithHttp, over an HttpsURLConnection. Here
     * the request body is logged after the write, and the error stream is only logged when DEBUG
     * is on.
     */
    private void callWithHttps(HttpsURLConnection http, CallOperation call, String request, RESTResponse result) throws IOException {
        http.setRequestProperty("Content-Type", call.get_contentType());
        http.setRequestProperty("Accept", call.get_contentType());
        http.setRequestProperty("Consignor-Api-Token", GetManualAuthToken());

        String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
        if(!agentUserContentWork.isEmpty()){
            http.setRequestProperty("User-Agent", agentUserContentWork);
        }

        http.setConnectTimeout(call.get_timeout());
        http.setReadTimeout(call.get_timeout());

        try {
            http.setRequestProperty("ScanApp-Device-Model", Build.MODEL);
            http.setRequestProperty("ScaApp-Version", Utils.ObtainScanAppVersion(context));
            http.setRequestProperty("ScanApp-OS", "Android");
            http.setRequestProperty("ScanApp-OS-Version", Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (LanguageManager.getLanguage() != null) {
            http.setRequestProperty("Accept-Language",
                    LanguageUtils.constructLanguageAndCultureForServerCall(LanguageManager.getLanguage()) + ";q=1");
        }

        http.setRequestProperty("ScanApp-Device-Id", Utils.DeviceID(context));

        String action = call.get_methodAction().isEmpty() ? call.get_action() : call.get_methodAction();
        action = action.toUpperCase();
        if (!action.equals(""))
            http.setRequestMethod(action);

        if (!request.equals("")) {
            http.setDoOutput(true);
            byte[] outputbytes = request.getBytes("UTF-8");
            OutputStream os = http.getOutputStream();
            try {
                os.write(outputbytes);
            } finally {
                os.close();
            }
        }

        // log the server call
        if (DEBUG && !request.equals(""))
            Logger.LogError(TAG, "Request = " + request);

        // log the server call
        if (DEBUG) {
            Logger.LogError(TAG, call.getCall());
            Logger.LogError(TAG, String.valueOf(http.getResponseCode()) + " " + http.getResponseMessage());
        }

        // Same parsing rules as the plain HTTP path: only 200 is read, missing keys default, and
        // success needs Id == 1.
        if (http.getResponseCode() == 200) {
            if (http.getInputStream() != null) {
                String strResponse = Utils.readStream(http.getInputStream());
                if (DEBUG) {
                    Logger.LogError(TAG, "Response = " + strResponse);
                }
                try {
                    JSONObject jObj = new JSONObject(strResponse);

                    result.set_id(jObj.optInt("Id"));
                    result.set_msg(jObj.optString("Msg"));
                    result.set_data(jObj.optString("Data"));
                    result.set_successful(http.getResponseCode() == 200
                            && result.get_id() == 1);
                    result.setResponse_code(http.getResponseCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Any 4xx or 5xx status replaces the message with the localized "server_error" text,
        // whatever the server returned.
        if (String.valueOf(http.getResponseCode()).startsWith("4")
                || String.valueOf(http.getResponseCode()).startsWith("5")) {
            if (DEBUG)
                Logger.LogError(TAG, "ERROR stream: " + Utils.readStream(http.getErrorStream()));
            result.set_msg(LanguageManager.getString(context, "server_error"));
        }

        http.disconnect();
    }


    /**
     * Returns a 64-character lowercase hex SHA-256 digest of the current GMT time, so the same
     * value is produced for three minutes at a time. If hashing fails, an empty string is
     * returned.
     */
    public static String GetManualAuthToken() {

        String strTokenToCheck = "";
        String result = "";

        // GMT timestamp with minutes rounded down to a multiple of 3
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // The year is followed by month (Calendar months start at 0, hence +1), day, hour and
        // floored minute, each passed through Utils.pad. For example, minute 7 becomes 6 and
        // minute 59 becomes 57.
        strTokenToCheck = "" + cal.get(Calendar.YEAR) + Utils.pad(cal.get(Calendar.MONTH) + 1) + Utils.pad(cal.get(Calendar.DATE))
                + Utils.pad(cal.get(Calendar.HOUR_OF_DAY)) + Utils.pad(cal.get(Calendar.MINUTE) - cal.get(Calendar.MINUTE) % 3);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // The timestamp text is encoded as UTF-8 before hashing, so the digest depends only on
            // those characters.
            byte[] digest = md.digest(strTokenToCheck.getBytes("UTF-8"));
            result = bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps each byte to two lowercase hex characters, high nibble first, so the output is always
     * twice the input length.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        char[] hexArray = "0123456789abcdef".toCharArray();
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns a signed byte into 0–255; for example, byte -85 becomes 171 and gives
            // "a" (171 >>> 4 = 10) and "b" (171 & 0x0F = 11).
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}

/*
 * Sends device details to the server and checks whether a newer app version is available, each
 * returning a RESTResponse built from an {Id, Msg, Data} JSON reply. The shared static TEST flag
 * picks the server root, which is stored in the static finalURL by the constructor or by
 * refreshURL. TEST also selects a plain or TLS connection for each request. Each request carries
 * the time-based token from ActionCenterMobileService.GetManualAuthToken, the JSON content headers
 * and the long timeout from CallOperation. Any exception is caught and traced, and the result is
 * left with its defaults.
 */
package com.melvetor.mobile.scanapp.engine.ws;

import android.content.Context;
import android.os.Build;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CallOperation;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MelvetorMobileService
{
	public static final boolean DEBUG = true;
	public static final boolean EXCEPTION_HANDLER_ENABLED = false;
	/**
	 * Read both here and, once at class initialization, by ActionCenterMobileService; after
	 * changing it, refreshURL must be called so finalURL follows.
	 */
	public static boolean TEST;
	public static boolean DEBUG_NETWORK_DISABLED = false;
	private Context context = null;
	/**
	 * Static, so each constructor overwrites the value that both request methods send.
	 */
	public static String DEVICE_ID = "";
	private static final String CHARSET = "UTF-8";
	private final String TAG = "MelvetorMobileService";
	/**
	 * Static root URL shared by every instance; the endpoint names are appended to it directly.
	 */
	private static String finalURL = "";

	/**
	 * Re-reads TEST so later requests go to the matching server without creating a new instance.
	 */
	public static void refreshURL(){
		if (TEST)
		{
			finalURL = ActionCenterMobileService.URL_Test;
		} else
		{
			finalURL = ActionCenterMobileService.URL_Production;
		}
	}

	/**
	 * Sets the device ID and the server root from the current TEST value; requests made afterwards
	 * depend on both.
	 */
	public MelvetorMobileService(Context context)
	{
		this.context = context;
		DEVICE_ID = Utils.DeviceID(this.context);
		if (TEST)
		{
			finalURL = ActionCenterMobileService.URL_Test;
		} else
		{
			finalURL = ActionCenterMobileService.URL_Production;
		}
	}

	/**
	 * POSTs the device description to "DeviceInfo". Success is Id == 1 in the reply. With no
	 * network, an empty default result is returned without a message.
	 */
	public RESTResponse SendDeviceInfo()
	{

        RESTResponse result = new RESTResponse();
        if (Utils.isNetworkAvailable(context))
        {
            try
            {
                JSONObject obj = new JSONObject();

                obj.put("DeviceId", DEVICE_ID);
                obj.put("OSType", "Android");
                obj.put("OSVersion", Build.VERSION.RELEASE);
                // Sends only the language code of the default locale, such as "en", without
                // region.
                obj.put("OSLanguage", Locale.getDefault().getLanguage());
                obj.put("NetworkProvider", Utils.DeviceNetworkProvider(context));
                obj.put("Model", Build.MODEL);
                // The camera resolution is sent as a number; text that does not parse throws
                // NumberFormatException, which the outer catch absorbs.
                obj.put("CameraResolution", Double.parseDouble(Utils.GetCameraResolution()));
                obj.put("ScanAppVersion", Utils.ObtainScanAppVersion(context));

                URL reqURL = new URL(finalURL + "DeviceInfo");
                String strResponse = null;

                if (TEST) {
                    HttpURLConnection http = (HttpURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    // Logs the connection's default connect timeout, read before the long timeout
                    // is applied.
                    Logger.LogError("TIMEOUT", "TIMEOUT set to =" + String.valueOf(http.getConnectTimeout()));
                    http.setRequestProperty("Content-Type", "application/json");
                    http.setRequestProperty("Accept", "application/json");
                    String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
                    if(!agentUserContentWork.isEmpty()){
                        http.setRequestProperty("User-Agent", agentUserContentWork);
                    }
                    http.setRequestProperty("Consignor-Api-Token", ActionCenterMobileService.GetManualAuthToken());
                    http.setConnectTimeout(CallOperation.LONG_TIMEOUT);
                    http.setReadTimeout(CallOperation.LONG_TIMEOUT);
                    // Turning on output makes HttpURLConnection send the body with POST, since no
                    // method is set explicitly.
                    http.setDoOutput(true);
                    byte[] outputbytes = JSONObjectInstrumentation.toString(obj).getBytes(CHARSET);

                    // The body must be fully written and the stream closed before getInputStream
                    // sends the request and reads the reply.
                    OutputStream os = http.getOutputStream();
                    try {
                        os.write(outputbytes);
                    } finally {
                        os.close();
                    }

                    // log the JSON
                    if (DEBUG)
                        Logger.LogError(TAG, "Request = " + JSONObjectInstrumentation.toString(obj));

                    try {
                        // getInputStream throws on an error status, so a 4xx or 5xx reply goes to
                        // the outer catch rather than being parsed.
                        strResponse = Utils.readStream(http.getInputStream());
                    } finally {
                        http.disconnect();
                    }
                } else {
                    // Same request as the TEST branch, but over HttpsURLConnection, without the
                    // timeout trace.
                    HttpsURLConnection http = (HttpsURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    http.setRequestProperty("Content-Type", "application/json");
                    http.setRequestProperty("Accept", "application/json");
                    String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
                    if(!agentUserContentWork.isEmpty()){
                        http.setRequestProperty("User-Agent", agentUserContentWork);
                    }
                    http.setRequestProperty("Consignor-Api-Token", ActionCenterMobileService.GetManualAuthToken());
                    http.setConnectTimeout(CallOperation.LONG_TIMEOUT);
                    http.setReadTimeout(CallOperation.LONG_TIMEOUT);
                    http.setDoOutput(true);
                    byte[] outputbytes = JSONObjectInstrumentation.toString(obj).getBytes(CHARSET);

                    OutputStream os = http.getOutputStream();
                    try {
                        os.write(outputbytes);
                    } finally {
                        os.close();
                    }

                    // log the JSON
                    if (DEBUG)
                        Logger.LogError(TAG, "Request = " + JSONObjectInstrumentation.toString(obj));

                    try {
                        strResponse = Utils.readStream(http.getInputStream());
                    } finally {
                        http.disconnect();
                    }
                }
                // Returns the default result when the stream reader yields null, before any JSON
                // parsing is tried.
                if (strResponse == null)
                {
                    return result;
                }

                if (DEBUG)
                    Logger.LogError(TAG, "Response from SendDeviceInfo = " + strResponse);

                JSONObject jObj = new JSONObject(strResponse);
                int Id;
                String Msg;
                String Data;

                // getInt and getString throw when a key is missing or of the wrong type, so a
                // partial reply leaves every field of result at its default.
                Id = jObj.getInt("Id");
                Msg = jObj.getString("Msg");
                Data = jObj.getString("Data");

                // Success is only Id == 1; other Ids still pass their message and data through.
                result.set_successful(Id == 1);
                result.set_id(Id);
                result.set_msg(Msg);
                result.set_data(Data);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
		return result;
	}

	/**
	 * Sends a GET request to "Version/Check" with the app version, OS type and device ID in the
	 * query string. It reads the same {Id, Msg, Data} reply and marks success when Id is 1.
	 */
	public RESTResponse CheckVersionForUpdate()
	{
		RESTResponse result = new RESTResponse();

		if (Utils.isNetworkAvailable(context))
		{
			try
			{
				// The query values are appended without URL encoding, so they are expected to
				// contain no reserved characters.
				URL reqURL = new URL(finalURL + "Version/Check?ScanAppVersion="
						+ Utils.ObtainScanAppVersion(context) + "&OSType=Android&DeviceId=" + DEVICE_ID);

                String strResponse = null;

                if (TEST) {
                    HttpURLConnection http = (HttpURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    http.setRequestProperty("Content-Type", "application/json");
                    http.setRequestProperty("Accept", "application/json");
                    String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
                    if(!agentUserContentWork.isEmpty()){
                        http.setRequestProperty("User-Agent", agentUserContentWork);
                    }
                    http.setRequestProperty("Consignor-Api-Token", ActionCenterMobileService.GetManualAuthToken());
                    http.setConnectTimeout(CallOperation.LONG_TIMEOUT);
                    http.setReadTimeout(CallOperation.LONG_TIMEOUT);
                    // No output is enabled, so the request stays a GET and is sent when
                    // getInputStream is called.
                    try {
                        strResponse = Utils.readStream(http.getInputStream());
                    } finally {
                        http.disconnect();
                    }
                } else {
                    HttpsURLConnection http = (HttpsURLConnection) URLConnectionInstrumentation.openConnection(reqURL.openConnection());
                    http.setRequestProperty("Content-Type", "application/json");
                    http.setRequestProperty("Accept", "application/json");
                    String agentUserContentWork = KotlinUtils.Companion.getUserAgentWithAgentTag(context);
                    if(!agentUserContentWork.isEmpty()){
                        http.setRequestProperty("User-Agent", agentUserContentWork);
                    }
                    http.setRequestProperty("Consignor-Api-Token", ActionCenterMobileService.GetManualAuthToken());
                    http.setConnectTimeout(CallOperation.LONG_TIMEOUT);
                    http.setReadTimeout(CallOperation.LONG_TIMEOUT);
                    try {
                        strResponse = Utils.readStream(http.getInputStream());
                    } finally {
                        http.disconnect();
                    }
                }
				if (DEBUG)
					Logger.LogError(TAG, "Response from CheckVersionForUpdate = " + strResponse);

				// Unlike SendDeviceInfo, there is no null check on the reply, so a missing body
				// fails during parsing and the outer catch leaves the defaults.
				JSONObject jObj = new JSONObject(strResponse);
				int Id;
				String Msg;
				String Data;

				Id = jObj.getInt("Id");
				Msg = jObj.getString("Msg");
				Data = jObj.getString("Data");

				result.set_successful((Id == 1));
				result.set_id(Id);
				result.set_msg(Msg);
				result.set_data(Data);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			// Only the no-network case sets a user-facing message; request failures keep the
			// default message.
			result.set_msg(LanguageManager.getString(context, "networkError"));
		}

		return result;
	}

}

/*
 * Static helpers for an Android scanning app: device identity, app version lookups, date and time
 * formatting, image file paths, network and package checks, and JSON conversion of server
 * configuration. Event configuration is parsed recursively: an event may carry a sub-activity,
 * whose sub-events may carry further sub-activities, and the getStringFrom methods write the same
 * key layout back out. Most settings live in the default shared preferences; the device ID and the
 * version-update flags use a separate private preferences file. runUpdateTasksByVersionCode
 * applies one-off migration steps for each version code crossed since the last run, then records
 * the current code.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.constants.ChoiceType;
import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.InputFormat;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ConfigToken;
import com.melvetor.mobile.scanapp.engine.entities.ErrorInfo;
import com.melvetor.mobile.scanapp.engine.entities.MobileEPINumber;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ShipmentPreview;
import com.melvetor.mobile.scanapp.engine.entities.VersionUpdateSettings;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils;
import com.melvetor.mobile.scanapp.engine.ws.MelvetorMobileService;
import com.melvetor.mobile.scanapp.ui.views.GetLanguageAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
    /**
     * Pattern shared by GetUTCdatetimeAsString and StringDateToDate, so a string formatted by one
     * can be parsed by the other.
     */
    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Private preferences file holding the cached device ID and the version-update fields read by
	 * getVersionUpdateSettings.
	 */
	private static final String PREFRENCE_NAME = "deviceDetails";
    private static final String TAG = "Utils";

    /**
     * Returns the cached ID if one was stored; otherwise it tries each source in turn, moving on
     * only while the identifier is still null: the telephony device ID, then a settings-based
     * value, then the Wi-Fi MAC address, then a random UUID. The first value found is persisted,
     * so every later call returns the same string.
     */
    @SuppressWarnings("deprecation")
	public static String DeviceID(Context context)
	{		
		SharedPreferences deviceDetails = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE );
		String identifier = deviceDetails.getString("deviceID", null);
		if (identifier == null)
		{	
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{				
				// A missing TelephonyManager leaves identifier null, which lets the next fallback
				// run.
				identifier = tm.getDeviceId();
					
			}
			if (identifier == null)
			{
                String settingsPassword = null;
                // A database failure is printed and leaves settingsPassword null, which selects
                // the ANDROID_ID branch.
                try { settingsPassword = DatabaseManager.Instance().getApplicationInfoAdaptor().get("SETTINGS_PASSWORD"); } catch (Exception e) {e.printStackTrace();}
                if (settingsPassword == null) {
                    identifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                else {
                    // Builds a 15-character digit string: "35", five digits that are the lengths
                    // of BOARD, BRAND, CPU_ABI, DEVICE and DISPLAY mod 10, a "0", three digits
                    // from ID, MANUFACTURER and MODEL, then "0000". For example a MODEL of length
                    // 12 contributes the digit 2.
                    identifier = "35"
                            + Build.BOARD.length()%10 + Build.BRAND.length()%10
                            + Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
                            + Build.DISPLAY.length()%10 + "0"
                            + Build.ID.length()%10 + Build.MANUFACTURER.length()%10
                            + Build.MODEL.length()%10 + "0000";
                }
			}
			// Reached only when both earlier sources returned null; any exception while reading
			// Wi-Fi info is printed and leaves identifier null.
			if (identifier == null)
			{
                try {
                    WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInf = null;
                    if (wifiMan != null) {
                        wifiInf = wifiMan.getConnectionInfo();
                    }
                    if (wifiInf != null) {
                        identifier = wifiInf.getMacAddress();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
			}	
			// Last resort, so the method never returns null.
			if (identifier == null)
			{
				String uniqueID = UUID.randomUUID().toString();
				identifier = uniqueID;
			}
			
			// apply() writes asynchronously, but the in-memory preferences update at once, so a
			// second call in the same process already sees the stored ID.
			SharedPreferences.Editor deviceDetailsEdit = deviceDetails.edit();
			deviceDetailsEdit.putString("deviceID", identifier);
			deviceDetailsEdit.apply();
		}		    
		return identifier;
	}	

	/**
	 * Returns the SIM operator's display name; no null check on the TelephonyManager is made here.
	 */
	public static String DeviceNetworkProvider(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}
	
	/**
	 * Any lookup failure is logged and reported as -1, a value runUpdateTasksByVersionCode then
	 * compares against the stored code.
	 */
	public static int AppVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch(Exception e)
		{
            Logger.LogError(TAG, e);
            return -1;
		}
	}
	
	/**
	 * Failures return an empty string; a null versionName becomes the text "null" through
	 * String.valueOf.
	 */
	public static String AppVersionName(Context context)
	{
		try
		{
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch(Exception e)
		{
            Logger.LogError(TAG, e);
            return "";
		}
	}

    /**
     * Returns the label from the application info, or an empty string if loading it throws.
     */
    public static String AppName(Context context)
    {
        try
        {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        catch(Exception e)
        {
            Logger.LogError(TAG, e);
            return "";
        }
    }
	
	/**
	 * Opens the default camera, reads the first entry of its supported picture sizes and returns
	 * its megapixel count as text. A 4000x3000 first entry gives 12000000 / 1000000.0 = "12.0";
	 * any failure, such as the camera being unavailable, is logged and returns "0.0".
	 */
	public static String GetCameraResolution()
	{
		int width = 0;	
		int height = 0;
        double mpixels = 0;
		try
		{
			Camera.Parameters p;
			Camera  cam = Camera.open();
			try
			{
			p = cam.getParameters();
			List<Camera.Size> supportedPictureSizes = p.getSupportedPictureSizes();
			// Uses the first supported size as listed by the driver; no sort is applied, so this
			// is not necessarily the largest.
			height = supportedPictureSizes.get(0).height;
            width = supportedPictureSizes.get(0).width;	
            mpixels = (double) (height * width) / 1000000.0;
			}
			finally
			{
			// Releasing in finally frees the camera for other users even when reading parameters
			// throws.
			cam.release();
			}
		}
		catch(Exception e)
		{
            Logger.LogError(TAG, "Camera init error", e);
        }
        return String.valueOf(mpixels);		
	}
	/**
	 * Sets the window's soft-input mode rather than hiding the keyboard directly, so it takes
	 * effect through the window state.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    activity.getWindow().setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}		
	
	/**
	 * Formats the date as UTC text, then parses that text back in the default time zone. On a
	 * device at UTC+2, a local 12:00 becomes "10:00" and is read back as local 10:00, so the
	 * returned Date is two hours earlier than the input.
	 */
	public static Date GetUTCdatetimeAsDate(Date localDate){
		String dateString = Utils.GetUTCdatetimeAsString(localDate);
		return Utils.StringDateToDate(dateString);
	}
	
	/**
	 * A new SimpleDateFormat is built per call, so calls from several threads do not share
	 * formatter state.
	 */
	public static String GetUTCdatetimeAsString(Date localDate) {

		final String DATE_FORMAT_NOW = DATEFORMAT;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
		sdf.setTimeZone(utcTimeZone);
		String utcTime = sdf.format(localDate);

		return utcTime;
	}
	
	/**
	 * Parses text in the DATEFORMAT pattern using the default time zone; a ParseException is
	 * printed and null is returned.
	 */
	public static Date StringDateToDate(String StrDate)
	{
	  Date dateToReturn = null;

	  SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
	  
	  try
	  {
	    dateToReturn = (Date)dateFormat.parse(StrDate);
	  }
	  catch (ParseException e)
	  {
	    e.printStackTrace();
	  }

	  return dateToReturn;
	}
	
	/**
	 * Left-pads one-digit values with a zero: 5 gives "05", 12 gives "12".
	 */
	public static String pad(int c) {
	    if (c >= 10)
	       return String.valueOf(c);
	    else
	       return "0" + String.valueOf(c);
	}
	
	/**
	 * Returns false for a null context. When IsDevelopmentDevice is true, the debug flag on
	 * MelvetorMobileService can force a false result; otherwise both branches report whether an
	 * active network exists and is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {

        if (context == null)
            return false;

        if (IsDevelopmentDevice(context)) {
            if (MelvetorMobileService.DEBUG_NETWORK_DISABLED)
                return false;
            else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
                    return false;
                else
                    return true;
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
                return false;
            else
                return true;
        }
	}
	
	/**
	 * The uri argument is looked up as a package name; NameNotFoundException means the package is
	 * absent and yields false.
	 */
	public static boolean isAppInstalled(String uri, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			// This will return if the app is installed
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

    /**
     * Creates a new, empty uniquely named .jpg in the public Pictures directory. The prefix
     * depends on the "option_keep_pictures" preference; isScanAppPicture recognises only the
     * prefix used when that option is off. It throws IOException when external storage is not
     * mounted or the directory cannot be created.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        SharedPreferences sharedPref = null;
        boolean keepPicutres = false;
        // A failure reading preferences is printed and keeps the default of false, so the non-keep
        // prefix is used.
        try {sharedPref = PreferenceManager.getDefaultSharedPreferences(context); keepPicutres = sharedPref.getBoolean("option_keep_pictures", false);} catch (Exception e) {e.printStackTrace();}

        if (!isExternalStorageWritable()) {
            throw new IOException("External storage is not writable.");
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // A trailing underscore is added because createTempFile appends its own random digits
        // after the prefix.
        String imageFileName = keepPicutres ? "saImage_" + timeStamp + "_" : "ScanApp_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Pictures directory is not available.");
        }

        // createTempFile both picks a unique name and creates the file on disk, so the caller
        // receives an existing zero-length file.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    /**
     * Same directory and prefix rules as createImageFile, but the name is fixed by the caller and
     * only a File object is returned; nothing is created on disk, so an existing file of that name
     * is simply reused.
     */
    public static File createImageFileWithName(Context context, String fileName) throws IOException {
        // Create an image file name
        SharedPreferences sharedPref = null;
        boolean keepPicutres = false;
        try {sharedPref = PreferenceManager.getDefaultSharedPreferences(context); keepPicutres = sharedPref.getBoolean("option_keep_pictures", false);} catch (Exception e) {e.printStackTrace();}

        if (!isExternalStorageWritable()) {
            throw new IOException("External storage is not writable.");
        }

        String imageFileName = keepPicutres ? "saImage_" + fileName : "ScanApp_" + fileName;

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Pictures directory is not available.");
        }

        File image = new File(storageDir, imageFileName + ".jpg");

        return image;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The three methods below share the key "subevent_image_file_path" in the default preferences:
     * save, load (null when unset) and remove.
     */
    public static void saveImagePathToSettings(Context context, String imagePath) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.putString("subevent_image_file_path", imagePath);
        editor.apply();
    }

    public static String loadImagePathToSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("subevent_image_file_path", null);
    }

    public static void clearImagePathToSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.remove("subevent_image_file_path");
        editor.apply();
    }

    /**
     * Returns the text after the last slash, e.g. "/a/b.jpg" gives "b.jpg". A path with no slash,
     * or whose only slash is at index 0, is returned unchanged.
     */
    public static String getFileNameFromPath(String filePath) {
        String name = filePath;
        int delimiterPos = name.lastIndexOf("/");
        if (delimiterPos > 0) {
            name = name.substring(delimiterPos + 1);
        }
        return name;
    }

    /**
     * Matches only files named with the prefix used when the keep-pictures option is off, as
     * chosen in createImageFile and createImageFileWithName.
     */
    public static boolean isScanAppPicture(String path)
    {
        return (path != null) && path.contains("ScanApp_");
    }

    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Looks up each name in list under the "EPIs" object of the settings JSON and wraps it with
     * its value. A missing key or malformed JSON throws JSONException, which is printed, and the
     * entries built so far are returned.
     */
    public static ArrayList<MobileEPINumber> getEpiNamesFromString(ArrayList<String> list, String EPISettings){
        final String EPIS = "EPIs";
        ArrayList<MobileEPINumber> mobileEPINumbers = new ArrayList<>();

        JSONObject json_data;
        try {
            json_data = new JSONObject(EPISettings);

            JSONObject jsonObject = json_data.getJSONObject(EPIS);

            for(String s:list){
                // getString throws for an absent key, so one unknown name stops the loop rather
                // than being skipped.
                mobileEPINumbers.add(new MobileEPINumber(0, s, jsonObject.getString(s)));
            }

        } catch(JSONException e){
            e.printStackTrace();
        }
        return mobileEPINumbers;
    }

    /**
     * Returns the EPI numbers present in listOld but not in listNew, in listOld order; an old
     * number that appears twice is listed twice.
     */
    public static ArrayList<String> getEPIsForDeletion(ArrayList<String> listNew, ArrayList<MobileEPINumber> listOld) {
        ArrayList<String> listDel = new ArrayList<>();

        for (int i=0; i<listOld.size(); i++) {
            if (!listNew.contains(listOld.get(i).getEpiNumber()))
                listDel.add(listOld.get(i).getEpiNumber());
        }

        return listDel;
    }


    /**
     * Parses the "Events" array into MobileEvent objects tagged with epiNumber. The Id, Name and
     * five flag keys are required; a missing one throws, the exception is printed, and the events
     * parsed so far are returned. An input without "Events" gives an empty list.
     */
    public static ArrayList<MobileEvent> getEventsFromString(String eventsString, String epiNumber, Context context) {
        final String EVENTS = "Events";
        final String ID = "Id";
        final String NAME = "Name";
        final String NEED_SIGNATURE = "NeedSignature";
        final String NEED_WEIGHT = "NeedWeight";
        final String TAKE_PICTURE = "TakePicture";
        final String NEED_DIMENSIONS = "NeedDimensions";
        final String NEED_COMMENTS = "NeedComments";
        final String SIGNATURE_CLOSES_EVENT = "SignatureClosesEvent";
        final String SUB_ACTIVITY = "SubEventsList";

        ArrayList<MobileEvent> mobileEvents = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray jsonArray;
        try{
            jsonObject = new JSONObject(eventsString);

            if(jsonObject.has(EVENTS)){
                jsonArray = jsonObject.getJSONArray(EVENTS);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);

                    MobileEvent mobileEvent = new MobileEvent();
                    mobileEvent.set_code(object.getInt(ID));
                    mobileEvent.set_name(object.getString(NAME));
                    mobileEvent.set_epiNumber(epiNumber);
                    mobileEvent.set_needSignature(object.getBoolean(NEED_SIGNATURE));
                    mobileEvent.set_needWeight(object.getBoolean(NEED_WEIGHT));
                    mobileEvent.set_needComment(object.getBoolean(NEED_COMMENTS));
                    mobileEvent.set_needDimensions(object.getBoolean(NEED_DIMENSIONS));
                    mobileEvent.set_needPicture(object.getBoolean(TAKE_PICTURE));

                    // SignatureClosesEvent is optional, so older payloads without it keep the
                    // MobileEvent default.
                    if (object.has(SIGNATURE_CLOSES_EVENT))
                        mobileEvent.set_signatureClosesEvent(object.getBoolean(SIGNATURE_CLOSES_EVENT));

                    // The "SubEventsList" value is read as text and parsed as a single
                    // sub-activity object, which may in turn contain sub-events with their own
                    // sub-activities.
                    if (object.has(SUB_ACTIVITY))
                        mobileEvent.set_subActivity(getMobileSubActivityFromString(object.getString(SUB_ACTIVITY), context));
                    mobileEvents.add(mobileEvent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mobileEvents;
    }

    /**
     * Builds one sub-activity from a JSON object. Any failure is printed and the partly filled
     * object is returned, so fields set before the failing key keep their values and later ones
     * stay at their defaults.
     */
    public static MobileSubActivity getMobileSubActivityFromString(String subActivityString, Context context){
        final String ID = "Id";
        final String MANDATORY = "MandatorySelection";
        final String TYPE = "Choice";
        final String TITLE = "Title";
        final String SUB_EVENTS = "SubEvents";

        MobileSubActivity mobileSubActivity = new MobileSubActivity();
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(subActivityString);
            mobileSubActivity.set_id(jsonObject.getInt(ID));
            mobileSubActivity.set_mandatorySelection(jsonObject.getBoolean(MANDATORY));
            // The "Choice" text is mapped to an enum through ChoiceType.get_type.
            mobileSubActivity.set_choice(ChoiceType.get_type(jsonObject.getString(TYPE)));
            mobileSubActivity.set_title(jsonObject.getString(TITLE));

            if (mobileSubActivity.get_title() == null)
                mobileSubActivity.set_title("");

            // Sub-events sit under "SubEvents" here, while inside each sub-event the nested
            // sub-activity uses "SubEventsList"; the writers use the same pairing.
            if (jsonObject.has(SUB_EVENTS))
                mobileSubActivity.set_subEventsList(getSubEventsFromString(jsonObject.getString(SUB_EVENTS), context));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileSubActivity;
    }

    /**
     * Parses a JSON array of sub-events. Every field except Placeholder and SubEventsList is
     * required; the first failure is printed and ends parsing, returning the sub-events completed
     * so far.
     */
    public static ArrayList<MobileSubEvent> getSubEventsFromString(String subEventsString, Context context){
        final String ID = "Id";
        final String DESCRIPTION = "Description";
        final String MANDATORY = "Mandatory";
        final String TYPE = "Type";
        final String GROUP_ID = "GroupId";
        final String SCANNABLE = "Scannable";
        final String INPUT_FORMAT = "InputFormat";
        final String IMAGE_TYPE = "ImageType";
        final String MIN = "Min";
        final String MAX = "Max";
        final String PLACEHOLDER = "Placeholder";
        final String SUB_EVENTS = "SubEventsList";

        ArrayList<MobileSubEvent> subEvents = new ArrayList<>();
        JSONArray jsonArray;
        try{
            jsonArray = new JSONArray(subEventsString);
            for (int i=0; i<jsonArray.length(); i++){
                MobileSubEvent mobileSubEvent = new MobileSubEvent();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mobileSubEvent.set_id(jsonObject.getInt(ID));
                mobileSubEvent.set_description(jsonObject.getString(DESCRIPTION));
                mobileSubEvent.set_mandatory(jsonObject.getBoolean(MANDATORY));
                mobileSubEvent.set_type(SubEventType.get_type(jsonObject.getString(TYPE)));
                mobileSubEvent.set_groupId(jsonObject.getInt(GROUP_ID));
                mobileSubEvent.set_scannable(jsonObject.getBoolean(SCANNABLE));
                // Type, InputFormat and ImageType strings are turned into enums by their own get_
                // methods, and Min and Max are read as doubles.
                mobileSubEvent.set_inputFormat(InputFormat.get_format(jsonObject.getString(INPUT_FORMAT)));
                mobileSubEvent.set_imageType(ImageType.get_type(jsonObject.getString(IMAGE_TYPE)));
                mobileSubEvent.set_minValue(jsonObject.getDouble(MIN));
                mobileSubEvent.set_maxValue(jsonObject.getDouble(MAX));
                if (jsonObject.has(PLACEHOLDER))
                    mobileSubEvent.set_placeHolder(jsonObject.getString(PLACEHOLDER));
                if (jsonObject.has(SUB_EVENTS)){
                    mobileSubEvent.set_subActivity(getMobileSubActivityFromString(jsonObject.getString(SUB_EVENTS), context));
                }
                subEvents.add(mobileSubEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subEvents;
    }

    /**
     * Writes events back into the JSON layout read by getEventsFromString, with
     * "SignatureClosesEvent" always included. Any JSONException discards the whole result and
     * returns an empty string.
     */
    public static String getStringFromEvents(ArrayList<MobileEvent> events) {
        final String ID = "Id";
        final String NAME = "Name";
        final String NEED_SIGNATURE = "NeedSignature";
        final String NEED_WEIGHT = "NeedWeight";
        final String TAKE_PICTURE = "TakePicture";
        final String NEED_DIMENSIONS = "NeedDimensions";
        final String NEED_COMMENTS = "NeedComments";
        final String SIGNATURE_CLOSES_EVENT = "SignatureClosesEvent";
        final String SUB_ACTIVITY = "SubEventsList";
        JSONArray jsonArray = new JSONArray();

        try {
            for (MobileEvent mobileEvent:events){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ID, mobileEvent.get_code());
                jsonObject.put(NAME, mobileEvent.get_name());
                jsonObject.put(NEED_SIGNATURE, mobileEvent.is_needSignature());
                jsonObject.put(NEED_WEIGHT, mobileEvent.is_needWeight());
                jsonObject.put(TAKE_PICTURE, mobileEvent.is_needPicture());
                jsonObject.put(NEED_DIMENSIONS, mobileEvent.is_needDimensions());
                jsonObject.put(NEED_COMMENTS, mobileEvent.is_needComment());
                jsonObject.put(SIGNATURE_CLOSES_EVENT, mobileEvent.is_signatureClosesEvent());
                // The sub-activity is stored as a JSON string value, not a nested object; the
                // parser reads it with getString and parses that text again.
                if (mobileEvent.get_subActivity() != null)
                    jsonObject.put(SUB_ACTIVITY, getStringFromSubActivity(mobileEvent.get_subActivity()));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonArray.toString();
    }

    /**
     * Mirrors getMobileSubActivityFromString; a JSONException yields an empty string.
     */
    public static String getStringFromSubActivity(MobileSubActivity subActivity) {
        final String ID = "Id";
        final String MANDATORY = "MandatorySelection";
        final String TYPE = "Choice";
        final String TITLE = "Title";
        final String SUB_EVENTS = "SubEvents";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(ID, subActivity.get_id());
            jsonObject.put(TITLE, subActivity.get_title());
            jsonObject.put(MANDATORY, subActivity.is_mandatorySelection());
            // The enum is put as an object; the parser reads this field back as text through
            // ChoiceType.get_type.
            jsonObject.put(TYPE, subActivity.get_choice());
            // "SubEvents" is written only for a non-null, non-empty list, matching the parser,
            // which treats the key as optional.
            if (subActivity.get_subEventsList() != null && subActivity.get_subEventsList().size() > 0)
                jsonObject.put(SUB_EVENTS, getStringFromSubEvents(subActivity.get_subEventsList()));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Mirrors getSubEventsFromString, nesting each sub-activity as a string under "SubEventsList".
     * Any exception discards the whole array and returns an empty string.
     */
    public static String getStringFromSubEvents(ArrayList<MobileSubEvent> subEventList) {
        final String ID = "Id";
        final String DESCRIPTION = "Description";
        final String MANDATORY = "Mandatory";
        final String TYPE = "Type";
        final String GROUP_ID = "GroupId";
        final String SCANNABLE = "Scannable";
        final String INPUT_FORMAT = "InputFormat";
        final String IMAGE_TYPE = "ImageType";
        final String MIN = "Min";
        final String MAX = "Max";
        final String PLACEHOLDER = "Placeholder";
        final String SUB_EVENTS = "SubEventsList";

        JSONArray jsonArray = new JSONArray();

        try {
            for (MobileSubEvent mobileSubEvent:subEventList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ID, mobileSubEvent.get_id());
                jsonObject.put(DESCRIPTION, mobileSubEvent.get_description());
                jsonObject.put(MANDATORY, mobileSubEvent.is_mandatory());
                jsonObject.put(TYPE, mobileSubEvent.get_type());
                jsonObject.put(GROUP_ID, mobileSubEvent.get_groupId());
                jsonObject.put(SCANNABLE, mobileSubEvent.is_scannable());
                jsonObject.put(INPUT_FORMAT, mobileSubEvent.get_inputFormat());
                jsonObject.put(IMAGE_TYPE, mobileSubEvent.get_imageType());
                jsonObject.put(MIN, mobileSubEvent.get_minValue());
                jsonObject.put(MAX, mobileSubEvent.get_maxValue());
                jsonObject.put(PLACEHOLDER, mobileSubEvent.get_placeHolder());
                if (mobileSubEvent.get_subActivity() != null)
                    jsonObject.put(SUB_EVENTS, getStringFromSubActivity(mobileSubEvent.get_subActivity()));
                jsonArray.put(jsonObject);
            }
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return jsonArray.toString();
    }


    /**
     * Maps ErrorInfo fields to the keys of an error report; a JSONException is passed to the
     * caller instead of being caught.
     */
    public static JSONObject SerializeToJSON(ErrorInfo error) throws JSONException
	{

		JSONObject j = new JSONObject();
		j.put("DeviceId", error.getDeviceID());
		j.put("ExceptionDateTime", error.getDateTime());
		j.put("DeviceModel", error.getDeviceName());
		j.put("ScanAppVersion", error.getScanAppVersion());
		j.put("OSType", error.getOsType());
		j.put("OSVersion", error.getOsVersion());
		j.put("Exception", error.getException());
		j.put("StackTrace", error.getStackTrace());
		return j;
	}

    /**
     * Takes a 1-based month and returns its short name in the default locale, for example 3 gives
     * "Mar" in English; values outside 1 to 12 throw ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int month) {
        return new DateFormatSymbols().getShortMonths()[month-1];
    }

    public static String getZeroFirstNumeral(int num) {
        if (num >= 10)
            return String.valueOf(num);
        else
            return "0" + String.valueOf(num);
    }

    /**
     * formatLocal selects the output: 3 gives day, short month and year, 4 gives hours:minutes,
     * and 5 gives both. Input must match "yyyy-MM-dd'T'HH:mm:ss" or a ParseException is thrown; a
     * non-numeric flag throws NumberFormatException.
     */
    public static String formatDateFromISO(String date, String formatLocal) throws ParseException{
        Calendar gregorianCalendar = GregorianCalendar.getInstance();
        int formatFlag = Integer.parseInt(formatLocal);
        String DateToStr = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        switch (formatFlag) {
            case 3:
                gregorianCalendar.setTime(format.parse(date));
                // Calendar.MONTH is 0-based, so 1 is added before getMonth, which subtracts it
                // again to index the names; day 5 of the third month gives "05 Mar " followed by
                // the year.
                DateToStr = getZeroFirstNumeral(gregorianCalendar.get(Calendar.DATE)) + " " +
                        getMonth(gregorianCalendar.get(Calendar.MONTH)+1) + " " +
                        gregorianCalendar.get(Calendar.YEAR);
                break;
            case 4:
                gregorianCalendar.setTime(format.parse(date));
                DateToStr = getZeroFirstNumeral(gregorianCalendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                        getZeroFirstNumeral(gregorianCalendar.get(Calendar.MINUTE));
                break;
            case 5:
                gregorianCalendar.setTime(format.parse(date));
                DateToStr = getZeroFirstNumeral(gregorianCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                        getMonth(gregorianCalendar.get(Calendar.MONTH)+1) + " " +
                        gregorianCalendar.get(Calendar.YEAR) + " " +
                        getZeroFirstNumeral(gregorianCalendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                        getZeroFirstNumeral(gregorianCalendar.get(Calendar.MINUTE));
                break;
            // Any other flag value skips parsing and returns an empty string.
            default: break;
        }
        return DateToStr;
    }

    /**
     * The argument is read as milliseconds since the epoch and formatted in the default time zone
     * with the zone offset appended; a formatting failure returns null.
     */
    public static String getCompatibilityISOFromUnix(long unixTimestamp) {
        try {
            Date date = new Date(unixTimestamp);
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            String isoDateString = iso8601Format.format(date);
            return isoDateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats milliseconds since the epoch in UTC, with 'Z' written as literal text; this is the
     * form AddSubEventsToJSONArray sends for date and time values.
     */
    public static String getISOTimeFromLocalUnixTimestamp(long unixTimestamp) {
        try {
            Date date = new Date(unixTimestamp);
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String isoDateString = iso8601Format.format(date);
            return isoDateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats milliseconds since the epoch in the device's default time zone, with 'Z' written as
     * literal text after the time.
     */
    public static String getISOTimeFromUTCUnixTimestamp(long unixTimestamp) {
        try {
            Date date = new Date(unixTimestamp);
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso8601Format.setTimeZone(TimeZone.getDefault());
            String isoDateString = iso8601Format.format(date);
            return isoDateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Unlike AppVersionName, a lookup failure is thrown to the caller rather than turned into an
	 * empty string.
	 */
	public static String ObtainScanAppVersion(Context context) throws PackageManager.NameNotFoundException{
		PackageInfo packageInfo = null;

			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

		return packageInfo.versionName;
		
	}

    /**
     * Compares the fully qualified class name of the top activity of the most recent task with
     * activityName.
     */
    public static boolean isActivityInForeground(final String activityName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        ComponentName componentInfo = null;
        try {
            // An empty task list throws here; the exception is printed and componentInfo stays
            // null, giving false.
            componentInfo = taskInfo.get(0).topActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return componentInfo != null && componentInfo.getClassName().equals(activityName);
    }

    /**
     * Stores or reads the temporary photo path under "TemporaryImageFilePhotoPath"; the getter
     * returns an empty string when nothing is stored.
     */
    public static void saveTempImageFilePhotoPath(Context context, String path){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString("TemporaryImageFilePhotoPath",path);
        edit.apply();
    }

    public static String getSavedTempImageFilePhotoPath(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String retval=defaultSharedPreferences.getString("TemporaryImageFilePhotoPath","");
        return retval;
    }

    /**
     * Deletes the stored temporary file only if it has zero length, which is also what File.length
     * reports for a file that does not exist. The preference entry itself is left in place.
     */
    public static void cleanUpTempImageFile(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String path=defaultSharedPreferences.getString("TemporaryImageFilePhotoPath","");
        if (path!=null && !path.equals(""))
        {
            File file= new File(path);
            if (file.length()==0)
            {
                boolean delete = file.delete();
            }
        }
    }

    /**
     * Returns one ConfigToken per item of ConfigVersions.ConfigVersionItems. null, an empty string
     * or the text "null" gives an empty list; a parse failure is printed and the tokens built so
     * far are returned.
     */
    public static ArrayList<ConfigToken> parseConfigTokensFromJSON(String message) {
        ArrayList<ConfigToken> tokens = new ArrayList<>();
        if (message == null || message.equals("") || message.equals("null"))
            return tokens;
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray configVersions = jsonObject.getJSONObject("ConfigVersions").getJSONArray("ConfigVersionItems");

            for (int index = 0; index < configVersions.length(); index++) {
                ConfigToken configToken = new ConfigToken();
                JSONObject temp = configVersions.getJSONObject(index);
                // optString returns an empty string for an absent key, so a missing field does not
                // end parsing.
                configToken.set_epiNumber(temp.optString("EpiNumber"));
                configToken.set_tracking(temp.optString("Tracking"));
                configToken.set_localValidation(temp.optString("LocalValidation"));
                configToken.set_epiSettings(temp.optString("EpiSettings"));
                configToken.set_events(temp.optString("Events"));
                configToken.set_vehicle(temp.optString("Vehicle"));
                configToken.set_vehicleInfo(temp.optString("VehicleInfo"));
                configToken.set_driverCertification(temp.optString("DriverCertification"));
                configToken.set_driverLicense(temp.optString("DriverLicense"));
                configToken.set_customProperty(temp.optString("CustomProperty"));
                configToken.set_theme(temp.optString("Theme"));
                configToken.set_barcodeRule(temp.optString("BarcodeRule"));
                configToken.set_barcodeAlert(temp.optString("BarcodeAlert"));
                configToken.set_actionCenter(temp.optString("ActionCenter"));
                tokens.add(configToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokens;
    }

    /**
     * Returns ConfigVersions.GlobalConfiguration as text, or an empty string for empty input, bad
     * JSON or a missing key.
     */
    public static String getGlobalConfiguration(String message) {
        String globalConfig = "";
        if (message == null || message.equals("")) {
            return globalConfig;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject configVersions = jsonObject.getJSONObject("ConfigVersions");
            globalConfig = configVersions.getString("GlobalConfiguration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return globalConfig;
    }

    /**
     * Stores the global configuration properties, languages and modification date in shared preferences.
     */
    public static void processGlobalConfiguration(Context context, String message) {
        // Languages is required: if it is absent the exception is caught before apply(), so none
        // of the three values are written.
        try {
            if (message == null || message.equals(""))
                return;
            JSONObject root = new JSONObject(message);
            JSONObject Globalconfiguration = root.getJSONObject("GlobalConfiguration");
            JSONArray Languages = Globalconfiguration.getJSONArray("Languages");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Properties are optional; when absent, any previously stored value stays in place.
            if (Globalconfiguration.has("Properties")) {
                editor.putString("global_config_properties", Globalconfiguration.getString("Properties"));
            }
            editor.putString("globalLanguageSetting", Languages.toString());
            // DateModified is converted by ActionCenterParsers; optString passes an empty string
            // when the key is absent.
            editor.putLong("globalConfigurationDateModified",
                    ActionCenterParsers.getUnixTimestampFromISO(root.optString("DateModified")));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the value of the global propertise specified by the key.
     * if the key is not found returns empty string.
     */
    public static String getSpecificGlobalProperty(Context context, String key) {
        // Reads the properties text written by processGlobalConfiguration: a JSON array of objects
        // with "key" and "value".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String propString = sharedPref.getString("global_config_properties", "");
        if (propString.equals("")) {
            return "";
        }

        try {
            // The first entry whose key matches wins; an entry without "key" throws and ends the
            // search with an empty result.
            JSONArray jsonArray = new JSONArray(propString);
            for (int i = 0; i < jsonArray.length(); i++)
                if (jsonArray.getJSONObject(i).getString("key").equals(key))
                    return jsonArray.getJSONObject(i).getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Reads every field from the private device preferences with defaults (false, empty string or
     * 0), so a device that never received an update check gets an unblocked, no-update result.
     */
    public static VersionUpdateSettings getVersionUpdateSettings(Context context) {
        SharedPreferences deviceDetails = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE );
        VersionUpdateSettings result = new VersionUpdateSettings();
        result.set_mustUpdate(deviceDetails.getBoolean("MustUpdate",false));
        result.set_blocked(deviceDetails.getBoolean("BlockDevice",false));
        result.set_msg(deviceDetails.getString("Message",""));
        result.set_lastReminderTime(deviceDetails.getLong("lastReminderUnixTime",0));
        result.set_checkedVersion(deviceDetails.getString("Version",""));
        result.set_dateBlocked(deviceDetails.getLong("DateBlocked", 0));

        return result;
    }

    /**
     * Blocked only if the installed version name equals the version the block was issued for, a
     * block date is set, and the current time has passed it. dateBlocked is compared with
     * System.currentTimeMillis, so it is read as epoch milliseconds: checked version equal,
     * dateBlocked 1000 and now 2000 gives true.
     */
    public static boolean isBlocked(VersionUpdateSettings versionUpdateSettings, Context context) {
        String currentVersion = Utils.AppVersionName(context);
        String lastCheckedVersion = versionUpdateSettings.get_checkedVersion();
        long dateBlocked = versionUpdateSettings.get_dateBlocked();
        long nowUTC = System.currentTimeMillis();

        boolean isBlocked = (currentVersion.equals(lastCheckedVersion) && dateBlocked > 0 && nowUTC > dateBlocked);

        return  isBlocked;
    }

    /**
     * Asks the media scanner to index the file so it appears in gallery apps; MIME type null lets
     * the scanner infer it from the file, and completion is only logged.
     */
    public static void refreshPictureInGallery(Context context, String fullPictureFilePath) {
        String[] filePaths = {fullPictureFilePath};
        MediaScannerConnection.scanFile(context, filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.LogError("ImageHandler", "Media Scan Completed");
            }
        });
    }

    /**
     * Rounds by adding 0.5 before truncating: 10 dp at density 2.625 is 26.25 + 0.5, giving 26 px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)((double)(dp * density) + 0.5d);
    }

    /**
     * Same rounding in the other direction: 100 px at density 2.625 is about 38.10 + 0.5, giving
     * 38 dp.
     */
    public static int pxToDp(int px, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)((double)(px / density) + 0.5d);
    }

    /**
     * Returns true as soon as one direct sub-event is mandatory; nested sub-activities are not
     * inspected.
     */
    public static boolean hasMandatoryChildren(MobileSubActivity m) {
        for (int i=0; i<m.get_subEventsList().size(); i++)
            if (m.get_subEventsList().get(i).is_mandatory())
                return true;

        return false;
    }

    /**
     * A five-character tag such as "en_US" becomes language "en" and country "US", ignoring the
     * separator at index 2; anything else uses only its first two characters. A string shorter
     * than two characters throws StringIndexOutOfBoundsException.
     */
    public static Locale findLanguage(String lang) {
        Locale myLocale = null;
        if (lang.length() == 5)
            myLocale = new Locale(lang.substring(0, 2), lang.substring(3, 5));
        else
            myLocale = new Locale(lang.substring(0, 2));

        return myLocale;
    }

    /**
     * Positions outside the visible range get a freshly built view from the adapter that is not
     * attached to the list. With the first visible position 10 and five children, position 12 maps
     * to child index 2.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Reads the stream as UTF-8 and joins its lines without separators, so "a\nb" becomes "ab"; an
     * IOException returns whatever was read so far.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Parses the input with the lenient Date.parse and reformats it in the given pattern with US
     * symbols; any failure returns an empty string.
     */
    public static String formatDate(String date, String formatToConvertTo) {
        String stringDate = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formatToConvertTo, Locale.US);
            Date newdate = new Date(Date.parse(date));
            stringDate = formatter.format(newdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDate;

    }

    /**
     * An empty format falls back to the default pattern. "HH" is the 0–23 hour.
     */
    public static String formattedDateFromString(String inputFormatStr, String outputFormatStr, String datestring)
    {
        // A parse failure returns an empty string. With the default output pattern and a date-only
        // input, the time part comes out as 00:00.
        String newDate = "";
        inputFormatStr = (inputFormatStr.equals("")) ? "dd-MM-yyyy" : inputFormatStr ;
        outputFormatStr = (outputFormatStr.equals("")) ? "dd.MM.yyyy HH:mm" : outputFormatStr ;
        SimpleDateFormat df = new SimpleDateFormat(inputFormatStr, Locale.getDefault());
        SimpleDateFormat df2 = new SimpleDateFormat(outputFormatStr, Locale.getDefault());
        try {
            newDate = df2.format(df.parse(datestring));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Returns epoch milliseconds, interpreting the text in the default time zone; a parse failure
     * returns 0.
     */
    public static long getUnixTimeStampFromString(String inputFormatStr, String datestring) {
        inputFormatStr = (inputFormatStr.equals("")) ? "dd-MM-yyyy" : inputFormatStr ;
        long unixTimeStamp = 0;
        SimpleDateFormat df = new SimpleDateFormat(inputFormatStr, Locale.getDefault());
        Date date = null;
        try {
            date = df.parse(datestring);
        } catch (Exception e) {e.printStackTrace();}
        if (date != null)
            unixTimeStamp = date.getTime();
        return unixTimeStamp;
    }

    /**
     * Runs every migration step between the stored version code and the current one, in order,
     * then records the current code. With 100 stored and 105 installed, codes 101 to 105 are
     * visited and the tasks for 102 and 105 run.
     */
    public static void runUpdateTasksByVersionCode(Context context) {
        if (context == null)
            return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A fresh install reads 0, so every task up to the current code runs once.
        int lastUpdateCode = sharedPref.getInt("updated_version_code", 0);
        int currentAppCode = Utils.AppVersionCode(context);
        if (lastUpdateCode == currentAppCode)
            return;

        // If AppVersionCode fails and returns -1, the loop does not run and -1 is stored.
        int nextUpdatedAppCode = lastUpdateCode;

        while (nextUpdatedAppCode + 1 <= currentAppCode) {
            nextUpdatedAppCode++;
            try {
                switch (nextUpdatedAppCode) {
                    case 78:             
                        taskForVersion78();
                        break;
                    case 99:
                        taskForVersion99(sharedPref);
                        break;
                    case 102:
                        taskForVersion102(sharedPref, context);
                        break;
                    case 105:
                        taskForVersion105(sharedPref);
                        break;
                    case 112:
                        taskForVersion112(sharedPref);
                        break;
                    case 116:
                        taskForVersion116(context);
                        break;
                    case 122:
                        taskForVersion122(sharedPref);
                        break;
                    case 138:
                        taskForVersion138(context);
                        break;
                    case 148:
                        taskForVersion148(context);
                        break;
                    default: break;
                }
            } catch (Exception exception) {
                // Returning here skips the final write, so the stored code stays unchanged and the
                // next call starts again from it.
                exception.printStackTrace();
                return;
            }
        }

        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("updated_version_code", currentAppCode);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to LanguageUtils.selectValidLanguage.
     */
    private static void taskForVersion148(Context ctx) {
        LanguageUtils.selectValidLanguage(ctx);
    }

    /**
     * Renames the cached resources file from the current language code to its translated code,
     * such as "Resources_<old>.json" to "Resources_<new>.json", and switches the selected language
     * only if the rename succeeded, so the setting never points to a missing file.
     */
    private static void taskForVersion138(Context context) {
        boolean success = false;
        String currentlySelectedLanguage = LanguageUtils.getCurrentlySelectedLanguage(context);
        String newSelectedLanguage = LanguageUtils.translateLegacyLanguageCode(currentlySelectedLanguage);

        String currentFilePathSuffix = "Resources_" + currentlySelectedLanguage + ".json";
        String newFilePathSuffix = "Resources_" + newSelectedLanguage + ".json";
        File cacheFileLocation = context.getFilesDir();

        if (cacheFileLocation.exists()) {
            File oldCacheFile = new File(cacheFileLocation, currentFilePathSuffix);
            File newCacheFileName = new File(cacheFileLocation, newFilePathSuffix);
            if (oldCacheFile.exists()) {
                success = oldCacheFile.renameTo(newCacheFileName);
            }
        }

        if (success)
            LanguageUtils.setSelectedLanguage(context, newSelectedLanguage);
    }

    /**
     * Resets the what's-new flag so that screen is shown again.
     */
    private static void taskForVersion122(SharedPreferences sharedPref) {
        setWhatsNewDoneToFalse(sharedPref);
    }

    /**
     * If the current language is "ro", starts an asynchronous fetch of the "en" resources and
     * switches the setting to "en"; the setting changes without waiting for the fetch.
     */
    private static void taskForVersion116(Context context) {
        if (LanguageManager.getLanguage() != null && LanguageManager.getLanguage().equalsIgnoreCase("ro")) {
            GetLanguageAsyncTask task = new GetLanguageAsyncTask(context, "en", 2);
            task.execute();
            LanguageManager.setLanguage(context, "en");
        }
    }

    /**
     * Shared by the tasks for 105, 112 and 122.
     */
    private static void setWhatsNewDoneToFalse(SharedPreferences sharedPref) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("whats_new_done", false);
        editor.apply();
    }

    private static void taskForVersion112(SharedPreferences sharedPref) {
        setWhatsNewDoneToFalse(sharedPref);
    }

    private static void taskForVersion105(SharedPreferences sharedPref) {
        setWhatsNewDoneToFalse(sharedPref);
    }

    /**
     * Appends "99" to the comma-separated list of pending what's-new screens: an empty list
     * becomes "99" and "87" becomes "87,99".
     */
    private static void taskForVersion99(SharedPreferences sharedPref) {
        String whatsNewScreens = sharedPref.getString("whats_new_screens_need_showing", "");

        String newCode = "99";
        String delimiter = (whatsNewScreens.length() == 0) ? "" : ",";
        whatsNewScreens += delimiter + newCode;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("whats_new_screens_need_showing", whatsNewScreens);
        editor.apply();
    }

    /**
     * Deletes stored config tokens under the "LocalValidation" key; a failure is printed here, so
     * it never reaches the caller's catch that would stop the update loop.
     */
    private static void taskForVersion78() {
        //clean server local validations
        try {
            DatabaseManager databaseManager = DatabaseManager.Instance();
            databaseManager.getConfigTokensAdaptor().deleteByKey("LocalValidation");
            Logger.LogError("Utils", "App Updated->Deleting local validation tokens");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same comma-separated append as the version 99 task, for any code.
     */
    private static void addWhatsNewScreenCode(SharedPreferences sharedPreferences, String newCode) {
        String whatsNewScreens = sharedPreferences.getString("whats_new_screens_need_showing", "");
        String delimiter = (whatsNewScreens.length() == 0) ? "" : ",";
        whatsNewScreens += delimiter + newCode;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("whats_new_screens_need_showing", whatsNewScreens);
        editor.apply();
    }

    /**
     * Queues what's-new screen "102", copies the live-tracking preference (default true) into the
     * shared-position setting, then sets readyToLoad to each connection's on-duty state and writes
     * it back through add. Failures are caught here, so the update loop continues.
     */
    private static void taskForVersion102(SharedPreferences sharedPreferences, Context context) {

        //show whats new dialog
        addWhatsNewScreenCode(sharedPreferences, "102");

        //set shared position for connections
        try {
            boolean isTracking = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("live_tracking_enabled", true);
            AcUtils.set_sharedPosition(context, isTracking);
            //set readyToLoad for connections
            ArrayList<Connection> connections = DatabaseManager.init(context).getConnectionAdaptor().getAll();
            for (Connection c: connections) {
                c.set_readyToLoad(c.is_onDuty());
                DatabaseManager.init(context).getConnectionAdaptor().add(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one JSON object per selected sub-event with Id, the parent data from the database,
     * Type and a type-dependent Value. A JSONException ends the loop and returns the objects built
     * so far.
     */
    public static JSONArray AddSubEventsToJSONArray(Context context, MobilePackage mp){
        JSONArray values = new JSONArray();
        try {
            for (MobileSubEvent subEvent : mp.get_selectedSubEvents()) {
                JSONObject value = new JSONObject();
                value.put("Id", subEvent.get_id());
                try {
                    // A failed database lookup is printed and leaves ParentId and ParentType out
                    // of that object.
                    SubEvent subEventdb = DatabaseManager.init(context).getSubEventAdaptor().get(subEvent.get_id());
                    value.put("ParentId", subEventdb.get_parentId());
                    value.put("ParentType", subEventdb.get_parentType());
                } catch (Exception e){e.printStackTrace();}
                value.put("Type", subEvent.get_type().toString());
                byte[] image = null;
                switch (subEvent.get_type()) {
                    case Text: {
                        value.put("Value", subEvent.get_inputText());
                        break;
                    }
                    case Number: {
                        // A null number leaves Value out. Otherwise a trailing ".0" or ",0" is
                        // cut, so 12.0 gives "12" and 12.5 stays "12.5".
                        Number number = subEvent.get_inputNumber();
                        if (number != null) {
                            String numberString = String.valueOf(number.floatValue());
                            numberString = (numberString.endsWith(".0") || numberString.endsWith(",0"))
                                    ? numberString.substring(0, numberString.length()-2)
                                    : numberString;
                            value.put("Value", numberString);
                        }
                        break;
                    }
                    case DateTime:
                    case Date:
                    case Time: {
                        // Date, time and date-time inputs all become UTC text ending in Z.
                        value.put("Value", getISOTimeFromLocalUnixTimestamp(subEvent.get_inputDateTime()));
                        break;
                    }
                    case Image: {
                        // Signatures use the stored bytes. Photos are resized with a sample factor
                        // of 8, or 8 times a reduced-size multiplier when the camera exists and
                        // the photo exceeds its maximum megapixels; Math.nextUp gives a one-step
                        // tolerance on that comparison.
                        if (subEvent.get_imageType() == ImageType.Signature) {
                            image = subEvent.get_inputImage();
                        } else {
                            Logger.LogError(TAG, "Image type = " + subEvent.get_imageType().toString());
                            if (!Graphics.checkCameraHardware(context) || Graphics.getImageMP(subEvent.get_inputPhotoPath()) <= Math.nextUp(Graphics.getMainCameraMaxMP())) // Checks for an error of float multiplication when decoding
                                image = Graphics.resizeImage(context, subEvent.get_inputPhotoPath(), 8, 1);
                            else {
                                int multiplier = Graphics.getReducedImageInSampleSize(subEvent.get_inputPhotoPath());
                                image = Graphics.resizeImage(context, subEvent.get_inputPhotoPath(), 8 * multiplier, 1);
                            }
                        }
                        // NO_WRAP keeps the Base64 text on one line.
                        value.put("Value", Base64.encodeToString(image, Base64.NO_WRAP));
                        break;
                    }
                }
                values.put(value);
            }
        } catch (JSONException e){e.printStackTrace();}
        return values;
    }

    /**
     * Same conversion as the public dpToPx, using Math.round: 10 dp at density 2.625 gives 26 px.
     */
    private static int dpToPx(Context mContext, int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * The result depends only on the MelvetorMobileService.TEST flag.
     */
    public static boolean IsDevelopmentDevice(Context context) {
        List<String> identifier = new ArrayList<>();
        identifier.add("000000000000000");
        identifier.add("357197053397967");
        identifier.add("355592070219412");
        identifier.add("357405050390111");
        return (MelvetorMobileService.TEST);
    }

    /**
     * Holds the next view ID to hand out; starting at 1 keeps IDs positive and non-zero.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free: reads the current value and tries to advance it with compareAndSet, retrying if
     * another thread advanced it first, so each caller receives a distinct ID until the range
     * wraps.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Returns true when the list is not at its first item, or when the child found at the
     * last-visible index extends past the list's height.
     */
    public static boolean isListViewScrollable(ListView listView) {

        View lastChild = listView.getChildAt(listView.getLastVisiblePosition());
        if (lastChild == null) {
            return listView.getFirstVisiblePosition() != 0;
        }
        return lastChild.getBottom() > listView.getHeight()
                || listView.getFirstVisiblePosition() != 0;
    }

    /**
     * True only for four specific device model strings.
     */
    public static boolean deviceShouldHaveEMDK()
    {
        return (Build.MODEL.equals("TC55") || Build.MODEL.equals("TC75")) || (Build.MODEL.equals("MC67NA") || Build.MODEL.equals("MC67"));
    }

    /**
     * Checks whether that service package is installed; NameNotFoundException means it is not.
     */
    public static boolean deviceHaveEMDKInstalled(Context context)
    {
        boolean installed = false;
        try{
            context.getPackageManager().getPackageInfo("com.symbol.emdk.emdkservice", 0);
            installed = true;
        }catch(PackageManager.NameNotFoundException ignored){}

        return installed;
    }

    public static boolean isGooglePlayStoreInstalled(Context context){
        final String MARKET_DETAILS_URL = "market://details?id=melvetor.mobile.scanapp.app";
        Uri uri = Uri.parse(MARKET_DETAILS_URL);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Check if app exists in market
        boolean openable = (goToMarket.resolveActivity(context.getPackageManager()) != null);
        return  openable;
    }

    /**
     * Returns street, postcode and city joined by spaces with every space turned into '+', so
     * street "A B", postcode "1" and city "C" give "A+B+1+C". If all three are blank after
     * trimming, an empty string is returned.
     */
    public static String getAddressFromShipmentPreview(ShipmentPreview preview) {
        String address = "";
        if (preview.get_receiverStreet().trim().length() + preview.get_receiverPostcode().trim().length() + preview.get_receiverCity().trim().length() > 0) {
            address = preview.get_receiverStreet() + " " + preview.get_receiverPostcode() + " " + preview.get_receiverCity();
            address = address.replaceAll("[ ]", "+");
        }
        return address;
    }
}

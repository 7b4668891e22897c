/*
 * Gathers diagnostic details for an error report. The Context constructor fills the device id, the
 * current UTC time, the device model, the app version and the OS release in that order. Callers
 * then supply the exception text and a Base64 stack trace through setters. Init writes every field
 * to the error log on separate lines with the stack trace decoded. SerializeToJSON maps the same
 * fields to fixed JSON keys.
 */
package com.melvetor.mobile.scanapp.engine.entities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    private String deviceID;
    private String dateTime;
    private String deviceName;
    private String scanAppVersion;
    private final String osType = "Android";
    private String osVersion;
    private String exception;
    private String stackTrace;
    private Context _context;
    private String id;

    /**
     * Leaves every field null except osType; values are then filled through the setters.
     */
    public ErrorInfo() {
    }

    /**
     * The version lookup catches its own NameNotFoundException and leaves scanAppVersion null, so
     * that failure never leaves the constructor.
     */
    public ErrorInfo(Context context) throws PackageManager.NameNotFoundException {
        this._context = context;
        ObtainDeviceID();
        ObtainTimeUTC();
        ObtainDeviceModel();
        try {
            ObtainScanAppVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ObtainAndroidVersion();
    }

    private JSONObject SerializeToJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("DeviceId", deviceID);
        jsonObject.put("ExceptionDateTime", dateTime);
        jsonObject.put("DeviceModel", deviceName);
        jsonObject.put("ScanAppVersion", scanAppVersion);
        jsonObject.put("OSType", osType);
        jsonObject.put("OSVersion", osVersion);
        jsonObject.put("Exception", exception);
        jsonObject.put("StackTrace", stackTrace);
        return jsonObject;
    }

    /**
     * stackTrace must already hold Base64 text from setStackTrace; it is decoded and turned into a
     * String with the platform's default charset.
     */
    public void Init() {
        Logger.LogError("ErrorInfo", deviceID + "\n" + dateTime + "\n" + deviceName + "\n" + scanAppVersion + "\n" + osType + "\n" + osVersion + "\n" + exception + "\n" + new String(Base64.decode(stackTrace, Base64.DEFAULT)));
    }

    private void ObtainDeviceID() {
        this.deviceID = Utils.DeviceID(this._context);
    }

    private void ObtainTimeUTC() {
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // Gives seconds precision with no zone suffix; setting UTC makes the value independent of
        // the device's own time zone.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        this.dateTime = dateFormat.format(new Date());
    }

    private void ObtainDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the maker. With maker "maker" and model "maker Z5", the result is
        // "Maker Z5"; with model "Z5", it is "Maker Z5".
        if (model.startsWith(manufacturer))
            this.deviceName = capitalize(model);
        else
            this.deviceName = capitalize(manufacturer) + " " + model;
    }

    private void ObtainScanAppVersion() throws PackageManager.NameNotFoundException {
        this.scanAppVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
    }

    private void ObtainAndroidVersion() {
        this.osVersion = String.valueOf(Build.VERSION.RELEASE);
    }

    /**
     * Returns "" for null or empty input. Only the first character is upper-cased and the rest is
     * kept as is, so "phone x" becomes "Phone x".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0)
            return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getScanAppVersion() {
        return scanAppVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getException() {
        return exception;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setScanAppVersion(String scanAppVersion) {
        this.scanAppVersion = scanAppVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOsType() {
        return osType;
    }
}

/*
 * Exposes a fixed set of app settings and identifiers through a content provider, handing each
 * value back as the String result of getType rather than through a cursor. A static UriMatcher
 * maps each path under one authority to an integer code, and getType switches on that code to call
 * one private reader. The readers pull from two SharedPreferences files, from the current action
 * center, or from the agent record found by the current agent id. Most readers return null when
 * the setting or record is absent, and an unmatched URI throws.
 */
package com.melvetor.mobile.scanapp.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Utils;

public class MigrationProvider extends ContentProvider {

    static final String PROVIDER_NAME = "melvetor.mobile.scanapp.app";

    /**
     * Each path string is paired with a distinct code from 1 to 11; adding a value needs a new
     * path, a new code, an addURI call and a matching case in getType.
     */
    static final String ConsignorDeviceId = "ConsignorDeviceId";
    static final int ConsignorDeviceIdCode = 1;

    static final String InviteKey = "InviteKey";
    static final int InviteKeyCode = 2;

    static final String AgentTag = "AgentTag";
    static final int AgentTagCode = 3;

    static final String PreferredLanguage = "PreferredLanguage";
    static final int PreferredLanguageCode = 4;

    static final String PreferredUnitSystem = "PreferredUnitSystem";
    static final int PreferredUnitSystemCode = 5;

    static final String PreferredDecimalSeparator = "PreferredDecimalSeparator";
    static final int PreferredDecimalSeparatorCode = 6;

    static final String PreferredDateFormat = "PreferredDateFormat";
    static final int PreferredDateFormatCode = 7;

    static final String PreferredVolumeUnit = "PreferredVolumeUnit";
    static final int PreferredVolumeUnitCode = 8;

    static final String PreferredWeightUnit = "PreferredWeightUnit";
    static final int PreferredWeightUnitCode = 9;

    static final String PreferredLengthUnit = "PreferredLengthUnit";
    static final int PreferredLengthUnitCode = 10;

    static final String CurrentActionCenter = "CurrentActionCenter";
    static final int CurrentActionCenterCode = 11;


    /**
     * Built once in the static block with NO_MATCH as the root, so any URI that fits no registered
     * path matches as -1 and reaches getType's default branch.
     */
    static final UriMatcher uriMatcher;

    static{

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Paths are registered without wildcards, so only the exact single segment matches; a URI
        // such as .../InviteKey/1 falls through to the exception.
        uriMatcher.addURI(PROVIDER_NAME, ConsignorDeviceId, ConsignorDeviceIdCode);
        uriMatcher.addURI(PROVIDER_NAME, InviteKey, InviteKeyCode);
        uriMatcher.addURI(PROVIDER_NAME, AgentTag, AgentTagCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredLanguage, PreferredLanguageCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredUnitSystem, PreferredUnitSystemCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredDecimalSeparator, PreferredDecimalSeparatorCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredDateFormat, PreferredDateFormatCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredVolumeUnit, PreferredVolumeUnitCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredWeightUnit, PreferredWeightUnitCode);
        uriMatcher.addURI(PROVIDER_NAME, PreferredLengthUnit, PreferredLengthUnitCode);
        uriMatcher.addURI(PROVIDER_NAME, CurrentActionCenter, CurrentActionCenterCode);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // getType serves as the read channel here: each case returns the setting itself, which may
        // be null, instead of a MIME type.
        switch (uriMatcher.match(uri)){
            case ConsignorDeviceIdCode:
                return Utils.DeviceID(getContext());

            case InviteKeyCode:
                return getInviteKey();

            case AgentTagCode:
                return getAgentTag();

            case PreferredLanguageCode:
                return getPreferredLanguage();

            case PreferredUnitSystemCode:
                return getPreferredUnitSystemCode();

            case PreferredDecimalSeparatorCode:
                return getPreferredDecimalSeparatorCode();

            case PreferredDateFormatCode:
                return getPreferredDateFormatCode();

            case PreferredVolumeUnitCode:
                return getPreferredVolumeUnitCode();

            case PreferredWeightUnitCode:
                return getPreferredWeightUnitCode();

            case PreferredLengthUnitCode:
                return getPreferredLengthUnitCode();

            case CurrentActionCenterCode:
                return getCurrentActionCenter();

            // Reached for an unknown path or a different authority; the caller gets the exception
            // instead of null.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Returns the tag of the action center that AcUtils reports as current, or null when there is
     * none.
     */
    private String getCurrentActionCenter(){
        String tag = null;

        ActionCenter currentAC = AcUtils.GetCurrentActionCenter(getContext());
        if(currentAC != null){
            tag = currentAC.get_tag();
        }
        return tag;
    }

    /**
     * The length, weight, volume, date-format, decimal-separator and unit-system readers all open
     * the private preference file "preferred_measurement_units" and pass null as the default, so a
     * key never written returns null.
     */
    private String getPreferredLengthUnitCode(){
        String lengthUnit;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        lengthUnit = sharedPref.getString("settings_length_unit", null);

        return lengthUnit;
    }

    private String getPreferredWeightUnitCode(){
        String weightUnit;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        weightUnit = sharedPref.getString("settings_weight_unit", null);

        return weightUnit;
    }

    private String getPreferredVolumeUnitCode(){
        String volumeUnit;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        volumeUnit = sharedPref.getString("settings_volume_unit", null);

        return volumeUnit;
    }

    private String getPreferredDateFormatCode(){
        String dateFormat;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        dateFormat = sharedPref.getString("settings_datetime_format", null);

        return dateFormat;
    }

    private String getPreferredDecimalSeparatorCode(){
        String decimalSeparator;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        decimalSeparator = sharedPref.getString("settings_decimal_separator", null);

        return decimalSeparator;
    }

    private String getPreferredUnitSystemCode(){
        String unitSystem;

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "preferred_measurement_units", Context.MODE_PRIVATE);

        // Unlike the other readers of this file, the unit system is stored under a key without the
        // "settings_" prefix.
        unitSystem = sharedPref.getString("selected_measurement_units", null);

        return unitSystem;
    }

    private String getPreferredLanguage(){
        String preferredLanguage;

        // The language lives in the app's default preference file, not in the measurement-units
        // file, under "languageSelected".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferredLanguage = sharedPref.getString("languageSelected", null);

        return preferredLanguage;
    }

    /**
     * DatabaseManager.init is called before each lookup because onCreate prepares nothing; the
     * agent is found by the current agent id and its tag returned. Any exception along the chain
     * is printed and the method returns null.
     */
    private String getAgentTag(){
        String tag = null;

        try{

            DatabaseManager.init(getContext());
            tag = DatabaseManager.Instance().getAgentAdaptor()
                    .get(AcUtils.GetCurrentAgentId_optimized(getContext())).get_tag();

        }catch (Exception e){
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Same lookup as getAgentTag but returns the agent's invite key; any exception is printed and
     * leaves the result null.
     */
    private String getInviteKey(){
        String invitationKey = null;

        try{

            DatabaseManager.init(getContext());
            invitationKey = DatabaseManager.Instance().getAgentAdaptor()
                    .get(AcUtils.GetCurrentAgentId_optimized(getContext())).get_inviteKey();

        }catch (Exception e){
            e.printStackTrace();
        }
        return invitationKey;
    }

    @Override
    public boolean onCreate() {
        // No storage is opened here; each reader reaches its preferences or database only when
        // getType asks for it.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Log.d("CP", "getting CP cursor ....");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}

/*
 * Groups shared constants: setting keys, object type names, the config item keys that
 * ConfigTokensAdaptor stores per EPI, app update addresses, unit and date-format choices, and
 * activity request codes. Nothing here is computed. Code compares against the exact string values,
 * so changing a value changes every lookup made with it, and data written under the old value is
 * no longer found. Renaming a Java field is harmless; changing its string is not.
 */
package com.melvetor.mobile.scanapp.engine.database;

// Klasă care contine constantele pe care aplicatia le foloseste
public class Constants {
    /**
     * BARCODE_ALERT here shares its field name with ObjectTypes.BARCODE_ALERT and
     * ConfigVersionItem.BARCODE_ALERT but holds a different string, so the three are not
     * interchangeable.
     */
    public static class KEYS {
        public static final String LIVE_TRACKING = "live_tracking_enabled";
        public static final String HISTORY_PAGE_SIZE = "history_page_size";
        public static final String BARCODE_ALERT = "option_consistency_alert";
        public static final String BARCODE_SOUND = "option_consistency_sound";
        public static final String BARCODE_VIBRATE = "option_consistency_vibrate";
        public static final String KEEP_PICTURES = "option_keep_pictures";
        public static final String PREF_DATE_FORMAT = "settings_datetime_format";
        public static final String PREF_DECIMAL_SEPARATOR = "settings_decimal_separator";
        public static final String PREF_WEIGHT_UNIT = "settings_weight_unit";
        public static final String PREF_LENGTH_UNIT = "settings_length_unit";
        public static final String PREF_VOLUME_UNIT = "settings_volume_unit";
    }

    /**
     * Several values here equal ConfigVersionItem values, for example "Vehicle", "Theme" and
     * "ActionCenter". A string compared against both groups therefore cannot tell which group it
     * came from.
     */
    public static class ObjectTypes {
        public static final String CONNECTION = "Connection";

        public static final String ALL_ACTION_CENTERS = "AllActionCenters";
        public static final String ACTION_CENTER = "ActionCenter";
        public static final String BARCODE_RULE = "BarcodeRule";
        public static final String EVENTS_TEMPLATE = "EventsTemplate";
        public static final String EVENT = "Event";
        public static final String VEHICLE = "Vehicle";
        public static final String VEHICLE_INFO = "VehicleInfo";
        public static final String DRIVER_CERTIFICATION = "DriverCertification";
        public static final String DRIVER_LICENSE = "DriverLicense";
        public static final String CAPACITY_UNIT = "CapacityUnit";
        public static final String CUSTOM_PROPERTY = "CustomProperty";
        public static final String THEME = "Theme";
        public static final String BARCODE_ALERT = "BarcodeAlert";
        public static final String MESSAGE = "Message";

        // add additional supported objects
        public static final String EVENT_LIST = "EventList";
        public static final String SUBEVENT_LIST = "SubEventList";
        public static final String TEMPLATE_ITEM = "TemplateItem";
        public static final String SUBEVENT = "SubEvent";
        public static final String GLOBAL_CONFIGURATION = "GlobalConfiguration";

    }

    /**
     * Every entry except EPI_NUMBER equals a key literal that ConfigTokensAdaptor passes to set
     * and getByEPI. The adaptor writes those literals directly rather than using these constants,
     * so a change here must be repeated there.
     */
    public static class ConfigVersionItem {

        public static final String EPI_NUMBER = "EpiNumber";
        public static final String TRACKING = "Tracking";
        public static final String LOCAL_VALIDATION = "LocalValidation";
        public static final String EPI_SETTINGS = "EpiSettings";
        public static final String EVENTS = "Events";
        public static final String VEHICLE = "Vehicle";
        public static final String VEHICLE_INFO = "VehicleInfo";
        public static final String DRIVER_CERTIFICATION = "DriverCertification";
        public static final String DRIVER_LICENSE = "DriverLicense";
        public static final String CUSTOM_PROPERTY = "CustomProperty";
        public static final String THEME = "Theme";
        public static final String BARCODE_RULE = "BarcodeRule";
        public static final String BARCODE_ALERT = "BarcodeAlert";
        public static final String ACTION_CENTER = "ActionCenter";
    }

    /**
     * URL_UPDATE_STANDARD uses the market: scheme, which Android hands to a store app that handles
     * it. The other addresses are http or https pages opened like any web link.
     */
    public static final String URL_UPDATE_STANDARD = "market://details?id=melvetor.mobile.scanapp.app";
    public static final String URL_UPDATE_STANDARD_NO_GOOGLE_PLAY = "https://www.vendor-portal.example/download-app/android/";
    public static final String URL_UPDATE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=melvetor.mobile.scanapp.app";
    public static final String URL_UPDATE_HONEYWELL = "http://updates.vendor-portal.example/Honeywell.cshtml";
    public static final String URL_UPDATE_MOTOROLA = "http://updates.vendor-portal.example/Update.cshtml";

    public static final String URL_UPDATE_YTO = "http://portal.partner-logistics.example/download-app/android/index.html";
    public static final String URL_UPDATE_CHINA = "http://app.vendor-portal-cn.example/android/index.html";

    public static final String PREFRENCE_NAME = "deviceDetails";

    /**
     * Besides upper-case setting keys, this group also holds unit lists, date formats, default
     * units and request codes.
     */
    public static class ApplicationSettings {
        public static final String EMAIL = "SETTINGS_EMAIL";
        public static final String USERNAME = "SETTINGS_USERNAME";
        public static final String PASSWORD = "SETTINGS_PASSWORD";
        public static final String PHONE = "SETTINGS_PHONE";
        public static final String COUNTRY_CODE = "SETTINGS_COUNTRY_CODE";

        public static final String LAST_LOCATION_DATE = "LAST_LOCATION_DATE";
        public static final String LAST_LOCATION_ACCURACY = "LAST_LOCATION_ACCURACY";
        public static final String LAST_LOCATION_ALTITUDE = "LAST_LOCATION_ALTITUDE";
        public static final String LAST_LOCATION_LATITUDE = "LAST_LOCATION_LATITUDE";
        public static final String LAST_LOCATION_LONGITUDE = "LAST_LOCATION_LONGITUDE";
        public static final String LAST_LOCATION_SPEED = "LAST_LOCATION_SPEED";

        public static final String LAST_UPLOAD_DATE_TIME = "LAST_UPLOAD_DATE_TIME";

        public static final String PASSWORD_CHANGED_SINCE_LAST_CHECK = "PASSWORD_CHANGED_SINCE_LAST_CHECK";
        public static final String USER_ACCOUNT_CHANGED_SINCE_LAST_CHECK = "USER_ACCOUNT_CHANGED_SINCE_LAST_CHECK";

        /**
         * These three system names pair with the METRIC_, IMPERIAL_ and US_ unit arrays below by
         * prefix.
         */
        public static final String METRIC_SYSTEM = "metric_system";
        public static final String IMPERIAL_SYSTEM = "imperial_system";
        public static final String US_SYSTEM = "us_system";

        /**
         * Each array lists the units offered for one system and one quantity. The imperial and US
         * length arrays are identical, while the two volume arrays differ in their fluid-ounce and
         * gallon labels.
         */
        public static final String[] METRIC_WEIGHT_UNITS = new String[]{"g", "kg"};
        public static final String[] IMPERIAL_WEIGHT_UNITS = new String[]{"oz", "lb", "st"};
        public static final String[] US_WEIGHT_UNITS = new String[]{"oz", "lb"};

        public static final String[] METRIC_LENGTH_UNITS = new String[]{"cm", "dm", "m"};
        public static final String[] IMPERIAL_LENGTH_UNITS = new String[]{"inch", "foot", "yard"};
        public static final String[] US_LENGTH_UNITS = new String[]{"inch", "foot", "yard"};

        public static final String[] METRIC_VOLUME_UNITS = new String[]{"dm3", "m3"};
        public static final String[] IMPERIAL_VOLUME_UNITS = new String[]{"uk fl oz", "inch3", "foot3", "uk gal"};
        public static final String[] US_VOLUME_UNITS = new String[]{"us fl oz", "inch3", "foot3", "us gal"};

        /**
         * DEFAULT_DATE_FORMAT equals DATE_FORMAT_STRINGS[0].
         */
        public static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";
        public static final String DEFAULT_TIME_FORMAT = "kk:mm";
        /**
         * These two arrays are parallel: entry i of DATE_FORMAT_DISPLAY labels pattern i of
         * DATE_FORMAT_STRINGS. For example, index 3 maps "mm.dd.yyyy" to "MM.dd.yyyy". The pattern
         * needs upper-case MM because in Java date patterns lower-case mm means minutes. Both
         * arrays must keep the same length and order.
         */
        public static final String[] DATE_FORMAT_DISPLAY = new String[]{"dd.mm.yyyy", "yyyy.mm.dd", "yyyy.dd.mm", "mm.dd.yyyy"};
        public static final String[] DATE_FORMAT_STRINGS = new String[]{"dd.MM.yyyy", "yyyy.MM.dd", "yyyy.dd.MM", "MM.dd.yyyy"};

        /**
         * DEFAULT_DECIMAL_SEPARATOR equals DECIMAL_SEPARATOR_CHAR[0].
         */
        public static final String[] DECIMAL_SEPARATOR_CHAR = new String[]{".", ","};
        public static final String DEFAULT_DECIMAL_SEPARATOR = ".";

        /**
         * Each imperial and US default is the first entry of its matching unit array, for example
         * "uk fl oz" is IMPERIAL_VOLUME_UNITS[0].
         */
        public static final String DEFAULT_IMPERIAL_WEIGHT_UNIT = "oz";
        public static final String DEFAULT_IMPERIAL_LENGTH_UNIT = "inch";
        public static final String DEFAULT_IMPERIAL_VOLUME_UNIT = "uk fl oz";

        public static final String DEFAULT_US_WEIGHT_UNIT = "oz";
        public static final String DEFAULT_US_LENGTH_UNIT = "inch";
        public static final String DEFAULT_US_VOLUME_UNIT = "us fl oz";

        /**
         * Each preferred default is the first entry of the matching metric array: "g", "cm" and
         * "dm3".
         */
        public static final String DEFAULT_PREFERRED_WEIGHT_UNIT = "g";
        public static final String DEFAULT_PREFERRED_LENGTH_UNIT = "cm";
        public static final String DEFAULT_PREFERRED_VOLUME_UNIT = "dm3";

        public static final String DEFAULT_WEIGHT_UNIT = "g";
        public static final String DEFAULT_LENGTH_UNIT = "mm";
        public static final String DEFAULT_VOLUME_UNIT = "dm3";


        /**
         * These are consecutive values from 1123 to 1133. onActivityResult receives back the code
         * passed when an activity was started, so each code must stay distinct from the others.
         */
        public static final int CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE = 1123;
        public static final int COMMENTS_ACTIVITY_REQUEST_CODE = 1124;
        public static final int MEASUREMENTS_ACTIVITY_REQUEST_CODE = 1125;
        public static final int EPI_NUMBERS_ACTIVITY_REQUEST_CODE = 1126;
        public static final int SELECT_EVENT_ACTIVITY_REQUEST_CODE = 1127;
        public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1128;
        public static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 1129;
        public static final int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 1130;
        public static final int SELECT_NEW_ACTION_CENTER_REQUEST_CODE = 1131;
        public static final int GET_CONTAINER_ID_ACTIVITY_REQUEST_CODE = 1132;
        public static final int SELECT_CONTAINER_REQUEST_CODE = 1133;

    }

    /**
     * Declared at the top level rather than inside ApplicationSettings, so it is referenced as
     * Constants.SHIPMENT_SAVED_BARCODES.
     */
    public static final String SHIPMENT_SAVED_BARCODES = "SHIPMENT_SAVED_BARCODES";
}

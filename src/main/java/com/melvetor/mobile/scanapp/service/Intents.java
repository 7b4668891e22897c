/*
 * Holds two groups of string constants, ACTIONS and EXTRAS, in nested static classes with no
 * behavior of their own. In both groups every value is exactly the text of its field name.
 */
package com.melvetor.mobile.scanapp.service;

public class Intents {

	/**
	 * Each value repeats its field name; for example, APP_BLOCKER_CHECK holds "APP_BLOCKER_CHECK".
	 * These are compile-time constants, so Java copies their values into every class that
	 * references them. A changed value reaches those classes only after they are recompiled.
	 */
	public static class ACTIONS {

		public static final String APP_BLOCKER_CHECK = "APP_BLOCKER_CHECK";
		public static final String DATA_AVAILABLE = "DATA_AVAILABLE";
		public static final String NOTIFICATION_CHECK = "NOTIFICATION_CHECK";
		public static final String TRACKER_CHECK = "TRACKER_CHECK";
		public static final String DELETE_OLD_PHOTOS = "DELETE_OLD_PHOTOS";
		public static final String SOUND_ALERT_NOTIFICATION = "SOUND_ALERT_NOTIFICATION";
		public static final String TOAST_NOTIFICATION = "TOAST_NOTIFICATION";
		public static final String VIBRATION_NOTIFICATION = "VIBRATION_NOTIFICATION";
		public static final String DIALOG_NOTIFICATION = "DIALOG_NOTIFICATION";
		public static final String DISPLAY_BANNER = "DISPLAY_BANNER";
		public static final String DATABASE_ACTION = "DATABASE_ACTION";
		/**
		 * Differs from DATABASE_ACTION only by its suffix, so any code that matches action text by
		 * prefix would treat both the same.
		 */
		public static final String DATABASE_ACTION_RESPONSE = "DATABASE_ACTION_RESPONSE";
		public static final String PACKAGE_UPLOADED = "PACKAGE_UPLOADED";
		public static final String PACKAGE_UPLOAD_FAILED = "PACKAGE_UPLOAD_FAILED";
		public static final String GET_SERVER_EPI_SETTINGS = "GET_SERVER_EPI_SETTINGS";
		public static final String COMPLETED_GLOBAL_CONFIGURATION_CALL = "COMPLETED_GLOBAL_CONFIGURATION_CALL";
		public static final String COMPLETED_EPI_SETTINGS_CALL = "COMPLETED_EPI_SETTINGS_CALL";
		public static final String GET_LOCALIZATION_JSON = "GET_LOCALIZATION_JSON";
		public static final String LOAD_LOCALIZATION_JSON = "LOAD_LOCALIZATION_JSON";
		public static final String REFRESH_ACTIVITY = "REFRESH_ACTIVITY";
		public static final String START_WORK_MANAGER = "START_WORK_MANAGER";
		public static final String START_AGENT_UPDATER = "START_AGENT_UPDATER";
		public static final String COMPLETED_NEW_EVENTS_CALL = "COMPLETED_NEW_EVENTS_CALL";
		public static final String CHECK_FOR_AVAILABLE_DATA = "CHECK_FOR_AVAILABLE_DATA";
		public static final String COMPLETED_TRACKING_CALL = "COMPLETED_TRACKING_CALL";
		public static final String PACKAGE_DELETED = "PACKAGE_DELETED";
		public static final String SEND_DEVICE_INFO = "SEND_DEVICE_INFO";
		public static final String GET_EPI_CONFIG_TOKEN = "GET_EPI_CONFIG_TOKEN";
		public static final String GET_VALIDATION_RULES = "GET_VALIDATION_RULES";
		public static final String COMPLETED_LOCAL_VALIDATION_CALL = "COMPLETED_LOCAL_VALIDATION_CALL";
		public static final String START_SYNC = "START_SYNC";
		public static final String UPLOADING_FLAGS_RESET = "UPLOADING_FLAGS_RESET";
		public static final String PACKAGE_UPLOADING_STARTED = "PACKAGE_UPLOADING_STARTED";
		public static final String UPDATE_PRODUCTION_BADGES = "UPDATE_PRODUCTION_BADGES";
		public static final String UPDATE_PRODUCTION_LIVE_TRACKING = "UPDATE_PRODUCTION_LIVE_TRACKING";
		public static final String UPLOAD_BARCODELOGS = "UPLOAD_BARCODELOGS";
		public static final String UPLOAD_LOCATION = "UPLOAD_LOCATION";
		public static final String UPLOAD_ERRORS = "UPLOAD_ERRORS";
		public static final String SEND_PUSH_TOKEN_TO_SERVER = "SEND_PUSH_TOKEN_TO_SERVER";
	}
	
	/**
	 * Keys kept separate from ACTIONS. Each value equals its field name, and no field name
	 * repeats, so no two keys here share a value and none matches a value in ACTIONS.
	 */
	public static class EXTRAS {
		public static final String EVENT_NAME = "EVENT_NAME";
		public static final String EVENT_CODE = "EVENT_CODE";
		public static final String COMMENTS = "COMMENTS";
		public static final String PICTURE = "PICTURE";
		public static final String SIGNATURE_NAME = "SIGNATURE_NAME";
		public static final String SIGNATURE_BITMAP = "SIGNATURE_BITMAP";
		public static final String EPI_NUMBER = "EPI_NUMBER";
		public static final String MEASUREMENTS_WEIGHT = "MEASUREMENTS_WEIGHT";
		public static final String MEASUREMENTS_WIDTH = "MEASUREMENTS_WIDTH";
		public static final String MEASUREMENTS_HEIGHT = "MEASUREMENTS_HEIGHT";
		public static final String MEASUREMENTS_LENGTH = "MEASUREMENTS_LENGTH";
	}
}

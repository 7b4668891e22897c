/*
 * Gathers the string keys for settings and state, each a public static final String so every
 * caller shares one spelling. Every value differs from every other, so no two constants name the
 * same key, and because Java String equality is exact and case-sensitive, a key matches only when
 * its text is identical. Each constant is a compile-time constant whose value is copied into the
 * classes that use it, so those classes must be recompiled to see an edited value.
 */
package com.melvetor.mobile.scanapp.constants;

public class SharedPrefsKeys {
    /**
     * Most values are the constant name with SP_ dropped, for example SP_screen_width is
     * "screen_width"; the comments below mark where that pattern breaks.
     */
    public static final String SP_screen_width = "screen_width";
    public static final String SP_screen_height = "screen_height";
    public static final String SP_keep_offline_interval = "keep_offline_interval";
    public static final String SP_current_agent_id = "current_agent_id";
    public static final String SP_date_modified = "date_modified";
    public static final String SP_selected_event_name = "selected_event_name";
    public static final String SP_selected_event_code = "selected_event_code";
    public static final String SP_selected_event_epi_number = "selected_event_epi_number";
    public static final String SP_selected_measurement_units = "selected_measurement_units";
    public static final String SP_selected_length_value = "selected_length_value";
    public static final String SP_selected_width_value = "selected_width_value";
    public static final String SP_selected_height_value = "selected_height_value";
    public static final String SP_selected_weight_value = "selected_weight_value";
    public static final String SP_history_page_size = "history_page_size";
    public static final String SP_min_distance_filter = "min_distance_filter";
    public static final String SP_min_time_filter = "min_time_filter";
    public static final String SP_route_service_time_value = "route_service_time_value";
    public static final String SP_fail_safe_barcodes = "fail_safe_barcodes";
    public static final String SP_metric_units = "metric_units";
    public static final String SP_preferred_measurement_units = "preferred_measurement_units";
    public static final String SP_subevent_image_file_path = "subevent_image_file_path";
    public static final String SP_current_action_center = "current_action_center";
    public static final String SP_preferred_image_size = "preferred_image_size";
    public static final String SP_route_optimized = "route_optimized";
    public static final String SP_selected_last_route_address_id = "selected_last_route_address_id";
    public static final String SP_current_package_save = "current_package_save";
    public static final String SP_route_last_address_changed = "route_last_address_changed";
    public static final String SP_tracking_enabled = "tracking_enabled";
    public static final String SP_tracking_options_menu_enabled = "tracking_options_menu_enabled";
    public static final String SP_uploading_interval = "uploading_interval";
    public static final String SP_tracker_intervals = "tracker_intervals";
    public static final String SP_should_refresh_data = "should_refresh_data";
    public static final String SP_called_ws_push_me = "called_ws_push_me";
    public static final String SP_should_get_all_messages = "should_get_all_messages";
    public static final String SP_shared_position = "shared_position";
    public static final String SP_settings_wizard_complete = "settings_wizard_complete";
    public static final String SP_option_barcode_logging = "option_barcode_logging";
    public static final String SP_should_get_all_notification_logs = "should_get_all_notification_logs";
    public static final String SP_notification_auxiliary_table_storage = "notification_auxiliary_table_storage";
    public static final String SP_login_succeed = "login_succeed";
    public static final String SP_options_reset_current_package = "options_reset_current_package";
    /**
     * This value begins with the whole value of the key above; they are still separate keys, since
     * matching compares entire strings.
     */
    public static final String SP_options_reset_current_package_except_events = "options_reset_current_package_except_events";
    public static final String SP_push_notifications_active = "push_notifications_active";
    public static final String SP_events_last_time_updated = "events_last_time_updated";
    public static final String SP_event_location_enabled = "event_location_enabled";
    public static final String SP_server_pushed_back = "server_pushed_back";
    public static final String SP_whats_new_screens_need_showing = "whats_new_screens_need_showing";
    /**
     * The value keeps the capital S of the name, tracker_Settings, so a lowercase tracker_settings
     * would be a different key.
     */
    public static final String SP_tracker_Settings = "tracker_Settings";
    public static final String SP_events_action_center = "events_action_center";
    public static final String SP_whats_new_done = "whats_new_done";
    /**
     * The three migration values mix camelCase into snake_case, such as migration_startOnUTC, and
     * must be spelled with exactly that case.
     */
    public static final String SP_migration_startOnUTC = "migration_startOnUTC";
    public static final String SP_migration_frequency = "migration_frequency";
    public static final String SP_migration_lastTimeDisplayedUTC = "migration_lastTimeDisplayedUTC";
    /**
     * Unlike its neighbours, the value does not start with migration_: it is
     * current_actionCenter_tag, which differs from SP_current_action_center's
     * current_action_center only in underscores and case, so the two name separate entries.
     */
    public static final String SP_migration_actionCenter_tag = "current_actionCenter_tag";
    public static final String SP_migration_playStoreUrl = "migration_playStoreUrl";
    public static final String SP_should_upload_firebase_token = "should_upload_firebase_token";
    public static final String SP_latest_firebase_token = "latest_firebase_token";
    public static final String SP_deviceDetails = "deviceDetails";
    public static final String SP_disabled_tracker_intervals = "disabled_tracker_intervals";
    public static final String SP_user_controlled_tracker = "user_controlled_tracker";
    /**
     * The value is a full sentence rather than a short identifier, so any change to its wording
     * changes the string every user of this constant gets.
     */
    public static final String SP_local_validation_select_event_first = "You have local barcode validations. Please select an event first!";
    /**
     * From here most values switch to PascalCase words such as ServerValidationSettings, Version
     * and MustUpdate, matching the constant names after SP_.
     */
    public static final String SP_ServerValidationSettings = "ServerValidationSettings";
    /**
     * Enabled and Disabled are capitalised, so a comparison against lowercase text would match
     * neither.
     */
    public static final String SP_enabled = "Enabled";
    public static final String SP_disabled = "Disabled";
    public static final String SP_Version = "Version";
    public static final String SP_Message = "Message";
    public static final String SP_MustUpdate = "MustUpdate";
    public static final String SP_DateBlocked = "DateBlocked";
    public static final String SP_BlockDevice = "BlockDevice";
    public static final String SP_LocalValidationConfiguration = "LocalValidationConfiguration";
    /**
     * The value spells out globalConfigurationDateModified rather than following the constant
     * name, while SP_global_config_properties below keeps snake_case.
     */
    public static final String SP_GLOBAL_CONFIG_DATE_MODIFIED = "globalConfigurationDateModified";
    public static final String SP_global_config_properties = "global_config_properties";
    public static final String SP_updated_version_code = "updated_version_code";
    /**
     * The three language constants are uppercase in Java, but their values are camelCase words of
     * a different form: languageSelected, languagesAvailable and globalLanguageSetting.
     */
    public static final String SP_LANGUAGE = "languageSelected";
    public static final String SP_LANGUAGES_AVAILABLE = "languagesAvailable";
    public static final String SP_GLOBAL_LANGUAGE_SETTING = "globalLanguageSetting";
    /**
     * selectedEvent is a separate key from the snake_case selected_event_name, selected_event_code
     * and selected_event_epi_number above, despite the shared wording.
     */
    public static final String SP_selectedEvent = "selectedEvent";
    public static final String SP_MinAccuracyFilter = "MinAccuracyFilter";
    public static final String SP_accuracy = "accuracy";
    public static final String SP_TemporaryImageFilePhotoPath = "TemporaryImageFilePhotoPath";
    public static final String SP_lastReminderUnixTime = "lastReminderUnixTime";
}

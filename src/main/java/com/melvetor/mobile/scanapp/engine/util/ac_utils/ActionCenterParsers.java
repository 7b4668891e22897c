/*
 * Converts JSON text from the server into the app's entity objects and back, and saves one
 * settings blob to default shared preferences. Most parsers return a newly built object or list
 * even for empty, "null" or malformed input, and they print JSONException instead of throwing, so
 * callers get defaults rather than failures. Nested arrays are turned back into text element by
 * element and handed to a child parser, so each parser works on one JSON value. The
 * _byDateModified and _compareWithDB variants read DatabaseManager and keep only records that are
 * unknown locally or strictly newer, and they merge some local connection state. Serializers build
 * JSONObjects, usually leave out Id when entity state is 1, downscale image-typed values to
 * Base64, and mostly format dates with getISOACTimeFromUnixTimestamp, the counterpart of
 * getUnixTimestampFromISO.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ShipmentPreview;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AcEpiSetting;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLocation;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeAlert;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeRule;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CapacityUnit;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ContainerTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CustomProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Device;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventList;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventsTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.LanguageItem;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.MigrationInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationAlert;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.NotificationLog;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEventList;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.TemplateItem;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Vehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.VehicleInfo;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Graphics;
import com.melvetor.mobile.scanapp.kotlin.classes.FixedJSONObject;
import com.melvetor.mobile.scanapp.kotlin.entities.JourneyLeg;
import com.melvetor.mobile.scanapp.service.ReportLiveTrackingAsyncTask;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no fields and only static methods, and each call creates its own JSON objects and
 * SimpleDateFormat, so calls share no state inside this class; any shared state lives in
 * DatabaseManager and shared preferences.
 */
public class ActionCenterParsers {

    /**
     * Builds a full Agent from server JSON without comparing the agent with the database. Every
     * nested list is set, and is empty when its key is missing. Vehicle, location and photo come
     * from child parsers that return defaults for absent keys. Connections still go through
     * parseConnectionFromJSON_compareWithDB, which reads the local connection table, so this parse
     * is not free of database access.
     */
    public static Agent parseAgentFromJSON(Context context, String json) {
        Agent agent = new Agent();

        // Empty text or the literal "null" returns the untouched Agent. The literal "null" is what
        // org.json's optString produces for a JSON null, which is why it is treated like empty
        // input throughout this class.
        if (json == null || json.equals("") || json.equals("null"))
            return agent;

        try {
            // JSONTokener.nextValue reads only the first JSON value, so the method can tell an
            // array from an object before building the JSONObject; a body such as "[]" returns the
            // default Agent.
            Object obj = new JSONTokener(json).nextValue();
            if (obj instanceof JSONArray)
                return agent;


            // The text is parsed again, this time as an object. A scalar body such as "5" passes
            // the array check but throws here, and the catch then returns the default Agent.
            JSONObject jsonAgent = new JSONObject(json);
            // optLong with no fallback gives 0 when "Id" is missing, while the foreign-key style
            // fields below use -1 as their fallback, so a missing Id and a missing reference end
            // up with different values.
            agent.set_id(jsonAgent.optLong("Id"));
            agent.set_inviteKey(jsonAgent.optString("InviteKey"));
            agent.set_name(jsonAgent.optString("Name", ""));
            agent.set_email(jsonAgent.optString("Email", ""));
            agent.set_phone(jsonAgent.optString("Phone", ""));
            agent.set_currentOperatorId(jsonAgent.optLong("CurrentOperatorId", -1));
            // Uses the local optString helper, so a missing or JSON-null operator name is stored
            // as Java null rather than as the text "null" that org.json's own optString would
            // give.
            agent.set_currentOperatorName(optString(jsonAgent,"CurrentOperatorName"));
            agent.set_deviceID(jsonAgent.optString("DeviceId"));
            // Missing, empty or unparsable dates become 0 through getUnixTimestampFromISO, and 0
            // is also what the serializer turns back into an empty date string.
            agent.set_dateOperatorChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateOperatorChanged")));
            // SharedPosition falls back to true when absent, whereas IsDeleted and the other
            // booleans fall back to false.
            agent.set_sharedPosition(jsonAgent.optBoolean("SharedPosition", true));
            agent.set_tag(jsonAgent.optString("Tag",""));
            agent.set_deleted(jsonAgent.optBoolean("IsDeleted"));
            agent.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateCreated")));
            agent.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateModified")));

            //Agent's certifications
            JSONArray jCertifications = jsonAgent.optJSONArray("AgentCertifications");
            // Each element is turned back into text and parsed on its own. A JSON null element
            // becomes the text "null", so the child parser returns a default AgentCertification
            // and the list still holds one entry per array element.
            ArrayList<AgentCertification> agentCertifications = new ArrayList<>();
            if (jCertifications != null)
                for (int i = 0; i < jCertifications.length(); i++)
                    agentCertifications.add(
                            parseAgentCertificationFromJSON(context, jCertifications.get(i).toString()));

            // The list is assigned even when the array key is absent, so a missing key gives an
            // empty list rather than leaving the previous value.
            agent.set_agentCertifications(agentCertifications);

            //Agent's licenses
            JSONArray jLicenses = jsonAgent.optJSONArray("AgentLicenses");
            ArrayList<AgentLicense> agentLicenses = new ArrayList<>();
            if (jLicenses != null)
                for (int i = 0; i < jLicenses.length(); i++)
                    agentLicenses.add(
                            parseAgentLicenseFromJSON(context, jLicenses.get(i).toString()));
            agent.set_agentLicenses(agentLicenses);

            //Agent's vehicle
            agent.set_agentVehicle(parseAgentVehicleFromJSON(jsonAgent.optString("AgentVehicle")));
            //Agent's vehicle infos
            JSONArray jAgentVehicleInfos = jsonAgent.optJSONArray("AgentVehicleInfo");
            // AgentVehicleInfo appears both at the agent's top level, handled here, and inside
            // AgentVehicle, handled by parseAgentVehicleFromJSON; the two lists are stored
            // separately and are not merged.
            ArrayList<AgentVehicleInfo> agentVehicleInfos = new ArrayList<>();
            if (jAgentVehicleInfos != null)
                for (int i = 0; i < jAgentVehicleInfos.length(); i++)
                    agentVehicleInfos.add(parseAgentVehicleInfoFromJSON(jAgentVehicleInfos.get(i).toString()));

            agent.set_agentVehicleInfos(agentVehicleInfos);

            //Devices
            JSONArray jDevices = jsonAgent.optJSONArray("Devices");
            ArrayList<Device> devices = new ArrayList<>();
            if (jDevices != null)
                for (int i = 0; i < jDevices.length(); i++)
                    devices.add(parseDeviceFromJSON(jDevices.get(i).toString()));

            agent.set_devices(devices);

            //Connections
            JSONArray jConnections = jsonAgent.optJSONArray("Connections");
            ArrayList<Connection> connections = new ArrayList<>();
            // Connections use the database-aware parser, so even a plain agent parse can return
            // connections whose on-duty flag, status or entity state come from the locally stored
            // row.
            if (jConnections != null)
                for (int i = 0; i < jConnections.length(); i++)
                    connections.add(parseConnectionFromJSON_compareWithDB(jConnections.get(i).toString()));

            agent.set_connections(connections);
            //Agent's location
            agent.set_agentLocation(parseAgentLocationFromJSON(jsonAgent.optString("AgentLocation")));
            //Agent's photo
            agent.set_agentPhoto(parseAgentPhotoFromJSON(context, jsonAgent.optString("AgentPhoto")));
            //Agent's properties
            JSONArray jAgentProperties = jsonAgent.optJSONArray("AgentProperties");
            ArrayList<AgentProperty> agentProperties = new ArrayList<>();
            if (jAgentProperties != null)
                for (int i = 0; i < jAgentProperties.length(); i++)
                    agentProperties.add(parseAgentPropertyFromJSON(context, jAgentProperties.get(i).toString()));

            agent.set_agentProperties(agentProperties);
        } catch (JSONException jEx) {
            // A JSON error part way through leaves the fields already set in place, and the partly
            // filled Agent is still returned.
            jEx.printStackTrace();
        }

        // Returned whether parsing succeeded, stopped early or was skipped, so callers cannot use
        // an exception to tell a failed parse from an empty one.
        return agent;
    }

    /**
     * Produces an Agent that holds only what differs from the local database, for incremental
     * sync. The agent's own fields are filled only when the agent is unknown locally or the server
     * DateModified is strictly later. Every child collection is filtered item by item the same
     * way, so an unchanged agent can still come back carrying changed children, with its own
     * fields left at constructor values.
     */
    public static Agent parseAgentFromJSON_byDateModified(Context context, String json) {
        Agent agent = new Agent();

        if (json == null || json.equals("") || json.equals("null"))
            return agent;

        try {
            Object obj = new JSONTokener(json).nextValue();
            if (obj instanceof JSONArray)
                return agent;


            JSONObject jsonAgent = new JSONObject(json);
            // An adaptor result whose id is -1 is read as "not stored locally". The same
            // convention is used for every lookup below.
            Agent agentFromDB = DatabaseManager.Instance().getAgentAdaptor().get(jsonAgent.optLong("Id"));
            // The comparison is strict, so equal timestamps count as unchanged. For example, with
            // server DateModified at 5000 ms and local at 5000 ms the block is skipped and the
            // agent fields keep their constructor values; with the server at 6000 ms they are
            // copied.
            if (agentFromDB.get_id() == -1 ||
                    getUnixTimestampFromISO(jsonAgent.optString("DateModified")) > agentFromDB.get_dateModified()) {
                agent.set_id(jsonAgent.optLong("Id"));
                agent.set_inviteKey(jsonAgent.optString("InviteKey"));
                agent.set_name(jsonAgent.optString("Name"));
                agent.set_email(jsonAgent.optString("Email", ""));
                agent.set_phone(jsonAgent.optString("Phone", ""));
                agent.set_currentOperatorId(jsonAgent.optLong("CurrentOperatorId", -1));
                agent.set_currentOperatorName(optString(jsonAgent,"CurrentOperatorName"));
                agent.set_deviceID(jsonAgent.optString("DeviceId"));
                agent.set_dateOperatorChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateOperatorChanged")));
                agent.set_sharedPosition(jsonAgent.optBoolean("SharedPosition", true));
                agent.set_tag(jsonAgent.optString("Tag", ""));
                agent.set_deleted(jsonAgent.optBoolean("IsDeleted"));
                agent.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateCreated")));
                agent.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgent.optString("DateModified")));
            }

            //Agent's certifications
            JSONArray jCertifications = jsonAgent.optJSONArray("AgentCertifications");
            ArrayList<AgentCertification> agentCertifications = new ArrayList<>();
            if (jCertifications != null)
                for (int i = 0; i < jCertifications.length(); i++) {
                    // The certification is parsed first because its id and its agent and
                    // certification ids drive the local lookup.
                    AgentCertification agentCertification = parseAgentCertificationFromJSON(context, jCertifications.get(i).toString());
                    AgentCertification agentCertificationFromDB = DatabaseManager.Instance().getAgentCertificationAdaptor().get(agentCertification.get_id());
                    // When the id is unknown locally, the lookup falls back to the pair of agent
                    // id and certification id, so a stored row kept under a different id for the
                    // same pair is still found and compared.
                    if (agentCertificationFromDB.get_id() == -1)
                        agentCertificationFromDB = DatabaseManager.Instance().getAgentCertificationAdaptor()
                                .getByAgentAndCertificationId(agentCertification.get_fkAgentId(), agentCertification.get_fkCertificationId());

                    // Added only when neither lookup finds a row or the server copy is strictly
                    // newer. Skipped items are dropped entirely, so the list holds only new or
                    // changed certifications.
                    if (agentCertificationFromDB.get_id() == -1 || agentCertification.get_dateModified() > agentCertificationFromDB.get_dateModified())
                        agentCertifications.add(agentCertification);
                }

            agent.set_agentCertifications(agentCertifications);

            //Agent's licenses
            JSONArray jLicenses = jsonAgent.optJSONArray("AgentLicenses");
            ArrayList<AgentLicense> agentLicenses = new ArrayList<>();
            if (jLicenses != null)
                for (int i = 0; i < jLicenses.length(); i++) {
                    AgentLicense agentLicense = parseAgentLicenseFromJSON(context, jLicenses.get(i).toString());
                    AgentLicense agentLicenseFromDB = DatabaseManager.Instance().getAgentLicenseAdaptor().get(agentLicense.get_id());
                    // Same two-step lookup as certifications, with the fallback keyed by agent id
                    // and license id.
                    if (agentLicenseFromDB.get_id() == -1)
                        agentLicenseFromDB = DatabaseManager.Instance().getAgentLicenseAdaptor()
                                .getByAgentAndLicenseId(agentLicense.get_fkAgentId(), agentLicense.get_fkLicenseId());

                    if (agentLicenseFromDB.get_id() == -1 || agentLicense.get_dateModified() > agentLicenseFromDB.get_dateModified())
                        agentLicenses.add(agentLicense);
                }

            agent.set_agentLicenses(agentLicenses);

            //Agent's vehicle
            AgentVehicle agentVehicle = parseAgentVehicleFromJSON(jsonAgent.optString("AgentVehicle"));
            // AgentVehicle has no natural-key fallback and is looked up by id only. When the
            // "AgentVehicle" key is missing, the default object from the parser is still looked up
            // by its default id and can still be assigned.
            AgentVehicle agentVehicleFromDB = DatabaseManager.Instance().getAgentVehicleAdaptor().get(agentVehicle.get_id());
            // When the server vehicle is not newer, the agent's vehicle is left unset and keeps
            // whatever the Agent constructor gave it.
            if (agentVehicleFromDB.get_id() == -1 || agentVehicle.get_dateModified() > agentVehicleFromDB.get_dateModified())
                agent.set_agentVehicle(agentVehicle);
            //Agent's vehicle infos
            JSONArray jAgentVehicleInfos = jsonAgent.optJSONArray("AgentVehicleInfo");
            ArrayList<AgentVehicleInfo> agentVehicleInfos = new ArrayList<>();
            if (jAgentVehicleInfos != null)
                for (int i = 0; i < jAgentVehicleInfos.length(); i++) {
                    AgentVehicleInfo agentVehicleInfo = parseAgentVehicleInfoFromJSON(jAgentVehicleInfos.get(i).toString());
                    AgentVehicleInfo agentVehicleInfoFromDB = DatabaseManager.Instance().getAgentVehicleInfoAdaptor().get(agentVehicleInfo.get_id());
                    // The fallback key is the pair of agent vehicle id and vehicle info id.
                    if (agentVehicleInfoFromDB.get_id() == -1)
                        agentVehicleInfoFromDB = DatabaseManager.Instance().getAgentVehicleInfoAdaptor()
                                .getByAgentVehicleIdAndVehicleInfoId(agentVehicleInfo.get_fkAgentVehicleId(), agentVehicleInfo.get_fkVehicleInfoId());

                    if (agentVehicleInfoFromDB.get_id() == -1 || agentVehicleInfo.get_dateModified() > agentVehicleInfoFromDB.get_dateModified())
                        agentVehicleInfos.add(agentVehicleInfo);
                }

            agent.set_agentVehicleInfos(agentVehicleInfos);

            //Devices
            JSONArray jDevices = jsonAgent.optJSONArray("Devices");
            ArrayList<Device> devices = new ArrayList<>();
            if (jDevices != null)
                for (int i = 0; i < jDevices.length(); i++) {
                    Device device = parseDeviceFromJSON(jDevices.get(i).toString());
                    Device deviceFromDB = DatabaseManager.Instance().getDeviceAdaptor().get(device.get_id());
                    // Devices fall back to a lookup by agent id alone, so when the server device's
                    // id is unknown it is compared with the device stored for the same agent.
                    if (deviceFromDB.get_id() == -1)
                        deviceFromDB = DatabaseManager.Instance().getDeviceAdaptor().getByAgentId(device.get_fkAgentId());

                    if (deviceFromDB.get_id() == -1 || device.get_dateModified() > deviceFromDB.get_dateModified())
                        devices.add(device);
                }

            agent.set_devices(devices);

            //Connections
            JSONArray jConnections = jsonAgent.optJSONArray("Connections");
            ArrayList<Connection> connections = new ArrayList<>();
            if (jConnections != null)
                for (int i = 0; i < jConnections.length(); i++) {
                    // The connection is merged with local state first and filtered afterwards. A
                    // connection whose merge set a local entity state is still dropped when its
                    // DateModified is not strictly newer than the stored row.
                    Connection connection = parseConnectionFromJSON_compareWithDB(jConnections.get(i).toString());
                    Connection connectionFromDB = DatabaseManager.Instance().getConnectionAdaptor().get(connection.get_id());
                    // The fallback key is the pair of agent id and action center id.
                    if (connectionFromDB.get_id() == -1)
                        connectionFromDB = DatabaseManager.Instance().getConnectionAdaptor()
                                .getByAgentIdAndActionCenterId(connection.get_fkAgentId(), connection.get_fkActionCenterId());

                    if (connectionFromDB.get_id() == -1 || connection.get_dateModified() > connectionFromDB.get_dateModified())
                        connections.add(connection);
                }

            agent.set_connections(connections);
            //Agent's location
            AgentLocation agentLocation = parseAgentLocationFromJSON(jsonAgent.optString("AgentLocation"));
            // Location is looked up by id only, with no fallback key.
            AgentLocation agentLocationFromDB = DatabaseManager.Instance().getAgentLocationAdaptor().get(agentLocation.get_id());
            if (agentLocationFromDB.get_id() == -1 || agentLocation.get_dateModified() > agentLocationFromDB.get_dateModified())
                agent.set_agentLocation(agentLocation);
            //Agent's photo
            AgentPhoto agentPhoto = parseAgentPhotoFromJSON(context, jsonAgent.optString("AgentPhoto"));
            // Photo is looked up by id only; when it is not newer, the agent's photo is left
            // unset.
            AgentPhoto agentPhotoFromDB = DatabaseManager.Instance().getAgentPhotoAdaptor().get(agentPhoto.get_id());
            if (agentPhotoFromDB.get_id() == -1 || agentPhoto.get_dateModified() > agentPhotoFromDB.get_dateModified())
                agent.set_agentPhoto(agentPhoto);
            //Agent's properties
            JSONArray jAgentProperties = jsonAgent.optJSONArray("AgentProperties");
            ArrayList<AgentProperty> agentProperties = new ArrayList<>();
            if (jAgentProperties != null)
                for (int i = 0; i < jAgentProperties.length(); i++) {
                    AgentProperty agentProperty = parseAgentPropertyFromJSON(context, jAgentProperties.get(i).toString());
                    AgentProperty agentPropertyFromDB = DatabaseManager.Instance().getAgentPropertyAdaptor().get(agentProperty.get_id());
                    // The fallback key is the pair of agent id and custom property id.
                    if (agentPropertyFromDB.get_id() == -1)
                        agentPropertyFromDB = DatabaseManager.Instance().getAgentPropertyAdaptor()
                                .getByAgentIdAndPropertyId(agentProperty.get_fkAgentId(), agentProperty.get_fkCustomPropertyId());

                    if (agentPropertyFromDB.get_id() == -1 || agentProperty.get_dateModified() > agentPropertyFromDB.get_dateModified())
                        agentProperties.add(agentProperty);
                }

            agent.set_agentProperties(agentProperties);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return agent;
    }


    /**
     * Parses one agent property row. Its Value is handed to AcUtils.handleBase64Image together
     * with a name built from the custom property id, and the returned string is what gets stored.
     */
    private static AgentProperty parseAgentPropertyFromJSON(Context context, String json) {
        AgentProperty agentProperty = new AgentProperty();

        if (json == null || json.equals("") || json.equals("null"))
            return agentProperty;

        try {
            JSONObject jsonAgentProperty = new JSONObject(json);
            agentProperty.set_id(jsonAgentProperty.optLong("Id"));
            agentProperty.set_deleted(jsonAgentProperty.optBoolean("IsDeleted"));
            agentProperty.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentProperty.optString("DateCreated")));
            agentProperty.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentProperty.optString("DateModified")));
            agentProperty.set_fkAgentId(jsonAgentProperty.optLong("AgentId", -1));
            agentProperty.set_fkCustomPropertyId(jsonAgentProperty.optLong("CustomPropertyId", -1));
            // CustomPropertyId must be set before this line because the name passed along is built
            // from it. For example, id 12 gives "agentProperty_12", and a missing id gives
            // "agentProperty_-1".
            agentProperty.set_value(AcUtils.handleBase64Image(context, jsonAgentProperty.optString("Value"), "agentProperty_" + String.valueOf(agentProperty.get_fkCustomPropertyId())));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentProperty;
    }

    /**
     * Operator counterpart of parseAgentPropertyFromJSON, with the same field mapping and the same
     * routing of Value through AcUtils.handleBase64Image.
     */
    private static OperatorProperty parseOperatorPropertyFromJSON(Context context, String json) {
        OperatorProperty operatorProperty = new OperatorProperty();

        if (json == null || json.equals("") || json.equals("null"))
            return operatorProperty;

        try {
            JSONObject jsonOperatorProperty = new JSONObject(json);
            operatorProperty.set_id(jsonOperatorProperty.optLong("Id"));
            operatorProperty.set_deleted(jsonOperatorProperty.optBoolean("IsDeleted"));
            operatorProperty.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorProperty.optString("DateCreated")));
            operatorProperty.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorProperty.optString("DateModified")));
            operatorProperty.set_fkOperatorId(jsonOperatorProperty.optLong("OperatorId", -1));
            operatorProperty.set_fkCustomPropertyId(jsonOperatorProperty.optLong("CustomPropertyId", -1));
            // Same ordering rule as the agent variant, with the capitalised prefix
            // "OperatorProperty_"; for example, custom property id 7 gives "OperatorProperty_7".
            operatorProperty.set_value(AcUtils.handleBase64Image(context, jsonOperatorProperty.optString("Value"), "OperatorProperty_" + String.valueOf(operatorProperty.get_fkCustomPropertyId())));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return operatorProperty;
    }

    /**
     * Returns only the "Id" of a JSON object. For example, {"Id":42} gives 42, while {}, malformed
     * text, empty text or "null" give -1, unlike the entity parsers, where a missing Id becomes 0.
     */
    public static long parseIdFromJSON(String json) {
        long id = -1;

        if (json == null || json.equals("") || json.equals("null"))
            return id;

        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.optLong("Id", -1);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return id;
    }

    /**
     * Parses one agent certification. Value is routed through AcUtils.handleBase64Image under a
     * name built from the certification id.
     */
    private static AgentCertification parseAgentCertificationFromJSON(Context context, String json) {
        AgentCertification agentCertification = new AgentCertification();

        if (json == null || json.equals("") || json.equals("null"))
            return agentCertification;

        try {
            JSONObject jsonAgentCertification = new JSONObject(json);
            agentCertification.set_id(jsonAgentCertification.optLong("Id"));
            agentCertification.set_deleted(jsonAgentCertification.optBoolean("IsDeleted"));
            agentCertification.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentCertification.optString("DateCreated")));
            agentCertification.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentCertification.optString("DateModified")));
            agentCertification.set_fkAgentId(jsonAgentCertification.optLong("AgentId", -1));
            agentCertification.set_fkCertificationId(jsonAgentCertification.optLong("CertificationId", -1));
            // Depends on CertificationId being set first; for example, certification id 3 gives
            // the name "agentCertification_3".
            agentCertification.set_value(AcUtils.handleBase64Image(context, jsonAgentCertification.optString("Value"), "agentCertification_" + String.valueOf(agentCertification.get_fkCertificationId())));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentCertification;
    }

    /**
     * Parses the agent's photo. The Photo text goes through AcUtils.handleBase64Image under a name
     * built from the photo's own id, so Id must be read before Photo.
     */
    private static AgentPhoto parseAgentPhotoFromJSON(Context context, String json) {
        AgentPhoto agentPhoto = new AgentPhoto();

        if (json == null || json.equals("") || json.equals("null"))
            return agentPhoto;

        try {
            JSONObject jsonAgentPhoto = new JSONObject(json);
            agentPhoto.set_id(jsonAgentPhoto.optLong("Id"));
            // For example, a photo with Id 9 uses the name "AgentPhoto_9"; a missing Id gives
            // "AgentPhoto_0" because optLong falls back to 0.
            agentPhoto.set_photo(AcUtils.handleBase64Image(context, jsonAgentPhoto.optString("Photo"), "AgentPhoto_" + String.valueOf(agentPhoto.get_id())));
            agentPhoto.set_deleted(jsonAgentPhoto.optBoolean("IsDeleted"));
            agentPhoto.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentPhoto.optString("DateCreated")));
            agentPhoto.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentPhoto.optString("DateModified")));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentPhoto;
    }

    /**
     * Unlike the agent photo parser, this one takes no Context and stores the Thumbnail text
     * exactly as received; it reads no full photo field.
     */
    private static OperatorPhoto parseOperatorPhotoFromJSON(String json) {
        OperatorPhoto operatorPhoto = new OperatorPhoto();

        if (json == null || json.equals("") || json.equals("null"))
            return operatorPhoto;

        try {
            JSONObject jsonOperatorPhoto = new JSONObject(json);
            operatorPhoto.set_id(jsonOperatorPhoto.optLong("Id"));
            operatorPhoto.set_thumbnail(jsonOperatorPhoto.optString("Thumbnail"));
            operatorPhoto.set_deleted(jsonOperatorPhoto.optBoolean("IsDeleted"));
            operatorPhoto.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorPhoto.optString("DateCreated")));
            operatorPhoto.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorPhoto.optString("DateModified")));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return operatorPhoto;
    }

    /**
     * Operator counterpart of the agent certification parser, with Value routed through
     * AcUtils.handleBase64Image under a name built from the certification id.
     */
    private static OperatorCertification parseOperatorCertificationFromJSON(Context context, String json) {
        OperatorCertification operatorCertification = new OperatorCertification();

        if (json == null || json.equals("") || json.equals("null"))
            return operatorCertification;

        try {
            JSONObject jsonOperatorCertification = new JSONObject(json);
            operatorCertification.set_id(jsonOperatorCertification.optLong("Id"));
            operatorCertification.set_deleted(jsonOperatorCertification.optBoolean("IsDeleted"));
            operatorCertification.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorCertification.optString("DateCreated")));
            operatorCertification.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorCertification.optString("DateModified")));
            operatorCertification.set_fkOperatorId(jsonOperatorCertification.optLong("OperatorId", -1));
            operatorCertification.set_fkCertificationId(jsonOperatorCertification.optLong("CertificationId", -1));
            // CertificationId is set on the line before, so the name is for example
            // "operatorCertification_5" for certification id 5.
            operatorCertification.set_value(AcUtils.handleBase64Image(context, jsonOperatorCertification.optString("Value"), "operatorCertification_" + String.valueOf(operatorCertification.get_fkCertificationId())));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return operatorCertification;
    }

    /**
     * Parses one agent license. Unlike certifications, the image name comes from the row's own id,
     * so Id must be set before Value.
     */
    private static AgentLicense parseAgentLicenseFromJSON(Context context, String json) {
        AgentLicense agentLicense = new AgentLicense();

        if (json == null || json.equals("") || json.equals("null"))
            return agentLicense;

        try {
            JSONObject jsonAgentLicense = new JSONObject(json);
            agentLicense.set_id(jsonAgentLicense.optLong("Id"));
            // For example, license row Id 14 gives the name "AgentLicense_14".
            agentLicense.set_value(AcUtils.handleBase64Image(context, jsonAgentLicense.optString("Value"), "AgentLicense_" + String.valueOf(agentLicense.get_id())));
            agentLicense.set_deleted(jsonAgentLicense.optBoolean("IsDeleted"));
            agentLicense.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentLicense.optString("DateCreated")));
            agentLicense.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentLicense.optString("DateModified")));
            agentLicense.set_fkAgentId(jsonAgentLicense.optLong("AgentId", -1));
            agentLicense.set_fkLicenseId(jsonAgentLicense.optLong("LicenseId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentLicense;
    }

    /**
     * Operator counterpart of parseAgentLicenseFromJSON; the name uses the row's own id with the
     * prefix "OperatorLicense_".
     */
    private static OperatorLicense parseOperatorLicenseFromJSON(Context context, String json) {
        OperatorLicense operatorLicense = new OperatorLicense();

        if (json == null || json.equals("") || json.equals("null"))
            return operatorLicense;

        try {
            JSONObject jsonOperatorLicense = new JSONObject(json);
            operatorLicense.set_id(jsonOperatorLicense.optLong("Id"));
            operatorLicense.set_value(AcUtils.handleBase64Image(context, jsonOperatorLicense.optString("Value"), "OperatorLicense_" + String.valueOf(operatorLicense.get_id())));
            operatorLicense.set_deleted(jsonOperatorLicense.optBoolean("IsDeleted"));
            operatorLicense.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorLicense.optString("DateCreated")));
            operatorLicense.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonOperatorLicense.optString("DateModified")));
            operatorLicense.set_fkOperatorId(jsonOperatorLicense.optLong("OperatorId", -1));
            operatorLicense.set_fkLicenseId(jsonOperatorLicense.optLong("LicenseId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return operatorLicense;
    }



    /**
     * Parses the agent's vehicle together with its nested vehicle infos.
     */
    private static AgentVehicle parseAgentVehicleFromJSON(String json) {
        AgentVehicle agentVehicle = new AgentVehicle();

        if (json == null || json.equals("") || json.equals("null"))
            return agentVehicle;

        try {
            JSONObject jsonAgentVehicle = new JSONObject(json);
            agentVehicle.set_id(jsonAgentVehicle.optLong("Id"));
            // optDouble gives NaN when Capacity is missing or not numeric, so a missing capacity
            // is NaN rather than 0.
            agentVehicle.set_capacity(jsonAgentVehicle.optDouble("Capacity"));
            agentVehicle.set_deleted(jsonAgentVehicle.optBoolean("IsDeleted"));
            agentVehicle.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentVehicle.optString("DateCreated")));
            agentVehicle.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentVehicle.optString("DateModified")));
            agentVehicle.set_fkVehicleId(jsonAgentVehicle.optLong("VehicleId", -1));
            // The nested array is read as text (optString gives an array's JSON form) and parsed
            // again; a missing key gives "" and therefore an empty list.
            agentVehicle.set_agentVehicleInfos(parseAgentVehicleInfosFromJSON(jsonAgentVehicle.optString("AgentVehicleInfo")));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentVehicle;
    }

    /**
     * Returns an empty list for empty or "null" text. Text that is not a JSON array throws
     * JSONException, which is caught and also yields an empty list.
     */
    private static ArrayList<AgentVehicleInfo> parseAgentVehicleInfosFromJSON(String json) {
        ArrayList<AgentVehicleInfo> agentVehicleInfos = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return agentVehicleInfos;

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                agentVehicleInfos.add(parseAgentVehicleInfoFromJSON(jsonArray.get(i).toString()));
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentVehicleInfos;
    }

    /**
     * Maps one vehicle info link. The foreign keys fall back to -1, so the natural-key lookups in
     * the sync parser search for -1 when a key is absent.
     */
    private static AgentVehicleInfo parseAgentVehicleInfoFromJSON(String json) {
        AgentVehicleInfo agentVehicleInfo = new AgentVehicleInfo();

        if (json == null || json.equals("") || json.equals("null"))
            return agentVehicleInfo;

        try {
            JSONObject jsonAgentVehicleInfo = new JSONObject(json);
            agentVehicleInfo.set_id(jsonAgentVehicleInfo.optLong("Id"));
            agentVehicleInfo.set_deleted(jsonAgentVehicleInfo.optBoolean("IsDeleted"));
            agentVehicleInfo.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentVehicleInfo.optString("DateCreated")));
            agentVehicleInfo.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentVehicleInfo.optString("DateModified")));
            agentVehicleInfo.set_fkAgentVehicleId(jsonAgentVehicleInfo.optLong("AgentVehicleId", -1));
            agentVehicleInfo.set_fkVehicleInfoId(jsonAgentVehicleInfo.optLong("VehicleInfoId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentVehicleInfo;
    }

    /**
     * Maps one device row; a missing AgentId becomes -1, which the device fallback lookup in the
     * sync parser then uses.
     */
    private static Device parseDeviceFromJSON(String json) {
        Device device = new Device();

        if (json == null || json.equals("") || json.equals("null"))
            return device;

        try {
            JSONObject jsonDevice = new JSONObject(json);
            device.set_id(jsonDevice.optLong("Id"));
            device.set_deviceGuid(jsonDevice.optString("DeviceGuid"));
            device.set_OSType(jsonDevice.optString("OSType"));
            device.set_OSVersion(jsonDevice.optString("OSVersion"));
            device.set_deleted(jsonDevice.optBoolean("IsDeleted"));
            device.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonDevice.optString("DateCreated")));
            device.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonDevice.optString("DateModified")));
            device.set_fkAgentId(jsonDevice.optLong("AgentId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return device;
    }

    /**
     * Parses a connection and then overlays selected fields from the locally stored connection
     * with the same id, chosen by that row's entity state and status, so the server copy does not
     * simply replace them.
     */
    private static Connection parseConnectionFromJSON_compareWithDB(String json) {
        Connection connection = new Connection();

        if (json == null || json.equals("") || json.equals("null"))
            return connection;

        try {
            JSONObject jsonConnection = new JSONObject(json);
            connection.set_id(jsonConnection.optLong("Id"));
            // optInt gives 0 when Status is missing, which never matches the status checks in the
            // overlay below.
            connection.set_status(jsonConnection.optInt("Status"));
            connection.set_onDuty(jsonConnection.optBoolean("OnDuty"));
            connection.set_dateOnDutyChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateOnDutyChanged")));
            connection.set_dateStatusChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateStatusChanged")));
            connection.set_expireDate(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("ExpireDate")));
            connection.set_lastScanDate(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("LastScanDate")));
            // ReadyToLoad falls back to true when absent, unlike the other booleans here.
            connection.set_readyToLoad(jsonConnection.optBoolean("ReadyToLoad", true));
            connection.set_deleted(jsonConnection.optBoolean("IsDeleted"));
            connection.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateCreated")));
            connection.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateModified")));
            connection.set_fkAgentId(jsonConnection.optLong("AgentId", -1));
            connection.set_fkEventsTemplateId(jsonConnection.optLong("EventsTemplateId", -1));
            connection.set_fkActionCenterId(jsonConnection.optLong("ActionCenterId", -1));
            connection.set_fkInviteId(jsonConnection.optLong("InviteId", -1));

            // The database step has its own catch, so a failing lookup leaves the server values
            // intact instead of discarding the connection parsed so far.
            try {
                // Looked up by id only; this overlay has no fallback by agent and action center.
                Connection connectionFromDB = DatabaseManager.Instance().getConnectionAdaptor().get(connection.get_id());
                // Stored entity state 2: the local OnDuty flag and its change time replace the
                // server's. For example, locally off duty while the server says on duty returns
                // off duty.
                if(connectionFromDB.get_entityState() == 2) {
                    connection.set_onDuty(connectionFromDB.is_onDuty());
                    connection.set_dateOnDutyChanged(connectionFromDB.get_dateOnDutyChanged());
                }
                // Stored entity state 3: the local status replaces the server's, and the returned
                // connection is also marked with state 3.
                if(connectionFromDB.get_entityState() == 3) {
                    connection.set_status(connectionFromDB.get_status());
                    connection.set_entityState(3);
                }
                // Runs after the state-3 overlay, so when that overlay copied a local status of 2
                // or 3 the status is no longer 1 and this branch is skipped. Otherwise a stored
                // status of 2 or 3 with a server status of 1 forces on duty, stamps the change
                // with the current time in ms, and sets state 5, which serializeConnectionToJSON
                // sends as 2.
                if((connectionFromDB.get_status() == 2 ||
                        connectionFromDB.get_status() == 3) &&
                        connection.get_status() == 1) {
                    connection.set_onDuty(true);
                    connection.set_dateOnDutyChanged(System.currentTimeMillis());
                    connection.set_entityState(5);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return connection;
    }

    /**
     * Same field mapping as parseConnectionFromJSON_compareWithDB but without the database
     * overlay, so it returns the server values unchanged. Fields added to one of the two should be
     * mirrored in the other.
     */
    public static Connection parseConnectionFromJSON(String json) {
        Connection connection = new Connection();

        if (json == null || json.equals("") || json.equals("null"))
            return connection;

        try {
            JSONObject jsonConnection = new JSONObject(json);
            connection.set_id(jsonConnection.optLong("Id"));
            connection.set_status(jsonConnection.optInt("Status"));
            connection.set_onDuty(jsonConnection.optBoolean("OnDuty"));
            connection.set_dateOnDutyChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateOnDutyChanged")));
            connection.set_dateStatusChanged(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateStatusChanged")));
            connection.set_expireDate(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("ExpireDate")));
            connection.set_lastScanDate(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("LastScanDate")));
            connection.set_deleted(jsonConnection.optBoolean("IsDeleted"));
            connection.set_readyToLoad(jsonConnection.optBoolean("ReadyToLoad", true));
            connection.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateCreated")));
            connection.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonConnection.optString("DateModified")));
            connection.set_fkAgentId(jsonConnection.optLong("AgentId", -1));
            connection.set_fkEventsTemplateId(jsonConnection.optLong("EventsTemplateId", -1));
            connection.set_fkActionCenterId(jsonConnection.optLong("ActionCenterId", -1));
            connection.set_fkInviteId(jsonConnection.optLong("InviteId", -1));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return connection;
    }

    /**
     * Each element goes through the database-aware connection parser, so every item in the list
     * may carry local overlay values.
     */
    public static ArrayList<Connection> parseConnectionsFromJSON(String json) {
        ArrayList<Connection> connections = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return connections;

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                connections.add(parseConnectionFromJSON_compareWithDB(jsonArray.get(i).toString()));
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return connections;
    }

    /**
     * Parses the agent's last location. Coordinates, speed, direction and accuracy use optDouble,
     * so any that are missing become NaN rather than 0.
     */
    private static AgentLocation parseAgentLocationFromJSON(String json) {
        AgentLocation agentLocation = new AgentLocation();

        if (json == null || json.equals("") || json.equals("null"))
            return agentLocation;

        try {
            JSONObject jsonAgentLocation = new JSONObject(json);
            agentLocation.set_id(jsonAgentLocation.optLong("Id"));
            agentLocation.set_latitude(jsonAgentLocation.optDouble("Latitude"));
            agentLocation.set_longitude(jsonAgentLocation.optDouble("Longitude"));
            agentLocation.set_speed(jsonAgentLocation.optDouble("Speed"));
            agentLocation.set_direction(jsonAgentLocation.optDouble("Direction"));
            agentLocation.set_accuracy(jsonAgentLocation.optDouble("Accuracy"));
            agentLocation.set_deleted(jsonAgentLocation.optBoolean("IsDeleted"));
            agentLocation.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentLocation.optString("DateCreated")));
            agentLocation.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAgentLocation.optString("DateModified")));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentLocation;
    }

    /**
     * Reads a single AgentInvited flag; empty, "null", malformed text or a missing key all give
     * false.
     */
    public static boolean parseAgentInvitedFromJSON(String json) {
        boolean agentInvited = false;

        if (json == null || json.equals("") || json.equals("null"))
            return agentInvited;

        try {
            JSONObject jsonAgent = new JSONObject(json);
            agentInvited = jsonAgent.optBoolean("AgentInvited");
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return agentInvited;
    }

    /**
     * Has no empty-text guard, unlike most list parsers here. Text that is not a JSON array throws
     * JSONException, which is caught and returns an empty list. getString hands each element's
     * JSON text to parseActionCenterFromJSON.
     */
    public static ArrayList<ActionCenter> parseArrayActionCenterFromJSON(String json) {
        ArrayList<ActionCenter> actionCenterArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                actionCenterArray.add(parseActionCenterFromJSON(jsonArray.getString(i)));
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return actionCenterArray;
    }

    /**
     * Builds an action center with all its configuration children. Some child arrays are fetched
     * with optString and parsed again from text by private list parsers; others use optJSONArray
     * with inline loops. Either way, a missing key gives an empty list.
     */
    public static ActionCenter parseActionCenterFromJSON(String json) {
        ActionCenter actionCenter = new ActionCenter();

        if (json == null || json.equals("") || json.equals("null"))
            return actionCenter;

        try {
            JSONObject jAc = new JSONObject(json);
            // Id is read first because the theme and barcode alert parsers further down receive it
            // as their action center id.
            actionCenter.set_id(jAc.optLong("Id"));
            actionCenter.set_name(jAc.optString("Name"));
            actionCenter.set_scanappName(jAc.optString("ScanAppName"));
            actionCenter.set_code(jAc.optString("Code"));
            actionCenter.set_inviteSignature(jAc.optString("InviteSignature"));
            actionCenter.set_orderIndex(jAc.optInt("OrderIndex"));
            actionCenter.set_deleted(jAc.optBoolean("IsDeleted"));
            actionCenter.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jAc.optString("DateCreated")));
            actionCenter.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jAc.optString("DateModified")));

            //Events
            actionCenter.set_events(parseEventsFromJSON(jAc.optString("Events")));
            //Vehicles
            actionCenter.set_vehicles(parseVehiclesFromJSON(jAc.optString("Vehicles")));
            //VehicleInfos
            actionCenter.set_vehicleInfos(parseVehicleInfosFromJSON(jAc.optString("VehicleInfo")));
            //Driver certifications
            actionCenter.set_driverCertifications(parseDriverCertificationsFromJSON(jAc.optString("DriverCertifications")));
            //Allow agents to invite
            actionCenter.set_allowAgentsToInvite(jAc.optBoolean("AllowAgentsToInvite", false));
            //Tag
            actionCenter.set_tag(jAc.optString("Tag", ""));
            //Custom Properties
            JSONArray jCustomProperties = jAc.optJSONArray("CustomProperties");
            // Custom properties are parsed with parseCustomPropertyFromJSON and keep the
            // ActionCenterId from their own JSON, falling back to -1 rather than this action
            // center's id.
            ArrayList<CustomProperty> customProperties = new ArrayList<>();
            if (jCustomProperties != null)
                for (int i = 0; i < jCustomProperties.length(); i++)
                    customProperties.add(parseCustomPropertyFromJSON(jCustomProperties.get(i).toString()));

            actionCenter.set_customProperties(customProperties);
            //Driver licenses
            JSONArray jLicenses = jAc.optJSONArray("DriverLicenses");
            ArrayList<DriverLicense> licenses = new ArrayList<>();
            if (jLicenses != null)
                for (int i = 0; i < jLicenses.length(); i++)
                    licenses.add(parseDriverLicenseFromJSON(jLicenses.get(i).toString()));

            actionCenter.set_driverLicenses(licenses);
            //Theme
            actionCenter.set_theme(parseThemeFromJSON(jAc.optString("Theme"), actionCenter.get_id()));
            //Barcode rules
            JSONArray jBarcodeRules = jAc.optJSONArray("BarcodeRules");
            // Barcode rules keep the ActionCenterId from their own JSON, falling back to -1,
            // whereas the barcode alert takes this action center's id.
            ArrayList<BarcodeRule> barcodeRules = new ArrayList<>();
            if (jBarcodeRules != null)
                for (int i = 0; i < jBarcodeRules.length(); i++)
                    barcodeRules.add(parseBarcodeRuleFromJSON(jBarcodeRules.get(i).toString()));

            actionCenter.set_barcodeRules(barcodeRules);
            //Barcode alert
            actionCenter.set_barcodeAlert(parseBarcodeAlertFromJSON(jAc.optString("BarcodeAlert"), actionCenter.get_id()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return actionCenter;
    }

    /**
     * Returns one EventsTemplate per array element; empty, "null" or non-array text gives an empty
     * list.
     */
    public static ArrayList<EventsTemplate> parseEventsTemplateArrayFromJSON(String json) {
        ArrayList<EventsTemplate> eventsTemplates = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return eventsTemplates;

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                eventsTemplates.add(parseEventsTemplateFromJSON(jsonArray.get(i).toString()));
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return eventsTemplates;
    }

    /**
     * Parses a template along with its TemplateItems array; a missing array gives an empty list.
     */
    public static EventsTemplate parseEventsTemplateFromJSON(String json) {
        EventsTemplate eventsTemplate = new EventsTemplate();

        if (json == null || json.equals("") || json.equals("null"))
            return eventsTemplate;

        try {
            JSONObject jsonEventsTemplate = new JSONObject(json);
            eventsTemplate.set_id(jsonEventsTemplate.optLong("Id"));
            eventsTemplate.set_name(jsonEventsTemplate.optString("Name"));
            eventsTemplate.set_deleted(jsonEventsTemplate.optBoolean("IsDeleted"));
            eventsTemplate.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonEventsTemplate.optString("DateCreated")));
            eventsTemplate.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonEventsTemplate.optString("DateModified")));
            eventsTemplate.set_fkActionCenterId(jsonEventsTemplate.optLong("ActionCenterId", -1));

            JSONArray jsonTemplateItems = jsonEventsTemplate.optJSONArray("TemplateItems");
            ArrayList<TemplateItem> templateItems = new ArrayList<>();
            if (jsonTemplateItems != null)
                for (int i = 0; i < jsonTemplateItems.length(); i++)
                    templateItems.add(parseTemplateItemFromJSON(jsonTemplateItems.get(i).toString()));

            eventsTemplate.set_templateItems(templateItems);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return eventsTemplate;
    }

    /**
     * EventId uses optLong without a fallback, so a missing EventId becomes 0, while
     * EventsTemplateId falls back to -1.
     */
    public static TemplateItem parseTemplateItemFromJSON(String json) {
        TemplateItem templateItem = new TemplateItem();

        if (json == null || json.equals("") || json.equals("null"))
            return templateItem;

        try {
            JSONObject jsonTemplateItem = new JSONObject(json);
            templateItem.set_id(jsonTemplateItem.optLong("Id"));
            templateItem.set_eventId(jsonTemplateItem.optLong("EventId"));
            templateItem.set_orderIndex(jsonTemplateItem.optInt("OrderIndex"));
            templateItem.set_selected(jsonTemplateItem.optBoolean("IsSelected"));
            templateItem.set_deleted(jsonTemplateItem.optBoolean("IsDeleted"));
            templateItem.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonTemplateItem.optString("DateCreated")));
            templateItem.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonTemplateItem.optString("DateModified")));
            templateItem.set_fkEventsTemplateId(jsonTemplateItem.optLong("EventsTemplateId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return templateItem;
    }

    /**
     * Maps one driver license definition from the action center. Its Type is what the license
     * serializers check when deciding whether a value is sent as a resized image.
     */
    public static DriverLicense parseDriverLicenseFromJSON(String json) {
        DriverLicense license = new DriverLicense();

        if (json == null || json.equals("") || json.equals("null"))
            return license;

        try {
            JSONObject jsonLicense = new JSONObject(json);
            license.set_id(jsonLicense.optLong("Id"));
            license.set_name(jsonLicense.optString("Name"));
            license.set_orderIndex(jsonLicense.optInt("OrderIndex"));
            license.set_type(jsonLicense.optInt("Type"));
            license.set_deleted(jsonLicense.optBoolean("IsDeleted"));
            license.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonLicense.optString("DateCreated")));
            license.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonLicense.optString("DateModified")));
            license.set_fkActionCenterId(jsonLicense.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return license;
    }

    /**
     * Maps one custom property definition. Its Type is what the property serializers check when
     * deciding whether a value is sent as a resized image.
     */
    public static CustomProperty parseCustomPropertyFromJSON(String json) {
        CustomProperty property = new CustomProperty();

        if (json == null || json.equals("") || json.equals("null"))
            return property;

        try {
            JSONObject jsonProperty = new JSONObject(json);
            property.set_id(jsonProperty.optLong("Id"));
            property.set_name(jsonProperty.optString("Name"));
            property.set_orderIndex(jsonProperty.optInt("OrderIndex"));
            property.set_type(jsonProperty.optInt("Type"));
            property.set_deleted(jsonProperty.optBoolean("IsDeleted"));
            property.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonProperty.optString("DateCreated")));
            property.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonProperty.optString("DateModified")));
            property.set_fkActionCenterId(jsonProperty.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return property;
    }

    /**
     * Parses the action center's events from the array text; a JSON error stops the loop and keeps
     * the events already added.
     */
    private static ArrayList<Event> parseEventsFromJSON(String json) {
        ArrayList<Event> events = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return events;

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                events.add(parseEventFromJSON(jsonArray.get(i).toString()));
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return events;
    }

    /**
     * Parses one event with its flags and its EventList. Most flags fall back to false when
     * absent; NeedSignatureName falls back to true.
     */
    public static Event parseEventFromJSON(String json) {
        Event event = new Event();

        if (json == null || json.equals("") || json.equals("null"))
            return event;

        try {
            JSONObject jsonEvent = new JSONObject(json);
            event.set_id(jsonEvent.optLong("Id"));
            event.set_type(jsonEvent.optInt("Type"));
            event.set_name(jsonEvent.optString("Name"));
            event.set_visibility(jsonEvent.optInt("Visibility"));
            event.set_historyType(jsonEvent.optInt("HistoryType"));
            event.set_needSignature(jsonEvent.optBoolean("NeedSignature"));
            event.set_needSignatureName(jsonEvent.optBoolean("NeedSignatureName", true));
            event.set_hideSignature(jsonEvent.optBoolean("HideSignature"));
            event.set_needWeight(jsonEvent.optBoolean("NeedWeight"));
            event.set_hideWeight(jsonEvent.optBoolean("HideWeight"));
            event.set_takePicture(jsonEvent.optBoolean("TakePicture"));
            event.set_hidePicture(jsonEvent.optBoolean("HidePicture"));
            event.set_needDimensions(jsonEvent.optBoolean("NeedDimensions"));
            event.set_hideDimensions(jsonEvent.optBoolean("HideDimensions"));
            event.set_needComment(jsonEvent.optBoolean("NeedComment"));
            event.set_hideComment(jsonEvent.optBoolean("HideComment"));
            event.set_needContainerId(jsonEvent.optBoolean("NeedContainerId", false));
            event.set_signatureClosesEvent(jsonEvent.optBoolean("SignatureClosesEvent"));
            event.set_orderIndex(jsonEvent.optInt("OrderIndex"));
            event.set_barcodeSuffix(jsonEvent.optString("BarcodeSuffix", ""));
            // optString turns a JSON null into the text "null", checked here without regard to
            // case, so a null suffix becomes ""; a missing key already gives "".
            if (event.get_barcodeSuffix().equalsIgnoreCase("null"))
                event.set_barcodeSuffix("");
            event.set_deleted(jsonEvent.optBoolean("IsDeleted"));
            event.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonEvent.optString("DateCreated")));
            event.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonEvent.optString("DateModified")));
            event.set_fkActionCenterId(jsonEvent.optLong("ActionCenterId", -1));
            //EventList
            event.set_eventList(parseEventListFromJSON(jsonEvent.optString("EventList"), event.get_id()));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return event;
    }

    /**
     * Parses an event's list. The parent id comes from the caller, the owning event's id, not from
     * the JSON.
     */
    public static EventList parseEventListFromJSON(String json, Long eventId) {
        EventList eventList = new EventList();

        if (json == null || json.equals("") || json.equals("null"))
            return eventList;

        try {
            JSONObject jsonEventList = new JSONObject(json);
            eventList.set_id(jsonEventList.optLong("Id"));
            eventList.set_title(jsonEventList.optString("Title"));
            eventList.set_mandatorySelection(jsonEventList.optBoolean("MandatorySelection"));
            eventList.set_deleted(jsonEventList.optBoolean("IsDeleted"));
            eventList.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonEventList.optString("DateCreated")));
            eventList.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonEventList.optString("DateModified")));
            //Parent
            eventList.set_parentId(eventId);

            //SubEvents
            JSONArray jSubEvents = jsonEventList.optJSONArray("SubEvents");
            // Sub-events receive EVENT_LIST as their parent type and this list's id, so set_id
            // must run before this loop.
            ArrayList<SubEvent> subEvents = new ArrayList<>();
            if (jSubEvents != null)
                for (int i = 0; i < jSubEvents.length(); i++)
                    subEvents.add(parseSubEventFromJSON(jSubEvents.get(i).toString(), ParentType.EVENT_LIST, eventList.get_id()));

            eventList.set_subEvents(subEvents);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return eventList;
    }

    /**
     * Each sub-event can hold a SubEventList, which holds further sub-events, so parsing recurses
     * through parseSubEventListFromJSON until a level has no SubEventList. The depth follows the
     * JSON nesting.
     */
    public static SubEvent parseSubEventFromJSON(String json, int parentType, long parentId) {
        SubEvent subEvent = new SubEvent();

        if (json == null || json.equals("") || json.equals("null"))
            return subEvent;

        try {
            JSONObject jsonSubEvent = new JSONObject(json);
            subEvent.set_id(jsonSubEvent.optLong("Id"));
            subEvent.set_name(jsonSubEvent.optString("Name"));
            subEvent.set_mandatory(jsonSubEvent.optBoolean("Mandatory"));
            subEvent.set_mandatoryGroup(jsonSubEvent.optBoolean("MandatoryGroup"));
            subEvent.set_type(jsonSubEvent.optInt("Type"));
            subEvent.set_groupId(jsonSubEvent.optInt("GroupId"));
            subEvent.set_placeholder(jsonSubEvent.optString("Placeholder") != null ? jsonSubEvent.optString("Placeholder") : "");
            subEvent.set_scannable(jsonSubEvent.optBoolean("Scannable"));
            subEvent.set_inputFormat(jsonSubEvent.optInt("InputFormat"));
            subEvent.set_imageType(jsonSubEvent.optInt("ImageType"));
            // Min and Max use optDouble and become NaN when missing.
            subEvent.set_min(jsonSubEvent.optDouble("Min"));
            subEvent.set_max(jsonSubEvent.optDouble("Max"));
            subEvent.set_orderIndex(jsonSubEvent.optInt("OrderIndex"));
            subEvent.set_deleted(jsonSubEvent.optBoolean("IsDeleted"));
            subEvent.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEvent.optString("DateCreated")));
            subEvent.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEvent.optString("DateModified")));
            subEvent.set_fkEventListId(jsonSubEvent.optLong("EventListId", -1));
            //Parent
            subEvent.set_parentType(parentType);
            // parentType and parentId come from the caller; EventListId read above is stored
            // separately and does not affect them.
            subEvent.set_parentId(parentId);
            //SubEventList
            subEvent.set_subEventList(parseSubEventListFromJSON(jsonSubEvent.optString("SubEventList"), subEvent.get_id()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return subEvent;
    }

    /**
     * For callers with no parent context: the parent is derived from EventListId instead of being
     * passed in. The field mapping otherwise matches parseSubEventFromJSON.
     */
    public static SubEvent parseSubEventFromJSON_withoutParent(String json) {
        SubEvent subEvent = new SubEvent();

        if (json == null || json.equals("") || json.equals("null"))
            return subEvent;

        try {
            JSONObject jsonSubEvent = new JSONObject(json);
            subEvent.set_id(jsonSubEvent.optLong("Id"));
            subEvent.set_name(jsonSubEvent.optString("Name"));
            subEvent.set_mandatory(jsonSubEvent.optBoolean("Mandatory"));
            subEvent.set_mandatoryGroup(jsonSubEvent.optBoolean("MandatoryGroup"));
            subEvent.set_type(jsonSubEvent.optInt("Type"));
            subEvent.set_groupId(jsonSubEvent.optInt("GroupId"));
            subEvent.set_placeholder(jsonSubEvent.optString("Placeholder") != null ? jsonSubEvent.optString("Placeholder") : "");
            subEvent.set_scannable(jsonSubEvent.optBoolean("Scannable"));
            subEvent.set_inputFormat(jsonSubEvent.optInt("InputFormat"));
            subEvent.set_imageType(jsonSubEvent.optInt("ImageType"));
            subEvent.set_min(jsonSubEvent.optDouble("Min"));
            subEvent.set_max(jsonSubEvent.optDouble("Max"));
            subEvent.set_orderIndex(jsonSubEvent.optInt("OrderIndex"));
            subEvent.set_deleted(jsonSubEvent.optBoolean("IsDeleted"));
            subEvent.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEvent.optString("DateCreated")));
            subEvent.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEvent.optString("DateModified")));
            subEvent.set_fkEventListId(jsonSubEvent.optLong("EventListId", -1));
            //Parent
            if (subEvent.get_fkEventListId() == -1) {
                subEvent.set_parentId(-1);
                subEvent.set_parentType(ParentType.SUBEVENT_LIST);
            } else {
                subEvent.set_parentId(subEvent.get_fkEventListId());
                subEvent.set_parentType(ParentType.EVENT_LIST);
            }

            //SubEventList
            subEvent.set_subEventList(parseSubEventListFromJSON(jsonSubEvent.optString("SubEventList"), subEvent.get_id()));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return subEvent;
    }

    /**
     * Parses a sub-event's nested list. Its parentId is the owning sub-event's id, and its
     * children receive SUBEVENT_LIST with this list's id.
     */
    public static SubEventList parseSubEventListFromJSON(String json, long parentId) {
        SubEventList subEventList = new SubEventList();

        if (json == null || json.equals("") || json.equals("null"))
            return subEventList;

        try {
            JSONObject jsonSubEventList = new JSONObject(json);
            subEventList.set_id(jsonSubEventList.optLong("Id"));
            subEventList.set_title(jsonSubEventList.optString("Title"));
            subEventList.set_mandatorySelection(jsonSubEventList.optBoolean("MandatorySelection"));
            subEventList.set_deleted(jsonSubEventList.optBoolean("IsDeleted"));
            subEventList.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEventList.optString("DateCreated")));
            subEventList.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonSubEventList.optString("DateModified")));
            //Parent
            subEventList.set_parentId(parentId);

            //SubEvents
            JSONArray jSubEvents = jsonSubEventList.optJSONArray("SubEvents");
            // This list's id is set before the loop because each child sub-event records it as its
            // parent id.
            ArrayList<SubEvent> subEvents = new ArrayList<>();
            if (jSubEvents != null)
                for (int i = 0; i < jSubEvents.length(); i++)
                    subEvents.add(parseSubEventFromJSON(jSubEvents.get(i).toString(), ParentType.SUBEVENT_LIST, subEventList.get_id()));

            subEventList.set_subEvents(subEvents);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return subEventList;
    }


    /**
     * Operator counterpart of parseAgentFromJSON_byDateModified. It has no top-level array check,
     * so an array body throws in the JSONObject constructor and the default Operator is returned.
     */
    public static Operator parseOperatorFromJSON_byDateModified(Context context, String json) {
        Operator operator = new Operator();

        if (json == null || json.equals("") || json.equals("null"))
            return operator;

        try {
            JSONObject jsonOperator = new JSONObject(json);
            Operator operatorFromDB = DatabaseManager.Instance().getOperatorAdaptor().get(jsonOperator.optLong("Id"));
            // Strict comparison, as for agents: equal DateModified values leave the operator's own
            // fields at constructor values while its children are still filtered.
            if (operatorFromDB.get_id() == -1 ||
                    getUnixTimestampFromISO(jsonOperator.optString("DateModified")) > operatorFromDB.get_dateModified()) {
                operator.set_id(jsonOperator.optLong("Id"));
                operator.set_name(jsonOperator.optString("Name"));
                operator.set_deleted(jsonOperator.optBoolean("IsDeleted"));
                operator.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonOperator.optString("DateCreated")));
                operator.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonOperator.optString("DateModified")));
                operator.set_fkAgentId(jsonOperator.optLong("AgentId", -1));
            }

            //Operator's photo
            OperatorPhoto operatorPhoto = parseOperatorPhotoFromJSON(jsonOperator.optString("OperatorPhoto"));
            // The photo is compared by id only; when it is not newer, the operator's photo is left
            // unset.
            OperatorPhoto operatorPhotoFromDB = DatabaseManager.Instance().getOperatorPhotoAdaptor().get(operatorPhoto.get_id());
            if (operatorPhotoFromDB.get_id() == -1 || operatorPhoto.get_dateModified() > operatorPhotoFromDB.get_dateModified())
                operator.set_operatorPhoto(operatorPhoto);

            //Operator's licenses
            JSONArray jLicenses = jsonOperator.optJSONArray("OperatorLicenses");
            ArrayList<OperatorLicense> operatorLicenses = new ArrayList<>();
            if (jLicenses != null)
                for (int i = 0; i < jLicenses.length(); i++) {
                    OperatorLicense operatorLicense = parseOperatorLicenseFromJSON(context, jLicenses.get(i).toString());
                    OperatorLicense operatorLicenseFromDB = DatabaseManager.Instance().getOperatorLicenseAdaptor().get(operatorLicense.get_id());
                    // The fallback key is the pair of operator id and license id.
                    if (operatorLicenseFromDB.get_id() == -1)
                        operatorLicenseFromDB = DatabaseManager.Instance().getOperatorLicenseAdaptor()
                                .getByOperatorAndLicenseId(operatorLicense.get_fkOperatorId(), operatorLicense.get_fkLicenseId());

                    if (operatorLicenseFromDB.get_id() == -1 || operatorLicense.get_dateModified() > operatorLicenseFromDB.get_dateModified())
                        operatorLicenses.add(operatorLicense);
                }

            operator.set_operatorLicenses(operatorLicenses);
            //Operator's properties
            JSONArray jOperatorProperties = jsonOperator.optJSONArray("OperatorProperties");
            ArrayList<OperatorProperty> operatorProperties = new ArrayList<>();
            if (jOperatorProperties != null)
                for (int i = 0; i < jOperatorProperties.length(); i++) {
                    OperatorProperty operatorProperty = parseOperatorPropertyFromJSON(context, jOperatorProperties.get(i).toString());
                    OperatorProperty operatorPropertyFromDB = DatabaseManager.Instance().getOperatorPropertyAdaptor().get(operatorProperty.get_id());
                    // The fallback key is the pair of operator id and custom property id.
                    if (operatorPropertyFromDB.get_id() == -1)
                        operatorPropertyFromDB = DatabaseManager.Instance().getOperatorPropertyAdaptor()
                                .getByOperatorAndPropertyId(operatorProperty.get_fkOperatorId(), operatorProperty.get_fkCustomPropertyId());

                    if (operatorPropertyFromDB.get_id() == -1 || operatorProperty.get_dateModified() > operatorPropertyFromDB.get_dateModified())
                        operatorProperties.add(operatorProperty);
                }

            operator.set_operatorProperties(operatorProperties);
            //Operator's certifications
            JSONArray jCertifications = jsonOperator.optJSONArray("OperatorCertifications");
            ArrayList<OperatorCertification> operatorCertifications = new ArrayList<>();
            if (jCertifications != null)
                for (int i = 0; i < jCertifications.length(); i++) {
                    OperatorCertification operatorCertification = parseOperatorCertificationFromJSON(context, jCertifications.get(i).toString());
                    OperatorCertification operatorCertificationFromDB = DatabaseManager.Instance().getOperatorCertificationAdaptor().get(operatorCertification.get_id());
                    // The fallback key is the pair of operator id and certification id.
                    if (operatorCertificationFromDB.get_id() == -1)
                        operatorCertificationFromDB = DatabaseManager.Instance().getOperatorCertificationAdaptor()
                                .getByOperatorAndCertificationId(operatorCertification.get_fkOperatorId(), operatorCertification.get_fkCertificationId());

                    if (operatorCertificationFromDB.get_id() == -1 || operatorCertification.get_dateModified() > operatorCertificationFromDB.get_dateModified())
                        operatorCertifications.add(operatorCertification);
                }

            operator.set_operatorCertifications(operatorCertifications);

        } catch (Exception ex) {
            // Catches Exception so database failures are absorbed as well; the partly built
            // operator is returned.
            ex.printStackTrace();
        }

        return operator;
    }

    /**
     * Every element goes through the date-modified filter, so an operator unchanged locally comes
     * back with default fields and only its changed children. The list still has one entry per
     * array element.
     */
    public static ArrayList<Operator> parseOperatorsFromJSON(Context context, String json) {
        ArrayList<Operator> operators = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return operators;

        try {
            JSONArray jOperators = new JSONArray(json);
            for (int i = 0; i < jOperators.length(); i++) {
                Operator operator = parseOperatorFromJSON_byDateModified(context, jOperators.get(i).toString());
                operators.add(operator);
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return operators;
    }

    /**
     * Returns one CapacityUnit per element; empty, "null" or non-array text gives an empty list.
     */
    public static ArrayList<CapacityUnit> parseCapacityUnitsFromJSON(String json) {
        ArrayList<CapacityUnit> units = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return units;

        try {
            JSONArray jUnits = new JSONArray(json);
            for (int i = 0; i < jUnits.length(); i++)
                units.add(parseCapacityUnitFromJSON(jUnits.get(i).toString()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return units;
    }

    /**
     * Maps a unit's id, code, deletion flag and dates; it has no foreign key.
     */
    public static CapacityUnit parseCapacityUnitFromJSON(String json) {
        CapacityUnit unit = new CapacityUnit();

        if (json == null || json.equals("") || json.equals("null"))
            return unit;

        try {
            JSONObject jsonUnit = new JSONObject(json);
            unit.set_id(jsonUnit.optLong("Id"));
            unit.set_code(jsonUnit.optString("Code"));
            unit.set_deleted(jsonUnit.optBoolean("IsDeleted"));
            unit.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonUnit.optString("DateCreated")));
            unit.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonUnit.optString("DateModified")));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return unit;
    }

    /**
     * Parses the action center's vehicles from the array text given by optString.
     */
    private static ArrayList<Vehicle> parseVehiclesFromJSON(String json) {
        ArrayList<Vehicle> vehicles = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return vehicles;

        try {
            JSONArray jVehicles = new JSONArray(json);
            for (int i = 0; i < jVehicles.length(); i++)
                vehicles.add(parseVehicleFromJSON(jVehicles.get(i).toString()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return vehicles;
    }

    /**
     * Capacity becomes NaN when missing; the capacity unit and action center references fall back
     * to -1.
     */
    public static Vehicle parseVehicleFromJSON(String json) {
        Vehicle vehicle = new Vehicle();

        if (json == null || json.equals("") || json.equals("null"))
            return vehicle;

        try {
            JSONObject jsonVehicle = new JSONObject(json);
            vehicle.set_id(jsonVehicle.optLong("Id"));
            vehicle.set_name(jsonVehicle.optString("Name"));
            vehicle.set_capacity(jsonVehicle.optDouble("Capacity"));
            vehicle.set_deleted(jsonVehicle.optBoolean("IsDeleted"));
            vehicle.set_orderIndex(jsonVehicle.optInt("OrderIndex"));
            vehicle.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonVehicle.optString("DateCreated")));
            vehicle.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonVehicle.optString("DateModified")));
            vehicle.set_fkCapacityUnitId(jsonVehicle.optLong("CapacityUnitId", -1));
            vehicle.set_fkActionCenterId(jsonVehicle.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return vehicle;
    }

    /**
     * Parses vehicle info definitions from the array text; a JSON error keeps the items already
     * added.
     */
    private static ArrayList<VehicleInfo> parseVehicleInfosFromJSON(String json) {
        ArrayList<VehicleInfo> vehicleInfos = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return vehicleInfos;

        try {
            JSONArray jVehicleInfos = new JSONArray(json);
            for (int i = 0; i < jVehicleInfos.length(); i++)
                vehicleInfos.add(parseVehicleInfoFromJSON(jVehicleInfos.get(i).toString()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return vehicleInfos;
    }

    /**
     * Maps one vehicle info definition; ActionCenterId falls back to -1 when absent.
     */
    public static VehicleInfo parseVehicleInfoFromJSON(String json) {
        VehicleInfo vehicleInfo = new VehicleInfo();

        if (json == null || json.equals("") || json.equals("null"))
            return vehicleInfo;

        try {
            JSONObject jsonVehicleInfo = new JSONObject(json);
            vehicleInfo.set_id(jsonVehicleInfo.optLong("Id"));
            vehicleInfo.set_name(jsonVehicleInfo.optString("Name"));
            vehicleInfo.set_deleted(jsonVehicleInfo.optBoolean("IsDeleted"));
            vehicleInfo.set_orderIndex(jsonVehicleInfo.optInt("OrderIndex"));
            vehicleInfo.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonVehicleInfo.optString("DateCreated")));
            vehicleInfo.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonVehicleInfo.optString("DateModified")));
            vehicleInfo.set_fkActionCenterId(jsonVehicleInfo.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return vehicleInfo;
    }

    /**
     * Parses driver certification definitions from the array text given by optString.
     */
    private static ArrayList<DriverCertification> parseDriverCertificationsFromJSON(String json) {
        ArrayList<DriverCertification> driverCertifications = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return driverCertifications;

        try {
            JSONArray jDriverCertifications = new JSONArray(json);
            for (int i = 0; i < jDriverCertifications.length(); i++)
                driverCertifications.add(parseDriverCertificationFromJSON(jDriverCertifications.get(i).toString()));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return driverCertifications;
    }

    /**
     * Maps one driver certification definition. Its Type is what the certification serializers
     * check when deciding whether a value is sent as a resized image.
     */
    public static DriverCertification parseDriverCertificationFromJSON(String json) {
        DriverCertification driverCertification = new DriverCertification();

        if (json == null || json.equals("") || json.equals("null"))
            return driverCertification;

        try {
            JSONObject jsonDriverCertification = new JSONObject(json);
            driverCertification.set_id(jsonDriverCertification.optLong("Id"));
            driverCertification.set_name(jsonDriverCertification.optString("Name"));
            driverCertification.set_type(jsonDriverCertification.optInt("Type"));
            driverCertification.set_deleted(jsonDriverCertification.optBoolean("IsDeleted"));
            driverCertification.set_orderIndex(jsonDriverCertification.optInt("OrderIndex"));
            driverCertification.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonDriverCertification.optString("DateCreated")));
            driverCertification.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonDriverCertification.optString("DateModified")));
            driverCertification.set_fkActionCenterId(jsonDriverCertification.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return driverCertification;
    }

    /**
     * Parses a theme. Logo and the colour fields are stored as the raw strings received, and the
     * action center id is used only when the JSON has no ActionCenterId.
     */
    public static Theme parseThemeFromJSON(String json, long actionCenterId) {
        Theme theme = new Theme();

        if (json == null || json.equals("") || json.equals("null"))
            return theme;

        try {
            JSONObject jsonTheme = new JSONObject(json);
            theme.set_id(jsonTheme.optLong("Id"));
            theme.set_logo(jsonTheme.optString("Logo"));
            theme.set_navBarBgColor(jsonTheme.optString("NavBarBackgroundColor"));
            theme.set_navBarTextColor(jsonTheme.optString("NavBarTextColor"));
            theme.set_buttonsBgColor(jsonTheme.optString("ButtonsBackgroundColor"));
            theme.set_buttonsTextColor(jsonTheme.optString("ButtonsTextColor"));
            theme.set_appTitle(jsonTheme.optString("AppTitle"));
            theme.set_deleted(jsonTheme.optBoolean("IsDeleted"));
            theme.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonTheme.optString("DateCreated")));
            theme.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonTheme.optString("DateModified")));
            theme.set_fkActionCenterId(jsonTheme.optLong("ActionCenterId", actionCenterId));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return theme;
    }

    /**
     * Parses a barcode rule. Prefix, Suffix and Contains are normalised from "null" to "", and
     * Length becomes 0 when missing.
     */
    public static BarcodeRule parseBarcodeRuleFromJSON(String json) {
        BarcodeRule rule = new BarcodeRule();

        if (json == null || json.equals("") || json.equals("null")) {
            return rule;
        }
        try {
            JSONObject jsonRule = new JSONObject(json);
            rule.set_id(jsonRule.optLong("Id"));
            // For example, {"Prefix":null} makes optString return "null", which is stored as "";
            // {"Prefix":"AB"} is stored as "AB".
            rule.set_prefix(jsonRule.optString("Prefix").equals("null") ? "" : jsonRule.optString("Prefix"));
            rule.set_suffix(jsonRule.optString("Suffix").equals("null") ? "" : jsonRule.optString("Suffix"));
            rule.set_contains(jsonRule.optString("Contains").equals("null") ? "" : jsonRule.optString("Contains"));
            rule.set_length(jsonRule.optInt("Length"));
            rule.set_orderIndex(jsonRule.optInt("OrderIndex"));
            rule.set_enabled(jsonRule.optBoolean("IsEnabled"));
            rule.set_deleted(jsonRule.optBoolean("IsDeleted"));
            rule.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonRule.optString("DateCreated")));
            rule.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonRule.optString("DateModified")));
            rule.set_fkActionCenterId(jsonRule.optLong("ActionCenterId", -1));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return rule;
    }

    /**
     * Parses the barcode alert. Unlike the theme, the foreign key always comes from the argument,
     * and any ActionCenterId in the JSON is ignored.
     */
    public static BarcodeAlert parseBarcodeAlertFromJSON(String json, long actionCenterId) {
        BarcodeAlert alert = new BarcodeAlert();

        if (json == null || json.equals("") || json.equals("null"))
            return alert;

        try {
            JSONObject jsonAlert = new JSONObject(json);
            alert.set_id(jsonAlert.optLong("Id"));
            alert.set_vibrate(jsonAlert.optBoolean("Vibrate"));
            alert.set_playSound(jsonAlert.optBoolean("PlaySound"));
            alert.set_displayMessage(jsonAlert.optBoolean("DisplayMessage"));
            alert.set_message(jsonAlert.optString("Message"));
            alert.set_action(jsonAlert.optInt("Action"));
            alert.set_deleted(jsonAlert.optBoolean("IsDeleted"));
            alert.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jsonAlert.optString("DateCreated")));
            alert.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonAlert.optString("DateModified")));
            alert.set_fkActionCenterId(actionCenterId);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return alert;
    }

    /**
     * lastUpdate comes from the JSON, but dateSaved is the local clock at parse time, in ms.
     */
    public static NotificationAlert parseNotificationAlertFromJSON(String json) {
        NotificationAlert alert = new NotificationAlert();

        if (json == null || json.equals("") || json.equals("null"))
            return alert;

        try {
            JSONObject jsonAlert = new JSONObject(json);
            alert.set_lastUpdate(ActionCenterParsers.getUnixTimestampFromISO(jsonAlert.optString("LastUpdate")));
            alert.set_dateSaved(System.currentTimeMillis());
            alert.set_fkActionCenterId(jsonAlert.optLong("ActionCenterId"));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return alert;
    }

    /**
     * Builds an alert from string key/value pairs. There is no try block: a missing or non-numeric
     * "actionCenterId" makes Long.parseLong throw NumberFormatException to the caller, while a
     * missing "lastUpdate" just gives 0.
     */
    public static NotificationAlert parseNotificationAlertFromDataPairs(Map<String, String> dataPairs) {
        NotificationAlert alert = new NotificationAlert();

        alert.set_lastUpdate(ActionCenterParsers.getUnixTimestampFromISO(dataPairs.get("lastUpdate")));
        alert.set_dateSaved(System.currentTimeMillis());
        alert.set_fkActionCenterId(Long.parseLong(dataPairs.get("actionCenterId")));

        return alert;
    }

    /**
     * Serializes a list of alerts into a JSON array text, one object per alert in list order.
     */
    public static String serializeNotificationArrayListToJSON(ArrayList<NotificationAlert> notifications) {
        String result = "";

        try {
            JSONArray jsonArray = new JSONArray();

            for (NotificationAlert alert : notifications) {
                // Each alert becomes text and is parsed back into an object. If an alert's text
                // comes back empty, the constructor throws, and the catch returns "" for the whole
                // array.
                JSONObject jsonAlert = new JSONObject(serializeNotificationAlertToJSON(alert));
                jsonArray.put(jsonAlert);
            }


            if (jsonArray instanceof JSONArray)
                result = JSONArrayInstrumentation.toString((JSONArray) jsonArray);
            else
                result = jsonArray.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the object sent for one alert: its action center id, the current agent id and the
     * last update time.
     */
    public static String serializeNotificationAlertToJSON(NotificationAlert alert) {
        String result = "";

        try {
            JSONObject jsonAlert = new JSONObject();
            jsonAlert.put("ActionCenterId", alert.get_fkActionCenterId());
            try {
                // Failure to get the current agent id is caught on its own, so the object is still
                // produced without "AgentId".
                jsonAlert.put("AgentId", AcUtils.GetCurrentAgentId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Only positive timestamps are formatted. Putting null removes the key in Android's
            // org.json, so for lastUpdate 0 the "LastUpdate" key is simply absent.
            if (alert.get_lastUpdate() > 0)
                jsonAlert.put("LastUpdate", ActionCenterParsers.getISOACTimeFromUnixTimestamp(alert.get_lastUpdate()));
            else
                jsonAlert.put("LastUpdate", null);

            if (jsonAlert instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jsonAlert);
            else
                result = jsonAlert.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Returns one NotificationLog per element; empty, "null" or non-array text gives an empty
     * list.
     */
    public static ArrayList<NotificationLog> parseNotificationsLogFromJSON(String json) {
        ArrayList<NotificationLog> logs = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return logs;

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++)
                logs.add(parseNotificationLogFromJSON(jsonArray.get(i).toString()));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return logs;
    }

    /**
     * Maps a log entry's entity name, entity id and modification time; missing ids become 0.
     */
    public static NotificationLog parseNotificationLogFromJSON(String json) {
        NotificationLog log = new NotificationLog();

        if (json == null || json.equals("") || json.equals("null"))
            return log;

        try {
            JSONObject jsonLog = new JSONObject(json);
            log.set_id(jsonLog.optLong("Id"));
            log.set_entityName(jsonLog.optString("Entity"));
            log.set_entityId(jsonLog.optLong("EntityId"));
            log.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jsonLog.optString("DateModified")));
            log.set_fkActionCenterId(jsonLog.optLong("ActionCenterId"));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return log;
    }

    /**
     * Reads "SubEventListId" from an object, or -1 when the input is empty, "null", malformed or
     * lacks the key.
     */
    public static long parseSubeventListIdFromJSON(String json) {
        long id = -1;

        if (json == null || json.equals("") || json.equals("null"))
            return id;

        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.optLong("SubEventListId", -1);
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return id;
    }

    /**
     * Reads "Thumbnail" from an object; empty, "null" or malformed input gives "".
     */
    public static String parseThumbnail(String json) {
        String thumbnail = "";

        if (json == null || json.equals("") || json.equals("null"))
            return thumbnail;

        try {
            JSONObject jsonObject = new JSONObject(json);
            thumbnail = jsonObject.optString("Thumbnail");
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return thumbnail;
    }

    /**
     * Parses one settings object. The ServerValidation and Scan sections are optional and are read
     * only when present as objects; missing sections leave the constructor values.
     */
    public static AcEpiSetting parseAcEpiSettingFromJSON(String json, String epi) {
        AcEpiSetting acEpiSetting = new AcEpiSetting();

        if (json == null || json.equals("") || json.equals("null"))
            return acEpiSetting;

        try {
            JSONObject jAcEpiSetting = new JSONObject(json);
            JSONObject serverValidation = jAcEpiSetting.optJSONObject("ServerValidation");
            if (serverValidation != null) {
                acEpiSetting.set_enabled(serverValidation.optBoolean("Enabled"));
                acEpiSetting.set_eventId(serverValidation.optString("EventId"));
                acEpiSetting.set_OnFailActions(serverValidation.optString("OnFailActions"));
                acEpiSetting.set_OnValidateActions(serverValidation.optString("OnValidateActions"));
            }
            JSONObject scan = jAcEpiSetting.optJSONObject("Scan");
            if (scan != null) {
                acEpiSetting.set_QrEnabled(scan.optBoolean("QR"));
            }
            acEpiSetting.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(
                    jAcEpiSetting.optString("DateModified")));
            // EpiNumber falls back to the caller's epi, so a setting parsed from a body without
            // its own number still gets one.
            acEpiSetting.set_EPInumber(jAcEpiSetting.optString("EpiNumber", epi));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return acEpiSetting;
    }

    /**
     * Catches Exception, not only JSONException; a failure stops the loop and keeps the messages
     * already parsed.
     */
    public static ArrayList<Message> parseMessageArrayFromJSON(String json) {
        ArrayList<Message> messages = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return messages;

        try {
            JSONArray jMessages = new JSONArray(json);
            for (int i = 0; i < jMessages.length(); i++)
                messages.add(parseMessageFromJSON(jMessages.get(i).toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return messages;
    }

    /**
     * Parses one message; Id falls back to -1 and Status to 0.
     */
    public static Message parseMessageFromJSON(String json) {
        Message message = new Message();

        if (json == null || json.equals("") || json.equals("null"))
            return message;

        try {
            JSONObject jMessage = new JSONObject(json);
            message.set_id(jMessage.optLong("Id", -1));
            message.set_body(jMessage.optString("Body"));
            message.set_status(jMessage.optInt("Status", 0));
            message.set_dateStatusChanged(ActionCenterParsers.getUnixTimestampFromISO(jMessage.optString("DateStatusChanged")));
            message.set_deleted(jMessage.optBoolean("IsDeleted"));
            message.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jMessage.optString("DateCreated")));
            message.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jMessage.optString("DateModified")));
            message.set_fkActionCenterId(jMessage.optLong("ActionCenterId"));
            message.set_fkAgentId(jMessage.optLong("AgentId"));
            // For status 2 the read date is copied from DateStatusChanged; for other statuses it
            // keeps its constructor value.
            if(message.get_status() == 2)
                message.set_dateRead(message.get_dateStatusChanged());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

    /**
     * Reads the "HistoryItems" array of an object. Most fields use getString, so a missing key
     * throws; the catch ends the loop and returns the previews already added.
     */
    public static ArrayList<ShipmentPreview> parseShipmentPreviewArrayListFromJSON(String json) {
        ArrayList<ShipmentPreview> list = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return list;

        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray array = jObject.getJSONArray("HistoryItems");
            for (int i = 0; i < array.length(); i++) {
                ShipmentPreview sp = new ShipmentPreview();
                JSONObject shipmentObject = array.getJSONObject(i);
                // getString returns an object's JSON text, so Receiver may arrive either as a
                // nested object or as a JSON-encoded string; either way it is parsed here.
                JSONObject jReceiver = new JSONObject(shipmentObject.getString("Receiver"));
                sp.set_receiverName(jReceiver.getString("Name1"));
                sp.set_receiverStreet(jReceiver.getString("Street1"));
                sp.set_receiverPostcode(jReceiver.getString("Postcode"));
                sp.set_receiverCity(jReceiver.getString("City"));
                sp.set_receiverCountryISO2(jReceiver.getString("CountryISO2"));
                sp.set_historyId(shipmentObject.getString("HistoryId"));
                sp.set_ESId(shipmentObject.getString("ESId"));
                sp.set_status(shipmentObject.getString("Status"));
                sp.set_date(shipmentObject.getString("LastEventDateTime"));
                sp.set_lastEventName(shipmentObject.getString("LastEventName"));
                sp.set_barcode(shipmentObject.getString("Barcode"));
                // ShipmentTag is the only optional field and becomes "" when absent.
                sp.set_shipmentTag(shipmentObject.optString("ShipmentTag", ""));
                list.add(sp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Returns one Container per element; a JSON error keeps the containers already parsed.
     */
    public static ArrayList<Container> parseContainerArrayFromJSON(String json) {
        ArrayList<Container> containers = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return containers;

        try {
            JSONArray jContainers = new JSONArray(json);

            for (int i = 0; i < jContainers.length(); i++)
                containers.add(parseContainerFromJSON(jContainers.get(i).toString()));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return containers;
    }

    /**
     * Containers carry no numeric id; they are identified by Tag, and their creation time comes
     * from "UtcDateCreated".
     */
    public static Container parseContainerFromJSON(String json) {
        Container container = new Container();

        if (json == null || json.equals("") || json.equals("null"))
            return container;

        try {
            JSONObject jContainer = new JSONObject(json);

            container.set_tag(jContainer.optString("Tag"));
            container.set_templateTag(jContainer.optString("TemplateTag"));
            container.set_name(jContainer.optString("Name"));
            container.set_assignedToName(jContainer.optString("AssignedToName"));
            container.set_assignedToTag(jContainer.optString("AssignedToTag"));
            container.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jContainer.optString("UtcDateCreated")));
            container.set_childrenCount(jContainer.optInt("ChildrenCount"));

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return container;
    }

    /**
     * Returns one ContainerTemplate per element; empty, "null" or non-array text gives an empty
     * list.
     */
    public static ArrayList<ContainerTemplate> parseContainerTemplateArrayFromJSON(String json) {
        ArrayList<ContainerTemplate> ctArr = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return ctArr;

        try {
            JSONArray jCtArr = new JSONArray(json);
            for (int i = 0; i < jCtArr.length(); i++)
                ctArr.add(parseContainerTemplateFromJSON(jCtArr.get(i).toString()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ctArr;
    }

    /**
     * Like containers, templates are keyed by Tag, and their dates come from the "UtcDateCreated"
     * and "UtcDateModified" keys.
     */
    public static ContainerTemplate parseContainerTemplateFromJSON(String json) {
        ContainerTemplate ct = new ContainerTemplate();

        if (json == null || json.equals("") || json.equals("null"))
            return ct;

        try {
            JSONObject jCt = new JSONObject(json);
            ct.set_tag(jCt.optString("Tag"));
            ct.set_name(jCt.optString("Name"));
            ct.set_deleted(jCt.optBoolean("IsDeleted"));
            ct.set_dateCreated(ActionCenterParsers.getUnixTimestampFromISO(jCt.optString("UtcDateCreated")));
            ct.set_dateModified(ActionCenterParsers.getUnixTimestampFromISO(jCt.optString("UtcDateModified")));
            ct.set_createdByTag(jCt.optString("CreatedByTag"));
            ct.set_createdByName(jCt.optString("CreatedByName"));
            ct.set_modifiedByTag(jCt.optString("ModifiedByTag"));
            ct.set_actionCenterTag(jCt.optString("ActionCenterTag"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ct;
    }

    /**
     * Returns one Shipment per element; a JSON error keeps the shipments already parsed.
     */
    public static ArrayList<Shipment> parseShipmentArrayFromJSON(String json) {
        ArrayList<Shipment> shipments = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return shipments;

        try {
            JSONArray jShipments = new JSONArray(json);
            for (int i = 0; i < jShipments.length(); i++)
                shipments.add(parseShipmentFromJSON(jShipments.get(i).toString()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return shipments;
    }

    /**
     * Maps a shipment's address and counts; ESId falls back to -1 and ChildrenCount to 0.
     */
    public static Shipment parseShipmentFromJSON(String json) {
        Shipment shipment = new Shipment();

        if (json == null || json.equals("") || json.equals("null"))
            return shipment;

        try {
            FixedJSONObject jShipment = new FixedJSONObject(json);
            shipment.set_ESId(jShipment.optLong("ESId", -1));
            shipment.set_tag(jShipment.optString("Tag"));
            shipment.set_containerTag(jShipment.optString("ContainerTag"));
            shipment.set_barcode(jShipment.optString("Barcode"));
            shipment.set_firstName(jShipment.optString("FirstName"));
            shipment.set_lastName(jShipment.optString("LastName"));
            shipment.set_street(jShipment.optString("Street"));
            shipment.set_number(jShipment.optString("Number"));
            shipment.set_postCode(jShipment.optString("Postcode"));
            shipment.set_city(jShipment.optString("City"));
            shipment.set_countryISO2(jShipment.optString("CountryISO2"));
            shipment.set_childrenCount(jShipment.optInt("ChildrenCount", 0));
            shipment.set_phone(jShipment.optString("Phone", ""));
            shipment.set_messageToDriver(jShipment.optString("MessageToDriver", ""));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return shipment;
    }

    /**
     * Writes all settings as {"EPISettings": {epiNumber: setting}} under the preference key
     * "ServerValidationSettings", replacing the previous value.
     */
    public static void serializeAndSaveAcEpiSettingsList(Context context, ArrayList<AcEpiSetting> settingsList) {
        try {
            JSONObject jObject = new JSONObject();
            JSONObject jEpiSettings = new JSONObject();
            for (AcEpiSetting epiSetting : settingsList) {
                // A setting with an empty EPI number is serialized as "", which makes the
                // JSONObject constructor throw; the catch then skips the save for the whole list.
                JSONObject jEpiSetting = new JSONObject(serializeAcEpiSettingToJSON(epiSetting));
                // Keys are EPI numbers, so when two settings share a number, the one later in the
                // list replaces the earlier one.
                jEpiSettings.put(epiSetting.get_EPInumber(), jEpiSetting);
            }
            jObject.put("EPISettings", jEpiSettings);
            String json = "";
            if (jObject instanceof JSONObject)
                json = JSONObjectInstrumentation.toString((JSONObject) jObject);
            else
                json = jObject.toString();

            if (json.equalsIgnoreCase(""))
                return;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("ServerValidationSettings", json);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // without reporting errors.
            editor.apply();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the same ServerValidation/Scan/DateModified/EpiNumber shape that
     * parseAcEpiSettingFromJSON reads, so a saved setting can be parsed back. An empty EPI number
     * returns "".
     */
    public static String serializeAcEpiSettingToJSON(AcEpiSetting epiSetting) {
        String result = "";

        if (epiSetting.get_EPInumber().equalsIgnoreCase(""))
            return result;

        try {
            JSONObject jsonEpiSetting = new JSONObject();
            JSONObject jServerValidation = new JSONObject();
            jServerValidation.put("Enabled", epiSetting.is_enabled());
            jServerValidation.put("EventId", epiSetting.get_eventId());
            jServerValidation.put("OnFailActions", epiSetting.get_OnFailActions());
            jServerValidation.put("OnValidateActions", epiSetting.get_OnValidateActions());
            jsonEpiSetting.put("ServerValidation", jServerValidation);
            JSONObject jScan = new JSONObject();
            jScan.put("QR", epiSetting.is_QrEnabled());
            jsonEpiSetting.put("Scan", jScan);
            // A dateModified of 0 is written as "", which getUnixTimestampFromISO turns back into
            // 0 when parsed.
            jsonEpiSetting.put("DateModified", ActionCenterParsers.getISOACTimeFromUnixTimestamp(epiSetting.get_dateModified()));
            jsonEpiSetting.put("EpiNumber", epiSetting.get_EPInumber());

            if (jsonEpiSetting instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jsonEpiSetting);
            else
                result = jsonEpiSetting.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the live-tracking payload: the current agent id, the ids of on-duty action centers
     * and the location fix. Any failure, including the database reads, is caught and gives "".
     */
    public static String serializeLiveTrackingLocationToJSON(Context context, Location location) {
        String result = "";

        try {
            ArrayList<ActionCenter> actionCenterList = DatabaseManager.init(context).getActionCenterAdaptor().getAll();
            ArrayList<Long> onDutyACs = new ArrayList<>();
            for (ActionCenter ac : actionCenterList) {
                // An action center counts only when it is not deleted and the connection stored
                // for it reports on duty; one connection lookup runs per action center.
                if (!ac.is_deleted() && DatabaseManager.init(context).getConnectionAdaptor()
                        .getByActionCenterId(ac.get_id()).is_onDuty())
                    onDutyACs.add(ac.get_id());
            }
            JSONObject jsonObject = new JSONObject();
            //Agent Id
            jsonObject.put("AgentId", AcUtils.GetCurrentAgentId());
            //Action Center IDs
            jsonObject.put("ActionCenterIds", new JSONArray(onDutyACs));
            //Location
            JSONObject jsonLocation = new JSONObject();
            jsonLocation.put("Latitude", location.getLatitude());
            jsonLocation.put("Longitude", location.getLongitude());
            jsonLocation.put("Speed", location.getSpeed());
            jsonLocation.put("Direction", location.getBearing());
            jsonLocation.put("Accuracy", location.getAccuracy());
            // Local-time text comes from ReportLiveTrackingAsyncTask's formatter, while the UTC
            // value on the next key is a number.
            jsonLocation.put("Timestamp", ReportLiveTrackingAsyncTask.getISOACTimeFromUnixTimestamp_localTimezone(location.getTime()));
            // Whole seconds from the fix time in ms, by integer division; for example, 1500 ms
            // gives 1.
            jsonLocation.put("UtcTimestamp", (long) (location.getTime() / 1000));

            jsonObject.put("Location", jsonLocation);

            if (jsonObject instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jsonObject);
            else
                result = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Adds or replaces one key in a JSON object text. "" starts a new empty object, malformed text
     * gives "", and a null value removes the key. The json argument must not be null, since equals
     * is called on it.
     */
    public static String addKeyAndValueToJSON(String json, String key, Object value) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            if (!json.equals(""))
                jsonObject = new JSONObject(json);

            jsonObject.put(key, value);

            if (jsonObject instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jsonObject);
            else
                result = jsonObject.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Unlike most serializers here, always includes Id, whatever the entity state.
     */
    static String serializeAgentVehicleToJSON(AgentVehicle agentVehicle) {
        String result = "";

        try {
            JSONObject jAgentVehicle = new JSONObject();
            jAgentVehicle.put("Id", agentVehicle.get_id());
            jAgentVehicle.put("EntityState", agentVehicle.get_entityState());
            jAgentVehicle.put("VehicleId", agentVehicle.get_fkVehicleId());
            jAgentVehicle.put("Capacity", agentVehicle.get_capacity());
            jAgentVehicle.put("IsDeleted", agentVehicle.is_deleted());

            if (jAgentVehicle instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentVehicle);
            else
                result = jAgentVehicle.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes vehicle info links into an array text. Any exception, including an element's text
     * failing to parse back, gives "" for the whole array.
     */
    public static String serializeAgentVehicleInfoArrayToJSON(ArrayList<AgentVehicleInfo> agentVehicleInfos) {
        String result = "";

        try {
            JSONArray jAgentVehicleInfos = new JSONArray();

            // Each element's JSON text is parsed back, so the array holds nested objects.
            for (AgentVehicleInfo agentVehicleInfo : agentVehicleInfos) {
                jAgentVehicleInfos.put(new JSONObject(serializeAgentVehicleInfoToJSON(agentVehicleInfo)));
            }

            if (jAgentVehicleInfos instanceof JSONArray)
                result = JSONArrayInstrumentation.toString((JSONArray) jAgentVehicleInfos);
            else
                result = jAgentVehicleInfos.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes one vehicle info link for upload.
     */
    static String serializeAgentVehicleInfoToJSON(AgentVehicleInfo agentVehicleInfo) {
        String result = "";

        try {
            JSONObject jAgentVehicleInfo = new JSONObject();
            // Id is left out when the entity state is 1 and sent for every other state; the same
            // rule applies to most serializers below.
            if (agentVehicleInfo.get_entityState() != 1)
                jAgentVehicleInfo.put("Id", agentVehicleInfo.get_id());
            jAgentVehicleInfo.put("EntityState", agentVehicleInfo.get_entityState());
            jAgentVehicleInfo.put("AgentVehicleId", agentVehicleInfo.get_fkAgentVehicleId());
            jAgentVehicleInfo.put("VehicleInfoId", agentVehicleInfo.get_fkVehicleInfoId());
            jAgentVehicleInfo.put("IsDeleted", agentVehicleInfo.is_deleted());

            if (jAgentVehicleInfo instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentVehicleInfo);
            else
                result = jAgentVehicleInfo.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes an agent certification. When the linked driver certification is of type 2, the
     * stored value is resized and sent as Base64 instead of as raw text.
     */
    static String serializeAgentCertificationToJSON(Context context, AgentCertification agentCertification) {
        String result = "";

        try {
            JSONObject jAgentCertification = new JSONObject();
            if (agentCertification.get_entityState() != 1)
                jAgentCertification.put("Id", agentCertification.get_id());
            jAgentCertification.put("EntityState", agentCertification.get_entityState());

            // A default object is kept when the lookup throws, so the check below still has
            // something to test.
            DriverCertification driverCertification = new DriverCertification();
            try {
                driverCertification =
                        DatabaseManager.init(context).getDriverCertificationAdaptor().get(agentCertification.get_fkCertificationId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Type 2 values are images that get downscaled and sent as Base64
            if (driverCertification.get_id() == -1 || driverCertification.get_type() != 2) {
                // Used when the definition is missing (id -1) or its type is not 2; the value is
                // sent exactly as stored.
                jAgentCertification.put("Value", agentCertification.get_value());
            } else {
                byte[] imageBytes;
                // For an image-typed certification with an empty value, no "Value" key is written
                // at all.
                if (agentCertification.get_value() != null && !agentCertification.get_value().equals("")) {
                    // Math.nextUp widens the camera limit by one floating-point step, so an image
                    // exactly at the limit still takes this branch. The branch is also taken when
                    // the device has no camera.
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(agentCertification.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, agentCertification.get_value(), 4, 0);
                    } else {
                        // Larger images use the computed sample size times 4; for example, a
                        // sample size of 2 passes 8 to resizeImage.
                        int inSampleSize = Graphics.getReducedImageInSampleSize(agentCertification.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, agentCertification.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the
                    // JSON string.
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jAgentCertification.put("Value", base64Image);
                }
            }

            jAgentCertification.put("IsDeleted", agentCertification.is_deleted());
            jAgentCertification.put("AgentId", agentCertification.get_fkAgentId());
            jAgentCertification.put("CertificationId", agentCertification.get_fkCertificationId());

            if (jAgentCertification instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentCertification);
            else
                result = jAgentCertification.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Operator counterpart of serializeAgentCertificationToJSON, with the same image rule and
     * OperatorId instead of AgentId.
     */
    static String serializeOperatorCertificationToJSON(Context context, OperatorCertification operatorCertification) {
        String result = "";

        try {
            JSONObject jOperatorCertification = new JSONObject();
            if (operatorCertification.get_entityState() != 1)
                jOperatorCertification.put("Id", operatorCertification.get_id());
            jOperatorCertification.put("EntityState", operatorCertification.get_entityState());

            DriverCertification driverCertification = new DriverCertification();
            try {
                driverCertification =
                        DatabaseManager.init(context).getDriverCertificationAdaptor().get(operatorCertification.get_fkCertificationId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (driverCertification.get_id() == -1 || driverCertification.get_type() != 2) {
                jOperatorCertification.put("Value", operatorCertification.get_value());
            } else {
                byte[] imageBytes;
                if (operatorCertification.get_value() != null && !operatorCertification.get_value().equals("")) {
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(operatorCertification.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, operatorCertification.get_value(), 4, 0);
                    } else {
                        int inSampleSize = Graphics.getReducedImageInSampleSize(operatorCertification.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, operatorCertification.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jOperatorCertification.put("Value", base64Image);
                }
            }

            jOperatorCertification.put("IsDeleted", operatorCertification.is_deleted());
            jOperatorCertification.put("OperatorId", operatorCertification.get_fkOperatorId());
            jOperatorCertification.put("CertificationId", operatorCertification.get_fkCertificationId());

            if (jOperatorCertification instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jOperatorCertification);
            else
                result = jOperatorCertification.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes an agent property. The definition is looked up in the custom property table
     * instead of the driver certification table, and the same type-2 image rule applies.
     */
    static String serializeAgentPropertyToJSON(Context context, AgentProperty agentProperty) {
        String result = "";

        try {
            JSONObject jAgentProperty = new JSONObject();
            if (agentProperty.get_entityState() != 1)
                jAgentProperty.put("Id", agentProperty.get_id());
            jAgentProperty.put("EntityState", agentProperty.get_entityState());

            CustomProperty customProperty = new CustomProperty();
            try {
                customProperty =
                        DatabaseManager.init(context).getCustomPropertyAdaptor().get(agentProperty.get_fkCustomPropertyId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Raw value when the custom property is missing (id -1) or its type is not 2.
            if (customProperty.get_id() == -1 || customProperty.get_type() != 2) {
                jAgentProperty.put("Value", agentProperty.get_value());
            } else {
                byte[] imageBytes;
                if (agentProperty.get_value() != null && !agentProperty.get_value().equals("")) {
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(agentProperty.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, agentProperty.get_value(), 4, 0);
                    } else {
                        int inSampleSize = Graphics.getReducedImageInSampleSize(agentProperty.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, agentProperty.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jAgentProperty.put("Value", base64Image);
                }
            }

            jAgentProperty.put("IsDeleted", agentProperty.is_deleted());
            jAgentProperty.put("AgentId", agentProperty.get_fkAgentId());
            jAgentProperty.put("CustomPropertyId", agentProperty.get_fkCustomPropertyId());

            if (jAgentProperty instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentProperty);
            else
                result = jAgentProperty.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Operator counterpart of serializeAgentPropertyToJSON, sending OperatorId and
     * CustomPropertyId.
     */
    static String serializeOperatorPropertyToJSON(Context context, OperatorProperty operatorProperty) {
        String result = "";

        try {
            JSONObject jOperatorProperty = new JSONObject();
            if (operatorProperty.get_entityState() != 1)
                jOperatorProperty.put("Id", operatorProperty.get_id());
            jOperatorProperty.put("EntityState", operatorProperty.get_entityState());

            CustomProperty customProperty = new CustomProperty();
            try {
                customProperty =
                        DatabaseManager.init(context).getCustomPropertyAdaptor().get(operatorProperty.get_fkCustomPropertyId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (customProperty.get_id() == -1 || customProperty.get_type() != 2) {
                jOperatorProperty.put("Value", operatorProperty.get_value());
            } else {
                byte[] imageBytes;
                if (operatorProperty.get_value() != null && !operatorProperty.get_value().equals("")) {
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(operatorProperty.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, operatorProperty.get_value(), 4, 0);
                    } else {
                        int inSampleSize = Graphics.getReducedImageInSampleSize(operatorProperty.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, operatorProperty.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jOperatorProperty.put("Value", base64Image);
                }
            }

            jOperatorProperty.put("IsDeleted", operatorProperty.is_deleted());
            jOperatorProperty.put("OperatorId", operatorProperty.get_fkOperatorId());
            jOperatorProperty.put("CustomPropertyId", operatorProperty.get_fkCustomPropertyId());

            if (jOperatorProperty instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jOperatorProperty);
            else
                result = jOperatorProperty.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes an agent license. The definition comes from the driver license table, and type 2
     * values are sent as resized Base64 images.
     */
    static String serializeAgentLicenseToJSON(Context context, AgentLicense agentLicense) {
        String result = "";

        try {
            JSONObject jAgentLicense = new JSONObject();
            if (agentLicense.get_entityState() != 1)
                jAgentLicense.put("Id", agentLicense.get_id());
            jAgentLicense.put("EntityState", agentLicense.get_entityState());

            DriverLicense driverLicense = new DriverLicense();
            try {
                driverLicense =
                        DatabaseManager.init(context).getDriverLicenseAdaptor().get(agentLicense.get_fkLicenseId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Raw value when the driver license is missing (id -1) or its type is not 2.
            if (driverLicense.get_id() == -1 || driverLicense.get_type() != 2) {
                jAgentLicense.put("Value", agentLicense.get_value());
            } else {
                byte[] imageBytes;
                if (agentLicense.get_value() != null && !agentLicense.get_value().equals("")) {
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(agentLicense.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, agentLicense.get_value(), 4, 0);
                    } else {
                        int inSampleSize = Graphics.getReducedImageInSampleSize(agentLicense.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, agentLicense.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jAgentLicense.put("Value", base64Image);
                }
            }

            jAgentLicense.put("IsDeleted", agentLicense.is_deleted());
            jAgentLicense.put("AgentId", agentLicense.get_fkAgentId());
            jAgentLicense.put("LicenseId", agentLicense.get_fkLicenseId());

            if (jAgentLicense instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentLicense);
            else
                result = jAgentLicense.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes the agent photo with both a full image and a thumbnail. Id is always included,
     * and photos use a factor of 8 where the other serializers use 4.
     */
    static String serializeAgentPhotoToJSON(Context context, AgentPhoto agentPhoto) {
        String result = "";

        try {
            JSONObject jAgentPhoto = new JSONObject();
            jAgentPhoto.put("Id", agentPhoto.get_id());
            jAgentPhoto.put("EntityState", agentPhoto.get_entityState());
            jAgentPhoto.put("IsDeleted", agentPhoto.is_deleted());

            byte[] imageBytes;
            if (agentPhoto.get_photo() != null && !agentPhoto.get_photo().equals("")) {
                if (!Graphics.checkCameraHardware(context) ||
                        (Graphics.getImageMP(agentPhoto.get_photo()) <=
                                Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                    // For example, when the main camera limit is not exceeded, 8 is passed
                    // straight to resizeImage; otherwise the computed sample size is multiplied by
                    // 8.
                    imageBytes = Graphics.resizeImage(context, agentPhoto.get_photo(), 8, 0);
                } else {
                    int inSampleSize = Graphics.getReducedImageInSampleSize(agentPhoto.get_photo());
                    imageBytes =
                            Graphics.resizeImage(context, agentPhoto.get_photo(),
                                    inSampleSize * 8, 0);
                }
                String b64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                jAgentPhoto.put("Photo", b64Image);
            } else {
                // An empty photo is sent as "" rather than omitted, unlike empty image values in
                // the certification and license serializers.
                jAgentPhoto.put("Photo", "");
            }

            // A stored thumbnail is sent as is; otherwise one is derived from the photo, using a
            // sample size computed for a 100 by 100 target.
            if (agentPhoto.get_thumbnail() != null && !agentPhoto.get_thumbnail().equals(""))
                jAgentPhoto.put("Thumbnail", agentPhoto.get_thumbnail());
            else {
                if (agentPhoto.get_photo() != null && !agentPhoto.get_photo().equals("")) {
                    int inSampleSize = Graphics.getReducedImageInSampleSize(agentPhoto.get_photo(), 100, 100);
                    imageBytes = Graphics.resizeImage(context, agentPhoto.get_photo(), inSampleSize, 0);
                    String b64Thumbnail = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                    jAgentPhoto.put("Thumbnail", b64Thumbnail);
                } else {
                    jAgentPhoto.put("Thumbnail", "");
                }
            }

            if (jAgentPhoto instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgentPhoto);
            else
                result = jAgentPhoto.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes the agent for upload. The push token is read from default preferences at call
     * time instead of from the Agent object.
     */
    static String serializeAgentToJSON(Context context, Agent agent) {
        String result = "";

        try {
            JSONObject jAgent = new JSONObject();
            if (agent.get_entityState() != 1)
                jAgent.put("Id", agent.get_id());
            jAgent.put("EntityState", agent.get_entityState());
            jAgent.put("InviteKey", agent.get_inviteKey());
            jAgent.put("Name", agent.get_name());
            // "null" texts from optString are sent as "". Email and phone must be non-null here,
            // since equals is called on them.
            jAgent.put("Email", agent.get_email().equals("null") ? "" : agent.get_email());
            jAgent.put("Phone", agent.get_phone().equals("null") ? "" : agent.get_phone());
            jAgent.put("Tag", agent.get_tag());
            // A CurrentOperatorId of -1 puts null, which removes the key in Android's org.json, so
            // no operator id is sent.
            if (agent.get_currentOperatorId() != -1)
                jAgent.put("CurrentOperatorId", agent.get_currentOperatorId());
            else
                jAgent.put("CurrentOperatorId", null);
            // The operator name is sent only when it is non-null, non-empty and not the text
            // "null" in any case; otherwise the key is omitted.
            if (agent.get_currentOperatorName() != null && !agent.get_currentOperatorName().equals("")
                    && !agent.get_currentOperatorName().equalsIgnoreCase("null"))
                jAgent.put("CurrentOperatorName", agent.get_currentOperatorName());
            // Reads "latest_firebase_token" from default shared preferences; when it was never
            // stored, "" is sent.
            jAgent.put("PushToken", PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("latest_firebase_token", ""));

            jAgent.put("DeviceId", agent.get_deviceID());
            jAgent.put("SharedPosition", agent.is_sharedPosition());
            jAgent.put("IsDeleted", agent.is_deleted());
            jAgent.put("DateOperatorChanged", ActionCenterParsers.getISOACTimeFromUnixTimestamp(agent.get_dateOperatorChanged()));

            if (jAgent instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jAgent);
            else
                result = jAgent.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes an operator's own fields; its photo, licenses and properties have their own
     * serializers.
     */
    static String serializeOperatorToJSON(Operator operator) {
        String result = "";

        try {
            JSONObject jOperator = new JSONObject();
            if (operator.get_entityState() != 1)
                jOperator.put("Id", operator.get_id());
            jOperator.put("EntityState", operator.get_entityState());
            jOperator.put("Name", operator.get_name());
            jOperator.put("IsDeleted", operator.is_deleted());
            jOperator.put("AgentId", operator.get_fkAgentId());

            if (jOperator instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jOperator);
            else
                result = jOperator.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes an operator photo. Unlike the agent photo, a missing thumbnail is sent as ""
     * rather than generated from the photo.
     */
    static String serializeOperatorPhotoToJSON(Context context, OperatorPhoto operatorPhoto) {
        String result = "";

        try {
            JSONObject jOperatorPhoto = new JSONObject();
            jOperatorPhoto.put("Id", operatorPhoto.get_id());
            jOperatorPhoto.put("EntityState", operatorPhoto.get_entityState());

            byte[] imageBytes;
            if (operatorPhoto.get_photo() != null && !operatorPhoto.get_photo().equals("")) {
                if (!Graphics.checkCameraHardware(context) ||
                        (Graphics.getImageMP(operatorPhoto.get_photo()) <=
                                Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                    // The factor of 8 matches the agent photo; larger images use the computed
                    // sample size times 8.
                    imageBytes = Graphics.resizeImage(context, operatorPhoto.get_photo(), 8, 0);
                } else {
                    int inSampleSize = Graphics.getReducedImageInSampleSize(operatorPhoto.get_photo());
                    imageBytes =
                            Graphics.resizeImage(context, operatorPhoto.get_photo(),
                                    inSampleSize * 8, 0);
                }
                String b64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                jOperatorPhoto.put("Photo", b64Image);
            } else {
                jOperatorPhoto.put("Photo", "");
            }

            if (operatorPhoto.get_thumbnail() != null && !operatorPhoto.get_thumbnail().equals("")) {
                jOperatorPhoto.put("Thumbnail", operatorPhoto.get_thumbnail());
            } else {
                jOperatorPhoto.put("Thumbnail", "");
            }

            jOperatorPhoto.put("IsDeleted", operatorPhoto.is_deleted());

            if (jOperatorPhoto instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jOperatorPhoto);
            else
                result = jOperatorPhoto.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Operator counterpart of serializeAgentLicenseToJSON, with the same type-2 image rule against
     * the driver license table.
     */
    static String serializeOperatorLicenseToJSON(Context context, OperatorLicense operatorLicense) {
        String result = "";

        try {
            JSONObject jOperatorLicense = new JSONObject();
            if (operatorLicense.get_entityState() != 1)
                jOperatorLicense.put("Id", operatorLicense.get_id());
            jOperatorLicense.put("EntityState", operatorLicense.get_entityState());

            DriverLicense driverLicense = new DriverLicense();
            try {
                driverLicense =
                        DatabaseManager.init(context).getDriverLicenseAdaptor().get(operatorLicense.get_fkLicenseId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (driverLicense.get_id() == -1 || driverLicense.get_type() != 2) {
                jOperatorLicense.put("Value", operatorLicense.get_value());
            } else {
                byte[] imageBytes;
                if (operatorLicense.get_value() != null && !operatorLicense.get_value().equals("")) {
                    if (!Graphics.checkCameraHardware(context) ||
                            (Graphics.getImageMP(operatorLicense.get_value()) <=
                                    Math.nextUp(Graphics.getMainCameraMaxMP()))) {
                        imageBytes = Graphics.resizeImage(context, operatorLicense.get_value(), 4, 0);
                    } else {
                        int inSampleSize = Graphics.getReducedImageInSampleSize(operatorLicense.get_value());
                        imageBytes =
                                Graphics.resizeImage(context, operatorLicense.get_value(),
                                        inSampleSize * 4, 0);
                    }
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    jOperatorLicense.put("Value", base64Image);
                }
            }

            jOperatorLicense.put("IsDeleted", operatorLicense.is_deleted());
            jOperatorLicense.put("OperatorId", operatorLicense.get_fkOperatorId());
            jOperatorLicense.put("LicenseId", operatorLicense.get_fkLicenseId());

            if (jOperatorLicense instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jOperatorLicense);
            else
                result = jOperatorLicense.toString();
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes a connection. Id is always included, and dates of 0 become "" through
     * getISOACTimeFromUnixTimestamp.
     */
    public static String serializeConnectionToJSON(Connection connection) {
        String result = "";
        try {
            JSONObject jConnection = new JSONObject();
            jConnection.put("Id", connection.get_id());
            // States 5, 6 and 7 are sent to the server as modified (2)
            if (connection.get_entityState() == 5 ||
                    connection.get_entityState() == 6 ||
                    connection.get_entityState() == 7)
                jConnection.put("EntityState", 2);
            else if (connection.get_entityState() == 2)
                jConnection.put("EntityState", 2);
            // Entity states other than 2, 5, 6 and 7 reach this point without any "EntityState"
            // key; for example, a connection in state 3 is sent without one.
            jConnection.put("Status", connection.get_status());
            jConnection.put("OnDuty", connection.is_onDuty());
            jConnection.put("DateOnDutyChanged", ActionCenterParsers.getISOACTimeFromUnixTimestamp(connection.get_dateOnDutyChanged()));
            jConnection.put("DateStatusChanged", ActionCenterParsers.getISOACTimeFromUnixTimestamp(connection.get_dateStatusChanged()));
            jConnection.put("ExpireDate", ActionCenterParsers.getISOACTimeFromUnixTimestamp(connection.get_expireDate()));
            jConnection.put("LastScanDate", ActionCenterParsers.getISOACTimeFromUnixTimestamp(connection.get_lastScanDate()));
            jConnection.put("ReadyToLoad", connection.is_readyToLoad());
            jConnection.put("IsDeleted", connection.is_deleted());
            jConnection.put("ActionCenterId", connection.get_fkActionCenterId());
            jConnection.put("AgentId", connection.get_fkAgentId());
            jConnection.put("InviteId", connection.get_fkInviteId());
            // EventsTemplateId is sent only when set; -1 leaves the key out.
            if (connection.get_fkEventsTemplateId() != -1)
                jConnection.put("EventsTemplateId", connection.get_fkEventsTemplateId());

            if (jConnection instanceof JSONObject)
                result = JSONObjectInstrumentation.toString((JSONObject) jConnection);
            else
                result = jConnection.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts an ISO-like UTC text to epoch milliseconds. Null, empty, "null" and unparsable
     * input all return 0, the same value the serializer turns back into "".
     */
    public static long getUnixTimestampFromISO(String isoDate) {

        long milliseconds = 0;

        if (isoDate != null && !isoDate.equals("") && !isoDate.equals("null")) {

            // The pattern stops at whole seconds. DateFormat.parse(String) ignores trailing text,
            // so "1970-01-01T00:00:10.123Z" parses as 10000 ms and the fraction is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // The time is read as UTC no matter what the device time zone is, so the result does
            // not depend on locale settings.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(isoDate);
                milliseconds = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return milliseconds;
    }

    /**
     * Formats epoch milliseconds as UTC text with seven fractional digits; 0 gives "".
     */
    public static String getISOACTimeFromUnixTimestamp(long milliseconds) {
        String time = "";

        if (milliseconds != 0)
            try {
                Date date = new Date(milliseconds);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Three digits of milliseconds plus "0000Z" give seven digits; for example, 10000
                // becomes "1970-01-01T00:00:10.0000000Z".
                time = sdf.format(date) + "0000Z";
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        return time;
    }

    /**
     * Has no empty-text guard; text that is not a JSON array throws JSONException, which is caught
     * and returns an empty list.
     */
    public static ArrayList<LanguageItem> parseLanguageItemsFromJSON(String json) {
        ArrayList<LanguageItem> languages = new ArrayList<>();
        try {
            JSONArray jLanguageItems = new JSONArray(json);
            for (int i = 0; i < jLanguageItems.length(); i++) {
                languages.add(parseLanguageItemFromJSON(jLanguageItems.getString(i)));
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return languages;
    }

    /**
     * Maps a language item's id and code only.
     */
    public static LanguageItem parseLanguageItemFromJSON(String json) {
        LanguageItem languageItem = new LanguageItem();

        if (json == null || json.equals("") || json.equals("null"))
            return languageItem;

        try {
            JSONObject jLanguageItem = new JSONObject(json);

            languageItem.set_id(jLanguageItem.optLong("Id"));
            languageItem.set_code(jLanguageItem.optString("Code"));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return languageItem;
    }

    /**
     * Reads the "legs" of the first entry in a "routes" array and ignores any other routes. A
     * missing "routes" or "legs" key throws, which is caught and returns the legs parsed so far.
     */
    public static ArrayList<JourneyLeg> parseJourneyLegsFromJSON(String json) {
        ArrayList<JourneyLeg> legs = new ArrayList<>();

        try {
            JSONArray resultsJSONArray = new JSONObject(json).getJSONArray("routes");
            if (resultsJSONArray != null && resultsJSONArray.length() > 0) {
                JSONArray jsonLegs = resultsJSONArray.getJSONObject(0).getJSONArray("legs");
                if (jsonLegs != null)
                    for (int i = 0; i < jsonLegs.length(); i++) {
                        legs.add(parseJourneyLegFromJSON(jsonLegs.getString(i)));
                    }
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return legs;
    }

    /**
     * Reads "waypoint_order" from the first route; optInt gives 0 for an entry that is not
     * numeric.
     */
    public static ArrayList<Integer> parseWaypointOrderFromJSON(String json) {
        ArrayList<Integer> order = new ArrayList<>();

        try {
            JSONArray resultsJSONArray = new JSONObject(json).getJSONArray("routes");
            if (resultsJSONArray != null && resultsJSONArray.length() > 0) {
                JSONArray jsonLegs = resultsJSONArray.getJSONObject(0).getJSONArray("waypoint_order");
                if (jsonLegs != null)
                    for (int i = 0; i < jsonLegs.length(); i++) {
                        order.add(jsonLegs.optInt(i));
                    }
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return order;
    }

    /**
     * getJSONObject is strict, so a leg missing duration, distance or either location throws part
     * way, and the partly filled leg is still returned.
     */
    private static JourneyLeg parseJourneyLegFromJSON(String json) {
        JourneyLeg leg = new JourneyLeg();

        if (json == null || json.equals("") || json.equals("null"))
            return leg;

        try {
            JSONObject jLeg = new JSONObject(json);

            JSONObject jDuration = jLeg.getJSONObject("duration");
            // Duration keeps the numeric "value", while distance keeps the display "text"; the two
            // fields come from different subkeys.
            leg.setDuration(jDuration.optInt("value", 0));

            JSONObject jDistance = jLeg.getJSONObject("distance");
            leg.setDistance(jDistance.optString("text", ""));

            leg.setStart_address(jLeg.optString("start_address"));
            leg.setEnd_address(jLeg.optString("end_address"));

            JSONObject startLocation = jLeg.getJSONObject("start_location");
            leg.setStart_latitude(startLocation.optDouble("lat", 0));
            leg.setStart_longitude(startLocation.optDouble("lng", 0));

            JSONObject endLocation = jLeg.getJSONObject("end_location");
            leg.setEnd_latitude(endLocation.optDouble("lat", 0));
            leg.setEnd_longitude(endLocation.optDouble("lng", 0));
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }
        return leg;
    }

    /**
     * Returns the "destination_addresses" strings in order; a missing key throws, which is caught
     * and gives an empty list.
     */
    public static ArrayList<String> parseDestinationsFromJSON(String json) {
        ArrayList<String> destinations = new ArrayList<>();

        if (json == null || json.equals("") || json.equals("null"))
            return destinations;

        try {
            JSONArray source = new JSONObject(json).getJSONArray("destination_addresses");
            for (int i = 0; i < source.length(); i++) {
                destinations.add(source.optString(i, ""));
            }
        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        return destinations;
    }

    /**
     * Unlike org.json's optString, which gives "" for a missing key and "null" for a JSON null,
     * this returns Java null in both cases and otherwise the value as text.
     */
    public static String optString(JSONObject json, String key) {
        if(json.isNull(key)){
            return null;
        }
        return json.optString(key,null);
    }

    /**
     * Unlike the other parsers, empty or "null" input returns null instead of a default object, so
     * callers must check for null.
     */
    public static MigrationInfo parseMigrationInfoFromJSON(String json) {
        MigrationInfo migrationInfo = null;
        if (json == null || json.equals("") || json.equals("null"))
            return migrationInfo;

        migrationInfo = new MigrationInfo();

        try {
            JSONObject jMigrationInfo = new JSONObject(json);
            migrationInfo.set_setStartOnUTC(getUnixTimestampFromISO(jMigrationInfo.optString("StartOn")));
            migrationInfo.set_frequency(jMigrationInfo.optInt("Frequency"));
            migrationInfo.set_playStoreUrl(jMigrationInfo.optString("PlayStoreUrl"));
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return migrationInfo;
    }

    /**
     * Values stored in a sub-event's parent type: EVENT_LIST when its parent id refers to an event
     * list, SUBEVENT_LIST when it refers to a sub-event list.
     */
    public static class ParentType{
        public static final int EVENT_LIST = 0;
        public static final int SUBEVENT_LIST = 1;
    }
}

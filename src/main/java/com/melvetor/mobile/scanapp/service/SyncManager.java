/*
 * Every public step wraps its body in run, so thrown exceptions come out as a logged false. Fetch
 * steps store server rows only where local rows hold no unsent change. Upload steps all go through
 * sendChanged with a state getter, a call and a save method. sync_connectAgent also fetches
 * missing action centers and their EPI settings before it rechecks the current action center.
 */
package com.melvetor.mobile.scanapp.service;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvetor.mobile.scanapp.constants.EntityState;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AcEpiSetting;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CapacityUnit;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorProperty;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterDatabaseManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.PushNotificationManager;
import com.melvetor.mobile.scanapp.ui.LocalNotificationManager;
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity;
import com.melvetor.mobile.scanapp.ui.views.ReadMessageActivity;

import java.util.ArrayList;

/**
 * The steps SyncManagerWorker runs: fetches from the back end into the database, and uploads of
 * local agent/operator rows whose entity state is not 0 (state 1 is posted, any other put). Each
 * step returns true when nothing failed; an exception counts as a failure.
 */
public class SyncManager {

    private static final String TAG = "SyncManager";

    /**
     * These small interfaces let lambdas throw checked exceptions, which the java.util.function
     * types do not allow.
     */
    private interface Step { boolean run() throws Exception; }
    private interface Send<T> { RESTResponse send(T item) throws Exception; }
    private interface Save<T> { void save(T item, RESTResponse response) throws Exception; }
    private interface State<T> { int get(T item); }

    /**
     * Catches Exception but not Error. The logged message may be null.
     */
    private static boolean run(Step step) {
        try {
            return step.run();
        } catch (Exception ex) {
            Logger.LogError(TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Each changed row is sent on its own; the id the server answers replaces the local one
     * through ActionCenterDatabaseManager, which also sets the row's state back to 0.
     */
    private static <T> boolean sendChanged(ArrayList<T> items, State<T> state, Send<T> send, Save<T> save) {
        // Starts true, so an empty list or one with only unchanged rows counts as success.
        boolean success = true;
        for (T item : items) {
            if (state.get(item) == EntityState.UNCHANGED) continue;
            // A failing row does not stop the loop, so every changed row is tried on each run.
            try {
                RESTResponse response = send.send(item);
                // Save runs only on success. A failed row keeps its entity state and is sent again
                // on the next run.
                if (response.is_successful()) save.save(item, response);
                else success = false;
            } catch (Exception ex) {
                Logger.LogError(TAG, ex.getMessage());
                success = false;
            }
        }
        return success;
    }

    /**
     * Keeps the current action center while its connection is showable; otherwise the first
     * showable one (by order index) becomes current, or none (-1). Returns whether one is current.
     */
    public static boolean selectValidActionCenter(Context context) {
        return run(() -> {
            long current = AcUtils.GetCurrentActionCenterId(context);
            // When the current action center is still showable, nothing is written.
            if (DatabaseManager.init(context).getConnectionAdaptor().getByActionCenterId(current).isShowable()) return true;
            ArrayList<ActionCenter> showable = AcUtils.getShowableActionCenters(context);
            // The list is in order-index order, so index 0 is the first showable one.
            long id = showable.isEmpty() ? -1L : showable.get(0).get_id();
            // The setting is written only when it changes, including a change to -1.
            if (id != current) AcUtils.SetCurrentActionCenter(context, id);
            return id != -1L;
        });
    }

    /**
     * Stores the current operator and the children the server has newer; an operator with local
     * changes not yet sent is left for sync_sendOperators.
     */
    public static boolean sync_getOperator(Context context) {
        return run(() -> {
            RESTResponse response = ActionCenterCallManager.Get_Operator_Call(context, AcUtils.GetCurrentOperatorId());
            if (!response.is_successful()) return false;
            DatabaseManager db = DatabaseManager.init(context);
            Operator operator = ActionCenterParsers.parseOperatorFromJSON_byDateModified(context, response.get_data());
            // Local changes win over the server. The step still returns true when the server copy
            // is skipped.
            if (db.getOperatorAdaptor().get(operator.get_id()).get_entityState() == EntityState.UNCHANGED)
                db.getOperatorAdaptor().add(operator);
            return true;
        });
    }

    /**
     * Server connections overwrite local ones only in entity state 0. Action centers of
     * connections not known locally are fetched, then the current action center is checked.
     */
    public static boolean sync_connectAgent(Context context) {
        return run(() -> {
            long agentId = AcUtils.GetCurrentAgentId_optimized(context);
            RESTResponse response = ActionCenterCallManager.Get_ConnectAgent_Call(context, agentId);
            if (!response.is_successful()) return false;
            DatabaseManager db = DatabaseManager.init(context);
            boolean newActionCenter = false;
            for (Connection connection : ActionCenterParsers.parseConnectionsFromJSON(response.get_data())) {
                Connection local = db.getConnectionAdaptor().get(connection.get_id());
                // An id of -1 from get means the row is not stored. New rows and unchanged rows
                // take the server copy; locally modified ones are kept.
                if (local.get_id() == -1L || local.get_entityState() == EntityState.UNCHANGED) db.getConnectionAdaptor().add(connection);
                // One missing action center is enough to fetch the whole list once, after the
                // loop.
                newActionCenter |= db.getActionCenterAdaptor().get(connection.get_fkActionCenterId()).get_id() == -1L;
            }
            if (newActionCenter) {
                RESTResponse acResponse = ActionCenterCallManager.Get_ActionCenters_Call(context, agentId);
                if (!acResponse.is_successful()) return false;
                for (ActionCenter ac : ActionCenterParsers.parseArrayActionCenterFromJSON(acResponse.get_data()))
                    if (ac.get_id() != -1L) db.getActionCenterAdaptor().add(ac);
                // Settings are fetched for every stored action center, not just the new ones.
                storeAcEpiSettings(context, db.getActionCenterAdaptor().getAll());
            }
            // Its result is ignored, so this step returns true even when no action center is
            // current.
            selectValidActionCenter(context);
            return true;
        });
    }

    /**
     * Stores the EPI settings of these action centers (each under its action center's id, keyed by
     * its code) where ServerValidationEngine reads them; ProcessNotificationLogsWorker keeps them
     * up to date afterwards.
     */
    public static void storeAcEpiSettings(Context context, ArrayList<ActionCenter> actionCenters) {
        ArrayList<AcEpiSetting> settings = new ArrayList<>();
        for (ActionCenter ac : actionCenters) {
            // One call per action center. This method has no run wrapper, so an exception here
            // goes to the caller.
            RESTResponse response = ActionCenterCallManager.Get_Entity(context, "AcEpiSettings", ac.get_id());
            // A failed call drops that action center from the saved list without reporting it.
            if (response.is_successful())
                settings.add(ActionCenterParsers.parseAcEpiSettingFromJSON(response.get_data(), ac.get_code()));
        }
        // The collected list is saved even when some or all calls failed.
        ActionCenterParsers.serializeAndSaveAcEpiSettingsList(context, settings);
    }

    public static boolean sync_getCapacityUnits(Context context) {
        return run(() -> {
            RESTResponse response = ActionCenterCallManager.Get_CapacityUnits_Call(context);
            if (!response.is_successful()) return false;
            for (CapacityUnit unit : ActionCenterParsers.parseCapacityUnitsFromJSON(response.get_data()))
                if (unit.get_id() != -1L) DatabaseManager.init(context).getCapacityUnitAdaptor().add(unit);
            return true;
        });
    }

    /**
     * Asks for the messages after the highest stored id. Like the notification logs, a new
     * message (status 0) is stored as delivered (status 1, entity state 2) for
     * SendMessageStatusWorker, and the user is told.
     */
    public static boolean sync_getMessages(Context context) {
        return run(() -> {
            DatabaseManager db = DatabaseManager.init(context);
            // With no messages stored, lastId stays 0 and the request covers every message.
            long lastId = 0;
            for (Message message : db.getMessagesAdaptor().getAll()) lastId = Math.max(lastId, message.get_id());
            RESTResponse response = ActionCenterCallManager.Get_All_Messages(context, lastId, AcUtils.GetCurrentAgentId_optimized(context));
            if (!response.is_successful()) return false;
            boolean received = false;
            for (Message message : ActionCenterParsers.parseMessageArrayFromJSON(response.get_data())) {
                // Deleted and invalid messages are neither stored nor counted as received.
                if (message.get_id() <= 0 || message.is_deleted()) continue;
                // Unlike RefreshMessages, there is no check against a stored status. Only ids
                // above the highest stored one are requested, so these rows are not expected to
                // exist locally yet.
                if (message.get_status() == 0) {
                    message.set_status(1);
                    message.set_entityState(EntityState.MODIFIED);
                }
                db.getMessagesAdaptor().add(message);
                received = true;
            }
            if (received) {
                context.sendBroadcast(new Intent("UPDATE_PRODUCTION_BADGES"));
                // A notification is posted only when neither message screen is open; the badge
                // broadcast above is sent either way.
                if (!MessagesActivity.active && !ReadMessageActivity.active) LocalNotificationManager.notify_newMessage_extra(context);
            }
            return true;
        });
    }

    /**
     * The agent rows and their photos, licenses, properties, certifications, vehicles and vehicle
     * info below all use the same pattern. All rows are loaded, changed ones are sent one by one,
     * and the matching Save_*_toDB method stores the server's answer.
     */
    public static boolean sync_sendAgent(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentAdaptor().getAll(), Agent::get_entityState,
                item -> ActionCenterCallManager.Send_Agent_Call(context, item), ActionCenterDatabaseManager::Save_Agent_toDB));
    }

    public static boolean sync_sendAgentPhoto(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentPhotoAdaptor().getAll(), AgentPhoto::get_entityState,
                item -> ActionCenterCallManager.Send_AgentPhoto_Call(context, item), ActionCenterDatabaseManager::Save_AgentPhoto_toDB));
    }

    public static boolean sync_sendAgentLicenses(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentLicenseAdaptor().getAll(), AgentLicense::get_entityState,
                item -> ActionCenterCallManager.Send_AgentLicense_Call(context, item), ActionCenterDatabaseManager::Save_AgentLicense_toDB));
    }

    public static boolean sync_sendAgentProperties(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentPropertyAdaptor().getAll(), AgentProperty::get_entityState,
                item -> ActionCenterCallManager.Send_AgentProperty_Call(context, item), ActionCenterDatabaseManager::Save_AgentProperty_toDB));
    }

    public static boolean sync_sendAgentCertifications(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentCertificationAdaptor().getAll(), AgentCertification::get_entityState,
                item -> ActionCenterCallManager.Send_AgentCertification_Call(context, item), ActionCenterDatabaseManager::Save_AgentCertification_toDB));
    }

    public static boolean sync_SendAgentVehicles(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentVehicleAdaptor().getAll(), AgentVehicle::get_entityState,
                item -> ActionCenterCallManager.Send_AgentVehicle_Call(context, item), ActionCenterDatabaseManager::Save_AgentVehicle_toDB));
    }

    public static boolean sync_sendAgentVehicleInfo(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getAgentVehicleInfoAdaptor().getAll(), AgentVehicleInfo::get_entityState,
                item -> ActionCenterCallManager.Send_AgentVehicleInfo_Call(context, item), ActionCenterDatabaseManager::Save_AgentVehicleInfo_toDB));
    }

    /**
     * These are the operator rows sync_getOperator leaves alone. Once sent and saved back at state
     * 0, the next fetch may overwrite them.
     */
    public static boolean sync_sendOperators(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getOperatorAdaptor().getAll(), Operator::get_entityState,
                item -> ActionCenterCallManager.Send_Operator_Call(context, item), ActionCenterDatabaseManager::Save_Operator_toDB));
    }

    public static boolean sync_sendOperatorPhotos(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getOperatorPhotoAdaptor().getAll(), OperatorPhoto::get_entityState,
                item -> ActionCenterCallManager.Send_OperatorPhoto_Call(context, item), ActionCenterDatabaseManager::Save_OperatorPhoto_toDB));
    }

    public static boolean sync_sendOperatorLicenses(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getOperatorLicenseAdaptor().getAll(), OperatorLicense::get_entityState,
                item -> ActionCenterCallManager.Send_OperatorLicense_Call(context, item), ActionCenterDatabaseManager::Save_OperatorLicense_toDB));
    }

    public static boolean sync_sendOperatorProperties(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getOperatorPropertyAdaptor().getAll(), OperatorProperty::get_entityState,
                item -> ActionCenterCallManager.Send_OperatorProperty_Call(context, item), ActionCenterDatabaseManager::Save_OperatorProperty_toDB));
    }

    public static boolean sync_sendOperatorCertifications(Context context) {
        return run(() -> sendChanged(DatabaseManager.init(context).getOperatorCertificationAdaptor().getAll(), OperatorCertification::get_entityState,
                item -> ActionCenterCallManager.Send_OperatorCertification_Call(context, item), ActionCenterDatabaseManager::Save_OperatorCertification_toDB));
    }

    /**
     * Uploads the stored push token while it is still flagged for upload.
     */
    public static boolean sync_tokens(Context context) {
        return run(() -> {
            // With no upload pending, this step succeeds without a call.
            if (!PushNotificationManager.shouldUploadToken(context)) return true;
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString("latest_firebase_token", "");
            if (!ActionCenterCallManager.Send_PushNotificationToken(context, AcUtils.GetCurrentAgentId_optimized(context), token).is_successful()) return false;
            // The flag is cleared only after the server accepts the token, so a failed upload is
            // tried again on the next run.
            PushNotificationManager.set_shouldUploadFirebaseToken(context, false);
            return true;
        });
    }
}

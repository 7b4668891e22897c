/*
 * Reconciles locally stored Action Center records with the ids the server returns after an upload.
 * Each Save method parses an id from the response data. When that id is not -1, it deletes the
 * local row under the object's current id, sets the object's entity state to 0 and its id to the
 * server id, and adds it again through the matching DatabaseManager adaptor. The caller passes in
 * the object it uploaded, and that object is changed in place. Only the operator method also moves
 * child properties and licenses to the new id and updates the current operator held by AcUtils.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorProperty;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;

import java.util.ArrayList;

public class ActionCenterDatabaseManager  {

    /**
     * Example: a local agent with id 5 gets a response whose parsed id is 1234, so row 5 is
     * deleted and the same object is added back with id 1234 and state 0. A parsed id of -1 leaves
     * both the database and the object untouched. Unlike the operator method, no related rows are
     * moved here.
     */
    public static void Save_Agent_toDB(Agent PreviousAgent, RESTResponse response) throws Exception {

        // GET: AGENTS ID
        long newAgentID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        // Only -1 is treated as no id; any other value, including 0, goes ahead with the replace.
        if (newAgentID != -1) {

            //DELETE the PREVIOUS AGENT
            DatabaseManager.Instance().getAgentAdaptor().delete(PreviousAgent.get_id()) ;

            // SAVE NEW AGENT
            PreviousAgent.set_entityState(0) ;
            // This must follow the delete above, which reads get_id(); swapping them would delete
            // by the new id and leave the old row in place.
            PreviousAgent.set_id(newAgentID) ;

            DatabaseManager.Instance().getAgentAdaptor().add(PreviousAgent) ;

        }

    }

    /**
     * Besides the usual delete and re-add, the operator's properties and licenses are read under
     * the old id and re-added pointing at the new id before the operator itself is replaced. The
     * old id is kept in a local because set_id later overwrites it, and both the child lookups and
     * the current-operator check need it. Example: operator 7 becomes 910, so the properties found
     * under 7 get fkOperatorId 910, and if the current operator id was 7 it is switched to this
     * object.
     */
    public static void Save_Operator_toDB(Operator PreviousOperator, RESTResponse response) throws Exception {


        // GET: OPERATOR ID
        long newOperatorID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newOperatorID != -1) {

            // SAVE PROPERTIES AGAIN
            long PreviousOperatorID = PreviousOperator.get_id() ;
            // The lookup must use PreviousOperatorID, because after set_id below get_id() returns
            // the new id instead.
            ArrayList<OperatorProperty> operatorProperty_List = DatabaseManager.Instance().getOperatorPropertyAdaptor().getAllByOperatorId(PreviousOperatorID) ;
            for (OperatorProperty property : operatorProperty_List) {
                // Only the foreign key is changed; the property's own id is left as it was read.
                property.set_fkOperatorId(newOperatorID) ;
                DatabaseManager.Instance().getOperatorPropertyAdaptor().add(property) ;
            }

            // SAVE LICENSES AGAIN
            ArrayList<OperatorLicense> operatorLicense_List = DatabaseManager.Instance().getOperatorLicenseAdaptor().getAllByOperatorId(PreviousOperatorID) ;
            for (OperatorLicense _operatorLicense : operatorLicense_List) {
                _operatorLicense.set_fkOperatorId(newOperatorID) ;
                DatabaseManager.Instance().getOperatorLicenseAdaptor().add(_operatorLicense) ;
            }


            //DELETE the PREVIOUS OPERATOR
            DatabaseManager.Instance().getOperatorAdaptor().delete(PreviousOperator.get_id()) ;

            // SAVE NEW OPERATOR
            PreviousOperator.set_entityState(0) ;
            // This is set after the delete above, which still needs get_id() to return the old
            // row's id.
            PreviousOperator.set_id(newOperatorID) ;
            DatabaseManager.Instance().getOperatorAdaptor().add(PreviousOperator) ;

            // UPDATE CURRENT OPERATOR
            if (AcUtils.GetCurrentOperatorId() == PreviousOperatorID) {
                AcUtils.SetCurrentOperatorId(PreviousOperator);
            }


        }

    }

    /**
     * Like the other methods, the photo is deleted under its old id and re-added under the server
     * id with entity state 0.
     */
    public static void Save_OperatorPhoto_toDB(OperatorPhoto PreviousOperatorPhoto, RESTResponse response) throws Exception {

        // GET: OPERATOR PHOTO ID
        long newOperatorPhotoID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newOperatorPhotoID != -1) {

            //DELETE the PREVIOUS OPERATOR PHOTO
            DatabaseManager.Instance().getOperatorPhotoAdaptor().delete(PreviousOperatorPhoto.get_id()) ;

            // SAVE NEW OPERATOR PHOTO
            PreviousOperatorPhoto.set_entityState(0);
            PreviousOperatorPhoto.set_id(newOperatorPhotoID) ;
            DatabaseManager.Instance().getOperatorPhotoAdaptor().add(PreviousOperatorPhoto) ;

        }

    }

    /**
     * Same flow written with an early return: a parsed id of -1 exits before any delete, so the
     * license row keeps its old id and state.
     */
    public static void Save_OperatorLicense_toDB(OperatorLicense PreviousOperatorLicense, RESTResponse response) throws Exception {


        // GET: OPERATOR LICENSE
        long newOperatorLicenseID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newOperatorLicenseID == -1) { return; }

            //DELETE the PREVIOUS OPERATOR LICENSE
        DatabaseManager.Instance().getOperatorLicenseAdaptor().delete(PreviousOperatorLicense.get_id()) ;

        // SAVE NEW OPERATOR LICENSE
        PreviousOperatorLicense.set_entityState(0) ;
        PreviousOperatorLicense.set_id(newOperatorLicenseID) ;
        DatabaseManager.Instance().getOperatorLicenseAdaptor().add(PreviousOperatorLicense);

    }

    /**
     * The photo is deleted under its existing id and re-added under the parsed server id.
     */
    public static void Save_AgentPhoto_toDB(AgentPhoto PreviousAgentPhoto, RESTResponse response) throws Exception {

        // GET: AGENT PHOTO ID
        long newAgentPhotoID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentPhotoID != -1) {

            //DELETE the PREVIOUS AGENT PHOTO
            DatabaseManager.Instance().getAgentPhotoAdaptor().delete(PreviousAgentPhoto.get_id()) ;

            // SAVE NEW AGENT PHOTO
            PreviousAgentPhoto.set_entityState(0);
            PreviousAgentPhoto.set_id(newAgentPhotoID) ;
            DatabaseManager.Instance().getAgentPhotoAdaptor().add(PreviousAgentPhoto) ;

        }

    }

    /**
     * Only the license's id and entity state are changed; no other fields of the object are
     * touched before it is re-added.
     */
    public static void Save_AgentLicense_toDB(AgentLicense PreviousAgentLicense, RESTResponse response) throws Exception {

        // GET: AGENT LICENSE ID
        long newAgentLicenseID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentLicenseID != -1) {

            //DELETE the PREVIOUS AGENT LICENSE
            DatabaseManager.Instance().getAgentLicenseAdaptor().delete(PreviousAgentLicense.get_id()) ;

            // SAVE NEW AGENT LICENSE
            PreviousAgentLicense.set_entityState(0) ;
            PreviousAgentLicense.set_id(newAgentLicenseID) ;
            DatabaseManager.Instance().getAgentLicenseAdaptor().add(PreviousAgentLicense);


        }

    }

    /**
     * This and the methods below repeat the agent flow for one entity type each and differ only in
     * the adaptor used, so a change to the pattern has to be made in every one of them.
     */
    public static void Save_AgentProperty_toDB(AgentProperty PreviousAgentProperty, RESTResponse response) throws Exception {

        // GET: AGENT PROPERTY ID
        long newAgentPropertyID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentPropertyID != -1) {

            // DELETE PREVIOUS PROPERTY
            DatabaseManager.Instance().getAgentPropertyAdaptor().delete(PreviousAgentProperty.get_id()) ;

            // SAVE NEW PROPERTY
            PreviousAgentProperty.set_entityState(0);
            PreviousAgentProperty.set_id(newAgentPropertyID) ;
            DatabaseManager.Instance().getAgentPropertyAdaptor().add(PreviousAgentProperty) ;

        }

    }

    /**
     * Handles a single operator property; when an operator itself is saved, its properties are
     * moved to the new operator id by Save_Operator_toDB rather than through this method.
     */
    public static void Save_OperatorProperty_toDB(OperatorProperty PreviousOperatorProperty, RESTResponse response) throws Exception {

        // GET: OPERATOR PROPERTY ID
        long newOperatorPropertyID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newOperatorPropertyID != -1) {

            // DELETE PREVIOUS PROPERTY
            DatabaseManager.Instance().getOperatorPropertyAdaptor().delete(PreviousOperatorProperty.get_id()) ;

            // SAVE NEW PROPERTY
            PreviousOperatorProperty.set_entityState(0);
            PreviousOperatorProperty.set_id(newOperatorPropertyID) ;
            DatabaseManager.Instance().getOperatorPropertyAdaptor().add(PreviousOperatorProperty) ;

        }

    }

    /**
     * Save_Operator_toDB moves only properties and licenses, so certifications are updated only
     * when this method is called for them.
     */
    public static void Save_OperatorCertification_toDB(OperatorCertification PreviousOperatorCertification, RESTResponse response) throws Exception {

        // GET: OPERATOR Certification ID
        long newOperatorCertificationID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newOperatorCertificationID != -1) {

            // DELETE PREVIOUS CERTIFICATION
            DatabaseManager.Instance().getOperatorCertificationAdaptor().delete(PreviousOperatorCertification.get_id()) ;

            // SAVE NEW CERTIFICATION
            PreviousOperatorCertification.set_entityState(0);
            PreviousOperatorCertification.set_id(newOperatorCertificationID) ;
            DatabaseManager.Instance().getOperatorCertificationAdaptor().add(PreviousOperatorCertification) ;

        }

    }

    public static void Save_AgentCertification_toDB(AgentCertification PreviousAgentCertification, RESTResponse response) throws Exception {

        // GET: AGENT Certification ID
        long newAgentCertificationID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentCertificationID != -1) {

            // DELETE PREVIOUS CERTIFICATION
            DatabaseManager.Instance().getAgentCertificationAdaptor().delete(PreviousAgentCertification.get_id()) ;

            // SAVE NEW CERTIFICATION
            PreviousAgentCertification.set_entityState(0);
            PreviousAgentCertification.set_id(newAgentCertificationID) ;
            DatabaseManager.Instance().getAgentCertificationAdaptor().add(PreviousAgentCertification) ;

        }

    }

    /**
     * Vehicle info and vehicles go through separate adaptors, so each needs its own call with its
     * own server response.
     */
    public static void Save_AgentVehicleInfo_toDB(AgentVehicleInfo PreviousAgentVehicleInfo, RESTResponse response) throws Exception {

        // GET: AGENT Vehicle Info ID
        long newAgentVehicleInfoID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentVehicleInfoID != -1) {

            // DELETE PREVIOUS VEHICLE INFO
            DatabaseManager.Instance().getAgentVehicleInfoAdaptor().delete(PreviousAgentVehicleInfo.get_id()) ;

            // SAVE NEW VEHICLE INFO
            PreviousAgentVehicleInfo.set_entityState(0);
            PreviousAgentVehicleInfo.set_id(newAgentVehicleInfoID) ;
            DatabaseManager.Instance().getAgentVehicleInfoAdaptor().add(PreviousAgentVehicleInfo);

        }

    }

    /**
     * The delete uses the vehicle's id from before set_id; a parsed id of -1 leaves the row as it
     * was.
     */
    public static void Save_AgentVehicle_toDB(AgentVehicle PreviousAgentVehicle, RESTResponse response) throws Exception {

        // GET: AGENT Vehicle ID
        long newAgentVehicleID = ActionCenterParsers.parseIdFromJSON(response.get_data()) ;

        if (newAgentVehicleID != -1) {

            // DELETE PREVIOUS VEHICLE
            DatabaseManager.Instance().getAgentVehicleAdaptor().delete(PreviousAgentVehicle.get_id());

            // SAVE NEW VEHICLE
            PreviousAgentVehicle.set_entityState(0);
            PreviousAgentVehicle.set_id(newAgentVehicleID) ;
            DatabaseManager.Instance().getAgentVehicleAdaptor().add(PreviousAgentVehicle);

        }

    }


}

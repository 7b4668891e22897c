/*
 * Builds and sends REST requests to the action center web service. Each static method fills a new
 * CallOperation with a controller, then either a standard action (Get, Post, Put) or a custom
 * action, and usually a query string. It hands the operation to a new ActionCenterMobileService
 * with a body string (empty for most lookups) and returns the RESTResponse unchanged. The entity
 * Send_* methods pick Post for entity state 1 and Put otherwise, with the body built by an
 * ActionCenterParsers serializer. RegisterEvent builds a nested JSON event document from a
 * MobilePackage. The class has no fields, so calls share no state and need no particular order.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.content.Context;
import android.util.Base64;

import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicleInfo;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.CallOperation;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorLicense;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorPhoto;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorProperty;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.ws.ActionCenterMobileService;
import com.melvetor.mobile.scanapp.ui.views.MeasurementsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is a static request builder; callers get the server's answer back as a RESTResponse
 * and must read its content themselves.
 */
public class ActionCenterCallManager {
	
	/**
	 * Fetches one operator by numeric id and asks the server to embed its child records through
	 * the types list. For example, operator_id 12 gives the query
	 * Id=12&types=OperatorPhoto,OperatorProperty,OperatorLicense,OperatorCertification.
	 */
	public static RESTResponse Get_Operator_Call(Context context, long operator_id){
		CallOperation call = new CallOperation();
		call.set_controller("Operator");
		call.set_action("Get");
		
		String query = "";
		query = "Id=" + String.valueOf(operator_id);
		query += "&types=" + "OperatorPhoto,OperatorProperty,OperatorLicense,OperatorCertification";
		call.set_queryParameters(query);
				
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");
		return response;
	}
	
	public static RESTResponse Get_Agent_Call(Context context, String key) 
	{		
		// The key is URL-encoded so that characters such as &, = or + cannot split or alter the
		// query. If UTF-8 were unsupported, the exception is only printed and the raw key is used.
		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_action("Get");
		
		String query = "";
		// The agent is found by this device's id plus the key, and six child types are requested.
		// For example, key "a+b" becomes Key=a%2Bb in the query.
		query = "deviceId=" + Utils.DeviceID(context) + "&Key=" + key;
		String types = "AgentVehicle,AgentVehicleInfo,AgentCertification,AgentProperty,AgentPhoto,AgentLicense";
		types = "&types=" + types;
		query += types;
		call.set_queryParameters(query);
		
 		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

    /**
     * Looks the agent up by id alone, so no device id and no types list are sent.
     */
    public static RESTResponse Get_Agent_by_id(Context context, long id){
        CallOperation call = new CallOperation();
        call.set_controller("Agent");
        call.set_action("Get");

        String query = "";
        query = "id=" + id;

        call.set_queryParameters(query);

        ActionCenterMobileService rw = new ActionCenterMobileService(context);
        RESTResponse response = rw.callServer(call, "");
        return response;
    }
	
	/**
	 * Same device-and-key lookup as Get_Agent_Call, but the caller supplies the types segment.
	 */
	public static RESTResponse Get_Agent_Call_types(Context context, String key, String types) 
	{		
		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_action("Get");
		
		String query = "";
		query = "deviceId=" + Utils.DeviceID(context) + "&Key=" + key;
		// types is joined directly after the encoded key with no separator added, so it must carry
		// its own leading &. For example, "&types=AgentPhoto" yields ...&Key=k&types=AgentPhoto.
		query += types;
		call.set_queryParameters(query);
		
 		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}
	
	/**
	 * Operator lookup where the caller chooses which child types to embed. As in the agent
	 * variant, the types string is appended right after the id and needs its own leading &.
	 */
	public static RESTResponse Get_Operator_Call_types(Context context, long operatorId, String types) {
		
		CallOperation call = new CallOperation();
		call.set_controller("Operator");
		call.set_action("Get");
		
		String query = "";
		query = "Id=" + String.valueOf(operatorId);
		query += types;
		call.set_queryParameters(query);
		
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}	
	
	//http://ip/WebService/api/Connection/AgentInvited?key=aaaaa
	public static RESTResponse Get_IsAgentInvited_Call(Context context, String key) 
	{			
		// The key is URL-encoded the same way as in the agent lookups. The controller string
		// already holds the path segment AgentInvited, and no separate action is set.
		try 
		{
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		CallOperation call = new CallOperation();
		call.set_controller("Connection/AgentInvited");			
		String query = "";
		query = "key=" + key;
		call.set_queryParameters(query);			
			
			ActionCenterMobileService rw = new ActionCenterMobileService(context);
			RESTResponse response = rw.callServer(call, "");
			
			return response;
	}
	
	// http://ip/actioncenter/api/CapacityUnit/GetAll
	public static RESTResponse Get_CapacityUnits_Call(Context context){
		
		// Takes no parameters. The controller string carries the full GetAll path, and the body is
		// empty.
		CallOperation call = new CallOperation();
		call.set_controller("CapacityUnit/GetAll");
		
		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}
	
	public static RESTResponse Get_Connections_Call(Context context, long agentId) 
	{		
		// Lists the connections of one agent. For example, agentId 7 gives the query agentId=7.
		CallOperation call = new CallOperation();
		call.set_controller("Connection/GetAllByAgentId");
		String query = "";
		query += "agentId=" + agentId;
		call.set_queryParameters(query);
		
 		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}
	
	//http://ip/WebService/api/Agent/GetActionCenters?id=1&types=Vehicle,VehicleInfo
	public static RESTResponse Get_ActionCenters_Call(Context context, long id) {

		// Requests the agent's action centers together with twelve dependent types in one
		// response, so the caller gets vehicles, events, sub-events, themes and barcode rules
		// without further calls.
		CallOperation call = new CallOperation();
		call.set_controller("Agent/GetActionCenters");
		String query = "";
		query += "id=" + id;
		//Get all the required dependencies too
		query += "&types=Vehicle,VehicleInfo,DriverCertification,Event,EventList,SubEvent,SubEventList,CustomProperty,DriverLicense,Theme,BarcodeRule,BarcodeAlert";
		// The query is id=<id> followed by the fixed types list, for example
		// id=1&types=Vehicle,VehicleInfo,...,BarcodeAlert.
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//http://ip/WebService/api/Agent/GetActionCenters?id=3
	public static RESTResponse Get_ActionCenters_NoTypes_Call(Context context, long id) {

		// Same endpoint as Get_ActionCenters_Call but without a types list, so only the action
		// centers themselves are asked for.
		CallOperation call = new CallOperation();
		call.set_controller("Agent/GetActionCenters");
		String query = "";
		query += "id=" + id;
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//http://ip/WebService/api/Agent/GetActionCenters?id=1&types=Event,EventList,SubEvent,SubEventList
	public static RESTResponse Get_ActionCenters_EventsOnly_Call(Context context, long id) {

		// Same endpoint again, limited to the four event-related types. This is the lighter call
		// when only event and sub-event lists need refreshing.
		CallOperation call = new CallOperation();
		call.set_controller("Agent/GetActionCenters");
		String query = "";
		query += "id=" + id;
		query += "&types=Event,EventList,SubEvent,SubEventList";
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//http://ip/WebService/api/ActionCenter/Get?id=1 followed by the given types parameter
	public static RESTResponse Get_Specific_ActionCenter_Call(Context context,long ac_id, String Types) {

		// Fetches a single action center by id. Types is appended directly after the id and must
		// begin with its own &, for example "&types=Theme".
		CallOperation call = new CallOperation();
		call.set_controller("ActionCenter");
		String query = "";
		query = "id=" + ac_id;
		query += Types;
		call.set_queryParameters(query);
		// The action is set after the query, which is harmless because the operation is only read
		// when callServer runs below.
		call.set_action("Get");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//http://ip/WebService/api/Agent/Connect?id=2
	public static RESTResponse Get_ConnectAgent_Call(Context context, long Agent_id) {

		// Connects the agent with the given id; the request has no body.
		CallOperation call = new CallOperation();
		call.set_controller("Agent/Connect");
		String query = "";
		query = "id=" + Agent_id;
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	/**
	 * Creates or updates an agent depending on its entity state.
	 */
	public static RESTResponse Send_Agent_Call(Context context, Agent agent) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		// Entity state 1 selects Post; every other value, including 0 or negative states, falls to
		// Put.
		if (agent.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		// The body is the agent serialized to JSON by ActionCenterParsers, which also receives the
		// context.
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentToJSON(context, agent));
		return response;
	}
	
	/**
	 * Creates or updates one agent property, using the same state-1-means-Post rule and a
	 * context-aware serializer.
	 */
	public static RESTResponse Send_AgentProperty_Call(Context context, AgentProperty property) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (property.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentProperty");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentPropertyToJSON(context,property));
		return response;
	}
	/**
	 * Creates or updates an agent license. Post is used for state 1 and Put for any other state.
	 */
	public static RESTResponse Send_AgentLicense_Call(Context context, AgentLicense license) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (license.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentLicense");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentLicenseToJSON(context,license));
		return response;
	}
	/**
	 * Creates or updates an agent photo. The serializer receives the context together with the
	 * photo.
	 */
	public static RESTResponse Send_AgentPhoto_Call(Context context, AgentPhoto photo) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (photo.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentPhoto");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentPhotoToJSON(context,photo));
		return response;
	}
	
	/**
	 * Creates or updates an agent vehicle with the same Post/Put choice.
	 */
	public static RESTResponse Send_AgentVehicle_Call(Context context, AgentVehicle vehicle) {

		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (vehicle.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentVehicle");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		// Unlike the property, license and photo serializers, this one is called without a
		// context.
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentVehicleToJSON(vehicle));
		return response;
	}

	//http://ip/WebService/api/AgentVehicle/Capacity?id=1&capacity=10
	public static RESTResponse Send_Capacity_Call(Context context, AgentVehicle agentVehicle) {

		// Updates only the capacity of an existing vehicle, through query parameters rather than a
		// JSON body.
		CallOperation call = new CallOperation();
		call.set_controller("AgentVehicle/Capacity");
		String query = "";
		// Both values come from the vehicle object. For example, id 1 and capacity 10 give
		// id=1&capacity=10.
		query = "id=" + agentVehicle.get_id();
		query += "&capacity=" + agentVehicle.get_capacity();
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	/**
	 * Creates or updates vehicle info; its serializer also takes no context.
	 */
	public static RESTResponse Send_AgentVehicleInfo_Call(Context context, AgentVehicleInfo agentVehicleInfo) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (agentVehicleInfo.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentVehicleInfo");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentVehicleInfoToJSON(agentVehicleInfo));
		return response;
	}
	
	/**
	 * Creates or updates an operator and tags the request with the current agent's id.
	 */
	public static RESTResponse Send_Operator_Call(Context context, Operator operator) {
		 
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";
		if (operator.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("Operator");
		call.set_action(methodCall); 		
		// If looking up the current agent id throws, the exception is only printed. The request
		// still goes out without any query parameters set on the operation.
		try {
			String query = "";
			// The agent id comes from AcUtils rather than from the operator object, so it reflects
			// whichever agent the app currently holds.
			long agentId = AcUtils.GetCurrentAgentId_optimized(context);
			query += "agentId=" + agentId;
			call.set_queryParameters(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeOperatorToJSON(operator));
		return response;
	}

	/**
	 * Creates or updates an operator photo, choosing Post for state 1 and Put otherwise.
	 */
	public static RESTResponse Send_OperatorPhoto_Call(Context context, OperatorPhoto photo) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (photo.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("OperatorPhoto");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeOperatorPhotoToJSON(context,photo));
		return response;
	}
	/**
	 * Creates or updates an operator license with the same state rule and a context-aware
	 * serializer.
	 */
	public static RESTResponse Send_OperatorLicense_Call(Context context, OperatorLicense license) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (license.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("OperatorLicense");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeOperatorLicenseToJSON(context,license));
		return response;
	}
	/**
	 * Creates or updates an operator property. The state check is the same as for the other entity
	 * senders.
	 */
	public static RESTResponse Send_OperatorProperty_Call(Context context, OperatorProperty property) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (property.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("OperatorProperty");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeOperatorPropertyToJSON(context,property));
		return response;
	}
	/**
	 * Creates or updates an operator certification.
	 */
	public static RESTResponse Send_OperatorCertification_Call(Context context, OperatorCertification certification) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (certification.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("OperatorCertification");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeOperatorCertificationToJSON(context,certification));
		return response;
	}
	/**
	 * Creates or updates an agent certification. This is the agent-side counterpart of the
	 * operator certification sender above.
	 */
	public static RESTResponse Send_AgentCertification_Call(Context context, AgentCertification certification) 
	{
		//Determine the correct call: entity state 1 is a new entity
		String methodCall = "";

		if (certification.get_entityState() == 1)
			methodCall = "Post";
		else
			methodCall = "Put";

		CallOperation call = new CallOperation();
		call.set_controller("AgentCertification");
		call.set_action(methodCall); 
		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, ActionCenterParsers.serializeAgentCertificationToJSON(context,certification));
		return response;
	}
	
	/**
	 * Serializes one scanned event and posts it to the RegisterEvent controller. The root JSON
	 * holds device and package data plus an Event object with photos, location, packages,
	 * measurements, sub-events and extra data. Returns the server response, or an empty
	 * RESTResponse if building the JSON fails.
	 */
	public static RESTResponse RegisterEvent(Context context,MobilePackage data, byte[] photoData,  boolean saveEpi)
	{
		// Only JSONException is caught below. Other runtime exceptions raised while reading the
		// package leave this method to the caller.
		try{
			JSONObject rootObject = new JSONObject();
			
			//General Package info
			rootObject.put("AppVersion", Utils.AppVersionName(context));
			// DeviceID identifies this handset. Password is sent as an empty string.
			rootObject.put("DeviceID", Utils.DeviceID(context));
			rootObject.put("EPINumber", data.get_epiNumber());
			rootObject.put("Password", "");
			
			//Check to ensure no invalid values are passed
			if (data.get_agentId() != -1 && data.get_agentId() !=0)
				rootObject.put("AgentId", data.get_agentId());
			else
				rootObject.put("AgentId", null);
			
			// An id of -1 or 0 counts as unset. Putting null with org.json removes the key, so
			// unset ids are left out of the body rather than sent as null.
			if (data.get_currentOperatorId() != -1 && data.get_currentOperatorId() !=0)
				rootObject.put("CurrentOperatorId", data.get_currentOperatorId());
			else
				rootObject.put("CurrentOperatorId", null);
			
			// Same unset rule for the action center id. A negative id other than -1 still passes
			// this check and is sent.
			if (data.get_actionCenterId() != -1 && data.get_actionCenterId() !=0)
				rootObject.put("ActionCenterId", data.get_actionCenterId());
			else
				rootObject.put("ActionCenterId", null);
			
			//Container info
			if (data.get_containerId() != null && !data.get_containerId().equals(""))
				rootObject.put("ContainerId", data.get_containerId());
			else
				rootObject.put("ContainerId", null);
			
			// Container fields treat null and the empty string alike as absent.
			if (data.get_containerTag() != null && !data.get_containerTag().equals(""))
				rootObject.put("ContainerTag", data.get_containerTag());
			else
				rootObject.put("ContainerTag", null);
			
			// The template tag follows the same null-or-empty rule as the container id and tag.
			if (data.get_containerTemplateTag() != null && !data.get_containerTemplateTag().equals(""))
				rootObject.put("ContainerTemplateTag", data.get_containerTemplateTag());
			else
				rootObject.put("ContainerTemplateTag", null);
			
		
			
			//Event Info
			JSONObject event = new JSONObject();	
			// A positive event code on the package wins; otherwise the code of the attached event
			// is used. For example, event_code 0 and an event with code 15 sends Id 15.
			event.put("Id", data.get_event_code()> 0 ? data.get_event_code(): data.get_event().get_code());
			// The event time is the package date in milliseconds since the epoch, converted to an
			// ISO string by Utils.
			event.put("UTCTimestamp", Utils.getCompatibilityISOFromUnix( data.get_date().getTime()));
			// The signature image is Base64 encoded with NO_WRAP, so the string has no line
			// breaks. An empty image sends "".
			event.put("Signature", data.get_signature().get_image().length > 0 ? Base64.encodeToString(data.get_signature().get_image(),Base64.NO_WRAP):"");
			event.put("SignatureName",data.get_signature().get_name().length() > 0 ? data.get_signature().get_name():"");
			// A null or empty comment is sent as "" instead of being omitted.
			event.put("Comment", data.get_comments() !=null && data.get_comments().length() > 0 ? data.get_comments() : "");
			
			//Photo
			JSONArray photos = new JSONArray();
			// A photo object is added only for non-empty bytes, paired with the package's image
			// tokens. Otherwise Photos is an empty array.
			if (photoData != null && photoData.length > 0){
				JSONObject jPhoto = new JSONObject();
				jPhoto.put("Value",  Base64.encodeToString(photoData,Base64.NO_WRAP));
				jPhoto.put("Token", data.get_imageTokens());
				photos.put(jPhoto);
			}
			event.put("Photos", photos);
			
			
			//GeoLocation Info
			JSONObject jLocation = new JSONObject();
			// UTCTimestamp uses the location fix time, while DateCreated below uses the package
			// date through a different ActionCenterParsers formatter.
			jLocation.put("UTCTimestamp", Utils.getCompatibilityISOFromUnix((long)data.get_locationDate()));
			jLocation.put("Lat", data.get_latitude());
			jLocation.put("Long",data.get_longitude());
			jLocation.put("Accuracy",data.get_locationAccuracy());
			// Any direction that is not positive is replaced by -1. For example, 0 is sent as -1
			// and 90 is sent as 90.
			jLocation.put("Direction",data.get_locationDirection() > 0 ? data.get_locationDirection() : -1);
			jLocation.put("Speed", data.get_locationSpeed());
			jLocation.put("DateCreated", ActionCenterParsers.getISOACTimeFromUnixTimestamp(data.get_date().getTime()));
			
			event.put("Location", jLocation);
			
			//Packages
			//First let's check if we have a json string that is an array. if so , then include it. Else ( String ) , use legacy way of spitting packages too objects
			JSONObject pack = new JSONObject();
			// A JSON array string is re-parsed and sent as "Packages" as it is. Any other value
			// falls back to one {"Barcode": n} object per entry of get_packageNumbers(). If the
			// text cannot be tokenized, the same legacy fallback is used.
			Object json = null;
			// The tokenizer reads only the first JSON value. Its type decides the branch below,
			// and a parse failure counts as "not an array".
			try {
				json = new JSONTokener(data.get_jsonPackageNumbers()).nextValue();
			} catch (JSONException tokenEx) {
				json = null;
			}
			// All three tests must hold. For example, [{"Barcode":"A1"}] is sent as that array,
			// while the text A1 tokenizes to a string and takes the legacy loop.
			if(data.get_jsonPackageNumbers().startsWith("[") && data.get_jsonPackageNumbers().endsWith("]")  && json instanceof JSONArray){
				// The text is parsed again into a new JSONArray; the tokenized value is used only
				// for the type check.
				pack.put("Packages", new JSONArray(data.get_jsonPackageNumbers() ));
			}else{
				// Legacy path: each package number becomes {"Barcode": number}. An empty list
				// gives an empty Packages array.
				JSONArray packArr = new JSONArray();
				for(String packNum : data.get_packageNumbers() )
				{
					JSONObject jo = new JSONObject(); //TODO: Check if there are any other fields available
					jo.put("Barcode", packNum);
					packArr.put(jo);
				}
				pack.put("Packages", packArr);
			}

			// Collects four Key/Value pairs for weight, height, width and length, in that order.
			JSONArray arrPack = new JSONArray();
			
			// A measurement may be stored as "value;unit". When the split yields two or more
			// parts, the value is converted from that unit to grams. A string with no ";" is
			// passed on unchanged.
			String weight = data.get_weight();
			String [] params = weight.split(";");
			if (params.length > 1)
				weight = MeasurementsActivity.convertUnit(params[0], params[1], "g");
			
			JSONObject propWeight = new JSONObject();
			propWeight.put("Key", "WeightG");
			// The Value field holds the result of AcUtils.roundNumber applied to the possibly
			// converted weight string.
			propWeight.put("Value", AcUtils.roundNumber(weight));
			arrPack.put(propWeight);
			
			// Height, width and length follow the weight pattern but convert to millimetres. The
			// keys carry the unit suffix MM to match.
			String height = data.get_height();
			params = height.split(";");
			if (params.length > 1)
				height = MeasurementsActivity.convertUnit(params[0], params[1], "mm");
			
			JSONObject propHeight = new JSONObject();
			propHeight.put("Key", "HeightMM");
			propHeight.put("Value",  AcUtils.roundNumber(height));
			arrPack.put(propHeight);
			
			String width = data.get_width();
			params = width.split(";");
			if (params.length > 1)
				width = MeasurementsActivity.convertUnit(params[0], params[1], "mm");
			
			JSONObject propWidth = new JSONObject();
			propWidth.put("Key", "WidthMM");
			propWidth.put("Value",  AcUtils.roundNumber(width));
			arrPack.put(propWidth);
			
			String length = data.get_length();
			params = length.split(";");
			if (params.length > 1)
				length = MeasurementsActivity.convertUnit(params[0], params[1], "mm");
			
			JSONObject propLength = new JSONObject();
			propLength.put("Key", "LengthMM");
			propLength.put("Value",  AcUtils.roundNumber(length));
			arrPack.put(propLength);
			
			// Properties sits beside Packages inside PackagesData, and the whole object becomes
			// the event's PackagesData.
			pack.put("Properties", arrPack);
			event.put("PackagesData", pack);
			
			//Sub-Events
			//Only send sub-events if they exist! If not include and empty array! [] not NULL!
			JSONArray subevents = new JSONArray();
			
			// Utils.AddSubEventsToJSONArray replaces the empty array only when at least one
			// sub-event is selected.
			if (data.get_selectedSubEvents() != null && data.get_selectedSubEvents().size() > 0){
				//Add them.
				subevents = Utils.AddSubEventsToJSONArray(context,data);
			}
			
			event.put("SubEvents", subevents);
			
			//Extra Data: none is sent, only an empty array
			JSONArray extData = new JSONArray();
			event.put("ExtraData", extData);
			
			rootObject.put("Event", event);
			
			// This is the only call in the class that sets a content type, here "scanapp/json".
			CallOperation call = new CallOperation();
			call.set_controller("RegisterEvent");
			call.set_contentType("scanapp/json");
			String queryParams = "";
			// Ids go into the query only when positive, and & is added only after an earlier
			// parameter. For example, agent 7, operator 0, action center 3 and saveEpi false give
			// AgentId=7&ActionCenterId=3&save=false.
			if(data.get_agentId() > 0) queryParams +=  "AgentId=" +data.get_agentId();
			if(data.get_currentOperatorId() > 0)  queryParams +=  (queryParams.length() > 0 ? "&":"") + "CurrentOperatorId=" + data.get_currentOperatorId();
			if(data.get_actionCenterId() > 0) queryParams +=  (queryParams.length() > 0 ? "&":"") + "ActionCenterId=" + data.get_actionCenterId();
			// save=false is sent only when saveEpi is false. When it is true, no save parameter
			// appears.
			if(!saveEpi) queryParams +=  (queryParams.length() > 0 ? "&":"") + "save=false";
			call.set_queryParameters(queryParams);
			
			ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
			// The whole root object is sent as the body string.
			RESTResponse response = rw.callServer(call, rootObject.toString());
			return response;
			
			
		}catch(JSONException jex)
		{
			// Only the exception message is logged, under the RegisterEvent tag, and execution
			// falls through to the empty response.
			Logger.LogDebug("RegisterEvent", jex.getMessage());
		}
		
		// No request is sent on this path. Callers receive a RESTResponse from the default
		// constructor.
		return new RESTResponse();	
	}
	
	// Method for disconnecting Agent from Action Center
	public static RESTResponse Disconnect_Agent_Call(Context context, long ac_id) throws Exception{

		// Disconnect is a custom action on the Agent controller, not a standard one. The declared
		// Exception lets failures of the agent id lookup reach the caller, unlike
		// Send_Operator_Call, which swallows them.
		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_customAction("Disconnect");
		String query = "";
		// The agent comes from AcUtils, and the action center from the argument. For example,
		// agent 4 and ac_id 2 give id=4&actionCenterId=2.
		long agent_id = AcUtils.GetCurrentAgentId_optimized(context);
		query = "id=" + agent_id+ "&actionCenterId=" + ac_id;
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	// Method for reconnecting Agent to Action Center after his disconnection
	public static RESTResponse Reconnect_Agent_Call(Context context, long ac_id) throws Exception{

		// Mirror of Disconnect_Agent_Call with the Reconnect custom action. It builds the same
		// query from the current agent id.
		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_customAction("Reconnect");
		String query = "";
		long agent_id = AcUtils.GetCurrentAgentId_optimized(context);
		query = "id=" + agent_id+ "&actionCenterId=" + ac_id;
		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	public static RESTResponse Get_EventsTemplate_Call(Context context, String fields)
	{

		// Lists event templates with their TemplateItem children.
		CallOperation call = new CallOperation();
		call.set_controller("EventsTemplate/GetList");
		String query = "";
		// fields is concatenated directly after "types=TemplateItem". A leading comma extends the
		// types list, for example ",Foo" gives types=TemplateItem,Foo, and a leading & starts a
		// new parameter.
		query = "types=TemplateItem" + fields;

		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	public static RESTResponse Send_PushNotificationToken(Context context, long agentId, String token)
	{

		// Registers a push token for an agent. Both values travel in the query, for example
		// id=7&value=<token>, and the body is empty.
		CallOperation call = new CallOperation();
		call.set_controller("Agent/RegisterPushToken");
		String query = "";
		query = "id=" + agentId;
		query += "&value=" + token;

		call.set_queryParameters(query);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	public static RESTResponse Get_NotificationsList(Context context,String postParams){

		// Uses the standard Get action but still passes postParams as the body, so the filter
		// criteria travel in the request body rather than the query.
		CallOperation call = new CallOperation();
		call.set_action("Get");
		call.set_controller("NotificationsLog");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, postParams);		
		return response;

	}

	public static RESTResponse Get_All_NotificationsLogs(Context context,String postParams){

		// Same controller as Get_NotificationsList, but with the custom GetAll action; the
		// caller's string is again the body.
		CallOperation call = new CallOperation();
		call.set_customAction("GetAll");
		call.set_controller("NotificationsLog");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, postParams);		
		return response;

	}

	public static RESTResponse Get_Entity(Context context,String entityName ,long id ){

		// Generic fetch. The controller is whatever entity name the caller passes, for example
		// "Language" with id 5 gives Language, Get, Id=5.
		CallOperation call = new CallOperation();
		call.set_action("Get");
		call.set_controller(entityName);
		String queryParam = "Id=" + String.valueOf(id);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	public static RESTResponse Get_SubeventParentId(Context context,long subeventId ){

		// Asks the SubEvent controller for the parent of one sub-event, for example id=42.
		CallOperation call = new CallOperation();
		call.set_controller("SubEvent");
		call.set_customAction("GetParentId");
		String queryParam = "id=" + String.valueOf(subeventId);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	public static RESTResponse Call_PushMe(Context context, long agent_id){
		// Custom PushMe action for the given agent id, with an empty body.
		CallOperation call = new CallOperation();
		call.set_customAction("PushMe");
		call.set_controller("Agent");
		String queryParam = "Id=" + String.valueOf(agent_id);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	public static RESTResponse Send_LiveLocation(Context context, String postParam){

		// Posts a live-tracking record. The device id goes in the query and the caller's text is
		// the body.
		CallOperation call = new CallOperation();
		call.set_action("Post");
		call.set_controller("LiveTracking");
		String queryParam = "deviceId=" + Utils.DeviceID(context);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, postParam);		
		return response;
	}

	public static RESTResponse Send_SharedPosition(Context context,long agentId ,boolean enabled ){

		// Uses the short timeout. The boolean becomes "true" or "false", for example
		// id=7&value=true.
		CallOperation call = new CallOperation();
		call.set_timeout(CallOperation.SHORT_TIMEOUT);
		call.set_controller("Agent/SharedPosition");
		String queryParam = "id=" + String.valueOf(agentId) + "&value=" + String.valueOf(enabled);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	//http://ip/WebService/api/Agent/ReadyToLoad?id=7&value=true
	public static RESTResponse Send_ReadyToLoad(Context context,long agentId ,long acId,  boolean enabled ){

		// Short timeout as well. The query carries the agent, the flag and the action center, for
		// example id=7&value=true&actionCenterId=3.
		CallOperation call = new CallOperation();
		call.set_timeout(CallOperation.SHORT_TIMEOUT);
		call.set_controller("Agent/ReadyToLoad");
		String queryParam = "id=" + String.valueOf(agentId) + "&value=" + String.valueOf(enabled) + "&actionCenterId=" + String.valueOf(acId) ;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;

	}

	// http://ip/WebService/api/Invite/NewAgent?name=aaa&phone=000000&actionCenterId=7&inviterId=7
	public static RESTResponse Invite_Agent(Context context,String name, String phone, long acId, long inviterId){
		
		// Name and phone are URL-encoded so spaces and symbols survive in the query. An encoding
		// failure is only printed and the raw values are used.
		try
		{
			name = URLEncoder.encode(name,"UTF-8");
			phone = URLEncoder.encode(phone,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CallOperation call = new CallOperation();
		call.set_timeout(CallOperation.SHORT_TIMEOUT); 
		call.set_controller("Invite");
		call.set_customAction("NewAgent");
		// The numeric ids are added as decimal text after the encoded name and phone.
		String queryParam = "name=" + name + "&phone=" + phone + "&actionCenterId=" + String.valueOf(acId) + "&inviterId=" + String.valueOf(inviterId);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);		 	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//Request: http://ip/ActionCenterWebService/api/Language/GetSupported
	public static RESTResponse Get_SupportedLanguages(Context context){
		// Fetches the list of languages the server supports, with no parameters.
		CallOperation call = new CallOperation();
		call.set_controller("Language");
		call.set_customAction("GetSupported");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/ActionCenterWebService/api/Language/Get?id=7
	public static RESTResponse Get_Language(Context context, long id){
		// Fetches one language by id through the standard Get action.
		CallOperation call = new CallOperation();
		call.set_action("Get");
		call.set_controller("Language");
		String queryParam = "id=" + String.valueOf(id);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	 //Request: http://ip/ActionCenterWebService/api/Message/UpdateStatus?Status=2
	 public static RESTResponse Send_Read_Status(Context context, ArrayList<Message> data, int status) {

		// Marks a batch of messages with one status code, given in the query, for example
		// Status=2.
		CallOperation call = new CallOperation();
		call.set_controller("Message/UpdateStatus");
		String queryParam = "Status=" + String.valueOf(status);

		 call.set_queryParameters(queryParam);

		 // The body is a JSON array of message ids built by hand. Each id is followed by a comma,
		 // and the trailing one is removed before closing. For ids 4 and 9 this gives [4,9], and
		 // for an empty list [] because no comma was written.
		 StringBuilder arr = new StringBuilder("[");//JSON open tag!
		 for(Message msg : data ){
			 arr.append(String.valueOf(msg.get_id() ));
			 arr.append(",");

		 }
		 //Remove last comma
		 if(arr.toString().endsWith(",")){
			 arr= new StringBuilder(arr.substring(0, arr.length()-1));
		 }
		 arr.append("]");//JSON close tag!
		 ActionCenterMobileService rw = new ActionCenterMobileService(context);
		 RESTResponse response =rw.callServer(call, arr.toString());
		 return response;
	 }

	//Request: http://ip/ActionCenterWebService/api/Message/GetLast?id=10&agentId=7
	public static RESTResponse Get_All_Messages(Context context, long loaderId, long agentId) {

		// Fetches the latest messages. The loader id goes in as id, for example id=10&agentId=7.
		CallOperation call = new CallOperation();
		call.set_controller("Message");
		call.set_customAction("GetLast");
		String queryParam = "id=" + loaderId + "&agentId=" + agentId;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/ActionCenterWebService/api/Connection
	public static RESTResponse Send_Connection(Context context, String contents){
		// Updates a connection with Put. The caller supplies the full body.
		CallOperation call = new CallOperation();
		call.set_controller("Connection");
		call.set_action("Put");

		ActionCenterMobileService amc = new ActionCenterMobileService(context);
		RESTResponse response = amc.callServer(call, contents);
		return response;

	}

	//http://ip/WebService/api/Agent/Anonymize?tag=123
	public static RESTResponse Delete_All_User_Data(Context context, String time){

		// Custom Anonymize action on the Agent controller. The time argument is sent as the tag
		// parameter.
		CallOperation call = new CallOperation();
		call.set_controller("Agent");
		call.set_customAction("Anonymize");
		String queryParam = "tag=" + time;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);	
		RESTResponse response = rw.callServer(call, "");		
		return response;
	}

	//http://ip/WebService/api/History/Get?deviceId=device1
	public static RESTResponse Get_ShipmentPreview_List(Context context, String body)
	{
		// The controller path already names Get, while set_methodAction is given Post. The device
		// id goes in the query and the caller's body carries the filters.
		CallOperation call = new CallOperation();
		call.set_controller("History/Get");
		call.set_methodAction("Post");
		String queryParam = "deviceId=" + Utils.DeviceID(context);
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);	
		RESTResponse response = rw.callServer(call, body);		
		return response;
 	}

	//http://ip/WebService/api/Shipment/Get
	public static RESTResponse Get_BarcodeInfos(Context context, String body)
	{
		// Here the method action is Get and the caller's body is still passed along.
		CallOperation call = new CallOperation();
		call.set_controller("Shipment/Get");
		call.set_methodAction("Get");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, body);
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/CreateTemplate?actionCenterTag=ac1&agentTag=ag1&name=t1&deviceDateTime=dd
	public static RESTResponse Create_ContainerTemplate(Context context, String ac_tag, String ag_tag, String t_name, String d_dateTime){

		// Only the template name and device time are URL-encoded. The two tags are inserted as
		// given.
		try {
			t_name = URLEncoder.encode(t_name,"UTF-8");
			d_dateTime =  URLEncoder.encode(d_dateTime,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("CreateTemplate");
		// For example, ac1, ag1, name "t 1" and dd give
		// actionCenterTag=ac1&agentTag=ag1&name=t+1&deviceDateTime=dd, since URLEncoder turns a
		// space into +.
		String queryParam = "actionCenterTag=" + ac_tag + "&agentTag=" + ag_tag + "&name=" + t_name + "&deviceDateTime=" + d_dateTime;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/DeleteTemplate?templateTag=t1&agentTag=ag1
	public static RESTResponse Delete_ContainerTemplate(Context context, String t_tag, String ag_tag){

		// Deletes a template by its tag on behalf of the given agent. Both values are inserted as
		// given.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("DeleteTemplate");
		String queryParam = "templateTag=" + t_tag + "&agentTag=" + ag_tag;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/UpdateTemplate?templateTag=t1&agentTag=ag1&name=t2
	public static RESTResponse Update_ContainerTemplate(Context context, String t_tag, String ag_tag, String t_name){
		// Renames a template. Only the new name is URL-encoded, with the same print-and-continue
		// handling on failure.
		try {
			t_name =  URLEncoder.encode(t_name,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("UpdateTemplate");
		String queryParam = "templateTag=" + t_tag + "&agentTag=" + ag_tag + "&name=" + t_name;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/GetAllTemplates?actionCenterTag=ac1
	public static RESTResponse GetAll_ContainerTemplates(Context context, String ac_tag){
		// Lists all container templates of one action center by tag.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("GetAllTemplates");
		String queryParam = "actionCenterTag=" + ac_tag;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/GetTemplate?templateTag=t1
	public static RESTResponse Get_ContainerTemplate(Context context, String temp_tag){
		// Fetches one template by its tag.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("GetTemplate");
		String queryParam = "templateTag=" + temp_tag;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/GetTopXAvailable?actionCenterTag=ac1&top=5
	public static RESTResponse GetTopX_Available_Containers(Context context, String actionCenter_tag, String top){
		// top is a string inserted as given, for example "5" gives actionCenterTag=ac1&top=5.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("GetTopXAvailable");
		String queryParam = "actionCenterTag=" + actionCenter_tag + "&top=" + top;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/GetTopXAssignedTo?actionCenterTag=ac1&agentTag=ag1&top=5
	public static RESTResponse GetTopX_Assigned_Containers(Context context, String actionCenter_tag, String ag_tag, String top){
		// Like the available-containers call, but limited to containers assigned to one agent tag.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("GetTopXAssignedTo");
		String queryParam = "actionCenterTag=" + actionCenter_tag + "&agentTag=" + ag_tag + "&top=" + top;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/AssignTo?containerTag=c1&agentTag=ag1
	public static RESTResponse Assign_Container_toAgent(Context context, String container_tag, String ag_tag){
		// Assigns a container, identified by tag, to an agent tag.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("AssignTo");
		String queryParam = "containerTag=" + container_tag + "&agentTag=" + ag_tag;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Container/GetContent?containerTag=c1&actionCenterTag=ac1&top=5
	public static RESTResponse Get_Container_Content(Context context, String container_tag, String actionCenter_tag, String top){
		// Lists up to top items of a container within one action center.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("GetContent");
		String queryParam = "containerTag=" + container_tag + "&actionCenterTag=" + actionCenter_tag + "&top=" + top;
		call.set_queryParameters(queryParam);

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Request: http://ip/WebServiceName/api/Service/Check
	public static RESTResponse Check_Server_Status(Context context){
		// Health check using the short timeout, so a slow server is reported quickly. No query or
		// body is sent.
		CallOperation call = new CallOperation();
		call.set_timeout(CallOperation.SHORT_TIMEOUT);
		call.set_controller("Service");
		call.set_customAction("Check");

		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}

	//Method to get Optimize Route algorithm from server
	public static RESTResponse Get_Optimize_Route(Context context, String body){
		// The caller's body is posted to the OptimizeRoute custom action on the Container
		// controller.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("OptimizeRoute");
		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, body);
		return response;
	}

	//Method to Validate Addresses from Loader who has Container with packages
	public static RESTResponse Validate_Addresses(Context context, String body){
		// Sends the caller's address data to the ValidateAddresses custom action; there is no
		// query string.
		CallOperation call = new CallOperation();
		call.set_controller("Container");
		call.set_customAction("ValidateAddresses");
		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, body);
		return response;
	}
	
	//Method to get the migration support info for the current action center
	public static RESTResponse Get_MigrationSupportInfo(Context context){
		// Asks the server for migration support data about the current action center.
		CallOperation call = new CallOperation();
		call.set_controller("ActionCenter");
		call.set_customAction("MigrationSupport");
		
		// The action center comes from AcUtils, and its tag is appended after the device id, for
		// example deviceId=<id>&actionCenterTag=ac1.
		ActionCenter ac = AcUtils.GetCurrentActionCenter(context);
		String queryParam = "deviceId=" + Utils.DeviceID(context);
		queryParam += "&actionCenterTag=" + ac.get_tag();
		
		call.set_queryParameters(queryParam);
		ActionCenterMobileService rw = new ActionCenterMobileService(context);
		RESTResponse response = rw.callServer(call, "");
		return response;
	}
}

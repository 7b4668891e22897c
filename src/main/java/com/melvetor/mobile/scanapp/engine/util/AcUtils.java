/*
 * Static helpers behind the scanning app's screens and services: they track the session's current
 * action center, agent, operator and vehicle; filter events and connections for display; convert
 * dates, decimals and barcodes; handle photo files; and decide whether the location service runs.
 * Session state is split between the default SharedPreferences (keys such as
 * "current_action_center", "current_agent_id", "shared_position" and "event_location_enabled") and
 * the local database reached through DatabaseManager, and several getters read the preference
 * first and fall back to the first agent row. executeAcLocationManager combines is_sharedPosition,
 * is_eventLocationEnabled, isLocationSettingsEnabled and shouldRunAcLocationManager to start or
 * stop AcLocationManager. Most methods catch and print exceptions and return a default instead of
 * throwing.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.MobileSignature;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentVehicle;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.EventsTemplate;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Operator;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.TemplateItem;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.service.AcLocationManager;
import com.melvetor.mobile.scanapp.service.LoadPreviewImageAsyncTask;
import com.melvetor.mobile.scanapp.service.ScanAppUploaderService;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import melvetor.mobile.scanapp.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcUtils {
	
	/**
	 * Empties fifteen local tables one after another through a fresh DatabaseManager.init call
	 * each time; no SharedPreferences keys, such as the stored current agent or action center id,
	 * are reset here.
	 */
	public static void DeleteLoginFailedData(Context context) {

		DatabaseManager.init(context).getAgentAdaptor().deleteAll();
		
		DatabaseManager.init(context).getActionCenterAdaptor().deleteAll();
		
		DatabaseManager.init(context).getCapacityUnitAdaptor().deleteAll();
		
		DatabaseManager.init(context).getEventAdaptor().deleteAll();
		
		DatabaseManager.init(context).getSubEventAdaptor().deleteAll();
		
		DatabaseManager.init(context).getEventListAdaptor().deleteAll();
		
		DatabaseManager.init(context).getOperatorAdaptor().deleteAll();
		
		DatabaseManager.init(context).getSubEventListChildrenAdaptor().deleteAll();
		
		DatabaseManager.init(context).getDeviceAdaptor().deleteAll();
		
		DatabaseManager.init(context).getVehicleAdaptor().deleteAll();
		
		DatabaseManager.init(context).getAgentVehicleAdaptor().deleteAll();
		
		DatabaseManager.init(context).getAgentVehicleInfoAdaptor().deleteAll();
		
		DatabaseManager.init(context).getDriverCertificationAdaptor().deleteAll();
		
		DatabaseManager.init(context).getAgentCertificationAdaptor().deleteAll();
		
		DatabaseManager.init(context).getOperatorCertificationAdaptor().deleteAll();
	}

	/**
	 * Writes the id and deletes the planned route only when it differs from the stored one. The
	 * comparison reads with default 0, so if the key was never written and id is 0, nothing is
	 * stored and the route is kept.
	 */
	public static void SetCurrentActionCenter(Context context, long id) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if(sharedPreferences.getLong("current_action_center", 0) != id) {

			Editor editor = sharedPreferences.edit();
			editor.putLong("current_action_center", id);
			editor.apply();

			// A failure while deleting the route is printed and ignored, so the new id, already
			// applied above, stays saved.
			try {

				KotlinUtils.Companion.deletePlannedRoute(context);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns -1 when no action center has been chosen yet.
	 */
	public static long GetCurrentActionCenterId(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		long id = sharedPreferences.getLong("current_action_center", -1L);
		return id;
	}

	public static ActionCenter GetCurrentActionCenter(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		long id = sharedPreferences.getLong("current_action_center", -1L);

		// With no stored id this looks up -1, so the result depends on what the adaptor returns
		// for a missing row.
		ActionCenter ac = DatabaseManager.init(context).getActionCenterAdaptor().get(id);
		
		return ac;
	}
	
	public static Agent GetCurrentAgent(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike GetCurrentAgentId_optimized, this does not fall back to the agent table when the
		// key is missing, so an unset key means a lookup of -1.
		long id = sharedPreferences.getLong("current_agent_id", -1L);		

		Agent agent = DatabaseManager.init(context).getAgentAdaptor().get(id);
		
		return agent;
	}

	/**
	 * Turns an inline Base64 image into a file path, or returns the input unchanged. image must
	 * not be null.
	 */
	public static String handleBase64Image(Context context,String image,String tag){
		// Strings under 100 characters, such as file paths, are passed through untouched.
		if (image.length()<100){ //too short to be a base64 image
			return image;
		}
		// Base64 without line breaks always has a length divisible by 4; for example a
		// 101-character string is returned as is.
		if (image.length() % 4 != 0){ //not a base64 string
			return image;
		}
		try {
			// Only IOException is caught below; if writing fails the original string is returned
			// instead of a path.
			byte[] data = Base64.decode(image, Base64.NO_WRAP);
			File photoFile = Utils.createImageFileWithName(context, tag);
			FileOutputStream fos = new FileOutputStream(photoFile.getPath());
			// The stream is closed even when write fails, and the exception then goes to the outer
			// catch.
			try {
				fos.write(data);
			} finally {
				fos.close();
			}

			if(photoFile != null){
				image = photoFile.getAbsolutePath();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	
	
	/**
	 * Builds a "dd.MM.yyyy" string from the calendar and re-formats it into the user's chosen
	 * pattern, which defaults to "dd.MM.yyyy".
	 */
	public static String formatDateToPreferred(Calendar c, SharedPreferences preferences) {
		
		String dateTimeFormat = preferences.getString("settings_datetime_format", 
				   													   "dd.MM.yyyy");
		
		
		String sDays = Utils.pad(c.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so March gives 2 and becomes "3" here.
		String sMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		String sYear = String.valueOf(c.get(Calendar.YEAR));
		
		
		String formattedDate = Utils.formattedDateFromString("dd.MM.yyyy", 
				   											  dateTimeFormat, 
				   											  sDays + "." + sMonth + "." + sYear);
		
		return formattedDate;
	}
	
	/**
	 * Same as the Calendar overload but starts from a millisecond timestamp, read in the device's
	 * default time zone.
	 */
	public static String formatDateToPreferred(long unixTimestamp, SharedPreferences preferences) {
		
		String dateTimeFormat = preferences.getString("settings_datetime_format", "dd.MM.yyyy");
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(unixTimestamp);
		
		int month = c.get(Calendar.MONTH);
		month = (month + 1);
		
		String sDays = Utils.pad(c.get(Calendar.DAY_OF_MONTH));
		String sMonth = String.valueOf(month);
		String sYear = String.valueOf(c.get(Calendar.YEAR));
		
		String formattedDate = Utils.formattedDateFromString("dd.MM.yyyy", 
				   											  dateTimeFormat, 
				   											  sDays + "." + sMonth + "." + sYear);
		
		return formattedDate;
	}
	
	/**
	 * Reverse of formatDateToPreferred(String): parses oldDate with the user's pattern and returns
	 * it in "dd.MM.yyyy", the form the other helpers use as input.
	 */
	public static String formatDateToDefault(String oldDate, SharedPreferences preferences) {
		String dateTimeFormat = preferences.getString("settings_datetime_format", 
				   													   "dd.MM.yyyy");
		
		String formattedDate = Utils.formattedDateFromString(dateTimeFormat, 
				   											  "dd.MM.yyyy",
				   											  oldDate);
		
		return formattedDate;
	}
	
	public static String formatDateToPreferred(String oldDate, SharedPreferences preferences) {
		
		String dateTimeFormat = preferences.getString("settings_datetime_format", 
				   													   "dd.MM.yyyy");
		
		String formattedDate = Utils.formattedDateFromString("dd.MM.yyyy", 
				   											  dateTimeFormat, 
				   											  oldDate);
		
		return formattedDate;
	}
	
	/**
	 * unixTimestamp is in milliseconds, as setTimeInMillis takes it. An invalid pattern makes
	 * SimpleDateFormat throw, which is printed and leaves the empty string as the result.
	 */
	public static String format_UnixTimestamp_to_preferred(String dateFormat, long unixTimestamp) {
		
		String date = "";
		Calendar c;
		
		try {
			
			SimpleDateFormat dateFormatter;
			
			c = Calendar.getInstance();
			long timestamp = unixTimestamp;
			c.setTimeInMillis(timestamp);
			dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
			date = dateFormatter.format(c.getTime());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return date;
	}
	
	/**
	 * Takes the id of the first row in the agent table, or -1 when the table is empty or its first
	 * entry is null.
	 */
	public static long GetCurrentAgentId() throws Exception {
		
		long temp_id = -1;
		
		ArrayList<Agent> temp_array1 = DatabaseManager.Instance().getAgentAdaptor().getAll();
		
		if(temp_array1.size()>0){
			if(temp_array1.get(0) != null){
				temp_id = temp_array1.get(0).get_id();
			}
		}
		
		return temp_id;
	}
	
	/**
	 * Reads the cached agent id from preferences; when it is missing or not positive, takes the
	 * first agent row and, if its id is positive, stores it so later calls skip the database. A
	 * null context or any exception returns whatever id was reached so far, -1 if none.
	 */
	public static long GetCurrentAgentId_optimized(Context context) {
		
		long temp_id = -1;
		
		if(context != null) {

			try {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				temp_id = sharedPreferences.getLong("current_agent_id", -1L);

				if(temp_id <= 0) {

					ArrayList<Agent> temp_array1 = DatabaseManager.init(context).getAgentAdaptor().getAll();

					if(temp_array1.size() > 0){
						if(temp_array1.get(0) != null) {

							temp_id = temp_array1.get(0).get_id();

							if(temp_id > 0) {

								//update shared preferences
								Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
								editor.putLong("current_agent_id", temp_id);
								editor.apply();
								
							}
							
						}
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return temp_id;
	}
	
	/**
	 * Returns the operator id stored on the first agent row, or -1 when there is no agent.
	 */
	public static long GetCurrentOperatorId() throws Exception {
		long temp_id = -1;
		
		ArrayList<Agent> temp_array1 = DatabaseManager.Instance().getAgentAdaptor().getAll();
		
		if(temp_array1.size()>0){
			if(temp_array1.get(0) != null){
				temp_id = temp_array1.get(0).get_currentOperatorId();
			}
		}
		
		return temp_id;
	}
	
	/**
	 * Never returns null: when no row has an id other than -1 and is not deleted, a new empty
	 * AgentVehicle is returned, so callers must check its id.
	 */
	public static AgentVehicle GetCurrentAgentVehicle() throws Exception {
		AgentVehicle temp_agent_vehicle = new AgentVehicle();
		
		ArrayList<AgentVehicle> temp_array1 = DatabaseManager.Instance().getAgentVehicleAdaptor().getAll();
		
		// The first matching row in getAll order wins if several qualify.
		for (AgentVehicle av : temp_array1) {					
			if(av.get_id() != -1 && av.is_deleted() == false) {
				temp_agent_vehicle = av;
				break;
			}
		}
		
		return temp_agent_vehicle;
	}
	
	/**
	 * Records the operator's id, name and the current time on the first agent and saves it back;
	 * with no agent nothing happens, and a null op throws.
	 */
	public static void SetCurrentOperatorId(Operator op) throws Exception {
		ArrayList<Agent> temp_array1 = DatabaseManager.Instance().getAgentAdaptor().getAll();
		
		if(temp_array1.size()>0){
			if(temp_array1.get(0) != null){
				temp_array1.get(0).set_currentOperatorId(op.get_id());
				temp_array1.get(0).set_currentOperatorName(op.get_name());
				temp_array1.get(0).set_dateOperatorChanged(new Date().getTime());
				
				// An entity state of 1 is left as it is; any other value is set to 2 before
				// saving.
				if (temp_array1.get(0).get_entityState() != 1) {
					temp_array1.get(0).set_entityState(2);
				}
				
				DatabaseManager.Instance().getAgentAdaptor().add(temp_array1.get(0));
			}
		}
	}
	
	/**
	 * A name counts as valid when it has at least three characters after trimming, so "  ab "
	 * fails and "Ann" passes; null is rejected.
	 */
	public static boolean isName(String name) {
		
		boolean is_name = false;

		if(name == null) {
			return false;
		}
		
		if(name.trim().length() >= 3) {
			is_name = true;
		}
		
		return is_name;
	}
	
	/**
	 * Delegates to Android's e-mail pattern; email must not be null.
	 */
	public static boolean isEmail(String email) {
		
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
	
	/**
	 * Accepts only a leading "+" followed by digits, six characters or more in all: "+38591"
	 * passes, "38591x" and "+385+91" fail. phone must not be null.
	 */
	public static boolean isPhone(String phone) {
		
		char[] temp_array = phone.toCharArray();
		
		if(phone.length() < 6 || !phone.startsWith("+") || phone.substring(1).contains("+") == true) {
			return false;
		}
		
		// The "+" allowed here can only be the first character, because the check above already
		// rejected any later one.
		for (char c : temp_array) {
			if(Character.isDigit(c) || String.valueOf(c).equals("+")) {
				//ok
			}
			else {
				return false;
			}
		}
		
		return true;
    }
	
	/**
	 * Shows a missing-photo toast for a null, empty or nonexistent path; otherwise opens a dialog
	 * with only the progress bar visible and lets LoadPreviewImageAsyncTask load the picture into
	 * it.
	 */
	public static void previewImage(Context context, String imagePath) {
		
		if (imagePath == null || imagePath.equals("") || new File(imagePath).exists() == false) {
			Toast.makeText(context, LanguageManager.getString(context, "photo_doesnt_exist"), Toast.LENGTH_LONG).show();
			return;
		}

		Dialog previewDialog = new Dialog(context);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		previewDialog.setContentView(R.layout.dialog_picture);

		ImageView ivPicturePreview = (ImageView)previewDialog.findViewById(R.id.ivPicturePreview);
		ProgressBar pbPicturePreview = (ProgressBar)previewDialog.findViewById(R.id.pbPicturePreview);
		
		ivPicturePreview.setVisibility(View.GONE);
		pbPicturePreview.setVisibility(View.VISIBLE);

		previewDialog.show();
		// The task is sized with the screen dimensions held in ProductionActivity's static fields,
		// so those must be set before a preview is opened.
		LoadPreviewImageAsyncTask loadPreviewImageAsyncTask = new LoadPreviewImageAsyncTask(context, previewDialog, imagePath, true, 
				ProductionActivity.screenWidth,
				ProductionActivity.screenHeight);
		
		AsyncTaskInstrumentation.execute(loadPreviewImageAsyncTask); 
	}
	
	/**
	 * Decodes a bitmap scaled for the given screen size and rotates it only when it is wider than
	 * tall, by the angle getCameraPhotoOrientation reports for the file. Returns null when
	 * decoding fails.
	 */
	public static Bitmap getBitmapFromPath(Context context, int screenWidth, int screenHeight, String filePath){
		
		int oTest = 0;
		Bitmap bmp = Graphics.decodeSampledBitmapFromFilePath(filePath, screenWidth, screenHeight);
		ImageHandler imageHandler = new ImageHandler(context);
		
		if(bmp != null) {
			if(bmp.getWidth() > bmp.getHeight()) {
				oTest = imageHandler.getCameraPhotoOrientation(filePath);
				bmp = imageHandler.rotate(bmp, oTest);
			}
		}
		
		return bmp;
	}
	
	/**
	 * Rounds half up to a whole number: "2.5" gives "3", "-2.5" gives "-2". in must be a plain
	 * number with a dot; "1,5" or null throws, since nothing is caught.
	 */
	public static String roundNumber(String in) {
		
		String new_string = "";
		
		double n = Double.parseDouble(in);
		long new_number = Math.round(n);
		
		new_string = String.valueOf(new_number);
		
		return new_string;
	}
	
	/**
	 * Shows an image as disabled: saturation 0 removes all colour and alpha 128 of 255 makes it
	 * about half transparent. setUnlocked undoes both.
	 */
	public static void setLocked(ImageView imageView) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);  // 0 means grayscale
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		imageView.setColorFilter(cf);
		imageView.setAlpha(128);
	}
	
	public static void setUnlocked(ImageView imageView) {
		imageView.setColorFilter(null);
		imageView.setAlpha(255);
	}
	
	/**
	 * True as soon as one connection reports isShowable; an empty list gives false.
	 */
	public static boolean hasShowableConnections(ArrayList<Connection> connections) {
		
		boolean has_showable = false;
		
		for (Connection connection : connections) {
			if(connection.isShowable() == true) {
				has_showable = true;
				break;
			}
		}
		
		return has_showable;
	}
	
	/**
	 * A template id of -1 means no template applies and every event is shown. Otherwise the event
	 * is shown only if the template has a selected, non-deleted item for it. Any failure hides the
	 * event.
	 */
	public static boolean shouldShowEvent(EventsTemplate event_template, Event event) {
		
		boolean should_show = true;
		
		try {
			if(event_template.get_id() != -1) {
				
				ArrayList<TemplateItem> temp_array_template_item = DatabaseManager.Instance().getTemplateItemAdaptor().getAll_ByEventTemplateId(event_template.get_id());
				TemplateItem temp_template_item = null;
				
				for (TemplateItem ti : temp_array_template_item) {
					if(ti.get_eventId() == event.get_id() && ti.is_deleted() == false && ti.is_selected()) {
						temp_template_item = ti;
						break;
					}
				}
				
				if(temp_template_item == null) {
					should_show = false;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			should_show = false;
		}
		
		return should_show;		
	}
	
	/**
	 * Same rule as shouldShowEvent, but searches an already loaded list of items from any
	 * template, keeping only those whose template key matches, so a screen can query the database
	 * once instead of per event.
	 */
	public static boolean shouldShowEvent_optimized(ArrayList<TemplateItem> template_items, EventsTemplate event_template, Event event) {
		
		boolean should_show = true;
		
		try {
			if(event_template.get_id() != -1) {
				
				ArrayList<TemplateItem> temp_array_template_item = template_items;
				TemplateItem temp_template_item = null;
				
				for (TemplateItem ti : temp_array_template_item) {
					if(event_template.get_id() == ti.get_fkEventsTemplateId()) {
					if(ti.get_eventId() == event.get_id() && ti.is_deleted() == false && ti.is_selected()) {
						temp_template_item = ti;
						break;
					}
					}
				}
				
				if(temp_template_item == null) {
					should_show = false;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			should_show = false;
		}
		
		return should_show;		
	}
	
	/**
	 * Uses the order index from the template's selected, non-deleted item for the event, and falls
	 * back to the event's own index when none matches or the lookup fails.
	 */
	public static int getOrderIndexForEvent(EventsTemplate event_template, Event event) {
		
		int output = event.get_orderIndex();
		
		try {
			
			ArrayList<TemplateItem> temp_array_template_item = DatabaseManager.Instance().getTemplateItemAdaptor().getAll_ByEventTemplateId(event_template.get_id());
			
			for (TemplateItem ti : temp_array_template_item) {
				if(ti.get_eventId() == event.get_id() && ti.is_deleted() == false && ti.is_selected()) {
					output = ti.get_orderIndex();
					break;
				}						
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return output;
	}
	
	/**
	 * List-based form of getOrderIndexForEvent, filtering the preloaded items by template key
	 * exactly as shouldShowEvent_optimized does.
	 */
	public static int getOrderIndexForEvent_optimized(ArrayList<TemplateItem> template_items, EventsTemplate event_template, Event event) {
		
		int output = event.get_orderIndex();
		
		try {
			
			ArrayList<TemplateItem> temp_array_template_item = template_items;
			
			for (TemplateItem ti : temp_array_template_item) {
				if(event_template.get_id() == ti.get_fkEventsTemplateId()) {
				if(ti.get_eventId() == event.get_id() && ti.is_deleted() == false && ti.is_selected()) {
					output = ti.get_orderIndex();
					break;
				}
				}	
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return output;
	}
	
	/**
	 * Keeps each non-deleted action center that has at least one connection passing
	 * isShowable_noAc, in the order of the action center table.
	 */
	public static ArrayList<ActionCenter> getShowableActionCenters(Context context) {
		
		ArrayList<ActionCenter> all_action_centers = DatabaseManager.init(context).getActionCenterAdaptor().getAll();
		ArrayList<ActionCenter> showable_action_centers = new ArrayList<ActionCenter>();
		
		ArrayList<Connection> temp_array_connections = DatabaseManager.init(context).getConnectionAdaptor().getAll();
		
		for (ActionCenter ac : all_action_centers) {
			
			for (Connection connection : temp_array_connections) {
				if(connection.get_fkActionCenterId() == ac.get_id() && connection.isShowable_noAc() && ac.is_deleted() == false) {
					// One action center can match several connections; the contains check, which
					// uses ActionCenter.equals, keeps it from being added twice.
					if(showable_action_centers.contains(ac) == false) {
						showable_action_centers.add(ac);
					}						
				}
			}				
		}
		
		return showable_action_centers;
	}
	
	/**
	 * Finds the current database Event for a package. Returns an empty new Event, never null, when
	 * the package has no event with a positive code, the lookup fails, or the found event has no
	 * positive id.
	 */
	public static Event getNewEventByOldEventId(MobilePackage mp) {
		
		Event event = new Event();
		
		if(mp != null && mp.get_event() != null && mp.get_event().get_code() > 0) {
			try {
				// The package's own event code takes priority when positive; otherwise the code
				// stored on its embedded event is used.
				Event temp_event = DatabaseManager.Instance().getEventAdaptor().get(
						((mp.get_event_code() > 0) ? mp.get_event_code() : mp.get_event().get_code()));
				
				if(temp_event.get_id() > 0) {
					event = temp_event;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return event;
	}
	
	/**
	 * True when any connection that passes isShowable is also on duty; hidden connections never
	 * count.
	 */
	public static boolean isOnDutyOnAnyAc(Context context) {
		
		boolean is_OnDuty = false;
		
		ArrayList<Connection> connections = DatabaseManager.init(context).getConnectionAdaptor().getAll();
		ArrayList<Connection> showable_connections = new ArrayList<Connection>();
		
		for (Connection connection : connections) {
			if(connection.isShowable()) {
				showable_connections.add(connection);
			}				
		}
		
		for (Connection connection : showable_connections) {
			if(connection.is_onDuty() == true) {
				is_OnDuty = true;
				break;
			}
		}
		
		return is_OnDuty;
	}
	
	/**
	 * src must exist, or FileNotFoundException is thrown before dst is touched.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	    OutputStream out = new FileOutputStream(dst);
	    try {

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // This copies in 1 KB chunks and overwrites dst. Streams are closed whether or not the
	    // copy completes.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    } finally {
	    out.close();
	    }
	    } finally {
	    in.close();
	    }
	}
	
	/**
	 * Moves a temporary photo into a permanent file and returns its path, or "" if anything fails.
	 * If ifFailureReturnPhoto is already an app picture with an image extension and its path
	 * contains both photo_name and event_id, that file is overwritten in place; otherwise a new
	 * file named photo_name + "_" + event_id is created. For example, photo_name "pod" with event
	 * 42 gives a file created under the name "pod_42".
	 */
	public static String savePhotoToPermanentFile(Context context, File tempFile, String ifFailureReturnPhoto, String photo_name, long event_id) {
		
		String new_path = "";
		
		try {	
			if(hasImageExtension(ifFailureReturnPhoto) && Utils.isScanAppPicture(ifFailureReturnPhoto)) {
				if(ifFailureReturnPhoto.contains(photo_name) && ifFailureReturnPhoto.contains(String.valueOf(event_id))) {
					//copy tempFile over file ifFailureReturnPhoto, delete tempFile -> return path
					File newFile = new File(ifFailureReturnPhoto);									    
					copy(tempFile, newFile);
					// The temporary file is deleted only after the copy succeeded, because an
					// exception in copy skips this line.
					tempFile.delete();	
					new_path = ifFailureReturnPhoto;
				}
				else {
					//copy tempFile to new file, delete tempFile -> return path of new file
					File newFile = Utils.createImageFileWithName(context, photo_name + "_" + event_id);									    
					copy(tempFile, newFile);
					tempFile.delete();
					new_path = newFile.getAbsolutePath();
				}
			}
			else {
				//copy tempFile to new file, delete tempFile -> return path of new file
				File newFile = Utils.createImageFileWithName(context, photo_name + "_" + event_id);									    
				copy(tempFile, newFile);
				tempFile.delete();
				new_path = newFile.getAbsolutePath();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return new_path;
	}

	/**
	 * The check is case-sensitive: ".jpg" and ".JPEG" are accepted, ".JPG" and ".PNG" are not. A
	 * null path throws.
	 */
	private static boolean hasImageExtension(String path) {
		if (path.equals("")){
			return false;
		}
		if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".jpeg") || path.endsWith(".JPEG")){
			return true;
		}
		return false;
	}

	/**
	 * Public form of hasImageExtension with the same case-sensitive extension list.
	 */
	public static boolean isImageTypeSupported(String image_path) {
		if (image_path.equals("")){
			return false;
		}
		if (image_path.endsWith(".jpg") || image_path.endsWith(".png") || image_path.endsWith(".bmp") || image_path.endsWith(".jpeg") || image_path.endsWith(".JPEG")){
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes the file whose path was saved in settings and then clears that stored path; when no
	 * path is stored nothing is touched.
	 */
	public static void deleteTemporaryImageFile(Context context) {
		
		String imagePath = Utils.loadImagePathToSettings(context);
		
		if(imagePath == null || imagePath.equals("")) {
			//nothing to delete
		}
		else {
			File imgFile = new  File(imagePath);
			imgFile.delete();
			//clear path
			Utils.clearImagePathToSettings(context);
		}
	}
	
	/**
	 * On API 21 and above the builder uses the light Material alert theme; older devices get the
	 * default dialog theme.
	 */
	public static Builder initAlertDialogBuilder(Context context) {
		
		Builder mBuilder;
		
		if(Build.VERSION.SDK_INT >= 21) {
			mBuilder = new Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		else {
			mBuilder = new Builder(context);
		}
		
		return mBuilder;
	}
	
	/**
	 * Reads the preference once it exists; before that, uses the flag stored on the first agent
	 * row. Defaults to true when neither source has a value or reading fails.
	 */
	public static boolean is_sharedPosition(Context context) {
		
		boolean is_shared = true;
		
		try {
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			if(sharedPreferences.contains("shared_position")) {
				
				if(sharedPreferences.getBoolean("shared_position", true)) {
					is_shared = true;
				}
				else {
					is_shared = false;
				}
				
			}
			else {
				
				//read old data from db
				ArrayList<Agent> agents = DatabaseManager.init(context).getAgentAdaptor().getAll();				
				
				if(agents.size() > 0) {
					if(agents.get(0) != null) {
						
						if(agents.get(0).is_sharedPosition()) {
							is_shared = true;
						}
						else {
							is_shared = false;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return is_shared;
	}
	
	/**
	 * Writes the flag to both the first agent row and the preference, but only when that agent
	 * exists with an id other than -1; otherwise nothing changes and is_sharedPosition keeps
	 * falling back to its default.
	 */
	public static void set_sharedPosition(Context context, boolean is_shared) {
		
		try {
			
			ArrayList<Agent> agents = DatabaseManager.init(context).getAgentAdaptor().getAll();
			Agent agent = null;
			
			if(agents.size() > 0) {
				if(agents.get(0) != null) {
					agent = agents.get(0);
					
					if(agent.get_id() != -1) {
						
						agent.set_sharedPosition(is_shared);					
						DatabaseManager.init(context).getAgentAdaptor().add(agent); 
						
						Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
						editor.putBoolean("shared_position", is_shared);
						editor.apply();
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Reads the flag from the connection of the current action center. Any exception, such as no
	 * connection found, leaves the default true.
	 */
	public static boolean is_readyToLoad(Context context) {
		
		boolean is_ready = true;
		
		try {
			long action_center_id = GetCurrentActionCenterId(context);			
			Connection connection = DatabaseManager.init(context).getConnectionAdaptor().getByActionCenterId(action_center_id);
			is_ready = connection.is_readyToLoad();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
		
		return is_ready;
	}
	
	/**
	 * Saves the flag only when the connection found for the current action center has a real id,
	 * not -1.
	 */
	public static void set_readyToLoad(Context context, boolean is_ready) {
		
		try {
			long action_center_id = GetCurrentActionCenterId(context);			
			Connection connection = DatabaseManager.init(context).getConnectionAdaptor().getByActionCenterId(action_center_id);
			
			if(connection.get_id() != -1) {
				connection.set_readyToLoad(is_ready);
				DatabaseManager.init(context).getConnectionAdaptor().add(connection);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Same preference-then-first-agent fallback as is_sharedPosition, for the event location flag,
	 * again defaulting to true.
	 */
	public static boolean is_eventLocationEnabled(Context context) {
		
		boolean is_enabled = true;
		
		try {
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			if(sharedPreferences.contains("event_location_enabled")) {
				
				if(sharedPreferences.getBoolean("event_location_enabled", true)) {
					is_enabled = true;
				}
				else {
					is_enabled = false;
				}
				
			}
			else{
				//read old data from db
				ArrayList<Agent> agents = DatabaseManager.init(context).getAgentAdaptor().getAll();
				
				if(agents.size() > 0) {
					if(agents.get(0) != null) {
						
						if(agents.get(0).is_eventPositionEnabled()) {
							is_enabled = true;
						}
						else {
							is_enabled = false;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return is_enabled;
	}
	
	/**
	 * Mirrors set_sharedPosition: updates the agent row and the preference together, and only for
	 * an agent whose id is not -1.
	 */
	public static void set_eventPositionEnabled(Context context, boolean is_enabled) {
				
		try {
			
			ArrayList<Agent> agents = DatabaseManager.init(context).getAgentAdaptor().getAll();
			Agent agent = null;
			
			if(agents.size() > 0) {
				if(agents.get(0) != null) {
					agent = agents.get(0);
					
					if(agent.get_id() != -1) {
						
						agent.set_eventPositionEnabled(is_enabled);					
						DatabaseManager.init(context).getAgentAdaptor().add(agent);

						Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
						editor.putBoolean("event_location_enabled", is_enabled);
						editor.apply();
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * True when either the GPS or the network provider is enabled; a provider whose check throws
	 * counts as disabled.
	 */
	public static boolean isLocationSettingsEnabled(Context context) {
		
		LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean is_enabled = false;
		
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		try {
			gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(gps_enabled) {
			is_enabled = true;
		}
		else { 
			
			if(network_enabled == true) {
				is_enabled = true;
			}
		}
		
		return is_enabled;
	}
	
	/**
	 * Marks as deleted every non-deleted connection in new_connections whose id appears nowhere in
	 * old_connections, and saves each with the current time. For example, old ids {1, 2} and new
	 * ids {2, 3} mark only connection 3.
	 */
	public static void deleteDuplicateConnections(Context context, ArrayList<Connection> old_connections, ArrayList<Connection> new_connections, boolean for_my_actions) {
		try {
			
			ArrayList<Connection> duplicate_connections = new ArrayList<Connection>();
			
			for (Connection new_connection : new_connections) {
				if(new_connection.is_deleted() == false) {
				
					// is_new ends up true when the id was found among the old connections, and
					// only connections left false are collected.
					boolean is_new = false;
					
					for (Connection old_connection : old_connections) {
						if(new_connection.get_id() == old_connection.get_id()) {
							is_new = true;
						}
					}
					
					if(is_new == false) {
						duplicate_connections.add(new_connection);
					}
					
				}				
			}
			
			for (Connection connection : duplicate_connections) {				
				connection.set_entityState(2);
				connection.set_deleted(true);
				connection.set_dateModified(System.currentTimeMillis());
				DatabaseManager.init(context).getConnectionAdaptor().add(connection);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Checks the four toolbar slots, each with its own default, and returns true if any slot is
	 * set to "inbox", ignoring case.
	 */
	public static boolean isInboxOnToolbar(SharedPreferences sharedPreferences) {
		
		boolean is_on_toolbar = false;
		
		if(sharedPreferences.getString("button_one_selection", "outbox").equalsIgnoreCase("inbox") ||
				sharedPreferences.getString("button_two_selection", "history").equalsIgnoreCase("inbox") ||
				sharedPreferences.getString("button_three_selection", "summary").equalsIgnoreCase("inbox") ||
				sharedPreferences.getString("button_four_selection", "agent").equalsIgnoreCase("inbox")) {
			
			is_on_toolbar = true;
		}
		
		return is_on_toolbar;
	}
	
	/**
	 * The name is treated as required unless event_id is positive and the event is found; then the
	 * event's own flag decides.
	 */
	public static boolean isSignatureNameMandatory(Context context, int event_id) {
		
		boolean is_mandatory = true;
		
		if(event_id > 0) {
			
			Event event_for_ca = DatabaseManager.init(context).getEventAdaptor().get(event_id);
			
			if(event_for_ca != null) {
				is_mandatory = event_for_ca.is_needSignatureName();
			}
		}
		
		return is_mandatory;
	}
	
	/**
	 * For example, an image with a mandatory name "Al" is invalid, a name "Bob" without an image
	 * is invalid, and neither image nor name is valid.
	 */
	public static boolean isSignatureValid(Context context, MobileSignature current_signature, int event_id) {
		
		boolean is_valid = false;
		
		boolean has_signature_image = false;		
		
		if (current_signature.get_image() != null && current_signature.get_image().length > 0){
			has_signature_image = true;
		}
		
		boolean is_signature_name_valid = true;
		
		if (isSignatureNameMandatory(context, event_id) && isName(current_signature.get_name()) == false) {
			is_signature_name_valid = false;
		}
		
		// a complete signature or an entirely empty one is accepted, a partial one is not
		if ((is_signature_name_valid == false || has_signature_image == false)
				&& (has_signature_image || isName(current_signature.get_name()))) {
			is_valid = false;
		}		
		else {
			is_valid = true;
		}
		
		return is_valid;
	}
	
	/**
	 * The pattern matches the literal two-character escape text backslash-r and backslash-n, not
	 * real control characters, and each group becomes one real newline: the text
	 * backslash-r-backslash-n becomes a single line break.
	 */
	public static String clean_barcode_slashR(String barcode) {
		
		try {
			barcode = barcode.replaceAll("(\\\\r\\\\n|\\\\n\\\\r|\\\\r|\\\\n)", "\n"); //clear /r/n string		
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
		
		return barcode;
	}
	
	/**
	 * Appends the current package event's barcode suffix to each Barcode in the JSON array; the
	 * event is looked up again for each call to getNewEventByOldEventId on this line.
	 */
	public static String addBarcodeSuffixToPackage(String json_String) {
		
		String suffix = (getNewEventByOldEventId(ProductionActivity.currentPackage).get_barcodeSuffix() != null && getNewEventByOldEventId(ProductionActivity.currentPackage).get_barcodeSuffix().length() > 0) ? getNewEventByOldEventId(ProductionActivity.currentPackage).get_barcodeSuffix() : "";
		
		// A suffix of a single space or the text "null" is treated as no suffix and the input is
		// returned untouched.
		if (suffix != null && suffix.equalsIgnoreCase(" ") == false && suffix.equalsIgnoreCase("null") == false) {
			try {
				JSONArray jsonArray = new JSONArray();
				JSONArray morphedJSONArray = new JSONArray(json_String);
				
				for (int ij=0; ij < morphedJSONArray.length(); ij++) {
					JSONObject this_object = morphedJSONArray.getJSONObject(ij);
					// Each rebuilt object keeps only Barcode and Type; Type defaults to "custom"
					// when missing, and other fields are dropped.
					JSONObject new_object = new JSONObject();
					
					String temp_barcode = this_object.optString("Barcode", "");
					
					if (temp_barcode.length() > 0) {
						new_object.put("Barcode", (temp_barcode + suffix));
						new_object.put("Type", this_object.optString("Type", "custom"));
						jsonArray.put(new_object);
					}
				}
				
				// The new array replaces the input only if no item was dropped for an empty
				// barcode; one empty barcode keeps the original string entirely, without suffixes.
				if (jsonArray.length() == morphedJSONArray.length()){//success
					json_String = jsonArray.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json_String;		
	}
	
	/**
	 * Normalizes to a dot decimal separator: "1,5" becomes "1.5". Every comma is replaced, so
	 * "1,000,5" becomes "1.000.5".
	 */
	public static String ReplaceDecimalSeparatorWithDefault(String number) {
		
		String default_number = number;
		
		if(number.contains(",")) {
			default_number = number.replace(",", ".");
		}
		
		return default_number;
	}
	
	/**
	 * Converts between separators in the direction of decimalSeparator: "," turns "1.5" into
	 * "1,5", "." turns "1,5" into "1.5"; any other separator leaves the number unchanged.
	 */
	public static String ReplaceDefaultDecimalSeparator(String decimalSeparator, String number) {
		
		String output = number;
		
		if(decimalSeparator.equals(".") && number.contains(",")) {
			output = number.replace(",", ".");
		}
		else if(decimalSeparator.equals(",") && number.contains(".")) {
			output = number.replace(".", ",");
		}
		
		return output;
	}
	
	/**
	 * Same conversion, with the separator read from the "preferred_measurement_units" preferences
	 * and defaulting to ".".
	 */
	public static String ReplaceDefaultDecimalSeparator(Context context, String number) {
		
		String output = number;
		
		SharedPreferences preferences = context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
		String decimalSeparator = preferences.getString("settings_decimal_separator", ".");
		
		if(decimalSeparator.equals(".") && number.contains(",")) {
			output = number.replace(",", ".");
		}
		else if(decimalSeparator.equals(",") && number.contains(".")) {
			output = number.replace(".", ",");
		}
		
		return output;
	}
	
	/**
	 * In container mode the scan button and the number field stop working normally and only show
	 * an explanatory dialog; turning the mode off restores the listeners the caller passes in, so
	 * those must be the screen's normal ones.
	 */
	public static void enableProductionContainerMode(final Context context, boolean enable, ImageButton productionScanButton, AcEditText productionAutoCompleteEditText, 
													 OnClickListener productionScanButtonListener, OnClickListener productionListButtonListener) {
		
		// The field is made unfocusable while the mode is on, so tapping it triggers the click
		// listener below instead of opening the keyboard.
		boolean setFocusable = (enable) ? false : true;
		
		productionAutoCompleteEditText.setFocusableInTouchMode(setFocusable); 
		productionAutoCompleteEditText.setFocusable(setFocusable);
		
		if(enable) {
			
			productionScanButton.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					final AlertDialog dialog = AcUtils.initAlertDialogBuilder(context).create();
					dialog.setMessage(LanguageManager.getString(context, "scan_button_disabled_container"));
					dialog.setButton(LanguageManager.getString(context, "button_text_ok"), new DialogInterface.OnClickListener() {	    	               	       
						public void onClick(DialogInterface dialog, int which) {	    	    	   
							
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});			
			
			productionAutoCompleteEditText.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					final AlertDialog dialog = AcUtils.initAlertDialogBuilder(context).create();
					dialog.setMessage(LanguageManager.getString(context, "numbers_list_disabled_container"));
					dialog.setButton(LanguageManager.getString(context, "button_text_ok"), new DialogInterface.OnClickListener() {	    	               	       
						public void onClick(DialogInterface dialog, int which) {	    	    	   
							
							dialog.dismiss();
						}
					});

					dialog.show();					
				}
			});
			
		} else {			
			productionScanButton.setOnClickListener(productionScanButtonListener);			
			productionAutoCompleteEditText.setOnClickListener(productionListButtonListener);			
		}
	}
	
	/**
	 * When the given action center has no usable tag, fetches all action centers for the current
	 * agent, saves every one locally, and copies the matching one's non-empty tag onto the passed
	 * object. The passed object itself is not saved here.
	 */
	public static void PopulateActionCentersWithTags(Context context, ActionCenter currentActionCenter) {
		
		try {
			
			if(currentActionCenter.get_tag() == null || currentActionCenter.get_tag().length() == 0 || currentActionCenter.get_tag().equals("null")) {
				
				// GetCurrentAgentId reads the first agent row through DatabaseManager.Instance, so
				// this path needs an agent saved already; failures are printed and leave the tag
				// unchanged.
				RESTResponse rRestResponse = ActionCenterCallManager.Get_ActionCenters_NoTypes_Call(context, GetCurrentAgentId());
				if (rRestResponse.is_successful() == true) { //successful
					
					String jsonResponse = rRestResponse.get_data();
					
					ArrayList<ActionCenter> temp_ACs = ActionCenterParsers.parseArrayActionCenterFromJSON(jsonResponse);		
					
					for (ActionCenter ac : temp_ACs) {
			    		
		    			DatabaseManager.init(context).getActionCenterAdaptor().add(ac);
		    			
		    			if(currentActionCenter.get_id() == ac.get_id()) {
			    			if(ac.get_tag().length() > 0) {
		    					currentActionCenter.set_tag(ac.get_tag());
		    				}
		    			}
		    		}				
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Needs a non-empty invite key to ask the backend for the agent; the tag is copied and the
	 * agent saved only when the response carries a non-empty tag.
	 */
	public static void PopulateAgentWithTag(Context context, Agent currentAgent) {
			
		try {
				
			if(currentAgent.get_tag() == null || currentAgent.get_tag().length() == 0 || currentAgent.get_tag().equals("null")) {
				
				if(currentAgent.get_inviteKey() != null && currentAgent.get_inviteKey().length() > 0) {
					
					RESTResponse response = ActionCenterCallManager.Get_Agent_Call_types(context, currentAgent.get_inviteKey(), "");
					
					if(response.is_successful()) {
						
						String json = response.get_data();
						
			    		//parse json to agent
			    		Agent temp_from_backend_agent = ActionCenterParsers.parseAgentFromJSON_byDateModified(context, json);			    				
			    		if(temp_from_backend_agent.get_tag() != null && temp_from_backend_agent.get_tag().length() > 0) {
			    			
			    			currentAgent.set_tag(temp_from_backend_agent.get_tag());
							
				    		//save agent to db
							DatabaseManager.init(context).getAgentAdaptor().add(currentAgent);
			    		}
			    	}				
				}				
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The three container template keys are set to empty strings, not removed, so readers see ""
	 * instead of their own defaults.
	 */
	public static void DeleteSavedContainerData(Context context) {
		try {
			Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			
			editor.putString("selected_container_template_name", "");
			editor.putString("selected_container_template_tag", "");
			editor.putString("selected_container_template_id", "");
			
			editor.apply();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens the localized "whats_new_url" string in whatever app handles ACTION_VIEW for it.
	 */
	public static void StartWhatsNew(Context context) {
		String url = LanguageManager.getString(context, "whats_new_url");
		Logger.LogError("WhatsNew", "Opening url: " + url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		
		context.startActivity(i);
	}
	
	/**
	 * Trims, removes every "]C1" occurrence, then drops any character outside the allowed class: "
	 * ]C1AB#12 " becomes "AB12". A null value gives "".
	 */
	public static String SanitizeBarcode(String value) {
		
		String tag = "";
		
		if(value != null) {
			tag = value.trim();
			
			try {
				//strip the "]C1" prefix
				tag = tag.replace("]C1", "");			
				
				tag = tag.replaceAll("[^A-Za-z0-9-+ ]", ""); //trim invalid characters
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return tag;
	}
	
	/**
	 * Expects the version data nested under "Version Info"; a missing object or missing
	 * MustUpdate, BlockDevice, Message or Version throws JSONException, which is printed and
	 * nothing is saved.
	 */
	public static void ParseAppBlockerCheckData(Context context, String response) {
		
		try {
			
			JSONObject mainObject = new JSONObject(response);
			
			JSONObject VersionInfo = mainObject.getJSONObject("Version Info");
			
			String DateBlocked = VersionInfo.optString("DateBlocked", "");
			long defaultDateBlocked = KotlinUtils.Companion.getUnixTimeStampFromString("yyyy-MM-dd'T'HH:mm:ss", DateBlocked, "UTC");
			
			boolean MustUpdate = VersionInfo.getBoolean("MustUpdate");
			boolean BlockDevice = VersionInfo.getBoolean("BlockDevice");
			String Message = VersionInfo.getString("Message");
			String Version = VersionInfo.getString("Version");
			String OSType = VersionInfo.optString("OSType", "");
			String DateModified = mainObject.optString("DateModified", "");
			long unix_date_modified = ActionCenterParsers.getUnixTimestampFromISO(DateModified);
			
			String version_name = Utils.AppVersionName(context);
			
			// Settings are stored only for an Android entry whose Version equals this build's
			// version name, so entries for other versions are ignored.
			if(OSType.equalsIgnoreCase("Android") && version_name.equals(Version)) {
				Editor editor = context.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE).edit();
	        	editor.putBoolean("MustUpdate", MustUpdate);
	        	editor.putLong("DateBlocked", defaultDateBlocked);
	        	editor.putBoolean("BlockDevice", BlockDevice);
	        	editor.putString("Message", Message);
	        	editor.putString("Version", Version);
	        	editor.putLong("date_modified", unix_date_modified);
	        	editor.apply();
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Flat-message form of ParseAppBlockerCheckData: every field uses opt with a default, so
	 * missing fields give false or "" instead of aborting, and only malformed JSON stops it.
	 */
	public static void ParseAppBlockerCheckDataFromSPN(Context context, String message) {
		
		try {
			
			JSONObject object = new JSONObject(message);
			boolean MustUpdate = object.optBoolean("MustUpdate", false);
			boolean BlockDevice = object.optBoolean("BlockDevice", false);
			String defaultDateBlocked = object.optString("DateBlocked", "");
			long longDefaultDateBlocked = KotlinUtils.Companion.getUnixTimeStampFromString("yyyy-MM-dd'T'HH:mm:ss", defaultDateBlocked, "UTC");
			String Message = object.optString("Message", "");
			String Version = object.optString("Version", "");
			String OSType = object.optString("OSType", "");
			String DateModified = object.optString("DateModified", "");
			long nDateModified = ActionCenterParsers.getUnixTimestampFromISO(DateModified);
			
			String version_name = Utils.AppVersionName(context);
			
			if(OSType.equalsIgnoreCase("Android") && version_name.equals(Version)) {
				Editor editor = context.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE).edit();
	        	editor.putBoolean("MustUpdate", MustUpdate);
	        	editor.putLong("DateBlocked", longDefaultDateBlocked);
	        	editor.putBoolean("BlockDevice", BlockDevice);
	        	editor.putString("Message", Message);
	        	editor.putString("Version", Version);
	        	editor.putLong("date_modified", nDateModified);
	        	editor.apply();
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores a time under an arbitrary key in the default preferences; GetLoggedTime reads it
	 * back, returning 0 for a key never logged.
	 */
	public static void LogTime(Context context, String id, long time){
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(id, time);
		editor.apply();
	}

	public static long GetLoggedTime(Context context,String id){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getLong(id, 0);
	}

	/**
	 * Sets both the persisted flag and the uploader service's static field, so the request is
	 * visible in memory at once and still known after a restart.
	 */
	public static void createUpdateRequests(Context context) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("should_get_all_notification_logs", true);
		editor.apply();
		ScanAppUploaderService.createdGetAllUpdatesNotification = true;
	}

	/**
	 * Starts, moves to the foreground, or stops the location service from the current settings.
	 * Nothing happens when both location permissions are denied, or when no positive agent id is
	 * found.
	 */
	public static void executeAcLocationManager(Context context){
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
			&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
			return;
		}
		boolean appInForeGround = KotlinUtils.isAppInForeground();
		boolean is_shared = is_sharedPosition(context);
		boolean event_location_enabled = is_eventLocationEnabled(context);
		boolean enabled = isLocationSettingsEnabled(context);

		int sdk = Build.VERSION.SDK_INT;

		try{

			// The check is for API 26, the level from which startForegroundService exists.
			boolean isNougatOrAbove = sdk >= Build.VERSION_CODES.O;

			Intent intent = new Intent(context, AcLocationManager.class);
			long agentId = AcUtils.GetCurrentAgentId_optimized(context);
			if (agentId > 0){
				if (AcUtils.shouldRunAcLocationManager(enabled, is_shared, appInForeGround, event_location_enabled)){

					// Below API 26 the service always runs as a plain started service.
					if (!isNougatOrAbove){
						intent.putExtra("run_in_foreground", false);
						context.startService(intent);
					}else{

						// From API 26 a plain start is used only when position sharing is off and
						// the app is visible; for example sharing on with the app in the
						// background starts it as a foreground service.
						if (!is_shared && appInForeGround){
							intent.putExtra("run_in_foreground", false);
							context.startService(intent);
						}else{
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								intent.putExtra("run_in_foreground", true);
								context.startForegroundService(intent);
							}

						}

					}

				}else{
					// When shouldRunAcLocationManager says no, a running service is stopped.
					context.stopService(intent);
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * True only when position sharing and device location are both on.
	 */
	public static boolean shouldRunAcLocationManagerInForeground(boolean enabled, boolean is_shared) {
		return is_shared && enabled;
	}

	public static void stopAcLocationManager(Context context){
		Intent intent = new Intent(context, AcLocationManager.class);
		context.stopService(intent);
	}

	/**
	 * On API 21 and above the file is exposed through the app's FileProvider authority as a
	 * content URI; older devices get a plain file URI.
	 */
	public static Uri getCompatibleUriFromFile(Context context, File file){
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
			return FileProvider.getUriForFile(context, "melvetor.mobile.scanapp.app" +  ".melvetor.mobile.scanapp.app.provider", file);
		}else{
			return Uri.fromFile(file);
		}
	}

	/**
	 * Device location must be on; then the service runs for position sharing alone, or, without
	 * sharing, only while the app is in the foreground with event location enabled.
	 */
	public static boolean shouldRunAcLocationManager(boolean enabled, boolean is_shared, boolean appInForeGround, boolean event_location_enabled) {
		if (!enabled) return false;
		if (is_shared) return true;
		if (appInForeGround && event_location_enabled) return true;
		return false;
	}
}

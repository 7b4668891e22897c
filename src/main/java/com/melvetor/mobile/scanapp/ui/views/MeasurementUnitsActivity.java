/*
 * Lets the user pick a unit system (imperial, metric or US) and a volume, length and weight unit
 * within it, and keeps those choices in the private "preferred_measurement_units" preferences. The
 * four choices appear as rows of a list, and tapping a row opens a single-choice dialog built from
 * the options of the current system. A pick updates the fields, then saveChanges copies them into
 * the rows, converts the weight and dimension values stored in the default preferences to the new
 * units, and writes the new choices. The fields are shared state between onCreate, the dialog
 * listener and saveChanges.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ActionListAdapter;
import com.melvetor.mobile.scanapp.ui.core.ActionListItem;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementUnitsActivity extends ESActivity {

	/**
	 * The four rows in fixed order (system, volume, length, weight); the adapter uses this same
	 * list, so changing an item's info and notifying the adapter redraws the row.
	 */
	private ArrayList<ActionListItem> settings = new ArrayList<ActionListItem>();
	private ActionListAdapter adapter;
	/**
	 * Internal key of the system ("imperial_system", "us_system" or "metric_system"); this is what
	 * gets stored and compared, never the translated label.
	 */
	private String selectedUnitSystem = "metric_system";
	/**
	 * Translated label of the current system, shown in row 0 and used to preselect the matching
	 * entry in the system dialog.
	 */
	private String displayUnitSystem = "";
	private SharedPreferences unitPrefs;
	/**
	 * Unit names for the current system, saved as is and passed to the unit conversion as its
	 * source and target units.
	 */
	private String volume;
	private String length;
	private String weight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_preferences);
		// Runs after setContentView because it looks up the toolbar and title views in that
		// layout.
		enableToolbar();
		
		ListView lvPreferences = (ListView) findViewById(R.id.lvPreferences);
		
		// Read data from shared preferences
		unitPrefs = getSharedPreferences("preferred_measurement_units", MODE_PRIVATE);
		// With nothing saved yet, the system starts as metric.
		selectedUnitSystem = unitPrefs.getString("selected_measurement_units", "metric_system");
		// Sets the metric label up front; a saved key that matches no case below keeps this label
		// and leaves the three unit fields null.
		displayUnitSystem = LanguageManager.getString(this, "metric_system");
		
		// Initialize members
		switch (selectedUnitSystem) {
			// The defaults in each case apply only when no unit has been saved yet, so earlier
			// choices survive a restart.
			case "imperial_system":
				displayUnitSystem = LanguageManager.getString(this, "imperial_system");
				volume = unitPrefs.getString("settings_volume_unit", "uk fl oz");
				length = unitPrefs.getString("settings_length_unit", "inch");
				weight = unitPrefs.getString("settings_weight_unit", "oz");
				break;
			case "us_system":
				displayUnitSystem = LanguageManager.getString(this, "usa_system");
				volume = unitPrefs.getString("settings_volume_unit", "us fl oz");
				length = unitPrefs.getString("settings_length_unit", "inch");
				weight = unitPrefs.getString("settings_weight_unit", "oz");
				break;
			case "metric_system":
				displayUnitSystem = LanguageManager.getString(this, "metric_system");
				volume = unitPrefs.getString("settings_volume_unit", "dm3");
				length = unitPrefs.getString("settings_length_unit", "cm");				
				weight = unitPrefs.getString("settings_weight_unit", "g");
				break;
		}
		// Insertion order fixes row positions 0 to 3, which createDialog and the dialog listener
		// use to tell the rows apart.
		settings.add(new ActionListItem(LanguageManager.getString(this, "unit_system"), displayUnitSystem));
		settings.add(new ActionListItem(LanguageManager.getString(this, "volume"), volume));
		settings.add(new ActionListItem(LanguageManager.getString(this, "length"), length));
		settings.add(new ActionListItem(LanguageManager.getString(this, "weight"), weight));
		
		adapter = new ActionListAdapter(this, R.layout.action_list_item, settings);
		lvPreferences.setAdapter(adapter);

		// OnClick listener //
		lvPreferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				createDialog(position);
			}
		});

	}

	/**
	 * Builds the dialog for one row: picks the option list and the current value for that row,
	 * preselects it, and on a pick updates the fields, saves and closes. Positions outside 0 to 3
	 * return before anything is shown.
	 */
	private void createDialog(final int pos) {

		AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(this);
		builder.setTitle(LanguageManager.getString(this, "dialog_select_measurement_unit"));

		ArrayList<String> unit_array = new ArrayList<String>();
		String selected;

		switch (pos) {

			// Entry order here (imperial, metric, US) must match the index mapping in the click
			// listener, where 0, 1 and 2 become those keys.
			case 0: // unit system
				unit_array = new ArrayList<String>();
				unit_array.add(LanguageManager.getString(this, "imperial_system"));
				unit_array.add(LanguageManager.getString(this, "metric_system"));
				unit_array.add(LanguageManager.getString(this, "usa_system"));
				// Compares the stored label with freshly translated labels, so preselection works
				// only if both come from the same language.
				selected = displayUnitSystem;
				break;
			// Options come from the constant array of the current system; the listener indexes
			// that same array with the picked position, so list order and array order are one.
			case 1:
				if (selectedUnitSystem.equalsIgnoreCase("metric_system")) {
					unit_array = new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.METRIC_VOLUME_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("imperial_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_VOLUME_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("us_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.US_VOLUME_UNITS));
				}
				selected = volume;
				break;
			case 2:
				if (selectedUnitSystem.equalsIgnoreCase("metric_system")) {
					unit_array = new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.METRIC_LENGTH_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("imperial_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_LENGTH_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("us_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.US_LENGTH_UNITS));
				}
				selected = length;
				break;
			case 3:
				if (selectedUnitSystem.equalsIgnoreCase("metric_system")) {
					unit_array = new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.METRIC_WEIGHT_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("imperial_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_WEIGHT_UNITS));
				} else if (selectedUnitSystem.equalsIgnoreCase("us_system")) {
					unit_array= new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.US_WEIGHT_UNITS));
				}
				selected = weight;
				break;
			default:
				return;
		}

		// indexOf returns -1 when the current value is not in the list, and a single-choice dialog
		// then shows no entry as checked.
		final int selectedItems = unit_array.indexOf(selected);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, unit_array);

		// Cancel has no listener, so it only closes the dialog without changing or saving
		// anything.
		builder.setNegativeButton(LanguageManager.getString(this, "button_text_cancel"), null);

		builder.setSingleChoiceItems(arrayAdapter, selectedItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (pos) {
							case 0:
								// Any other index leaves the key unchanged, and the switch below
								// then resets that system's units.
								if (which == 0) {
									selectedUnitSystem = "imperial_system";
								} else if (which == 1) {
									selectedUnitSystem = "metric_system";
								} else  if (which == 2) {
									selectedUnitSystem = "us_system";
								}
								
								// Changing the system resets all three units to that system's
								// defaults, the same values onCreate uses. For example, picking
								// entry 0 gives "imperial_system" with "uk fl oz", "inch" and
								// "oz".
								switch (selectedUnitSystem) {
									case "imperial_system":
										volume = "uk fl oz";
										length = "inch";
										weight = "oz";
										displayUnitSystem = LanguageManager.getString(MeasurementUnitsActivity.this, "imperial_system");
										break;
									case "us_system":
										volume = "us fl oz";
										length = "inch";
										weight = "oz";
										displayUnitSystem = LanguageManager.getString(MeasurementUnitsActivity.this, "usa_system");
										break;
									case "metric_system":
										volume = "dm3";
										length = "cm";
										weight = "g";
										displayUnitSystem = LanguageManager.getString(MeasurementUnitsActivity.this, "metric_system");
										break;
								}
								break;
							// Here which is a position in the list built from the current system's
							// array, and it indexes that same array.
							case 1:
								switch (selectedUnitSystem) {
									case "metric_system":
										volume = Constants.ApplicationSettings.METRIC_VOLUME_UNITS[which];
										break;
									case "imperial_system":
										volume = Constants.ApplicationSettings.IMPERIAL_VOLUME_UNITS[which];
										break;
									case "us_system":
										volume = Constants.ApplicationSettings.US_VOLUME_UNITS[which];
										break;
								}
								break;
							case 2:
								switch (selectedUnitSystem) {
									case "metric_system":
										length = Constants.ApplicationSettings.METRIC_LENGTH_UNITS[which];
										break;
									case "imperial_system":
										length = Constants.ApplicationSettings.IMPERIAL_LENGTH_UNITS[which];
										break;
									case "us_system":
										length = Constants.ApplicationSettings.US_LENGTH_UNITS[which];
										break;
								}
								break;
							case 3:
								switch (selectedUnitSystem) {
									case "metric_system":
										weight = Constants.ApplicationSettings.METRIC_WEIGHT_UNITS[which];
										break;
									case "imperial_system":
										weight = Constants.ApplicationSettings.IMPERIAL_WEIGHT_UNITS[which];
										break;
									case "us_system":
										weight = Constants.ApplicationSettings.US_WEIGHT_UNITS[which];
										break;
								}
								break;
						}	

						// Saves first so the row info is updated before the adapter redraws from
						// it.
						saveChanges();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});

		builder.show();
	}
	
	/**
	 * Copies the fields into the rows, converts stored measurements, then writes the new choices.
	 * The conversion must run before the editor writes, because it reads the previous units from
	 * this same preferences file.
	 */
	private void saveChanges() {
		
		settings.get(0).set_info(displayUnitSystem);
		settings.get(1).set_info(volume);
		settings.get(2).set_info(length);
		settings.get(3).set_info(weight);
	
		// At this point the preferences still hold the units from before this pick.
		convertAlreadySavedMeasurements();
		
		SharedPreferences.Editor editor = unitPrefs.edit();
		editor.putString("selected_measurement_units", selectedUnitSystem);
		editor.putString("settings_volume_unit", volume);
		editor.putString("settings_length_unit", length);
		editor.putString("settings_weight_unit", weight);
		editor.apply();
		
	}
	
	/**
	 * Converts the saved weight and the saved height, width and length values from the previously
	 * stored units to the current fields, writes them back to the default preferences, and flags
	 * ProductionActivity to reload them.
	 */
	private void convertAlreadySavedMeasurements() {
		
		// Read the already saved measurements in their last used units
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Same file as unitPrefs, read before saveChanges writes to it, so it still gives the
		// previous units. If, say, length was "cm" and the new length is "inch", the three
		// dimension values are converted from cm to inch.
		SharedPreferences settingsPref = getSharedPreferences("preferred_measurement_units", MODE_PRIVATE);
		// Values missing from the preferences are read as "0" before conversion.
		String prevWeightValue = prefs.getString("selected_weight_value", "0");
		String prevHeightValue = prefs.getString("selected_height_value", "0");
		String prevWidthValue = prefs.getString("selected_width_value", "0");
		String prevLengthValue = prefs.getString("selected_length_value", "0");
		// Only weight and length units are read; the three dimensions all share the length unit,
		// and volume has no stored value to convert.
		String prevWeightUnits = settingsPref.getString("settings_weight_unit", "g");
		String prevLengthUnits = settingsPref.getString("settings_length_unit", "cm");
		
		// Convert them to the new preferences and save
		String newWeightValue = MeasurementsActivity.convertUnit(prevWeightValue, prevWeightUnits, weight);
		String newHeightValue = MeasurementsActivity.convertUnit(prevHeightValue, prevLengthUnits, length);
		String newWidthValue = MeasurementsActivity.convertUnit(prevWidthValue, prevLengthUnits, length);
		String newLengthValue = MeasurementsActivity.convertUnit(prevLengthValue, prevLengthUnits, length);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("selected_weight_value", newWeightValue);
		editor.putString("selected_height_value", newHeightValue);
		editor.putString("selected_width_value", newWidthValue);
		editor.putString("selected_length_value", newLengthValue);
		editor.apply();
		
		// Static flag so ProductionActivity knows its shown measurements are out of date.
		ProductionActivity.shouldRefreshMeasurements = true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's back arrow is reported as the home item, so it closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void enableToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			Drawable arrow = ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back);
			ab.setHomeAsUpIndicator(arrow);
			ab.setDisplayHomeAsUpEnabled(true);
			// Title is blanked on the action bar and shown in the layout's own title view, but
			// only when an action bar exists.
			ab.setTitle("");
			TextView tvTitle = (TextView) findViewById(R.id.tvPreferencesTitle);
			tvTitle.setText(LanguageManager.getString(this, "measurements_title"));
		}
	}

}

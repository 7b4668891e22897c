/*
 * Lets the user enter a package's weight, height, width and length, each with a unit picked from a
 * dialog, and writes the values back to default shared preferences on leaving. onCreate reads the
 * chosen unit system and fills the unit lists, setUpMeasurementsUnits wires the buttons and shows
 * saved values, disableFields locks what the current event hides, and onPostCreate sets labels and
 * the weight input filter. Stored values are always in the unit configured in settings, so
 * saveAndExit converts from whatever unit each button shows. The static convertUnit and
 * calculateVolume helpers do the unit arithmetic through one base unit per quantity.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.util.AcDecimalFilter;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MeasurementsActivity extends ESActivity  {

    /**
     * Unit buttons; their text is the unit the matching field's number is read in when saving.
     */
    private Button bWeight, bHeight, bWidth, bLength;
    private AcEditText editWeight, editHeight, editWidth, editLength;
    private ImageButton clearWeight, clearHeight, clearWidth, clearLength;
    /**
     * These defaults are overwritten in setUpMeasurementsUnits with the units from settings before
     * any dialog can read them.
     */
    private String selectedWeightUnit = "g", selectedHeightUnit = "cm", selectedWidthUnit = "cm", selectedLengthUnit = "cm";
    /**
     * Choices offered by the unit dialogs, filled once in onCreate from the selected unit system;
     * volumeUnits is filled but no dialog here reads it.
     */
    private ArrayList<String> lengthUnits = new ArrayList<>(), volumeUnits = new ArrayList<>(), weightUnits= new ArrayList<>();
    /**
     * preferences holds the measured values; unitPreferences holds the unit settings and the
     * decimal separator.
     */
    private SharedPreferences preferences, unitPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_measurements);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        unitPreferences = this.getSharedPreferences("preferred_measurement_units", MODE_PRIVATE);
        // Decides which unit lists are loaded; a value matching none of the three systems leaves
        // all lists empty, so the unit dialogs show no choices.
        String units = unitPreferences.getString("selected_measurement_units", "metric_system");

        enableToolbar();

        editWeight = (AcEditText) findViewById(R.id.MEASUREMENTS_WEIGHT);
        clearWeight = (ImageButton)findViewById(R.id.measurements_weight_clear);
        editHeight = (AcEditText) findViewById(R.id.MEASUREMENTS_HEIGHT);
        clearHeight = (ImageButton)findViewById(R.id.measurements_height_clear);
        editWidth = (AcEditText) findViewById(R.id.MEASUREMENTS_WIDTH);
        clearWidth = (ImageButton) findViewById(R.id.measurements_width_clear);
        editLength = (AcEditText) findViewById(R.id.MEASUREMENTS_LENGTH);
        clearLength = (ImageButton)findViewById(R.id.measurements_length_clear);

        // The lists start empty and are filled only here, so they gain no duplicate entries as
        // long as onCreate runs once per instance.
        if (units.equalsIgnoreCase("metric_system"))
        {
            weightUnits .addAll(Arrays.asList(Constants.ApplicationSettings.METRIC_WEIGHT_UNITS));
            lengthUnits.addAll(Arrays.asList(Constants.ApplicationSettings.METRIC_LENGTH_UNITS));
            volumeUnits.addAll(Arrays.asList(Constants.ApplicationSettings.METRIC_VOLUME_UNITS));
        }
        else if (units.equalsIgnoreCase("imperial_system"))
        {
            weightUnits .addAll(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_WEIGHT_UNITS));
            lengthUnits.addAll(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_LENGTH_UNITS));
            volumeUnits.addAll(Arrays.asList(Constants.ApplicationSettings.IMPERIAL_VOLUME_UNITS));
        }
        else if (units.equalsIgnoreCase("us_system")){
            weightUnits .addAll(Arrays.asList(Constants.ApplicationSettings.US_WEIGHT_UNITS));
            lengthUnits.addAll(Arrays.asList(Constants.ApplicationSettings.US_LENGTH_UNITS));
            volumeUnits.addAll(Arrays.asList(Constants.ApplicationSettings.US_VOLUME_UNITS));
        }
        // Must run before disableFields, because the unit buttons it disables are looked up inside
        // setUpMeasurementsUnits and are null until then.
        setUpMeasurementsUnits();
        disableFields();

    }

    private void enableToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // The back arrow is recoloured through ThemeManager; the built-in title is blanked so
            // only the custom toolbar_title view shows the localized text.
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");

            TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(LanguageManager.getString(this, "title_measurements"));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow saves exactly like the hardware back key, so there is no way out
        // of this screen that discards edits.
        if (id == android.R.id.home) {
            saveAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The separator comes from the unit preferences file, with '.' when unset; it is added to
        // the allowed digits so the user can type fractions.
        String decimalSeparator=getSharedPreferences("preferred_measurement_units", MODE_PRIVATE).getString("settings_decimal_separator",".");
        // Only the weight field gets this key listener and decimal filter; the other three fields
        // keep whatever input type the layout gives them.
        editWeight.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));
        editWeight.addTextChangedListener(new AcDecimalFilter(editWeight, decimalSeparator));

        // Runs after onCreate has looked up all views, so the labels it fills already exist.
        updateLanguage();

    }


    /**
     * Overrides the default back behaviour so leaving always goes through saveAndExit and returns
     * RESULT_OK.
     */
    public void onBackPressed() {
        saveAndExit();
    }

    private void displayMeasurements()
    {
        // Stored values use '.' (convertUnit output); ReplaceDefaultDecimalSeparator adapts them
        // for showing in the field, with "0" meaning nothing stored.
        String weightValue = AcUtils.ReplaceDefaultDecimalSeparator(this, preferences.getString("selected_weight_value", "0"));
        String heightValue =AcUtils.ReplaceDefaultDecimalSeparator(this, preferences.getString("selected_height_value", "0"));
        String widthValue = AcUtils.ReplaceDefaultDecimalSeparator(this, preferences.getString("selected_width_value", "0"));
        String lengthValue = AcUtils.ReplaceDefaultDecimalSeparator(this, preferences.getString("selected_length_value", "0"));

        // Fields are cleared first so a stored "0" shows as an empty field rather than the digit
        // 0.
        editWeight.setText("");
        editHeight.setText("");
        editLength.setText("");
        editWidth.setText("");

        // The "0" check runs on the already-converted string, matching the "0" that saveAndExit
        // writes for empty fields.
        if(!weightValue.equals("0")) editWeight.setText(weightValue);
        if(!heightValue.equals("0")) editHeight.setText(heightValue);
        if(!lengthValue.equals("0")) editLength.setText(lengthValue);
        if(!widthValue.equals("0")) editWidth.setText(widthValue);
    }




    /**
     * Converts each field from the unit on its button into the unit from settings, so for example
     * 2 typed with "kg" shown while settings say "g" is stored as "2000".
     */
    private void saveAndExit() {

        // The result intent copies the launching intent, so whatever extras the caller passed come
        // back with RESULT_OK.
        Intent returnIntent = new Intent(getIntent());
        SharedPreferences.Editor editor = preferences.edit();

        // An empty or blank field is stored as "0", which displayMeasurements shows as empty and
        // calculateVolume treats as no volume.
        if (editWeight.getText().toString().trim().isEmpty())
            editor.putString("selected_weight_value", "0");
        else
            editor.putString("selected_weight_value",convertUnit(AcUtils.ReplaceDecimalSeparatorWithDefault(editWeight.getText().toString()), selectedWeightUnit, unitPreferences.getString("settings_weight_unit", "g")));

        if (editHeight.getText().toString().trim().isEmpty())
            editor.putString("selected_height_value", "0");
        else
            editor.putString("selected_height_value",convertUnit(AcUtils.ReplaceDecimalSeparatorWithDefault(editHeight.getText().toString()), selectedHeightUnit, unitPreferences.getString("settings_length_unit", "cm")));

        if (editWidth.getText().toString().trim().isEmpty())
            editor.putString("selected_width_value", "0");
        else
            editor.putString("selected_width_value",convertUnit(AcUtils.ReplaceDecimalSeparatorWithDefault(editWidth.getText().toString()), selectedWidthUnit, unitPreferences.getString("settings_length_unit", "cm")));

        if (editLength.getText().toString().trim().isEmpty())
            editor.putString("selected_length_value", "0");
        else
            editor.putString("selected_length_value",convertUnit(AcUtils.ReplaceDecimalSeparatorWithDefault(editLength.getText().toString()), selectedLengthUnit, unitPreferences.getString("settings_length_unit", "cm")));

        // apply writes asynchronously, but the in-memory preferences already hold the new values
        // when the caller reads them after finish.
        editor.apply();
        setResult(RESULT_OK, returnIntent);

        // finish runs even if saving stored nothing new, since every field is written either as a
        // converted value or "0".
        finish();

    }

    private void updateLanguage()
    {
        // Each label view is reused through one variable; every label text comes from
        // LanguageManager rather than the layout.
        TextView label = (TextView) findViewById(R.id.measurementsWeightTextView);
        label.setText(LanguageManager.getString(this, "weight"));
        label = (TextView)findViewById(R.id.measurementsHeightTextView);
        label.setText(LanguageManager.getString(this, "height"));
        label = (TextView)findViewById(R.id.measurementsWidthTextView);
        label.setText(LanguageManager.getString(this, "width"));
        label = (TextView)findViewById(R.id.measurementsLengthTextView);
        label.setText(LanguageManager.getString(this, "length"));
    }

    private void setUpMeasurementsUnits() {
        bWeight = (Button) findViewById(R.id.bWeight);
        bHeight = (Button) findViewById(R.id.bHeight);
        bWidth = (Button) findViewById(R.id.bWidth);
        bLength = (Button) findViewById(R.id.bLength);

        // Each button starts on the settings unit, which matches the unit saved values are stored
        // in, so displayMeasurements can show them without conversion.
        selectedWeightUnit = unitPreferences.getString("settings_weight_unit", "g");
        // All three dimensions start on the same length unit, but each can be changed on its own
        // afterwards.
        selectedLengthUnit = selectedHeightUnit = selectedWidthUnit = unitPreferences.getString("settings_length_unit", "cm");

        bWeight.setText(selectedWeightUnit);
        bHeight.setText(selectedHeightUnit);
        bWidth.setText(selectedWidthUnit);
        bLength.setText(selectedLengthUnit);

        // Called after the selected units are reset so shown numbers and button labels agree.
        displayMeasurements();


        bWeight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the current unit is not in the list, indexOf gives -1 and the dialog opens
                // with nothing checked.
                int selectedIndex = weightUnits.indexOf(selectedWeightUnit);
                makeUnitDialog(selectedIndex, weightUnits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the unit only relabels the button; the number in the field is
                        // not converted and is read in the new unit when saving.
                        selectedWeightUnit = weightUnits.get(which);
                        bWeight.setText(selectedWeightUnit);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Clearing empties only the text; the selected unit stays as it is.
        clearWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWeight.setText("");
            }
        });

        bHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height, width and length dialogs all share lengthUnits but keep separate
                // selected units.
                int selectedIndex = lengthUnits.indexOf(selectedHeightUnit);
                makeUnitDialog(selectedIndex, lengthUnits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedHeightUnit = lengthUnits.get(which);
                        bHeight.setText(selectedHeightUnit);
                        dialog.dismiss();
                    }
                });
            }
        });

        clearHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editHeight.setText("");
            }
        });

        bWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = lengthUnits.indexOf(selectedWidthUnit);
                makeUnitDialog(selectedIndex, lengthUnits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedWidthUnit = lengthUnits.get(which);
                        bWidth.setText(selectedWidthUnit);
                        dialog.dismiss();
                    }
                });
            }
        });

        clearWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWidth.setText("");
            }
        });

        bLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = lengthUnits.indexOf(selectedLengthUnit);
                makeUnitDialog(selectedIndex, lengthUnits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedLengthUnit = lengthUnits.get(which);
                        bLength.setText(selectedLengthUnit);
                        dialog.dismiss();
                    }
                });
            }
        });

        clearLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLength.setText("");
            }
        });

    }


    /**
     * Builds a single-choice list dialog; the caller's listener must dismiss it, since picking an
     * item does not close it by itself.
     */
    private void makeUnitDialog(int selIndex, ArrayList<String> unitsArray, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(this);
        builder.setTitle(LanguageManager.getString(this, "dialog_select_measurement_unit"));
        // The adapter is backed by the given list, so the dialog shows the unit strings exactly as
        // they are matched by indexOf and convertUnit.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, unitsArray);
        builder.setNegativeButton(
                LanguageManager.getString(this, "button_text_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // selIndex marks the pre-checked item; -1 leaves every item unchecked.
        builder.setSingleChoiceItems(adapter, selIndex, listener);

        builder.show();
    }


    /**
     * Multiplies three stored dimensions into a volume: each is converted from the settings length
     * unit to dm, so the product is in dm3, which convertUnit then turns into the settings volume
     * unit. For 10, 20 and 30 with "cm" set: 1 × 2 × 3 = 6.0 dm3, giving "6" when the volume unit
     * is "l" or "dm3".
     */
    public static String calculateVolume(Context context, String height, String width, String length)
    {

        SharedPreferences unitPreferences = context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
         // The check compares strings, so it matches the "0" that saveAndExit writes for empty
         // fields but not a value like "0.0".
         if(height.equals("0") || width.equals("0") || length.equals("0")) return "0";


        String newHeight, newWidth, newLength;
        newHeight = convertUnit(height, unitPreferences.getString("settings_length_unit", "cm"), "dm");
        newWidth = convertUnit(width, unitPreferences.getString("settings_length_unit", "cm"), "dm");
        newLength = convertUnit(length, unitPreferences.getString("settings_length_unit", "cm"), "dm");
        // Each dimension has already been rounded to two decimals in dm by convertUnit before
        // multiplying, so very small dimensions lose precision here.
        String calculatedVolume = String.valueOf(Double.valueOf(newHeight) * Double.valueOf(newWidth) * Double.valueOf(newLength));
        calculatedVolume = convertUnit(calculatedVolume, "dm3", unitPreferences.getString("settings_volume_unit", "dm3"));
        return calculatedVolume;


    }




    /*
    Converts from a measurement unit to another
    @param value value to be converted, using '.' as decimal separator
    @param from measurement unit that is currently used
    @param to measurement unit that will be converted to
    @return string value formatted with '.' as decimal separator, expressed in the second measurement unit
     */


    public static String convertUnit (String value, String from, String to)
    {
        // Works in two steps: the value is scaled into a base unit for its quantity (mm for
        // length, l for volume, g for weight), then scaled from that base into the target unit.
        String result;
        int index, index2 ;

        double dValue = 0;

        // Maps the source unit name to an index; names must match exactly and case-sensitively,
        // and any other name yields -1.
        switch (from)
        {
            case "mm": index = 0; break;
            case "cm": index = 1; break;
            case "dm": index = 2; break;
            case "m": index = 3; break;
            case "inch": index = 4; break;
            case "foot": index = 5; break;
            case "yard": index = 6; break;
            case "ml": index = 7; break;
            case "cl": index = 8; break;
            case "dl": index = 9; break;
            case "l": index = 10; break;
            case "dm3": index = 11; break;
            case "m3": index = 12; break;
            case "inch3": index = 13; break;
            case "foot3": index = 14; break;
            case "us gal": index = 15; break;
            case "us fl oz": index = 16; break;
            case "uk gal": index = 17; break;
            case "uk fl oz": index = 18; break;
            case "g": index = 19; break;
            case "kg": index = 20; break;
            case "oz": index = 21; break;
            case "lb": index = 22; break;
            case "st": index = 23; break;
            default: index = -1; break;

        }

        // Converts into the base unit; for example "2.5" in "cm" becomes 25.0 mm. An unknown
        // source unit gives 0 without parsing the value at all.
        switch (index)
        {
            //metric lengths to mm
            case 0: dValue=Double.valueOf(value); break; //mm
            case 1: dValue=Float.valueOf(value)*10f; break; //cm
            case 2: dValue=Float.valueOf(value)*100f; break; //dm
            case 3: dValue=Float.valueOf(value)*1000f; break; //m

            //other length conversions
            case 4: dValue=Float.valueOf(value)*25.4; break; //inch to mm
            case 5: dValue=Float.valueOf(value)*304.8; break; //foot to mm
            case 6: dValue=Float.valueOf(value)*914.4; break;  //yard to mm

            //volume
            case 7: dValue=Float.valueOf(value)*0.001;break; //ml to l
            case 8: dValue=Float.valueOf(value)*0.01;break; //cl to l
            case 9: dValue=Float.valueOf(value)*0.1;break; //dl to l
            // Litres and dm3 are the same size, so both pass through unchanged and either can
            // serve as the volume base.
            case 10: dValue=Double.valueOf(value); break; //l
            case 11: dValue=Double.valueOf(value); break; //dm3
            case 12: dValue=Float.valueOf(value)*1000;break; //m3 to l
            case 13: dValue= Float.valueOf(value) * 0.0163871;break; //inch3 to l
            case 14: dValue= Float.valueOf(value) * 28.3168;break; //foot3 to l
            case 15: dValue= Float.valueOf(value) * 3.78541; break; //us gal to l
            case 16: dValue= Float.valueOf(value) * 0.02957353; break; //us fl oz to l
            case 17: dValue= Float.valueOf(value) * 4.54609; break; //uk gal to l
            case 18: dValue= Float.valueOf(value) * 0.0284131; break; //uk fl oz to l

            //weight
            case 19: dValue=Double.valueOf(value); break; //g
            case 20: dValue=Float.valueOf(value)*1000; break; //kg
            case 21: dValue= Float.valueOf(value)*28.3495;break; //oz to g
            case 22: dValue= Float.valueOf(value)*453.592; break; //lb to g
            case 23: dValue= Float.valueOf(value)*6350.29; break; //st to g

            default: dValue=0; break;


        }



        // Same name-to-index mapping as for the source unit, again giving -1 for any unmatched
        // name.
        switch(to)
        {
            case "mm": index2 = 0; break;
            case "cm": index2 = 1; break;
            case "dm": index2 = 2; break;
            case "m": index2 = 3; break;
            case "inch": index2 = 4; break;
            case "foot": index2 = 5; break;
            case "yard": index2 = 6; break;
            case "ml": index2 = 7; break;
            case "cl": index2 = 8; break;
            case "dl": index2 = 9; break;
            case "l": index2 = 10; break;
            case "dm3": index2 = 11; break;
            case "m3": index2 = 12; break;
            case "inch3": index2 = 13; break;
            case "foot3": index2 = 14; break;
            case "us gal": index2 = 15; break;
            case "us fl oz": index2 = 16; break;
            case "uk gal": index2 = 17; break;
            case "uk fl oz": index2 = 18; break;
            case "g": index2 = 19; break;
            case "kg": index2 = 20; break;
            case "oz": index2 = 21; break;
            case "lb": index2 = 22; break;
            case "st": index2 = 23; break;
            default: index2 = -1; break;

        }

        //convert from the base unit (mm, l or g)
        switch(index2)
        {
            // Targets equal to the base unit keep the value; for example 25.0 mm to "mm" stays
            // 25.0, and "1" from "inch" gives 25.4 mm, then 2.54 for "cm".
            case 0:
            case 19:
            case 11:
            case 10:  break; //base units

            case 1: dValue=dValue*0.1; break; //cm
            case 2: dValue=dValue*0.01; break; //dm
            // One factor covers three cases because m from mm, m3 from l and kg from g all divide
            // by one thousand.
            case 3: case 12: case 20: dValue=dValue*0.001; break; //m, m3, kg

            case 4: dValue=dValue*0.0393701; break; //mm to inch
            case 5: dValue=dValue*0.00328084; break; //mm to foot
            case 6: dValue=dValue*0.00109361; break; //mm to yard

            case 13: dValue=dValue*61.0237;break; //in3
            case 14: dValue= dValue*0.0353147; break; //ft3
            // Smaller volume units multiply up from litres, so 0.5 l to "ml" gives 500.
            case 7: dValue=dValue* 1000.0;break; //ml
            case 8: dValue=dValue* 100.0;break; //cl
            case 9: dValue=dValue* 10.0;break; //dl
            case 15: dValue=dValue * 0.264172; break;//us gal
            case 16: dValue= dValue * 33.814; break; //us fl oz
            case 17: dValue= dValue * 0.219969; break; //uk gal
            case 18: dValue= dValue * 35.1951; break; //uk fl oz

            case 21: dValue=dValue*0.035274;break;//oz
            case 22: dValue=dValue*0.00220462; break; //lb
            case 23: dValue=dValue*0.000157473; break; //st


            // An unknown target unit turns any value into 0, which formats to "0".
            default: dValue=0; break;
        }





        // Positive values below 0.01 are raised to 0.01, because "%.2f" would otherwise print
        // "0.00", trimmed to "0", which this activity and calculateVolume treat as no value;
        // negative values are not changed.
        if(dValue<0.01f && dValue>0.0d) dValue=0.01f;

        // Locale.US keeps '.' as the decimal separator whatever the device locale, as the stored
        // values require.
        result = String.format(Locale.US, "%.2f",dValue);
        // Only an exact ".00" ending is removed, so 25.0 becomes "25" while 2.50 stays "2.50".
        if(result.endsWith(".00")) result = result.substring(0,result.length()-3); //remove .00


        return result;
    }

    private void disableFields(){
        // Runs only when ProductionActivity has a current package whose event has a positive code;
        // otherwise every field stays editable.
        if((ProductionActivity.currentPackage != null) && (ProductionActivity.currentPackage.get_event() != null) && (ProductionActivity.currentPackage.get_event().get_code() > 0)){
            try {
                // The event is read from the database by code; any failure, including a missing
                // event, is printed and leaves all fields enabled.
                Event event = DatabaseManager.Instance().getEventAdaptor().get(ProductionActivity.currentPackage.get_event().get_code());

                if(event.is_hideWeight()){
                    // A disabled field still holds its text, so saveAndExit still stores and
                    // converts whatever value it shows.
                    editWeight.setEnabled(false);
                    // A colour int of 0x0 is fully transparent, so the field's value is hidden
                    // rather than removed.
                    editWeight.setTextColor(0x0);
                    bWeight.setEnabled(false);
                    clearWeight.setEnabled(false);
                    AcUtils.setLocked((ImageView) findViewById(R.id.ivWeight));
                }
                // The dimension flag locks all three dimension fields, their unit buttons, clear
                // buttons and icons together.
                if(event.is_hideDimensions()){
                    editHeight.setEnabled(false);
                    editWidth.setEnabled(false);
                    editLength.setEnabled(false);
                    editHeight.setTextColor(0x0);
                    editWidth.setTextColor(0x0);
                    editLength.setTextColor(0x0);
                    bHeight.setEnabled(false);
                    bWidth.setEnabled(false);
                    bLength.setEnabled(false);
                    clearHeight.setEnabled(false);
                    clearWidth.setEnabled(false);
                    clearLength.setEnabled(false);
                    AcUtils.setLocked((ImageView) findViewById(R.id.ivHeight));
                    AcUtils.setLocked((ImageView) findViewById(R.id.ivWidth));
                    AcUtils.setLocked((ImageView) findViewById(R.id.ivLength));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



}

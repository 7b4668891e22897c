/*
 * Shows a settings list for the date format, the decimal separator and, when opened from
 * LoginActivity, the unit system, and keeps them in the "preferred_measurement_units" shared
 * preferences. onCreate loads the stored values into fields and builds one ActionListItem row per
 * setting. Tapping a row opens a single-choice dialog from createDialog. Each pick updates the
 * matching field, and then saveChanges rewrites the row labels, persists every value and raises
 * ProductionActivity's refresh flag. Row order depends on inLoginFlow, so the click listener maps
 * list positions onto dialog codes.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ActionListAdapter;
import com.melvetor.mobile.scanapp.ui.core.ActionListItem;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DateFormatActivity extends ESActivity {


    /**
     * Opened once in onCreate and reused by saveChanges for every write.
     */
    private SharedPreferences unitPrefs;

    /**
     * Rows behind the list. Index 0 is always the date format, the unit system follows only in the
     * login flow, and the decimal separator comes after it; saveChanges addresses rows by these
     * indexes.
     */
    private ArrayList<ActionListItem> settings = new ArrayList<>();
    private ListView listView;
    private ActionListAdapter adapter;
    /**
     * Current selections, kept in the same form as the preference values; textDecimalSeparator is
     * the localized label shown for decimalSeparator, such as the "point" word followed by " (.)".
     */
    private String dateFormat , decimalSeparator, selectedUnitSystem, textDecimalSeparator;
    /**
     * True only when the intent's "caller" extra is "LoginActivity"; it adds the unit-system row
     * and the Done button, and it hides the up arrow.
     */
    private boolean inLoginFlow = false;
    /**
     * Gates adding the separator row; saveChanges writes the separator label to row 1 or 2
     * whatever this flag holds.
     */
    private static final boolean DECIMAL_SEPARATOR_ENABLED = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preferences);

        listView = (ListView) findViewById(R.id.lvPreferences);

        String callerString = getIntent().getStringExtra("caller");
        // A missing extra counts as not being in the login flow.
        inLoginFlow = (callerString != null && callerString.equals("LoginActivity")) ;

        // enableToolbar reads inLoginFlow, so the flag has to be set before this call.
        enableToolbar();
        if(inLoginFlow) createNextButton();

        // Mode 0 is a private preferences file; on first run the defaults are metric, "dd.MM.yyyy"
        // and a dot.
        unitPrefs = getSharedPreferences("preferred_measurement_units", 0);
        selectedUnitSystem = unitPrefs.getString("selected_measurement_units", "metric_system");
        dateFormat = unitPrefs.getString("settings_datetime_format", "dd.MM.yyyy");
        decimalSeparator = unitPrefs.getString("settings_decimal_separator", ".");

        // Looks up the display text at the stored format's index in DATE_FORMAT_STRINGS, so the
        // two arrays must stay aligned by index and the stored value must be one of the listed
        // formats.
        settings.add(new ActionListItem(LanguageManager.getString(this, "date_format"),
                Constants.ApplicationSettings.DATE_FORMAT_DISPLAY[Arrays.asList(Constants.ApplicationSettings.DATE_FORMAT_STRINGS).indexOf(dateFormat)]));

        if(inLoginFlow){
            switch (selectedUnitSystem) {
                case "metric_system":
                    settings.add(new ActionListItem(LanguageManager.getString(this, "unit_system"),
                            LanguageManager.getString(this, "metric_system")));
                    break;
                case "imperial_system":
                    settings.add(new ActionListItem(LanguageManager.getString(this, "unit_system"),
                            LanguageManager.getString(this, "imperial_system")));
                    break;
                case "us_system":
                    settings.add(new ActionListItem(LanguageManager.getString(this, "unit_system"),
                            LanguageManager.getString(this, "usa_system")));
                    break;
            }

        }

        // A stored separator longer than one character falls back to a dot before its label is
        // built.
        if (decimalSeparator.length() > 1)
            decimalSeparator = ".";
        if (decimalSeparator.equals(".")) //Dot
            textDecimalSeparator = LanguageManager.getString(this, "point") + " (" + decimalSeparator + ")";
        else if (decimalSeparator.equals(",")) //Comma
            textDecimalSeparator = LanguageManager.getString(this, "comma") + " (" + decimalSeparator + ")";

        if(DECIMAL_SEPARATOR_ENABLED){
            settings.add(new ActionListItem(LanguageManager.getString(this, "decimal_separator"),
                    textDecimalSeparator));
        }

        adapter = new ActionListAdapter(this,
                R.layout.action_list_item, settings);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Outside the login flow there is no unit row, so position 1 is the separator row
                // and is shifted to code 2. In the login flow positions 0, 1 and 2 map directly;
                // for example, tapping row 1 outside it calls createDialog(2).
                createDialog(inLoginFlow || position != 1 ? position : position+1 );
            }
        });//setOnItemClickListener

    }

    /**
     * Builds and shows a single-choice dialog for the setting code pos, and returns early without
     * a dialog for any other code. A pick writes the field, saves, refreshes the list and closes
     * the dialog.
     */
    private void createDialog(final int pos) {
//      For date format: 0 , for unit system: 1, for decimal separator: 2
        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(this);
        // Holds the choice labels; the click handler turns the clicked index back into a value, so
        // the order here defines that mapping.
        ArrayList<String> selectedObject = new ArrayList<>();

        // -1 leaves no item checked.
        int preselection = -1;
        switch (pos) {
            case 0:
                builder.setTitle(LanguageManager.getString(this, "date_format"));//set dialog title
                selectedObject = new ArrayList<String>(Arrays.asList(Constants.ApplicationSettings.DATE_FORMAT_DISPLAY));
                // Converts the stored format to its display text and back to an index. With unique
                // display texts this equals the format's index in DATE_FORMAT_STRINGS; for
                // example, the third format gives 2.
                preselection = Arrays.asList(Constants.ApplicationSettings.DATE_FORMAT_DISPLAY).indexOf(
                        Constants.ApplicationSettings.DATE_FORMAT_DISPLAY[Arrays.asList(Constants.ApplicationSettings.DATE_FORMAT_STRINGS).indexOf(dateFormat)]);
                break;
            case 1:
                builder.setTitle(LanguageManager.getString(this, "unit_system"));//set dialog title
                // The order imperial, metric, USA must match the item 0, 1 and 2 branches in the
                // click handler below.
                selectedObject.add(LanguageManager.getString(this, "imperial_system"));
                selectedObject.add(LanguageManager.getString(this, "metric_system"));
                selectedObject.add(LanguageManager.getString(this, "usa_system"));

                switch (selectedUnitSystem) {
                    case "metric_system":
                        preselection = selectedObject.indexOf(LanguageManager.getString(this, "metric_system"));
                        break;
                    case "imperial_system":
                        preselection = selectedObject.indexOf(LanguageManager.getString(this, "imperial_system"));
                        break;
                    case "us_system":
                        preselection = selectedObject.indexOf(LanguageManager.getString(this, "usa_system"));
                        break;
                    default:
                        preselection = selectedObject.indexOf("");
                        break;
                }
                break;
            case 2:
                builder.setTitle("");
                selectedObject.add(LanguageManager.getString(this, "point") + " (" + "." + ")");
                selectedObject.add(LanguageManager.getString(this, "comma") + " (" + "," + ")");
                // Matches by label text, so it relies on textDecimalSeparator using the same
                // wording as these two entries.
                preselection = selectedObject.indexOf(textDecimalSeparator);
                break;
            default:
                return;
        }

        final ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, selectedObject);
        builder.setNegativeButton(LanguageManager.getString(this, "button_text_cancel"), null);
        builder.setSingleChoiceItems(dialogAdapter, preselection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (pos) {
                    case 0:
                        // item indexes DATE_FORMAT_STRINGS directly because the dialog lists
                        // DATE_FORMAT_DISPLAY in the same order.
                        dateFormat = Constants.ApplicationSettings.DATE_FORMAT_STRINGS[item];
                        break;
                    case 1:
                        if (item == 0)
                            selectedUnitSystem = "imperial_system";
                        else if (item == 1)
                            selectedUnitSystem = "metric_system";
                        else if (item == 2)
                            selectedUnitSystem = "us_system";
                        break;
                    case 2:
                        // Relies on DECIMAL_SEPARATOR_CHAR listing the dot before the comma, as
                        // the dialog labels do.
                        decimalSeparator = Constants.ApplicationSettings.DECIMAL_SEPARATOR_CHAR[item];
                        if (decimalSeparator.equals("."))
                            textDecimalSeparator = LanguageManager.getString(DateFormatActivity.this, "point") + " (" + "." + ")";
                        else if (decimalSeparator.equals(","))
                            textDecimalSeparator = LanguageManager.getString(DateFormatActivity.this, "comma") + " (" + "," + ")";
                        break;
                }

                // Saving before notifyDataSetChanged lets the adapter redraw with the labels that
                // saveChanges has just set.
                saveChanges();
                adapter.notifyDataSetChanged();

                dialog.dismiss();//dismiss the alertbox after chose option


            }//onClick
        });

        builder.show();

    }

    /**
     * Refreshes the row labels from the fields, then persists all settings through one editor. The
     * separator label goes to row 2 in the login flow and to row 1 otherwise.
     */
    private void saveChanges() {
        settings.get(0).set_info(Constants.ApplicationSettings.DATE_FORMAT_DISPLAY[Arrays.asList(Constants.ApplicationSettings.DATE_FORMAT_STRINGS).indexOf(dateFormat)]);
        if(inLoginFlow){
            switch (selectedUnitSystem) {
                case "metric_system":
                    settings.get(1).set_info(LanguageManager.getString(DateFormatActivity.this, "metric_system"));
                    break;
                case "imperial_system":
                    settings.get(1).set_info(LanguageManager.getString(DateFormatActivity.this, "imperial_system"));
                    break;
                case "us_system":
                    settings.get(1).set_info(LanguageManager.getString(DateFormatActivity.this, "usa_system"));
                    break;
            }

            settings.get(2).set_info(textDecimalSeparator);
        } else {
            settings.get(1).set_info(textDecimalSeparator);
        }

        // Every save writes all keys, including the unit system, even when only another setting
        // changed.
        SharedPreferences.Editor editor = unitPrefs.edit();
        editor.putString("settings_datetime_format", dateFormat);
        editor.putString("selected_measurement_units", selectedUnitSystem);
        // A recognized system also resets the volume, length and weight units to that system's
        // defaults; any other value leaves those keys as they were.
        switch (selectedUnitSystem) {
            case "metric_system":
                editor.putString("settings_volume_unit", "dm3");
                editor.putString("settings_length_unit", "cm");
                editor.putString("settings_weight_unit", "g");
                break;
            case "imperial_system":
                editor.putString("settings_volume_unit", "uk fl oz");
                editor.putString("settings_length_unit", "inch");
                editor.putString("settings_weight_unit", "oz");
                break;
            case "us_system":
                editor.putString("settings_volume_unit", "us fl oz");
                editor.putString("settings_length_unit", "inch");
                editor.putString("settings_weight_unit", "oz");
                break;
        }
        editor.putString("settings_decimal_separator", decimalSeparator);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        // Raised after every save, whatever setting changed.
        ProductionActivity.shouldRefreshMeasurements = true;


    }

    /**
     * Adds a Done button below the list that opens ProductionActivity and closes this screen. The
     * list's parent is cast to RelativeLayout, so the layout must keep it one.
     */
    private void createNextButton() {
        RelativeLayout layout = (RelativeLayout) listView.getParent();
        // Inflated with no parent, the button has no layout params until addView gives it
        // defaults, which is why the params are copied only after it is added.
        Button nextButton = (Button)getLayoutInflater().inflate(R.layout.actioncenter_button_fragment_no_arrow, null);
        nextButton.setText(LanguageManager.getString(this, "button_text_done"));
        // View.generateViewId exists from API 17 on; older devices use the app's own generator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            nextButton.setId(View.generateViewId());
        } else {
            nextButton.setId(Utils.generateViewId());
        }

        layout.addView(nextButton);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nextButton.getLayoutParams());
        // Placing the button below the list needs the list to have an id.
        lp.addRule(RelativeLayout.BELOW, listView.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0,Utils.dpToPx(20,this),0,0);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent( DateFormatActivity.this, ProductionActivity.class));
                finish();
            }
        });

        nextButton.setLayoutParams(lp);
        nextButton.requestLayout();

    }

    /**
     * The up arrow only closes the screen, since each pick has already been saved.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In the login flow the up arrow is removed, so the user leaves through the Done button;
     * otherwise a recolored back arrow is shown. The built-in title is blanked and the text goes
     * into the custom toolbar_title view.
     */
    private void enableToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if(inLoginFlow){
                toolbar.setNavigationIcon(null);
                actionBar.setHomeAsUpIndicator(null);
                actionBar.setDisplayHomeAsUpEnabled(false);

            } else {
                actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setTitle("");
            TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
            mTitle.setText(LanguageManager.getString(this, "date_format"));
        }
    }


}

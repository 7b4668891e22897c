/*
 * Binds the agent screen's rows to one reused row layout, showing or hiding icons, labels, an edit
 * field and a checkbox according to each item's type. Edits travel back in three ways: a per-row
 * text watcher, checkbox and date-picker handlers, and a photo options dialog. All of them funnel
 * into item values and into static change-tracking fields on AgentActivity, such as the changed
 * custom property and license lists, new name, phone and e-mail, and photos to delete. getView
 * calls initRows to reset and fill a row, then setSpecificOnClickListeners to attach handlers. The
 * photo path asks for camera and storage permission and calls AgentActivity.AskToSaveData before
 * starting the camera or gallery activity.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.kotlin.view_models.AgentViewModel;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.views.AgentActivity;

import melvetor.mobile.scanapp.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Works directly on the list it was given: the same list goes to the ArrayAdapter superclass, so
 * values written with set_value are seen by later binds and by whoever built the list.
 */
public class AgentScreenItemsListAdapter extends ArrayAdapter<AgentActivity.AgentScreenItem> {

    /**
     * Cast to Activity to check permissions and start camera or gallery activities, so the adapter
     * must be created with an Activity context or those casts throw ClassCastException.
     */
    private Context _context;
    /**
     * Indexed by the adapter position in every method; binding and handlers read and overwrite
     * each item's value in place.
     */
    private ArrayList<AgentActivity.AgentScreenItem> _items;
    /**
     * Used only to call AskToSaveData before a photo activity is launched.
     */
    private AgentActivity agentActivity;
    /**
     * Holds the photo options dialog between the row click and the permission callback, and
     * supplies the permission request codes.
     */
    private AgentViewModel agentViewModel;

    /**
     * Initializes the AgentScreenItemsListAdapter class
     */
    public AgentScreenItemsListAdapter(Context context, ArrayList<AgentActivity.AgentScreenItem> items, AgentActivity _agentActivity, AgentViewModel _agentViewModel) {
        // The layout id given to the superclass is the same one getView inflates by hand, so the
        // superclass's own view creation is never relied on.
        super(context, R.layout.view_select_agent_item, items);
        this._context = context;
        this._items = items;
        this.agentActivity = _agentActivity;
        this.agentViewModel = _agentViewModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent means layout parameters from the row layout's root are
            // not applied against the list.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_select_agent_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.ivIcon1 = convertView.findViewById(R.id.ivIcon1);
            mViewHolder.tvText1 = convertView.findViewById(R.id.tvText1);
            mViewHolder.tvText2 = convertView.findViewById(R.id.tvText2);
            mViewHolder.etEditText = convertView.findViewById(R.id.etEditText);
            mViewHolder.cbButton = convertView.findViewById(R.id.cbButton);
            mViewHolder.ivIcon2 = convertView.findViewById(R.id.ivIcon2);
            mViewHolder.vDivider = convertView.findViewById(R.id.vDivider);
            mViewHolder.rlLayout = convertView.findViewById(R.id.rlLayout);
            // One watcher is created per row view and kept for that view's lifetime; it is
            // retargeted on each bind instead of being replaced.
            mViewHolder.mWatcher = new MutableWatcher();
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Order matters: initRows clears every click listener left by the row's previous item, so
        // the item-specific listeners must be attached afterwards.
        initRows(position, convertView, mViewHolder);
        setSpecificOnClickListeners(position, convertView, mViewHolder);
        return convertView;
    }

    /**
     * Because row views are recycled, every widget is first forced back to a hidden, empty,
     * editable baseline. Only then does the switch enable what the current item's type needs, so
     * nothing from the previously shown item leaks into this row.
     */
    private void initRows(int position, View convertView, ViewHolder viewHolder)
    {
        // visibility properties
        viewHolder.ivIcon1.setVisibility(View.GONE);
        viewHolder.ivIcon2.setVisibility(View.GONE);
        viewHolder.tvText1.setVisibility(View.GONE);
        viewHolder.tvText2.setVisibility(View.GONE);
        viewHolder.etEditText.setVisibility(View.GONE);
        viewHolder.cbButton.setVisibility(View.GONE);
        // Drops the checkbox listener of the item this view showed before, so a tap cannot write
        // into that item's position.
        viewHolder.cbButton.setOnClickListener(null);
        viewHolder.vDivider.setVisibility(View.GONE);
        viewHolder.tvText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        viewHolder.tvText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        viewHolder.tvText2.setPadding(0, 0, 0, 0);
        viewHolder.tvText2.setTextColor(_context.getResources().getColor(android.R.color.black));
        viewHolder.cbButton.setChecked(false);
        viewHolder.cbButton.setClickable(true);
        // default values
        viewHolder.tvText1.setText("");
        viewHolder.tvText2.setText("");
        // The watcher is made inactive right after being attached, so the setText("") reset below
        // and the value filled in by the switch do not count as user edits.
        viewHolder.etEditText.addTextChangedListener(viewHolder.mWatcher);
        viewHolder.mWatcher.setActive(false);
        // Points the watcher at the current position even when it stays inactive, so a later
        // activation can never write to a stale index.
        viewHolder.mWatcher.setPosition(position);
        viewHolder.etEditText.setEnabled(true);
        viewHolder.etEditText.setFocusable(true);
        viewHolder.etEditText.setClickable(true);
        viewHolder.etEditText.setFocusableInTouchMode(true);
        viewHolder.etEditText.setCursorVisible(true);
        viewHolder.etEditText.setText("");
        viewHolder.etEditText.setHint("");
        viewHolder.etEditText.setOnClickListener(null);
        convertView.setOnClickListener(null);
        
        // Chooses the row style by item type. Types 0, 1, 2 and 8 are icon, label and edit-field
        // rows; 3 is two read-only texts; 4 and 6 branch again on a sub-type; 5 is an icon with
        // large text and top-rounded corners; 7 is white text on a transparent background.
        switch (_items.get(position).get_type())
        {
            case 0: // name
                viewHolder.ivIcon1.setVisibility(View.VISIBLE);
                viewHolder.tvText1.setVisibility(View.VISIBLE);
                viewHolder.etEditText.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
                // asign values
                viewHolder.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                viewHolder.tvText1.setText(_items.get(position).get_text1());
                // The stored value is written into the field before the watcher is activated two
                // lines later, so showing it does not mark the name as changed.
                viewHolder.etEditText.setText(_items.get(position).get_value());
                viewHolder.etEditText.setHint(_items.get(position).get_text2());
                viewHolder.mWatcher.setPosition(position);
                viewHolder.mWatcher.setActive(true);
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            case 1: // phone
                viewHolder.ivIcon1.setVisibility(View.VISIBLE);
                viewHolder.tvText1.setVisibility(View.VISIBLE);
                viewHolder.etEditText.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.VISIBLE);

                viewHolder.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                viewHolder.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                viewHolder.tvText1.setText(_items.get(position).get_text1());
                viewHolder.etEditText.setText(_items.get(position).get_value());
                viewHolder.etEditText.setHint(_items.get(position).get_text2());
                viewHolder.mWatcher.setPosition(position);
                viewHolder.mWatcher.setActive(true);
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            case 2: // e-mail
                viewHolder.ivIcon1.setVisibility(View.VISIBLE);
                viewHolder.tvText1.setVisibility(View.VISIBLE);
                viewHolder.etEditText.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.VISIBLE);

                viewHolder.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                viewHolder.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                viewHolder.tvText1.setText(_items.get(position).get_text1());
                viewHolder.etEditText.setText(_items.get(position).get_value());
                viewHolder.etEditText.setHint(_items.get(position).get_text2());
                viewHolder.mWatcher.setPosition(position);
                viewHolder.mWatcher.setActive(true);
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            case 3:
                viewHolder.tvText1.setVisibility(View.VISIBLE);
                viewHolder.tvText2.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.VISIBLE);

                viewHolder.tvText1.setText(_items.get(position).get_text1());
                viewHolder.tvText2.setText(_items.get(position).get_text2());
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            case 4: // custom properties
                 viewHolder.vDivider.setVisibility(View.VISIBLE);

                // Sub-types handled here: 0 checkbox, 1 free text, 2 photo, 3 date.
                switch (_items.get(position).get_customPropertyType())
                {
                    case 0: // bool
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.cbButton.setVisibility(View.VISIBLE);
                        viewHolder.tvText2.setText(_items.get(position).get_text2());
                        try {
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text leaves the box unchecked.
                            viewHolder.cbButton.setChecked(Boolean.parseBoolean(_items.get(position).get_value()));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // The watcher stays inactive for dates, so the value changes only through the
                    // picker attached in setSpecificOnClickListeners, which records it explicitly.
                    case 3: // date
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setHint(_items.get(position).get_text2());
                        viewHolder.etEditText.setText(_items.get(position).get_value());
                        break;
                    // The checkbox is only an indicator of whether a photo exists; clicks on the
                    // whole row open the photo dialog instead.
                    case 2: // image
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.cbButton.setVisibility(View.VISIBLE);
                        viewHolder.tvText2.setText(_items.get(position).get_text2());
                        viewHolder.cbButton.setClickable(false);
                        if(isValueNotNull(position)) {
                            viewHolder.cbButton.setChecked(true);
                        }
                        else{
                            // When the item has no stored photo, a pending change with the same id
                            // is copied into the item. Example: item value "" and a tracked change
                            // holding a file path give the item that path and tick the box, so the
                            // tick survives scrolling.
                            for(AgentActivity.ChangedItemValue changedItem : AgentActivity._changedCustomProperties){
                                if(changedItem.get_id() == _items.get(position).get_id()){
                                    _items.get(position).set_value(changedItem.get_value());
                                    if(isValueNotNull(position))
                                    {
                                        viewHolder.cbButton.setChecked(true);
                                    }
                                }
                            }
                        }
                        break;
                    case 1: // text
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setHint(_items.get(position).get_text2());
                        viewHolder.etEditText.setText(_items.get(position).get_value());
                        viewHolder.mWatcher.setPosition(position);
                        viewHolder.mWatcher.setActive(true);
                        break;
                }
                // Applied after the inner switch so every custom property sub-type, including
                // unmatched ones, gets the rounded background.
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                break;
            case 5:
                viewHolder.ivIcon1.setVisibility(View.VISIBLE);
                viewHolder.tvText2.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.GONE);

                viewHolder.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                viewHolder.tvText2.setText(_items.get(position).get_text2());

                // Larger than the 20sp baseline set in the reset; the top-rounded background
                // visually opens a group whose bottom corners come from the last type-6 row.
                viewHolder.tvText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                break;
            case 6: // driver licenses
                viewHolder.vDivider.setVisibility(View.GONE);

                // Same sub-type codes as custom properties: 0 checkbox, 1 text, 2 photo, 3 date.
                switch (_items.get(position).get_licenseType())
                {
                    case 1: // text
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setHint(_items.get(position).get_text2());
                        viewHolder.etEditText.setText(_items.get(position).get_value());
                        viewHolder.mWatcher.setPosition(position);
                        viewHolder.mWatcher.setActive(true);
                        break;
                    case 3: // date
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setVisibility(View.VISIBLE);
                        viewHolder.etEditText.setHint(_items.get(position).get_text2());
                        viewHolder.etEditText.setText(_items.get(position).get_value());
                        break;
                    case 2: // image
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.cbButton.setVisibility(View.VISIBLE);
                        viewHolder.tvText2.setText(_items.get(position).get_text2());
                        if(isValueNotNull(position))
                        {
                            viewHolder.cbButton.setChecked(true);
                        }
                        else{
                            // Same recovery as for custom properties, but the lookup uses the
                            // pending driver license changes.
                            for(AgentActivity.ChangedItemValue changedItem : AgentActivity._changedDriverLicenses){
                                if(changedItem.get_id() == _items.get(position).get_id()){
                                    _items.get(position).set_value(changedItem.get_value());
                                    if(isValueNotNull(position))
                                    {
                                        viewHolder.cbButton.setChecked(true);
                                    }
                                }
                            }
                        }
                        // Set after the checked state so the user cannot toggle the indicator; the
                        // row click listener handles photo actions.
                        viewHolder.cbButton.setClickable(false);
                        break;
                    case 0: // bool
                        viewHolder.tvText2.setVisibility(View.VISIBLE);
                        viewHolder.cbButton.setVisibility(View.VISIBLE);
                        viewHolder.tvText2.setText(_items.get(position).get_text2());
                        try {
                            viewHolder.cbButton.setChecked(Boolean.parseBoolean(_items.get(position).get_value()));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }

                // getPosition looks the item up in the list. Example: with five items, only the
                // one at index 4 gets bottom-rounded corners. Every other license row gets a plain
                // white background so the group reads as one card.
                if(getPosition(_items.get(position)) == _items.size() - 1){ // if it is the last item on the list
                    viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                }
                else {
                    viewHolder.rlLayout.setBackgroundResource(R.color.white1);
                }
                break;
            case 7:
                viewHolder.tvText2.setVisibility(View.VISIBLE);
                viewHolder.tvText2.setText(_items.get(position).get_text2());
                viewHolder.tvText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.tvText2.setTextColor(_context.getResources().getColor(android.R.color.white));

                viewHolder.rlLayout.setBackgroundResource(R.color.transparent);
                break;
            // Same content as the name row, plus the second icon, but the field cannot take focus
            // or show a cursor, so it cannot be typed into even though the watcher is active.
            case 8:
                viewHolder.ivIcon1.setVisibility(View.VISIBLE);
                viewHolder.tvText1.setVisibility(View.VISIBLE);
                viewHolder.etEditText.setVisibility(View.VISIBLE);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
                // asign values
                viewHolder.ivIcon1.setImageResource(getResIdentifier(_context, _items.get(position).get_icon1(), "drawable"));
                viewHolder.ivIcon2.setImageResource(getResIdentifier(_context, _items.get(position).get_icon2(), "drawable"));
                viewHolder.tvText1.setText(_items.get(position).get_text1());
                viewHolder.etEditText.setText(_items.get(position).get_value());
                viewHolder.etEditText.setHint(_items.get(position).get_text2());
                viewHolder.mWatcher.setPosition(position);
                viewHolder.mWatcher.setActive(true);
                viewHolder.rlLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                try {
                    viewHolder.ivIcon2.setVisibility(View.VISIBLE);
                    viewHolder.etEditText.setFocusable(false);
                    viewHolder.etEditText.setClickable(false);
                    viewHolder.etEditText.setFocusableInTouchMode(false);
                    viewHolder.etEditText.setCursorVisible(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * True when the value is neither empty nor the literal text "null" in any case. For example,
     * "" and "NULL" give false and a file path gives true. The value must be non-null, or isEmpty
     * throws NullPointerException.
     */
    private boolean isValueNotNull(int position)
    {
        return !_items.get(position).get_value().isEmpty() && !_items.get(position).get_value().equalsIgnoreCase("null");
    }

    /**
     * Only custom property (4) and driver license (6) rows get extra handlers; other types keep
     * the null listeners set by initRows. The position and holder are captured by the anonymous
     * listeners, so each listener writes to the item it was bound with.
     */
    private void setSpecificOnClickListeners(int position, View convertView, final ViewHolder viewHolder)
    {
        switch (_items.get(position).get_type())
        {
            case 4: // custom properties
                switch (_items.get(position).get_customPropertyType())
                {
                    case 0: // bool
                        // A click toggles the checkbox before onClick runs, so isChecked already
                        // reports the new state, which is saved as the text "true" or "false".
                        viewHolder.cbButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SavedClickedItem(String.valueOf(viewHolder.cbButton.isChecked()), position);
                            }
                        });
                        break;
                    case 3: // date
                        // With touch-mode focus off, a tap on the field fires its click listener,
                        // which opens the picker, instead of focusing the field for typing.
                        viewHolder.etEditText.setFocusableInTouchMode(false);
                        SetDateTypeClickListenerAction(position, viewHolder);
                        break;
                    case 2: // image
                        // The whole row is clickable for photos. The options dialog is built and
                        // parked in the view model first, then the permission check receives a
                        // callback that shows it, tagged with the custom property request code.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = SetImageTypeClickListenerAction(position, viewHolder);

                                AlertDialog dialog = builder.create();
                                agentViewModel.setImageAlertDialog(dialog);

                                new PermissionsManager((Activity) _context).checkPermission(
                                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        agentViewModel.getCustomPhotoRequestCode(),
                                        new Callable<Void>() {
                                            @Override
                                            public Void call() {
                                                agentViewModel.showImageAlertDialog();
                                                return null;
                                            }
                                        }
                                );
                            }
                        });
                        break;
                    case 1: // text
                        break;
                }
                break;
            case 6: // driver licenses
                switch (_items.get(position).get_licenseType())
                {
                    case 1: // text
                        break;
                    case 3: // date
                        viewHolder.etEditText.setFocusableInTouchMode(false);
                        SetDateTypeClickListenerAction(position, viewHolder);
                        break;
                    case 2: // image
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = SetImageTypeClickListenerAction(position, viewHolder);

                                AlertDialog dialog = builder.create();
                                agentViewModel.setImageAlertDialog(dialog);

                                // Differs from the custom property branch only in the request
                                // code, which tells the permission result which kind of photo row
                                // asked.
                                new PermissionsManager((Activity) _context).checkPermission(
                                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        agentViewModel.getLicensePhotoRequestCode(),
                                        new Callable<Void>() {
                                            @Override
                                            public Void call() {
                                                agentViewModel.showImageAlertDialog();
                                                return null;
                                            }
                                        }
                                );
                            }
                        });
                        break;
                    case 0: // bool
                        viewHolder.cbButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SavedClickedItem(String.valueOf(viewHolder.cbButton.isChecked()), position);
                            }
                        });
                        break;
                }
                break;
        }
    }

    /**
     * Builds one picker per bind and hooks it to the field's click. Choosing a date shows it in
     * the user's preferred format, stores it in the default format and records the change. The
     * neutral button clears the value. Each open starts on the stored date, or on today if there
     * is none or it cannot be parsed.
     */
    private void SetDateTypeClickListenerAction(final int position, final ViewHolder viewHolder)
    {
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based like GregorianCalendar's, so the picked month
                // passes straight through.
                GregorianCalendar cal = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);

                SharedPreferences pref = _context.getSharedPreferences("preferred_measurement_units", 0);
                String date = AcUtils.formatDateToPreferred(cal, pref);
                // The watcher is inactive for date rows, so this setText records nothing; the
                // change is recorded explicitly two lines below.
                viewHolder.etEditText.setText(date);
                _items.get(position).set_value(AcUtils.formatDateToDefault(date, pref));
                // SavedClickedItem adds or updates the tracked change for this id and sets the
                // item value again to the same default-format text.
                SavedClickedItem(_items.get(position).get_value(), position);
            }
        };

        // Get Current Date
        final Calendar c = Calendar.getInstance();

        final DatePickerDialog datePicker = new DatePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth , datePickerListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be dismissed by the back key or by touching outside it; it closes only
        // through its buttons.
        datePicker.setCancelable(false);
        datePicker.setCanceledOnTouchOutside(false);
        // Clearing writes an empty string to the field, the item and the tracked change, which
        // isValueNotNull then treats as no date.
        datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, LanguageManager.getString(_context, "button_text_clear"), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                viewHolder.etEditText.setText("");
                _items.get(position).set_value("");
                SavedClickedItem("", position);
            }
        });

        viewHolder.etEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();

                if(isValueNotNull(position)) {
                    try {
                        // The stored value is parsed with the pattern "dd.MM.yyyy" and the result
                        // is used as milliseconds. If parsing throws, the exception is caught and
                        // the picker opens on today.
                        c.setTimeInMillis(Utils.getUnixTimeStampFromString("dd.MM.yyyy", _items.get(position).get_value()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
    }

    /**
     * Returns an unbuilt dialog whose choices depend on whether a photo exists. With no pending
     * change value and no stored value, only take and pick are offered. Otherwise clear and
     * preview are added too, so cases 2 and 3 below are reachable only in that fuller list.
     */
    private AlertDialog.Builder SetImageTypeClickListenerAction(final int position, final ViewHolder viewHolder)
    {
        // Rows other than types 4 and 6 keep this fresh object, so only a stored value can enable
        // the fuller option list.
        AgentActivity.ChangedItemValue changedValue = new AgentActivity.ChangedItemValue();
        if(_items.get(position).get_type() == 4){
            changedValue = AgentActivity.getChangedCustomPropertyById(_items.get(position).get_id());
        }
        else if(_items.get(position).get_type() == 6){
            changedValue = AgentActivity.getChangedDriverLicenseById(_items.get(position).get_id());
        }

        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(_context);
        CharSequence[] optionsDialog;

        // A tracked change counts as a new photo only if its value is non-empty, so a lookup with
        // no match falls back to the stored item value.
        if(changedValue.get_value().equals("") && !isValueNotNull(position)) { // if no new photo and no old photo is set
            optionsDialog = new CharSequence[]{
                    LanguageManager.getString(_context, "picture_take_new"),
                    LanguageManager.getString(_context, "picture_select_from_gallery")
            };
        }
        else{
            optionsDialog = new CharSequence[]{
                    LanguageManager.getString(_context, "picture_take_new"),
                    LanguageManager.getString(_context, "picture_select_from_gallery"),
                    LanguageManager.getString(_context, "picture_clear"),
                    LanguageManager.getString(_context, "picture_preview")
            };
        }

        builder.setNegativeButton(LanguageManager.getString(_context, "button_text_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(optionsDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item){
                    case 0: // Take new photo
                        // Without camera hardware a toast is shown and nothing else happens; the
                        // capture flow starts only after this check.
                        if (!KotlinUtils.Companion.checkCameraHardware(_context)) { // Check if there's a camera
                            Toast.makeText(_context, LanguageManager.getString(_context, "no_camera_found"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        dialog.dismiss();
                        // The capture setup runs as a callable handed to AskToSaveData rather than
                        // directly, so the activity decides when it runs.
                        agentActivity.AskToSaveData(10, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File photoFile = null;
                                try {
                                    // Each capture gets a unique file name from a random UUID; its
                                    // absolute path is saved to settings before the camera starts.
                                    photoFile = Utils.createImageFileWithName(_context, "tempUserPhoto_" + UUID.randomUUID());
                                    // Save the file path to the settings
                                    String mTempUserPhotoPath = photoFile.getAbsolutePath();
                                    Utils.saveImagePathToSettings(_context, mTempUserPhotoPath);

                                    // Continue only if the File was successfully created
                                    if (photoFile != null) {
                                        // The previous photo is queued for deletion before the
                                        // sentinel below replaces the item's value.
                                        SetOldPhotoForDeletion(position);
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AcUtils.getCompatibleUriFromFile(getContext(), photoFile));
                                        // "AWAITING PHOTO" is a sentinel: SavedClickedItem
                                        // remembers the change id in _awaitingPhoto_ChangedItemId
                                        // instead of overwriting the tracked value. The item's own
                                        // value still becomes the sentinel text.
                                        SavedClickedItem("AWAITING PHOTO", position);
                                        // The item type is remembered so the capture result can be
                                        // routed to a custom property or a driver license change.
                                        AgentActivity._awaitingPhotoItemType = _items.get(position).get_type();
                                        ((Activity) _context).startActivityForResult(takePictureIntent, ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }

                                return null;
                            }
                        });
                        break;
                    case 1: // Select a photo from the device
                        dialog.dismiss();
                        agentActivity.AskToSaveData(10, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // start select a photo activity after saving changed values
                                SetOldPhotoForDeletion(position);
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                AgentActivity._awaitingPhotoItemType = _items.get(position).get_type();
                                SavedClickedItem("AWAITING PHOTO", position);
                                ((Activity) _context).startActivityForResult(photoPickerIntent, ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE);

                                return null;
                            }
                        });
                        break;
                    case 2: // Clear selected photo
                        // The old photo is queued before the empty value is recorded, because
                        // SetOldPhotoForDeletion reads the current item value.
                        SetOldPhotoForDeletion(position);
                        SavedClickedItem("", position);
                        viewHolder.cbButton.setChecked(false);

                        dialog.dismiss();
                        break;
                    case 3: // Show photo
                        // The pending new photo is previewed in preference to the stored one. If
                        // neither has a value, nothing is shown.
                        AgentActivity.ChangedItemValue changedValue = new AgentActivity.ChangedItemValue();

                        if(_items.get(position).get_type() == 4) {
                            changedValue = AgentActivity.getChangedCustomPropertyById(_items.get(position).get_id());
                        }
                        else if(_items.get(position).get_type() == 6) {
                            changedValue = AgentActivity.getChangedDriverLicenseById(_items.get(position).get_id());
                        }

                        if(!changedValue.get_value().equals(""))
                        {
                            AcUtils.previewImage(_context, changedValue.get_value());
                        }
                        else if(isValueNotNull(position)) {
                            AcUtils.previewImage(_context, _items.get(position).get_value());
                        }

                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        return builder;
    }

    /**
     * Resolves a resource by name in the app's own package; returns 0 when the name is unknown.
     */
    private int getResIdentifier(Context context, String iconName, String resourceType) {
        return context.getResources().getIdentifier(iconName, resourceType, context.getApplicationContext().getPackageName());
    }

    /**
     * Single write path for user changes. For types 4 and 6 it finds the tracked change by item
     * id. A result with id -1 is treated as untracked, so it gets the item's id and is added to
     * the matching static list once. Example: the first edit "abc" on custom property 12 adds an
     * entry (12, "abc"); a second edit updates the same entry and adds no duplicate. Other types
     * only update the item value.
     */
    private void SavedClickedItem(String clickedItemValue, int position)
    {
        if(_items.get(position).get_type() == 4)
        {
            AgentActivity.ChangedItemValue changedItem = AgentActivity.getChangedCustomPropertyById(_items.get(position).get_id());
            if(changedItem.get_id() == -1){
                changedItem.set_id(_items.get(position).get_id());
                AgentActivity._changedCustomProperties.add(changedItem);
            }
            // The sentinel leaves the tracked value untouched and records which change id is
            // waiting for a photo result.
            if(!clickedItemValue.equals("AWAITING PHOTO")) {
                changedItem.set_value(clickedItemValue);
            }
            else{ // The user has pressed on choose new photo option
                AgentActivity._awaitingPhoto_ChangedItemId = changedItem.get_id();
            }
            // Flags that at least one custom property changed; the driver license branch sets its
            // own flag.
            AgentActivity._chosenCustomProperty = true;
        }
        else if(_items.get(position).get_type() == 6)
        {
            AgentActivity.ChangedItemValue changedItem = AgentActivity.getChangedDriverLicenseById(_items.get(position).get_id());
            if(changedItem.get_id() == -1){
                changedItem.set_id(_items.get(position).get_id());
                AgentActivity._changedDriverLicenses.add(changedItem);
            }
            if(!clickedItemValue.equals("AWAITING PHOTO")) {
                changedItem.set_value(clickedItemValue);
            }
            else{ // The user has pressed on choose new photo option
                AgentActivity._awaitingPhoto_ChangedItemId = changedItem.get_id();
            }
            AgentActivity._chosenDriverLicense = true;
        }

        // The item value always follows the latest input, including the "AWAITING PHOTO" sentinel,
        // and later binds read it from here.
        _items.get(position).set_value(clickedItemValue);
    }

    /**
     * If an old photo is present, it is marked to be deleted
     */
    private void SetOldPhotoForDeletion(int position)
    {
        // Checks both sub-type fields regardless of the item's type, so a row qualifies if either
        // one equals 2.
        if(_items.get(position).get_customPropertyType() == 2
                || _items.get(position).get_licenseType() == 2)
        {
            // A stored value is queued under the item's id, so the old file can be removed later.
            if(isValueNotNull(position)) // if old photo exists
            {
                // add the old photo to the list to be deleted
                AgentActivity.ChangedItemValue photoToDelete = new AgentActivity.ChangedItemValue(
                        _items.get(position).get_id(),
                        _items.get(position).get_value());
                AgentActivity._photosToDelete.add(photoToDelete);
            }
            else{ // in case the user has added a new value, but not saved it
                // With no stored value, the photo is looked up among the pending changes for the
                // item's type, and whatever value that change holds is queued. An untracked
                // lookup, id -1, queues nothing.
                AgentActivity.ChangedItemValue changedValue = _items.get(position).get_type() == 6
                        ? AgentActivity.getChangedDriverLicenseById(_items.get(position).get_id())
                        : AgentActivity.getChangedCustomPropertyById(_items.get(position).get_id());
                if(changedValue.get_id() != -1){
                    AgentActivity.ChangedItemValue photoToDelete = new AgentActivity.ChangedItemValue(
                            _items.get(position).get_id(),
                            changedValue.get_value());
                    AgentActivity._photosToDelete.add(photoToDelete);
                }
            }
        }
    }

    /** The holder class for the items on the list */
    private class ViewHolder
    {
        ImageView ivIcon1;
        ImageView ivIcon2;
        TextView tvText1;
        TextView tvText2;
        AcEditText etEditText;
        CheckBox cbButton;
        View vDivider;
        RelativeLayout rlLayout;
        /**
         * Attached to this row's edit field; retargeted on every bind.
         */
        MutableWatcher mWatcher;
    }

    /**
     * Reused across binds instead of being removed and re-added: setPosition selects the item to
     * write to, and setActive decides whether text changes are recorded at all.
     */
    class MutableWatcher implements TextWatcher
    {
        /**
         * Index into _items of the item this row currently shows.
         */
        private int mPosition;
        /**
         * False during the reset and value fill in initRows, so programmatic setText calls are not
         * taken for user edits.
         */
        private boolean mActive;

        void setPosition(int position)
        {
            this.mPosition = position;
        }

        void setActive(boolean active)
        {
            this.mActive = active;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Routes a finished edit by the type of the item at mPosition. Name, phone and e-mail go
         * to AgentActivity's static new-user-info fields and set the changed flag. Types 4 and 6
         * go through SavedClickedItem. An active type-8 row matches no case, so its text changes
         * are ignored.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            if(mActive){
                switch (_items.get(mPosition).get_type())
                {
                    case 0: // name
                        if(s != null){
                            AgentActivity._chosenNewUserInfo = true;
                            AgentActivity._newName = s.toString();
                        }
                        break;
                    case 1: // phone
                        if(s != null){
                            AgentActivity._chosenNewUserInfo = true;
                            AgentActivity._newPhone = s.toString();
                        }
                        break;
                    case 2: // e-mail
                        if(s != null){
                            AgentActivity._chosenNewUserInfo = true;
                            AgentActivity._newEmail = s.toString();
                        }
                        break;
                    case 4: // custom properties
                        if(s != null){
                            SavedClickedItem(s.toString(), mPosition);
                        }
                        break;
                    case 6: // driver licenses
                        if(s != null){
                            SavedClickedItem(s.toString(), mPosition);
                        }
                        break;
                }
            }
        }
    }
}

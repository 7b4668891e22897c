/*
 * Binds each certification definition to a list row whose widgets depend on its type: a checkbox
 * for boolean, a text field for text, a read-only checkbox with a photo menu for images, and a
 * date field backed by a date picker. A row's current value comes first from the
 * changed-certification entries kept statically on CertificationsActivity. When no entry is
 * tracked, it comes from the stored agent or operator certifications, chosen by the operator flag.
 * Every user edit goes through SavedClickedItem into that shared static state, and replaced photos
 * are queued in CertificationsActivity._photosToDelete. For each row, getView resets the recycled
 * view with initRows before SetClickListeners attaches this position's handlers.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.DriverCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OperatorCertification;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.kotlin.view_models.CertificationsViewModel;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.views.CertificationsActivity;

import melvetor.mobile.scanapp.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Items are matched to stored certifications by comparing each item's id with a stored entry's
 * fkCertificationId.
 */
public class CertificatesListAdapter extends ArrayAdapter<DriverCertification> {
    /**
     * The same list instance handed to the ArrayAdapter superclass; every position index used
     * below indexes into it.
     */
    private ArrayList<DriverCertification> _items;
    private Context _context;
    private boolean _operatorSelected = false;
    /**
     * The constructor replaces only the list for the selected side, so the other one keeps this
     * empty initial value and loops over it do nothing.
     */
    ArrayList<AgentCertification> _agentCertifications = new ArrayList<AgentCertification>();
    ArrayList<OperatorCertification> _operatorCertifications = new ArrayList<OperatorCertification>();
    /**
     * Holds the photo-options dialog between its creation on a row click and the permission
     * callback that shows it.
     */
    private CertificationsViewModel certificationsViewModel;

    /**
     * Text watcher owned by one row view; it records edits for whatever position it was last
     * given, and only while active, so text written by code during binding is not saved as a user
     * change.
     */
    class MutableWatcher implements TextWatcher {
        private int mPosition;
        private boolean mActive;

        void setPosition(int pos) {
            mPosition = pos;
        }

        void setActive(boolean active) {

            this.mActive = active;
        }


        @Override
        public void afterTextChanged(Editable editable) {
            // initRows switches the watcher off before clearing and filling the field, and
            // switches it back on only for text rows, so date rows and binding writes never reach
            // this save.
            if (mActive) {
                SavedClickedItem(editable.toString(), mPosition);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }


    }

    /**
     * The list passed as textViewResourceId is the item data itself and backs both the superclass
     * and _items.
     */
    public CertificatesListAdapter(Context context, ArrayList<DriverCertification> textViewResourceId, boolean operatorSelected, ArrayList<AgentCertification> agentCertifications, ArrayList<OperatorCertification> operatorCertifications, CertificationsViewModel certificationsViewModel) {
        super(context, R.layout.view_certificate_item, textViewResourceId);
        this._items = textViewResourceId;
        this._context = context;
        _operatorSelected = operatorSelected;
        if (!operatorSelected) {
            _agentCertifications = agentCertifications;
        } else {
            _operatorCertifications = operatorCertifications;
        }
        this.certificationsViewModel = certificationsViewModel;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        // Views are recycled: a new row is inflated and its children cached in a ViewHolder only
        // when no old view is supplied; otherwise the cached holder is reused, so every widget
        // must be reset before rebinding.
        final ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.view_certificate_item, null);
            viewHolder = new ViewHolder();

            viewHolder.tvText = (TextView) v.findViewById(R.id.tvCertificateText);
            viewHolder.etEditText = (AcEditText) v.findViewById(R.id.etCertificateEditText);
            viewHolder.cbButton = (CheckBox) v.findViewById(R.id.cbButton);

            viewHolder.mWatcher = new MutableWatcher();

            v.setTag(viewHolder);
        } else viewHolder = (ViewHolder) v.getTag();

        // Order matters: initRows clears listeners and values left from the previous position, and
        // SetClickListeners then attaches this position's handlers; reversing them would wipe the
        // new handlers.
        initRows(position, v, viewHolder);
        SetClickListeners(v, viewHolder, position);
        setUpRoundedCorners(position, viewHolder, v);

        return v;
    }

    /**
     * Text rows (type 1) get no handler here because the watcher activated in initRows already
     * saves their text.
     */
    private void SetClickListeners(View view, ViewHolder viewHolder, int position) {

        // 0 = boolean, 1 = text, 2 = image, 3 = date
        switch (_items.get(position).get_type()) {
            case 0:

                // The new checkbox state is saved as the string "true" or "false", which initRows
                // reads back with Boolean.parseBoolean.
                viewHolder.cbButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SavedClickedItem(String.valueOf(viewHolder.cbButton.isChecked()), position);
                    }
                });

                break;
            case 2:

                // Gia na moy emfanizete to photo dialog

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The whole row opens the photo menu. The dialog is built now and handed
                        // to the view model, then shown only from the callback given to
                        // PermissionsManager for the camera and storage permissions.
                        AlertDialog.Builder alertDialog = SetImageTypeClickListenerAction(position, viewHolder);

                        certificationsViewModel.setImageAlertDialog(alertDialog.create());

                        new PermissionsManager((Activity) _context).checkPermission(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, PermissionsManager.RequestCodes.TakePhoto.getValue(), new Callable<Void>() {
                            @Override
                            public Void call() {
                                certificationsViewModel.showImageAlertDialog();
                                return null;
                            }
                        });

                    }
                });
                break;

            case 3:

                // With touch focus disabled the keyboard does not open, so a tap reaches the click
                // listener that shows the date picker.
                viewHolder.etEditText.setFocusableInTouchMode(false);
                SetDateTypeClickListenerAction(viewHolder, position);

                break;
        }
    }

    /**
     * One DatePickerDialog is created each time a date row is bound and reused by the field's
     * click listener; it starts on today's date and is moved to the saved date before each show.
     */
    private void SetDateTypeClickListenerAction(ViewHolder viewHolder, int position) {
        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as is GregorianCalendar's constructor
                // argument, so it is passed through unchanged.
                GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);

                SharedPreferences sharedPreferences = _context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
                // The picked date is shown in the preferred format read from the
                // "preferred_measurement_units" preferences, but converted back to the default
                // format before saving, so saved values do not depend on the display setting.
                String newValue = AcUtils.formatDateToPreferred(calendar, sharedPreferences);
                viewHolder.etEditText.setText(newValue);

                String saveValue = AcUtils.formatDateToDefault(newValue, sharedPreferences);
                SavedClickedItem(saveValue, position);
            }
        };

        Calendar calendar = Calendar.getInstance();

        final DatePickerDialog datePickerDialog = new DatePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth, datePicker,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog closes only through its buttons; Back and taps outside it are ignored.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setCanceledOnTouchOutside(false);

        // The neutral Clear button empties both the field and the saved value, recording an empty
        // string rather than removing the change entry.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, LanguageManager.getString(_context,"button_text_clear"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                viewHolder.etEditText.setText("");
                SavedClickedItem("", position);
            }
        });

        viewHolder.etEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                // Only a tracked change pre-selects a date: an entry with id -1 means none is
                // tracked, and an empty value keeps today's date. A value that fails to parse is
                // logged and also leaves today's date; stored database values are not consulted
                // here.
                CertificationsActivity.ChangedCertification changedCertification = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());
                if (changedCertification.get_id() != -1) {
                    if (!changedCertification.get_value().equals("")) {
                        try {
                            calendar.setTimeInMillis(Utils.getUnixTimeStampFromString("", changedCertification.get_value()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Builds, but does not show, the photo menu for an image row. It offers two entries (take new,
     * pick from gallery) when there is nothing to clear or preview, and four (adding clear and
     * preview) otherwise; the click handler's index maps to these positions.
     */
    private AlertDialog.Builder SetImageTypeClickListenerAction(int position, ViewHolder viewHolder) {

        final CertificationsActivity.ChangedCertification changedCertification = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());
        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(_context);

        CharSequence[] items;

        // Two entries when nothing is stored and no change value is set, or when a tracked change
        // holds an empty value, meaning the photo was cleared in this session. Example: a stored
        // image that was then cleared leaves a tracked entry with value "", so the second clause
        // picks the short menu.
        if ((hasValue(position) == false && changedCertification.get_value().equals(""))
                || changedCertification.get_value().equals("") && changedCertification.get_id() != -1) {
            items = new CharSequence[]
                    {LanguageManager.getString(_context, "picture_take_new"), LanguageManager.getString(_context, "picture_select_from_gallery")};
        } else {
            items = new CharSequence[]
                    {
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

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:

                        // Without camera hardware a toast is shown and the dialog stays open.
                        if (!KotlinUtils.Companion.checkCameraHardware(_context)) {
                            Toast.makeText(_context, LanguageManager.getString(_context, "no_camera_found"), Toast.LENGTH_SHORT).show();
                        } else {

                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            try {

                                // A random UUID gives each capture its own temporary file name,
                                // and the file's absolute path is written to settings before the
                                // camera is launched.
                                String uniqueID = UUID.randomUUID() + "";
                                File photoFile = Utils.createImageFileWithName(_context, "tempUserPhoto_" + uniqueID);
                                Utils.saveImagePathToSettings(_context, photoFile.getAbsolutePath());

                                if (photoFile != null) {
                                    // The previous photo is queued for deletion before launching;
                                    // any exception in this block is logged and the dialog is
                                    // still dismissed.
                                    SetOldPhotoForDeletion(hasValue(position), position);

                                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    Uri photoURI = AcUtils.getCompatibleUriFromFile(getContext(), photoFile);

                                    // The camera app writes its image to the URI given as
                                    // EXTRA_OUTPUT.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                                    // "AWAITING PHOTO" is a marker, not a value: SavedClickedItem
                                    // records the row id in _awaitingPhoto_ChangedCertificationId
                                    // and leaves the saved value as it was.
                                    SavedClickedItem("AWAITING PHOTO", position);

                                    ((Activity) _context).startActivityForResult(cameraIntent, ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }
                        break;
                    case 1:

                        // Gallery choice queues the old photo, starts the picker with the
                        // select-image request code, and records the awaiting marker after the
                        // launch call.
                        SetOldPhotoForDeletion(hasValue(position), position);

                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((Activity) _context).startActivityForResult(i, ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
                        SavedClickedItem("AWAITING PHOTO", position);
                        dialog.dismiss();
                        break;

                    case 2:
                        // Clear queues the current photo for deletion, saves an empty value and
                        // unticks the row's read-only checkbox, so the row shows no image without
                        // a rebind.
                        SetOldPhotoForDeletion(hasValue(position), position);
                        SavedClickedItem("", position);
                        viewHolder.cbButton.setChecked(false);
                        dialog.dismiss();
                        break;

                    case 3:

                        // Preview uses the session's change value when it holds a real path; when
                        // that value is empty or only the awaiting marker, it previews every
                        // stored entry whose fkCertificationId matches the row, if stored data has
                        // a value.
                        if (changedCertification.get_value().equals("") ||
                                changedCertification.get_value().equals("AWAITING PHOTO")) {

                            if (hasValue(position)) {
                                if (!_operatorSelected) {
                                    for (AgentCertification agentCertification : _agentCertifications) {
                                        if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                                            AcUtils.previewImage(_context, agentCertification.get_value());
                                        }
                                    }
                                } else {
                                    for (OperatorCertification operatorCertification : _operatorCertifications) {
                                        if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                                            AcUtils.previewImage(_context, operatorCertification.get_value());
                                        }
                                    }
                                }

                            }
                        } else {
                            AcUtils.previewImage(_context, changedCertification.get_value());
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
     * Reports whether stored (not changed) data holds a non-empty value for this row; every
     * matching entry is checked, so any one non-empty match makes it true.
     */
    private boolean hasValue(int position) {
        boolean hasImage = false;

        if (!_operatorSelected) {
            for (AgentCertification agentCertification : _agentCertifications) {
                if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                    if (!agentCertification.get_value().equals("")) {
                        hasImage = true;
                    }
                }
            }
        } else {
            for (OperatorCertification operatorCertification : _operatorCertifications) {
                if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                    if (!operatorCertification.get_value().equals("")) {
                        hasImage = true;
                    }
                }
            }
        }

        return hasImage;
    }

    /**
     * Queues the photo being replaced or cleared. With stored data, the first matching stored
     * entry's value is queued and the method returns; otherwise a tracked change entry's value is
     * queued, which can be a path taken earlier in this session, and nothing is queued when no
     * change is tracked.
     */
    private void SetOldPhotoForDeletion(boolean hasImage, int position) {
        if (hasImage) {

            if (!_operatorSelected) {
                for (AgentCertification agentCertification : _agentCertifications) {
                    if (agentCertification.get_fkCertificationId() == _items.get(position).get_id()) {
                        AgentCertification photoToDelete = agentCertification;
                        CertificationsActivity._photosToDelete.add(new CertificationsActivity.ChangedCertification(_items.get(position).get_id(), photoToDelete.get_value()));
                        return;
                    }
                }
            } else {
                for (OperatorCertification operatorCertification : _operatorCertifications) {
                    if (operatorCertification.get_fkCertificationId() == _items.get(position).get_id()) {
                        OperatorCertification photoToDelete = operatorCertification;
                        CertificationsActivity._photosToDelete.add(new CertificationsActivity.ChangedCertification(_items.get(position).get_id(), photoToDelete.get_value()));
                        return;
                    }
                }
            }
        } else {
            CertificationsActivity.ChangedCertification changedCertification = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());
            if (changedCertification.get_id() != -1) {
                CertificationsActivity._photosToDelete.add(new CertificationsActivity.ChangedCertification(_items.get(position).get_id(), changedCertification.get_value()));
            }
        }
    }

    /**
     * Write path shared by every row type. When the lookup returns an entry with id -1, the row
     * has no change yet, so the entry is given the row's id and appended to _changedCertifications
     * before its value is set. _chosenCertification is set on every call, including the
     * awaiting-photo marker.
     */
    private void SavedClickedItem(String value, int position) {

        CertificationsActivity.ChangedCertification changedCertification = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());

        if (!(changedCertification.get_id() != -1)) {
            changedCertification.set_id(_items.get(position).get_id());
            CertificationsActivity._changedCertifications.add(changedCertification);
        }

        if (!value.equals("AWAITING PHOTO")) {
            changedCertification.set_value(value);
        } else {
            CertificationsActivity._awaitingPhoto_ChangedCertificationId = changedCertification.get_id();
        }
        CertificationsActivity._chosenCertification = true;
    }

    /**
     * Resets every widget of the possibly recycled row: all three views hidden, checkbox unticked
     * and clickable, click listeners removed, text and hint cleared, watcher deactivated and
     * pointed at this position. Only the views this type uses are then shown and filled,
     * preferring a tracked change over stored data.
     */
    private void initRows(final int position, View view, ViewHolder viewHolder) {

        viewHolder.etEditText.setVisibility(View.INVISIBLE);
        viewHolder.cbButton.setVisibility(View.INVISIBLE);
        viewHolder.tvText.setVisibility(View.INVISIBLE);
        viewHolder.cbButton.setChecked(false);
        viewHolder.cbButton.setClickable(true);
        viewHolder.cbButton.setOnClickListener(null);
        viewHolder.mWatcher.setActive(false);
        viewHolder.mWatcher.setPosition(position);

        viewHolder.etEditText.setOnClickListener(null);
        viewHolder.etEditText.setText("");
        viewHolder.etEditText.setHint("");
        viewHolder.etEditText.setOnClickListener(null);

        viewHolder.etEditText.setFocusableInTouchMode(true);
        viewHolder.etEditText.addTextChangedListener(viewHolder.mWatcher);

        view.setOnClickListener(null);

        // 0 = boolean, 1 = text, 2 = image, 3 = date
        switch (_items.get(position).get_type()) {
            case 0:
                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.cbButton.setVisibility(View.VISIBLE);
                // Names over 25 characters are cut to 25 and followed by "..."; a 30-character
                // name shows its first 25 characters plus the ellipsis, 28 in all.
                String text = _items.get(position).get_name().length() > 25 ? _items.get(position).get_name().substring(0, 25) + "..." : _items.get(position).get_name();
                viewHolder.tvText.setText(text);

                CertificationsActivity.ChangedCertification changedCertification = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());

                // Without a tracked change, the checkbox follows the first matching stored entry;
                // the return leaves initRows at once, which skips nothing because no code follows
                // the switch. Boolean.parseBoolean yields false for anything except "true" in any
                // letter case.
                if (!(changedCertification.get_id() != -1)) {
                    if (!_operatorSelected) {
                        for (AgentCertification agentCertification : _agentCertifications) {
                            if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                                viewHolder.cbButton.setChecked(Boolean.parseBoolean(agentCertification.get_value()));
                                return;
                            }
                        }
                    } else {
                        for (OperatorCertification operatorCertification : _operatorCertifications) {
                            if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                                viewHolder.cbButton.setChecked(Boolean.parseBoolean(operatorCertification.get_value()));
                                return;
                            }
                        }
                    }
                } else {
                    viewHolder.cbButton.setChecked(Boolean.parseBoolean(changedCertification.get_value()));
                }

                break;

            case 2:

                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.cbButton.setVisibility(View.VISIBLE);
                // For image rows the checkbox only indicates whether a photo is present; taps go
                // to the row listener that opens the photo menu.
                viewHolder.cbButton.setClickable(false);
                String text1 = _items.get(position).get_name().length() > 25 ? _items.get(position).get_name().substring(0, 25) + "..." : _items.get(position).get_name();
                viewHolder.tvText.setText(text1);

                CertificationsActivity.ChangedCertification changedCertification1 = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());

                // Same stored-value check as hasValue, written inline.
                boolean hasImage = false;

                if (!_operatorSelected) {
                    for (AgentCertification agentCertification : _agentCertifications) {
                        if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                            if (!agentCertification.get_value().equals("")) {
                                hasImage = true;
                            }
                        }
                    }
                } else {
                    for (OperatorCertification operatorCertification : _operatorCertifications) {
                        if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                            if (!operatorCertification.get_value().equals("")) {
                                hasImage = true;
                            }
                        }
                    }
                }

                // Same rule as the photo menu: unticked when nothing is stored and no change value
                // exists, or when this session cleared the photo; ticked otherwise, including a
                // change holding a newly taken path.
                if ((hasImage == false && changedCertification1.get_value().equals(""))
                        || changedCertification1.get_value().equals("") && changedCertification1.get_id() != -1) {
                    viewHolder.cbButton.setChecked(false);
                } else {
                    viewHolder.cbButton.setChecked(true);
                }

                break;

            case 3:
                viewHolder.etEditText.setVisibility(View.VISIBLE);
                String text3 = _items.get(position).get_name().length() > 25 ? _items.get(position).get_name().substring(0, 25) + "..." : _items.get(position).get_name();
                viewHolder.etEditText.setHint(text3);

                // Dates saved through the picker are in the default format and are converted here
                // to the preferred display format; a NumberFormatException from a stored value is
                // logged and leaves the field empty.
                SharedPreferences sharedPreferences = _context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);

                CertificationsActivity.ChangedCertification changedCertification3 = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());

                if (!(changedCertification3.get_id() != -1)) {
                    if (!_operatorSelected) {
                        for (AgentCertification agentCertification : _agentCertifications) {
                            if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                                try {
                                    if (!agentCertification.get_value().equals("")) {
                                        viewHolder.etEditText.setText(AcUtils.formatDateToPreferred(agentCertification.get_value(), sharedPreferences));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        for (OperatorCertification operatorCertification : _operatorCertifications) {
                            if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                                try {
                                    if (!operatorCertification.get_value().equals("")) {
                                        viewHolder.etEditText.setText(AcUtils.formatDateToPreferred(operatorCertification.get_value(), sharedPreferences));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    if (!changedCertification3.get_value().equals("")) {
                        viewHolder.etEditText.setText(AcUtils.formatDateToPreferred(changedCertification3.get_value(), sharedPreferences));
                    }
                }
                break;

            case 1:

                viewHolder.etEditText.setVisibility(View.VISIBLE);
                String text4= _items.get(position).get_name().length() > 25 ? _items.get(position).get_name().substring(0, 25) + "..." : _items.get(position).get_name();
                viewHolder.etEditText.setHint(text4);
                viewHolder.mWatcher.setPosition(position);
                CertificationsActivity.ChangedCertification changedCertification4 = CertificationsActivity.getChangedCertificationById(_items.get(position).get_id());
                if (!(changedCertification4.get_id() != -1)) {
                    if (!_operatorSelected) {
                        for (AgentCertification agentCertification : _agentCertifications) {
                            if (_items.get(position).get_id() == agentCertification.get_fkCertificationId()) {
                                // Every matching stored entry is written in turn, so with several
                                // matches the last one is shown.
                                viewHolder.etEditText.setText(agentCertification.get_value());
                            }
                        }
                    } else {
                        for (OperatorCertification operatorCertification : _operatorCertifications) {
                            if (_items.get(position).get_id() == operatorCertification.get_fkCertificationId()) {
                                viewHolder.etEditText.setText(operatorCertification.get_value());
                            }
                        }
                    }
                } else {
                    viewHolder.etEditText.setText(changedCertification4.get_value());
                }
                // Enabled only after the field is filled, so the loaded value is not recorded as a
                // user edit; from here on each keystroke is saved through SavedClickedItem.
                viewHolder.mWatcher.setActive(true);

                break;
        }
    }

    /**
     * A single row, or the last of several, gets the bottom-rounded background; every other row
     * gets plain white. With three items, positions 0 and 1 are white and position 2 is rounded.
     */
    private void setUpRoundedCorners(int position, ViewHolder viewHolder, View view) {
        // Set rounded corners to listitems
        if (_items.size() == 1) {
            view.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
        }
        if (_items.size() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.color.white1);
            } else if (position == _items.size() - 1) {
                view.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
            } else {
                view.setBackgroundResource(R.color.white1);
            }
        }
    }

    /**
     * Cached child views of one row plus that row's own watcher, stored as the row view's tag so a
     * recycled view skips findViewById.
     */
    private class ViewHolder {
        CheckBox cbButton;
        TextView tvText;
        AcEditText etEditText;
        MutableWatcher mWatcher;
    }

}

/*
 * Binds each sub-event of a MobileSubActivity to a list row and lets the user pick it or enter a
 * value for it: a plain tick, a number, one- or multi-line text, a date, time or date-time, a
 * photo or a signature. Picked events live in the static _selectedSubEvents list handed in by the
 * caller, and rows read that list to show their state and write to it through addSubeventToList
 * and deleteSubEventAndChildrenFromList. getView runs a fixed order per row: grouping background,
 * copy of stored input into the row item, a reset and type-specific setup in initRow, the
 * listeners from setClickListeners, then the mandatory-selection dot. Each change to the list
 * refreshes the mandatory-selection dots of the visible rows and repaints the changed row's arrow
 * red or black by whether its mandatory children are met. Within a group (groupId other than 0),
 * picking one event removes the earlier pick of that group.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.InputFormat;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.ImageHandler;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.service.LoadPreviewImageAsyncTask;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.BarcodeScannerActivity;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.views.CommentsActivity;
import com.melvetor.mobile.scanapp.ui.views.CommentsScannableActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;
import com.melvetor.mobile.scanapp.ui.views.SignatureActivity;

import melvetor.mobile.scanapp.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SubEventListAdapter extends ArrayAdapter<MobileSubEvent> {

    /**
     * Log tag used when a cleared photo file is deleted.
     */
    private static final String TAG = "SubEventListAdapter";
    /**
     * Row items in display order; a row's position indexes this list, _newSubEventsList and the
     * values of _idIndexMapping alike. It is the very list the parent activity returns, not a
     * copy.
     */
    private ArrayList<MobileSubEvent> _subEventsList;
    /**
     * Cast to Activity wherever another screen is started for a result, so the adapter must be
     * created with an Activity context.
     */
    private Context _context;
    /**
     * Used to reach the row views currently on screen, so rows can be changed in place without a
     * full rebind.
     */
    private ListView _listView;
    /**
     * The "preferred_measurement_units" preferences, read for the decimal separator and the user's
     * date format.
     */
    private SharedPreferences unitPreferences;
    /**
     * Static, so every adapter instance shares it and each constructor call replaces it with the
     * caller's list. Entries are copies made by addSubeventToList, at most one per id, and most
     * helpers match them by id rather than by object.
     */
    private static ArrayList<MobileSubEvent> _selectedSubEvents;
    /**
     * Cached SubEvent counterparts of the rows, which carry the group id and mandatory-group flag.
     * Lookups by position assume each row found a match in the constructor, so both lists line up
     * index for index.
     */
    private ArrayList<SubEvent> _newSubEventsList;
    /**
     * Sub-event id to row position. The int ids are boxed to Integer both on put and on get, so
     * the Number keys match.
     */
    private Map<Number, Integer> _idIndexMapping = new HashMap<>();
    private MobileSubActivity _parentSubActivity;

    /**
     * Scratch fields for the DateTime flow: the date chosen in the first dialog is held here until
     * the time dialog finishes.
     */
    private int _mYear, _mMonth, _mDay, _mHour, _mMinutes;

    boolean showTimePicker;

    /**
     * Counts time dialogs opened since the DateTime field was last touched; the date callback
     * opens one only while this is 0.
     */
    private int timePickerShownCount;
    /**
     * Most digits allowed before the separator in Number input; the filter also compares against a
     * literal 6.
     */
    private static final int digitsBeforeZero = 6;
    /**
     * Most digits allowed after the separator in Number input.
     */
    private static final int digitsAfterZero = 2;
    /**
     * Static, so the separator read by the most recently built adapter applies to all instances.
     */
    private static String decimalSeparator = ".";
    /**
     * The other of "." and ","; the number filter rewrites it to decimalSeparator before measuring
     * the text.
     */
    private static String invalidSeparator = ",";

    public SubEventListAdapter(Context context, MobileSubActivity activity, ListView list,
                               ArrayList<MobileSubEvent> selectedSubEvents) {
        // The base adapter gets the same list object as _subEventsList, so both see the same rows.
        super(context, R.layout.view_select_event_item3, activity.get_subEventsList());

        unitPreferences = context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);

        //set separators for numbers
        String selectedSeparator = unitPreferences.getString("settings_decimal_separator", ".");
        // A stored value other than "." or "," is still used as the separator, but
        // invalidSeparator then keeps whatever value it last had.
        decimalSeparator = selectedSeparator;
        if (selectedSeparator.equalsIgnoreCase(".")) {
            invalidSeparator = ",";
        } else if (selectedSeparator.equalsIgnoreCase(",")) {
            invalidSeparator = ".";
        }

        // Kept as a reference, so later changes the parent makes to its list show up in getCount
        // and getView.
        _subEventsList = activity.get_subEventsList();
        _context = context;
        _parentSubActivity = activity;
        _listView = list;
        // Replaces the shared static list for every instance; rows of any older adapter now read
        // this one.
        _selectedSubEvents = selectedSubEvents;

        //map each subevent to its position and to its cached counterpart
        _newSubEventsList = new ArrayList<>();
        // For each row, records its position and appends the first cached SubEvent with the same
        // id. A row with no cached match adds nothing, which would shift the later entries of
        // _newSubEventsList against the row positions.
        for (int i = 0; i < _subEventsList.size(); i++) {
            // With duplicate ids, the later position overwrites the earlier one.
            _idIndexMapping.put(_subEventsList.get(i).get_id(), i);
            for (SubEvent subEvent : CacheManager._newSubEventList) {
                if (subEvent.get_id() == _subEventsList.get(i).get_id()) {
                    _newSubEventsList.add(subEvent);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Reads the live list, so the count follows changes the parent makes to it.
        return _subEventsList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken before any view work, so every helper below sees the same row item.
        final MobileSubEvent event = _subEventsList.get(position);
        ViewHolder viewHolder;

        // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
        // stored as the tag, while a recycled row reuses the tag, so every setting below must
        // overwrite whatever the previous binding left.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_select_event_item3, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.rlSubLayout = convertView.findViewById(R.id.rlSubLayout);
            viewHolder.imgButtonShowSubEvents = convertView.findViewById(R.id.ibNext);
            viewHolder.txtDescription = convertView.findViewById(R.id.EVENT);
            viewHolder.imgViewChecked = convertView.findViewById(R.id.ivCheck);
            viewHolder.imgViewMandatorySubEvent = convertView.findViewById(R.id.ivMandatory);
            viewHolder.btnScan = convertView.findViewById(R.id.bScanOrSign);
            viewHolder.txtInputValue = convertView.findViewById(R.id.etInput);
            viewHolder.imgViewMandatorySelection = convertView.findViewById(R.id.ivMandSelection);
            viewHolder.vDivider = convertView.findViewById(R.id.vDivider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder.txtDescription != null) {
            viewHolder.txtDescription.setText(_subEventsList.get(position).get_description());
        }
        // Recolored on each bind because a recycled row may come from any earlier binding.
        ThemeManager.RecolorOtherACCustomScanButton(_context, viewHolder.btnScan);
        setUpRoundedCornersAndGrouping(position, event, viewHolder, convertView);
        // Copies the input saved in the selected copy back into the row item before initRow reads
        // it; without this a rebound row would show empty fields, and initRow flushes the item's
        // inputs when it is not in the list.
        updateRowEvent(event);
        // initRow clears listeners and filters first, so it must run before setClickListeners
        // attaches the new ones.
        initRow(event, viewHolder, position, convertView);
        setClickListeners(event, viewHolder, convertView);
        addDots(viewHolder);
        return convertView;
    }

    /*
     *********
     * Looks up the cached SubEvent with the given id
     ******************************************************
     * *
     */
    private SubEvent getNewSubEvent_byOldSubEventId(int oldID) {
        // Linear scan of the whole cache; returns the first SubEvent with a matching id.
        for (SubEvent ev : CacheManager._newSubEventList) {
            if (ev.get_id() == oldID) {
                return ev;
            }
        }
        // On no match a fresh SubEvent is returned instead of null, so callers read its default
        // flags.
        return new SubEvent();
    }

    /*
     *********
     * GROUP FUNCTIONS
     ******************************************************
     * *
     */
    private void setUpRoundedCornersAndGrouping(int position, MobileSubEvent mobileSubEvent,
                                                ViewHolder holder, View convertView) {

        // Starts with no margins each bind; only rows that end a group get the 10dp bottom margin
        // below, so a recycled row drops a margin from its previous binding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Current comes through the id mapping, neighbours by position; a neighbour outside the
        // list stays a fresh SubEvent. Two adjacent rows both with groupId 0 compare equal, so
        // they are drawn as one visual group.
        SubEvent previousSubEvent = new SubEvent(),
                currentSubEvent = _newSubEventsList.get(_idIndexMapping.get(mobileSubEvent.get_id())),
                nextSubEvent = new SubEvent();

        // Example with group ids 3, 3, 5: row 0 gets top corners and a visible divider, row 1
        // matches only its previous row so it gets bottom corners and the 10dp margin, and row 2
        // differs from row 1 so it gets all corners.
        if (position - 1 >= 0) {
            previousSubEvent = _newSubEventsList.get(position - 1);
        }
        if (position + 1 < _subEventsList.size()) {
            nextSubEvent = _newSubEventsList.get(position + 1);
        }
        // A lone row is a group of one and gets all four corners.
        if (_subEventsList.size() == 1) {
            holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
        }
        if (_subEventsList.size() > 1) {
            // Last row: only the previous neighbour can join it, and its divider is hidden since
            // nothing follows.
            if (position == _subEventsList.size() - 1) {

                //last item
                if (previousSubEvent.get_id() == -1 || !(currentSubEvent.get_groupId() == previousSubEvent.get_groupId())) {
                    //previous and current are different groups, apply rounded corners to top and bottom
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                    holder.vDivider.setVisibility(View.INVISIBLE);
                } else {
                    //previous and current are the same group, apply rounded corners to bottom
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    holder.vDivider.setVisibility(View.INVISIBLE);
                }
            } else if (position == 0) {
                //first item

                if (currentSubEvent.get_groupId() == nextSubEvent.get_groupId()) {
                    //next and current are the same group, apply rounded corners to top
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                    // The divider shows only where the next row continues the same group.
                    holder.vDivider.setVisibility(View.VISIBLE);

                } else {
                    //next and current are different groups, apply rounded corners to top and bottom
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                    holder.vDivider.setVisibility(View.INVISIBLE);
                    // The bottom margin separates a group that ends here from the next group.
                    params.setMargins(0, 0, 0, Utils.dpToPx(10, _context));
                }
            } else {
                //middle items
                if ((previousSubEvent.get_groupId() == currentSubEvent.get_groupId()) &&
                        (currentSubEvent.get_groupId() == nextSubEvent.get_groupId())) {
                    //previous, current and next are all in the same group
                    holder.rlSubLayout.setBackgroundResource(R.color.white1);
                    // A row inside a run of the same group gets a flat background so the run reads
                    // as one block.
                    holder.vDivider.setVisibility(View.VISIBLE);

                } else if ((previousSubEvent.get_groupId() == currentSubEvent.get_groupId())) {
                    //previous and current are the same group, but next is a different one, apply rounded corners to bottom
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    holder.vDivider.setVisibility(View.INVISIBLE);
                    params.setMargins(0, 0, 0, Utils.dpToPx(10, _context));
                } else if ((currentSubEvent.get_groupId() == nextSubEvent.get_groupId())) {
                    //current and next are the same group, but previous is a different one, apply rounded corners to top
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                    holder.vDivider.setVisibility(View.VISIBLE);
                } else {
                    //previous, current and next are all different, apply rounded corners to bottom and top
                    holder.rlSubLayout.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
                    holder.vDivider.setVisibility(View.INVISIBLE);
                    params.setMargins(0, 0, 0, Utils.dpToPx(10, _context));
                }
            }
        }
        // Applied on every bind so the margin decided above replaces the earlier one.
        holder.rlSubLayout.setLayoutParams(params);
    }

    /**
     * Enforces one pick per group when mobileSubEvent has just been picked or changed. It first
     * removes an earlier pick of the same group from the selection, with its children, then resets
     * the on-screen rows of the other group members.
     */
    private void groupIdCheck(MobileSubEvent mobileSubEvent, ViewHolder hold) {
        //selecting a subevent in a group removes the other selected subevent of that group
        for (MobileSubEvent event : _selectedSubEvents) {
            // The earlier pick must also be in the parent's current list, so same-group picks from
            // other levels are left alone.
            if (event.get_groupId() == mobileSubEvent.get_groupId() && event.get_id() != mobileSubEvent.get_id() &&
                    _parentSubActivity.get_subEventsList().contains(event)) {
                // Removing cascades into the event's children, deletes their images and repaints
                // the affected arrow.
                deleteSubEventAndChildrenFromList(event);
                // Stops after the first match, relying on the group holding at most one other
                // pick.
                break;
            }
        }
        //reset the rows of the other group entries
        for (MobileSubEvent event : _subEventsList) {
            // Resets every other member of the group, and the event's own row too when it is not
            // in the selection. Example: the own row after a date pick stays as is, because the
            // pick was added before this call.
            if (event.get_groupId() == mobileSubEvent.get_groupId() && (event.get_id() != mobileSubEvent.get_id() ||
                    !_selectedSubEvents.contains(event))) {
                // Only rows on screen change; rows off screen are rebuilt from the list when they
                // scroll back.
                invalidateGroupEntry(event);
            }
        }
    }

    /**
     * True when any selected event has the same group id and is present in subEvents. With groupId
     * 0 any selected ungrouped event in the list counts.
     */
    private boolean groupSelected(MobileSubEvent event, ArrayList<MobileSubEvent> subEvents) {
        for (MobileSubEvent _event : _selectedSubEvents) {
            if (_event.get_groupId() == event.get_groupId() && subEvents.contains(_event))
                return true;
        }
        return false;
    }

    /*
     *********
     * SUBEVENTS HELPERS
     ******************************************************
     * *
     */
    private void deleteSubEventAndChildrenFromList(MobileSubEvent mobileSubEvent) {
        // Recursion goes depth first: each child with its own sub-activity is cleared down to its
        // leaves before its image is deleted. An event that has a sub-activity keeps its own
        // image; only events without one have theirs deleted here.
        if (mobileSubEvent.get_subActivity() != null) {
            if (mobileSubEvent.get_subActivity().get_subEventsList().size() > 0) {
                for (int i = 0; i < mobileSubEvent.get_subActivity().get_subEventsList().size(); i++) {
                    deleteSubEventAndChildrenFromList(mobileSubEvent.get_subActivity().get_subEventsList().get(i));
                    deleteImageForSubEvent(mobileSubEvent.get_subActivity().get_subEventsList().get(i));
                    deleteSubEventFromOfflineList(mobileSubEvent.get_id());
                }
            }
            // Removes the event itself from the selection, also when its sub-activity has no
            // children.
            deleteSubEventFromOfflineList(mobileSubEvent.get_id());
        } else {
            deleteImageForSubEvent(mobileSubEvent);
            deleteSubEventFromOfflineList(mobileSubEvent.get_id());
        }
        //if deleted, check if the current has been validated/invalidated
        validate2(mobileSubEvent);
    }

    private void deleteImageForSubEvent(MobileSubEvent mobileSubEvent) {
        // A new ImageHandler is built per call; it is handed the whole event rather than a path.
        ImageHandler iH = new ImageHandler(_context);
        iH.deleteImage(mobileSubEvent);
    }

    private void deleteSubEventFromOfflineList(int subEventId) {
        // Removes only the first entry with this id; an id not in the list leaves it unchanged.
        for (int i = 0; i < _selectedSubEvents.size(); i++) {
            if (_selectedSubEvents.get(i).get_id() == subEventId) {
                _selectedSubEvents.remove(i);
                break;
            }
        }
        // Runs even when nothing was removed, so the dots always match the list after the call.
        updateDots();
    }

    /**
     * Resets the visible row of a group member that has just lost its pick. The id must be in
     * _idIndexMapping; a missing key returns null and unboxing it throws.
     */
    private void invalidateGroupEntry(final MobileSubEvent mobileSubEvent) {
        int subEventPosition = _idIndexMapping.get(mobileSubEvent.get_id());
        // The child index is the row position minus the first visible position, e.g. position 12
        // with row 10 first on screen is child 2; rows off screen give null and are skipped.
        View row = _listView.getChildAt((subEventPosition) - _listView.getFirstVisiblePosition());
        if (row == null)
            return;
        final ViewHolder holder = (ViewHolder) row.getTag();
        if (holder != null) {
            // Check mark and arrow go away because the entry is no longer picked.
            holder.imgViewChecked.setVisibility(View.INVISIBLE);
            holder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
            //if selected show make mandatory dot invisible
            boolean groupSelected = groupSelected(mobileSubEvent, _parentSubActivity.get_subEventsList());
            // The mandatory dot hides when some member of the group is picked, as the group rule
            // is then met.
            if (groupSelected) {
                holder.imgViewMandatorySubEvent.setVisibility(View.INVISIBLE);
            } else {
                // The dot is shown only for a mandatory group; otherwise it keeps its current
                // visibility.
                if (_newSubEventsList.get(subEventPosition).is_mandatoryGroup()) {
                    holder.imgViewMandatorySubEvent.setVisibility(View.VISIBLE);
                }
            }
            try {
                // Clearing the field also fires any text watcher attached to the row; for Number
                // and one-line Text rows that watcher removes the event from the selection.
                holder.txtInputValue.setText("");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True when any descendant at any depth is in the selection. A selected direct child answers
     * at once; an unselected child with its own sub-activity is searched recursively.
     */
    private boolean hasChildren(MobileSubEvent mobileSubEvent) {
        if (mobileSubEvent.get_subActivity() != null) {
            ArrayList<MobileSubEvent> subEvents = mobileSubEvent.get_subActivity().get_subEventsList();
            for (int j = 0; j < subEvents.size(); j++) {
                if (existsInOfflineList(subEvents.get(j).get_id())) {
                    return true;
                } else {
                    if (subEvents.get(j).get_subActivity() != null)
                        if (hasChildren(subEvents.get(j)))
                            return true;
                }
            }
        }
        return false;
    }

    private boolean existsInOfflineList(int subEventId) {

        // Linear scan comparing ids, so the match does not depend on the stored copy being the
        // same object.
        for (int i = 0; i < _selectedSubEvents.size(); i++) {
            if (_selectedSubEvents.get(i).get_id() == subEventId) {
                return true;
            }
        }
        return false;
    }

    /// SPECIFIC SUBEVENT ROW FUNCTIONS
    protected void eventIdentifier(MobileSubEvent mobileSubEvent) {

        // Only writes log lines about the event and its type; it changes no state.
        for (int i = 0; i < _selectedSubEvents.size(); i++) {
            if (_selectedSubEvents.get(i).get_id() == mobileSubEvent.get_id()) {
                Logger.LogInfo("subevent", "Event present in subEventList with id: " + String.valueOf(mobileSubEvent.get_id()));
                if (_selectedSubEvents.get(i).get_subActivity() != null) {

                    Logger.LogInfo("subevent", "Event has <" + String.valueOf(_selectedSubEvents.get(i).get_subActivity().get_subEventsList().size()) + "> childern!");
                }
                break;
            }
        }

        // Logs the type, and for Image and Text also the image type or input format.
        switch (mobileSubEvent.get_type()) {
            case Date:
                Logger.LogInfo("subevent", "subevent type = Date");
                break;
            case DateTime:
                Logger.LogInfo("subevent", "subevent type = DateTime");
                break;
            case Image:
                if (mobileSubEvent.get_imageType() == ImageType.Photo) {
                    Logger.LogInfo("subevent", "subevent type = Image , Photo");
                }
                if (mobileSubEvent.get_imageType() == ImageType.Signature) {
                    Logger.LogInfo("subevent", "subevent type = Image , Signature");
                }
                if (mobileSubEvent.get_imageType() == ImageType.Unknown) {
                    Logger.LogInfo("subevent", "subevent type = Image , Unknown");
                }
                break;
            case Number:
                Logger.LogInfo("subevent", "subevent type = Number");
                break;
            case Simple:
                Logger.LogInfo("subevent", "subevent type = Simple");
                break;
            case Text:
                if (mobileSubEvent.get_inputFormat() == InputFormat.OneLine) {
                    Logger.LogInfo("subevent", "subevent type = Text , OneLine");
                }
                if (mobileSubEvent.get_inputFormat() == InputFormat.MultipleLines) {
                    Logger.LogInfo("subevent", "subevent type = Text , MultipleLines");
                }
                if (mobileSubEvent.get_inputFormat() == InputFormat.Unknown) {
                    Logger.LogInfo("subevent", "subevent type = Text , Unknown");
                }
                break;
            case Time:
                Logger.LogInfo("subevent", "subevent type = Time");
                break;
            default:
                Logger.LogInfo("subevent", "subevent type identifier not working");
                break;
        }
    }

    private void addSubeventToList(MobileSubEvent item) {
        // The list holds an object built from the item rather than the item itself; updateRowEvent
        // copies its values back into the row item on the next bind.
        MobileSubEvent event = new MobileSubEvent(item);
        // Any older entry with the same id is removed first, so ids stay unique and the updated
        // entry moves to the end of the list.
        for (int i = 0; i < _selectedSubEvents.size(); i++) {
            if (_selectedSubEvents.get(i).get_id() == item.get_id()) {
                _selectedSubEvents.remove(i);
                break;
            }
        }
        _selectedSubEvents.add(event);
        // Dots and the row's arrow are refreshed after every add, the same as after a delete.
        updateDots();
        validate2(item);
    }

    /**
     * Serializes the sub-activity with Java serialization so it can travel as a byte array Intent
     * extra. Returns null when writing fails, e.g. when the object graph is not Serializable.
     */
    private byte[] toByteArray(MobileSubActivity obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            // If the stream constructor throws, out stays null; the close in finally then throws a
            // NullPointerException, which is caught there.
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The bytes are read from the buffer before the finally block closes the streams.
        return bytes;
    }

    /**
     * Clears everything a recycled row may carry from any event type, then shows and fills only
     * the views this event's type uses. The type switch must stay after the reset, since it relies
     * on every view starting hidden and empty.
     */
    private void initRow(MobileSubEvent mobileSubEvent, ViewHolder hold, final int position, View row) {
        Logger.LogError("TEST", "initRow activated");
        // The cached counterpart supplies the mandatory-group flag that MobileSubEvent is not read
        // for here.
        SubEvent subEvent = _newSubEventsList.get(_idIndexMapping.get(mobileSubEvent.get_id()));

        //// Initial cleanup
        row.setOnClickListener(null);
        row.setOnTouchListener(null);

        hold.btnScan.setOnClickListener(null);
        hold.btnScan.setOnTouchListener(null);
        hold.txtInputValue.setOnTouchListener(null);
        hold.txtInputValue.setOnClickListener(null);
        // Detached before the text is reset below, so the resets run with the earlier binding's
        // watcher removed.
        hold.txtInputValue.removeTextChangedListener();
        // Restores the default key listener of a fresh AcEditText, undoing the digits-only
        // listener a Number binding may have set.
        hold.txtInputValue.setKeyListener(new AcEditText(_context).getKeyListener());
        // Date and time bindings turn this off so a touch opens a picker; it is turned back on for
        // every other type.
        hold.txtInputValue.setFocusableInTouchMode(true);
        InputFilter[] editFilters = new InputFilter[0];
        // An empty filter array drops the number length filter a Number binding may have left.
        hold.txtInputValue.setFilters(editFilters);
        hold.imgButtonShowSubEvents.setOnClickListener(null);
        hold.imgButtonShowSubEvents.setOnTouchListener(null);

        // All type-specific views start hidden; the switch below reveals only those the type
        // needs.
        hold.btnScan.setVisibility(View.INVISIBLE);
        hold.txtInputValue.setText("");
        hold.txtInputValue.setHint("");
        hold.txtInputValue.setTextColor(Color.BLACK);
        hold.txtInputValue.setVisibility(View.INVISIBLE);
        hold.txtDescription.setVisibility(View.INVISIBLE);
        hold.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);


        //// Initial setup
        if (_selectedSubEvents.contains(mobileSubEvent)) {
            hold.imgViewChecked.setVisibility(View.VISIBLE);
            if (mobileSubEvent.get_subActivity() != null &&
                    mobileSubEvent.get_subActivity().get_subEventsList().size() > 0) {
                //do validate here
                validate(hold, mobileSubEvent);

                hold.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
            } else {
                hold.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
            }

        } else {
            hold.imgViewChecked.setVisibility(View.INVISIBLE);

            // Flush old values if not checked;
            mobileSubEvent.set_inputPhotoPath("");
            mobileSubEvent.set_inputImage(null);
            mobileSubEvent.set_inputDateTime(0);
            mobileSubEvent.set_inputNumber(null);
            mobileSubEvent.set_inputText("");
        }
        // The mandatory dot shows for a mandatory event, or for a member of a mandatory group
        // while no member of that group in the parent's list is picked.
        if (mobileSubEvent.is_mandatory() ||
                (subEvent.is_mandatoryGroup() &&
                        !groupSelected(mobileSubEvent, _parentSubActivity.get_subEventsList()))) {
            hold.imgViewMandatorySubEvent.setVisibility(View.VISIBLE);
        } else {
            hold.imgViewMandatorySubEvent.setVisibility(View.INVISIBLE);
        }

        switch (mobileSubEvent.get_type()) {
            case Simple: {
                // A Simple row shows only its description; picking it is done by the row click.
                hold.txtDescription.setVisibility(View.VISIBLE);
            }
            break;

            case Number: {
                hold.txtInputValue.setVisibility(View.VISIBLE);
                hold.txtInputValue.setHint(mobileSubEvent.get_placeHolder());

                // String.valueOf on a null stored number yields the text "null", which the check
                // below treats as empty.
                String inputNumberValue = String.valueOf(mobileSubEvent.get_inputNumber());
                // The stored value uses the default separator; it is shown with the user's
                // separator.
                inputNumberValue = AcUtils.ReplaceDefaultDecimalSeparator(decimalSeparator, inputNumberValue);

                if (inputNumberValue == null || inputNumberValue.isEmpty() || inputNumberValue.equalsIgnoreCase("null")) {
                    hold.txtInputValue.setText("");
                } else {
                    hold.txtInputValue.setText(inputNumberValue);
                }

                if (mobileSubEvent.is_scannable()) {
                    hold.btnScan.setVisibility(View.VISIBLE);
                    hold.btnScan.setText(LanguageManager.getString(_context, "button_text_scan"));
                }

                // Only digits and the chosen separator can be typed, so no minus sign can be
                // entered.
                hold.txtInputValue.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decimalSeparator));

                // Caps Number input at 6 digits before the separator and digitsAfterZero after it.
                // combinedTemp is the text as it would be after this edit. With "." as
                // separator, typing at the end: "123456" then "7" is
                // rejected, "123456" then "." is accepted, and "12.34" then "5" is rejected.
                InputFilter[] filters = new InputFilter[]{
                        new DigitsKeyListener(Boolean.FALSE, true) {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                String destTemp = dest.toString();
                                // combinedTemp is the text as it would be after the edit: the kept
                                // head, the new characters, then the kept tail.
                                String combinedTemp = destTemp.substring(0, dstart) + source.subSequence(start, end) + destTemp.substring(dend);
                                // convert the invalid separator to the valid separator before calculating
                                if (combinedTemp.contains(invalidSeparator)) {
                                    String tempSeparator = invalidSeparator;
                                    combinedTemp = combinedTemp.replace(tempSeparator, decimalSeparator);
                                }
                                if (destTemp.contains(invalidSeparator)) {
                                    String tempSeparator = invalidSeparator;
                                    destTemp = destTemp.replace(tempSeparator, decimalSeparator);
                                }

                                //if the first character is just the separator, set it to 0.
                                if (combinedTemp.equals(decimalSeparator)) {
                                    return "0" + decimalSeparator;
                                }


                                //check if the decimal separator is present
                                int index;
                                //if it EXISTS
                                if (combinedTemp.contains(decimalSeparator)) {
                                    // When the separator is being typed now, its place in the new
                                    // text is used; otherwise its place in the current text.
                                    if (!destTemp.contains(decimalSeparator)) {
                                        //the separator is being typed now
                                        index = combinedTemp.indexOf(decimalSeparator);
                                    } else {
                                        index = destTemp.indexOf(decimalSeparator);
                                    }

                                    //char being added BEFORE the decimal separator
                                    if (dstart <= index) {
                                        String temp = destTemp.substring(0, index);
                                        // The integer part has room, so the edit is accepted as it
                                        // is, without the super filter.
                                        if (temp.length() < 6)
                                            return source;
                                        //make sure user does not delete decimal separator
                                        if (source.toString().equalsIgnoreCase(decimalSeparator))
                                            return source;
                                        return "";
                                    }
                                    //user trying to write past the decimal
                                    else {
                                        // Digits after the separator in the new text, e.g.
                                        // "12.345" gives "345", which is over digitsAfterZero and
                                        // is rejected.
                                        String text = combinedTemp.substring(combinedTemp.indexOf(decimalSeparator) + 1);

                                        if (text.length() > digitsAfterZero) {
                                            return "";
                                        }
                                    }
                                } else {
                                    //doesn't have a decimal separator, limit input to digitsBeforeZero
                                    if (combinedTemp.length() > digitsBeforeZero) {
                                        return "";
                                    }
                                }
                                // Edits within the limits go through the platform digits filter,
                                // set for unsigned decimal input.
                                return super.filter(source, start, end, dest, dstart, dend);
                            }
                        }};

                // Replaces the empty filter set from the reset.
                hold.txtInputValue.setFilters(filters);
            }
            break;

            case Text: {
                // Only one-line text is typed in the row; a multi-line comment is edited on
                // another screen opened by the row click.
                if (mobileSubEvent.get_inputFormat().equals(InputFormat.OneLine)) {
                    hold.txtInputValue.setVisibility(View.VISIBLE);
                    hold.txtInputValue.setHint(mobileSubEvent.get_placeHolder());
                    hold.txtInputValue.setText(mobileSubEvent.get_inputText());

                    if (mobileSubEvent.is_scannable()) {
                        hold.btnScan.setVisibility(View.VISIBLE);
                        hold.btnScan.setText(LanguageManager.getString(_context, "button_text_scan"));
                    }
                }

                if (mobileSubEvent.get_type().equals(SubEventType.Text) && mobileSubEvent.get_inputFormat().equals(InputFormat.MultipleLines)) {
                    hold.txtDescription.setVisibility(View.VISIBLE);

                    // For multi-line text the check mark follows whether text exists, overriding
                    // the mark set from the selection above.
                    if (mobileSubEvent.get_inputText().equals("")) {
                        hold.imgViewChecked.setVisibility(View.INVISIBLE);
                    } else {
                        hold.imgViewChecked.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;

            case Date: {
                hold.txtInputValue.setVisibility(View.VISIBLE);
                hold.txtInputValue.setHint(mobileSubEvent.get_placeHolder());

                // A stored time of 0 means no value, and the field then shows only its hint.
                if (mobileSubEvent.get_inputDateTime() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mobileSubEvent.get_inputDateTime());
                    String defaultDateAndTimeFormat = "dd.MM.yyyy";
                    String selectedFormat = unitPreferences.getString("settings_datetime_format", defaultDateAndTimeFormat);
                    // Built in the fixed "dd.MM.yyyy" shape, then converted to the user's pattern;
                    // e.g. day 5 with Calendar month 2 gives "05.3." plus the year, with the month
                    // unpadded.
                    String defaultStringInput = Utils.pad(calendar.get(Calendar.DAY_OF_MONTH)) + "." +
                            (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
                    // Utils reformats the text from the default pattern into the one chosen in
                    // settings.
                    String formattedDate = Utils.formattedDateFromString(defaultDateAndTimeFormat, selectedFormat, defaultStringInput);
                    hold.txtInputValue.setText(formattedDate);
                }
            }
            break;

            case Time: {
                hold.txtInputValue.setVisibility(View.VISIBLE);
                hold.txtInputValue.setHint(mobileSubEvent.get_placeHolder());

                if (mobileSubEvent.get_inputDateTime() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mobileSubEvent.get_inputDateTime());
                    // Shown as padded 24-hour time, e.g. hour 9 and minute 5 give "09:05".
                    String time = String.format("%s:%s", Utils.pad(calendar.get(Calendar.HOUR_OF_DAY)),
                            Utils.pad(calendar.get(Calendar.MINUTE)));
                    hold.txtInputValue.setText(time);
                }
            }
            break;

            case DateTime: {
                hold.txtInputValue.setVisibility(View.VISIBLE);
                hold.txtInputValue.setHint(mobileSubEvent.get_placeHolder());
                if (mobileSubEvent.get_inputDateTime() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(mobileSubEvent.get_inputDateTime());

                    String defaultDateAndTimeFormat = "dd.MM.yyyy HH:mm";
                    String defaultFormat = "dd.MM.yyyy";
                    String userSelectedFormat = unitPreferences.getString("settings_datetime_format", defaultFormat);
                    // The same " HH:mm" suffix is appended to both the default and the chosen
                    // pattern, so only the date part follows the user setting.
                    String userSelectedFormat1 = userSelectedFormat + " HH:mm";
                    // The same fixed shape as Date plus padded hour and minute, converted to the
                    // user pattern with the time kept.
                    String defaultStringInput = Utils.pad(calendar.get(Calendar.DAY_OF_MONTH)) + "." +
                            (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR) +
                            " " + Utils.pad(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.pad(calendar.get(Calendar.MINUTE));
                    String date = Utils.formattedDateFromString(defaultDateAndTimeFormat, userSelectedFormat1, defaultStringInput);
                    hold.txtInputValue.setText(date);
                }
            }
            break;

            case Image: {
                // Image rows show the description; the check mark is tied to a stored signature or
                // photo path, not to the selection.
                hold.txtDescription.setVisibility(View.VISIBLE);

                if (mobileSubEvent.get_imageType() == ImageType.Signature) {
                    if (mobileSubEvent.get_inputImage() == null) {
                        hold.imgViewChecked.setVisibility(View.INVISIBLE);
                    } else
                        hold.imgViewChecked.setVisibility(View.VISIBLE);
                }

                if (mobileSubEvent.get_imageType() == ImageType.Photo) {
                    if (mobileSubEvent.get_inputPhotoPath().equals("")) {
                        hold.imgViewChecked.setVisibility(View.INVISIBLE);
                    } else {
                        hold.imgViewChecked.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;

            default: {

            }
            break;
        }
    }

    /**
     * Copies the saved input fields from the selected entry with the same id into the row item.
     * Nothing changes when the event is not selected, and initRow then flushes the item's inputs.
     */
    private void updateRowEvent(MobileSubEvent item) {
        for (MobileSubEvent _event : _selectedSubEvents) {
            if (_event.get_id() == item.get_id()) {
                item.set_inputFormat(_event.get_inputFormat());
                item.set_inputText(_event.get_inputText());
                item.set_signatureName(_event.get_signatureName());
                item.set_inputImage(_event.get_inputImage());
                item.set_inputNumber(_event.get_inputNumber());
                item.set_inputDateTime(_event.get_inputDateTime());
                item.set_valid(_event.is_valid());
                item.set_inputPhotoPath(_event.get_inputPhotoPath());
                item.set_deletePhoto(_event.is_deletePhoto());
                break;
            }
        }
    }

    /*
     *********
     * CLICK HANDLERS, ONLY SET
     ******************************************************
     * *
     */
    //    ALL CLICK LISTENER SETS ARE HERE LIKE THIS, SO THE INIT ROW FUNCTION IS STREAMLINED

    private void setClickListeners(final MobileSubEvent event, final ViewHolder viewHolder, View rowView) {

        // Only the listeners the type needs are attached here; initRow has already cleared those
        // of the previous binding.
        switch (event.get_type()) {
            case Date: {
                //date picker opened by touching the input field
                viewHolder.txtInputValue.setFocusableInTouchMode(false);
                // Shows the picked date in the user's format, stores local midnight of that day,
                // marks the row picked and adds it to the selection.
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        //get user set format
                        String defaultDateAndTimeFormat = "dd.MM.yyyy";
                        SharedPreferences sharedPreferences = _context.getSharedPreferences("preferred_measurement_units",
                                Context.MODE_PRIVATE);
                        String selectedFormat = sharedPreferences.getString("settings_datetime_format",
                                defaultDateAndTimeFormat);
                        String defaultStringInput = Utils.pad(dayOfMonth) + "." +
                                (monthOfYear + 1) + "." + year;


                        String formattedDate = Utils.formattedDateFromString(defaultDateAndTimeFormat, selectedFormat, defaultStringInput);

                        viewHolder.txtInputValue.setText(formattedDate);
                        // Hour and minute 0 give the start of the picked day in the device time
                        // zone.
                        long timestamp = componentTimeToTimestamp(year, monthOfYear, dayOfMonth, 0, 0);
                        viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                        event.set_inputDateTime(timestamp);
                        // Added before the group check, so groupIdCheck sees this event as picked
                        // and leaves its own row alone.
                        addSubeventToList(event);
                        if (event.get_subActivity() != null) {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                        }
                        // groupId 0 means no group, so other picks stay.
                        if (event.get_groupId() != 0) {
                            groupIdCheck(event, viewHolder);
                        }
                        Logger.LogInfo("subevent", "time timestamp= " + String.valueOf(timestamp));

                    }
                };


                // The dialog opens on the stored date, or on today when none is stored.
                Calendar temp_cal_calendar = Calendar.getInstance();

                if (event.get_inputDateTime() != 0) {
                    temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                }
                // The dialog is built once per binding and reused on every touch of the field.
                final DatePickerDialog datePicker = new DatePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth, mDateSetListener,
                        temp_cal_calendar.get(Calendar.YEAR), temp_cal_calendar.get(Calendar.MONTH), temp_cal_calendar.get(Calendar.DATE));
                datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The back key and touches outside the dialog do not dismiss it.
                datePicker.setCancelable(false);
                datePicker.setCanceledOnTouchOutside(false);

                // Any touch event on the field opens the picker; returning false lets the field
                // still handle the event.
                viewHolder.txtInputValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        Calendar temp_cal_calendar = Calendar.getInstance();

                        if (event.get_inputDateTime() != 0) {
                            temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                        }
                        // The date is refreshed from the stored value on each touch, because the
                        // dialog was built at binding time and the value may have changed since.
                        datePicker.updateDate(temp_cal_calendar.get(Calendar.YEAR), temp_cal_calendar.get(Calendar.MONTH), temp_cal_calendar.get(Calendar.DATE));
                        datePicker.show();
                        return false;
                    }
                });
            }
            break;

            case Time: {
                //time picker opened by touching the input field
                viewHolder.txtInputValue.setFocusableInTouchMode(false);
                // Shows padded 24-hour time and stores that time on the current day.
                TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                        String time = Utils.pad(hourOfDay) + ":" + Utils.pad(minute);
                        viewHolder.txtInputValue.setText(time);

                        Calendar temp_cal_calendar = Calendar.getInstance();
                        // The date part comes from today, so the stored timestamp is today at the
                        // chosen hour and minute.
                        long timestamp = componentTimeToTimestamp(temp_cal_calendar.get(Calendar.YEAR), temp_cal_calendar.get(Calendar.MONTH),
                                temp_cal_calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                        event.set_inputDateTime(timestamp);
                        addSubeventToList(event);
                        if (event.get_subActivity() != null) {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                        }
                        if (event.get_groupId() != 0) {
                            groupIdCheck(event, viewHolder);
                        }
                        Logger.LogInfo("subevent", "time timestamp= " + String.valueOf(timestamp));
                    }
                };

                Calendar temp_cal_calendar = Calendar.getInstance();
                if (event.get_inputDateTime() != 0) {
                    temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                }
                // The last argument sets the 24-hour view; the start time is the stored one or the
                // current time.
                final TimePickerDialog timePicker = new TimePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth, mTimeSetListener,
                        temp_cal_calendar.get(Calendar.HOUR_OF_DAY), temp_cal_calendar.get(Calendar.MINUTE), true);
                timePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                timePicker.setCancelable(false);
                timePicker.setCanceledOnTouchOutside(false);


                viewHolder.txtInputValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        Calendar temp_cal_calendar = Calendar.getInstance();

                        if (event.get_inputDateTime() != 0) {
                            temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                        }
                        // Reset from the stored value on each touch, as the dialog outlives the
                        // value it was built with.
                        timePicker.updateTime(temp_cal_calendar.get(Calendar.HOUR_OF_DAY), temp_cal_calendar.get(Calendar.MINUTE));
                        timePicker.show();
                        return false;
                    }
                });
            }
            break;

            case DateTime: {

                viewHolder.txtInputValue.setFocusableInTouchMode(false);
                showTimePicker = true;
                timePickerShownCount = 0;

                // Picking a date only stores it in the shared fields and opens a time dialog; the
                // value is saved once the time is set.
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        _mYear = year;
                        _mMonth = month;
                        _mDay = day;

                        android.app.TimePickerDialog.OnTimeSetListener mTimeSetListener = new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                _mHour = hourOfDay;
                                _mMinutes = minute;

                                //get user set format
                                String defaultDateAndTimeFormat = "dd.MM.yyyy HH:mm";
                                SharedPreferences sharedPreferences = _context.getSharedPreferences("preferred_measurement_units",
                                        Context.MODE_PRIVATE);
                                String defaultFormat = "dd.MM.yyyy";
                                String userSelectedFormat = sharedPreferences.getString("settings_datetime_format",
                                        defaultFormat);
                                String userSelectedFormat1 = userSelectedFormat + " HH:mm";
                                // Same shape as the DateTime display in initRow: padded day,
                                // unpadded month, year, padded hour and minute.
                                String defaultStringInput = Utils.pad(_mDay) + "." +
                                        (_mMonth + 1) + "." + _mYear + " " + Utils.pad(_mHour) + ":" + Utils.pad(minute);

                                String date = Utils.formattedDateFromString(defaultDateAndTimeFormat, userSelectedFormat1, defaultStringInput);
                                viewHolder.txtInputValue.setText(date);
                                // Combines the held date with the picked time; the fields are
                                // shared by every DateTime row of this adapter.
                                long timestamp = componentTimeToTimestamp(_mYear, _mMonth, _mDay, _mHour, minute);
                                viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                                event.set_inputDateTime(timestamp);
                                // Added before the group check so the event's own row keeps its
                                // pick.
                                addSubeventToList(event);
                                if (event.get_subActivity() != null) {
                                    viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                }
                                if (event.get_groupId() != 0) {
                                    groupIdCheck(event, viewHolder);
                                }
                                Logger.LogInfo("subevent", "time timestamp= " + String.valueOf(timestamp));

                            }
                        };
                        Calendar temp_cal_calendar = Calendar.getInstance();
                        if (event.get_inputDateTime() != 0) {
                            temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                        }
                        //the time picker is shown only once per date picker opening
                        if (timePickerShownCount == 0) {
                            TimePickerDialog timePicker = new TimePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth, mTimeSetListener,
                                    temp_cal_calendar.get(Calendar.HOUR_OF_DAY), temp_cal_calendar.get(Calendar.MINUTE), true);
                            timePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            timePicker.setCancelable(false);
                            timePicker.setCanceledOnTouchOutside(false);
                            // The time dialog starts at the stored time, or at the current time
                            // when none is stored.
                            Calendar temp_cal_calendar1 = Calendar.getInstance();
                            if (event.get_inputDateTime() != 0) {
                                temp_cal_calendar1.setTimeInMillis(event.get_inputDateTime());
                            }
                            timePicker.updateTime(temp_cal_calendar1.get(Calendar.HOUR_OF_DAY), temp_cal_calendar1.get(Calendar.MINUTE));
                            timePicker.show();
                            showTimePicker = false;
                            timePickerShownCount++;
                        }
                    }
                };

                Calendar temp_cal_calendar = Calendar.getInstance();
                if (event.get_inputDateTime() != 0) {
                    temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                }
                final DatePickerDialog datePicker = new DatePickerDialog(_context, android.R.style.Theme_Holo_Dialog_MinWidth, mDateSetListener,
                        temp_cal_calendar.get(Calendar.YEAR), temp_cal_calendar.get(Calendar.MONTH), temp_cal_calendar.get(Calendar.DATE));
                datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePicker.setCancelable(false);
                datePicker.setCanceledOnTouchOutside(false);


                viewHolder.txtInputValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        Calendar temp_cal_calendar = Calendar.getInstance();

                        if (event.get_inputDateTime() != 0) {
                            temp_cal_calendar.setTimeInMillis(event.get_inputDateTime());
                        }
                        datePicker.updateDate(temp_cal_calendar.get(Calendar.YEAR), temp_cal_calendar.get(Calendar.MONTH), temp_cal_calendar.get(Calendar.DATE));
                        datePicker.show();
                        // Reset on each touch so the next date pick opens a time dialog again; the
                        // counter is shared by every DateTime row.
                        timePickerShownCount = 0;
                        return false;
                    }
                });

            }
            break;

            case Image: {
                // Only the signature button is wired here; photos and signatures are also reached
                // through the row click.
                if (event.get_imageType().equals(ImageType.Signature)) {
                    //click listener for the scan/sign button
                    viewHolder.btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(_context, SignatureActivity.class);
                            // The id goes into a static field of SelectSubEventsActivity as well
                            // as the name, bitmap and title extras.
                            SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());
                            intent.putExtra("SIGNATURE_NAME", event.get_signatureName());
                            intent.putExtra("SIGNATURE_BITMAP", event.get_inputImage());
                            intent.putExtra("activityTitle", event.get_description());
                            // Added before the signature screen starts, so the event is already in
                            // the selection when the screen opens.
                            addSubeventToList(event);
                            ((Activity) _context).startActivityForResult(intent, ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE);
                        }
                    });
                }
            }
            break;

            case Number: {
                if (event.is_scannable()) {
                    //click listener for the scan/sign button
                    viewHolder.btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The scan runs inside the Callable handed to the permission manager
                            // together with the camera permission.
                            PermissionsManager permissionsManager = new PermissionsManager((Activity) _context);
                            permissionsManager.checkPermission(new String[]{Manifest.permission.CAMERA},
                                    PermissionsManager.RequestCodes.UseBarcodeScanner.getValue(), new Callable<Void>() {
                                        @Override
                                        public Void call() {
                                            // Without a camera the user gets a message and nothing
                                            // is added or started.
                                            if (!KotlinUtils.Companion.checkCameraHardware(_context)) {
                                                Toast.makeText(_context, LanguageManager.getString(_context, "no_camera_found"),
                                                        Toast.LENGTH_SHORT).show();
                                                return null;
                                            }
                                            addSubeventToList(event);
                                            Intent intent = new Intent(_context, BarcodeScannerActivity.class);
                                            intent.putExtra("intent_multi_scan", false);
                                            // Single-scan mode, with the event id passed as a
                                            // string extra.
                                            intent.putExtra("subEventId", String.valueOf(event.get_id()));
                                            Logger.LogInfo("subevent", "subEventId = " + event.get_id());
                                            ((Activity) _context).startActivityForResult(intent, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
                                            return null;
                                        }
                                    });
                        }
                    });
                }

                //text change listener for the edittext
                viewHolder.txtInputValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Any non-empty text is parsed and checked against the event's limits; an
                        // empty field removes the event.
                        if (editable.length() > 0) {//we have text input
                            try {
                                // The text is changed to the default separator before parsing, as
                                // Double.parseDouble reads only a period.
                                String editText = AcUtils.ReplaceDecimalSeparatorWithDefault(editable.toString());
                                double inputVal = Double.parseDouble(editText);
                                double maxLimit = event.get_maxValue();
                                double minLimit = event.get_minValue();
                                //if max and min are equal = no safe limits
                                if (minLimit == maxLimit) {
                                    viewHolder.txtInputValue.setTextColor(Color.BLACK);
                                    viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                                    String modifiedText = AcUtils.ReplaceDecimalSeparatorWithDefault(editable.toString());

                                    // A leading separator gets a zero, e.g. ".5" is stored as
                                    // "0.5".
                                    if (modifiedText.startsWith(".")) {
                                        modifiedText = "0" + modifiedText;
                                    }

                                    //add zero before the dot
                                    if (modifiedText.startsWith("-.")) {
                                        modifiedText = "-" + "0" + modifiedText.substring(0);
                                    }
                                    // Both the text and the parsed number are saved before the
                                    // event is added, since addSubeventToList copies it.
                                    event.set_inputText(modifiedText);
                                    event.set_inputNumber(inputVal);

                                    Logger.LogInfo("subevent", "subevent value set to : " + event.get_inputText());
                                    addSubeventToList(event); //update global list
                                    if (event.get_subActivity() != null) {
                                        viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                    }
                                    if (event.get_groupId() != 0) {
                                        groupIdCheck(event, viewHolder);
                                    }
                                } else {
                                    //max and min exist
                                    if (inputVal <= maxLimit && inputVal >= minLimit) {
                                        viewHolder.txtInputValue.setTextColor(Color.BLACK);
                                        viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                                        String modifiedText = AcUtils.ReplaceDecimalSeparatorWithDefault(editable.toString());

                                        if (modifiedText.startsWith(".")) {
                                            modifiedText = "0" + modifiedText;
                                        }

                                        //add zero before the dot
                                        if (modifiedText.startsWith("-.")) {
                                            modifiedText = "-" + "0" + modifiedText.substring(0);
                                        }
                                        event.set_inputText(modifiedText);
                                        event.set_inputNumber(inputVal);

                                        Logger.LogInfo("subevent", "subevent value set to : " + event.get_inputText());
                                        addSubeventToList(event); //update global list
                                        if (event.get_subActivity() != null) {
                                            viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                                        } else {
                                            viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                        }
                                        if (event.get_groupId() != 0) {
                                            groupIdCheck(event, viewHolder);
                                        }
                                    } else {
                                        viewHolder.txtInputValue.setTextColor(Color.RED);
                                        viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                                        viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                        // An out-of-range value removes the event and its children
                                        // from the selection.
                                        deleteSubEventAndChildrenFromList(event);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // Unparsable text is handled like an out-of-range value.
                                viewHolder.txtInputValue.setTextColor(Color.RED);
                                viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                                viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                deleteSubEventAndChildrenFromList(event);
                                e.printStackTrace();
                            }

                        } else {
                            //no text input
                            viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                            // An empty field clears the stored text and sets the number to 0
                            // before the event is removed.
                            event.set_inputText("");
                            event.set_inputNumber(0);
                            deleteSubEventAndChildrenFromList(event);
                        }
                    }
                });
            }
            break;

            case Text: {
                if (event.get_inputFormat().equals(InputFormat.OneLine)) {
                    if (event.is_scannable()) {
                        //click listener for the scan/sign button
                        viewHolder.btnScan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Three scan paths: a device scanner wrapper if one exists, a
                                // static toggle for one device model, otherwise the camera scanner
                                // behind a permission check.
                                if (SelectSubEventsActivity._emdkWrapper != null) {
                                    addSubeventToList(event);
                                    SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());
                                    viewHolder.txtInputValue.requestFocus();
                                    // Clearing the field runs this row's text watcher, which takes
                                    // the event out of the selection again until the field gets
                                    // text.
                                    viewHolder.txtInputValue.setText("");
                                    SelectSubEventsActivity._emdkWrapper.toggleScan();
                                }
                                else if (Build.MODEL.equals("D7800AD")) {
                                    addSubeventToList(event);
                                    SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());
                                    SelectSubEventsActivity.toggleScan();
                                }
                                else {
                                    PermissionsManager permissionsManager = new PermissionsManager((Activity) _context);
                                    permissionsManager.checkPermission(new String[]{Manifest.permission.CAMERA},
                                            PermissionsManager.RequestCodes.UseBarcodeScanner.getValue(), new Callable<Void>() {
                                                @Override
                                                public Void call() {
                                                    if (!KotlinUtils.Companion.checkCameraHardware(_context)) {
                                                        Toast.makeText(_context, LanguageManager.getString(_context, "no_camera_found"),
                                                                Toast.LENGTH_SHORT).show();
                                                        return null;
                                                    }
                                                    addSubeventToList(event);
                                                    // The static id is set here as well, just as on the
                                                    // other two scan paths.
                                                    SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());
                                                    Intent intent = new Intent(_context, BarcodeScannerActivity.class);
                                                    intent.putExtra("intent_multi_scan", false);
                                                    intent.putExtra("subEventId", String.valueOf(event.get_id()));
                                                    Logger.LogInfo("subevent", "subEventId = " + event.get_id());
                                                    ((Activity) _context).startActivityForResult(intent, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
                                                    return null;
                                                }
                                            });

                                }
                            }
                        });
                    }

                    //text change listener for the edittext
                    viewHolder.txtInputValue.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Non-empty text marks the row, saves the text, adds the event and
                            // applies the group rule; empty text removes the event.
                            if (editable.length() > 0) {
                                viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
                                event.set_inputText(editable.toString());
                                Logger.LogInfo("subevent", "subevent value set to : " + event.get_inputText());
                                addSubeventToList(event);
                                if (event.get_subActivity() != null) {
                                    viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                }
                                if (event.get_groupId() != 0) {
                                    groupIdCheck(event, viewHolder);
                                }
                            } else {
                                viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                                viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                deleteSubEventAndChildrenFromList(event);
                            }

                            // Saved in both branches, so after a clear the row item holds the
                            // empty text too.
                            event.set_inputText(editable.toString());
                        }
                    });
                }

            }
            break;

            default: {

            }
            break;
        }

        viewHolder.imgButtonShowSubEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.LogInfo("subevent", "NEXT Clicked");
                // A row with no sub-activity ignores the click.
                if (event.get_subActivity() == null) {
                    return;
                }
                Intent subEventsIntent = new Intent(_context, SelectSubEventsActivity.class);
                // The sub-activity is passed as serialized bytes; the screen is started without a
                // result.
                byte[] subActivityb = toByteArray(event.get_subActivity());
                subEventsIntent.putExtra("SubActivity", subActivityb);
                _context.startActivity(subEventsIntent);
            }
        });


        rowView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Read before any change below; the group check at the end uses it.
                boolean wasSelected = existsInOfflineList(event.get_id());

                if (event.get_type() == SubEventType.Image) {
                    Logger.LogError("subevents2", event.get_imageType().toString());
                }

                // A Simple row toggles, and its picked state is read from the check mark rather
                // than from the list.
                if (event.get_type().equals(SubEventType.Simple)) {
                    if (viewHolder.imgViewChecked.getVisibility() == View.VISIBLE) {
                        //entry is checked, so the state has to change to unchecked rather than navigate to sub events
                        if (hasChildren(event)) {
                            Logger.LogInfo("subevent2", "has children");
                            //show alert dialog to confirm
                            AlertDialog.Builder alertBuilder = AcUtils.initAlertDialogBuilder(_context);

                            alertBuilder.setTitle("Confirmation");
                            alertBuilder.setMessage(
                                    LanguageManager.getString(_context, "confirmation_deselect_subevent"));
                            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                                    viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                                    // Clears the event and its whole subtree only after the user
                                    // confirms.
                                    deleteSubEventAndChildrenFromList(event);
                                    dialog.cancel();
                                }
                            });
                            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertBuilder.show();
                        } else {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
                            viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                            deleteSubEventAndChildrenFromList(event);
                            Logger.LogInfo("subevent2", "has NO children");
                        }
                    } else {
                        // An unpicked event with a sub-activity shows its arrow at once.
                        if (event.get_subActivity() != null) {
                            viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);

                            // Only navigate to SubEvent Selection screen if there are mandatory selections or mandatory selection of children.
                            if (Utils.hasMandatoryChildren(event.get_subActivity()) || event.get_subActivity().is_mandatorySelection()) {
                                Intent subEventsIntent = new Intent(_context, SelectSubEventsActivity.class);
                                byte[] subActivityb = toByteArray(event.get_subActivity());
                                subEventsIntent.putExtra("SubActivity", subActivityb);
                                _context.startActivity(subEventsIntent);
                            }
                        }

                        // Picked and added even when the sub-event screen was started just before.
                        viewHolder.imgViewChecked.setVisibility(View.VISIBLE);

                        addSubeventToList(event);
                    }
                }

                // Multi-line text is edited on a separate screen started for a result; scannable
                // events get a screen that also receives the title.
                if (event.get_type().equals(SubEventType.Text) && event.get_inputFormat().equals(InputFormat.MultipleLines)) {
                    if (!event.is_scannable()) {
                        // The static id is set before the comments screen starts, along with the
                        // current text as an extra.
                        SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());

                        Intent intent = new Intent(_context, CommentsActivity.class);
                        Logger.LogInfo("subevent", "comments : " + event.get_inputText());
                        intent.putExtra("COMMENTS", event.get_inputText());
                        ((Activity) _context).startActivityForResult(intent, ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE);
                        addSubeventToList(event);
                    } else {
                        SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());

                        Intent intent = new Intent(_context, CommentsScannableActivity.class);
                        Logger.LogInfo("subevent", "comments : " + event.get_inputText());
                        intent.putExtra("COMMENTS", event.get_inputText());
                        intent.putExtra("title", event.get_description());

                        ((Activity) _context).startActivityForResult(intent, ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE);
                        addSubeventToList(event);
                    }
                }


                // For date and time types a row click only clears a value; a value is set through
                // the field's picker.
                if (event.get_type().equals(SubEventType.Date) || event.get_type().equals(SubEventType.Time) || event.get_type().equals(SubEventType.DateTime)) {
                    if (viewHolder.imgViewChecked.getVisibility() == View.VISIBLE) {

                        viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);

                        deleteSubEventAndChildrenFromList(event);
                        // These rows have no text watcher, so the field is cleared here and the
                        // stored time is reset to 0 by hand.
                        viewHolder.txtInputValue.setText("");
                        event.set_inputDateTime(0);
                    }
                }


                // Photo rows ask for camera and storage write permission before the photo menu
                // opens.
                if (event.get_type().equals(SubEventType.Image) && event.get_imageType().equals(ImageType.Photo)) {
                    PermissionsManager permissionsManager = new PermissionsManager((Activity) _context);
                    permissionsManager.checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PermissionsManager.RequestCodes.TakePhoto.getValue(), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    photoSubEventAction(event, viewHolder);
                                    return null;
                                }
                            });
                }

                // Same as the signature button: static id, extras, then the event is added after
                // the screen is started.
                if (event.get_type().equals(SubEventType.Image) && event.get_imageType().equals(ImageType.Signature)) {
                    Intent intent = new Intent(_context, SignatureActivity.class);
                    SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());
                    intent.putExtra("SIGNATURE_NAME", event.get_signatureName());
                    intent.putExtra("SIGNATURE_BITMAP", event.get_inputImage());
                    intent.putExtra("activityTitle", event.get_description());

                    ((Activity) _context).startActivityForResult(intent, ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE);
                    addSubeventToList(event);
                }
                // Like the input callbacks, groupId 0 (no group) leaves the other selections alone.
                boolean inputOnlyType = event.get_type().equals(SubEventType.Date) || event.get_type().equals(SubEventType.Time) ||
                        event.get_type().equals(SubEventType.DateTime) || event.get_type().equals(SubEventType.Number);
                if (event.get_groupId() != 0 && (wasSelected || !inputOnlyType))
                    groupIdCheck(event, viewHolder);
            }
        });
    }

    /**
     * Shows a menu for a photo event: take a new photo or pick one from the gallery, plus clear
     * and preview when a photo path is stored. The chosen index follows the item order, so cases 2
     * and 3 appear only when a photo exists.
     */
    private void photoSubEventAction(final MobileSubEvent event, final ViewHolder viewHolder) {
        // Set on entry and again on each menu choice.
        SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());

        Logger.LogInfo("subevents2", "clicked on subevent no.:  " + String.valueOf(event.get_id()));
        Logger.LogInfo("final", "event has delete flag set to = " + String.valueOf(event.is_deletePhoto()));

        try {
            AlertDialog.Builder alertBuilder = AcUtils.initAlertDialogBuilder(_context);

            CharSequence[] items = null;

            // The stored path, not the stored image, decides whether clear and preview are
            // offered.
            if (!event.get_inputPhotoPath().equals("")) {
                Logger.LogInfo("subevent", "_event.get_inputImage() != null");
                items = new CharSequence[]{LanguageManager.getString(_context, "picture_take_new"),
                        LanguageManager.getString(_context, "picture_select_from_gallery"),
                        LanguageManager.getString(_context, "picture_clear"),
                        LanguageManager.getString(_context, "picture_preview")};
            } else {
                items = new CharSequence[]{LanguageManager.getString(_context, "picture_take_new"),
                        LanguageManager.getString(_context, "picture_select_from_gallery")};
            }

            alertBuilder.setNegativeButton(LanguageManager.getString(_context, "button_text_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SelectSubEventsActivity.subEventIdStatic = String.valueOf(event.get_id());

                    switch (i) {
                        case 0: {
                            // Without a camera a message is shown and the menu stays open.
                            if (!KotlinUtils.Companion.checkCameraHardware(_context)) {
                                Toast.makeText(_context, LanguageManager.getString(_context, "no_camera_found"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }

                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = null;
                            try {
                                // The new file's path is saved to settings before the camera
                                // starts, and the camera is told to write there through a content
                                // URI it may read.
                                photoFile = Utils.createImageFile(_context);
                                Utils.saveImagePathToSettings(_context, photoFile.getAbsolutePath());
                                if (photoFile != null) {
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            AcUtils.getCompatibleUriFromFile(getContext(), photoFile));
                                    // A camera photo is flagged with deletePhoto true and a
                                    // gallery pick with false, and the event is added before
                                    // either screen starts.
                                    event.set_deletePhoto(true);
                                    addSubeventToList(event);
                                    ((Activity) _context)
                                            .startActivityForResult(takePictureIntent, ApplicationSettings.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                                }
                            } catch (IOException e) {

                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                        break;

                        case 1: {
                            // Opens the gallery picker for a result; the pick is not seen in this
                            // method.
                            Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            ((Activity) _context)
                                    .startActivityForResult(pictureIntent, ApplicationSettings.SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
                            event.set_deletePhoto(false);
                            addSubeventToList(event);
                            dialogInterface.dismiss();
                        }
                        break;

                        case 2: {

                            // The file is deleted only when keep-pictures is off (the default) and
                            // its name passes isScanAppPicture, so files outside the app's naming
                            // are left alone.
                            String pathToImage = event.get_inputPhotoPath();
                            // If files are supposed to be deleted, we try to delete it but make sure it is actually a ScanApp picture before trying to delete.
                            if (!PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("option_keep_pictures", false) &&
                                    (pathToImage != null)) {

                                String fileName = Utils.getFileNameFromPath(pathToImage);
                                if (Utils.isScanAppPicture(fileName)) {
                                    try {
                                        // File.delete reports failure by returning false, which is
                                        // logged; an exception is logged separately.
                                        boolean success = (new File(pathToImage).delete());
                                        Logger.LogDebug(TAG, "Clear picture - delete : " + (success ? "SUCCESS" : "FAILED"));
                                    } catch (Exception ex) {
                                        Logger.LogError(TAG, "Failed to delete Event photo.", ex);
                                    }
                                }
                            }
                            // The event leaves the selection before its path is cleared and the
                            // check mark hidden.
                            deleteSubEventAndChildrenFromList(event);
                            event.set_inputPhotoPath("");
                            viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
                            dialogInterface.dismiss();
                        }
                        break;

                        case 3: {
                            previewImage(event);
                        }
                        break;

                        default: {
                            // Any other index removes the event from the selection.
                            deleteSubEventAndChildrenFromList(event);
                            dialogInterface.dismiss();
                        }
                        break;
                    }
                }
            });
            AlertDialog alert = alertBuilder.create();

            alert.show();
        } catch (Exception e) {
            Logger.LogError("subevent", e);
        }
    }

    /*
     *********
     * HELPER FUNCTIONS
     ******************************************************
     * *
     */

    private String getMonth(int month) {
        // Month is 1-based: 1 maps to the first short month name of the default locale; 0 throws
        // an index error.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getShortMonths();
        return months[month - 1];
    }

    /**
     * Month is zero-based as in Calendar, e.g. 0 is January, and fields are set in the device time
     * zone. Seconds and milliseconds are zeroed so the same inputs always give the same timestamp.
     */
    private long componentTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /*
     *********
     * MANDATORY CHILD -
     * AS MANY LEVELS AS YOU WANT!
     * AND A GROUP
     ******************************************************
     * *
     */
    private boolean validateMandatoryChildrenSelected(MobileSubEvent mobileSubEvent) {

        // An event with no sub-activity has nothing to check and passes.
        if (mobileSubEvent.get_subActivity() != null) {
            //check if all the mandatories are selected
            //getting the list
            ArrayList<MobileSubEvent> mandatoryCheckList = mobileSubEvent.get_subActivity().get_subEventsList();

            // Every child must pass validateSubEvent, and a picked child must also pass the same
            // check for its own children, to any depth.
            for (MobileSubEvent subEvent : mandatoryCheckList) {
                if (validateSubEvent(subEvent, mandatoryCheckList)) {
                    //if sub exists, but has further children
                    if (existsInOfflineList(subEvent.get_id())) {
                        if (!validateMandatoryChildrenSelected(subEvent)) {
                            return false;
                        }
                    }
                } else {
                    // One failing child fails the whole event, e.g. an unpicked mandatory child.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A mandatory event passes only when picked; otherwise a member of a mandatory group passes
     * only when some member of its group in the sibling list is picked. All others pass.
     */
    private boolean validateSubEvent(MobileSubEvent subEvent, ArrayList<MobileSubEvent> mandatoryCheckList) {
        boolean groupValid = true;
        if (subEvent.is_mandatory()) {
            return existsInOfflineList(subEvent.get_id());
        }
        // The mandatory-group flag comes from the cache by id; an id not cached yields a default
        // SubEvent.
        if (getNewSubEvent_byOldSubEventId(subEvent.get_id()).is_mandatoryGroup()) {
            return groupSelected(subEvent, mandatoryCheckList);
        }
        return groupValid;
    }

    /*
     *********
     * MANDATORY CHOICE
     ******************************************************
     * *
     */
    private boolean validateMandatorySelection(MobileSubEvent mobileSubEvent) {
        //check if at least one child is selected when a selection is mandatory
        if (mobileSubEvent.get_subActivity() != null && mobileSubEvent.get_subActivity().is_mandatorySelection()) {
            //getting the list
            for (int i = 0; i < mobileSubEvent.get_subActivity().get_subEventsList().size(); i++) {
                // One picked child is enough to meet a mandatory selection.
                if (existsInOfflineList(mobileSubEvent.get_subActivity().get_subEventsList().get(i).get_id())) {
                    return true;
                }
            }
            return false;
        }
        // An event without a sub-activity, or whose sub-activity does not require a selection,
        // passes.
        return true;
    }

    /*
     *********
     * VALIDATION
     ******************************************************
     * *
     */


    private void validate(ViewHolder hold, MobileSubEvent mobileSubEvent) {

        // Both the children check and the selection check must pass for a black arrow; either
        // failing makes it red.
        if (validateMandatoryChildrenSelected(mobileSubEvent) && validateMandatorySelection(mobileSubEvent)) {
            //unpaint
            hold.imgButtonShowSubEvents.setImageDrawable(
                    ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_black));

        } else {
            //paint it red
            hold.imgButtonShowSubEvents.setImageDrawable(
                    ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_red));
        }
    }

    /**
     * Same arrow painting as validate, but for the on-screen row of the given event. An event that
     * is not on screen is skipped, and getView paints it when it is bound.
     */
    private void validate2(MobileSubEvent mobileSubEvent) {

        for (int i = 0; i < _listView.getChildCount(); i++) {
            //get the item drawn in the row instead of relying on mobileSubEvent
            if (((MobileSubEvent) _listView.getAdapter().getItem(_listView.getFirstVisiblePosition() + i)).get_id() == mobileSubEvent.get_id()) {
                View row = _listView.getChildAt(i);

                if (row == null) {
                    return;
                }

                // The arrow is found in the row view directly, without the ViewHolder tag.
                ImageButton ib = row.findViewById(R.id.ibNext);

                if (validateMandatoryChildrenSelected(mobileSubEvent) && validateMandatorySelection(mobileSubEvent)) {
                    ib.setImageDrawable(ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_black));
                } else {
                    ib.setImageDrawable(ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_red));
                }
                break;
            }
        }

    }

    /*
     *********
     * UNIVERSAL HELPERS
     ******************************************************
     * *
     */

    private class ViewHolder {
        RelativeLayout rlSubLayout;
        /**
         * The arrow to the sub-event screen, tinted red or black by validate and validate2.
         */
        ImageButton imgButtonShowSubEvents;
        TextView txtDescription;
        /**
         * Visible while the row counts as picked; row clicks and the group reset read and set it.
         */
        ImageView imgViewChecked;
        ImageView imgViewMandatorySubEvent;
        Button btnScan;
        SubEventEditText txtInputValue;
        /**
         * Dot shown while the parent's mandatory selection has no pick yet.
         */
        ImageView imgViewMandatorySelection;
        View vDivider;
    }

    /**
     * When the parent requires a selection, the dot shows while none of its sub-events is picked
     * and hides once one is, or when the parent has mandatory children. When no selection is
     * required, the dot is left as it is.
     */
    private void addDots(SubEventListAdapter.ViewHolder hold) {
        if (_parentSubActivity != null &&
                _parentSubActivity.is_mandatorySelection()) {

            if (!hasKids(_parentSubActivity))
                hold.imgViewMandatorySelection.setVisibility(View.VISIBLE);
            if (hasKids(_parentSubActivity) || Utils.hasMandatoryChildren(_parentSubActivity)) {
                hold.imgViewMandatorySelection.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies the addDots rule to every visible row at once; called after each add to or removal
     * from the selection.
     */
    private void updateDots() {
        if (_parentSubActivity != null &&
                _parentSubActivity.is_mandatorySelection()) {

            if (!hasKids(_parentSubActivity))
                addAllDots();
            if (hasKids(_parentSubActivity) || Utils.hasMandatoryChildren(_parentSubActivity)) {
                removeAllDots();
            }
        }
    }

    /**
     * Checks only the parent's direct sub-events against the selection.
     */
    private boolean hasKids(MobileSubActivity mobileSubActivity) {
        for (int i = 0; i < mobileSubActivity.get_subEventsList().size(); i++) {
            if (existsInOfflineList(mobileSubActivity.get_subEventsList().get(i).get_id())) {
                return true;
            }
        }
        return false;
    }

    private void addAllDots() {
        // Only rows on screen change; the others get their dot from addDots when bound.
        for (int i = 0; i < _listView.getChildCount(); i++) {
            View row = _listView.getChildAt(i);
            if (row == null) {
                continue;
            }
            ImageView img = row.findViewById(R.id.ivMandSelection);
            img.setVisibility(View.VISIBLE);
        }
    }

    private void removeAllDots() {
        // Same walk as addAllDots, hiding the dot on each visible row.
        for (int i = 0; i < _listView.getChildCount(); i++) {
            View row = _listView.getChildAt(i);
            if (row == null) {
                continue;
            }
            ImageView img = row.findViewById(R.id.ivMandSelection);
            img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a dialog with a progress bar, then hands loading to LoadPreviewImageAsyncTask together
     * with the dialog, the photo path and the screen size taken from ProductionActivity.
     */
    private void previewImage(MobileSubEvent mobileSubEvent) {
        final Dialog dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_picture);

        String photoPath = mobileSubEvent.get_inputPhotoPath();
        ImageView iv = dialog.findViewById(R.id.ivPicturePreview);
        ProgressBar pb = dialog.findViewById(R.id.pbPicturePreview);
        // The image stays hidden and the progress bar shows until the task has loaded the picture.
        iv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        dialog.show();

        LoadPreviewImageAsyncTask loader = new LoadPreviewImageAsyncTask(_context,
                dialog, photoPath, true, ProductionActivity.screenWidth, ProductionActivity.screenHeight);
        loader.execute();
    }
}

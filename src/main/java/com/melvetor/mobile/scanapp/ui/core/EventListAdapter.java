/*
 * Lists MobileEvent objects so the user can choose one event, marks the chosen one with a check,
 * and lets the user open its sub-events. The chosen event code is kept on disk through
 * SelectedEventSerializer. The constructor and every getView call reload it into
 * _selectedEventCode, and setSelectedEvent writes it back. The arrow button and setSelectedEvent
 * both look up the current action center's Connection first, act only when it is valid, and
 * otherwise toast the reason. Sub-activities reach SelectSubEventsActivity as Java-serialized
 * bytes under the "SubActivity" extra.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.serializers.SelectedEventSerializer;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;
import com.melvetor.mobile.scanapp.validators.SubActivityValidator;

import melvetor.mobile.scanapp.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<MobileEvent> {

    private Context _context;
    /**
     * The same list that is handed to ArrayAdapter. getCount, getView and setSelectedEvent index
     * into it directly.
     */
    private ArrayList<MobileEvent> _events;

    /**
     * Code of the chosen event, -1 until it is first loaded from disk.
     */
    private int _selectedEventCode = -1;

    public EventListAdapter(Context context, ArrayList<MobileEvent> events, ArrayList<MobileSubEvent> selectedSubEvents) {
        super(context, R.layout.view_select_event_item3, events);
        this._events = events;
        this._context = context;

        // Loads the chosen code right away so the first paint can already mark it.
        getSelectedEventCode();
    }

    /**
     * Shows the check on a recycled row whose event is the chosen one. It never hides the check,
     * and getView resets visibility afterwards anyway.
     */
    private void showChecked(ViewHolder viewHolder, int itemIndex) {

        if (_events.get(itemIndex).get_code() == _selectedEventCode) {
            viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return _events.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // set selected event code before painting view
        getSelectedEventCode();

        // New rows are inflated with parent so they get its layout parameters, but they are not
        // attached to it. Recycled rows reuse the tagged holder and record their new position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_select_event_item3, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgButtonShowSubEvents = (ImageButton)convertView.findViewById(R.id.ibNext);
            viewHolder.txtEventName = (TextView) convertView.findViewById(R.id.EVENT);
            viewHolder.imgViewChecked = (ImageView)convertView.findViewById(R.id.ivCheck);
            viewHolder.vDivider = (View)convertView.findViewById(R.id.vDivider);
            viewHolder.viewPosition =  position;

            convertView.setTag(viewHolder);
        }
        else {

            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.viewPosition =  position;

            showChecked(viewHolder, position);
        }

        MobileEvent event = _events.get(position);

        // Check and arrow are both hidden first, so a recycled row never keeps marks from another
        // event. The tests below show them again for the chosen event only.
        viewHolder.imgViewChecked.setVisibility(View.INVISIBLE);
        viewHolder.imgButtonShowSubEvents.setVisibility(View.INVISIBLE);
        viewHolder.txtEventName.setText(event.get_name());

        // The listener reads the event at the captured position when tapped, so it uses the list
        // as it is at that moment.
        viewHolder.imgButtonShowSubEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the lookup throws, this newly built Connection is kept, and isValid and the
                // status checks below run on it.
                Connection connection = new Connection();
                try {
                    connection = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId(AcUtils.GetCurrentActionCenterId(_context));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (connection.isValid()) {
                    MobileEvent event = _events.get(position);

                    if (event.get_subActivity() != null) {
                        if (event.get_subActivity().get_subEventsList().size() > 0) {

                            Intent intentSubevents = new Intent(EventListAdapter.this._context, SelectSubEventsActivity.class);
                            byte[] bytes = ToByteArray(event.get_subActivity());

                            intentSubevents.putExtra("SubActivity", bytes);
                            intentSubevents.putExtra("isFatherEvent", true);
                            _context.startActivity(intentSubevents);
                        }
                    }
                } else {
                    // Each failing condition shows its own toast, so status 3 together with a past
                    // expiry shows two messages. The expire date is compared with milliseconds
                    // since the epoch, and 0 skips that check.
                    if (connection.get_status() == 2) {
                        Toast.makeText(_context, LanguageManager.getString(_context, "error_disconnected"), Toast.LENGTH_SHORT).show();
                    }
                    if (connection.get_status() == 3) {
                        Toast.makeText(_context, LanguageManager.getString(_context, "error_blocked"), Toast.LENGTH_SHORT).show();
                    }
                    if ((connection.get_expireDate() != 0) && (connection.get_expireDate() <= System.currentTimeMillis())) {
                        Toast.makeText(_context, LanguageManager.getString(_context, "error_expired"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // if event is already selected
        if (event.get_code() == _selectedEventCode) {
            viewHolder.imgViewChecked.setVisibility(View.VISIBLE);
        }

        // if sub activity exists for selected event
        if (event.get_code() == _selectedEventCode && event.get_subActivity() != null) {

            // if sub events exist - show the arrow and checks if they are valid
            if (event.get_subActivity().get_subEventsList().size() > 0) {

                // The arrow appears only on the chosen event when it has sub-events. It is tinted
                // black when SubActivityValidator accepts the sub-activity and red otherwise.
                viewHolder.imgButtonShowSubEvents.setVisibility(View.VISIBLE);

                if (isValidSubActivity(event.get_subActivity())) {
                    viewHolder.imgButtonShowSubEvents.setImageDrawable(ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_black));
                } else {
                    viewHolder.imgButtonShowSubEvents.setImageDrawable(ThemeManager.GetTintedDrawable(_context, R.drawable.right_arrow_gray, R.color.event_nav_red));
                }
            }

        }

        setUpRoundedCorners(position, viewHolder, convertView);

        return convertView;
    }

    /**
     * With more than one row, the first gets top corners and the last gets bottom corners with its
     * divider hidden. Every other row gets white1 with the divider shown.
     */
    private void setUpRoundedCorners(int position, ViewHolder viewHolder, View convertView) {

        // if just one item in the listview - add rounded corners
        if (_events.size() == 1) {
            convertView.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
        }

        if(_events.size() > 1){

            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }
            else if (position == _events.size() - 1){
                convertView.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                viewHolder.vDivider.setVisibility(View.INVISIBLE);
            }
            else {
                convertView.setBackgroundResource(R.color.white1);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cached child views of one row, plus the position it was last bound to.
     */
    static class ViewHolder {
        ImageView imgViewChecked;
        TextView txtEventName;
        ImageButton imgButtonShowSubEvents;
        int viewPosition;
        View vDivider;
    }

    /**
     * Serializes the sub-activity with ObjectOutputStream so it fits in an Intent extra. It
     * returns null if writing fails, and the finally block closes both streams.
     */
    private byte[] ToByteArray(MobileSubActivity activity) {
        ObjectOutput out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(activity);
            byte[] array = bos.toByteArray();
            return array;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a new SubActivityValidator for each call, from the context and the sub-activity.
     */
    private boolean isValidSubActivity(MobileSubActivity subActivity) {

        SubActivityValidator subActivityValidator = new SubActivityValidator(_context, subActivity);
        boolean isValid = subActivityValidator.isSubActivityValid();

        return isValid;
    }

    /**
     * Reads the saved event from disk on every call and takes its code.
     */
    private void getSelectedEventCode() {
        SelectedEventSerializer serializer = new SelectedEventSerializer(_context);
        MobileEvent selectedEvent = serializer.loadFromDisk();

        this._selectedEventCode = selectedEvent.get_code();
    }

    /**
     * Handles a tap on the event at position. The context must be a SelectSubEventsActivity,
     * because it is cast to one to set the result, finish, or open sub-events.
     */
    public void setSelectedEvent(int position) {

        Connection connection = new Connection();
        try {
            connection = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId(AcUtils.GetCurrentActionCenterId(_context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (connection.isValid()) {
            SelectSubEventsActivity baseCustomActivity = (SelectSubEventsActivity)_context;

            int previouslySelectedEventCode = this._selectedEventCode;

            // get the tapped event and its code
            MobileEvent event = _events.get(position);
            int selectedEventCode = event.get_code();

            // if new event selected
            if (previouslySelectedEventCode != selectedEventCode) {

                this._selectedEventCode = selectedEventCode;
                notifyDataSetChanged();

                // clear selected subEvents if new event selected.
                SelectedSubEventsJSONSerializer.deleteSelectedSubEvents(_context);

                // Starts from the host's own Intent, so its existing extras are returned along
                // with the new event fields.
                Intent intent = new Intent(baseCustomActivity.getIntent());
                intent.putExtra("EVENT_CODE", event.get_code());
                intent.putExtra("EVENT_NAME", event.get_name());
                intent.putExtra("EPI_NUMBER", event.get_epiNumber());

                // save selected event to file
                SelectedEventSerializer serializer = new SelectedEventSerializer(_context);
                serializer.saveToDisk(event);

                baseCustomActivity.setResult(Activity.RESULT_OK, intent);
            }
            // if selected event doesn't have sub events - just finish the activity
            if (event.get_subActivity() == null || event.get_subActivity().get_subEventsList().size() < 1) {
                baseCustomActivity.finish();
            }
            else {

                // if event contains mandatory sub events - show subevents on every event touch
                if (Utils.hasMandatoryChildren(event.get_subActivity()) || event.get_subActivity().is_mandatorySelection()) {
                    // When sub-events exist but none are mandatory, nothing is opened and the
                    // screen stays. The refresh below then shows the arrow so the user can open
                    // the sub-events.
                    Intent intentSubevents = new Intent(_context, SelectSubEventsActivity.class);
                    byte[] bytes = ToByteArray(event.get_subActivity());

                    intentSubevents.putExtra("SubActivity", bytes);
                    intentSubevents.putExtra("isFatherEvent", true);
                    baseCustomActivity.startActivity(intentSubevents);
                }
            }

            // Repaints the rows so the check and arrow follow the choice. getView rereads the
            // saved code from disk while repainting.
            notifyDataSetChanged();
        } else {
            if (connection.get_status() == 2) {
                Toast.makeText(_context, LanguageManager.getString(_context, "error_disconnected"), Toast.LENGTH_SHORT).show();
            }
            if (connection.get_status() == 3) {
                Toast.makeText(_context, LanguageManager.getString(_context, "error_blocked"), Toast.LENGTH_SHORT).show();
            }
            if ((connection.get_expireDate() != 0) && (connection.get_expireDate() <= System.currentTimeMillis())) {
                Toast.makeText(_context, LanguageManager.getString(_context, "error_expired"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Binds Container objects to list rows and turns a row tap into a selection. Each row shows the
 * name with its child count, the creation date in the user's preferred format, and the assignee.
 * getView inflates a row or reuses one, and keeps its child views in a ViewHolder. initRow then
 * fills the text and listeners, and setUpRoundedCorners shapes the background by row position. A
 * row tap toggles the bold highlight kept in selectedItem and the selected container held by the
 * view model, and the adaptor mode decides which of the view model's two selections is updated.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.ui.views.ContainerContentActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ContainerListAdapter extends ArrayAdapter<Container> {

    private final Context _context;
    /**
     * Holder of the row most recently bound by getView. setUpRoundedCorners reads the divider
     * through this field, so getView must assign it before calling that method.
     */
    private ViewHolder viewHolder;
    private ContainerViewModel containerViewModel;
    /**
     * Index of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedItem = -1;
    /**
     * initRow checks this for "all_available" or "assigned_to_me". With any other value, rows get
     * no open button and a row tap only toggles the highlight.
     */
    private String adaptorMode = "";

    public ContainerListAdapter(Context context, ArrayList<Container> listContainers, ContainerViewModel containerViewModel, String adaptorMode) {
        super(context, R.layout.view_container_list_item, listContainers);
        // Reads the context back from ArrayAdapter, which stores the one passed to super.
        this._context = getContext();
        this.containerViewModel = containerViewModel;
        this.adaptorMode = adaptorMode;
    }

    /**
     * Toggles the highlight. With row 2 highlighted, tapping row 4 moves it to 4, and tapping 4
     * again resets it to -1. notifyDataSetChanged redraws the visible rows so the bold typeface
     * follows the change.
     */
    public void setSelectedItem(int item) {
        if (this.selectedItem != item) {
            this.selectedItem = item;
        }
        else {
            this.selectedItem = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only new rows are inflated and searched for their child views. Recycled rows carry their
        // ViewHolder in the tag, so findViewById runs once per row view.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.view_container_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tvText1 = (TextView)view.findViewById(R.id.tvText1);
            viewHolder.tvText2 = (TextView)view.findViewById(R.id.tvText2);
            viewHolder.tvText3 = (TextView)view.findViewById(R.id.tvText3);
            viewHolder.ibOpenContent = (ImageButton)view.findViewById(R.id.ibOpenContent);
            viewHolder.vDivider = (View)view.findViewById(R.id.vDivider);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The row index is stored on the open button on every bind, because a recycled row may now
        // show a different position.
        viewHolder.ibOpenContent.setTag(position);

        initRow(position, view, viewHolder);
        // Must run after the viewHolder field is set above, because it shows or hides the divider
        // through that field.
        setUpRoundedCorners(position, view);

        return view;
    }

    private void initRow(final int position, View view, ViewHolder viewHolder) {
        final Container container = getItem(position);

        // The open button is hidden and its listener cleared first, because a recycled row may
        // still carry both from another container.
        viewHolder.ibOpenContent.setVisibility(View.INVISIBLE);
        viewHolder.ibOpenContent.setOnClickListener(null);

        String childrenString = "";
        // A positive child count is appended to the name. For example, "Box" with 3 children shows
        // "Box (3)", while a count of zero shows just "Box".
        if (container.get_childrenCount() > 0) {
            childrenString = " (" + String.valueOf(container.get_childrenCount()) + ")";
        }
        viewHolder.tvText1.setText(container.get_name() + childrenString);

        // The date pattern comes from preferences, with "dd.MM.yyyy" as the default. " HH:mm" is
        // always appended, so the pattern is "dd.MM.yyyy HH:mm" when nothing is stored.
        SharedPreferences settings = _context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
        String settings_datetime_format = settings.getString("settings_datetime_format","dd.MM.yyyy");

        String dateString = AcUtils.format_UnixTimestamp_to_preferred(settings_datetime_format + " HH:mm", container.get_dateCreated());

        viewHolder.tvText2.setText(LanguageManager.getString(_context, "created") + " " + dateString);
        viewHolder.tvText2.setTextColor(Color.GRAY);

        // A null name, an empty name and the literal text "null" all count as not assigned.
        if ((container.get_assignedToName() == null) ||
                container.get_assignedToName().equals("null") ||
                (container.get_assignedToName().length() < 1)) {
            viewHolder.tvText3.setText(LanguageManager.getString(_context, "not_assigned"));
        }
        else {
            viewHolder.tvText3.setText(LanguageManager.getString(_context, "assigned_to") + " " + container.get_assignedToName());
        }
        viewHolder.tvText3.setTextColor(Color.GRAY);

        // The open button appears only for containers with children, and only in the
        // "assigned_to_me" mode.
        if ((container.get_childrenCount() > 0) && adaptorMode.equals("assigned_to_me")) {
            viewHolder.ibOpenContent.setVisibility(View.VISIBLE);
            viewHolder.ibOpenContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a network the content screen is not opened. Instead a dialog with a
                    // single OK button, which just dismisses it, reports that there is no
                    // internet.
                    if (Utils.isNetworkAvailable(_context)) {
                        Intent intent = new Intent(_context, ContainerContentActivity.class);
                        intent.putExtra("containerTemplateTag", container.get_templateTag());
                        intent.putExtra("containerTag", container.get_tag());
                        intent.putExtra("containerName", container.get_name());
                        _context.startActivity(intent);
                    }
                    else {
                        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(_context);

                        builder.setMessage(LanguageManager.getString(_context, "no_internet"));
                        builder.setPositiveButton(LanguageManager.getString(_context, "button_text_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }

        // A new listener is set on every bind, so the captured position and container always match
        // what the row currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The local highlight toggles first, then the view model gets the same toggle, so
                // a second tap on the same row clears both.
                setSelectedItem(position);

                // The match is by tag, not by object identity. An empty new Container is posted to
                // mark the cleared selection.
                if (adaptorMode.equals("all_available")) {

                    // check if we are selecting the same container twice
                    if (!containerViewModel.getSelectedContainer_allAvailable().getValue().get_tag().equals(container.get_tag())) {
                        containerViewModel.getSelectedContainer_allAvailable().postValue(container);
                    }
                    else {
                        // deselect
                        containerViewModel.getSelectedContainer_allAvailable().postValue(new Container());
                    }
                }
                else if (adaptorMode.equals("assigned_to_me")){
                    // check if we are selecting the same container twice
                    if (!containerViewModel.getSelectedContainer_assignedToMe().getValue().get_tag().equals(container.get_tag())) {
                        containerViewModel.getSelectedContainer_assignedToMe().postValue(container);
                    }
                    else {
                        // deselect
                        containerViewModel.getSelectedContainer_assignedToMe().postValue(new Container());
                    }
                }
            }
        });

        // Bold marks the highlighted row. The else branch resets recycled rows that were bold for
        // an earlier position.
        if (position == selectedItem) {
            viewHolder.tvText1.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.tvText2.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.tvText3.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            viewHolder.tvText1.setTypeface(Typeface.DEFAULT);
            viewHolder.tvText2.setTypeface(Typeface.DEFAULT);
            viewHolder.tvText3.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * With several rows, the first gets top corners and the last gets bottom corners with its
     * divider hidden. Middle rows get the plain white1 background with the divider shown.
     */
    private void setUpRoundedCorners(int position, View view) {

        // if just one item in the listview - add rounded corners and hide divider
        if (this.getCount() == 1) {
            view.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
            viewHolder.vDivider.setVisibility(View.INVISIBLE);
        } else if (this.getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }  else if (position == this.getCount() - 1) {
                view.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                viewHolder.vDivider.setVisibility(View.INVISIBLE);
            } else {
                view.setBackgroundResource(R.color.white1);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the child views of one row so a recycled row does not look them up again.
     */
    private class ViewHolder {
        TextView tvText1;
        TextView tvText2;
        TextView tvText3;
        ImageButton ibOpenContent;
        View vDivider;
    }
}

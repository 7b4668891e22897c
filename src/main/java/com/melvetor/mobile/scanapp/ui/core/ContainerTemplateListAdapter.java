/*
 * Shows ContainerTemplate objects as rows with name, creation date and creator, inside an Activity
 * that is used to pick a template. getView reuses rows through a ViewHolder, sets the background
 * by position, and then fills text and listeners in initRow. A row tap returns the template's name
 * and tag to the calling screen as an OK result and closes the picker. The edit button opens an
 * editing screen for that template and expects a result back.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ContainerTemplate;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.views.EditContainerActivity;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ContainerTemplateListAdapter extends ArrayAdapter<ContainerTemplate> {

    /**
     * Must be an Activity, because both click handlers cast it in order to start activities and
     * return results.
     */
    private Context _context;
    private ViewHolder viewHolder;

    public ContainerTemplateListAdapter(Context context, ArrayList<ContainerTemplate> containerTemplates) {
        super(context, R.layout.view_container_template_item, containerTemplates);
        this._context = getContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.view_container_template_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tvContainerTemplate = (TextView)view.findViewById(R.id.tvContainerTemplate);
            viewHolder.tvDateCreated = (TextView)view.findViewById(R.id.tvDateCreated);
            viewHolder.tvCreatedBy = (TextView)view.findViewById(R.id.tvCreatedBy);
            viewHolder.ibEdit = (ImageButton)view.findViewById(R.id.ibEdit);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        setUpRoundedCorners(position, view);
        initRow(position, view, viewHolder);

        return view;
    }

    private void initRow(final int position, View view, ViewHolder viewHolder) {
        final ContainerTemplate containerTemplate = getItem(position);

        viewHolder.tvContainerTemplate.setText(containerTemplate.get_name());

        // Uses the same date rule as the container list: the stored pattern, or "dd.MM.yyyy" if
        // none is stored, followed by " HH:mm".
        SharedPreferences settings = _context.getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
        String settings_datetime_format = settings.getString("settings_datetime_format","dd.MM.yyyy");

        String dateString = AcUtils.format_UnixTimestamp_to_preferred(settings_datetime_format + " HH:mm", containerTemplate.get_dateCreated());

        viewHolder.tvDateCreated.setText(LanguageManager.getString(_context, "created") + " " + dateString);

        // A creator name that is empty or the text "null" leaves the line blank. Setting "" also
        // clears text left behind by a recycled row.
        if ((containerTemplate.get_createdByName().length() > 0) && !containerTemplate.get_createdByName().equals("null")) {
            viewHolder.tvCreatedBy.setText(LanguageManager.getString(_context, "by") + " " + containerTemplate.get_createdByName());
        }
        else {
            viewHolder.tvCreatedBy.setText("");
        }

        // Edit passes the name and tag so the edit screen can load this template. Its result
        // returns to the host Activity under request code 7783.
        viewHolder.ibEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, EditContainerActivity.class);
                intent.putExtra("name", containerTemplate.get_name());
                intent.putExtra("templateTag", containerTemplate.get_tag());

                ((Activity)_context).startActivityForResult(intent, 7783);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the Intent that started the host Activity, so its extras go back with the
                // result, then adds the chosen name and tag before finishing.
                Intent intent = new Intent(((Activity)_context).getIntent());
                intent.putExtra("name", containerTemplate.get_name());
                intent.putExtra("templateTag", containerTemplate.get_tag());
                ((Activity)_context).setResult(Activity.RESULT_OK, intent);
                ((Activity)_context).finish();
            }
        });
    }

    /**
     * Follows the same position rules as the container list, but there is no divider to toggle.
     */
    private void setUpRoundedCorners(int position, View view) {

        // if just one item in the listview - add rounded corners
        if (this.getCount() == 1) {
            view.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
        } else if (this.getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
            }  else if (position == this.getCount() - 1) {
                view.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
            } else {
                view.setBackgroundResource(R.color.white1);
            }
        }
    }

    /**
     * Cached child views of one template row.
     */
    private class ViewHolder {
        TextView tvContainerTemplate;
        TextView tvDateCreated;
        TextView tvCreatedBy;
        ImageButton ibEdit;
    }
}

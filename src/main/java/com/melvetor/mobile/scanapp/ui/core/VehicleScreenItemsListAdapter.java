/*
 * Binds vehicle screen items to a recycled icon, text and checkbox row, styled by each item's
 * numeric type. getView caches the widgets in a ViewHolder tag, initRows resets and styles the
 * row, and setSpecificOnClickListeners then attaches checkbox handlers. Type 2 rows draw as
 * headers with top rounded corners. Type 0 and 1 checkbox rows continue the card until a type 3
 * transparent row or the end of the list. Checkbox clicks are forwarded to static methods and
 * fields of VehicleActivity2.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.VehicleInfo;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.views.VehicleActivity2;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class VehicleScreenItemsListAdapter extends ArrayAdapter<VehicleActivity2.VehicleScreenItem> {
    private Context _context;
    private ArrayList<VehicleActivity2.VehicleScreenItem> _items = new ArrayList<VehicleActivity2.VehicleScreenItem>();

    public VehicleScreenItemsListAdapter(Context context, ArrayList<VehicleActivity2.VehicleScreenItem> objects)
    {
        // The layout passed to the superclass is the same one getView inflates.
        super(context, R.layout.view_icon_text_checkbox_row, objects);
        _items = objects;
        _context = context;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.view_icon_text_checkbox_row, null);

            vh = new ViewHolder();
            vh.clLayout = (ConstraintLayout) view.findViewById(R.id.clLayout);
            vh.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            vh.tvText = (TextView) view.findViewById(R.id.tvText);
            vh.vDivider = view.findViewById(R.id.vDivider);
            vh.cbCheckBox = (CheckBox) view.findViewById(R.id.cbCheckBox);

            view.setTag(vh);
        } else
        {
            vh = (ViewHolder) view.getTag();
        }

        initRows(position, view, vh);
        // Order matters: initRows clears the checkbox listener, so attaching the listeners first
        // would remove them again.
        setSpecificOnClickListeners(position, view, vh);
        return view;
    }

    private class ViewHolder{
        ConstraintLayout clLayout;
        ImageView ivIcon;
        TextView tvText;
        View vDivider;
        CheckBox cbCheckBox;

        ViewHolder(){}
    }

    private void initRows(int position, View view, ViewHolder vh)
    {
        // INVISIBLE keeps the icon's space in the layout while hiding it. The text size is reset
        // to 20sp because type 2 rows enlarge it to 23sp.
        vh.ivIcon.setVisibility(View.INVISIBLE);
        vh.tvText.setVisibility(View.GONE);
        vh.vDivider.setVisibility(View.GONE);
        vh.cbCheckBox.setVisibility(View.GONE);
        vh.cbCheckBox.setOnClickListener(null);
        vh.cbCheckBox.setChecked(false);
        vh.cbCheckBox.setClickable(true);
        vh.tvText.setText("");
        vh.tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        view.setOnClickListener(null);

        switch(_items.get(position).get_type())
        {
            case 0: //vehicle
            case 1: //insurance
                vh.tvText.setVisibility(View.VISIBLE);
                vh.cbCheckBox.setVisibility(View.VISIBLE);
                vh.tvText.setText(_items.get(position).get_text());
                vh.cbCheckBox.setChecked(_items.get(position).is_checked());

                // The row closes the card when it is last or the next row is a type 3 gap. With
                // types [2, 0, 0, 3], index 1 is flat white with a visible divider, and index 2
                // gets rounded bottom corners with an invisible divider that still takes its
                // space.
                if(getPosition(_items.get(position)) == _items.size()-1 || _items.get(position+1).get_type() == 3)
                {
                    vh.clLayout.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                    vh.vDivider.setVisibility(View.INVISIBLE);
                }else
                {
                    vh.clLayout.setBackgroundResource(R.color.white1);
                    vh.vDivider.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                vh.ivIcon.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.vDivider.setVisibility(View.GONE);
                vh.ivIcon.setImageResource(getResIdentifier(_context, _items.get(position).get_icon(), "drawable"));
                vh.tvText.setText(_items.get(position).get_text());
                vh.tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                vh.clLayout.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                break;
            case 3:
                // A type 3 row has no visible widgets and a transparent background, which leaves a
                // gap between cards.
                vh.clLayout.setBackgroundResource(R.color.transparent);
                vh.vDivider.setVisibility(View.GONE);
                break;
        }
    }

    private void setSpecificOnClickListeners(final int position, View view, ViewHolder vh){
        switch(_items.get(position).get_type())
        {
            case 0: //vehicle
                vh.cbCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the item's id is forwarded; the activity method handles what
                        // follows.
                        VehicleActivity2.VehicleCheckButtonPressed(_context, _items.get(position).get_id());
                    }
                });
                break;
            case 1: //insurance
                vh.cbCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the action centre of the vehicle currently selected in
                        // VehicleActivity2 and loads the insurance record by the item's id, both
                        // through DatabaseManager.
                        final long actionCenterId = DatabaseManager.init(_context).getVehicleAdaptor().get(VehicleActivity2._selectedAgentVehicle.get_fkVehicleId()).get_fkActionCenterId();
                        VehicleInfo insurance = DatabaseManager.init(_context).getVehicleInfoAdaptor().get(_items.get(position).get_id());

                        // Because && binds tighter than ||, the click is rejected when the vehicle
                        // is deleted, or when its id is -1 and no vehicle has been chosen, or when
                        // the insurance belongs to another action centre. The click has already
                        // toggled the box, so flipping it back undoes the change before the toast
                        // is shown.
                        if(VehicleActivity2._selectedAgentVehicle.is_deleted() || VehicleActivity2._selectedAgentVehicle.get_id() == -1 && !VehicleActivity2.chosenVehicle || insurance.get_fkActionCenterId() != actionCenterId) {
                            vh.cbCheckBox.setChecked(!vh.cbCheckBox.isChecked());
                            Toast.makeText(_context, LanguageManager.getString(_context, "error_vehicle_first"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Reached only when every check passes; the loaded record is handed to the
                        // activity.
                        VehicleActivity2.VehicleInfoCheckButtonPressed(insurance);
                    }
                });
                break;
        }
    }

    /**
     * Resolves a resource by name and type within the application's package; it returns 0 when no
     * resource has that name.
     */
    private int getResIdentifier(Context context, String imageName , String resourceName)
    {
        return context.getResources().getIdentifier(imageName, resourceName, context.getApplicationContext().getPackageName());
    }
}

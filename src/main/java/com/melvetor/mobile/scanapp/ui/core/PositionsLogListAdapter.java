/*
 * Renders stored agent locations as list rows showing date, coordinates, speed and accuracy.
 * getView inflates a row or reuses a recycled one, caching its text views in a ViewHolder kept as
 * the view's tag, then initRows fills them from the item at that position. Units come from a
 * shared-preferences length setting read for every row: inch, foot or yard switch speed to mi/h
 * and accuracy to feet, and any other value gives km/h and metres.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentLocation;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;

import melvetor.mobile.scanapp.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class PositionsLogListAdapter extends ArrayAdapter<AgentLocation> {

    private Context _context = null;
    /**
     * Read by position in initRows, so it must hold the same items, in the same order, as the list
     * given to the base adapter.
     */
    private ArrayList<AgentLocation> _items = new ArrayList<AgentLocation>();

    public PositionsLogListAdapter(Context context, ArrayList<AgentLocation> items) {
        super(context, R.layout.view_positions_item, items);
        _context = context;
        _items = items;
    }

    /**
     * Inflating only when convertView is null and then reading the holder back from the tag avoids
     * repeated findViewById calls on scrolled rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_positions_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            viewHolder.tvLatitude = (TextView) view.findViewById(R.id.tvLatitude);
            viewHolder.tvLongitude = (TextView) view.findViewById(R.id.tvLongitude);
            viewHolder.tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
            viewHolder.tvAccuracy = (TextView) view.findViewById(R.id.tvAccuracy);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        initRows(position, view, viewHolder);
        return view;
    }

    private void initRows(int position, View convertView, ViewHolder v){
        AgentLocation item = _items.get(position);

        v.tvDate.setText(MessagesListAdapter.setDate(_context, item.get_dateCreated()));

        // Locale.US forces a dot as the decimal separator so BigDecimal can parse the string;
        // eight decimals are formatted first, then trailing zeros are stripped, e.g. 52.5 gives
        // "52.50000000" then "52.5".
        String lat = String.format(Locale.US, "%.8f", item.get_latitude());
        // toPlainString keeps the stripped value out of exponent form, e.g. 100.0 strips to 1E+2
        // but prints as "100".
        lat = new BigDecimal(lat).stripTrailingZeros().toPlainString();
        v.tvLatitude.setText(LanguageManager.getString(_context, "abbreviated_latitude") + " " + lat);

        String lon = String.format(Locale.US, "%.8f", item.get_longitude());
        lon = new BigDecimal(lon).stripTrailingZeros().toPlainString();
        v.tvLongitude.setText(LanguageManager.getString(_context, "abbreviated_longitude") + " " + lon);

        // Mode 0 is private mode; an unset unit defaults to "cm", which falls into the metric
        // branches below.
        SharedPreferences sharedPreferences = _context.getSharedPreferences("preferred_measurement_units", 0);
        String length_unit = sharedPreferences.getString("settings_length_unit", "cm");

        displaySpeed(v, item, length_unit);
        displayAccuracy(v, item, length_unit);
    }

    private void displayAccuracy(ViewHolder v, AgentLocation item, String length_unit){
        String accuracy;
        String unit;
        // Any imperial length unit shows accuracy in feet, whichever of the three is chosen;
        // anything else, including unknown values, shows metres.
        if(length_unit.equalsIgnoreCase("inch") || length_unit.equalsIgnoreCase("foot") || length_unit.equalsIgnoreCase("yard")){
            accuracy = String.format(Locale.US, "%.2f", meters_to_feet(item.get_accuracy()));
            unit = "ft";
        }else{
            accuracy = String.format(Locale.US, "%.2f", item.get_accuracy());
            unit = "m";
        }

        // Whole values lose their decimals, e.g. 5.0 m gives "5.00" then "5", while "5.50" is left
        // as it is.
        if(accuracy.endsWith(".00")){
            accuracy = accuracy.substring(0, accuracy.length()-3);
        }
        v.tvAccuracy.setText(LanguageManager.getString(_context, "accuracy") + ": " + accuracy + " " + unit);
    }

    private void displaySpeed(ViewHolder v, AgentLocation item, String length_unit){
        String speed;
        String unit;
        if(length_unit.equalsIgnoreCase("inch") || length_unit.equalsIgnoreCase("foot") || length_unit.equalsIgnoreCase("yard")){
            speed = String.format(Locale.US, "%.2f", mps_to_MpH(item.get_speed()));
            unit = "mi/h";
        }else{
            // Speed is stored in metres per second; multiplying by 3.6 gives km/h, e.g. 10 m/s
            // gives "36.00", shown as "36 km/h".
            speed = String.format(Locale.US, "%.2f", item.get_speed()*3.6);
            unit = "km/h";
        }
        if(speed.endsWith(".00")){
            speed = speed.substring(0, speed.length()-3);
        }
        v.tvSpeed.setText(LanguageManager.getString(_context, "speed") + ": " + speed + " " + unit);
    }

    private double meters_to_feet(double meters){
        // One metre is about 3.28084 feet, e.g. 2 m gives 6.56 ft after formatting.
        return meters*3.28084;
    }

    private double mps_to_MpH(double mps){
        // One m/s is about 2.23694 mi/h, e.g. 10 m/s gives "22.37 mi/h".
        return mps*2.23694;
    }

    /**
     * Caches the row's text views so getView can rebind a recycled row without looking them up
     * again.
     */
    private class ViewHolder{
        TextView tvDate;
        TextView tvLatitude;
        TextView tvLongitude;
        TextView tvSpeed;
        TextView tvAccuracy;
    }
}

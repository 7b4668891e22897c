/*
 * Shows shipments as rows with address, name and barcode, in one of two modes fixed at
 * construction. In normal mode, tapping a row toggles its bold highlight and posts that shipment,
 * or an empty Shipment when it is already the selected one, to the view model. The open button
 * starts a container-content screen for shipments with children, otherwise a shipment viewer for
 * result. In trip-selection mode the open button is hidden, and tapping adds the shipment to or
 * removes it from the view model's trip list, which is capped at 23; members show a check mark.
 * Each row's background is rounded according to its position.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ShipmentViewModel;
import com.melvetor.mobile.scanapp.kotlin.adapters.ShipmentPreviewListAdapter;
import com.melvetor.mobile.scanapp.ui.views.ContainerContentActivity;
import com.melvetor.mobile.scanapp.ui.views.ShipmentViewerActivity2;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ShipmentListAdapter extends ArrayAdapter<Shipment> {

    /**
     * Position of the bold-highlighted row; -1 means no row is highlighted.
     */
    private int selectedItem = -1;
    private final Context _context;
    private ShipmentViewModel shipmentViewModel;
    private boolean selectShipmentsForTripMode = false;
    /**
     * Holds the holder of the row most recently bound in getView; setUpRoundedCorners reads it, so
     * it must run right after getView assigns it.
     */
    private ShipmentListAdapter.ViewHolder viewHolder;

    public ShipmentListAdapter(Context context, ArrayList<Shipment> containers, ShipmentViewModel shipmentViewModel, boolean selectShipmentsForTripMode) {
        super(context, R.layout.view_container_list_item, containers);
        _context = getContext();
        this.shipmentViewModel = shipmentViewModel;
        this.selectShipmentsForTripMode = selectShipmentsForTripMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_container_list_item, null);

            viewHolder = new ShipmentListAdapter.ViewHolder();
            viewHolder.tvText1 = (TextView) view.findViewById(R.id.tvText1);
            viewHolder.tvText2 = (TextView) view.findViewById(R.id.tvText2);
            viewHolder.tvText3 = (TextView) view.findViewById(R.id.tvText3);
            viewHolder.ibOpenContent = (ImageButton) view.findViewById(R.id.ibOpenContent);
            viewHolder.vDivider = (View) view.findViewById(R.id.vDivider);
            viewHolder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ShipmentListAdapter.ViewHolder) view.getTag();
        }

        viewHolder.ibOpenContent.setTag(position);
        initRow(position, view, viewHolder);
        setUpRoundedCorners(position, view);
        return view;
    }

    /**
     * Tapping the highlighted row again clears the highlight; notifyDataSetChanged redraws all
     * rows so the previous bold row goes back to normal.
     */
    private void setSelectedItem(int newItem){
        if(selectedItem != newItem){
            selectedItem = newItem;
        }else{
            selectedItem = -1;
        }
        notifyDataSetChanged();
    }

    private void initRow(final int position, View view, final ViewHolder v){

        final Shipment shipment = getItem(position);
        // Recycled rows still carry the listener of the shipment they showed before, so it is
        // cleared before a new one is attached below.
        v.ibOpenContent.setOnClickListener(null);
        v.ibOpenContent.setVisibility(View.VISIBLE);

        String childrenCount = "";
        // A shipment with 3 children gets " (3)" appended to its barcode; with none, nothing is
        // appended.
        if(shipment.get_childrenCount() > 0){
            childrenCount = " (" + String.valueOf(shipment.get_childrenCount()) + ")";
        }

        v.tvText1.setText(buildShipmentAddress(shipment));
        v.tvText1.setTextColor(Color.GRAY);

        // trim drops the separating space when the first or last name is empty.
        v.tvText2.setText((shipment.get_firstName() + " " + shipment.get_lastName()).trim());
        v.tvText2.setTextColor(Color.GRAY);

        v.tvText3.setText((shipment.get_barcode() + childrenCount));
        v.tvText3.setTypeface(Typeface.DEFAULT_BOLD);

        if (!selectShipmentsForTripMode) {
            v.ivCheck.setVisibility(View.GONE);
        } else {
            // Membership relies on Shipment's equals, so the check mark follows whatever equality
            // that class defines.
            if (shipmentViewModel.getSelectedTripShipments().getValue().contains(getItem(position))) {
                v.ivCheck.setVisibility(View.VISIBLE);
            } else {
                v.ivCheck.setVisibility(View.INVISIBLE);
            }
        }

        // Shipments with children open their content list keyed by container tag and barcode; the
        // others open the single-shipment viewer.
        if(shipment.get_childrenCount() > 0){
            v.ibOpenContent.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(_context, ContainerContentActivity.class);
                    intent.putExtra("containerTag", shipment.get_containerTag());
                    intent.putExtra("barcode", shipment.get_barcode());
                    _context.startActivity(intent);
                }
            });
        }else{
            v.ibOpenContent.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(_context, ShipmentViewerActivity2.class);
                    intent.putExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ESID(), String.valueOf(shipment.get_ESId()));
                    intent.putExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_BARCODE(), shipment.get_barcode());
                    intent.putExtra("containerActivityRequest", true);
                    // getAddressFromShipment returns "" when street, postcode and city are all
                    // blank, in which case no address extra is added.
                    String address = getAddressFromShipment(shipment);
                    if(!address.trim().equals("")){
                        address = address.replaceAll("[ ]", "+");
                        if(address != null && !address.equals(""))
                            intent.putExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ADDRESS(), address);
                    }
                    ((Activity) _context).startActivityForResult(intent, ShipmentPreviewListAdapter.Companion.getPLUS_BUTTON_PRESSED_REQUEST_CODE());
                }
            });
        }

        if (!selectShipmentsForTripMode) {
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    setSelectedItem(position);
                    // Comparing container tags decides the toggle: tapping the shipment that is
                    // already selected posts an empty Shipment to clear the selection. postValue
                    // delivers the change to observers asynchronously.
                    if (!shipmentViewModel.getSelectedShipment().getValue().get_containerTag().equals(shipment.get_containerTag())){
                        shipmentViewModel.getSelectedShipment().postValue(shipment);
                    } else {
                        shipmentViewModel.getSelectedShipment().postValue(new Shipment());
                    }
                }
            });
            v.ibOpenContent.setVisibility(View.VISIBLE);
        } else {
            v.ibOpenContent.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The list is changed in place, so setValue with the same list below is what
                    // notifies observers, and notifyDataSetChanged refreshes the check marks.
                    if (shipmentViewModel.getSelectedTripShipments().getValue().contains(getItem(position))) {
                        shipmentViewModel.getSelectedTripShipments().getValue().remove(getItem(position));
                    } else {
                        // With 23 shipments already chosen, an add is refused with a toast and the
                        // list is left as it is; removing is always allowed.
                        if (shipmentViewModel.getSelectedTripShipments().getValue().size() >= 23) {
                            Toast.makeText(getContext(), LanguageManager.getString(getContext(), "maximum_items_23"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        shipmentViewModel.getSelectedTripShipments().getValue().add(getItem(position));
                    }
                    shipmentViewModel.getSelectedTripShipments().setValue(shipmentViewModel.getSelectedTripShipments().getValue());
                    notifyDataSetChanged();
                }
            });
        }

        // This comes after tvText3 is set bold above, so for rows that are not highlighted the
        // barcode ends up in the normal typeface.
        if(position == selectedItem){
            v.tvText1.setTypeface(Typeface.DEFAULT_BOLD);
            v.tvText2.setTypeface(Typeface.DEFAULT_BOLD);
            v.tvText3.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            v.tvText1.setTypeface(Typeface.DEFAULT);
            v.tvText2.setTypeface(Typeface.DEFAULT);
            v.tvText3.setTypeface(Typeface.DEFAULT);
        }
    }

    private String getAddressFromShipment(Shipment shipment){
        // Blank-field test uses trimmed lengths, while the joined text keeps each field as it is
        // and turns every space into '+', e.g. "Main St", "10115", "Berlin" gives
        // "Main+St+10115+Berlin".
        return (shipment.get_street().trim().length() + shipment.get_postCode().trim().length() + shipment.get_city().trim().length() > 0) ? (shipment.get_street() + " " + shipment.get_postCode() + " " + shipment.get_city()).replaceAll("[ ]", "+") : "";
    }

    /**
     * A single row gets all corners rounded and no divider; with more rows, the first gets top
     * corners and a divider, the last gets bottom corners and no divider, and middle rows are
     * plain white with a divider. With no rows nothing is set.
     */
    private void setUpRoundedCorners(int position, View view) {
        if(getCount() == 1){
            view.setBackgroundResource(R.drawable.actioncenter_rounded_corners);
            viewHolder.vDivider.setVisibility(View.INVISIBLE);
        }else if(getCount() > 1){
            if(position == 0){
                view.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }else if(position == (getCount()-1)){
                view.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners);
                viewHolder.vDivider.setVisibility(View.INVISIBLE);
            }else{
                view.setBackgroundResource(R.color.white1);
                viewHolder.vDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A separator follows a part only if a later field is non-empty, e.g. "5", "Main
     * St", "Berlin", "DE" gives "5 Main St, Berlin, DE".
     */
    private String buildShipmentAddress(Shipment shipment) {

        StringBuilder address = new StringBuilder("");

        if (shipment.get_number().length() > 0) {
            address.append(shipment.get_number());

            // With no street, the number is joined straight to the city or country, e.g. "5", "",
            // "Berlin", "" gives "5, Berlin".
            if (shipment.get_street().length() > 0)
                address.append(" ");
            else if (shipment.get_city().length() + shipment.get_countryISO2().length() > 0)
                address.append(", ");
        }

        if (shipment.get_street().length() > 0) {
            address.append(shipment.get_street());

            if (shipment.get_city().length() + shipment.get_countryISO2().length() > 0)
                address.append(", ");
        }

        if (shipment.get_city().length() > 0) {
            address.append(shipment.get_city());

            if (shipment.get_countryISO2().length() > 0)
                address.append(", ");
        }

        if (shipment.get_countryISO2().length() > 0)
            address.append(shipment.get_countryISO2());

        String result = address.toString();
        // Separators are only appended before a later non-empty part, so trim only removes spaces
        // carried at the edges of the fields themselves.
        result = result.trim();

        return result;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder{
        ImageButton ibOpenContent;
        TextView tvText1;
        TextView tvText2;
        TextView tvText3;
        View vDivider;
        ImageView ivCheck;
    }
}

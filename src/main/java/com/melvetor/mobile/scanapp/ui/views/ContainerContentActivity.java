/*
 * Shows the shipments inside one container, whose tag comes from the launching intent, and lets
 * the user pick up to 23 of them to start a routed trip. GetShipmentsAsyncTask fills
 * ShipmentViewModel's list LiveData, once on creation and again each time the list comes to rest
 * at its bottom outside selection mode. An observer copies each new list into localShipmentsList,
 * the same instance every ShipmentListAdapter here is built on. The selection lives in the view
 * model's selected-trip LiveData, and the counter text, select-all icon and start-trip button all
 * follow it. The toolbar edit button enters selection mode and the cancel button leaves it; each
 * rebuilds the adapter with the new mode flag.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ShipmentViewModel;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.service.GetShipmentsAsyncTask;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ShipmentListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ContainerContentActivity extends ESActivity
{

    /**
     * Passed by reference to every adapter this class creates, so it is always refilled in place
     * with clear/addAll and never reassigned; a new list object would leave the adapters showing
     * stale rows.
     */
    ArrayList<Shipment> localShipmentsList = new ArrayList<>();
    private String containerTag = "";
    private String containerTemplateTag = "";
    /**
     * Latest values reported by onScroll, kept because onScrollStateChanged receives only the
     * scroll state and needs them to tell whether the last row is on screen.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private ImageButton ibPlusOrRoute;
    private View.OnClickListener plusClickListener;
    private View.OnClickListener editClickListener;
    private View.OnClickListener cancelClickListener;
    private ShipmentViewModel shipmentViewModel;
    private ListView lvShipments;
    private TextView tvSelected;
    /**
     * True while the user is picking shipments for a trip; it stops bottom-of-list paging and is
     * handed to each new adapter.
     */
    private boolean selectShipmentsForTripMode = false;
    /**
     * Cap on a trip's selection: select-all takes only the first 23 rows, and the counter's
     * denominator is the smaller of the list size and 23.
     */
    private final int maxSelectedShipments = 23;
    private Button bToolbarTextButton;
    private ImageButton ibStartTrip;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_container_content);

        //region View and viewModel initialization
        shipmentViewModel = ViewModelProviders.of(this).get(ShipmentViewModel.class);
        tvSelected = findViewById(R.id.tvSelected);
        //endregion

        getExtrasFromIntent();
        // Runs after getExtrasFromIntent because enableToolbar reads containerTemplateTag to
        // decide whether the edit button is shown.
        enableToolbar();
        createImageButtonListeners();

        //region Shipments List Setup

        lvShipments = findViewById(R.id.lvShipments);
        // Starts with an empty list and selection mode off; rows appear once the list observer
        // receives data.
        lvShipments.setAdapter(new ShipmentListAdapter(this, localShipmentsList, shipmentViewModel, false));

        // Registered after the adapter is set, so the list observer takes its notifyDataSetChanged
        // branch rather than building a second adapter.
        setUpObservers(lvShipments);

        lvShipments.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Fires a load when scrolling stops with the last row visible, e.g. first 10 +
                // visible 8 == total 18. The task gets true here and false on the initial load. In
                // selection mode no load is made.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (scrollState == SCROLL_STATE_IDLE) && !selectShipmentsForTripMode)
                {
                    GetShipmentsAsyncTask shipmentsAsyncTask = new GetShipmentsAsyncTask(ContainerContentActivity.this, shipmentViewModel, containerTag, true);
                    shipmentsAsyncTask.execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The parameters shadow the fields, so the outer instance is named explicitly to
                // store them.
                ContainerContentActivity.this.firstVisibleItem = firstVisibleItem;
                ContainerContentActivity.this.visibleItemCount = visibleItemCount;
                ContainerContentActivity.this.totalItemCount = totalItemCount;
            }
        });
        //endregion

        ibStartTrip = findViewById(R.id.ibRoute);
        ibStartTrip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: network, then position sharing plus location settings, then
                // a non-empty selection. Only if all pass are the selected shipments and
                // containerTag handed to KotlinUtils; an empty or null selection does nothing.
                if (Utils.isNetworkAvailable(ContainerContentActivity.this))
                {
                    if (AcUtils.is_sharedPosition(ContainerContentActivity.this) && AcUtils.isLocationSettingsEnabled(ContainerContentActivity.this))
                    {
                        ArrayList<Shipment> selectedShipments = shipmentViewModel.getSelectedTripShipments().getValue();
                        if (selectedShipments != null && selectedShipments.size() > 0)
                        {
                            KotlinUtils.Companion.saveSelectedShipmentsAndStartRouting(ContainerContentActivity.this, selectedShipments, containerTag);
                        }
                    }
                    else
                    {
                        // Shown when either position sharing or the location settings check fails.
                        showLiveTrackingDisabledError();
                    }
                }
                else
                {
                    // No network: a plain dialog with the localized internet_error text whose OK
                    // button only dismisses it.
                    AlertDialog.Builder dialog = AcUtils.initAlertDialogBuilder(ContainerContentActivity.this);
                    dialog.setMessage(LanguageManager.getString(ContainerContentActivity.this, "internet_error"));

                    dialog.setPositiveButton(LanguageManager.getString(ContainerContentActivity.this, "button_text_ok"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        });

        final ImageButton ibSelectAll = findViewById(R.id.ibSelectAll);
        // Sets the starting icon from the current selection; if that value is null the icon keeps
        // its layout default.
        updateSelectAll(ibSelectAll, shipmentViewModel.getSelectedTripShipments().getValue());
        ibSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ArrayList<Shipment> selectedShipments = shipmentViewModel.getSelectedTripShipments().getValue();
                if (selectedShipments == null) return;
                // Toggle rule: if the selection is neither the whole list nor exactly the cap,
                // select; otherwise clear. Example: 30 shipments with 5 picked selects rows 0 to
                // 22 and toasts "23/30"; pressing again finds 23 == cap and clears. With an empty
                // list, 0 == 0 also leads to clearing.
                if (selectedShipments.size() != localShipmentsList.size() && selectedShipments.size() != maxSelectedShipments)
                {
                    // Select All Case
                    if (localShipmentsList.size() > maxSelectedShipments)
                    {
                        // The LiveData's own list is changed in place and then set back below, so
                        // observers are told about the change.
                        selectedShipments.clear();
                        for (int i = 0; i < maxSelectedShipments; i++)
                        {
                            selectedShipments.add(localShipmentsList.get(i));
                        }
                        String maxItemsSelectedStr = LanguageManager.getString(ContainerContentActivity.this, "selected_items") + " " + maxSelectedShipments + "/" + localShipmentsList.size();
                        Toast.makeText(ContainerContentActivity.this, maxItemsSelectedStr, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        selectedShipments.clear();
                        selectedShipments.addAll(localShipmentsList);
                    }
                }
                else
                {
                    // Deselect All Case
                    selectedShipments.clear();
                }
                // setValue notifies observers even with the same list instance, which refreshes
                // the counter, the rows and the start-trip button.
                shipmentViewModel.getSelectedTripShipments().setValue(selectedShipments);
                updateSelectAll(ibSelectAll, selectedShipments);
            }
        });

        // Without a container tag no load is started and the list stays empty.
        if (!containerTag.equals(""))
        {
            new GetShipmentsAsyncTask(this, shipmentViewModel, containerTag, false).execute();
        }
    }

    /**
     * Reads containerTag and shows containerName as the header, or the barcode when no name is
     * given. If no containerTag extra is present, the header text is left unset.
     * containerTemplateTag defaults to "" when absent.
     */
    private void getExtrasFromIntent()
    {
        if (getIntent().getExtras() != null)
        {
            if (getIntent().hasExtra("containerTag"))
            {
                containerTag = getIntent().getExtras().getString("containerTag");

                TextView tvContainerName = findViewById(R.id.tvContainerName);

                if (getIntent().hasExtra("containerName"))
                {
                    tvContainerName.setText(getIntent().getExtras().getString("containerName"));
                }
                else if (getIntent().hasExtra("barcode"))
                {
                    tvContainerName.setText(getIntent().getExtras().getString("barcode"));
                }
            }

            if (getIntent().hasExtra("containerTemplateTag"))
            {
                containerTemplateTag = getIntent().getExtras().getString("containerTemplateTag", "");
            }
        }
    }

    /**
     * Shows the deselect icon only when the list is non-empty and the selection equals the whole
     * list or the cap, matching the click handler's deselect branch; otherwise the select-all
     * icon. A null selection leaves the icon unchanged.
     */
    private void updateSelectAll(final ImageButton ibSelectAll, final ArrayList<Shipment> selectedShipments)
    {
        if (selectedShipments == null) return;

        if (localShipmentsList.size() > 0 && (selectedShipments.size() == localShipmentsList.size() || selectedShipments.size() == maxSelectedShipments))
            ibSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_deselect));
        else
            ibSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_select_all));
    }

    /**
     * Modal dialog with the localized live-tracking error and a dismiss-only OK button, used by
     * both the start-trip and edit buttons.
     */
    private void showLiveTrackingDisabledError()
    {
        AlertDialog.Builder dialog = AcUtils.initAlertDialogBuilder(this);

        dialog.setMessage(LanguageManager.getString(this, "live_tracking_disabled_error"));

        dialog.setPositiveButton(LanguageManager.getString(this, "button_text_ok"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * All three observers are bound to this activity's lifecycle, so they stop receiving updates
     * when it is destroyed.
     */
    private void setUpObservers(final ListView lvShipments)
    {

        shipmentViewModel.getShipmentsListLiveData().observe(this, new Observer<ArrayList<Shipment>>()
        {
            @Override
            public void onChanged(@NonNull ArrayList<Shipment> shipments)
            {
                // Copies into the shared list rather than replacing it, so the existing adapter
                // sees the new rows after notifyDataSetChanged.
                localShipmentsList.clear();
                localShipmentsList.addAll(shipmentViewModel.getShipmentsListLiveData().getValue());
                if (lvShipments.getAdapter() != null)
                    ((ShipmentListAdapter) lvShipments.getAdapter()).notifyDataSetChanged();
                else
                {
                    // Only reached if no adapter is set; it is built with the current selection
                    // mode.
                    lvShipments.setAdapter(new ShipmentListAdapter(ContainerContentActivity.this, localShipmentsList, shipmentViewModel, selectShipmentsForTripMode));
                }
            }
        });

        shipmentViewModel.getSelectedShipment().observe(this, new Observer<Shipment>()
        {
            @Override
            public void onChanged(@Nullable Shipment shipment)
            {
                // A row counts as a container when its container tag is non-empty; a null
                // selection counts as not a container. The view model then decides the toolbar
                // button's state from this and the listeners passed.
                boolean isContainer;
                if (shipment != null)
                    isContainer = shipment.get_containerTag().length() > 0 ? true : false;
                else isContainer = false;
                shipmentViewModel.barcodeRowClicked(ContainerContentActivity.this, isContainer, ibPlusOrRoute, editClickListener, plusClickListener, containerTemplateTag);
            }
        });

        shipmentViewModel.getSelectedTripShipments().observe(this, new Observer<ArrayList<Shipment>>()
        {
            @Override
            public void onChanged(ArrayList<Shipment> shipments)
            {
                if (shipments != null)
                {
                    // Denominator is min(list size, 23): 8 shipments with 3 picked reads "3/8
                    // selected", while 30 shipments with 23 picked reads "23/23 selected".
                    String totalShipmentsSize = localShipmentsList.size() < maxSelectedShipments ? String.valueOf(localShipmentsList.size()) : String.valueOf(maxSelectedShipments);
                    String selectedShipmentsFraction = shipments.size() + "/" + totalShipmentsSize + " " + LanguageManager.getString(ContainerContentActivity.this, "selected");
                    tvSelected.setText(selectedShipmentsFraction);
                    ((ShipmentListAdapter) lvShipments.getAdapter()).notifyDataSetChanged();
                    // INVISIBLE rather than GONE, so the button keeps its place in the layout
                    // while nothing is selected.
                    ibStartTrip.setVisibility(shipments.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                    updateSelectAll(findViewById(R.id.ibSelectAll), shipments);
                }
            }
        });

    }

    /**
     * The header and toolbar text are recolored through ThemeManager on every resume, not only on
     * creation.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ThemeManager.RecolorTextView(this, findViewById(R.id.tvContainerName));
        ThemeManager.RecolorTextView(this, findViewById(R.id.bToolbarTextButton));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow closes this screen; every item, handled or not, still goes through
                // the superclass, whose result is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the toolbar only when an action bar is present; the cancel button starts hidden,
     * and the edit button is shown only when a template tag was passed.
     */
    private void enableToolbar()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.tbMessages));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            Drawable upArrow = ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");

            //region Cancel Button
            bToolbarTextButton = findViewById(R.id.bToolbarTextButton);
            bToolbarTextButton.setText(LanguageManager.getString(this, "button_text_cancel"));
            bToolbarTextButton.setVisibility(View.GONE);
            bToolbarTextButton.setOnClickListener(cancelClickListener);
            //endregion

            //region Plus Button
            ibPlusOrRoute = findViewById(R.id.ibEdit);
            ibPlusOrRoute.setVisibility(containerTemplateTag.isEmpty() ? View.GONE : View.VISIBLE);
            ibPlusOrRoute.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_create_route));
            ibPlusOrRoute.setOnClickListener(editClickListener);
            //endregion

        }
    }

    //region View Listeners
    private void createImageButtonListeners()
    {
        // Each listener is built once and kept in a field so the view model can reattach them to
        // the toolbar buttons.
        plusClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shipmentViewModel.plusButtonAction(ContainerContentActivity.this);
            }
        };

        // Needs a template tag and position sharing; unlike start-trip, location settings are not
        // checked here. On success it enters selection mode, lets the view model swap the toolbar
        // buttons, fades the selection bar in and rebuilds the adapter.
        editClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if (!containerTemplateTag.isEmpty())
                {
                    if (AcUtils.is_sharedPosition(ContainerContentActivity.this))
                    {
                        selectShipmentsForTripMode = true;
                        shipmentViewModel.editButtonAction(ibPlusOrRoute, bToolbarTextButton);
                        bToolbarTextButton.setOnClickListener(cancelClickListener);
                        fadeSelectionLayout(true);
                        // A new adapter is needed because the selection mode is a constructor
                        // argument, not something notifyDataSetChanged can change.
                        lvShipments.setAdapter(new ShipmentListAdapter(ContainerContentActivity.this, localShipmentsList, shipmentViewModel, selectShipmentsForTripMode));
                    }
                    else
                    {
                        showLiveTrackingDisabledError();
                    }
                }
                else
                {
                    Toast.makeText(ContainerContentActivity.this, LanguageManager.getString(ContainerContentActivity.this, "no_route_for_container_id"), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Reverses the edit action: mode off, the view model restores the toolbar using the
        // template tag, the selection bar fades out and the adapter is rebuilt in normal mode.
        cancelClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectShipmentsForTripMode = false;
                shipmentViewModel.cancelButtonAction(ibPlusOrRoute, bToolbarTextButton, containerTemplateTag);
                fadeSelectionLayout(false);
                lvShipments.setAdapter(new ShipmentListAdapter(ContainerContentActivity.this, localShipmentsList, shipmentViewModel, selectShipmentsForTripMode));
            }
        };

    }

    /**
     * Runs a 500 ms alpha animation on the selection bar. The bar is set VISIBLE in both cases, so
     * after fading out it is transparent but still laid out. Fade-in resets alpha to 0 first and
     * clears any listener left on the view's reused animator. Fade-out disables the bar at once,
     * while the animation is still running.
     */
    private void fadeSelectionLayout(boolean fadeIn)
    {

        final ConstraintLayout clSelection = findViewById(R.id.clSelection);

        clSelection.setVisibility(View.VISIBLE);

        if (fadeIn)
        {

            clSelection.setAlpha(0f);
            clSelection.setEnabled(true);
            clSelection.animate()
                    .setDuration(500)
                    .alpha(1.0f)
                    .setListener(null);

        }
        else
        {

            clSelection.animate()
                    .setDuration(500)
                    .alpha(0.0f);

            clSelection.setEnabled(false);
        }
    }
    //endregion


}

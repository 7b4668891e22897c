/*
 * Reads the route addresses for the container on the first call, then requests the content as
 * pages times PAGE_SIZE rows. onPostExecute posts the full list and may advance pageNo. On the
 * first call it also hands the saved route addresses to the view model so it can reselect
 * shipments. A failed response only toasts and changes nothing in the view model.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Shipment;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ShipmentViewModel;
import com.melvetor.mobile.scanapp.kotlin.databases.RouteAddressDatabase;
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;

import java.util.ArrayList;

/**
 * Fetches the content of a container (shipments and sub-containers). pageNo counts the pages
 * shown; "more" asks for one page beyond them. The first call also reselects the shipments of the
 * route last planned from this container.
 */
public class GetShipmentsAsyncTask extends AsyncTask<Void, Void, RESTResponse> {

    private final Activity activity;
    private final ShipmentViewModel shipmentViewModel;
    private final String containerTag;
    private final boolean more, firstCall;
    private final int pages;
    private final ArrayList<RouteAddress> routeAddresses = new ArrayList<>();
    private Dialog progressDialog;

    public GetShipmentsAsyncTask(Activity activity, ShipmentViewModel shipmentViewModel, String containerTag, boolean more) {
        this.activity = activity;
        this.shipmentViewModel = shipmentViewModel;
        this.containerTag = containerTag;
        this.more = more;
        // Only a plain call can be the first. A "more" call never reloads route addresses.
        this.firstCall = !more && !shipmentViewModel.getFirstCallExecuted();
        // E.g. pageNo 2: a plain call requests 20 rows and "more" requests 30.
        this.pages = more ? shipmentViewModel.pageNo + 1 : shipmentViewModel.pageNo;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = KotlinUtils.createSimpleProgressDialog(activity, LanguageManager.getString(activity, "loading"), false);
        progressDialog.show();
    }

    @Override
    protected RESTResponse doInBackground(Void... voids) {
        // The route database is read on the background thread and filtered down to addresses whose
        // parent is this container.
        if (firstCall)
            for (RouteAddress address : RouteAddressDatabase.Companion.getDatabase(activity).routeAddressDao().getAllAsList())
                if (address.getParentContainerTag().equals(containerTag)) routeAddresses.add(address);
        return ActionCenterCallManager.Get_Container_Content(activity, containerTag,
                AcUtils.GetCurrentActionCenter(activity).get_tag(), String.valueOf(pages * GetContainersAsyncTask.PAGE_SIZE));
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        if (progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
        // Returning here leaves firstCallExecuted unset, so the next plain call repeats the route
        // lookup.
        if (!response.is_successful()) {
            GetContainersAsyncTask.showError(activity, response);
            return;
        }
        ArrayList<Shipment> shipments = ActionCenterParsers.parseShipmentArrayFromJSON(response.get_data());
        // Mirrors GetContainersAsyncTask: with pageNo 2, "more" requests 30, and 21 or more rows
        // move pageNo to 3.
        if (more && shipments.size() > shipmentViewModel.pageNo * GetContainersAsyncTask.PAGE_SIZE) shipmentViewModel.pageNo++;
        shipmentViewModel.getShipmentsListLiveData().setValue(shipments);
        // Runs after the list is posted, and the flag is set last, so only a successful first call
        // marks itself done.
        if (firstCall) {
            shipmentViewModel.getPreviousRouteAddresses().addAll(routeAddresses);
            shipmentViewModel.populateSelectedTripShipments();
            shipmentViewModel.setFirstCallExecuted(true);
        }
    }
}

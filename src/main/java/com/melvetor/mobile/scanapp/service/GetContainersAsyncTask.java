/*
 * The constructor turns each page counter into a page count at once. doInBackground asks for that
 * many pages as one "top X" request per list chosen by mode. onPostExecute posts each full list,
 * may advance a counter, and then either toasts one error or asks for the tab switch. Each request
 * returns the whole list from the start, so the posted list replaces the previous one.
 */
package com.melvetor.mobile.scanapp.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.ui.views.ContainersActivity;

import java.util.ArrayList;

/**
 * Fetches the "assigned to me" and/or "all available" containers of the current action center.
 * The page counters of the view model hold the next page to load (ContainersActivity raises them
 * to 2 after the first load): a plain call reloads the pages already shown, loadMore asks for one
 * more page and advances the counter when that page brought anything.
 */
public class GetContainersAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * One page is ten rows; GetShipmentsAsyncTask uses the same size for container content.
     */
    static final int PAGE_SIZE = 10;

    private final Activity activity;
    private final ContainerViewModel containerViewModel;
    private final String mode;
    private final boolean loadMore, switchToAssignedToMe, showProgress;
    /**
     * Number of pages to request, fixed when the task is constructed.
     */
    private final int assignedPages, availablePages;
    /**
     * A response left null means that list was not requested for this mode.
     */
    private RESTResponse assignedResponse, availableResponse;
    private Dialog progressDialog;

    public GetContainersAsyncTask(Activity activity, ContainerViewModel containerViewModel, String mode) {
        this(activity, containerViewModel, mode, false, false, true);
    }

    public GetContainersAsyncTask(Activity activity, ContainerViewModel containerViewModel, String mode,
                                  boolean loadMore, boolean switchToAssignedToMe, boolean showProgress) {
        this.activity = activity;
        this.containerViewModel = containerViewModel;
        this.mode = mode;
        this.loadMore = loadMore;
        this.switchToAssignedToMe = switchToAssignedToMe;
        this.showProgress = showProgress;
        // Read now: ContainersActivity raises the counters right after starting the first call.
        assignedPages = pages(containerViewModel.assignedToMePageNo);
        availablePages = pages(containerViewModel.allAvailablePageNo);
    }

    /**
     * A plain call reloads what is shown, e.g. counter 3 gives 2 pages, a request for 20. loadMore
     * with counter 3 gives 3 pages, a request for 30. On a plain call a counter of 1 still gives 1
     * page, never 0.
     */
    private int pages(int pageNo) {
        return loadMore ? pageNo : Math.max(pageNo - 1, 1);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = KotlinUtils.createSimpleProgressDialog(activity, LanguageManager.getString(activity, "loading"), false);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String acTag = AcUtils.GetCurrentActionCenter(activity).get_tag();
        // "call_for_all_available" skips the assigned list and "call_for_assigned_to_me" skips the
        // available one. Any other mode, such as "call_for_both", runs both calls.
        if (!mode.equals("call_for_all_available"))
            assignedResponse = ActionCenterCallManager.GetTopX_Assigned_Containers(activity, acTag,
                    AcUtils.GetCurrentAgent(activity).get_tag(), String.valueOf(assignedPages * PAGE_SIZE));
        if (!mode.equals("call_for_assigned_to_me"))
            availableResponse = ActionCenterCallManager.GetTopX_Available_Containers(activity, acTag,
                    String.valueOf(availablePages * PAGE_SIZE));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The dialog is null when showProgress was false.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
        // Set before the results are checked, so a failed call also counts as made.
        ContainersActivity.callMade = true;
        boolean failed = false;
        if (assignedResponse != null) {
            if (assignedResponse.is_successful()) {
                ArrayList<Container> containers = ActionCenterParsers.parseContainerArrayFromJSON(assignedResponse.get_data());
                // The counter advances only if the extra page brought rows. E.g. 3 pages requests
                // 30: 21 or more rows move the counter to 4, while 20 or fewer leave it at 3, so
                // the next loadMore asks for 30 again.
                if (loadMore && containers.size() > (assignedPages - 1) * PAGE_SIZE) containerViewModel.assignedToMePageNo++;
                containerViewModel.getAssignedToMe().setValue(containers);
            } else failed = true;
        }
        if (availableResponse != null) {
            if (availableResponse.is_successful()) {
                ArrayList<Container> containers = ActionCenterParsers.parseContainerArrayFromJSON(availableResponse.get_data());
                if (loadMore && containers.size() > (availablePages - 1) * PAGE_SIZE) containerViewModel.allAvailablePageNo++;
                containerViewModel.getAllAvailable().setValue(containers);
            } else failed = true;
        }
        // Only one toast is shown. When both calls fail, the assigned error wins. The tab switches
        // only when nothing failed.
        if (failed) showError(activity, assignedResponse != null && !assignedResponse.is_successful() ? assignedResponse : availableResponse);
        else if (switchToAssignedToMe) containerViewModel.getSwitchToAssignedToMeTab().setValue(true);
    }

    /** Toasts the server's message for a failed call, or the generic call-failed text. */
    static void showError(Context context, RESTResponse response) {
        String msg = response.get_msg();
        // A literal "null" from the server is treated like a missing message.
        if (msg == null || msg.length() == 0 || msg.equals("null")) msg = LanguageManager.getString(context, "msg_ws_call_failed");
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

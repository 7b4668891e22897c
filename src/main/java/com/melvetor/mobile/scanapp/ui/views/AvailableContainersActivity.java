/*
 * Lists the container templates available in the current action center and offers to create a new
 * one. The header above the list shows whether any action centers can be shown and whether the
 * current one is connected. Templates flow from GetContainerTemplatesAsyncTask into the LiveData
 * of ContainerTemplateViewModel, whose observer copies them into localContainerTemplates for the
 * adapter. A reload starts in onCreate when showable action centers exist, from the toolbar
 * refresh button, and when a new or edit container screen returns RESULT_OK.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ContainerTemplate;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerTemplateViewModel;
import com.melvetor.mobile.scanapp.service.GetContainerTemplatesAsyncTask;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ContainerTemplateListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class AvailableContainersActivity extends ESActivity {

    /**
     * Backing list of the adapter; the observer clears and refills it in place so the adapter
     * keeps pointing at the same object.
     */
    private ArrayList<ContainerTemplate> localContainerTemplates = new ArrayList<>();
    private ContainerTemplateViewModel containerTemplateViewModel;
    /**
     * onActivityResult reloads the templates for an OK result under either code.
     */
    public static final int NEW_CONTAINER_REQUEST_CODE = 7782;
    public static final int EDIT_CONTAINER_REQUEST_CODE = 7783;

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForColorStateLists"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_available_containers);

        TextView tvUpperContainerTemplatesInfo = findViewById(R.id.tvAcInUse);
        TextView tvAcSelector = findViewById(R.id.tvAcSelector);
        TextView tvNoAvContTemps = findViewById(R.id.tvNoAvailableContainers);
        tvNoAvContTemps.setText(LanguageManager.getString(this, "no_available_containers"));
        Button bNewContainer = findViewById(R.id.bNewContainer);
        ListView lvAvailableContainers = findViewById(R.id.lvAvailableContainers);
        // Scoped to this activity, so the same view model instance and its data survive
        // configuration changes.
        containerTemplateViewModel = ViewModelProviders.of(AvailableContainersActivity.this).get(ContainerTemplateViewModel.class);

        bNewContainer.setText(LanguageManager.getString(this, "new_container"));
        bNewContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NewContainerActivity.class);
                // Started for a result so that a successful return triggers a template reload in
                // onActivityResult.
                startActivityForResult(intent, NEW_CONTAINER_REQUEST_CODE);
            }
        });

        ArrayList<ActionCenter> showableACs = AcUtils.getShowableActionCenters(AvailableContainersActivity.this);
        ActionCenter currentAC = AcUtils.GetCurrentActionCenter(AvailableContainersActivity.this);
        // currentAC is dereferenced here in every case, so a current action center must exist; the
        // connection is read only when there is at least one showable action center.
        Connection currentACConnection = DatabaseManager.init(AvailableContainersActivity.this).getConnectionAdaptor().getByActionCenterId(currentAC.get_id());

        // Three header states: a connected current center shows the in-use text; a disconnected
        // one greys the selector and centers a warning; an empty list hides the selector and says
        // there are no action centers.
        if (showableACs.size() > 0) {
            tvUpperContainerTemplatesInfo.setVisibility(View.VISIBLE);
            tvAcSelector.setVisibility(View.VISIBLE);
            tvAcSelector.setText(currentAC.get_scanappName());

            // status 1 means the current action center is connected
            if (currentACConnection.get_status() == 1) {
                tvUpperContainerTemplatesInfo.setText(LanguageManager.getString(this, "ac_in_use"));
            } else {
                tvAcSelector.setTextColor(Color.GRAY);
                tvUpperContainerTemplatesInfo.setGravity(Gravity.CENTER);
                tvUpperContainerTemplatesInfo.setText(LanguageManager.getString(this, "current_ac_disconnected"));
            }
        } else if (showableACs.size() == 0) {
            tvAcSelector.setVisibility(View.GONE);
            tvUpperContainerTemplatesInfo.setGravity(Gravity.CENTER);
            tvUpperContainerTemplatesInfo.setText(LanguageManager.getString(this, "no_action_centers"));
        }

        // The adapter exists before the observer is registered, so updates normally need only
        // notifyDataSetChanged; the else branch below covers a missing adapter.
        lvAvailableContainers.setAdapter(new ContainerTemplateListAdapter(AvailableContainersActivity.this, localContainerTemplates));
        Observer<ArrayList<ContainerTemplate>> containerTemplateObserver = new Observer<ArrayList<ContainerTemplate>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ContainerTemplate> containerTemplates) {
                localContainerTemplates.clear();
                // Reads the view model's current value rather than the parameter; that value must
                // be non-null, since addAll of null throws.
                localContainerTemplates.addAll(containerTemplateViewModel.getContainerTemplates().getValue());
                if (lvAvailableContainers.getAdapter() != null) {
                    ((ContainerTemplateListAdapter) lvAvailableContainers.getAdapter()).notifyDataSetChanged();
                } else {
                    lvAvailableContainers.setAdapter(new ContainerTemplateListAdapter(AvailableContainersActivity.this, localContainerTemplates));
                }
            }

        };
        // Bound to this activity's lifecycle, so updates arrive only while the activity is
        // started, and the observer is removed when it is destroyed.
        containerTemplateViewModel.getContainerTemplates().observe(AvailableContainersActivity.this, containerTemplateObserver);
        // With no showable action centers nothing is fetched and the list stays empty.
        if (showableACs.size() > 0) {
            GetContainerTemplatesAsyncTask getContainerTemplatesAsyncTask1 = new GetContainerTemplatesAsyncTask(AvailableContainersActivity.this, containerTemplateViewModel);
            getContainerTemplatesAsyncTask1.execute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up on every resume, so the toolbar and its refresh listener are rebuilt each time
        // the activity returns to the front.
        enableToolbar();
    }

    private void enableToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(AvailableContainersActivity.this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is blanked; the custom tvToolbarTitle view carries the visible
            // title.
            actionBar.setTitle("");

            TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
            tvToolbarTitle.setText(LanguageManager.getString(this, "available_containers"));
            ThemeManager.RecolorTextView(AvailableContainersActivity.this, tvToolbarTitle);
            ImageButton bRefreshButton = findViewById(R.id.bToolbarImageButton);
            bRefreshButton.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(AvailableContainersActivity.this, R.drawable.ic_refresh));
            bRefreshButton.setVisibility(View.VISIBLE);
            bRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh fetches whether or not any action centers are showable, unlike the
                    // first load in onCreate; a new task is built each time because an AsyncTask
                    // runs only once.
                    GetContainerTemplatesAsyncTask getContainerTemplatesAsyncTask1 = new GetContainerTemplatesAsyncTask(AvailableContainersActivity.this, containerTemplateViewModel);
                    getContainerTemplatesAsyncTask1.execute();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the list unchanged.
        if(resultCode == RESULT_OK && (requestCode == NEW_CONTAINER_REQUEST_CODE || requestCode == EDIT_CONTAINER_REQUEST_CODE)) {
            GetContainerTemplatesAsyncTask getContainerTemplatesAsyncTask1 = new GetContainerTemplatesAsyncTask(AvailableContainersActivity.this, containerTemplateViewModel);
            getContainerTemplatesAsyncTask1.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // After finishing, control falls through to the superclass, whose return value is
                // passed back.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}

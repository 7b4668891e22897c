/*
 * Lets the user pick a container for the current action center from two tabbed lists, "assigned to
 * me" and "all available", and hands the choice back to the caller as the activity result.
 * onCreate fills the header, builds the pager and tabs, and then sets up the floating button. A
 * ContainerViewModel scoped to the activity holds the selected container and a switch-tab flag,
 * and observers here react to both. The floating button shows "plus" when a container with a
 * non-empty tag is selected on the first tab; otherwise it shows "refresh", which reloads both
 * lists through GetContainersAsyncTask. onResume loads containers whenever action centers are
 * showable.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.ActionCenter;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.AcFragmentPagerAdapter;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.service.GetContainersAsyncTask;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.google.android.material.tabs.TabLayout;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class ContainersActivity extends ESActivity {
    /**
     * Shared state for this screen: the selected container, the tab-switch flag and the page
     * counters for both lists.
     */
    private ContainerViewModel containerViewModel;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays true until the first load in onResume, so the page counters are advanced only once.
     */
    private boolean firstTimeRun = true;
    /**
     * Filled by displaySelectedActionCenter; while it is empty, both onResume and the refresh
     * button skip loading.
     */
    private ArrayList<ActionCenter> showableActionCenters = new ArrayList<>();

    public static boolean callMade = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_containers);

        // Obtained through ViewModelProviders with this activity as owner, so the same instance
        // outlives configuration changes.
        containerViewModel = ViewModelProviders.of(this).get(ContainerViewModel.class);

        // Order matters: this fills showableActionCenters, and initFragments must set tabLayout
        // before setUpPlusOrRefreshButton reads its selected position.
        displaySelectedActionCenter();
        initFragments();
        setUpPlusOrRefreshButton();

        // Rebuilds the floating button each time the selected container changes, so the icon flips
        // to plus once a tagged container is chosen.
        Observer selectedObserver = new Observer<Container>() {
            @Override
            public void onChanged(@Nullable Container method) {
                setUpPlusOrRefreshButton();
            }
        };

        containerViewModel.getSelectedContainer_assignedToMe().observe(this, selectedObserver);


        Observer switchObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean switchTab) {
                if (switchTab) {
                    // Goes to page 0, which is the "assigned to me" fragment because it is added
                    // first in initFragments.
                    viewPager.setCurrentItem(0);
                    // Clears the flag so that a redelivered true value does not force the tab
                    // switch again; the resulting false notification does nothing.
                    containerViewModel.getSwitchToAssignedToMeTab().setValue(false);
                }
            }
        };

        containerViewModel.getSwitchToAssignedToMeTab().observe(this, switchObserver);

    }

    /**
     * This method displays the name of the selected action center and its connection state
     */
    private void displaySelectedActionCenter() {
        //Get the selected Action Center
        ActionCenter selectedActionCenter = AcUtils.GetCurrentActionCenter(getApplicationContext());
        DatabaseManager dbManager = DatabaseManager.init(getApplicationContext());
        // The connection row found by the action center id decides whether the header says "in
        // use" (status 1) or "disconnected".
        Connection connection = dbManager.getConnectionAdaptor().getByActionCenterId(selectedActionCenter.get_id());

        //Get the views fields
        TextView tvSelectedActionCenter = findViewById(R.id.tvAcInUse);
        TextView tvAcSelector = findViewById(R.id.tvAcSelector);

        //Search for showable Action Centers
        showableActionCenters = AcUtils.getShowableActionCenters(getApplicationContext());

        tvSelectedActionCenter.setVisibility(View.VISIBLE);
        // With showable centers, the selector shows the current center's name and is greyed out
        // when its connection status is not 1. With none, the selector is hidden and a centered
        // "no action centers" message appears.
        if (showableActionCenters.size() > 0) {
            tvAcSelector.setVisibility(View.VISIBLE);
            tvAcSelector.setText(selectedActionCenter.get_scanappName());
            if (connection.get_status() == 1) tvSelectedActionCenter.setText(LanguageManager.getString(getApplicationContext(), "ac_in_use"));
            else {
                tvAcSelector.setTextColor(Color.GRAY);
                tvSelectedActionCenter.setGravity(Gravity.CENTER);
                tvSelectedActionCenter.setText(LanguageManager.getString(getApplicationContext(), "current_ac_disconnected"));
            }
        } else if (showableActionCenters.size() == 0) {
            tvAcSelector.setVisibility(View.GONE);
            tvSelectedActionCenter.setGravity(Gravity.CENTER);
            tvSelectedActionCenter.setText(LanguageManager.getString(getApplicationContext(), "no_action_centers"));
        }
    }

    private void setUpPlusOrRefreshButton() {
        // Plus action: when the selected container has a non-empty tag, it returns tag, name and
        // template tag with action "container_selection" and RESULT_OK, then closes. An empty tag
        // leaves the screen open.
        final View.OnClickListener listenerPlus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set result of activity to tag of this container
                Container container = containerViewModel.getSelectedContainer_assignedToMe().getValue();
                if (container.get_tag().length() > 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("container_tag", containerViewModel.getSelectedContainer_assignedToMe().getValue().get_tag());
                    returnIntent.putExtra("container_name", containerViewModel.getSelectedContainer_assignedToMe().getValue().get_name());
                    returnIntent.putExtra("template_tag", containerViewModel.getSelectedContainer_assignedToMe().getValue().get_templateTag());
                    returnIntent.setAction("container_selection");
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        };

        // Refresh action: reloads both lists with the three-argument task constructor, and only
        // when some action center is showable.
        final View.OnClickListener listenerRefresh = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showableActionCenters.size() > 0) {
                    GetContainersAsyncTask getContainersAsyncTask = new GetContainersAsyncTask(ContainersActivity.this, containerViewModel, "call_for_both");
                    AsyncTaskInstrumentation.execute(getContainersAsyncTask);
                }
            }
        };

        //Set up floating button and listener
        final ImageButton btnPlusOrRefresh = findViewById(R.id.fab);
        btnPlusOrRefresh.setVisibility(View.VISIBLE);
        // Plus appears only when both hold: a tagged container is selected and tab 0 is active.
        // Any other case, such as an empty tag or the second tab, gives refresh.
        if (containerViewModel.getSelectedContainer_assignedToMe().getValue().get_tag().length() > 0 && tabLayout.getSelectedTabPosition() == 0) {
            btnPlusOrRefresh.setImageResource(R.drawable.ic_plus);
            // Replaces the image set on the previous line with a recolored copy of the same
            // drawable.
            btnPlusOrRefresh.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(ContainersActivity.this, R.drawable.ic_plus));
            btnPlusOrRefresh.setOnClickListener(listenerPlus);
        } else {
            btnPlusOrRefresh.setImageResource(R.drawable.ic_refresh);
            btnPlusOrRefresh.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(ContainersActivity.this, R.drawable.ic_refresh));
            btnPlusOrRefresh.setOnClickListener(listenerRefresh);
        }
    }


    private void initFragments() {
        this.viewPager = findViewById(R.id.viewPager);
        // Pages keep the order in which they are added, so index 0 is "assigned to me" and index 1
        // is "all available".
        AcFragmentPagerAdapter adapter = new AcFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new AssignedToMeFragment(), LanguageManager.getString(this, "assigned_to_me"));
        adapter.addFragment(new AllAvailableFragment(), LanguageManager.getString(this, "all_available"));

        this.viewPager.setAdapter(adapter);


        this.tabLayout = findViewById(R.id.tabLayout);
        // Creates one tab for each adapter page and keeps tab selection and swiping in sync.
        this.tabLayout.setupWithViewPager(viewPager);
        try {
            Theme theme = ThemeManager.GetCurrentTheme(ContainersActivity.this);
            // Theme colors apply only for a stored theme with a positive id and a non-empty button
            // color. Selected tab text and the indicator use the button color; unselected text
            // uses the nav bar color, if one is set.
            if (theme != null && theme.get_id() > 0 && theme.get_buttonsBgColor().length() > 0) {
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(theme.get_buttonsBgColor()));
                if (theme.get_navBarTextColor().length() > 0)
                    tabLayout.setTabTextColors(Color.parseColor(theme.get_navBarTextColor()), Color.parseColor(theme.get_buttonsBgColor()));
            }
        } catch (Exception e) {
            // Color.parseColor throws on a malformed color string; catching it leaves the default
            // tab colors in place.
            e.printStackTrace();
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reruns the button setup because whether plus is allowed depends on the selected
                // tab position.
                setUpPlusOrRefreshButton();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the toolbar on every resume, so its recolored icons and localized title are
        // reapplied.
        enableToolbar();

        if (showableActionCenters.size() > 0) {
            // Passes firstTimeRun to the task so the first load can differ from later ones; both
            // lists are requested at once.
            GetContainersAsyncTask getContainersAsyncTask = new GetContainersAsyncTask(this, containerViewModel, "call_for_both", false, false, firstTimeRun);
            AsyncTaskInstrumentation.execute(getContainersAsyncTask);
            if (firstTimeRun) {
                // Both page counters go up by one after the first request and are never
                // incremented again here.
                containerViewModel.assignedToMePageNo++;
                containerViewModel.allAvailablePageNo++;
                firstTimeRun = false;
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar back arrow closes the screen without setting a result; super still
                // handles the item afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enable toolbar and set color of icons and text
     */
    private void enableToolbar() {
        //Enable toolbar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        //Set up title and back button on toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(ContainersActivity.this, R.drawable.ic_arrow_back));
            ab.setDisplayHomeAsUpEnabled(true);
            // The built-in title is blanked because tvToolbarTitle shows the localized,
            // theme-colored title instead.
            ab.setTitle("");
            TextView textView = findViewById(R.id.tvToolbarTitle);
            textView.setText(LanguageManager.getString(this, "title_containers"));
            ThemeManager.RecolorTextView(this, textView);
        }


    }
}

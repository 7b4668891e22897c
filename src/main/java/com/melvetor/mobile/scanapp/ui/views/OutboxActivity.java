/*
 * Lists the saved packages that the server has not yet accepted. onCreate only sets up the toolbar
 * and title. Each onResume sets a new adapter built from loadOutboxItems, so the list shows the
 * database as it was at the last resume. Each row puts the joined barcodes on the first line, and
 * the event name, the preferred date and a 24-hour time on the second. The home arrow just
 * finishes the screen.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.OutboxItem;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * The saved packages the server does not have yet (status 1 queued, 0 uploading; 2 is accepted),
 * in the order they were saved: barcodes, event and date. Reloaded on every resume.
 */
public class OutboxActivity extends ESActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_outbox);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow and title are set only when an
        // action bar exists.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        ((TextView) findViewById(R.id.actionBarTitleText)).setText(LanguageManager.getString(this, "tab_outbox"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The date format preference is read from the preferred_measurement_units file, not the
        // default preferences.
        final SharedPreferences preferences = getSharedPreferences("preferred_measurement_units", MODE_PRIVATE);
        ((ListView) findViewById(R.id.lvOutbox)).setAdapter(new ArrayAdapter<OutboxItem>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, loadOutboxItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the item's toString; both lines are overwritten
                // below.
                View row = super.getView(position, convertView, parent);
                OutboxItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.get_barcode());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.get_eventName() + "  "
                        + AcUtils.formatDateToPreferred(item.get_date().getTime(), preferences)
                        + String.format(" %tR", item.get_date()));
                return row;
            }
        });
    }

    private ArrayList<OutboxItem> loadOutboxItems() {
        ArrayList<OutboxItem> items = new ArrayList<>();
        for (MobilePackage mobilePackage : DatabaseManager.init(this).getPackageAdaptor().getAll()) {
            // Status 2 means the server has the package, so it is left out.
            if (mobilePackage.get_packageStatus() == 2) {
                continue;
            }
            OutboxItem item = new OutboxItem();
            // All package numbers go on one line; ["A1", "B2"] becomes "A1, B2".
            item.set_barcode(TextUtils.join(", ", mobilePackage.get_packageNumbers()));
            // The event name and the date are set only when the package has them.
            if (mobilePackage.get_event() != null) {
                item.set_eventName(mobilePackage.get_event().get_name());
            }
            if (mobilePackage.get_date() != null) {
                item.set_date(mobilePackage.get_date());
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen rather than opening a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

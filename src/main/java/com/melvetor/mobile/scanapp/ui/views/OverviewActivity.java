/*
 * Lists the barcodes of ProductionActivity.currentPackage with their position and validation
 * state. IndexItems builds one OverviewBarcode per barcode and marks it invalid based on the local
 * ValidatorEngine result and on ProductionActivity.latestServerValidationResult. It then binds the
 * rows to the static lvBarcodes, keeping the scroll row. Because IndexItems is static and uses
 * lvBarcodes, it only works after onPostCreate has assigned that list view. onCreate must read
 * containerModeActive first, since onPostCreate passes it in.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.OverviewBarcode;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.OverviewListAdapter;
import com.melvetor.mobile.scanapp.validators.ServerValidationResult;
import com.melvetor.mobile.scanapp.validators.ValidationRuleResult;
import com.melvetor.mobile.scanapp.validators.ValidatorEngine;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

/**
 * Represents an overview view with the items in the current scanned package
 */
public class OverviewActivity extends ESActivity
{
    private final String TAG = "OverviewActivity";

    /**
     * Static so the static IndexItems can reach the list; it holds the view of the most recently
     * created instance.
     */
    public static ListView lvBarcodes;

    private boolean containerModeActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_overview);
        enableToolbar();
        if (getIntent().hasExtra("containerModeActive"))
        {
            // The extra is read only when present; otherwise container mode stays off.
            containerModeActive = getIntent().getBooleanExtra("containerModeActive", false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        lvBarcodes = findViewById(R.id.lvOverviewScannedBarcodes);
        IndexItems(this, containerModeActive);
    }

    private void enableToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");

            TextView tvTitle = findViewById(R.id.tvToolBarTitle);
            tvTitle.setText(LanguageManager.getString(this, "title_overview"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static void IndexItems(Context appContext, boolean containerModeActive)
    {
        ArrayList<OverviewBarcode> data = new ArrayList<>();
        for (int i = 0; i < ProductionActivity.currentPackage.get_packageNumbers().size(); i++)
        {
            OverviewBarcode tempBarcode = new OverviewBarcode();
            String barcodeItem = ProductionActivity.currentPackage.get_packageNumbers().get(i);

            tempBarcode.set_barcode(barcodeItem);
            // Positions shown to the user start at 1: the first barcode, i = 0, gets index 1.
            tempBarcode.set_index(i + 1);

            // run barcode through validations here
            ValidationRuleResult vResult = ValidatorEngine.validateBarcode(appContext, barcodeItem, AcUtils.GetCurrentActionCenterId(appContext));
            // Local failures are applied only outside container mode. In container mode the local
            // result is ignored, and only server results can mark a barcode invalid.
            if(!vResult.is_valid() && !containerModeActive)
            {
                tempBarcode.set_valid(vResult.is_valid());
                // The fail message is copied only when the rule's alerts include "message";
                // otherwise the barcode is marked invalid with no message set here.
                if (vResult.get_alerts().contains("message"))
                {
                    tempBarcode.set_message(vResult.get_failMessage());
                }
            }

            // Server results are checked after the local ones, so the first server item with the
            // same value overrides any local message.
            for (ServerValidationResult.ValidationResultItem validationResultItem : ProductionActivity.latestServerValidationResult.get_validationResultItems())
            {
                if (validationResultItem.get_value().equals(barcodeItem))
                {
                    tempBarcode.set_valid(false);
                    tempBarcode.set_message(validationResultItem.get_msg());
                    break;
                }
            }

            data.add(tempBarcode);
        }
        // An empty package switches container mode off in ProductionActivity, although this call
        // still uses the containerModeActive it was given.
        if(ProductionActivity.currentPackage.get_packageNumbers().size() == 0)
        {
            ProductionActivity.containerModeActive = false;
        }
        // Read before the new adapter replaces the rows, so the list can return to the same row
        // afterwards.
        int index = lvBarcodes.getFirstVisiblePosition(); //The index of the first visible row
        OverviewListAdapter adapter = new OverviewListAdapter(appContext, data, containerModeActive);
        lvBarcodes.setAdapter(adapter);
        try
        {
            View firstChild = lvBarcodes.getChildAt(0); //Can be null
            // Offset of the first row from the padding edge; if no child is laid out, it falls
            // back to 0 and that row is placed at the top.
            int top = (firstChild == null) ? 0 : (firstChild.getTop() - lvBarcodes.getPaddingTop());
            lvBarcodes.setSelectionFromTop(index, top);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}

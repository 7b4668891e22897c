/*
 * Shows a shipment's details page in a WebView. It builds a JSON body holding the shipment id, the
 * barcode and the user's preferred measurement units, and sends it to a details URL built from the
 * test or production service base. onCreate reads the id, barcode, address and a container-request
 * flag from the intent, then sets up the toolbar; its plus button passes the barcode to
 * ProductionActivity through a static field. onPostCreate loads the page behind a progress dialog
 * that closes on finish, on error or on cancel. It also wires a map button that opens turn-by-turn
 * navigation to the shipment address in Google Maps.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ab.widgets.ActionBar;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.engine.ws.MelvetorMobileService;
import com.melvetor.mobile.scanapp.kotlin.adapters.ShipmentPreviewListAdapter;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentViewerActivity2 extends ESActivity {

    private static final String TAG = "ShipmentViewer";

    private WebView wvShipmentViewer;
    private ActionBar actionBar;
    private Button bMap;
    private String shipmentESId;
    private String shipmentBarcode;
    private String shipmentAdress;

    /**
     * The base address is chosen in onCreate and stays empty until then.
     */
    private String URL = "";

    private int PLUS_BUTTON_PRESSED_RESULT_CODE = 1001;
    /**
     * When true, the plus button opens ProductionActivity instead of only finishing.
     */
    private boolean containerActivityRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_shipment2);
        if (MelvetorMobileService.TEST) {
            URL = "https://staging.example/api/v2/";
        } else {
            URL = "https://production.example/api/v2/";
        }
        // The API path segment of the chosen base is swapped for the details path, so a base
        // ending in api/v2/ becomes one ending in Shipment/Details/. A base without api/v2/ would
        // be left unchanged.
        URL = URL.replace("api/v2/", "Shipment/Details/");
        // The barcode is read only when the id extra is present; otherwise both stay null and the
        // title falls back to the generic text.
        if (getIntent().hasExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ESID())) {
            shipmentESId = getIntent().getStringExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ESID());
            shipmentBarcode = getIntent().getStringExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_BARCODE());
        }
        if (getIntent().hasExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ADDRESS()))
            shipmentAdress = getIntent().getStringExtra(ShipmentPreviewListAdapter.Companion.getSHIPMENT_PREVIEW_ADDRESS());
        if (getIntent().hasExtra("containerActivityRequest")) {
            containerActivityRequest = getIntent().getBooleanExtra("containerActivityRequest", false);
        }
        enableToolbar();
    }

    private void enableToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(
                    ThemeManager.RecolorActionBarButtonDrawable(this,
                            R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            TextView tvTitle = this.findViewById(R.id.titleTextView);
            if (shipmentBarcode != null && shipmentBarcode.length() > 0) {
                tvTitle.setText(shipmentBarcode);
            } else {
                tvTitle.setText(LanguageManager.getString(this, "title_shipment_viewer"));
            }
            ImageButton button = findViewById(R.id.ibRight);
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.ic_plus);
            button.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_plus));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches store the barcode in ProductionActivity's static field before
                    // leaving. The direct branch returns to the caller with RESULT_OK. The
                    // container branch starts ProductionActivity with CLEAR_TOP, which finishes
                    // any activities above an existing instance in the task, including this
                    // screen.
                    if (!containerActivityRequest) {
                        ProductionActivity.barcodeFromShipmentActivity = shipmentBarcode;
                        setResult(RESULT_OK);
                        ShipmentViewerActivity2.this.finish();
                    } else {
                        ProductionActivity.barcodeFromShipmentActivity = shipmentBarcode;
                        setResult(RESULT_OK);
                        Intent production = new Intent(ShipmentViewerActivity2.this, ProductionActivity.class);
                        production.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(production);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The WebView is looked up here, so it exists only from onPostCreate on; the cancel
        // listener and the page callbacks both capture it.
        wvShipmentViewer = findViewById(R.id.wbShipmentViewer);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(LanguageManager.getString(this, "requesting_data"));
        // Cancelling the dialog, for example with the back key, also stops the WebView load.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                wvShipmentViewer.stopLoading();
            }
        });
        progressDialog.show();
        // Each way a load can end dismisses the dialog, and isShowing prevents a second dismiss.
        // The error callbacks can also fire for subresources, so the dialog may close before the
        // main page finishes.
        wvShipmentViewer.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        wvShipmentViewer.getSettings().setJavaScriptEnabled(true);

        // Without a network connection only a toast is shown and no request is made.
        if (Utils.isNetworkAvailable(this)) {
            try {
                // Each unit preference goes through translateMeasurementsForWsCall, with
                // metric_system, dm3, cm and g as defaults when unset. In org.json, putting a null
                // value removes the key, so a missing id or barcode leaves that field out of the
                // body.
                SharedPreferences preferences = getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ShipmentId", shipmentESId);
                jsonObject.put("Barcode", shipmentBarcode);
                jsonObject.put("UnitSystem", KotlinUtils.translateMeasurementsForWsCall(preferences.getString("selected_measurement_units", "metric_system")));
                jsonObject.put("VolumeFormat", KotlinUtils.translateMeasurementsForWsCall(preferences.getString("settings_volume_unit", "dm3")));
                jsonObject.put("LengthFormat", KotlinUtils.translateMeasurementsForWsCall(preferences.getString("settings_length_unit", "cm")));
                jsonObject.put("WeightFormat", KotlinUtils.translateMeasurementsForWsCall(preferences.getString("settings_weight_unit", "g")));
                String shipmentToPost = jsonObject.toString();
                String theURL = URL;
                Logger.LogError(TAG, "URL CALLED FOR SHIPMENT = " + theURL);
                // The URL and the JSON body are handed to KotlinUtils, which drives the WebView
                // load for this viewer.
                KotlinUtils.Companion.postUrlWithHeadersShipmentViewer(this, wvShipmentViewer, theURL, shipmentToPost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast t = Toast.makeText(this, LanguageManager.getString(this, "no_internet"), Toast.LENGTH_SHORT);
            t.show();
        }

        bMap = findViewById(R.id.bMap);
        bMap.setText(LanguageManager.getString(this, "button_text_map"));
        bMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty address shows an invalid-address toast instead of navigating.
                if (shipmentAdress != null && !shipmentAdress.equals("")) {
                    try {
                        String Maps = "com.google.android.apps.maps";
                        // Navigation is offered only when the Google Maps package is installed;
                        // otherwise a toast asks for it.
                        if (Utils.isAppInstalled(Maps, ShipmentViewerActivity2.this)) {
                            // The address is URI-encoded into a google.navigation query, so the
                            // spaces in an address become %20. Locale.ENGLISH keeps the formatting
                            // independent of the device locale.
                            String geoUri = String.format(Locale.ENGLISH, "google.navigation:q=%s", Uri.encode(shipmentAdress));
                            Uri Loc = Uri.parse(geoUri);
                            Intent locationIntent = new Intent(Intent.ACTION_VIEW, Loc);
                            startActivity(locationIntent);
                        } else {
                            Toast.makeText(ShipmentViewerActivity2.this, LanguageManager.getString(ShipmentViewerActivity2.this, "viewer_need_gmaps"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ShipmentViewerActivity2.this, LanguageManager.getString(ShipmentViewerActivity2.this, "viewer_address_invalid"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}

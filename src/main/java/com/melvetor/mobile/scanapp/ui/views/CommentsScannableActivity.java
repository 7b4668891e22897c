/*
 * Edits a free-text comment that can be filled by barcode scanning, and returns it to the caller
 * as the COMMENTS extra when the Up button is pressed. The scan source depends on the device: the
 * Honeywell manager on the D7800AD model, the EMDK wrapper where that is expected and installed,
 * and otherwise the camera BarcodeScannerActivity once the camera permission is granted. Hardware
 * scanners are attached in onResume and detached in onPause or onDestroy, and the beep sound pool
 * is rebuilt on each resume. The initial text comes from the incoming COMMENTS extra.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.Manifest;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.BarcodeResult;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils;
import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;
import com.melvetor.mobile.scanapp.scanner.EMDKWrapper;
import com.melvetor.mobile.scanapp.scanner.HoneywellManager;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.BarcodeScannerActivity;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class CommentsScannableActivity extends ESActivity implements HoneywellManager.HoneywellCallback {

    private EMDKWrapper _emdkWrapper = null;
    /**
     * Scan code of a trigger key; onKeyDown compares it, along with 87 and 88, against
     * event.getScanCode().
     */
    private final int SCANKEY = 148;
    private AcEditText etComments;
    private Button bScanComments;
    private Button bClear;
    /**
     * Tracks whether a Honeywell scan is running: each button or key press flips it, and
     * scanComplete resets it to false.
     */
    private boolean isScanning = false;
    private HoneywellManager _honeywellManager = null;
    private final String TAG = "CommentsScannableActivity";
    private SoundPool soundPool;
    private int beepID;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_comments_scannable);
        // etComments is not bound yet; the Clear button reads it only when clicked, after
        // onPostCreate has assigned it.
        enableToolbar();
    }

    private void enableToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Without a title extra, the custom title view keeps whatever text the layout gives
            // it.
            if (getIntent().hasExtra("title")) {
                TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
                tvToolbarTitle.setText(getIntent().getStringExtra("title"));
                ThemeManager.RecolorTextView(CommentsScannableActivity.this, tvToolbarTitle);
            }

            actionBar.setTitle("");
        }

        bClear = findViewById(R.id.bToolbarTextButton);
        bClear.setVisibility(View.VISIBLE);
        bClear.setText(LanguageManager.getString(getApplicationContext(), "button_text_clear"));
        bClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etComments.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The EMDK wrapper is closed and the sound pool released here; the Honeywell listener is
        // cleared in onPause.
        if (_emdkWrapper != null) {
            // The EMDK wrapper lives until destroy; onResume only switches its profile.
            _emdkWrapper.onClosed();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Copies the launching intent with its extras and overwrites COMMENTS with the
                // current text, so the caller also gets back any other extras it sent; this is the
                // path here that sets a result.
                Intent i = new Intent(getIntent());
                i.putExtra("COMMENTS", etComments.getText().toString());
                setResult(RESULT_OK, i);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        etComments = findViewById(R.id.COMMENTS_TEXT);
        String comments = getIntent().getStringExtra("COMMENTS");
        // The extra is applied only on first creation, so it does not overwrite the field's state
        // after recreation.
        if (savedInstanceState == null) etComments.setText(comments);

        bScanComments = findViewById(R.id.bCommentsScan);
        bScanComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Source order: an existing EMDK wrapper toggles its own scan, the D7800AD model
                // toggles the Honeywell scan, and any other device opens the camera scanner once
                // the permission check passes.
                if (_emdkWrapper != null) {
                    _emdkWrapper.toggleScan();
                } else {
                    if (Build.MODEL.equals("D7800AD")) {
                        if (!isScanning) {
                            _honeywellManager.startScan();
                        } else {
                            _honeywellManager.stopScan();
                        }
                        isScanning = !isScanning;
                    } else {
                        PermissionsManager permissionsManager = new PermissionsManager(CommentsScannableActivity.this);
                        // onRequestPermissionsResult below reuses the same request code and the
                        // same action, so the camera scanner also opens after the user grants the
                        // permission.
                        permissionsManager.checkPermission(new String[]{Manifest.permission.CAMERA,}, PermissionsManager.RequestCodes.UseBarcodeScanner.getValue(), new Callable<Void>() {
                            @Override
                            public Void call() {
                                startBarcodeScannerActivity();
                                return null;
                            }
                        });
                    }
                }
            }
        });
        ThemeManager.ChangeButtonToCustomScanButton(CommentsScannableActivity.this, bScanComments);
        ThemeManager.RecolorText_to_ScanIconColor(CommentsScannableActivity.this, bScanComments);

        updateLanguage();
    }

    private void startBarcodeScannerActivity() {
        if(!KotlinUtils.Companion.checkCameraHardware(CommentsScannableActivity.this)) {
            Toast.makeText(CommentsScannableActivity.this, LanguageManager.getString(CommentsScannableActivity.this, "no_camera_found"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shared static flag on ProductionActivity, set together with the intent_multi_scan extra
        // before the scanner is launched.
        ProductionActivity.settingMultiscanMode = true;
        Intent intent = new Intent(CommentsScannableActivity.this, BarcodeScannerActivity.class);
        intent.putExtra("intent_multi_scan", true);
        // Existing lines are sent as previous scans, so a field holding A and B on two lines
        // becomes the list [A, B]; an empty field sends no list.
        if(etComments.getText().toString().length()>0){
            ArrayList<String> comments = new ArrayList<>();
            Collections.addAll(comments, etComments.getText().toString().split("\\n"));
            intent.putStringArrayListExtra("PrevScannedArray",comments);
        }
        startActivityForResult(intent, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initializing Sound Pool
        initSounds();
        // The Honeywell singleton reports to this activity only while it is resumed; onPause
        // clears the listener so scans stop reaching it.
        if (Build.MODEL.equals("D7800AD")) {
            if (_honeywellManager == null) {
                _honeywellManager = HoneywellManager.getInstance();
            }
            _honeywellManager.setListener(this);

        } else if(Utils.deviceShouldHaveEMDK() && Utils.deviceHaveEMDKInstalled(CommentsScannableActivity.this)) {
            // The wrapper is created once and kept; each resume applies EMDK_PROFILE_1 again.
            if (_emdkWrapper == null) {
                _emdkWrapper = new EMDKWrapper(this);
                _emdkWrapper.EMDKSwitchProfile(EMDKWrapper.EMDK_PROFILE_1);
            } else {
                _emdkWrapper.EMDKSwitchProfile(EMDKWrapper.EMDK_PROFILE_1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_honeywellManager != null) {
            _honeywellManager.setListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only on the D7800AD model; on other devices every key goes to the
        // default handling.
        if (Build.MODEL.equals("D7800AD")) {
            switch (keyCode) {
                // Enter toggles the Honeywell scan like the scan button does; an exception is
                // printed and swallowed, and the key is still consumed.
                case KeyEvent.KEYCODE_ENTER: {
                    try {
                        if (!isScanning) {
                            _honeywellManager.startScan();
                        } else {
                            _honeywellManager.stopScan();
                        }
                        isScanning = !isScanning;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_UNKNOWN: {
                    // scanner trigger keys arrive without a key code, only a scan code
                    if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                        // Same toggle for trigger keys that report KEYCODE_UNKNOWN with one of the
                        // three scan codes; other unknown keys are consumed with no effect.
                        try {
                            if (!isScanning) {
                                _honeywellManager.startScan();
                            } else {
                                _honeywellManager.stopScan();
                            }
                            isScanning = !isScanning;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    // Back finishes here without calling setResult, so this path returns no
                    // COMMENTS.
                    finish();
                    break;
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if (requestCode == ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
                // Each scanned code is sanitized and appended as its own line: results 123 and 456
                // on an empty field give 123 and 456 on two lines, and on a field holding X give
                // X, 123 and 456 on three lines.
                ArrayList<BarcodeResult> barcodeResults = data.getParcelableArrayListExtra("BARCODE_RESULT");
                for (BarcodeResult result : barcodeResults) {
                    String sanitizedBarcodeString = AcUtils.SanitizeBarcode(result.barcodeString);
                    if(etComments.getText().length()==0){
                        etComments.setText(sanitizedBarcodeString);
                    }else{
                        etComments.setText(etComments.getText()+"\n"+sanitizedBarcodeString);
                    }
                }

            }
        }
    }

    private void updateLanguage() {
        bScanComments.setText(LanguageManager.getString(this, "button_text_scan"));
    }

    @Override
    public void scanComplete(String data) {
        // Resets the toggle so the next press starts a new scan; unlike the camera path, the
        // received data replaces the whole text instead of being appended, and the beep plays only
        // when data is non-null.
        isScanning = false;
        if (data != null) {
            etComments.setText(data);
            playBeep();
        }
    }

    /**
     * Uses the pool built in onResume; a play issued before the sample finishes loading may be
     * silent.
     */
    private void playBeep(){
        // Beep Sound activation
        soundPool.play(beepID, 1, 1, 1, 0, 1f);
    }

    private void initSounds() {
        // The previous pool is released before a new one is built, because this runs on every
        // resume.
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = KotlinUtils.Companion.compatibilityInitSounds();
        beepID = soundPool.load(CommentsScannableActivity.this, R.raw.beep_scanapp, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera-scanner permission request is handled here, and the handler gets the
        // same start action as the scan button.
        if (requestCode == PermissionsManager.RequestCodes.UseBarcodeScanner.getValue()) {
            PermissionsManager permissionsManager = new PermissionsManager(CommentsScannableActivity.this);
            permissionsManager.onRequestResultHandler(grantResults, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    startBarcodeScannerActivity();
                    return null;
                }
            });
        }
    }
}

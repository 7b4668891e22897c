/*
 * onResume opens the camera and surfaceCreated supplies the surface; whichever comes second starts
 * the preview. Each preview frame then passes through decode and, when it yields a barcode not
 * seen before, is stored in both lists. onPause clears the frame callback and releases the camera,
 * so the next onResume opens it again. The result goes back through setResult on a copy of the
 * launching intent.
 */
package com.melvetor.mobile.scanapp.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.BarcodeResult;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;

import melvetor.mobile.scanapp.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera scanner: decodes the back camera's preview frames (NV21) with ZXing, in landscape, the
 * sensor's own orientation. A single scan returns the first barcode at once; with
 * "intent_multi_scan" new barcodes are collected, skipping those in "PrevScannedArray", until done
 * is tapped. The result keeps the launching extras (e.g. "subEventId") and adds "BARCODE_RESULT".
 */
public class BarcodeScannerActivity extends ESActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "BarcodeScannerActivity";
    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader _reader = new MultiFormatReader();
    /**
     * Only the barcodes read in this session: returned under "BARCODE_RESULT" and counted on
     * screen.
     */
    private final ArrayList<BarcodeResult> _results = new ArrayList<>();
    /**
     * The caller's earlier barcodes plus each one read here. In multi-scan it filters repeats:
     * with ["A"] passed in, reading A, B, B adds only B and shows a count of 1.
     */
    private ArrayList<String> _scannedBarcodes;
    private boolean _multiScan;
    private Camera _camera;
    private Camera.Size _previewSize;
    private SurfaceHolder _holder;
    private TextView tvScanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.view_barcode_scanner);

        _multiScan = getIntent().getBooleanExtra("intent_multi_scan", false);
        // A copy: the caller's list must not change with the barcodes read here.
        _scannedBarcodes = new ArrayList<>();
        if (getIntent().hasExtra("PrevScannedArray")) {
            _scannedBarcodes.addAll(getIntent().getStringArrayListExtra("PrevScannedArray"));
        }
        ((SurfaceView) findViewById(R.id.svScannerPreview)).getHolder().addCallback(this);

        tvScanCount = findViewById(R.id.tvScanCount);
        Button bScanDone = findViewById(R.id.bScanDone);
        bScanDone.setText(LanguageManager.getString(this, "button_text_done"));
        bScanDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResults();
            }
        });
        // The count and the Done button only matter in multi-scan, because a single scan ends on
        // its first barcode.
        tvScanCount.setVisibility(_multiScan ? View.VISIBLE : View.GONE);
        bScanDone.setVisibility(_multiScan ? View.VISIBLE : View.GONE);
        updateCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no camera id, Camera.open opens the first back-facing camera. It returns null
            // if there is none and throws RuntimeException if the camera is busy; both cases end
            // the screen with a toast.
            _camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.LogError(TAG, e);
        }
        if (_camera == null) {
            Toast.makeText(this, LanguageManager.getString(this, "no_camera_found"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = _camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only where supported; otherwise the camera keeps its
        // default focus mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            _camera.setParameters(parameters);
        }
        // Read once per open; decode uses it as the width and height of every frame.
        _previewSize = parameters.getPreviewSize();
        _camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches a
            // released camera. Nulling the field makes startPreview skip until the next onResume.
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a holder, startPreview does nothing until a new surface is created.
        _holder = null;
    }

    // The preview needs both the camera (onResume) and the surface (surfaceCreated).
    private void startPreview() {
        if (_camera == null || _holder == null) {
            return;
        }
        try {
            _camera.setPreviewDisplay(_holder);
            _camera.startPreview();
        } catch (IOException e) {
            Logger.LogError(TAG, e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After returnResults calls finish(), frames already queued are ignored, so the result is
        // not set twice.
        if (isFinishing() || data == null) {
            return;
        }
        String barcode = decode(data, _previewSize.width, _previewSize.height);
        // Only multi-scan skips known barcodes. A single scan returns even a barcode the caller
        // already has, and ProductionActivity.addBarcode then drops it.
        if (barcode == null || (_multiScan && _scannedBarcodes.contains(barcode))) {
            return;
        }
        _scannedBarcodes.add(barcode);
        _results.add(new BarcodeResult(barcode));
        if (_multiScan) {
            updateCount();
        } else {
            returnResults();
        }
    }

    /**
     * The Y plane of an NV21 frame is the luminance ZXing reads; null when no barcode is found.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame. Only the first width*height bytes, the luminance,
            // are read; the chroma that follows is not.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return _reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting in finally lets the next frame start clean, whether this one decoded or
            // threw.
            _reader.reset();
        }
    }

    private void updateCount() {
        // Counts only this session's barcodes, not the ones from "PrevScannedArray".
        tvScanCount.setText(LanguageManager.getString(this, "barcodes_count") + ": " + _results.size());
    }

    private void returnResults() {
        // Copying the launching intent returns its extras, such as "PrevScannedArray", next to the
        // results. In a single scan _results holds exactly one barcode.
        Intent intent = new Intent(getIntent());
        intent.putParcelableArrayListExtra("BARCODE_RESULT", _results);
        setResult(RESULT_OK, intent);
        finish();
    }
}

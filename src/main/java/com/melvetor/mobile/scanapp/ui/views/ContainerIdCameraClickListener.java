/*
 * Handles a tap on the container-ID camera button by asking PermissionsManager for the CAMERA
 * permission under the barcode-scanner request code, passing a ContainerIdScanCallable that opens
 * the scanner through this listener's fragment.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.Manifest;
import android.view.View;

import com.melvetor.mobile.scanapp.kotlin.utilities.PermissionsManager;

class ContainerIdCameraClickListener implements View.OnClickListener {
    final ContainerIdFragment fragment;

    ContainerIdCameraClickListener(ContainerIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionsManager manager = new PermissionsManager(fragment.getActivity());
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        manager.checkPermission(permissions, PermissionsManager.RequestCodes.UseBarcodeScanner.getValue(), new ContainerIdScanCallable(this));
    }
}

/*
 * Callback that ContainerIdCameraClickListener hands to PermissionsManager; calling it starts the
 * barcode scanner through that listener's fragment and returns null.
 */
package com.melvetor.mobile.scanapp.ui.views;

import java.util.concurrent.Callable;

class ContainerIdScanCallable implements Callable<Void> {
    final ContainerIdCameraClickListener clickListener;

    ContainerIdScanCallable(ContainerIdCameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Void call() {
        clickListener.fragment.startBarcodeScannerActivity();
        return null;
    }
}

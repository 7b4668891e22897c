/*
 * Tests that a barcode from each scanning path ends up in ProductionActivity.currentPackage. The
 * paths are the camera scanner screen, fed a drawn preview frame, and two device scanners chosen
 * by the build model. Each test starts from a fresh back end with agent INVITE-1 logged in and
 * sets up the device (permission, feature, model, installed package) before it builds the main
 * screen. It then reads the package's barcode list.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.honeywell.decodemanager.DecodeManager;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.ui.BarcodeScannerActivity;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.symbol.emdk.EMDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Scanning: barcodes from the camera, Honeywell and Zebra scanners reach the main screen's package. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    @Test
    public void cameraFrameWithBarcodeReachesThePackage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Both the permission and the camera feature are set, so the scan button can open the
        // camera scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        main.get().findViewById(R.id.SCAN_BUTTON).performClick();
        BarcodeScannerActivity scanner = TestLogin.next(main.get(), BarcodeScannerActivity.class).get();
        // The camera is read from the scanner's private field "_camera", so a frame can be pushed
        // through its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "_camera");
        // frame() fills an NV21 buffer of the preview size: a white luminance plane with Code 128
        // bars starting a quarter of the way down, and neutral chroma.
        shadowOf(camera).invokePreviewCallback(TestLogin.frame("PKG0000001", camera.getParameters().getPreviewSize()));
        // Decoding the frame finishes the scanner screen at once, so no waiting is needed.
        assertTrue(scanner.isFinishing());
        // The result reaches the main screen under the scan request code, in the order Android
        // uses: stop, restart, result, resume.
        TestLogin.back(main, ApplicationSettings.SCAN_BARCODE_ACTIVITY_REQUEST_CODE, scanner);
        assertEquals(Arrays.asList("PKG0000001"), ProductionActivity.currentPackage.get_packageNumbers());
    }

    @Test
    public void honeywellScanReachesThePackage() {
        // The model is set before mainScreen(), so the screen is created on this model.
        ShadowBuild.setModel("D7800AD");
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        main.get().findViewById(R.id.SCAN_BUTTON).performClick();
        DecodeManager.presentBarcode("PKG0000002");
        // The barcode does not arrive at once, so the package is polled for up to 10 s.
        TestLogin.waitFor(() -> ProductionActivity.currentPackage.get_packageNumbers().contains("PKG0000002"));
    }

    @Test
    public void zebraDataWedgeScanReachesThePackage() {
        ShadowBuild.setModel("TC55");
        PackageInfo emdk = new PackageInfo();
        emdk.packageName = "com.symbol.emdk.emdkservice";
        // Installing this package name makes the package manager report it as present on the
        // device.
        shadowOf(app.getPackageManager()).installPackage(emdk);
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        // Runs the work that set-up posted to the main thread before the field takes focus.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.etBarcode).requestFocus();
        // The trailing newline ends the entry; the package keeps the barcode without it.
        assertTrue(EMDKManager.presentBarcode("PKG0000003\n"));
        assertEquals(Arrays.asList("PKG0000003"), ProductionActivity.currentPackage.get_packageNumbers());
    }
}

/*
 * Tests that the main screen, once created on model D7800AD, starts ScanAppUploaderService, and
 * that running that service's start command returns START_STICKY and leaves a Honeywell manager
 * instance in place.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.melvetor.mobile.scanapp.scanner.HoneywellManager;
import com.melvetor.mobile.scanapp.service.ScanAppUploaderService;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import backend.TestBackend;

/** The device scanner service. */
@RunWith(AppTestRunner.class)
public class ScannerServiceTest {
    @Test
    public void mainScreenStartsTheServiceWhichBringsUpTheHoneywellScannerOnD7800AD() throws Exception {
        TestBackend.fresh();
        TestLogin.login("INVITE-1");
        // WorkManager is started first, as the app's start does.
        TestLogin.startWorkManager();
        ShadowBuild.setModel("D7800AD");
        Robolectric.buildActivity(ProductionActivity.class).create(); // not resumed: the main screen's own scanner set-up stays out
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] started = new Intent[1];
        // Takes the first started service as soon as one appears, polling for up to 10 s; that
        // service must be the uploader.
        TestLogin.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ScanAppUploaderService.class.getName(), started[0].getComponent().getClassName());

        ScanAppUploaderService service = Robolectric.buildService(ScanAppUploaderService.class, started[0]).create().get();
        // The start command is run by hand with the captured intent and must ask to be restarted
        // if killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(started[0], 0, 1));
        assertNotNull(HoneywellManager.getInstance());
    }
}

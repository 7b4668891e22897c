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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import backend.TestBackend;

/** J20: the device scanner service. */
@RunWith(AppTestRunner.class)
public class ScannerServiceTest {
    private ServiceController<ScanAppUploaderService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        ReflectionHelpers.setStaticField(HoneywellManager.class, "instance", null);
    }

    @Test
    public void mainScreenStartsTheServiceWhichBringsUpTheHoneywellScannerOnD7800AD() throws Exception {
        SyncTest.newProcess();
        TestBackend.fresh();
        TestLogin.login("INVITE-1");
        ContainersTest.startWorkManager();
        ShadowBuild.setModel("D7800AD");
        ReflectionHelpers.setStaticField(HoneywellManager.class, "instance", null);
        ProductionActivity.currentPackage = null;
        Robolectric.buildActivity(ProductionActivity.class).create();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        TestLogin.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ScanAppUploaderService.class.getName(), started[0].getComponent().getClassName());

        service = Robolectric.buildService(ScanAppUploaderService.class, started[0]).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started[0], 0, 1));
        assertNotNull(HoneywellManager.getInstance());
    }
}

package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkInfo;

import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.database.PackageAdaptor;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.service.workmanager.PackageUploadWorker;
import com.melvetor.mobile.scanapp.service.workmanager.UploadingFlagsResetWorker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import backend.BackendServer;
import backend.TestBackend;

/** Saved packages are uploaded in the background. */
@RunWith(AppTestRunner.class)
public class UploadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer b;
    private PackageAdaptor packages;

    @Before
    public void setUp() throws Exception {
        // The returned server is the one whose received lists the tests read.
        b = TestLogin.loggedInWithWorkManager();
        packages = DatabaseManager.init(app).getPackageAdaptor();
        // saved as the main screen's FinishTask saves it
        MobilePackage p = new MobilePackage();
        p.set_event(CacheManager.getEvent(101, null));
        p.get_packageNumbers().add("PKG0000001");
        p.set_agentId(1);
        p.set_actionCenterId(1);
        p.set_date(new Date());
        p.set_jsonPackageNumbers("[{\"Barcode\":\"PKG0000001\"}]");
        p.set_height("40"); // typed with no length unit chosen: centimetres, as the measurement screens show
        packages.save(p);
    }

    @Test
    public void savedPackageIsSentWithItsBarcodeAndEventThenLeavesTheDatabase() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(PackageUploadWorker.class));
        JSONObject sent = b.received("RegisterEvent").get(0);
        // 101 is the event id set on the package in setUp.
        assertEquals(101, sent.getJSONObject("Event").getLong("Id"));
        assertEquals("PKG0000001", sent.getJSONObject("Event").getJSONObject("PackagesData").getJSONArray("Packages").getJSONObject(0).getString("Barcode"));
        // A count of zero shows the successful upload removed the saved row.
        assertEquals(0, packages.getCount());
    }

    @Test
    public void centimetresReachTheBackEndAsMillimetres() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(PackageUploadWorker.class));
        // Index 1 assumes the height is the second property sent.
        JSONObject height = b.received("RegisterEvent").get(0).getJSONObject("Event").getJSONObject("PackagesData").getJSONArray("Properties").getJSONObject(1);
        assertEquals("HeightMM", height.getString("Key"));
        // 40 cm × 10 = 400 mm, compared with zero tolerance.
        assertEquals(400, height.getDouble("Value"), 0);
    }

    @Test
    public void withTheBackEndDownThePackageStaysQueued() {
        TestBackend.stop();
        // ENQUEUED means the work stays scheduled instead of ending as FAILED.
        assertEquals(WorkInfo.State.ENQUEUED, TestLogin.run(PackageUploadWorker.class));
        // One row left shows the failed attempt kept the package.
        assertEquals(1, packages.getAll(1).size());
    }

    @Test
    public void uploadStuckForFifteenMinutesIsReset() {
        // a run that marked the package as uploading (0) and was killed 15 minutes ago
        DatabaseHelper.Instance(app).getWritableDatabase().execSQL("UPDATE " + PackageAdaptor.TABLE_NAME + " SET " + PackageAdaptor.KEY_PACKAGESTATUS
                + "=0, " + PackageAdaptor.KEY_TIME_STARTED_UPLOADING + "=?", new Object[]{System.currentTimeMillis() - 15 * 60 * 1000});
        // The start time was set 900000 ms (15 × 60 × 1000) ago, an age the reset worker is
        // expected to treat as stuck.
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(UploadingFlagsResetWorker.class));
        // The package is expected to be listed again once its uploading flag is cleared.
        assertEquals(1, packages.getAll(1).size());
    }
}

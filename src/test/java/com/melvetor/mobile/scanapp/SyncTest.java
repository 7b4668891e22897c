package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.ui.views.LanguageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendServer;
import backend.TestBackend;

/** J17: background sync started by the program's start. */
@RunWith(AppTestRunner.class)
public class SyncTest {
    private BackendServer b;

    @Before
    public void setUp() throws Exception {
        b = TestBackend.fresh();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void startEnqueuesTheWorkers() throws Exception {
        TestLogin.login("INVITE-1");
        Robolectric.buildActivity(LanguageActivity.class).setup();
        TestLogin.waitFor(() -> !b.received("DeviceInfo").isEmpty());
        for (String name : new String[]{"PackageUploadWorker", "AppBlockWorker", "UploadingFlagsResetWorker", "AgentUpdateWorker", "SyncManagerWorker"}) {
            List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosForUniqueWork(name).get();
            System.out.println(name + " " + infos);
            assertFalse(name, infos.isEmpty());
        }
    }
}

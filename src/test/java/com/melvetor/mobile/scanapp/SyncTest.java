package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.melvetor.mobile.scanapp.constants.Time;
import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.service.workmanager.SyncManagerWorker;
import com.melvetor.mobile.scanapp.ui.views.LanguageActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;

/** J17: background sync, scheduled by the program's start. */
@RunWith(AppTestRunner.class)
public class SyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer b;

    @Before
    public void setUp() throws Exception {
        newProcess();
        b = TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    /** A new app process on a device with a working network: the singletons an earlier test left are dropped. */
    static void newProcess() {
        for (String field : new String[]{"sDelegatedInstance", "sDefaultInstance"}) ReflectionHelpers.setStaticField(WorkManagerImpl.class, field, null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "_instance", null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Enqueues the worker as the program does (unique work under its name) and returns its state once it has run. */
    static WorkInfo.State run(Class<? extends ListenableWorker> worker) {
        WorkManager.getInstance().enqueueUniqueWork(worker.getSimpleName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(worker).build());
        return finished(worker.getSimpleName());
    }

    /** The state of the unique work of this name once it has finished or is waiting to retry. */
    static WorkInfo.State finished(String name) {
        WorkInfo[] info = new WorkInfo[1];
        TestLogin.waitFor(() -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosForUniqueWork(name).get();
                info[0] = infos.isEmpty() ? null : infos.get(infos.size() - 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return info[0] != null && (info[0].getState().isFinished() || info[0].getState() == WorkInfo.State.ENQUEUED && info[0].getRunAttemptCount() > 0);
        });
        return info[0].getState();
    }

    @Test
    public void startSchedulesTheBackgroundWork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), old = new File(pictures, "ScanApp_1_.jpg");
        pictures.mkdirs();
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - Time.Intervals.DELETE_OLD_PHOTOS - Time.DAY);
        Robolectric.buildActivity(LanguageActivity.class).setup();
        assertEquals(WorkInfo.State.SUCCEEDED, finished("SendDeviceInfoWorker"));
        assertEquals(1, b.received("DeviceInfo").size());
        assertEquals(WorkInfo.State.SUCCEEDED, finished("AppBlockWorker"));
        assertTrue(app.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE).contains("date_modified"));
        for (String name : new String[]{"PackageUploadWorker", "UploadingFlagsResetWorker", "AgentUpdateWorker", "SyncManagerWorker"})
            assertEquals(name, WorkInfo.State.SUCCEEDED, finished(name));
        assertEquals(2, DatabaseManager.init(app).getMessagesAdaptor().getAll().size());
        assertEquals(WorkInfo.State.SUCCEEDED, finished("DeleteOldPhotosWorker"));
        assertFalse(old.exists());
    }

    @Test
    public void syncSendsTheChangedAgentAndKeepsTheIdsTheBackEndGives() throws Exception {
        DatabaseManager db = DatabaseManager.init(app);
        Agent agent = db.getAgentAdaptor().get(1);
        agent.set_name("Alex Courier");
        agent.set_entityState(2);
        db.getAgentAdaptor().add(agent);
        AgentProperty property = new AgentProperty();
        property.set_id(-2);
        property.set_fkAgentId(1);
        property.set_fkCustomPropertyId(802);
        property.set_value("true");
        property.set_entityState(1);
        db.getAgentPropertyAdaptor().add(property);

        ContainersTest.startWorkManager();
        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncManagerWorker.class));

        assertEquals("Alex Courier", b.entity("Agent", 1).getString("Name"));
        assertEquals(0, db.getAgentAdaptor().get(1).get_entityState());
        JSONArray sent = b.entity("Agent", 1).getJSONArray("AgentProperties");
        long id = sent.getJSONObject(sent.length() - 1).getLong("Id");
        AgentProperty stored = db.getAgentPropertyAdaptor().getByAgentIdAndPropertyId(1, 802);
        assertEquals(id, stored.get_id());
        assertEquals(0, stored.get_entityState());
        assertEquals(-1, db.getAgentPropertyAdaptor().get(-2).get_id());
    }
}

/*
 * Tests the background work scheduled by the program's start, and the sync of local agent changes.
 * Each test runs from a new process with a fresh back end and agent INVITE-1 logged in. One test
 * launches the start screen, waits for each named unique work, then checks the back end,
 * preferences, database and an old photo file. The other stores changed records and runs
 * SyncManagerWorker directly. TestLogin.finished counts work as done once it has finished, or once
 * it waits to retry after a first attempt.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import androidx.work.WorkInfo;

import com.melvetor.mobile.scanapp.constants.Time;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentCertification;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.AgentProperty;
import com.melvetor.mobile.scanapp.service.workmanager.SyncManagerWorker;
import com.melvetor.mobile.scanapp.ui.views.LanguageActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import backend.TestBackend;

/** Background sync, scheduled by the program's start. */
@RunWith(AppTestRunner.class)
public class SyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer b;

    @Before
    public void setUp() throws Exception {
        // newProcess drops the WorkManager and database singletons and gives the device a
        // validated internet connection, before the back end is reset and the agent logs in.
        TestLogin.newProcess();
        b = TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    @Test
    public void startSchedulesTheBackgroundWork() throws Exception {
        // Granted before the start, so external storage can be written and cleared.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), old = new File(pictures, "ScanApp_1_.jpg");
        pictures.mkdirs();
        old.createNewFile();
        // The photo is dated one day past the photo cleanup's age limit.
        old.setLastModified(System.currentTimeMillis() - Time.Intervals.DELETE_OLD_PHOTOS - Time.DAY);
        // Launching the start screen is what schedules the work checked below.
        Robolectric.buildActivity(LanguageActivity.class).setup();
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.finished("SendDeviceInfoWorker"));
        assertEquals(1, b.received("DeviceInfo").size());
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.finished("AppBlockWorker"));
        // The block check leaves a modification date in the device details preferences.
        assertTrue(app.getSharedPreferences("deviceDetails", Context.MODE_PRIVATE).contains("date_modified"));
        // Each worker's name is passed as the assertion message, so a failure names the worker.
        for (String name : new String[]{"PackageUploadWorker", "UploadingFlagsResetWorker", "AgentUpdateWorker", "SyncManagerWorker"})
            assertEquals(name, WorkInfo.State.SUCCEEDED, TestLogin.finished(name));
        assertEquals(2, DatabaseManager.init(app).getMessagesAdaptor().getAll().size());
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.finished("DeleteOldPhotosWorker"));
        assertFalse(old.exists());
    }

    @Test
    public void syncSendsTheChangedAgentAndKeepsTheIdsTheBackEndGives() throws Exception {
        DatabaseManager db = DatabaseManager.init(app);
        Agent agent = db.getAgentAdaptor().get(1);
        agent.set_name("Alex Courier");
        // The existing agent gets entity state 2, and the two new records get state 1 with
        // negative ids; the sync must reset each state to 0.
        agent.set_entityState(2);
        db.getAgentAdaptor().add(agent);
        AgentProperty property = new AgentProperty();
        property.set_id(-2);
        property.set_fkAgentId(1);
        property.set_fkCustomPropertyId(802);
        property.set_value("true");
        property.set_entityState(1);
        db.getAgentPropertyAdaptor().add(property);
        AgentCertification certification = new AgentCertification();
        certification.set_id(-3);
        certification.set_fkAgentId(1);
        certification.set_fkCertificationId(704);
        certification.set_value("true");
        certification.set_entityState(1);
        db.getAgentCertificationAdaptor().add(certification);

        TestLogin.startWorkManager();
        // run() enqueues the worker as unique work under its class name and waits for it to
        // finish.
        assertEquals(WorkInfo.State.SUCCEEDED, TestLogin.run(SyncManagerWorker.class));

        // The back end must now hold the new name for agent 1.
        assertEquals("Alex Courier", b.entity("Agent", 1).getString("Name"));
        assertEquals(0, db.getAgentAdaptor().get(1).get_entityState());
        JSONArray sent = b.entity("Agent", 1).getJSONArray("AgentProperties");
        // The last property in the agent stored by the back end is taken as the one just added;
        // the local row must carry the id the back end gave it.
        long id = sent.getJSONObject(sent.length() - 1).getLong("Id");
        AgentProperty stored = db.getAgentPropertyAdaptor().getByAgentIdAndPropertyId(1, 802);
        assertEquals(id, stored.get_id());
        assertEquals(0, stored.get_entityState());
        // A lookup by the old id -2 no longer yields a row with that id; it returns one whose id
        // is -1.
        assertEquals(-1, db.getAgentPropertyAdaptor().get(-2).get_id());
        JSONArray certifications = b.entity("Agent", 1).getJSONArray("AgentCertifications");
        // The new certification comes last in the back end's list, with certification id 704.
        assertEquals(704, certifications.getJSONObject(certifications.length() - 1).getLong("CertificationId"));
        assertEquals(0, db.getAgentCertificationAdaptor().getByAgentAndCertificationId(1, 704).get_entityState());
    }
}

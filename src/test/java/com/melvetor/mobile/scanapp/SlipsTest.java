/*
 * Runs three unrelated checks. Registering an event must send height, width and length as
 * key/value properties. Per-barcode scan times must come back unchanged after the current package
 * is saved and loaded. The notifications worker must record when it ran, under the name that
 * WorkDistributor reads. Each test starts from a fresh back end, and none of them logs in.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.serializers.ProductionSerializer;
import com.melvetor.mobile.scanapp.service.workmanager.ProcessNotificationLogsWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

import backend.BackendServer;
import backend.TestBackend;

/** Plain slips that no other test covers. */
@RunWith(AppTestRunner.class)
public class SlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.fresh();
    }

    @Test
    public void registerEventSendsEachDimension() throws Exception {
        MobilePackage mp = new MobilePackage();
        mp.set_agentId(1);
        mp.set_actionCenterId(1);
        mp.set_event_code(101);
        // The barcodes are given as the JSON list that the request carries.
        mp.set_jsonPackageNumbers("[{\"Barcode\":\"PKG0000001\"}]");
        mp.set_height("11");
        mp.set_width("22");
        mp.set_length("33");
        // The call returns its outcome directly, and it must report success before the request is
        // inspected.
        assertTrue(ActionCenterCallManager.RegisterEvent(context, mp, null, true).is_successful());
        JSONArray properties = backend.received("RegisterEvent").get(0).getJSONObject("Event").getJSONObject("PackagesData").getJSONArray("Properties");
        JSONObject sent = new JSONObject();
        // The properties arrive as a list of Key/Value objects; they are folded into one object so
        // each dimension can be looked up by key.
        for (int i = 0; i < properties.length(); i++)
            sent.put(properties.getJSONObject(i).getString("Key"), properties.getJSONObject(i).getString("Value"));
        // The values are joined so that one assertion shows all three; with 11, 22 and 33 set, the
        // expected text is "11 22 33".
        assertEquals("11 22 33", sent.getString("HeightMM") + " " + sent.getString("WidthMM") + " " + sent.getString("LengthMM"));
    }

    @Test
    public void scanTimesSurviveSaveAndLoad() {
        MobilePackage mp = new MobilePackage();
        // Two barcodes separated by a newline; each then gets its own scan time.
        mp.setNumbers("PKG0000001\nPKG0000002");
        mp.set_scanTime("PKG0000001", 1000L);
        mp.set_scanTime("PKG0000002", 2000L);
        new ProductionSerializer(context).saveCurrentPackageToSettings(mp);
        // A second serializer instance loads what the first one saved, and the scan-time JSON must
        // match exactly.
        assertEquals(mp.get_scanTimeJSON(), new ProductionSerializer(context).loadCurrentPackageFromSettings().get_scanTimeJSON());
    }

    @Test
    public void notificationsRunIsLoggedWhereWorkDistributorReadsIt() {
        // The parameters are built by hand with no input and no tags, and doWork is called
        // directly on the test's thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertTrue(new ProcessNotificationLogsWorker(context, parameters).doWork() instanceof ListenableWorker.Result.Success);
        // Milliseconds between the logged time and now; the limit of 180000 ms allows a
        // three-minute window.
        long sinceLogged = System.currentTimeMillis() - AcUtils.GetLoggedTime(context, WorkDistributor.Workers.NotificationsWorker.name());
        assertTrue(sinceLogged < 180000L);
    }
}

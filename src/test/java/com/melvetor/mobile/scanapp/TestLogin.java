package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.database.DatabaseHelper;
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;
import com.melvetor.mobile.scanapp.service.AcLocationManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.AllAvailableFragment;
import com.melvetor.mobile.scanapp.ui.views.AssignedToMeFragment;
import com.melvetor.mobile.scanapp.ui.views.CommentsActivity;
import com.melvetor.mobile.scanapp.ui.views.ContainerContentActivity;
import com.melvetor.mobile.scanapp.ui.views.ContainersActivity;
import com.melvetor.mobile.scanapp.ui.views.LoginActivity;
import com.melvetor.mobile.scanapp.ui.views.SelectSubEventsActivity;
import com.melvetor.mobile.scanapp.ui.views.SignatureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Shared test steps: logging in through the app's login screen, and waiting for background work. */
public final class TestLogin {

    /** Logs the agent with this invite key in through LoginActivity against the running stand-in. */
    public static LoginActivity login(String inviteKey) {
        freshProcess();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etInviteKey)).setText(inviteKey);
        activity.findViewById(R.id.bLogin).performClick();
        waitFor(() -> activity.isFinishing());
        return activity;
    }

    public static boolean loggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("login_succeed", false);
    }

    /** Runs the main looper until the condition holds (background threads get time in between); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Statics outlive a test in Robolectric's sandbox: the database, event cache, sub-event choice and main-screen
     * package of an earlier test are dropped here, as a new process starts without them.
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "_context", null);
        CacheManager._eventsList = new ArrayList<>();
        ReflectionHelpers.setStaticField(CacheManager.class, "_builtAt", 0L);
        ReflectionHelpers.setStaticField(SelectedSubEventsJSONSerializer.class, "selectedSubEvents", null);
        ProductionActivity.currentPackage = null;
        ProductionActivity.containerModeActive = false;
    }

    public static ActivityController<ProductionActivity> mainScreen() {
        return Robolectric.buildActivity(ProductionActivity.class).setup();
    }

    /** Agent INVITE-1 logged in and the main screen opened with no package or container mode left over. */
    public static ProductionActivity loggedInMainScreen() {
        login("INVITE-1");
        ProductionActivity.currentPackage = null;
        ProductionActivity.containerModeActive = false;
        return mainScreen().get();
    }

    /** A new process, a fresh stand-in, agent INVITE-1 logged in and WorkManager started. */
    public static BackendServer loggedInWithWorkManager() throws Exception {
        newProcess();
        BackendServer backend = TestBackend.fresh();
        login("INVITE-1");
        startWorkManager();
        return backend;
    }

    /** Opens the screen that `from` started last, which must be a `type`. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Returns to `to` from the finished `child` it started for `requestCode` as Android does: restart, the result, resume. */
    public static void back(ActivityController<? extends Activity> to, int requestCode, Activity child) {
        back(to, requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static void back(ActivityController<? extends Activity> to, int requestCode, int resultCode, Intent result) {
        to.pause().stop().restart();
        shadowOf(to.get()).callOnActivityResult(requestCode, resultCode, result);
        to.resume();
    }

    /** Taps a child of the main screen's drawer (groups collapsed) and returns what it started for a result. */
    public static IntentForResult drawer(Activity main, int group, int child) {
        ExpandableListView drawer = main.findViewById(R.id.elvDrawer);
        drawer.expandGroup(group);
        drawer.performItemClick(null, group + 1 + child, 0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Opens Containers from the drawer (request 1133) and waits for the first page of both tabs. */
    public static ContainersActivity containers(Activity main) {
        IntentForResult open = drawer(main, 0, 0);
        assertEquals(ApplicationSettings.SELECT_CONTAINER_REQUEST_CODE, open.requestCode);
        ContainersActivity screen = Robolectric.buildActivity(ContainersActivity.class, open.intent).setup().get();
        ListView all = list(screen, AllAvailableFragment.class, R.id.lvContainers);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);
        return screen;
    }

    /** Opens the content of one of the agent's containers and waits for it. */
    public static ContainerContentActivity content(ContainersActivity screen, String tag) {
        ListView mine = list(screen, AssignedToMeFragment.class, R.id.lvContainers);
        mine.getAdapter().getView(tags(mine).indexOf(tag), null, mine).findViewById(R.id.ibOpenContent).performClick();
        ContainerContentActivity content = Robolectric.buildActivity(ContainerContentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView shipments = content.findViewById(R.id.lvShipments);
        waitFor(() -> shipments.getAdapter().getCount() > 0);
        return content;
    }

    /** Waits for the app to start the given screen and returns its Intent (other starts are passed over). */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts WorkManager as the app's start does, so finished packages are uploaded. */
    public static void startWorkManager() {
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f.getView().findViewById(id);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    public static List<String> tags(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(((Container) list.getAdapter().getItem(i)).get_tag());
        return out;
    }

    /** A new app process on a device with a working network: the singletons an earlier test left are dropped. */
    public static void newProcess() {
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
    public static WorkInfo.State run(Class<? extends ListenableWorker> worker) {
        WorkManager.getInstance().enqueueUniqueWork(worker.getSimpleName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(worker).build());
        return finished(worker.getSimpleName());
    }

    /** The state of the unique work of this name once it has finished or is waiting to retry. */
    public static WorkInfo.State finished(String name) {
        WorkInfo[] info = new WorkInfo[1];
        waitFor(() -> {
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

    /**
     * Starts the location service as the app does (location allowed and on, agent logged in) and lets the
     * host's location provider deliver a fix to it.
     */
    public static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        AcLocationManager.lastKnownLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startWorkManager();
        AcUtils.executeAcLocationManager(app);
        Intent service;
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(AcLocationManager.class.getName()));
        Robolectric.buildService(AcLocationManager.class, service).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        waitFor(() -> AcLocationManager.lastKnownLocation != null && AcLocationManager.lastKnownLocation.getLatitude() == latitude);
    }

    /** The event with this code chosen on the event screen, as it returns it. */
    public static void chooseEvent(ActivityController<ProductionActivity> main, int code) {
        back(main, ApplicationSettings.SELECT_EVENT_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("EVENT_CODE", code));
    }

    /** Taps the event on the event screen, then its arrow: the screen of its sub-events. */
    public static ActivityController<SelectSubEventsActivity> subEvents(Activity events, String name) {
        ListView list = events.findViewById(R.id.lvEvents);
        int position = position(list, name);
        list.performItemClick(null, position, 0);
        row(list, name).findViewById(R.id.ibNext).performClick();
        return next(events, SelectSubEventsActivity.class);
    }

    public static View row(ListView list, String name) {
        return list.getAdapter().getView(position(list, name), null, list);
    }

    /** The row of the event or sub-event with this name. */
    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (name.equals(item instanceof MobileEvent ? ((MobileEvent) item).get_name() : ((MobileSubEvent) item).get_description()))
                return i;
        }
        throw new AssertionError(name + " not listed");
    }

    public static void type(Activity main, String barcode) {
        EditText etBarcode = main.findViewById(R.id.etBarcode);
        etBarcode.setText(barcode);
        etBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    public static void comment(ActivityController<ProductionActivity> main, String text) {
        main.get().findViewById(R.id.bComments).performClick();
        CommentsActivity comments = next(main.get(), CommentsActivity.class).get();
        ((EditText) comments.findViewById(R.id.COMMENTS_TEXT)).setText(text);
        comments.onBackPressed();
        back(main, ApplicationSettings.COMMENTS_ACTIVITY_REQUEST_CODE, comments);
    }

    /** A stroke drawn on the signature pad and the signer's name entered. */
    public static void sign(ActivityController<ProductionActivity> main, String name) {
        main.get().findViewById(R.id.bSignature).performClick();
        SignatureActivity signature = next(main.get(), SignatureActivity.class).get();
        View pad = signature.findViewById(R.id.SIGNATURE_VIEW);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 20 + 60 * i, 20 + 30 * i, 0));
        ((EditText) signature.findViewById(R.id.SIGNATURE_NAME_EDIT)).setText(name);
        signature.findViewById(R.id.bDone).performClick();
        back(main, ApplicationSettings.CAPTURE_SIGNATURE_ACTIVITY_REQUEST_CODE, signature);
    }

    /** A camera preview frame (NV21) showing a Code 128 barcode, black on white. */
    public static byte[] frame(String text, Camera.Size size) {
        int width = size.width, height = size.height;
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = (byte) (y >= height / 4 && y < height / 4 + code.getHeight() && x < code.getWidth()
                        && code.get(x, y - height / 4) ? 0 : 255);
        return frame;
    }
}

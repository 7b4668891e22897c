/*
 * Runs the package extras from the main screen of a logged-in app: measurements, comment,
 * signature and a camera photo are each entered through their own screen. Each result goes back to
 * the main screen through TestLogin.back, and the test then checks
 * ProductionActivity.currentPackage and the summary list. For the photo, the test writes a real
 * JPEG to the file that the camera intent names. A second test checks that CommentsActivity keeps
 * unsaved text when it is recreated.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.views.CommentsActivity;
import com.melvetor.mobile.scanapp.ui.views.MeasurementsActivity;
import com.melvetor.mobile.scanapp.ui.views.SummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.TestBackend;
import melvetor.mobile.scanapp.app.R;

/** Measurements, signature, comment and photo of the package, entered from the main screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PackageExtrasTest {

    @Before
    public void setUp() throws Exception {
        // Only the backend is reset here; each test builds its own main screen.
        TestBackend.fresh();
        TestLogin.login("INVITE-1");
    }

    @Test
    public void measurementsSignatureCommentAndPhotoGoIntoThePackageAndShowOnTheSummary() throws Exception {
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        main.get().findViewById(R.id.bMeasurements).performClick();
        MeasurementsActivity measurements = TestLogin.next(main.get(), MeasurementsActivity.class).get();
        int[] fields = {R.id.MEASUREMENTS_WEIGHT, R.id.MEASUREMENTS_HEIGHT, R.id.MEASUREMENTS_WIDTH, R.id.MEASUREMENTS_LENGTH};
        // The weight is typed with two dots; the assertions expect it to be stored as 2.51.
        String[] values = {"2.5.1", "10", "20", "30"};
        for (int i = 0; i < 4; i++) ((EditText) measurements.findViewById(fields[i])).setText(values[i]);
        // Back packs the fields into the result, and TestLogin.back hands that result to the main
        // screen under the measurements request code.
        measurements.onBackPressed();
        TestLogin.back(main, ApplicationSettings.MEASUREMENTS_ACTIVITY_REQUEST_CODE, measurements);

        TestLogin.comment(main, "Left at reception");
        TestLogin.sign(main, "Kari Nordmann");

        Application app = RuntimeEnvironment.getApplication();
        // With the permissions and the camera feature present, the next activity started by
        // bPicture is expected to be the capture intent itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with storage, Pictures in it
        // The public directory is pointed at the storage root, so the photo's path resolves
        // against that root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        main.get().findViewById(R.id.bPicture).performClick();
        IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // in the app's "external_files" root
        // Removing the provider's external_files segment from the URI path leaves a path relative
        // to the external storage root, and a small JPEG written there makes the returned photo a
        // real file.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().replace("/external_files/", "")))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, so the photo can only be found through the file the app named.
        TestLogin.back(main, camera.requestCode, Activity.RESULT_OK, null);

        MobilePackage p = ProductionActivity.currentPackage;
        assertEquals("2.51", p.get_weight());
        assertEquals("Left at reception", p.get_comments());
        assertEquals("Kari Nordmann", p.get_signature().get_name());
        // Checks only that some signature image bytes were stored.
        assertTrue(p.get_signature().get_image().length > 0);
        assertTrue(p.get_image().endsWith(".jpg"));

        main.get().findViewById(R.id.bThree).performClick();
        SummaryActivity summary = TestLogin.next(main.get(), SummaryActivity.class).get();
        ListView rows = summary.findViewById(R.id.lvSummary);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            SummaryActivity.SummaryScreenItem item = (SummaryActivity.SummaryScreenItem) rows.getAdapter().getItem(i);
            // Label and value are joined with | so each row can be matched as one string; a row
            // with no value ends in |.
            shown.add(item.get_text1() + "|" + item.get_value());
        }
        // Weight and length show with their units, while the comment, picture and signature rows
        // carry no value text.
        for (String row : new String[]{"Weight|2.51 g", "Length|30 cm", "Left at reception|", "Picture|", "Signature|"})
            assertTrue(shown + " lacks " + row, shown.contains(row));

        // The second icon of the picture row opens the preview dialog.
        rows.getAdapter().getView(shown.indexOf("Picture|"), null, rows).findViewById(R.id.ivIcon2).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // Polls until the preview's image view is visible.
        TestLogin.waitFor(() -> preview.findViewById(R.id.ivPicturePreview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentBeingEditedSurvivesTurningTheScreen() {
        ActivityController<ProductionActivity> main = TestLogin.mainScreen();
        TestLogin.comment(main, "Fragile");
        main.get().findViewById(R.id.bComments).performClick();
        ActivityController<CommentsActivity> comments = TestLogin.next(main.get(), CommentsActivity.class);
        ((EditText) comments.get().findViewById(R.id.COMMENTS_TEXT)).setText("Fragile, keep dry");
        // recreate() goes through save, destroy and create as on a rotation, so the edited text
        // must come back from saved state and not from the comment saved earlier.
        comments.recreate();
        assertEquals("Fragile, keep dry", ((EditText) comments.get().findViewById(R.id.COMMENTS_TEXT)).getText().toString());
    }
}

/*
 * Base activity that shows in-app notifications while it is in the foreground. The constructor
 * builds a receiver for five broadcast actions: dialog, toast, vibration, sound and banner.
 * onResume registers it and onPause unregisters it, so broadcasts arriving while paused are not
 * handled. A banner is a BannerFragment placed in a new frame with a fixed id inside a container
 * view. A countdown removes it after five seconds unless a click already removed it and opened the
 * message screen. onStart and onStop report lifecycle changes to the New Relic state monitor.
 */
package com.melvetor.mobile.scanapp.engine.entities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.BannerFragment;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.tracing.Trace;

import melvetor.mobile.scanapp.app.R;

public class ESActivity extends AppCompatActivity implements TraceFieldInterface {

    /**
     * Stored by _nr_setTrace as required by TraceFieldInterface.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    protected BroadcastReceiver Toaster;
    /**
     * Static, so it is shared by every instance. It is reset to false by each new banner, set by a
     * click, and read by the pending timer.
     */
    static boolean clickedBanner;
    /**
     * Used both as the id of each banner frame and to look that frame up again for removal.
     */
    static int fragmentLayoutID = 1001;
    /**
     * Static reference to the container the last banner was added to; both the timer and a click
     * remove the frame from it.
     */
    private static ViewGroup fragmentViewGroup;

    public ESActivity() {
        // Built in the constructor so the field is non-null before the first onResume registers
        // it.
        Toaster = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                try {
                    // Each action is tested with its own if, so exactly one branch matches; a null
                    // intent or action is ignored. Any exception is caught below and only printed.
                    if (intent != null && intent.getAction() != null) {

                        if (intent.getAction().equals("DIALOG_NOTIFICATION")) {
                            // A missing or empty message shows no dialog.
                            if (intent.getStringExtra("DIALOG_NOTIFICATION") != null && !intent.getStringExtra("DIALOG_NOTIFICATION").equals("")) {
                                AlertDialog.Builder _builder = AcUtils.initAlertDialogBuilder(context);
                                //Set alert dialog message
                                _builder.setMessage(intent.getStringExtra("DIALOG_NOTIFICATION"));
                                //Set alert dialog button ok click listener
                                _builder.setPositiveButton(LanguageManager.getString(context, "button_text_ok"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                //Build alert dialog
                                AlertDialog alertDialog = _builder.create();
                                //Show alert dialog
                                alertDialog.show();
                            }
                        }
                        if (intent.getAction().equals("TOAST_NOTIFICATION")) {

                            if (intent.getStringExtra("TOAST_NOTIFICATION") != null && !intent.getStringExtra("TOAST_NOTIFICATION").equals("")) {
                                String toMessage = intent.getStringExtra("TOAST_NOTIFICATION");
                                Toast.makeText(context, toMessage, Toast.LENGTH_LONG).show();
                            }

                        }
                        if (intent.getAction().equals("VIBRATION_NOTIFICATION")) {
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            // Vibrate for 300 milliseconds
                            v.vibrate(300);
                        }
                        if (intent.getAction().equals("SOUND_ALERT_NOTIFICATION")) {
                            // A separate try so a ringtone failure is printed without reaching the
                            // outer handler.
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context, notification);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (intent.getAction().equals("DISPLAY_BANNER")) {

                            if (intent.getStringExtra("DISPLAY_BANNER") != null && !intent.getStringExtra("DISPLAY_BANNER").equals("")) {
                                // Passes the enclosing activity, because enableBannerFragment
                                // casts its context to ESActivity.
                                enableBannerFragment(ESActivity.this, intent.getStringExtra("DISPLAY_BANNER"));
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These actions must match the names tested in onReceive; an action left out here never
        // reaches the receiver.
        IntentFilter iff = new IntentFilter();
        iff.addAction("TOAST_NOTIFICATION");
        iff.addAction("VIBRATION_NOTIFICATION");
        iff.addAction("SOUND_ALERT_NOTIFICATION");
        iff.addAction("DIALOG_NOTIFICATION");
        iff.addAction("DISPLAY_BANNER");
        ContextCompat.registerReceiver(this, Toaster, iff, ContextCompat.RECEIVER_NOT_EXPORTED);// Registers for messages broadcast within the app
        ThemeManager.RecolorToolbar(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so that case is printed instead of crashing onPause.
            unregisterReceiver(Toaster);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * The context must be an ESActivity or the cast throws. The banner goes into the rlProduction
     * view when this layout has one; otherwise it goes into the first child of the content view.
     */
    public void enableBannerFragment(final Context _context, String _message) {
        clickedBanner = false;
        ESActivity activity = (ESActivity) _context;

        if (activity.findViewById(R.id.rlProduction) != null) {
            fragmentViewGroup = (ViewGroup) activity.findViewById(R.id.rlProduction);
        } else {
            //get ViewGroup for fragment container
            View viewFragment = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            fragmentViewGroup = (ViewGroup) viewFragment;
        }

        FrameLayout frameLayout = new FrameLayout(_context);
        frameLayout.setId(fragmentLayoutID);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Replaces MATCH_PARENT with the decor view's current pixel width.
        params.width = activity.getWindow().getDecorView().getWidth();
        frameLayout.setLayoutParams(params);

        BannerFragment fragment = new BannerFragment();

        // The frame is attached before the transaction so the container id exists in the hierarchy
        // when the fragment is added.
        fragmentViewGroup.addView(frameLayout);
        Bundle bundleBanner = new Bundle();
        bundleBanner.putString("text", _message);
        fragment.setArguments(bundleBanner);

        // The message reaches BannerFragment as the "text" argument; commit schedules the add
        // rather than running it immediately.
        activity.getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

        // Hide the banner after 5 seconds unless it was clicked
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Runs once, 5000 ms after start; the 1000 ms ticks do nothing.
            @Override
            public void onFinish() {
                // When clicked is true, setClickedBanner has already removed the frame, so the
                // timer leaves it alone.
                if (!clickedBanner) {
                    try {
                        ViewGroup mainParent = (FrameLayout) ((ESActivity) _context).findViewById(fragmentLayoutID);
                        fragmentViewGroup.removeView(mainParent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Removes the banner frame, then sets the flag so the pending timer skips its removal, then
     * opens the message screen.
     */
    public void setClickedBanner(View v) {
        View mainParent = findViewById(fragmentLayoutID);
        fragmentViewGroup.removeView(mainParent);
        clickedBanner = true;
        handleMessageActivityIntent();
    }

    /**
     * Subclasses can override this to change what a banner click opens.
     */
    protected void handleMessageActivityIntent() {
        startMessageActivity(this);
    }

    /**
     * Opens ProductionActivity with StartActivity set to "MessagesActivity". CLEAR_TOP reuses an
     * existing ProductionActivity in the task and closes the activities above it.
     */
    public static void startMessageActivity(Context context) {
        Intent newIntent = new Intent(context, ProductionActivity.class);
        newIntent.putExtra("StartActivity", "MessagesActivity");
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(newIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so every started activity is later reported
        // stopped.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}

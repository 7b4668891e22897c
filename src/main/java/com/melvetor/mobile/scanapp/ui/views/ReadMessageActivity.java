/*
 * Shows the body of one stored message, found by the id in EXTRA_MESSAGE_ID, and marks it read the
 * first time it is opened. Marking it read updates its status and timestamps and saves it through
 * the messages adaptor. It also enqueues a SendMessageStatusWorker that runs once the device is
 * connected. The static active flag is true only while the screen is resumed.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.workmanager.SendMessageStatusWorker;
import com.melvetor.mobile.scanapp.service.workmanager.WorkDistributor;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

public class ReadMessageActivity extends ESActivity
{
    /**
     * Placeholder used when no valid id arrives, so the id check below always has an object to
     * test.
     */
    private Message message = new Message();

    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_read_message);
        TextView tvBody = findViewById(R.id.tvMessageText);
        // Lets the text view scroll a long body by itself.
        tvBody.setMovementMethod(new ScrollingMovementMethod());

        if(getIntent().hasExtra(MessagesActivity.EXTRA_MESSAGE_ID))
        {
            // A missing extra or an id of -1 leaves the placeholder message in place; which branch
            // follows then depends on its id.
            long messageId = getIntent().getLongExtra(MessagesActivity.EXTRA_MESSAGE_ID, -1L);
            if(messageId != -1L)
            {
                message = DatabaseManager.init(this).getMessagesAdaptor().get(messageId);
            }
        }

        if(message.get_id() > -1)
        {
            tvBody.setText(message.get_body());

            // Messages that are already read are only displayed: nothing is saved and no worker is
            // queued, so reopening a message does not resend its status.
            if(message.get_status() != MessagesActivity.STATUS_READ)
            {
                message.set_status(MessagesActivity.STATUS_READ);
                // dateRead and dateStatusChanged come from separate clock reads and can differ by
                // a few milliseconds.
                message.set_dateRead(System.currentTimeMillis());
                // mark the entity as modified
                message.set_entityState(2);
                message.set_dateStatusChanged(System.currentTimeMillis());

                try
                {
                    // A failed save is only logged; the worker below is still queued.
                    DatabaseManager.Instance().getMessagesAdaptor().add(message);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // try post message read
                OneTimeWorkRequest messageStatusWorker = new OneTimeWorkRequest.Builder(SendMessageStatusWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build();
                // Unique work with REPLACE: a still-pending request under the same name is
                // cancelled and replaced, so at most one status worker of this name waits at a
                // time.
                WorkManager.getInstance().enqueueUniqueWork(WorkDistributor.Workers.SendMessageStatusWorker.name(), ExistingWorkPolicy.REPLACE, messageStatusWorker);
            }
        }
        else
        {
            tvBody.setText(LanguageManager.getString(this, "no_data_found"));
        }
    }

    private void enableToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");

            TextView tvTitle = findViewById(R.id.tvToolBarTitle);
            tvTitle.setText(LanguageManager.getString(this, "title_message"));
            ThemeManager.RecolorTextView(this, tvTitle);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        active = true;

        // The toolbar is set up on every resume rather than once in onCreate.
        enableToolbar();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        active = false;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

/*
 * Shows the locally stored messages in a list split into a "today" group and a "previous" group,
 * and keeps that list in step with downloads. onCreate may start a RefreshMessages download.
 * onResume rebuilds the list from the database through populateListView and sortMessages, and
 * restores the scroll position that onPause saved. While push notifications are enabled in
 * preferences, a receiver is registered in onResume and removed in onPause; it listens for refresh
 * broadcasts and offers to restart the screen. The static active flag lets other code see whether
 * this screen is in the foreground.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Utils;
import com.melvetor.mobile.scanapp.service.RefreshMessages;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.MessagesListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MessagesActivity extends ESActivity
{

    /**
     * Age limit passed to cleanUpOldData each time the list is rebuilt, so expiry is applied on
     * every resume.
     */
    private final int expiry_in_days = 5;

    /**
     * True only between onResume and onPause. Because it is static, it is shared by all instances
     * and can be read without a reference to the activity.
     */
    public static boolean active = false;

    /**
     * Defaults to true, so a plain launch downloads; only an explicit should_refresh_data extra
     * can turn it off.
     */
    private boolean shouldRefreshData = true;

    private ListView lvMessages;

    /**
     * Passed as the starting id to every RefreshMessages run; nothing in this class assigns it, so
     * it stays 0.
     */
    private long lastMessageId = 0L;
    /**
     * index and top hold the first visible row and its pixel offset; onPause saves them and
     * onResume restores them.
     */
    private int index = 0;
    private int top = 0;
    /**
     * Tracks whether RefreshUnderlyingData is registered, so onPause only unregisters what
     * onResume registered; unregistering a receiver that is not registered throws.
     */
    private boolean registeredReceiver = false;

    ArrayList<Message> numberOfMessages = new ArrayList<>();

    private AlertDialog dialog;


    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final int PENDING_DELIVERY = 0;
    public static final int STATUS_DELIVERED = 1;
    public static final int STATUS_READ = 2;

    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before the request decision below, because it may replace the default
        // shouldRefreshData.
        getShouldRefreshData();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean getAllMessages = sharedPref.getBoolean("should_get_all_messages", false);

        try
        {
            numberOfMessages = DatabaseManager.init(this).getMessagesAdaptor().getAll();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        boolean hasNetworkAccess = Utils.isNetworkAvailable(this);

        boolean shouldRequestMessages = false;
        // Either flag is enough: an intent asking for a refresh, or the stored
        // should_get_all_messages preference, which is also forwarded to the task.
        if(shouldRefreshData || getAllMessages)
        {
            shouldRequestMessages = true;
        }

        // The layout is set here, before the task starts, because onResume relies on lvMessages
        // and tvError being found in this method.
        setContentView(R.layout.view_messages);
        lvMessages = findViewById(R.id.lvMessages);
        tvError = findViewById(R.id.tvError);

        // Without network nothing is requested, and the list still shows what is stored locally.
        if(hasNetworkAccess && shouldRequestMessages)
        {
            // Run async task to download messages
            RefreshMessages refreshMessages = new RefreshMessages(this, lastMessageId, getAllMessages);
            refreshMessages.execute();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean pushNotificationsActive = sharedPref.getBoolean("push_notifications_active", false);

        // The list is rebuilt from the database on every resume, so messages saved while the
        // screen was paused appear without a restart.
        populateListView();

        // Restores the position saved in onPause; on the first resume both values are 0, which is
        // the top of the list.
        lvMessages.setSelectionFromTop(index, top);

        enableToolbar();

        // The receiver is registered only while push notifications are enabled; otherwise refresh
        // broadcasts are ignored on this screen.
        if(pushNotificationsActive)
        {
            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction("REFRESH_ACTIVITY");
                registerReceiver(RefreshUnderlyingData, filter);
                // Set only after registerReceiver succeeds, so a failed registration is never
                // unregistered later.
                registeredReceiver = true;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        active = true;
    }

    /**
     * Leaves shouldRefreshData unchanged when the extra is absent; when it is present its value
     * wins, and an unreadable value reads as false.
     */
    private void getShouldRefreshData()
    {
        if(getIntent().getExtras() != null && getIntent().hasExtra("should_refresh_data"))
        {
            shouldRefreshData = getIntent().getBooleanExtra("should_refresh_data", false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            if(lvMessages != null)
            {
                // The offset is measured from the padding edge. If row 7 is first and scrolled 30
                // px above the padding top, index is 7 and top is -30, which setSelectionFromTop
                // reproduces.
                index = lvMessages.getFirstVisiblePosition();
                View v = lvMessages.getChildAt(0);
                top = (v == null) ? 0 : (v.getTop() - lvMessages.getPaddingTop());
            }

            if(registeredReceiver)
            {
                // Cleared before the call, so even if unregistering throws, the next onPause does
                // not try again.
                registeredReceiver = false;
                unregisterReceiver(RefreshUnderlyingData);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        active = false;
    }

    /**
     * Broadcast receiver that offers to reload the activity when messages were refreshed
     */
    private BroadcastReceiver RefreshUnderlyingData = new BroadcastReceiver()
    {
        // Reacts only to REFRESH_ACTIVITY broadcasts whose string list extra contains "Message";
        // other kinds of refresh are ignored.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent != null && intent.getAction() != null && (intent.getAction().equals("REFRESH_ACTIVITY")))
                {
                    if (intent.getStringArrayListExtra("REFRESH_ACTIVITY") != null && intent.getStringArrayListExtra("REFRESH_ACTIVITY").size() > 0 && intent.getStringArrayListExtra("REFRESH_ACTIVITY").contains("Message"))
                    {
                        AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(context);
                        builder.setMessage(LanguageManager.getString(MessagesActivity.this, "activity_refresh_message"));
                        builder.setPositiveButton(LanguageManager.getString(MessagesActivity.this, "button_text_ok"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The relaunched screen reads fresh data from the database instead
                                // of downloading again, which would send another broadcast and
                                // prompt once more.
                                Intent i = new Intent(MessagesActivity.this, MessagesActivity.class);
                                i.putExtra("should_refresh_data", false); // prevent looping behaviour
                                // finish, startActivity and the two zero transitions swap the old
                                // instance for the new one without an animation.
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                dialog.dismiss();
                            }
                        });
                        // One dialog is built per activity and reused by later broadcasts; the
                        // isShowing check keeps a second copy from stacking on screen.
                        if(dialog == null)
                        {
                            dialog = builder.create();
                            // Not cancelable, so the only way out is the OK button, which restarts
                            // the screen.
                            dialog.setCancelable(false);
                        }
                        if (!dialog.isShowing())
                        {
                            dialog.show();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    private void populateListView()
    {
        // Old messages are purged before reading, so expired ones never reach the list.
        DatabaseManager.init(this).getMessagesAdaptor().cleanUpOldData(expiry_in_days);
        ArrayList<Message> messages = DatabaseManager.init(this).getMessagesAdaptor().getAll();
        ArrayList<MessagesScreenItem> data = new ArrayList<>();
        sortMessages(data, messages);
        final MessagesListAdapter adapter = new MessagesListAdapter(this, data);
        lvMessages.setAdapter(adapter);

        // Headers are added only together with a message, so an empty list means no message passed
        // the filters in sortMessages.
        if(data.size() == 0)
        {
            tvError.setText(LanguageManager.getString(this, "no_message"));
            tvError.setVisibility(View.VISIBLE);
        }
        else
        {
            tvError.setVisibility(View.GONE);
        }
    }

    /**
     * Each header is added at most once, right before the first message on its side. Grouping
     * therefore depends on the order getAll returns. Year and day of year are compared.
     */
    private void sortMessages(ArrayList<MessagesScreenItem> data, ArrayList<Message> messages)
    {
        Calendar today = Calendar.getInstance();
        ArrayList<Connection> followedConnections = DatabaseManager.init(this).getConnectionAdaptor().getAll();

        boolean todayAdded = false;
        boolean previousAdded = false;

        for (com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message message : messages)
        {
            // A message is listed only if it is not deleted, its id is not -1, and
            // shouldShowMessage accepts it for the followed connections.
            if(!message.is_deleted() && message.get_id() != -1 && shouldShowMessage(message, followedConnections))
            {
                Calendar messageDate = Calendar.getInstance();
                messageDate.setTimeInMillis(message.get_dateCreated());
                // Compares calendar days in the default time zone, not a 24-hour window: at 00:10
                // today, a message from 23:50 yesterday counts as previous.
                boolean isToday = today.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == messageDate.get(Calendar.DAY_OF_YEAR);
                // Example: stored order today A, yesterday B, today C gives Today header, A,
                // Previous header, B, C. C stays under Previous because each header appears only
                // once.
                if(!todayAdded && isToday)
                {
                    todayAdded = true;
                    data.add(new MessagesScreenItem(MessagesScreenItemType.TRANSPARENT_HEADER, LanguageManager.getString(this, "msg_today")));
                }
                else if(!previousAdded && !isToday)
                {
                    previousAdded = true;
                    data.add(new MessagesScreenItem(MessagesScreenItemType.TRANSPARENT_HEADER, LanguageManager.getString(this, "msg_previous")));
                }
                data.add(new MessagesScreenItem(MessagesScreenItemType.MESSAGE, message));
            }
        }
    }

    /**
     * Returns false when no connection shares the message's action center id, including when the
     * list is empty; otherwise the first match decides.
     */
    public static boolean shouldShowMessage(com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message message, ArrayList<Connection> followedConnections)
    {
        boolean showMessage = false;
        for(Connection connection : followedConnections)
        {
            // Only the first connection of the message's action center decides
            if(message.get_fkActionCenterId() == connection.get_fkActionCenterId())
            {
                // A matching connection hides the message only when its status is 2.
                showMessage = connection.get_status() != 2;
                break;
            }
        }
        return showMessage;
    }

    /**
     * Item type codes stored in MessagesScreenItem and handed to MessagesListAdapter along with
     * the data.
     */
    public class MessagesScreenItemType
    {
        public static final int MESSAGE = 1;
        public static final int TRANSPARENT_HEADER = 2;
    }

    /**
     * One row of the list. MESSAGE rows carry a Message and keep the empty text; header rows carry
     * text and a null message. As an inner class, each instance holds a reference to the activity.
     */
    public class MessagesScreenItem
    {
        private int _type = 0;
        private com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message _message;
        private String _text = "";

        public MessagesScreenItem(int type, com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message message)
        {
            _type = type;
            _message = message;
        }

        public MessagesScreenItem(int type, String text)
        {
            _type = type;
            _text = text;
        }

        public int get_type()
        {
            return _type;
        }

        public void set_type(int _type)
        {
            this._type = _type;
        }

        public String get_text()
        {
            return _text;
        }

        public void set_text(String _text)
        {
            this._text = _text;
        }

        public com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message get_message()
        {
            return _message;
        }

        public void set_message(com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message _message)
        {
            this._message = _message;
        }
    }

    /**
     * Called on every resume, so the support action bar and the refresh button are set up again
     * each time.
     */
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
            tvTitle.setText(LanguageManager.getString(this, "title_messages"));
            ThemeManager.RecolorTextView(this, tvTitle);

            ImageButton ibRefresh = findViewById(R.id.ibToolbarItemRight);
            ibRefresh.setImageDrawable((ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_refresh)));
            ibRefresh.setVisibility(View.VISIBLE);

            ibRefresh.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Refresh the list
                    if (Utils.isNetworkAvailable(MessagesActivity.this))
                    {
                        // A manual refresh always passes false for the download-all flag, whatever
                        // the stored preference says.
                        RefreshMessages refreshMessages = new RefreshMessages(MessagesActivity.this, lastMessageId, false);
                        refreshMessages.execute();
                    }
                    else
                    {
                        Toast.makeText(MessagesActivity.this, LanguageManager.getString(MessagesActivity.this, "no_internet"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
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

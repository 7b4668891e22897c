/*
 * Edit text that tracks at most one watcher added through addTextChangedListener. Adding a new
 * watcher first detaches the tracked one, and the no-argument remove detaches it if one is set, so
 * repeated adds never stack watchers.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.melvetor.mobile.scanapp.ui.AcEditText;

public class SubEventEditText extends AcEditText {

    /**
     * Watcher most recently added here; null when none is attached or it was removed.
     */
    private TextWatcher textWatcher = null;

    public SubEventEditText(Context context) {
        super(context);
    }

    public SubEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {

        // Old watcher is detached from the view before the new one is stored, so only one fires
        // per text change.
        if (this.textWatcher != null) {
            removeTextChangedListener();
        }
        this.textWatcher = textWatcher;
        super.addTextChangedListener(textWatcher);
    }

    /**
     * Removing the tracked watcher clears it, so a later add does not try to remove it again.
     */
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        // Removing some other watcher leaves the tracked one in place.
        if (watcher == this.textWatcher)
            this.textWatcher = null;
    }

    public void removeTextChangedListener() {

        // Does nothing when no watcher is tracked.
        if (this.textWatcher == null)
            return;

        removeTextChangedListener(this.textWatcher);
    }
}

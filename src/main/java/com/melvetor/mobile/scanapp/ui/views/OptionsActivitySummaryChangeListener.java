/*
 * Preference change listener that shows the new value as the preference summary and accepts it;
 * newValue must be a String, or the cast throws.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.preference.Preference;

class OptionsActivitySummaryChangeListener implements Preference.OnPreferenceChangeListener
{
    final OptionsActivity activity;

    OptionsActivitySummaryChangeListener(OptionsActivity act)
    {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        preference.setSummary((String)newValue);
        return true;
    }
}

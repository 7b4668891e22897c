/*
 * Preference change listener that accepts every new value by returning true, so the change is
 * stored with no further action.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.preference.Preference;

class OptionsActivityNoOpChangeListener implements Preference.OnPreferenceChangeListener
{
    final OptionsActivity activity;

    OptionsActivityNoOpChangeListener(OptionsActivity act)
    {
        this.activity = act;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        return true;
    }
}

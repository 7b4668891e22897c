/*
 * Click listener that finishes the given OptionsActivity whenever the view it is attached to is
 * clicked.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;

class OptionsActivityFinishClickListener implements View.OnClickListener
{
    final OptionsActivity activity;

    OptionsActivityFinishClickListener(OptionsActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View listener)
    {
        this.activity.finish();
    }
}

/*
 * Forwards a finish-button tap to the owning ContainerIdFragment's finishedPackage, keeping no
 * state of its own.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;

class ContainerIdFinishClickListener implements View.OnClickListener {

    final ContainerIdFragment fragment;

    ContainerIdFinishClickListener(ContainerIdFragment _fragment){
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishedPackage();
    }
}

/*
 * Forwards a finish-button tap to the owning ContainerNameFragment's finishedPackage, keeping no
 * state of its own.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.view.View;

class ContainerNameFinishClickListener implements View.OnClickListener {
    final ContainerNameFragment fragment;

    ContainerNameFinishClickListener(ContainerNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishedPackage();
    }
}

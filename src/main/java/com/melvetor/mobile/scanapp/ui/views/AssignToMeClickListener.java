/*
 * Handles taps on the assign-to-me button for the container selected in the all-available list. It
 * compares the container's assignedToTag with the fragment's currentAgentTag and shows one of
 * three dialogs. If the container is already the agent's, an OK-only notice appears. If it is
 * unassigned, a confirmation appears. If it belongs to another agent, a warning appears with a
 * continue option. Both confirming paths start an AssignToMeAsyncTask with the container tag and
 * the shared view model, then clear the list's highlighted row.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Container;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ContainerViewModel;
import com.melvetor.mobile.scanapp.service.AssignToMeAsyncTask;
import com.melvetor.mobile.scanapp.ui.core.ContainerListAdapter;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class AssignToMeClickListener implements View.OnClickListener {
    final AllAvailableFragment fragment;
    final ContainerViewModel containerViewModel;
    final ListView lvContainers;

    AssignToMeClickListener(AllAvailableFragment fragment, ContainerViewModel containerViewModel, ListView lvContainers) {
        this.fragment = fragment;
        this.containerViewModel = containerViewModel;
        this.lvContainers = lvContainers;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the selected container has an empty tag. getValue() must not be
        // null here.
        if (containerViewModel.getSelectedContainer_allAvailable().getValue().get_tag().length() > 0) {
            // Declared final so the anonymous dialog listeners below can capture it.
            final Container container = containerViewModel.getSelectedContainer_allAvailable().getValue();
            // Tested first, so a match with the current agent's tag takes precedence over the
            // unassigned test below.
            if (container.get_assignedToTag().equals(fragment.currentAgentTag)) {
                AlertDialog.Builder alertDialogBuilder = AcUtils.initAlertDialogBuilder(
                        fragment.getContext());
                alertDialogBuilder.setMessage(
                        LanguageManager.getString(fragment.getContext(),"already_self_assigned"));
                alertDialogBuilder.setPositiveButton(
                        LanguageManager.getString(fragment.getContext(),"button_text_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            } else if (container.get_assignedToTag().equals("") || container.get_assignedToTag().equals("null")) {
                AlertDialog.Builder alertDialogBuilder = AcUtils.initAlertDialogBuilder(
                        fragment.getContext());
                alertDialogBuilder.setMessage(
                        LanguageManager.getString(fragment.getContext(),"container_assignation"));
                alertDialogBuilder.setPositiveButton(
                        LanguageManager.getString(fragment.getContext(),"button_text_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The assignment runs in the background. The adapter's selected
                                // item is then set to -1 before the dialog closes, so the earlier
                                // highlight does not persist.
                                AssignToMeAsyncTask task = new AssignToMeAsyncTask(fragment.getContext(),
                                        container.get_tag(), containerViewModel);

                                if (!(task instanceof AsyncTask)) task.execute();
                                else AsyncTaskInstrumentation.execute(task);

                                ((ContainerListAdapter)lvContainers.getAdapter()).setSelectedItem(-1);
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setNegativeButton(
                        LanguageManager.getString(fragment.getContext(),"button_text_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            } else if (!container.get_assignedToTag().equals(fragment.currentAgentTag)
                    && container.get_assignedToTag().length() > 0) {
                // The container is held by another agent. Choosing continue starts the same
                // assignment task, which takes the container over; cancel only dismisses the
                // dialog.
                AlertDialog.Builder alertDialogBuilder = AcUtils.initAlertDialogBuilder(
                        fragment.getContext());
                alertDialogBuilder.setMessage(
                        LanguageManager.getString(fragment.getContext(),"already_assigned_container"));
                alertDialogBuilder.setPositiveButton(
                        LanguageManager.getString(fragment.getContext(),"button_text_continue"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same sequence as the unassigned case: start the task, reset the
                                // selection to -1, then dismiss.
                                AssignToMeAsyncTask task = new AssignToMeAsyncTask(fragment.getContext(),
                                        container.get_tag(), containerViewModel);

                                if (!(task instanceof AsyncTask)) task.execute();
                                else AsyncTaskInstrumentation.execute(task);

                                ((ContainerListAdapter)lvContainers.getAdapter()).setSelectedItem(-1);
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setNegativeButton(
                        LanguageManager.getString(fragment.getContext(),"button_text_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        }
    }
}

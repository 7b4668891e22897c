/*
 * Opens AvailableContainersActivity through the fragment, so the result with request code 1358
 * goes to the fragment's onActivityResult. Only when both the template name and tag in the view
 * model are non-empty are they sent as previousName and previousTag; otherwise the intent carries
 * no extras.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Intent;
import android.view.View;

class ContainerNameAvailableContainersClickListener implements View.OnClickListener{
    final ContainerNameFragment fragment;

    ContainerNameAvailableContainersClickListener(ContainerNameFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        Intent availableContainersIntent = new Intent(fragment.getActivity(), AvailableContainersActivity.class);
        if (fragment.addToContainerViewModel.getContainerTemplateName().getValue().length() > 0 && fragment.addToContainerViewModel.getContainerTemplateTag().getValue().length() > 0){
            availableContainersIntent.putExtra("previousName", fragment.addToContainerViewModel.getContainerTemplateName().getValue());
            availableContainersIntent.putExtra("previousTag", fragment.addToContainerViewModel.getContainerTemplateTag().getValue());
        }
        fragment.startActivityForResult(availableContainersIntent, 1358);
    }
}

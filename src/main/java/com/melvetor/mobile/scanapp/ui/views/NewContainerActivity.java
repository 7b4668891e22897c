/*
 * Screen with a single name field that starts the creation of a container template. The save
 * button runs saveContainer, which checks the length of the trimmed name and, if it fits, hands
 * the name to CreateContainerTemplateAsyncTask. Labels and the toolbar title come from
 * LanguageManager, and the toolbar is set up again on every resume.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.CreateContainerTemplateAsyncTask;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

public class NewContainerActivity extends ESActivity
{
    private AcEditText etContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_new_container);
        final Button buttonSave = findViewById(R.id.bSave);
        etContainer = findViewById(R.id.etContainer);
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveContainer();
            }
        });
        // Runs after the click listener is set and the field is found, and replaces the layout's
        // labels with localized text.
        updateLanguage();
    }

    private void updateLanguage()
    {
        // A missing view or string only logs a stack trace and leaves the layout's default text in
        // place.
        try
        {
            TextView tvContainerText = findViewById(R.id.tvContainerText);
            tvContainerText.setText(LanguageManager.getString(this, "container_name"));

            Button button = findViewById(R.id.bSave);
            button.setText(LanguageManager.getString(this, "button_text_save"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        enableToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }
        // For the home item, this still falls through after finish and returns whatever the
        // superclass returns.
        return super.onOptionsItemSelected(menuItem);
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
            tvTitle.setText(LanguageManager.getString(this, "create_new"));
            ThemeManager.RecolorTextView(this, tvTitle);
        }
    }

    private void saveContainer()
    {
        // Surrounding spaces are removed before the check, so "  ab  " counts as 2 characters and
        // is rejected.
        String containerName = etContainer.getText().toString().trim();
        // Accepted lengths are 3 to 50 inclusive: 3 and 50 pass, while 2 and 51 show the error
        // toast and nothing is sent.
        if(containerName.length() < 3 || containerName.length() > 50)
        {
            Toast.makeText(this, LanguageManager.getString(this, "container_name_error"), Toast.LENGTH_LONG).show();
        }
        else
        {
            // A new task is created per click, so each repeated tap starts its own task.
            CreateContainerTemplateAsyncTask createContainerTemplateAsyncTask = new CreateContainerTemplateAsyncTask(this, containerName);
            createContainerTemplateAsyncTask.execute();
        }
    }
}

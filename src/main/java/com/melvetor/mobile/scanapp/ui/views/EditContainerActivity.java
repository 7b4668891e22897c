/*
 * Lets the user rename or delete a container template identified by the "templateTag" extra,
 * starting from the "name" extra. The delete button asks for confirmation and then runs
 * DeleteContainerTemplateAsyncTask. Leaving by back or up runs saveAndExit, which checks the
 * trimmed name and either starts EditContainerTemplateAsyncTask, closes the screen, or shows an
 * error and restores the original name. The toolbar is rebuilt on every resume.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.service.DeleteContainerTemplateAsyncTask;
import com.melvetor.mobile.scanapp.service.EditContainerTemplateAsyncTask;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ThemeManager;

import melvetor.mobile.scanapp.app.R;

public class EditContainerActivity extends ESActivity {

	private AcEditText etContainer;
	/**
	 * Empty defaults stand for a missing extra; a present but null extra is handled by the null
	 * checks in onCreate and in the delete handler.
	 */
	private String originalContainerTemplateName = "", containerTemplateTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_container);

		updateLanguage();

		if(getIntent().hasExtra("name")) originalContainerTemplateName = getIntent().getStringExtra("name");
		if(getIntent().hasExtra("templateTag")) containerTemplateTag = getIntent().getStringExtra("templateTag");

		etContainer = (AcEditText) findViewById(R.id.etContainer);

		if(originalContainerTemplateName != null && originalContainerTemplateName.length() > 0) {
			etContainer.setText(originalContainerTemplateName);
			// Places the cursor at the end of the prefilled name.
			etContainer.setSelection(etContainer.getText().toString().length());
		}

		final Button bDelete = (Button) findViewById(R.id.bDelete);
		bDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a tag there is no template to delete, so the tap does nothing.
				if (containerTemplateTag != null && containerTemplateTag.length() > 0) {
					AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(EditContainerActivity.this);

					builder.setMessage(LanguageManager.getString(EditContainerActivity.this, "delete_container_template_alert"));
					builder.setPositiveButton(LanguageManager.getString(EditContainerActivity.this, "button_text_delete"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The task is started and the dialog is dismissed right away, without
							// waiting for the deletion.
							DeleteContainerTemplateAsyncTask deleteTask = new DeleteContainerTemplateAsyncTask(EditContainerActivity.this, containerTemplateTag);
							deleteTask.execute();
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(LanguageManager.getString(EditContainerActivity.this, "button_text_cancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			}
		});
	}

	/**
	 * Runs on every resume, so the toolbar and title are reapplied each time the screen comes back
	 * to the front.
	 */
	@Override
    protected void onResume() {
        super.onResume();
		enableToolbar();
    }

	/**
	 * Sets the localized texts and tints the delete button's compound drawables white. Any
	 * exception, such as one from a missing view, is printed and ignored so the screen still
	 * opens.
	 */
	private void updateLanguage() {
		try {
			((TextView) findViewById(R.id.tvContainerText)).setText(LanguageManager.getString(this, "container_name"));
			Button bDeleteContainer = (Button) findViewById(R.id.bDelete);

			bDeleteContainer.setText(LanguageManager.getString(this, "button_text_delete"));

			for (Drawable drawable : bDeleteContainer.getCompoundDrawables()) {
				if (drawable != null) {
					drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the up arrow, saveAndExit runs and control then continues into the default branch, which
	 * returns the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				saveAndExit();
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back never closes the screen directly; saveAndExit decides whether to save, close or show an
	 * error.
	 */
	@Override
	public void onBackPressed() {
		saveAndExit();
	}

	/**
	 * A changed name of 3 to 50 characters starts the edit task, and this method does not call
	 * finish on that path. For example, if the original is "Box", then "Box" closes, "Box 2"
	 * starts the task and "ab" shows the error. A changed name over 50 characters also gets the
	 * error, while one equal to the original closes.
	 */
	private void saveAndExit() {
		String newContainerTemplateName = etContainer.getText().toString().trim();

		if (newContainerTemplateName.length() >= 3 && newContainerTemplateName.length() <= 50
				&& !newContainerTemplateName.equals(originalContainerTemplateName)) {
			EditContainerTemplateAsyncTask editTask = new EditContainerTemplateAsyncTask(this, containerTemplateTag,
					newContainerTemplateName, originalContainerTemplateName);
			editTask.execute();
		} else if(newContainerTemplateName.length() >= 3 &&
				(newContainerTemplateName.length() <= 50
					|| newContainerTemplateName.equals(originalContainerTemplateName))) {
			finish();
		} else {
			AlertDialog.Builder builder = AcUtils.initAlertDialogBuilder(this);

			// The field is reset to the original name before the error shows, so a rejected entry
			// is discarded.
			etContainer.setText(originalContainerTemplateName);
			etContainer.setSelection(etContainer.getText().toString().length());
			builder.setMessage(LanguageManager.getString(this, "container_name_error"));
			builder.setPositiveButton(LanguageManager.getString(this, "button_text_ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			builder.show();
		}
	}

	/**
	 * Shows a recolored back arrow, blanks the built-in title, and puts the localized, recolored
	 * title text in toolbar_title.
	 */
	private void enableToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
			TextView title = (TextView) findViewById(R.id.toolbar_title);
			title.setText(LanguageManager.getString(this, "edit_container"));
			ThemeManager.RecolorTextView(this, title);
		}
	}


}

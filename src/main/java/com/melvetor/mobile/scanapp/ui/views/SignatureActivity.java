/*
 * Collects a handwritten signature and a signer name and returns them to the caller as a result
 * intent. onCreate reads the preview and title extras and wires the Done and Summary buttons.
 * onPostCreate, which runs afterwards, builds closeIntent as a copy of the caller's intent, loads
 * the earlier name and signature bytes into the views, and restores points kept across a
 * configuration change. Done, the toolbar Up button and Back all go through saveAndFinish, which
 * can refuse to finish when the caller asks for validation, then writes SIGNATURE_BITMAP and
 * SIGNATURE_NAME into closeIntent and finishes with RESULT_OK. The clear dialogs reset those same
 * two extras along with the view and the name field.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.engine.util.Logger;
import com.melvetor.mobile.scanapp.ui.AcEditText;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.Point;

import melvetor.mobile.scanapp.app.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Signature Activity
 * <p/>
 * This activity is responsible for holding the signature view. The signature view is used to <br>
 * draw the signature. The signature view fetches the signature as Bitmap image, which is <br>
 * converted into an array of PNG bytes. On completion, the signature image bytes and the <br>
 * signer's name are added to an intent that is returned to the caller through setResult(..).<br>
 *
 * <p/>
 */
public class SignatureActivity extends ESActivity {

  /**
   * Tag for logging
   */
  private static final String TAG = "Signature capture";

  /**
   * Points handed back by getLastCustomNonConfigurationInstance; onPostCreate appends them to the
   * new view's own list.
   */
  private List<Point> signaturePoints = null;

  double zoomAttribute = 0.0;
  
  /**
   * Result intent passed to setResult, assigned in onPostCreate, so every handler that writes to
   * it relies on that having run. Because it starts from the caller's extras, an untouched
   * SIGNATURE_BITMAP passes back unchanged.
   */
  Intent closeIntent;
  
  private SignatureView signatureView;
  private AcEditText signatureName;
  
  /**
   * Set from the signature_closes_event extra; when true, saveAndFinish will not finish until
   * isSignatureValid passes.
   */
  private boolean signatureClosesEvent = false;
  /**
   * When true, onPostCreate hides the buttons and disables input, so the signature can only be
   * viewed.
   */
  private boolean previewOnly = false;

  private String activityTitle = "";

  //UI Components
  private Button
          bClear,
          bDone;
  private Button bSummary;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_signature);

    // Read here, before enableToolbar, because the toolbar title depends on activityTitle.
    this.previewOnly = getIntent().getBooleanExtra("previewOnly", false);
    this.activityTitle = getIntent().getStringExtra("activityTitle");

    enableToolbar();

    bDone = findViewById(R.id.bDone);
    bDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveAndFinish();
      }
    });
    bSummary = findViewById(R.id.bSummary);
    bSummary.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(SignatureActivity.this, SummaryActivity.class));
      }
    });

    ThemeManager.RecolorText_to_ScanIconColor(SignatureActivity.this, bDone);

  }

  private void enableToolbar() {
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");

      // A missing or empty title extra falls back to the localized default signature title.
      if (activityTitle != null && !activityTitle.isEmpty()) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(activityTitle);
      } else {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(LanguageManager.getString(this, "title_signature"));
      }
    }


    // The toolbar's generic text button is reused as the Clear button.
    bClear = findViewById(R.id.bToolbarTextButton);
    bClear.setVisibility(View.VISIBLE);

    bClear.setText(LanguageManager.getString(getApplicationContext(), "button_text_clear"));
    bClear.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AlertDialog ad = AcUtils.initAlertDialogBuilder(SignatureActivity.this).create();
        ad.setButton(
                AlertDialog.BUTTON_POSITIVE,
                LanguageManager.getString(SignatureActivity.this, "button_text_yes"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Confirming also blanks both result extras, so the caller's original image is
                    // no longer carried in closeIntent.
                    closeIntent.putExtra("SIGNATURE_BITMAP", new byte[0]);
                    closeIntent.putExtra("SIGNATURE_NAME", "");
                    signatureView.reset();
                    signatureName.setText("");
                    dialog.dismiss();
                  }
                }
        );
        ad.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                LanguageManager.getString(SignatureActivity.this, "button_text_no"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                }
        );
        ad.setMessage(LanguageManager.getString(SignatureActivity.this, "clear_signature"));
        ad.show();
      }
    });
  }


  /**
   * Event handler for items selected in the Action bar
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        // Up navigation saves and finishes the same way as Done, instead of going through the
        // default handler.
        saveAndFinish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Back also saves and returns RESULT_OK instead of cancelling.
   */
  public void onBackPressed() {
    saveAndFinish();
  }

  /**
   * Chooses what goes into SIGNATURE_BITMAP. Drawn strokes give fresh PNG bytes, and no strokes
   * with no previous signature give an empty array. Otherwise it keeps the value already in
   * closeIntent, which holds the caller's original bytes unless a clear dialog blanked it. The
   * name field is copied in every path that reaches setResult.
   */
  private void saveAndFinish() {
    Bitmap signatureBitmap = signatureView.getSignature();
    // Validation applies only when the caller asked for it; on failure the dialog is shown and the
    // activity stays open.
    if (this.signatureClosesEvent && !isSignatureValid(signatureBitmap)) {
      AlertDialog.Builder alert = AcUtils.initAlertDialogBuilder(this);
      alert
              .setMessage(LanguageManager.getString(this, "signature_error"))
              .setPositiveButton(
                  LanguageManager.getString(this, "button_text_clear"),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      // The positive button clears the form so the user can start over; Cancel
                      // leaves everything as it is.
                      closeIntent.putExtra("SIGNATURE_BITMAP", new byte[0]);
                      closeIntent.putExtra("SIGNATURE_NAME", "");
                      signatureView.reset();
                      signatureName.setText("");
                      dialog.dismiss();
                    }
                  }
              )
              .setNegativeButton(
                  LanguageManager.getString(this, "button_text_cancel"),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                  }
              )
              .show();
      return;
    }

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The drawing-cache bitmap includes the previous signature as background, so after new strokes
    // the stored image is the old one plus the additions.
    if (signatureBitmap != null && signatureView.getPoints().size() > 0) {
      try {
        // PNG is lossless, so the quality argument of 0 does not affect the output.
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        closeIntent.putExtra("SIGNATURE_BITMAP", stream.toByteArray());
        stream.flush();
      } catch (Exception e) {
        // A compression failure is only logged; the activity still finishes with whatever
        // SIGNATURE_BITMAP closeIntent already held.
        Logger.LogError(TAG, e);
      }

    } else if (signatureView.getPrevSignature() == null) {
      closeIntent.putExtra("SIGNATURE_BITMAP", new byte[0]);
    }
    closeIntent.putExtra("SIGNATURE_NAME", signatureName.getText().toString());
    setResult(RESULT_OK, closeIntent);
    SignatureActivity.this.finish();

  }

  /**
   * Runs after onCreate, once the layout is in place; the views and closeIntent used by the click
   * handlers are assigned here.
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // result intent starts as a copy of the caller's intent
    closeIntent = new Intent(getIntent());

    //initialize
    signatureView = (SignatureView) findViewById(R.id.SIGNATURE_VIEW);
    signatureName = (AcEditText) findViewById(R.id.SIGNATURE_NAME_EDIT); 
    
    Intent callerIntent = getIntent();
    
    // fill initial values
    signatureName.setText(callerIntent.getStringExtra("SIGNATURE_NAME"));
    // Null or empty bytes leave the view without a previous signature.
    signatureView.setPrevSignature(callerIntent.getByteArrayExtra("SIGNATURE_BITMAP"));

    // Only an explicit extra changes the flag, so otherwise it stays false.
    if(callerIntent.hasExtra("signature_closes_event")) {
      this.signatureClosesEvent = callerIntent.getBooleanExtra("signature_closes_event", false);
    }

    try {
      // Returns the point list retained by onRetainCustomNonConfigurationInstance when the
      // activity is recreated, or null on a first launch. The cast is inside the try, so a value
      // that is not a list is only printed.
      signaturePoints = (List<Point>) getLastCustomNonConfigurationInstance();
      if (signaturePoints != null) {
        signatureView.getPoints().addAll(signaturePoints);
        signatureView.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    ThemeManager.ChangeButtonToCustomScanButton(this, bDone);

    updateLanguage();

    // In preview mode the view and the name field are disabled. A disabled view does not pass
    // touches to its OnTouchListener, so no points are added. Back and Up still call
    // saveAndFinish.
    if (this.previewOnly) {
      bClear.setVisibility(View.INVISIBLE);
      bSummary.setVisibility(View.INVISIBLE);
      bDone.setVisibility(View.INVISIBLE);
      signatureView.setEnabled(false);
      signatureName.setEnabled(false);
      try {
        // Hides any keyboard already raised for the focused field, since input is now disabled.
        View inputView = this.getCurrentFocus();
        if (inputView != null) {
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          if(imm!=null) {
              imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
          }
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    signatureName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
        // The keyboard's Done action only hides the keyboard; returning false lets the default
        // editor action still run.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
          View inputView = SignatureActivity.this.getCurrentFocus();
          if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm!=null) {
              imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
          }
        }
        return false;
      }
    });
  }

  /**
   * When a signature is present, meaning a bitmap plus either drawn points or a previous image,
   * the result equals nameValid. A mandatory name that AcUtils.isName rejects therefore fails
   * validation.
   */
  private boolean isSignatureValid(Bitmap bmp) {
    boolean hasSignature = bmp != null
            && (signatureView.getPoints().size() > 0 || signatureView.getPrevSignature() != null);
    boolean nameValid = !(signatureNameMandatory() && !AcUtils.isName(signatureName.getText().toString()));
    // Without a drawn signature, only an entered name makes it invalid; an empty form passes
    return !((!nameValid || !hasSignature)
            && (hasSignature || AcUtils.isName(signatureName.getText().toString())));
  }

  /**
   * Reads the static ProductionActivity.currentPackage and its event code, so that value must be
   * set before validation runs.
   */
  private boolean signatureNameMandatory(){
    return AcUtils.isSignatureNameMandatory(this, ProductionActivity.currentPackage.get_event().get_code());
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The live list object is retained; onPostCreate later copies its points into the new view's
    // list.
    return signatureView != null ? signatureView.getPoints() : null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Example: a 1080 by 1920 display gives a factor of 0.5625, so a point at (100, 200) moves to
    // (56.25, about 355.6).
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    signatureView.setZoomFactor(newConfig.orientation, metrics.widthPixels, metrics.heightPixels);

  }

  /**
   * Labels are fetched through LanguageManager at runtime; any failure is printed and leaves the
   * remaining labels unchanged.
   */
  private void updateLanguage() {
    try {
      signatureName.setHint(LanguageManager.getString(this, "enter_name"));
      ((TextView) findViewById(R.id.tvName)).setText(LanguageManager.getString(this, "name_placeholder"));
      bSummary.setText(LanguageManager.getString(this, "summary"));
      bDone.setText(LanguageManager.getString(this, "button_text_done"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/*
 * Lets the user pick which of eight functions each of four toolbar buttons shows, storing each
 * choice in a private SharedPreferences file under one key per button, with defaults of outbox,
 * history, summary and agent. Tapping a button animates a pointer image under it and makes that
 * button the target, and tapping a list row assigns that function to the target, swapping
 * functions with another button that already shows it. The static selectedButton and selectedItem
 * fields hold the current target and its function, and the list adapter is refreshed after each
 * change. The button defaults are repeated at every preference read, so they must stay in step
 * across all methods.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.ESActivity;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Theme;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ThemeManager;
import com.melvetor.mobile.scanapp.ui.core.ButtonListAdapter;

import melvetor.mobile.scanapp.app.R;

import java.util.ArrayList;

public class CustomizeToolbarActivity extends ESActivity {
	/**
	 * Pointer image moved horizontally beneath the selected button by translate animations.
	 */
	private ImageView ivPointer;
	/**
	 * Screen x at which the pointer last came to rest; each new animation starts from here, so it
	 * must be updated after every move.
	 */
	private int arrowXPosition;
	/**
	 * Pointer width, halved when centering the pointer under a button.
	 */
	private int pointerWidth;
	private Button bOne;
	private Button bTwo;
	private Button bThree;
	private Button bFour;
	/**
	 * List of the eight selectable functions.
	 */
	private ListView lvButtonSelection;
	/**
	 * Function stored for the target button; public and static, so it outlives this instance and
	 * is readable from other classes.
	 */
	public static String selectedItem = "";
	/**
	 * Target button number, 1 to 4, which decides the preference key a list click writes.
	 */
	public static int selectedButton = 1;
	/**
	 * Name of the preferences file holding the four button choices.
	 */
	public static final String BUTTON_SHARED_PREFS = "button_shared_prefs";
	/**
	 * Preference keys per button; the following constants are the stored function values and also
	 * the list entries.
	 */
	public static final String BUTTON_ONE_SELECTION = "button_one_selection";
	public static final String BUTTON_TWO_SELECTION = "button_two_selection";
	public static final String BUTTON_THREE_SELECTION = "button_three_selection";
	public static final String BUTTON_FOUR_SELECTION = "button_four_selection";
	public static final String NOTIFICATIONS = "notifications";
	public static final String OUTBOX = "outbox";
	public static final String SUMMARY = "summary";
	public static final String HISTORY = "history";
	public static final String INBOX = "inbox";
	public static final String CAPACITY = "capacity";
	public static final String AGENT = "agent";
	public static final String CONTAINERS = "containers";
	public static final String ROUTE_PLANNING = "route_planning";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, or those lookups fail to find the
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_toolbar_customization);
		enableToolbar();
		ivPointer = (ImageView) findViewById(R.id.ivPointer);
		final int[] arrowLocation = new int[2];
		ivPointer.getLocationOnScreen(arrowLocation);
		arrowXPosition = arrowLocation[0];
		// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the pointer's own
		// desired width, available even before layout.
		ivPointer.measure(0, 0);
		pointerWidth = ivPointer.getMeasuredWidth();

		// Mode 0 is MODE_PRIVATE.
		final SharedPreferences pref = getSharedPreferences(BUTTON_SHARED_PREFS, 0);
		bOne = (Button) findViewById(R.id.bOne);
		bOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation is built before setLastButtonPosition so it starts from the
				// previous pointer x; swapping these two lines would animate from the target to
				// itself.
				ivPointer.startAnimation(getAnimationTo(bOne));
				setLastButtonPosition(bOne);
				selectedButton = 1;
				// The default must match the one used for button one everywhere else, or an unset
				// preference would show different functions in different places.
				selectedItem = pref.getString(BUTTON_ONE_SELECTION, OUTBOX);

				((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();

			}
		});


		bTwo = (Button) findViewById(R.id.bTwo);
		bTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPointer.startAnimation(getAnimationTo(bTwo));
				setLastButtonPosition(bTwo);
				selectedButton = 2;
				selectedItem = pref.getString(BUTTON_TWO_SELECTION, HISTORY);
				((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();

			}
		});

		bThree = (Button) findViewById(R.id.bThree);
		bThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPointer.startAnimation(getAnimationTo(bThree));
				setLastButtonPosition(bThree);
				selectedButton = 3;
				selectedItem = pref.getString(BUTTON_THREE_SELECTION, SUMMARY);
				((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();


			}
		});

		bFour = (Button) findViewById(R.id.bFour);
		bFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPointer.startAnimation(getAnimationTo(bFour));
				setLastButtonPosition(bFour);
				selectedButton = 4;
				selectedItem = pref.getString(BUTTON_FOUR_SELECTION, AGENT);
				((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();

			}
		});


		// Order here is the order of rows in the list; every value must also be handled by
		// changeButton or the button keeps its old look.
		ArrayList<String> buttonSelections = new ArrayList<>();
		buttonSelections.add(OUTBOX);
		buttonSelections.add(HISTORY);
		buttonSelections.add(SUMMARY);
		buttonSelections.add(AGENT);
		buttonSelections.add(CAPACITY);
		buttonSelections.add(INBOX);
		buttonSelections.add(CONTAINERS);
		buttonSelections.add(ROUTE_PLANNING);
		

		lvButtonSelection = (ListView) findViewById(R.id.lvButtonSelection);
		lvButtonSelection.setAdapter(new ButtonListAdapter(this, R.layout.view_button_select_item, buttonSelections));
		lvButtonSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's function name, one of the eight constants.
				String selection = (String) lvButtonSelection.getAdapter().getItem(position);
				String oldSelection;
				// Only the target button's key is written here; switchButton uses its own editor
				// for any swap, and each apply commits just its own editor's edits.
				SharedPreferences sp = getSharedPreferences(BUTTON_SHARED_PREFS, 0);
				SharedPreferences.Editor spEditor = sp.edit();

				// Example: button 2 shows history and button 4 shows agent; picking agent for
				// button 2 makes oldSelection history, switchButton gives button 4 history, and
				// button 2 is stored and shown as agent.
				switch (selectedButton) {
				case 1:
					oldSelection = sp.getString(BUTTON_ONE_SELECTION, OUTBOX);
					switchButton(1, selection, oldSelection);
					spEditor.putString(BUTTON_ONE_SELECTION, selection);
					spEditor.apply();
					changeButton(bOne, selection);
					break;
				case 2:
					oldSelection = sp.getString(BUTTON_TWO_SELECTION, HISTORY);
					switchButton(2, selection, oldSelection);
					spEditor.putString(BUTTON_TWO_SELECTION, selection);
					spEditor.apply();
					changeButton(bTwo, selection);
					break;
				case 3:
					oldSelection = sp.getString(BUTTON_THREE_SELECTION, SUMMARY);
					switchButton(3, selection, oldSelection);
					spEditor.putString(BUTTON_THREE_SELECTION, selection);
					spEditor.apply();
					changeButton(bThree, selection);
					break;
				case 4:
					oldSelection = sp.getString(BUTTON_FOUR_SELECTION, AGENT);
					switchButton(4, selection, oldSelection);
					spEditor.putString(BUTTON_FOUR_SELECTION, selection);
					spEditor.apply();
					changeButton(bFour, selection);
					break;
				}

				// Keeps selectedItem on the new choice so the refreshed list reflects it.
				selectedItem = selection;
				((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();
			}
		});

		// Until a button is tapped, the target is button one, so its stored function is the
		// starting item.
		selectedItem = pref.getString(BUTTON_ONE_SELECTION, OUTBOX);
		// Draws all four buttons from stored choices before the first layout.
		setUpButtons();

		updateLanguage();
	}

	/**
	 * If another button already shows the new selection, it takes over the old selection of the changed button
	 */
	private void switchButton(int buttonNumber, String selection, String oldSelection) {
		// Matching ignores case, and the else-if chain changes at most one other button, the first
		// from one to four whose stored value matches; the target itself is skipped via
		// buttonNumber.
		SharedPreferences sp = getSharedPreferences(BUTTON_SHARED_PREFS, 0);
		SharedPreferences.Editor spEditor = sp.edit();
		if (buttonNumber != 1 &&
				sp.getString(BUTTON_ONE_SELECTION, OUTBOX).equalsIgnoreCase(selection)) {
			spEditor.putString(BUTTON_ONE_SELECTION, oldSelection);
			changeButton(bOne, oldSelection);
		} else if (buttonNumber != 2 &&
				sp.getString(BUTTON_TWO_SELECTION, HISTORY).equalsIgnoreCase(selection)) {
			spEditor.putString(BUTTON_TWO_SELECTION, oldSelection);
			changeButton(bTwo, oldSelection);
		} else if (buttonNumber != 3 &&
				sp.getString(BUTTON_THREE_SELECTION, SUMMARY).equalsIgnoreCase(selection)) {
			spEditor.putString(BUTTON_THREE_SELECTION, oldSelection);
			changeButton(bThree, oldSelection);
		} else if (buttonNumber != 4 &&
				sp.getString(BUTTON_FOUR_SELECTION, AGENT).equalsIgnoreCase(selection)) {
			spEditor.putString(BUTTON_FOUR_SELECTION, oldSelection);
			changeButton(bFour, oldSelection);
		}
		spEditor.apply();
	}

	/**
	 * Installs the layout's Toolbar as the action bar with a recolored back arrow; the action bar
	 * title is blanked and the text goes into a separate TextView instead.
	 */
	private void enableToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
			TextView title = ((TextView) findViewById(R.id.toolbar_title));
			title.setText(LanguageManager.getString(this, "title_toolbar"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screen positions and widths are only valid after layout, so the pointer is placed in a
		// one-shot global layout callback.
		bOne.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Removing the listener first makes this run once per onResume, not on
						// every later layout pass.
						bOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						TranslateAnimation animation = getAnimationTo(bOne);
						// Zero duration snaps the pointer into place; fillAfter from
						// getAnimationTo keeps it there.
						animation.setDuration(0);
						ivPointer.startAnimation(animation);
						setLastButtonPosition(bOne);
						// Made visible only after positioning, so the pointer is never seen at its
						// unplaced spot.
						ivPointer.setVisibility(View.VISIBLE);
						// Resuming always resets the selection to the first button, and selectedItem
						// is set to that button's stored function.
						selectedButton = 1;
						selectedItem = getSharedPreferences(BUTTON_SHARED_PREFS, 0).getString(BUTTON_ONE_SELECTION, OUTBOX);
						((ButtonListAdapter) lvButtonSelection.getAdapter()).notifyDataSetChanged();
					}
				}
		);
	}

	/**
	 * Stores the x that centers the pointer under the button: left edge minus half the pointer
	 * plus half the button, e.g. left 100, button width 200, pointer width 40 gives 100 - 20 + 100
	 * = 180; integer halves drop any odd pixel.
	 */
	private void setLastButtonPosition(Button button) {
		int[] location = new int[2];
		button.getLocationOnScreen(location);
		arrowXPosition = location[0] - (pointerWidth / 2) + (button.getWidth() / 2);
	}


	/**
	 * Builds a 200 ms horizontal move from arrowXPosition to the centered x of the button, with no
	 * vertical change; ABSOLUTE means the values are taken as pixels. Returns null when the button
	 * is null.
	 */
	private TranslateAnimation getAnimationTo(Button button) {
		TranslateAnimation animation = null;
		if (button != null) {
			int[] buttonOneLocation = new int[2];
			button.getLocationOnScreen(buttonOneLocation);
			animation = new TranslateAnimation(Animation.ABSOLUTE, arrowXPosition,
					Animation.ABSOLUTE, buttonOneLocation[0] - (pointerWidth / 2) + (button.getWidth() / 2), Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0);
			animation.setDuration(200);
			// Keeps the pointer at its end position after the animation instead of jumping back.
			animation.setFillAfter(true);
		}
		return animation;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) arrow closes this screen; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads each key with the same defaults used elsewhere and draws the four buttons.
	 */
	private void setUpButtons() {
		SharedPreferences sp = getSharedPreferences(BUTTON_SHARED_PREFS, 0);

		//Set up first button
		changeButton(bOne, sp.getString(BUTTON_ONE_SELECTION, OUTBOX));

		//Set up second button
		changeButton(bTwo, sp.getString(BUTTON_TWO_SELECTION, HISTORY));

		//Set up third button
		changeButton(bThree, sp.getString(BUTTON_THREE_SELECTION, SUMMARY));

		//Set up fourth button
		changeButton(bFour, sp.getString(BUTTON_FOUR_SELECTION, AGENT));
	}

	/**
	 * This method changes the icon and title of either the first, second, third, or fourth button based on the selection
	 *
	 * @param button selected button
	 * @param selection name of the new function
	 */
	private void changeButton(Button button, String selection) {
		// If the theme lookup throws, the stack trace is printed and this freshly constructed
		// Theme is used instead.
		Theme theme = new Theme();
		try {
			theme = DatabaseManager.Instance().getThemeAdaptor().getByActionCenterId(AcUtils.GetCurrentActionCenterId(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A theme with an id other than -1 and a non-empty button background color selects the
		// white icon variants; otherwise the plain icons are used. A selection matching no case
		// leaves the button unchanged, and a null selection would throw in the String switch.
		if(theme.get_id() != -1 && !theme.get_buttonsBgColor().equals("")) {
			switch (selection) {
				case SUMMARY:
					button.setText(LanguageManager.getString(this, "summary"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_summary_white), null, null);
					break;
				case OUTBOX:
					button.setText(LanguageManager.getString(this, "tab_outbox"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_outbox_white), null, null);
					break;
				case HISTORY:
					button.setText(LanguageManager.getString(this, "title_history"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_history_white), null, null);
					break;
				case INBOX:
					button.setText(LanguageManager.getString(this, "title_messages"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_inbox_white), null, null);
					break;
				case CAPACITY:
					button.setText(LanguageManager.getString(this, "title_capacity"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_capacity_white), null, null);
					break;
				case AGENT:
					button.setText(LanguageManager.getString(this, "title_agent"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_agent_white), null, null);
					break;
				case CONTAINERS:
					button.setText(LanguageManager.getString(this, "title_containers"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_container_white), null, null);
					break;
				case ROUTE_PLANNING:
					button.setText(LanguageManager.getString(this, "route_planning"));
					Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_planned_route_toolbar);
					// mutate gives this drawable its own state, so the white tint does not spread
					// to other users of the same drawable resource.
					drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
					button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					break;
			}
		} else {
			switch (selection) {
				case SUMMARY:
					button.setText(LanguageManager.getString(this, "summary"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_summary), null, null);
					break;
				case OUTBOX:
					button.setText(LanguageManager.getString(this, "tab_outbox"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_outbox), null, null);
					break;
				case HISTORY:
					button.setText(LanguageManager.getString(this, "title_history"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_history), null, null);
					break;
				case INBOX:
					button.setText(LanguageManager.getString(this, "title_messages"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_inbox), null, null);
					break;
				case CAPACITY:
					button.setText(LanguageManager.getString(this, "title_capacity"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_capacity), null, null);
					break;
				case AGENT:
					button.setText(LanguageManager.getString(this, "title_agent"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_agent), null, null);
					break;
				case CONTAINERS:
					button.setText(LanguageManager.getString(this, "title_containers"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_container), null, null);
					break;
				case ROUTE_PLANNING:
					button.setText(LanguageManager.getString(this, "route_planning"));
					button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_planned_route_toolbar), null, null);
					break;
			}
		}
	}

	/**
	 * Sets the two instruction texts from LanguageManager by key.
	 */
	private void updateLanguage() {
		((TextView) findViewById(R.id.tvThisIsYourToolbar)).setText(LanguageManager.getString(this, "your_toolbar"));
		((TextView) findViewById(R.id.tvInstruction)).setText(LanguageManager.getString(this, "toolbar_instruction_text"));
	}
}

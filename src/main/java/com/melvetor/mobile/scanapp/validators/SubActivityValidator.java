/*
 * Checks a sub-activity tree against the sub-events the user has selected. isValid applies one
 * level's selection rules, then recurses into the sub-activity of each selected sub-event, so a
 * whole branch is checked depth-first. Every failure reports the same validation_invalid_event
 * message.
 */
package com.melvetor.mobile.scanapp.validators;

import android.content.Context;
import android.util.Log;

import com.melvetor.mobile.scanapp.engine.entities.MobileSubActivity;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.SubEvent;
import com.melvetor.mobile.scanapp.engine.util.CacheManager;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.serializers.SelectedSubEventsJSONSerializer;

import java.util.ArrayList;

public class SubActivityValidator
{
	private String mValidationMessage = "";
	private ArrayList<MobileSubEvent> mSelectedSubEvents;
	private Context mContext;
	private MobileSubActivity mSubActivity;

	public SubActivityValidator(Context context, MobileSubActivity subActivity)
	{
		mContext = context;
		mSubActivity = subActivity;

		// Selections are read once here, so later changes are not seen by this instance.
		loadSelectedSubEvents();
	}

	private void loadSelectedSubEvents()
	{
		mSelectedSubEvents = SelectedSubEventsJSONSerializer.getSelectedSubEvents(mContext);
	}

	public boolean isSubActivityValid()
	{
		if (mSubActivity == null)
		{
			mValidationMessage = LanguageManager.getString(mContext, "validation_invalid_event");
			return false;
		} else return isValid(mSubActivity);
	}

	public String getValidationMesssage()
	{
		return mValidationMessage;
	}

	private boolean isValid(MobileSubActivity subActivity)
	{
		// A null sub-activity passes, which ends the recursion at selected sub-events that have no
		// children.
		if (subActivity != null)
		{
			ArrayList<MobileSubEvent> currentSubActivitySubEvents = subActivity.get_subEventsList();

			boolean areSubEventsValid;

			// With mandatory selection, at least one sub-event of this level must be selected, on
			// top of the mandatory checks.
			if (subActivity.is_mandatorySelection())
			{
				areSubEventsValid =
						validateSubEvents(currentSubActivitySubEvents)
								&& validateMandatorySubEvents(currentSubActivitySubEvents);
			} else
			{
				areSubEventsValid = validateMandatorySubEvents(currentSubActivitySubEvents);
			}


			if (!areSubEventsValid)
			{
				mValidationMessage =
						LanguageManager.getString(mContext, "validation_invalid_event");
				return false;
			} else
			{
				for (MobileSubEvent event : currentSubActivitySubEvents)
				{
					if (isSelected(event))
					{
						if (!isValid(event.get_subActivity()))
						{
							mValidationMessage =
									LanguageManager.getString(mContext, "validation_invalid_event");
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private boolean validateMandatorySubEvents(ArrayList<MobileSubEvent> currentSubActivitySubEvents)
	{
		// Each mandatory sub-event must be selected. Each one whose cached SubEvent is in a
		// mandatory group needs some selected sub-event with the same group id at this level. For
		// example, with B and C in mandatory group 5, selecting C satisfies the check for both.
		for (int i = 0; i < currentSubActivitySubEvents.size(); i++)
		{
			MobileSubEvent event = currentSubActivitySubEvents.get(i);
			if (event.is_mandatory())
			{
				if (!isSelected(event)) return false;
			}

			SubEvent cachedEvent = CacheManager.getNewSubEvent(event);
			if (cachedEvent.is_mandatoryGroup())
			{
				if (!isGroupSelected(cachedEvent, currentSubActivitySubEvents))
				{
					return false;
				}
			}
		}
		return true;
	}

	private boolean validateSubEvents(ArrayList<MobileSubEvent> currentSubActivitySubEvents)
	{
		for (MobileSubEvent event : currentSubActivitySubEvents)
		{
			if (isSelected(event))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isSelected(MobileSubEvent mobileSubEvent)
	{
		// Membership follows MobileSubEvent equality through ArrayList.contains.
		return mSelectedSubEvents.contains(mobileSubEvent);
	}

	private boolean isGroupSelected(SubEvent subEvent,
									ArrayList<MobileSubEvent> currentSubActivitySubEvents)
	{
		// A sub-event counts only if it is both selected and listed at this level, so a same-group
		// selection elsewhere does not.
		for (MobileSubEvent event : mSelectedSubEvents)
		{
			Log.d("VALIDATOR::", subEvent.toString() + "\nc parent: " + event.get_fatherID());
			if (event.get_groupId() == subEvent.get_groupId())
			{
				if (currentSubActivitySubEvents.contains(event))
				{
					return true;
				}
			}
		}
		return false;
	}
}

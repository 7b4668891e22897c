/*
 * Checks that a MobileEvent is selected and, when it has a sub-activity, that the sub-activity
 * passes SubActivityValidator. The first failure's text is kept for getValidationMessage.
 */
package com.melvetor.mobile.scanapp.validators;

import android.content.Context;

import com.melvetor.mobile.scanapp.engine.entities.MobileEvent;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;

public class EventValidator
{
	private String mValidationMessage = "";
	
	private Context _context;
	private MobileEvent _event;

	public EventValidator(Context context, MobileEvent event)
	{
		_event = event;
		_context = context;
	}

	/**
	 * A null event and a code of zero or less both give the same validation_no_event_selected
	 * message.
	 */
	private boolean isValid()
	{
		if(_event == null)
		{
			mValidationMessage = LanguageManager.getString(_context, "validation_no_event_selected");
			return false;
		}
		else if(_event.get_code() <= 0)
		{
			mValidationMessage = LanguageManager.getString(_context, "validation_no_event_selected");
			return false;
		}
		else
			return true;
	}

	public boolean isEventValid()
	{
		// The sub-activity check runs only after isValid passes, so _event is non-null here, and
		// the sub-validator's message replaces ours on failure.
		if(isValid())
		{
			if (_event.get_subActivity() != null)
			{
				SubActivityValidator subActivityValidator = new SubActivityValidator(_context,
						_event.get_subActivity());
				if (!subActivityValidator.isSubActivityValid())
				{
					mValidationMessage = subActivityValidator.getValidationMesssage();
					return false;
				}
			}
			return true;
		}
		else return false;
	}

	public String getValidationMessage()
	{
		return mValidationMessage;
	}
}

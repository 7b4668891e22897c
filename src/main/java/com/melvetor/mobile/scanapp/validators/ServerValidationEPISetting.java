/*
 * Holds the server-validation setting for one EPI number, as read from its "ServerValidation" JSON
 * object. A new instance is disabled with empty strings, and getSpecificEPISetting returns such an
 * instance when nothing matches.
 */
package com.melvetor.mobile.scanapp.validators;

public class ServerValidationEPISetting
{
	private String _EPInumber = "";
	private boolean _enabled = false;
	/**
	 * Either one event id or "all", which matches every event during lookup.
	 */
	private String _eventId = "";
	private String _OnFailActions = "";
	private String _OnValidateActions = "";

	public String get_EPInumber()
	{
		return _EPInumber;
	}

	public void set_EPInumber(String aEPInumber)
	{
		_EPInumber = aEPInumber;
	}

	public boolean is_enabled()
	{
		return _enabled;
	}

	public void set_enabled(boolean aEnabled)
	{
		_enabled = aEnabled;
	}

	public String get_eventId()
	{
		return _eventId;
	}

	public void set_eventId(String aEventId)
	{
		_eventId = aEventId;
	}

	public String get_OnFailActions()
	{
		return _OnFailActions;
	}

	public void set_OnFailActions(String aOnFailActions)
	{
		_OnFailActions = aOnFailActions;
	}

	public String get_OnValidateActions()
	{
		return _OnValidateActions;
	}

	public void set_OnValidateActions(String aOnValidateActions)
	{
		_OnValidateActions = aOnValidateActions;
	}
}

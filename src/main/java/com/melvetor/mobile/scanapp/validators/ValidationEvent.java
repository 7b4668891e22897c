/*
 * Holds a validation event's name, trigger and action as plain strings, each starting empty rather
 * than null.
 */
package com.melvetor.mobile.scanapp.validators;

public class ValidationEvent
{
	private String _name = "";
	private String _trigger = "";
	private String _action = "";

	public String get_name()
	{
		return _name;
	}

	public void set_name(String aName)
	{
		_name = aName;
	}

	public String get_trigger()
	{
		return _trigger;
	}

	public void set_trigger(String aTrigger)
	{
		_trigger = aTrigger;
	}

	public String get_action()
	{
		return _action;
	}

	public void set_action(String aAction)
	{
		_action = aAction;
	}
}

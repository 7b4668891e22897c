/*
 * Outcome of one validation rule: a valid flag, alert text, an action code from ACTIONS and a
 * failure message. A new result counts as valid yet carries action REJECT, and the String
 * constructor sets only the failure message.
 */
package com.melvetor.mobile.scanapp.validators;

public class ValidationRuleResult
{
	private String _alerts = "";
	private boolean _valid = true;
	private int _action = ACTIONS.REJECT;
	private String _failMessage = "";

	public ValidationRuleResult()
	{	}

	public ValidationRuleResult(String msg)
	{
		_failMessage = msg;
	}

	public String get_alerts()
	{
		return _alerts;
	}

	public void set_alerts(String aAlerts)
	{
		_alerts = aAlerts;
	}

	public boolean is_valid()
	{
		return _valid;
	}

	public void set_valid(boolean aValid)
	{
		_valid = aValid;
	}

	public int get_action()
	{
		return _action;
	}

	public void set_action(int aAction)
	{
		_action = aAction;
	}

	public String get_failMessage()
	{
		return _failMessage;
	}

	public void set_failMessage(String aFailMessage)
	{
		_failMessage = aFailMessage;
	}

	/**
	 * ACCEPT is 0 and REJECT is 1, and _action holds one of them.
	 */
	public static class ACTIONS{
		public static final int ACCEPT = 0;
		public static final int REJECT = 1;

	}
}

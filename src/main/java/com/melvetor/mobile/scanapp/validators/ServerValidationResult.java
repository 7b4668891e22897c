/*
 * Carries the outcome of a server validation: validity, call success, a message, the matched EPI
 * setting and the per-item results from the response's Items array.
 */
package com.melvetor.mobile.scanapp.validators;

import java.util.ArrayList;

public class ServerValidationResult
{
	/**
	 * One entry of the Items array, holding its Value and Message texts.
	 */
	public static class ValidationResultItem{
		private String _value = "";
		private String _msg = "";

		public String get_msg()
		{
			return _msg;
		}

		public void set_msg(String aMsg)
		{
			_msg = aMsg;
		}

		public String get_value()
		{
			return _value;
		}

		public void set_value(String aValue)
		{
			_value = aValue;
		}
	}


	private boolean _valid = false;
	/**
	 * Starts true, so results parsed from JSON count as successful. ValidateOnServer sets it false
	 * when the HTTP code is not 200.
	 */
	private boolean _callSuccessful = true;
	private String _msg = "";
	/**
	 * Non-null by default, so the setting can be read even when no lookup ran.
	 */
	private ServerValidationEPISetting _EpiSetting = new ServerValidationEPISetting();
	private ArrayList<ValidationResultItem> _validationResultItems = new ArrayList<ValidationResultItem>();

	public boolean is_valid()
	{
		return _valid;
	}

	public void set_valid(boolean aValid)
	{
		_valid = aValid;
	}

	public String get_msg()
	{
		return _msg;
	}

	public void set_msg(String aMsg)
	{
		_msg = aMsg;
	}

	public ServerValidationEPISetting get_EpiSetting()
	{
		return _EpiSetting;
	}

	public void set_EpiSetting(ServerValidationEPISetting aEpiSetting)
	{
		_EpiSetting = aEpiSetting;
	}

	public ArrayList<ValidationResultItem> get_validationResultItems()
	{
		return _validationResultItems;
	}

	public void set_validationResultItems(ArrayList<ValidationResultItem> aValidationResultItems)
	{
		_validationResultItems = aValidationResultItems;
	}

	public boolean is_callSuccessful()
	{
		return _callSuccessful;
	}

	public void set_callSuccessful(boolean aCallSuccessful)
	{
		_callSuccessful = aCallSuccessful;
	}
}

/*
 * Enums for when validation runs, how failures alert, and accept or reject.
 */
package com.melvetor.mobile.scanapp.validators;

public class ValidationConstants
{
	public enum ValidationEvents{
		onScan, onSend
	}

	public enum ValidationAlert{
		message, vibrate, sound
	}

	public enum Actions{
		accept,reject
	}
}

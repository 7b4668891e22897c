/*
 * Five public String constants; being static final literals, they are compile-time constants
 * inlined into every class that reads them, so an edit needs those classes recompiled.
 */
package com.melvetor.mobile.scanapp.constants;

public class StringConstants {
	public static final String text_no_picture = "";
	public static final String text_no_signature = "";
	public static final String text_no_comments = "";
	public static final String text_no_measurements = "";
	public static final String text_no_event = "";
}

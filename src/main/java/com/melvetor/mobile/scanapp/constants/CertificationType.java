/*
 * Four distinct int codes, 0 to 3, for boolean, single-line text, image and date entries.
 */
package com.melvetor.mobile.scanapp.constants;

public class CertificationType {
	public static final int BOOLEAN = 0;
	public static final int TEXT_SINGLE_LINE = 1;
	public static final int IMAGE = 2;
	public static final int DATE = 3;
}

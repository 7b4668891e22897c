/*
 * The same four codes, 0 to 3, as CustomPropertyType, declared separately here.
 */
package com.melvetor.mobile.scanapp.constants;

public class DriverLicenseType {
	public static final int BOOLEAN = 0;
	public static final int TEXT = 1;
	public static final int PHOTO = 2;
	public static final int DATE = 3;
}

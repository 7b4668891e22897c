/*
 * Upload-state codes matching PackageImageStatus value for value: 0, 1 and 2.
 */
package com.melvetor.mobile.scanapp.constants;

public class PackageStatus {
	public static final int UPLOADING = 0;
	public static final int NOT_UPLOADED = 1;
	public static final int UPLOADED = 2;
}

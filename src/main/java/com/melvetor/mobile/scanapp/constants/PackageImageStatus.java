/*
 * Three upload-state codes, 0 to 2, with 0 for an upload in progress.
 */
package com.melvetor.mobile.scanapp.constants;

public class PackageImageStatus {
	public static final int UPLOADING = 0;
	public static final int NOT_UPLOADED = 1;
	public static final int UPLOADED = 2;
}

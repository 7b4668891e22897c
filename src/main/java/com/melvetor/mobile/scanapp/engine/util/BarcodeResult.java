/*
 * Parcelable wrapper for one scanned code string, so that a list of them can travel in an Intent
 * or Bundle between screens.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned barcode, returned by the scanner screen in the "BARCODE_RESULT" list.
 */
public class BarcodeResult implements Parcelable {

    public String barcodeString;

    public BarcodeResult(String barcodeString) {
        this.barcodeString = barcodeString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string is the only value written, and createFromParcel reads it back from the same
        // position; a null string comes back as null.
        dest.writeString(barcodeString);
    }

    public static final Creator<BarcodeResult> CREATOR = new Creator<BarcodeResult>() {
        @Override
        public BarcodeResult createFromParcel(Parcel in) {
            return new BarcodeResult(in.readString());
        }

        @Override
        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };
}

/*
 * Plain stand-in for the Honeywell device SDK (decode result), which no registry serves.
 */
package com.honeywell.decodemanager.barcode;

public class DecodeResult {
    public String barcodeData;
}

/*
 * Plain stand-in for the Zebra EMDK device SDK (call results), which no registry serves.
 */
package com.symbol.emdk;

public class EMDKResults {
    public enum STATUS_CODE { SUCCESS, FAILURE }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}

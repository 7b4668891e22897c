/*
 * Plain stand-in for the Honeywell device SDK (decode manager), which no registry serves. There is no
 * scan engine: presentBarcode(data) holds a barcode in front of the scanner. A decode started with
 * doDecode reads it, at once or when it is presented during the timeout, and reports to the handler
 * given to the constructor as the SDK does: what 4096 with a DecodeResult; with no barcode within the
 * timeout, what 4097.
 */
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.io.IOException;

public class DecodeManager {
    private static final int DECODE_COMPLETE = 4096;
    private static final int DECODE_FAILED = 4097;

    private static DecodeManager decoding = null;
    private static long decodeEnd = 0;
    private static String presented = null;
    private final Handler _handler;

    public DecodeManager(Context context, Handler handler) {
        _handler = handler;
    }

    public void doDecode(int timeout) throws RemoteException {
        synchronized (DecodeManager.class) {
            decoding = this;
            decodeEnd = SystemClock.uptimeMillis() + timeout;
            if (presented != null) read();
            else _handler.sendEmptyMessageDelayed(DECODE_FAILED, timeout);
        }
    }

    public void cancelDecode() throws RemoteException {
        stop();
    }

    public void release() throws IOException {
        stop();
    }

    /** Test hook: the barcode the scanner sees from now on, until a decode reads it. */
    public static void presentBarcode(String data) {
        synchronized (DecodeManager.class) {
            presented = data;
            if (decoding != null && SystemClock.uptimeMillis() < decodeEnd) decoding.read();
        }
    }

    private void stop() {
        synchronized (DecodeManager.class) {
            if (decoding == this) decoding = null;
            _handler.removeMessages(DECODE_FAILED);
        }
    }

    private void read() {
        decoding = null;
        _handler.removeMessages(DECODE_FAILED);
        DecodeResult result = new DecodeResult();
        result.barcodeData = presented;
        presented = null;
        _handler.obtainMessage(DECODE_COMPLETE, result).sendToTarget();
    }
}

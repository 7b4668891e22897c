/*
 * Wraps the Honeywell DecodeManager behind one process-wide instance whose state lives mostly in
 * static fields. The first construction starts a looper thread, blocks on the class monitor until
 * that thread has published its Handler, and then creates the DecodeManager. startScan posts
 * decode requests onto that looper thread. Results come back through a Handler made in
 * startManager and are passed to whatever listener setListener registered. Later constructions
 * return early while an instance exists. cleanUp releases the decoder, quits the looper and clears
 * the instance, so the next construction starts over.
 */
package com.melvetor.mobile.scanapp.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;

import java.io.IOException;

public class HoneywellManager {
    public static interface HoneywellCallback{
        public void scanComplete(String barcode);
    }

    private static HoneywellManager instance = null;
    private static HoneywellCallback callback = null;
    private static DecodeManager mDecodeManager;
    private static Handler mDoDecodeHandler;
    private DoDecodeThread mDoDecodeThread;

    private final int SCANKEY = 148;
    private final int SCANTIMEOUT = 3000;

    public HoneywellManager(Context context) {
        Log.i("EDI-HONEYWELL", "Creating instance, value: " + (instance == null ? "null" : "not null"));
        // A second construction returns here before starting a thread or a decoder, so its own
        // mDoDecodeThread stays null; callers share the first object through getInstance.
        if(instance != null)return;

        instance = this;
        // Reset so the wait below can only end once the new thread has created its own Handler,
        // not because of one left behind by an earlier instance.
        mDoDecodeHandler = null;
        mDoDecodeThread = new DoDecodeThread();
        mDoDecodeThread.start();
        synchronized (HoneywellManager.class) {
            // The loop guards against waking before the handler is set; on interrupt the flag is
            // restored and the wait ends early, possibly with mDoDecodeHandler still null.
            while (mDoDecodeHandler == null) {
                try {
                    HoneywellManager.class.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        startManager(context);

        Log.i("EDI-HONEYWELL", "Done creating instance and manager");
    }

    public static HoneywellManager getInstance(){
        Log.i("EDI-HONEYWELL", "Fetching instance, value: " + (instance == null ? "null" : "not null"));

        return HoneywellManager.instance;
    }

    public void setListener(Context context){
        Log.i("EDI-HONEYWELL", "Trying to set new listener from: " + (context == null ? "null" : context.getClass().getCanonicalName()));
        // A context that does not implement HoneywellCallback fails the cast with
        // ClassCastException; a null context clears the listener.
        callback = (HoneywellCallback)context;
    }

    private void scanComplete(String code){
        Log.i("EDI-HONEYWELL", "Scan complete, calling callback: " + (callback == null ? "null" : callback.getClass().getCanonicalName()));
        // On a failed decode the listener receives null, so it must handle a null barcode.
        if(callback != null)
            callback.scanComplete(code);
    }


    // ***  SCANNING ***

    public void startScan(){
        Log.i("EDI-HONEYWELL", "Stopping scan, manager is " + (mDecodeManager == null ? "null" : "not null"));
        // Requires the constructor to have finished, since the decode runs on DoDecodeThread's
        // looper rather than on the calling thread.
        mDoDecodeHandler.post(new Runnable() {
            public void run() {
                if (mDecodeManager != null) {
                    try {
                        // Locking the shared decoder keeps posted decodes from overlapping with
                        // other code that synchronizes on it.
                        synchronized(mDecodeManager) {
                            mDecodeManager.doDecode(SCANTIMEOUT);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void startManager(final Context context){
        Log.i("EDI-HONEYWELL", "Starting up, thread is " + (mDoDecodeThread.isAlive() ? "alive" : "not alive") + ", decodemanager is " + (mDecodeManager == null ? "null" : "not null"));

        if(!mDoDecodeThread.isAlive())mDoDecodeThread.start();

        if(mDecodeManager == null) {
            // The no-argument Handler binds to the looper of the thread running the constructor,
            // so results are delivered on that thread, and the thread must have a Looper.
            mDecodeManager = new DecodeManager(context,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // decode complete
                                case 4096:
                                    DecodeResult decodeResult = (DecodeResult) msg.obj;
                                    String barcodeStr = decodeResult.barcodeData;
                                    scanComplete(barcodeStr);
                                    break;
                                // decode failed
                                case 4097:
                                    scanComplete(null);
                                    break;
                                default:
                                    // Any other message code falls through to the default Handler
                                    // behaviour and reaches no listener.
                                    super.handleMessage(msg);
                            }
                        }
                    }
            );
        }
    }

    public void stopScan(){
        Log.i("EDI-HONEYWELL", "Stopping scan, manager is " + (mDecodeManager == null ? "null" : "not null"));

        if( mDecodeManager != null ) {
            try {
                mDecodeManager.cancelDecode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    // *** CLEANING UP ***

    public void cleanUp(){
        Log.i("EDI-HONEYWELL", "Cleaning up.");
        if(mDecodeManager != null) {
            try {
                mDecodeManager.release();
                mDecodeManager = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally{
                // Cleared even when release throws.
                mDecodeManager = null;
            }
        }
        // Quitting the looper ends DoDecodeThread's loop and drops any decode requests still
        // queued.
        if (mDoDecodeHandler != null) mDoDecodeHandler.getLooper().quit();
        callback = null;
        // The next construction starts a fresh manager.
        instance = null;
    }

    class DoDecodeThread extends Thread {
        public void run() {
            Looper.prepare();

            synchronized (HoneywellManager.class) {
                // Created after Looper.prepare so it belongs to this thread; notifyAll then wakes
                // the constructor waiting on the same monitor.
                mDoDecodeHandler = new Handler();
                HoneywellManager.class.notifyAll();
            }

            // Blocks here, handling posted decode runnables until cleanUp quits the looper.
            Looper.loop();

        }

    }

}

package com.ixdelin.mobile.module.common.pay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/***
 * A handler thread that can also post actions to the {@code MainLooper}
 */
class MainLooperHandlerThread extends HandlerThread {

    private Handler workerHandler;
    private Handler mainHandler;

    public MainLooperHandlerThread(String name) {
        super(name);
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /***
     * Worker handler on this thread's looper
     */
    public Handler getWorkerHandler() {
        // getLooper blocks until the thread is running and returns null if it was never started,
        // so call start() first; each call makes a new Handler.
        workerHandler = new Handler(getLooper());
        return workerHandler;
    }


    /***
     * Run on mainthread
     */
    public void runOnMain(Runnable action) {
        if (mainHandler != null) {
            mainHandler.post(action);
        } else {
            action.run();
        }
    }
}

/*
 * Hook that BillRequest calls on its executor thread once the server accepts a bill. postResult
 * hands any outcome to a PayCallback on the main thread.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.exception.MLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillCallback {

    public void onBillCreated(BillRequest billRequest, String id, JSONObject jsonObj) throws JSONException, MLException {

    }

    protected void postResult(final PayCallback callback, final String id, final MLException e) {
        PayConfig.restWorker.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.deliver(id, e);
            }
        });
    }
}

package com.ixdelin.mobile.module.common.pay;

import com.maxleap.MLCallback;
import com.maxleap.exception.MLException;

public abstract class PayCallback extends MLCallback {

    @Override
    public void internalDone(Object ret, MLException error) {
        deliver((String) ret, error);
    }

    public final void deliver(String ret, MLException error) {
        onResult(ret, error);
    }

    /**
     * the result callback, callback id will be return if request successful, or error will be carried otherwise.
     *
     * @param result result of the payment
     * @param error  error, null if success.
     */
    public abstract void onResult(String result, MLException error);
}

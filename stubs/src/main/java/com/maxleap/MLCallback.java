package com.maxleap;

import com.maxleap.exception.MLException;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public abstract class MLCallback {
    /** Called once with the result, or with the error when the call failed. */
    public abstract void internalDone(Object ret, MLException error);
}

package com.maxleap.im;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public abstract class SimpleDataHandler<T> extends DataHandler<T> {
    @Override
    public void onError(ParrotException e) {
    }
}

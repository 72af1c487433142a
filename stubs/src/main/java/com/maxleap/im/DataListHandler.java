package com.maxleap.im;

import java.util.List;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public abstract class DataListHandler<T> {
    public abstract void onSuccess(List<T> list);

    public void onError(ParrotException e) {
    }
}

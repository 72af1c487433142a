package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.adapters.WrappedAdapter;

/** Wraps list adapters, so a list can tell its wrapped adapter from a bare one. */
public class AdapterUtils {

    public static WrappedAdapter wrapAdapter(Context context, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        return new WrappedAdapter(adapter);
    }

    public static WrappedAdapter wrap(Context context, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        return wrapAdapter(context, adapter);
    }
}

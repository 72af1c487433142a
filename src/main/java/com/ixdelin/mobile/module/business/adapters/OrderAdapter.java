package com.ixdelin.mobile.module.business.adapters;

public abstract class OrderAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
}

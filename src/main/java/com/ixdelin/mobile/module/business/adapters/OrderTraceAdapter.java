package com.ixdelin.mobile.module.business.adapters;

public abstract class OrderTraceAdapter extends android.widget.BaseAdapter {
}

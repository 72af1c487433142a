package com.ixdelin.mobile.module.business.adapters;

public abstract class TimeAdapter extends android.widget.BaseAdapter {
}

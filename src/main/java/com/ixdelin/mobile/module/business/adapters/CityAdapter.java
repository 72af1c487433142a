package com.ixdelin.mobile.module.business.adapters;

public abstract class CityAdapter extends android.widget.BaseAdapter {
}

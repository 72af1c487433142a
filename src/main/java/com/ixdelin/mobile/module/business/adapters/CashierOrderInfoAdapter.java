package com.ixdelin.mobile.module.business.adapters;

public abstract class CashierOrderInfoAdapter extends android.widget.BaseAdapter {
}

package com.ixdelin.mobile.module.business.adapters.waimai;

public abstract class WaimaiCategoryAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
}

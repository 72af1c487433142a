package com.ixdelin.mobile.module.business.adapters;

public abstract class ShopCategoryAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
}

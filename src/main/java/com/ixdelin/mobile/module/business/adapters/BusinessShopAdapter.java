package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

/**
 * The shops a feed post can be related to, shown as shop rows.
 */
public class BusinessShopAdapter extends ShopListAdapter {

    public BusinessShopAdapter(List<BusinessShop> shops, Context context) {
        super(shops, context);
    }
}

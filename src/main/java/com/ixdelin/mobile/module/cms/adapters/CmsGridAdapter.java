package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.Cms;

import java.util.List;

/**
 * Two-column article grid: picture and title per cell, with the same optional head view (view
 * type 1) as the list.
 */
public class CmsGridAdapter extends CmsResultAdapter {

    public CmsGridAdapter(Context context, List<Cms> cmsList) {
        super(context, cmsList, false);
    }

    @Override
    protected int itemLayout() {
        return R.layout.mcms_item_cms_grid;
    }
}

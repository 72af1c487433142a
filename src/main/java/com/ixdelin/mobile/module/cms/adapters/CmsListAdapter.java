package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.cms.models.Cms;

import java.util.List;

/**
 * Plain article list without a head; showTop tells whether pinned articles get their mark.
 */
public class CmsListAdapter extends CmsResultAdapter {

    public CmsListAdapter(Context context, List<Cms> cmsList, boolean showTop) {
        super(context, cmsList, showTop);
    }
}

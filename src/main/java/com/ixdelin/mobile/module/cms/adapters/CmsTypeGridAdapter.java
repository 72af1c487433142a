/*
 * Adapts one page of a paged category list to a grid. Positions are offset by page times PAGE_SIZE
 * into the full cmsTypes list, and each cell shows the category's name and icon.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/**
 * One page of the category grid: the 8 categories (4 columns, 2 rows) of page number page.
 */
public class CmsTypeGridAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 8;

    private final Context context;
    private final List<CmsType> cmsTypes;
    private final int page;

    public CmsTypeGridAdapter(Context context, List<CmsType> cmsTypes, int page) {
        this.context = context;
        this.cmsTypes = cmsTypes;
        this.page = page;
    }

    @Override
    public int getCount() {
        // For example, with 19 categories, page 1 has min(8, 11) = 8 cells and page 2 has 3. Page
        // 3 would give -5, which is clamped to 0.
        return Math.max(0, Math.min(PAGE_SIZE, cmsTypes.size() - page * PAGE_SIZE));
    }

    @Override
    public CmsType getItem(int position) {
        return cmsTypes.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // The index into the full list, so ids stay unique across pages.
        return page * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is given; the views are looked up again on each
            // call.
            convertView = LayoutInflater.from(context).inflate(R.layout.mcms_item_cms_type_grid, parent, false);
        }
        CmsType type = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.mcms_type_icon);
        TextView name = (TextView) convertView.findViewById(R.id.mcms_type_name);
        name.setText(type.getName());
        ImageLoader2.with(context).load(type.getIcon()).placeholder(R.drawable.mcms_img_placeholder).into(icon);
        return convertView;
    }
}

/*
 * Lists categories by name and highlights the one whose id equals selectedId, using the primary
 * colour and the selected state. setSelectedId changes the highlighted category and redraws.
 * Matching is by id rather than position, so the mark follows the category if the list order
 * changes.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * First-level categories in the left column of the category screen; the selected id is marked.
 */
public class ReserveCategoryListAdapter extends BaseAdapter {
    private Context context;
    private List<ReserveCategory> categories;
    private String selectedId;

    public ReserveCategoryListAdapter(Context context, List<ReserveCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        // Redraws so both the old and the new rows recolour.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_category_list, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        ReserveCategory category = categories.get(position);
        nameView.setText(category.getName());
        // A category with a null id is never marked, even when selectedId is also null.
        boolean selected = category.getId() != null && category.getId().equals(selectedId);
        nameView.setSelected(selected);
        // Colour and selected state are both reset on each bind, which recycled rows need.
        nameView.setTextColor(context.getResources().getColor(selected ? R.color.color_primary : R.color.r_color_major));
        return convertView;
    }
}

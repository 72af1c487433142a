/*
 * Shows one text row per string, in whatever order the caller's list holds, reusing rows through
 * convertView. The list is shared and not copied, so the caller must notify the adapter after
 * changing it.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;

import java.util.List;

/**
 * The keywords searched before, newest first.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> history;

    public SearchHistoryAdapter(Context context, List<String> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public String getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry's id shifts when a newer search is put in
        // front of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only for a new row; a reused row just gets its text replaced
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.mcms_item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_history_text)).setText(getItem(position));
        return convertView;
    }
}

/*
 * Supplies a fixed set of action cells, each an icon with a label. One cell is made per icon in
 * iconIds, labelled by the string at the same index of the action_txt array. The count comes from
 * the icon array, so that string array needs at least as many entries as there are icons.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

public class EmojiActionAdapter extends BaseAdapter {

    private Context context;

    private int[] iconIds;

    private String[] labels;

    public EmojiActionAdapter(Context context) {
        this.context = context;
        // Two icons, so getCount is 2 and labels[0] and labels[1] name them.
        this.iconIds = new int[]{R.drawable.ic_im_photograph, R.drawable.ic_im_picture};
        this.labels = this.context.getResources().getStringArray(R.array.action_txt);
    }

    @Override
    public int getCount() {
        return iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's drawable resource id.
        return iconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_emoji_action, parent, false);
            holder = new EmojiViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(iconIds[position]);
        holder.label.setText(labels[position]);

        return convertView;
    }

    static class EmojiViewHolder {
        ImageView icon;
        TextView label;
    }
}

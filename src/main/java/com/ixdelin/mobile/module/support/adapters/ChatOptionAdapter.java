/*
 * BaseAdapter over two parallel resource-id arrays, where position n shows ICONS[n] with
 * LABELS[n]. The item count comes from ICONS alone, so both arrays must keep the same length and
 * order.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.support.R;

/**
 * The extra actions under the chat input: 0 camera, 1 album, 2 file (the order the chat's click
 * handler reads).
 */
public class ChatOptionAdapter extends BaseAdapter {
    private static final int[] ICONS = {R.drawable.ic_chat_camera, R.drawable.ic_chat_album, R.drawable.ic_chat_file};
    private static final int[] LABELS = {R.string.msupport_option_camera, R.string.msupport_option_album, R.string.msupport_option_file};
    private Context context;

    public ChatOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id boxed as an Integer, not the label text.
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so 0, 1 and 2 stay fixed only while the arrays keep their order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; icon and label are both set on every call,
        // so a reused view never keeps another row's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msupport_item_chat_option, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(LABELS[position]);
        return convertView;
    }
}

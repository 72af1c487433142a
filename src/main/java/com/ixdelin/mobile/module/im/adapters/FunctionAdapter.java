/*
 * Supplies the action grid cells from two parallel arrays of icon and label resources, both
 * indexed by position. For group chats the count is cut short, so the last entry in both arrays is
 * never reached there.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.im.R;

/**
 * The actions under the chat input: 0 camera, 1 gallery, and 2 red packet, which one-to-one chats
 * only offer.
 */
public class FunctionAdapter extends BaseAdapter {
    /**
     * ICONS and LABELS must keep the same order and length, since index i of each describes the
     * same action.
     */
    private static final int[] ICONS = {R.drawable.ic_chat_camera, R.drawable.ic_chat_album, R.drawable.ic_chat_red_packet};
    private static final int[] LABELS = {R.string.mim_function_camera, R.string.mim_function_gallery, R.string.mim_function_red_packet};
    private Context context;
    private boolean groupChat;

    public FunctionAdapter(Context context, boolean groupChat) {
        this.context = context;
        this.groupChat = groupChat;
    }

    @Override
    public int getCount() {
        // A count of 2 leaves out index 2, the last entry of both arrays.
        return groupChat ? 2 : 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id, boxed, not the label text.
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mim_item_function, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(LABELS[position]);
        return convertView;
    }
}

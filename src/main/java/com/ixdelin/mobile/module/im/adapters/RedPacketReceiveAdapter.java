/*
 * Fills one row per receive record with the receiver's name, the receive time, the points
 * formatted through a string resource, and the avatar. Rows are reused through convertView, and
 * every field is rewritten on each call, so no value from an earlier row stays visible.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.RedPacketReceive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Who received a red packet, when, and how many points.
 */
public class RedPacketReceiveAdapter extends BaseAdapter {
    private Context context;
    private List<RedPacketReceive> receives;
    /**
     * Shared by every row: two-digit month and day, then hour (0-23) and minute, in the device
     * locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public RedPacketReceiveAdapter(Context context, List<RedPacketReceive> receives) {
        this.context = context;
        this.receives = receives;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return receives == null ? 0 : receives.size();
    }

    @Override
    public Object getItem(int position) {
        return receives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mim_item_red_packet_receive, parent, false);
        }
        // Each text field is set on every call, so a recycled view always shows this record.
        RedPacketReceive receive = receives.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(receive.getReceiverName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(format.format(new Date(receive.getCreatedAt())));
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(String.format(context.getString(R.string.mim_red_packet_integral_format), receive.getReceiveIntegral()));
        // The user placeholder shows while the receiver's avatar loads or when there is none.
        ImageLoader2.with(context).load(receive.getReceiverIcon()).placeholder(R.drawable.ic_user).circle().into((ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }
}

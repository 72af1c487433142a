/*
 * Feeds a RecyclerView of message-centre rows, all inflated from one simple row layout. Positions
 * are split by headerCount: position 0 is the system-message header only while latestMessage is
 * set, and each later position is shifted down by that count to index the mall list, or the
 * customer-service list when the mall list is null. Binding fills the shared RowHolder views and
 * sets a click listener that starts either the notice screen or the chat screen with extras for
 * that row. setLatestMessage changes the count and positions without notifying the RecyclerView,
 * so the caller has to refresh it.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;

import com.ixdelin.mobile.module.account.activities.MessageNoticeActivity;
import com.ixdelin.mobile.module.account.models.MallInfoByService;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.models.CustomerService;

import java.util.List;

/**
 * The message centre: a first row with the newest system message (when there is one; it opens
 * MessageNoticeActivity), then one row per mall (BBC mode) or per customer service, with its
 * newest chat text and an unread dot; those open the support chat. Only one of the two lists
 * is given; the other is null.
 */
public class ServiceMessageAdapter extends RecyclerView.Adapter<ServiceMessageAdapter.RowHolder> {

    /**
     * Used to inflate rows, load icons and start the activities on click.
     */
    private Context context;
    /**
     * Checked before customerServices everywhere, so when this is non-null the customer-service
     * list is never read.
     */
    private List<MallInfoByService> mallInfos;
    private List<CustomerService> customerServices;
    /**
     * Null means there is no header row.
     */
    private MessageInfo latestMessage;

    public ServiceMessageAdapter(Context context, List<MallInfoByService> mallInfos, List<CustomerService> customerServices) {
        this.context = context;
        this.mallInfos = mallInfos;
        this.customerServices = customerServices;
    }

    /**
     * Does not call a notify method; the header only appears or disappears after the caller
     * refreshes the adapter.
     */
    public void setLatestMessage(MessageInfo latestMessage) {
        this.latestMessage = latestMessage;
    }

    /**
     * Either 0 or 1, the offset between an adapter position and a list index.
     */
    private int headerCount() {
        return latestMessage == null ? 0 : 1;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Recycled holders keep old text, and nothing below sets the time while the header branch
        // sets no value, so both are blanked first.
        holder.valueView.setText("");
        holder.timeView.setText("");
        if (position < headerCount()) {
            holder.iconView.setImageResource(R.drawable.maccount_unread_dot);
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            holder.iconView.setVisibility(latestMessage.isRead() ? View.INVISIBLE : View.VISIBLE);
            holder.nameView.setText(R.string.maccount_message_notice);
            holder.descView.setText(latestMessage.getContent());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MessageNoticeActivity.class));
                }
            });
            return;
        }
        // With a header, position 3 maps to index 2; without one, it maps to index 3.
        int index = position - headerCount();
        final Intent chat = new Intent(context, ChatActivity.class);
        if (mallInfos != null) {
            MallInfoByService mallInfo = mallInfos.get(index);
            // Reset to visible because a holder last bound as the header may have hidden it.
            holder.iconView.setVisibility(View.VISIBLE);
            ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, mallInfo.getIcon(), 45, 45)).into(holder.iconView);
            holder.nameView.setText(mallInfo.getName());
            holder.descView.setText(mallInfo.getMessage());
            holder.valueView.setText(mallInfo.isRead() ? "" : "\u25CF");
            chat.putExtra("mall_id", mallInfo.getObjectId());
            chat.putExtra("isMall", true);
            // getCuServiceIds returns an empty list for a null field, so this check is enough;
            // with no ids the chat starts without a user_id extra.
            if (!mallInfo.getCuServiceIds().isEmpty()) {
                chat.putExtra("user_id", mallInfo.getCuServiceIds().get(0));
            }
        } else {
            // Reached only when mallInfos is null; if customerServices is also null, getItemCount
            // counts only the header, so no position lands here.
            CustomerService service = customerServices.get(index);
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setText(service.getNickName());
            holder.descView.setText(service.getDescription());
            holder.valueView.setText(service.isHasUnreadMessage() ? "\u25CF" : "");
            chat.putExtra("user_id", service.getObjectId());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(chat);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = mallInfos != null ? mallInfos.size() : (customerServices != null ? customerServices.size() : 0);
        return headerCount() + count;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView valueView;
        TextView timeView;

        RowHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}

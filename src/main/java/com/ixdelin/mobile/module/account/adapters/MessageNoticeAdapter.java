/*
 * Shows messages in RecyclerView rows from the shared simple row layout and opens a detail screen
 * on tap. Binding marks unread messages with a dot, fills in the type and content, and rewrites
 * the creation time through DateFormatUtils. The click handler looks the message up again by the
 * holder's current adapter position and passes it in the intent. MessageInfo must therefore be
 * Parcelable or Serializable for putExtra to accept it.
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

import com.ixdelin.mobile.module.account.activities.MessageDetailActivity;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;

import java.util.List;

/**
 * Rows of the offline messages: type, content, time and an unread mark. Tapping one opens
 * MessageDetailActivity with the message under "msg".
 */
public class MessageNoticeAdapter extends RecyclerView.Adapter<MessageNoticeAdapter.RowHolder> {

    private Context context;
    private List<MessageInfo> messages;

    public MessageNoticeAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        MessageInfo message = messages.get(position);
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay aligned.
        holder.iconView.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        // The same drawable is set on every bind; only its visibility follows the read state.
        holder.iconView.setImageResource(R.drawable.maccount_unread_dot);
        holder.nameView.setText(message.getTypeName());
        holder.descView.setText(message.getContent());
        // The value slot is cleared because messages carry no amount.
        holder.valueView.setText("");
        // Converts a timestamp with a T separator and milliseconds into a plain date-and-seconds
        // form; the input must match the first pattern.
        holder.timeView.setText(DateFormatUtils.convert(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageDetailActivity.class);
                // Reading the list at tap time picks up the message now at that position, not the
                // one bound earlier.
                intent.putExtra("msg", messages.get(holder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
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

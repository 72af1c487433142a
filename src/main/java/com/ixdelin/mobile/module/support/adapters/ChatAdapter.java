/*
 * Binds a list of support chat messages to RecyclerView rows, choosing one of three layouts per
 * message in getItemViewType and filling it in onBindViewHolder. A row shows a formatted time when
 * its layout has one. Product cards then go to bindProduct, while the other rows get the sender's
 * name and avatar and a body chosen by media type, with click actions for voice and file messages.
 * The adapter keeps the caller's list by reference, so changes to that list show only after the
 * usual RecyclerView notify calls.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.audio.AudioPlayer;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.listeners.CountListener;
import com.ixdelin.mobile.module.im.models.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the support chat: own messages on the right, the staff's on the left, and the local
 * product card (type -1) whose send button hands the product to the listener as a type 5 message.
 * Media types: 0 text, 1 picture, 2 voice, 4 file, 5 and 6 product.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ME = 1;
    private static final int TYPE_PRODUCT_CARD = 2;

    private Context context;
    private List<Message> messages;
    private CountListener listener;
    /**
     * One formatter shared by all rows: month-day and 24-hour time in the device locale, reused on
     * every bind instead of being built per row.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public ChatAdapter(Context context, List<Message> messages, CountListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // The product card check comes first, so a type -1 message gets the card layout whatever
        // isMe returns.
        if (message.getType() == -1) {
            return TYPE_PRODUCT_CARD;
        }
        return message.isMe() ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to exactly one layout, and RecyclerView recycles holders per view
        // type, so a holder is only rebound with messages of its own kind.
        int layout = viewType == TYPE_PRODUCT_CARD ? R.layout.msupport_item_chat_product
                : viewType == TYPE_ME ? R.layout.msupport_item_chat_right : R.layout.msupport_item_chat_left;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Message message = messages.get(position);
        // tv_time may be absent from a layout, which leaves timeView null. The timestamp is read
        // as milliseconds since the epoch, and a value of 0 or below shows an empty time.
        if (holder.timeView != null) {
            holder.timeView.setText(message.getTimestamp() > 0 ? timeFormat.format(new Date(message.getTimestamp())) : "");
        }
        if (getItemViewType(position) == TYPE_PRODUCT_CARD) {
            bindProduct(holder, message);
            return;
        }
        // Uses the remark name when it is non-empty, otherwise the plain name.
        holder.nameView.setText(!TextUtils.isEmpty(message.getRemarkName()) ? message.getRemarkName() : message.getName());
        ImageLoader2.with(context).load(message.getAvatar()).placeholder(R.drawable.ic_default_avatar).circle().into(holder.avatarView);
        // Holders are recycled, so the click listener and visibilities left by an earlier picture,
        // voice or file row are reset before the switch sets them again. Without this, a text row
        // could keep a stale click or a hidden body.
        holder.contentView.setOnClickListener(null);
        holder.imageView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        // Type 0 and any value not listed fall to default and show the plain content text.
        switch (message.getType()) {
            case 1:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                ImageLoader2.with(context).load(message.getImageUrl()).placeholder(R.mipmap.def_item).into(holder.imageView);
                break;
            case 2:
                holder.contentView.setText(String.format(context.getString(R.string.msupport_voice_format), message.getAudioTime()));
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioPlayer.getInstance().play(context, Uri.parse(message.getAudioUrl()), new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning true marks the error as handled under MediaPlayer's
                                // contract; nothing else is done, so a failed voice clip ends
                                // without a message.
                                return true;
                            }
                        }, null);
                    }
                });
                break;
            case 4:
                holder.contentView.setText(message.getFilename());
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the file url with an app that handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getFileUrl())));
                    }
                });
                break;
            case 5:
            case 6:
                // Product messages in the conversation show only their title as text, unlike the
                // local card, which also shows price and cover.
                holder.contentView.setText(message.getTitle());
                break;
            default:
                holder.contentView.setText(message.getContent());
                break;
        }
    }

    private void bindProduct(Holder holder, final Message message) {
        holder.titleView.setText(message.getTitle());
        // The price is divided by 100.0 before formatting, so a stored 1999 reaches the format
        // string as 19.99.
        holder.priceView.setText(String.format(context.getString(R.string.msupport_price_format), message.getPrice() / 100.0));
        ImageLoader2.with(context).load(message.getCoverIcon()).placeholder(R.mipmap.def_item).into(holder.imageView);
        // The listener is set again on each bind, so a click reports the message most recently
        // bound to this holder.
        holder.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the card's message id and 5, the product media type, to the listener;
                    // no listener means the click does nothing.
                    listener.onCountChanged(message.getId(), 5);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Looks up every possible view at creation, and views absent from the inflated layout stay
     * null. Only timeView is null-checked at bind, so the left and right layouts need name,
     * avatar, content and image views, and the product layout needs title, price, image and send
     * views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView nameView;
        ImageView avatarView;
        TextView contentView;
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        View sendView;

        Holder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            sendView = itemView.findViewById(R.id.tv_send);
        }
    }
}

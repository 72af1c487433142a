/*
 * Binds a list of chat Messages to RecyclerView rows of three kinds. getItemViewType chooses a
 * claim-notice, own or other row for each message, and onCreateViewHolder inflates the layout for
 * that kind. onBindViewHolder then fills the row as a picture, voice, red packet card or plain
 * text. Tapping a red packet card runs openRedPacket, which may claim the packet through
 * ImRequester and pass the claim code to the OnSelectListener before opening
 * RedPacketDetailActivity.
 */
package com.ixdelin.mobile.module.im.adapters;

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

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.audio.AudioPlayer;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.activities.RedPacketDetailActivity;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.RedPacketMessages;
import com.ixdelin.mobile.module.im.models.Message;
import com.ixdelin.mobile.module.im.models.OpenRedPacketResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a friend or group chat: own messages on the right, others on the left (with the sender's
 * name in groups). Text, pictures, voice and red packets ("redpacketmessage:&lt;id&gt;:send:&lt;title&gt;")
 * are shown; a claim notice ("redpacketmessage:&lt;id&gt;:get") is a centred line. Opening someone
 * else's red packet claims it and hands the claim notice to the select listener to be sent.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ME = 1;
    private static final int TYPE_NOTICE = 2;

    /**
     * Receives message codes the adapter wants sent; it is called only after a successful red
     * packet claim.
     */
    public interface OnSelectListener {
        void onSelect(String code);
    }

    private Context context;
    /**
     * Stored as given and read on each bind, so changes to the caller's list show once the adapter
     * is notified.
     */
    private List<Message> messages;
    private boolean groupChat;
    private OnSelectListener onSelectListener;
    /**
     * One instance is reused for every row's time, in the device's locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public ChatMessageAdapter(Context context, List<Message> messages, boolean groupChat) {
        this.context = context;
        this.messages = messages;
        this.groupChat = groupChat;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Checked before isMe, so a claim notice becomes a centred row whoever sent it.
        if (RedPacketMessages.isRedPacketGet(message.getContent())) {
            return TYPE_NOTICE;
        }
        return message.isMe() ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends on view type alone; RecyclerView reuses a holder only for rows of the
        // same type.
        int layout = viewType == TYPE_NOTICE ? R.layout.mim_item_chat_notice
                : viewType == TYPE_ME ? R.layout.mim_item_chat_right : R.layout.mim_item_chat_left;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    private String displayName(Message message) {
        // A non-empty remark name wins; a null or empty one falls back to the message's name.
        return !TextUtils.isEmpty(message.getRemarkName()) ? message.getRemarkName() : message.getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Message message = messages.get(position);
        // A timestamp of 0 or less shows no time; for example, 0 gives an empty string.
        holder.timeView.setText(message.getTimestamp() > 0 ? timeFormat.format(new Date(message.getTimestamp())) : "");
        // Notice rows show only the time and one line with the sender's display name; the early
        // return skips the avatar, name and picture views.
        if (getItemViewType(position) == TYPE_NOTICE) {
            holder.contentView.setText(String.format(context.getString(R.string.mim_red_packet_got_notice), displayName(message)));
            return;
        }
        // nameView is null when the inflated layout has no tv_name, so it is checked before use.
        if (holder.nameView != null) {
            holder.nameView.setVisibility(groupChat && !message.isMe() ? View.VISIBLE : View.GONE);
            holder.nameView.setText(displayName(message));
        }
        ImageLoader2.with(context).load(message.getAvatar()).placeholder(R.drawable.ic_user).circle().into(holder.avatarView);
        // Holders are reused, so visibility and click listeners are reset on every bind; without
        // this, a text row could keep a picture or a click handler from an earlier message.
        holder.contentView.setOnClickListener(null);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageView.setOnClickListener(null);
        // The first matching kind wins, in this order: picture url, voice url, red packet send
        // code, plain text; a message with both a picture and text shows only the picture.
        if (!TextUtils.isEmpty(message.getImageUrl())) {
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader2.with(context).load(message.getImageUrl()).placeholder(R.mipmap.def_item).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a one-item list that holds just this picture.
                    ArrayList<String> images = new ArrayList<>();
                    images.add(message.getImageUrl());
                    Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                    intent.putExtra("pics", images);
                    context.startActivity(intent);
                }
            });
        } else if (!TextUtils.isEmpty(message.getAudioUrl())) {
            holder.contentView.setText(String.format(context.getString(R.string.mim_voice_format), message.getAudioTime()));
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The error listener returns true for every error, which marks each one as
                    // handled.
                    AudioPlayer.getInstance().play(context, Uri.parse(message.getAudioUrl()), new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    }, null);
                }
            });
        } else if (RedPacketMessages.isRedPacketSend(message.getContent())) {
            // The limit of 4 keeps a title that contains colons whole:
            // "redpacketmessage:42:send:Lunch: paid" splits into the prefix, the id 42, send and
            // "Lunch: paid".
            final String[] fields = message.getContent().split(":", 4);
            holder.contentView.setText(String.format(context.getString(R.string.mim_red_packet_card), fields[3]));
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fields[1] is the packet id, and mine decides between only viewing the packet
                    // and claiming it.
                    openRedPacket(fields[1], message.isMe());
                }
            });
        } else {
            holder.contentView.setText(message.getContent());
        }
    }

    /**
     * Opens the packet's detail page by id; every path through openRedPacket ends here.
     */
    private void showRedPacket(String redPacketId) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra("redPacketId", redPacketId);
        context.startActivity(intent);
    }

    /**
     * The sender only looks at their packet; anyone else claims it first.
     */
    private void openRedPacket(final String redPacketId, boolean mine) {
        if (mine) {
            showRedPacket(redPacketId);
            return;
        }
        // The current user's id is sent with the claim request.
        String userId = UserManager.getInstance().getUserId(context);
        ImRequester.getInstance().openRedPacket(redPacketId, userId, new ResponseHandler.ResultCallback<OpenRedPacketResult>() {
            @Override
            public void onSuccess(OpenRedPacketResult result) {
                if (onSelectListener != null) {
                    // Sent only after the server accepted the claim, and before the detail page
                    // opens.
                    onSelectListener.onSelect("redpacketmessage:" + redPacketId + ":get");
                }
                showRedPacket(redPacketId);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed claim still opens the detail page, but no claim code is passed on.
                showRedPacket(redPacketId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as having no rows.
        return messages == null ? 0 : messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView nameView;
        ImageView avatarView;
        TextView contentView;
        ImageView imageView;

        Holder(View itemView) {
            super(itemView);
            // Views absent from a row's layout come back null from findViewById; notice rows use
            // only the time and content views.
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}

/*
 * Backs the reply list of a post detail screen and reports user actions to a ReplyActionListener
 * by position. These are deleting a reply, deleting a sub-reply, and opening a reply to answer it
 * or to see all its sub-replies. Beside replies it keeps storeyList, one sub-reply list per reply
 * at the same index, taken from each Reply when first needed. syncStoreys grows or trims
 * storeyList to match replies, notifyDataSetChanged rebuilds it from scratch, and
 * refreshStoreyList replaces a single entry.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.listeners.ReplyActionListener;
import com.ixdelin.mobile.module.forum.models.Reply;
import com.maxleap.utils.MLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a post, floor by floor: author, floor, time, text and pictures, then the
 * sub-replies written to it (the first few, with a link to all of them). The user's own replies
 * and sub-replies can be deleted. getStoreyList holds, per reply, the sub-replies shown.
 */
public class ReplyAdapter extends BaseAdapter {

    /**
     * A row shows at most three sub-replies; any beyond that are reached through the link showing
     * the total.
     */
    private static final int SHOWN_STOREYS = 3;

    private final Context context;
    private final List<Reply> replies;
    private final ReplyActionListener listener;
    private final List<List<Reply.ReplyStorey>> storeyList = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ReplyAdapter(Context context, List<Reply> replies, ReplyActionListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    public List<List<Reply.ReplyStorey>> getStoreyList() {
        return storeyList;
    }

    /**
     * Takes the sub-replies of the reply at position again, after they changed elsewhere.
     */
    public void refreshStoreyList(int position) {
        // Syncs first so that the entry at position exists when replies grew since the last draw.
        syncStoreys();
        storeyList.set(position, replies.get(position).getReplyStorey());
    }

    /**
     * Appends from the Reply at each missing index and drops entries from the end. Example: 2
     * entries and 4 replies add those of replies 2 and 3; 5 entries and 4 replies drop entry 4.
     * Existing entries are kept as they are, even if replies changed at those indexes.
     */
    private void syncStoreys() {
        while (storeyList.size() < replies.size()) {
            storeyList.add(replies.get(storeyList.size()).getReplyStorey());
        }
        while (storeyList.size() > replies.size()) {
            storeyList.remove(storeyList.size() - 1);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first makes each entry be taken again from its Reply, discarding what
        // refreshStoreyList set or what was changed through getStoreyList.
        storeyList.clear();
        syncStoreys();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Reply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Replies may have been added without a notify, so storeyList is brought to size before
        // storeyList.get(position) below.
        syncStoreys();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_reply, parent, false);
        }
        Reply reply = getItem(position);
        // Read once per row; a null id shows no delete buttons.
        String userId = UserManager.getInstance().getUserId(context);
        String nickname = reply.getUser() == null ? null : reply.getUser().getNickname();
        ((TextView) convertView.findViewById(R.id.reply_user_name)).setText(
                TextUtils.isEmpty(nickname) ? context.getString(R.string.activity_post_detail_anonymous_user) : nickname);
        ImageLoader2.with(context).load(reply.getUser() == null ? null : reply.getUser().getIcon())
                .placeholder(R.mipmap.def_item).circle(true).into((ImageView) convertView.findViewById(R.id.reply_user_avatar));
        ((TextView) convertView.findViewById(R.id.reply_storey)).setText(context.getString(R.string.mforum_reply_storey, reply.getStorey()));
        ((TextView) convertView.findViewById(R.id.reply_time)).setText(
                TextUtils.isEmpty(reply.getCreatedAt()) ? "" : timeFormat.format(MLUtils.stringToDate(reply.getCreatedAt())));
        ((TextView) convertView.findViewById(R.id.reply_content)).setText(reply.getContent());

        LinearLayout images = (LinearLayout) convertView.findViewById(R.id.reply_images);
        images.removeAllViews();
        if (reply.getImages() != null) {
            // All images of a reply are shown as 80 dp squares with a right margin of a tenth.
            // Example: at density 3 that is 240 px and 24 px.
            int size = (int) (context.getResources().getDisplayMetrics().density * 80);
            for (String image : reply.getImages()) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 10;
                images.addView(imageView, params);
                ImageLoader2.with(context).load(image).placeholder(R.mipmap.def_item).into(imageView);
            }
        }

        View delete = convertView.findViewById(R.id.reply_delete);
        // The delete button shows only when the signed-in user id equals the reply author's id.
        boolean own = userId != null && reply.getUser() != null && userId.equals(reply.getUser().getId());
        delete.setVisibility(own ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, since a GONE view takes no clicks.
        // position is final so the callback reports this row.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyDelete(position);
            }
        });
        convertView.findViewById(R.id.reply_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openReply(position);
            }
        });

        LinearLayout storeysLayout = (LinearLayout) convertView.findViewById(R.id.reply_storeys);
        storeysLayout.removeAllViews();
        List<Reply.ReplyStorey> storeys = storeyList.get(position);
        for (int i = 0; i < storeys.size() && i < SHOWN_STOREYS; i++) {
            // Copied into a final so each sub-reply's delete reports its own index in this reply's
            // list.
            final int storeyIndex = i;
            Reply.ReplyStorey storey = storeys.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.mforum_item_reply_storey, storeysLayout, false);
            String name = storey.getUser() == null ? null : storey.getUser().getNickname();
            ((TextView) row.findViewById(R.id.storey_content)).setText(
                    (TextUtils.isEmpty(name) ? context.getString(R.string.activity_post_detail_anonymous_user) : name) + ": " + storey.getContent());
            View storeyDelete = row.findViewById(R.id.storey_delete);
            boolean ownStorey = userId != null && storey.getUser() != null && userId.equals(storey.getUser().getId());
            storeyDelete.setVisibility(ownStorey ? View.VISIBLE : View.GONE);
            storeyDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the sub-reply index first, then the reply position.
                    listener.onStoreyDelete(storeyIndex, position);
                }
            });
            storeysLayout.addView(row);
        }
        TextView more = (TextView) convertView.findViewById(R.id.reply_more_storeys);
        // Example: with 5 sub-replies the first 3 show, plus a link carrying 5 that opens the
        // reply like the answer button.
        if (storeys.size() > SHOWN_STOREYS) {
            more.setVisibility(View.VISIBLE);
            more.setText(context.getString(R.string.mforum_reply_more_storeys, storeys.size()));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openReply(position);
                }
            });
        } else {
            more.setVisibility(View.GONE);
        }
        // Hidden when empty, so a reply without sub-replies leaves no empty box.
        storeysLayout.setVisibility(storeys.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}

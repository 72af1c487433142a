/*
 * Binds each post the user replied to onto the shared mforum_item_my row. The author shown is the
 * signed-in user, read from UserManager on each bind, and the content is the last entry of the
 * post's reply list. The quote and the reply button are hidden.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.MyReply;
import com.ixdelin.mobile.module.forum.models.User;

import java.util.List;

/**
 * Posts the user replied to: the post, and the user's latest reply there with its time.
 */
public class MyReplyAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyReply> replies;

    public MyReplyAdapter(Context context, List<MyReply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public MyReply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_my, parent, false);
        }
        MyReply reply = getItem(position);
        // A User is built from the stored nickname and icon so MyItems.bindUser can show the
        // current user as the author.
        User me = new User();
        me.setNickname(UserManager.getInstance().getNickname(context));
        me.setIcon(UserManager.getInstance().getIcon(context));
        MyItems.bindUser(context, convertView, me);
        TextView time = (TextView) convertView.findViewById(R.id.my_item_time);
        TextView content = (TextView) convertView.findViewById(R.id.my_item_content);
        if (reply.getReplys() != null && !reply.getReplys().isEmpty()) {
            // The last entry is taken as the latest reply; of three replies, the third is shown.
            MyReply.ReplyInfo last = reply.getReplys().get(reply.getReplys().size() - 1);
            time.setText(MyItems.format(last.getCreatedAt()));
            content.setText(last.getContent());
        } else {
            // Cleared rather than skipped, since a recycled row would otherwise keep the previous
            // post's reply.
            time.setText("");
            content.setText("");
        }
        convertView.findViewById(R.id.my_item_quote).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.my_item_post)).setText(MyItems.postLine(reply.getPostTitle(), reply.getBoardTitle()));
        // Hidden on every bind; these rows don't offer replying.
        convertView.findViewById(R.id.my_item_reply).setVisibility(View.GONE);
        return convertView;
    }
}

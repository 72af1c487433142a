/*
 * Binds each message others sent the user to the shared mforum_item_my row through MyItems,
 * showing the quoted text only when there is some. Each row's reply button calls back into the
 * owning MyMessageFragment with that row's position. The fragment is both where the context comes
 * from and where reply taps go.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.fragments.MyMessageFragment;
import com.ixdelin.mobile.module.forum.models.MyMessage;

import java.util.List;

/**
 * Replies others wrote to the user: who, when, what, on which post (and the user's own words they
 * answer), with a button that opens the fragment's reply box for that message.
 */
public class MyMessageAdapter extends BaseAdapter {

    private final MyMessageFragment fragment;
    private final Context context;
    private final List<MyMessage> messages;

    public MyMessageAdapter(MyMessageFragment fragment, List<MyMessage> messages) {
        this.fragment = fragment;
        // The activity is read once here, so the adapter must be created while the fragment is
        // attached.
        this.context = fragment.getActivity();
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public MyMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_my, parent, false);
        }
        MyMessage message = getItem(position);
        MyItems.bindUser(context, convertView, message.getUser());
        ((TextView) convertView.findViewById(R.id.my_item_time)).setText(MyItems.format(message.getTime()));
        ((TextView) convertView.findViewById(R.id.my_item_content)).setText(message.getContent());
        TextView quote = (TextView) convertView.findViewById(R.id.my_item_quote);
        // Set on every bind because rows are recycled; a row reused from a message with a quote
        // would otherwise keep it visible.
        quote.setVisibility(TextUtils.isEmpty(message.getReplyText()) ? View.GONE : View.VISIBLE);
        quote.setText(message.getReplyText());
        ((TextView) convertView.findViewById(R.id.my_item_post)).setText(MyItems.postLine(message.getPostTitle(), message.getBoardTitle()));
        View replyButton = convertView.findViewById(R.id.my_item_reply);
        // The other adapters of this shared layout hide the reply button, while this one shows it
        // on every bind.
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final, so the listener passes the position this row was bound to.
                fragment.showReplyBox(position);
            }
        });
        return convertView;
    }
}

/*
 * Helpers shared by MyMessageAdapter, MyReplyAdapter and MyVoteAdapter to fill the mforum_item_my
 * row: the author line, the time text and the post line.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared binding of the rows of mforum_item_my (the user's messages, likes, replies and votes).
 */
class MyItems {

    static void bindUser(Context context, View row, User user) {
        ImageView avatar = (ImageView) row.findViewById(R.id.my_item_avatar);
        TextView name = (TextView) row.findViewById(R.id.my_item_name);
        // A null user or an empty nickname shows the anonymous label, and a null user still goes
        // through the loader, with a null icon.
        String nickname = user == null ? null : user.getNickname();
        name.setText(TextUtils.isEmpty(nickname) ? context.getString(R.string.activity_post_detail_anonymous_user) : nickname);
        ImageLoader2.with(context).load(user == null ? null : user.getIcon()).placeholder(R.mipmap.def_item).circle(true).into(avatar);
    }

    static String format(long time) {
        // time is in milliseconds since the epoch; a new formatter is made for each call, using
        // the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    static String postLine(String postTitle, String boardTitle) {
        if (TextUtils.isEmpty(boardTitle)) {
            return postTitle == null ? "" : postTitle;
        }
        // For example, ("Hello", "News") gives "[News] Hello"; an empty board title gives just the
        // post title, and a null post title becomes empty.
        return "[" + boardTitle + "] " + (postTitle == null ? "" : postTitle);
    }
}

package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;

/**
 * Opens feed pages from list rows: a post's detail (type 2 video, else pictures), scrolling on
 * through the author's (or topic's) posts when authorId (themeId) is given, and a member's home page.
 */
class FeedNavigator {

    static void openPost(Context context, String postId, int type, String authorId, String themeId) {
        Intent intent = new Intent(context, type == 2 ? DetailVideoScrollActivity.class : DetailPicScrollActivity.class);
        intent.putExtra("intent_key_post_id", postId);
        if (!TextUtils.isEmpty(authorId)) {
            intent.putExtra("intent_key_author_id", authorId);
        }
        if (!TextUtils.isEmpty(themeId)) {
            intent.putExtra("intent_key_theme_id", themeId);
        }
        context.startActivity(intent);
    }

    static void openUser(Context context, String userId, String name) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("title", name);
        context.startActivity(intent);
    }
}

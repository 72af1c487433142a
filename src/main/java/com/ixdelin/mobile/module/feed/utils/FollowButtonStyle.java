package com.ixdelin.mobile.module.feed.utils;

import android.widget.TextView;

import com.ixdelin.mobile.module.feed.R;

/**
 * The follow button on a post's author row: "Following" in the muted style, or "Follow"
 * highlighted.
 */
public class FollowButtonStyle {

    public static void show(TextView button, boolean following) {
        if (following) {
            button.setBackgroundResource(R.drawable.btn_unattention);
            button.setText(R.string.mfeed_item_user_followed);
            button.setTextColor(button.getResources().getColor(R.color.r_color_assist_3));
        } else {
            button.setBackgroundResource(R.drawable.btn_attention);
            button.setText(R.string.mfeed_item_user_follow);
            button.setTextColor(button.getResources().getColor(R.color.text_color_high_light));
        }
    }
}

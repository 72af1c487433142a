package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;

import java.util.List;

/** The emoji page under the name some screens use: the same as {@link EmojiGridAdapter}. */
public class EmojiAdapter extends EmojiGridAdapter {

    public EmojiAdapter(Context context, List<String> emojis, int page) {
        super(context, emojis, page);
    }
}

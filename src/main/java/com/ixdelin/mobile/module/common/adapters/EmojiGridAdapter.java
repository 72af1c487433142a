package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.List;

/**
 * One page of the emoji panel: {@link #PAGE_SIZE} emoji of the list from the page's offset, then
 * the delete key, whose item is null. An emoji with a drawable of its name shows that image,
 * otherwise its text.
 */
public class EmojiGridAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 20;

    private final Context context;
    private final List<String> emojis;
    private final int start;
    private final int count;

    public EmojiGridAdapter(Context context, List<String> emojis, int page) {
        this.context = context;
        this.emojis = emojis;
        int size = emojis == null ? 0 : emojis.size();
        this.start = Math.min(size, page * PAGE_SIZE);
        this.count = Math.min(PAGE_SIZE, size - start);
    }

    @Override
    public int getCount() {
        return count + 1;
    }

    /** The emoji at position, or null for the delete key. */
    @Override
    public Object getItem(int position) {
        return position < count ? emojis.get(start + position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_emoji, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.emoji_image);
        TextView text = (TextView) convertView.findViewById(R.id.emoji_text);
        String emoji = (String) getItem(position);
        int resId = emoji == null ? R.drawable.mcommon_ic_emoji_delete
                : context.getResources().getIdentifier(emoji, "drawable", context.getPackageName());
        if (resId != 0) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(resId);
            text.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(emoji);
        }
        return convertView;
    }
}

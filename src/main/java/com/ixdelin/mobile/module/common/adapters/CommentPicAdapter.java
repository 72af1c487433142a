/*
 * Fills a grid from a list of picture addresses: each cell is inflated once, then reused, and the
 * image loader puts the picture for the current position into the cell's ImageView. The list
 * passed in is kept as it is, so changes the caller makes show only once the grid is redrawn.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/** The pictures of a comment as square thumbnails in a grid. */
public class CommentPicAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> pics;

    public CommentPicAdapter(Context context, List<String> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_comment_pic, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // centerCrop fills the whole cell and cuts off the longer side of the picture, so the cell
        // keeps its shape whatever the picture's ratio.
        ImageLoader2.with(context).load(pics.get(position)).centerCrop().into(image);
        return convertView;
    }
}

/*
 * Backs the picture grid of the post composer: one cell per chosen picture path, then an add cell
 * while the count is under MAX_IMAGES. Picture cells show the bitmap cached in bitmapCache under
 * the path, or a placeholder when there is none. The add cell calls back into
 * SendPostActivity.pickImages. The images list and the cache are the activity's own and are read
 * live on each call, so changes show once the adapter is notified.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.SendPostActivity;

import java.util.List;

/**
 * The pictures picked for a new post, drawn from the screen's thumbnail cache, followed by an add
 * cell while fewer than 9 are picked; the add cell opens the picture picker.
 */
public class PostImageAdapter extends BaseAdapter {

    private static final int MAX_IMAGES = 9;

    private final SendPostActivity activity;
    private final List<String> images;
    private final LruCache<String, Bitmap> bitmapCache;

    public PostImageAdapter(SendPostActivity activity, List<String> images, LruCache<String, Bitmap> bitmapCache) {
        this.activity = activity;
        this.images = images;
        this.bitmapCache = bitmapCache;
    }

    @Override
    public int getCount() {
        // Example: 4 pictures give 5 cells, the last being the add cell; 9 pictures give 9 cells
        // and no add cell.
        return images.size() < MAX_IMAGES ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and yields null.
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mforum_item_post_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.post_image);
        if (position < images.size()) {
            Bitmap bitmap = bitmapCache.get(images.get(position));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.mipmap.def_item);
            }
            // Recycled views may still carry the add cell's listener, so picture cells clear it.
            convertView.setOnClickListener(null);
        } else {
            imageView.setImageResource(R.drawable.mforum_ic_add_image);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pickImages();
                }
            });
        }
        return convertView;
    }
}

/*
 * Shows image URLs as square images in an AdapterView, loading each with Glide through a shared
 * set of request options. When maxCount is given, the row count is capped by it, and URLs past the
 * cap are never drawn. A single shown image is requested at 96×96, and each image in a set of
 * several at 48×48, with the URL first passed through ImageUrlUtils.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.SquareImageView;

import java.util.List;

public class CircleImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageUrls;
    private int maxCount;
    /**
     * The same placeholder is used while loading and on error; centre crop fills the square view
     * and no fade is played.
     */
    private final com.bumptech.glide.request.RequestOptions glideOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.def_item_details)
            .error(R.drawable.def_item_details)
            .centerCrop()
            .dontAnimate();

    /**
     * Leaves maxCount at 0, so every URL is shown.
     */
    public CircleImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    public CircleImageAdapter(Context context, List<String> imageUrls, int maxCount) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.maxCount = maxCount;
    }

    // A max count of 0 means no limit
    @Override
    public int getCount() {
        if (maxCount == 0) {
            return imageUrls.size();
        }
        // Example: 9 URLs with maxCount 3 give 3 rows, and 2 URLs with maxCount 3 give 2.
        if (imageUrls.size() > maxCount) {
            return maxCount;
        }
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CircleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_circle_image, parent, false);
            holder = new CircleViewHolder();
            holder.imageView = (SquareImageView) convertView.findViewById(R.id.circle_image_item_image);
            convertView.setTag(holder);
        } else {
            holder = (CircleViewHolder) convertView.getTag();
        }
        // The size depends on the capped count, so 5 URLs with maxCount 1 still load at 96×96.
        if (getCount() == 1) {
            com.bumptech.glide.Glide.with(context).load(ImageUrlUtils.getSizedImageUrl(context, ImageUrlUtils.getImageUrl(imageUrls.get(position)), 96, 96))
                    .apply(glideOptions).into(holder.imageView);
        } else {
            com.bumptech.glide.Glide.with(context).load(ImageUrlUtils.getSizedImageUrl(context, ImageUrlUtils.getImageUrl(imageUrls.get(position)), 48, 48))
                    .apply(glideOptions).into(holder.imageView);
        }
        return convertView;
    }

    static class CircleViewHolder {
        SquareImageView imageView;
    }
}

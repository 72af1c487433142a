/*
 * Pages through the product's images first and its videos after, so with 3 images and 2 videos
 * position 4 is the second video. Image pages load the picture with a placeholder; video pages
 * show the placeholder and start VideoPlayerActivity with the URL on tap. The paused flag, set by
 * pause and release and cleared by resume, only decides whether a tap opens the player.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the product page, followed by its videos. A video page shows a poster that
 * opens the player; the pager itself plays nothing, so pause, resume and release have nothing to
 * hold but the playing flag.
 */
public class AttrValueAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> images;
    private final List<String> videos;
    private boolean paused;

    public AttrValueAdapter(Context context, List<String> images, List<String> videos) {
        this.context = context;
        // Null lists become empty ones, so getCount and the position arithmetic never meet null.
        this.images = images == null ? new ArrayList<String>() : images;
        this.videos = videos == null ? new ArrayList<String>() : videos;
    }

    @Override
    public int getCount() {
        return images.size() + videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < images.size()) {
            ImageLoader2.with(context).load(images.get(position)).placeholder(R.mipmap.def_item_details).into(image);
        } else {
            // Subtracting images.size() maps the pager position into the video list; e.g. position
            // 3 with 3 images is video 0.
            final String video = videos.get(position - images.size());
            image.setImageResource(R.mipmap.def_item_details);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!paused) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("video_url", video);
                        context.startActivity(intent);
                    }
                }
            });
        }
        // The page must be added to the container here; destroyItem removes the same object when
        // the page leaves.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        paused = true;
    }
}

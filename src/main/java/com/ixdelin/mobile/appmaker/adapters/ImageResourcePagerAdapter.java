/*
 * Shows a swipeable set of local image resources, one center-cropped ImageView per page, from a
 * list of resource ids supplied by the caller. Each page view is built in instantiateItem, added
 * to the container and returned as its own key, so isViewFromObject compares identity and
 * destroyItem removes that same view.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

public class ImageResourcePagerAdapter extends PagerAdapter {

    private List<Integer> imageResIds;
    private Context context;

    public ImageResourcePagerAdapter(Context context, List<Integer> imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged, so changes to the id list show up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.with(context)
                .load(imageResIds.get(position))
                .skipMemoryCache(false)
                .into(img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

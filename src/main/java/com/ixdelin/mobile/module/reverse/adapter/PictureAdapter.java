/*
 * Pages through a list of picture URLs. Each page is a full-size, centre-cropped ImageView loaded
 * with a placeholder and wired to the optional shared click listener.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.reverse.R;

import java.util.List;

/**
 * The pictures of a reservation's detail, one page each; an optional listener takes the taps.
 */
public class PictureAdapter extends PagerAdapter {
    private Context context;
    private List<String> pics;
    private View.OnClickListener onClickListener;

    public PictureAdapter(Context context, List<String> pics, View.OnClickListener onClickListener) {
        this.context = context;
        this.pics = pics;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows no pages instead of failing.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position tag lets the one shared listener tell which picture was tapped.
        imageView.setTag(position);
        if (onClickListener != null) {
            imageView.setOnClickListener(onClickListener);
        }
        ImageLoader2.with(context).load(pics.get(position)).placeholder(R.mipmap.def_item).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView added in instantiateItem, so it is removed directly.
        container.removeView((View) object);
    }
}

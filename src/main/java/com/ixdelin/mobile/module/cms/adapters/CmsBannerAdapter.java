/*
 * Pages banner pictures for a ViewPager. Each page is a new ImageView that is added to the
 * container and removed when it is destroyed, and the view itself serves as the page's key object.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.CmsBanner;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/**
 * Banner pictures. With more than one banner the pager runs on without end (the screens advance
 * it by one every few seconds), and page n shows banner n modulo the count.
 */
public class CmsBannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<CmsBanner> banners;

    public CmsBannerAdapter(Context context, List<CmsBanner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A single banner gives one page and no looping. An empty list gives 0 pages, so
        // instantiateItem never takes a modulo by zero.
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, with 3 banners, page 7 shows banner 1.
        CmsBanner banner = banners.get(position % banners.size());
        ImageLoader2.with(context).load(banner.getBannerImg()).placeholder(R.drawable.mcms_img_placeholder).into(imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a changed
        // banner list shows at once.
        return POSITION_NONE;
    }
}

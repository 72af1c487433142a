/*
 * Keeps a ViewPager of banner images in step with a list that this controller owns. setBanners
 * replaces the list, notifies the pager adapter and resets the indicator. The page listener moves
 * the indicator as the member swipes. Each page is a centre-cropped ImageView loaded from its
 * banner's image, with a placeholder shown until the image arrives.
 */
package com.ixdelin.mobile.module.business.helper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the banners of a category page in a pager, with the indicator following the page. The
 * pager is hidden while there is no banner.
 */
public class BannerController {
    private final Context context;
    private final ViewPager pager;
    private final Indicator indicator;
    /**
     * The pager adapter reads this list directly, so change it only through setBanners, which
     * notifies the adapter.
     */
    private final List<NewBanner> banners = new ArrayList<>();

    public BannerController(Context context, ViewPager pager, Indicator indicator) {
        this.context = context;
        this.pager = pager;
        this.indicator = indicator;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by the ImageView itself, which instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(BannerController.this.context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader2.with(BannerController.this.context).load(banners.get(position).getBannerImg())
                        .placeholder(R.mipmap.def_item).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page reports itself as gone, so notifyDataSetChanged destroys and rebuilds
                // all pages and a new list never shows old images.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BannerController.this.indicator.setCurrentIndex(position);
            }
        });
    }

    public void setBanners(List<NewBanner> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        pager.getAdapter().notifyDataSetChanged();
        // An empty list hides the pager entirely.
        pager.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        indicator.setCount(banners.size());
        // After each replacement the indicator restarts at the first dot.
        indicator.setCurrentIndex(0);
    }
}

/*
 * Builds a new ImageView for each page when the pager asks for it, and starts an ImageLoader2 load
 * with a placeholder. It adds the view to the pager and removes it when the page is dropped. The
 * view itself is the page key the pager keeps.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.List;

/**
 * The pictures of a picture article, one page each, shown whole.
 */
public class PicPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Cms.PicItem> picItems;

    public PicPagerAdapter(Context context, List<Cms.PicItem> picItems) {
        this.context = context;
        this.picItems = picItems;
    }

    @Override
    public int getCount() {
        return picItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader2.with(context).load(picItems.get(position).getPic()).placeholder(R.drawable.mcms_img_placeholder).into(imageView);
        // The view fills the page, so FIT_CENTER scales the whole picture inside it.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Hands prebuilt GridViews to a ViewPager as its pages. The views live in the list, so
 * instantiateItem only attaches them and destroyItem only detaches them. setViews and its three
 * aliases replace the list, and because getItemPosition returns POSITION_NONE, the pager drops and
 * re-adds every page after each swap.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/** Pages of grids (emoji or functions) for the input panel; the set of pages can be swapped. */
public class EmojiPagerAdapter extends PagerAdapter {
    private List<GridView> views;

    public EmojiPagerAdapter(List<GridView> views) {
        // A null list becomes an empty one, so getCount never meets null.
        this.views = views == null ? new ArrayList<GridView>() : views;
    }

    public void setViews(List<GridView> views) {
        this.views = views == null ? new ArrayList<GridView>() : views;
        notifyDataSetChanged();
    }

    public void setGridViews(List<GridView> views) {
        setViews(views);
    }

    public void setGrids(List<GridView> views) {
        setViews(views);
    }

    public void setPages(List<GridView> views) {
        setViews(views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can still be attached elsewhere when the pager adds it again after a swap, and
        // adding a view that already has a parent throws IllegalStateException, so it is detached
        // first.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only detached; the GridView stays in the list to be attached again later.
        container.removeView((View) object);
    }

    /** Pages are rebuilt whenever the set of views changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

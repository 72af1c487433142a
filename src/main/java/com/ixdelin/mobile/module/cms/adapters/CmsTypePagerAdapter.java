package com.ixdelin.mobile.module.cms.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdelin.mobile.module.cms.fragments.CmsFirstCategoryFragment;
import com.ixdelin.mobile.module.cms.fragments.CmsFragment2;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;

import java.util.List;

/**
 * Pages of categories. Built with a fragment manager it holds one tab per category: the index
 * entry (empty id) shows the recommended articles with banners and categories, a first-level
 * category (flag 1) its own tabs when top-level categories are shown so, any other its articles;
 * with secondary true (the tabs of a first-level category) each tab shows only the articles.
 * Built with grid views it pages through those views (the category grid of a list head).
 */
public class CmsTypePagerAdapter extends FragmentStatePagerAdapter {

    private List<CmsType> cmsTypes;
    private boolean secondary;
    private List<GridView> gridViews;

    public CmsTypePagerAdapter(FragmentManager fm, List<CmsType> cmsTypes) {
        this(fm, cmsTypes, false);
    }

    public CmsTypePagerAdapter(FragmentManager fm, List<CmsType> cmsTypes, boolean secondary) {
        super(fm);
        this.cmsTypes = cmsTypes;
        this.secondary = secondary;
    }

    public CmsTypePagerAdapter(List<GridView> gridViews) {
        super(null);
        this.gridViews = gridViews;
    }

    @Override
    public Fragment getItem(int position) {
        CmsType type = cmsTypes.get(position);
        if (secondary) {
            return CmsFragment2.newInstance(type.getId(), true);
        }
        if (TextUtils.isEmpty(type.getId())) {
            return CmsFragment2.newInstance("", false);
        }
        if (type.getFlag() == 1 && CmsConfig.isTopLevelCategoryDisplay()) {
            return CmsFirstCategoryFragment.newInstance(type.getId());
        }
        return CmsFragment2.newInstance(type.getId(), type.getFlag() != 1);
    }

    @Override
    public int getCount() {
        return gridViews != null ? gridViews.size() : cmsTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gridViews != null ? null : cmsTypes.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tabs are added, removed and reordered in place, so every page is rebuilt on a change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (gridViews == null) {
            return super.instantiateItem(container, position);
        }
        View view = gridViews.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (gridViews == null) {
            super.destroyItem(container, position, object);
        } else {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return gridViews == null ? super.isViewFromObject(view, object) : view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (gridViews == null) {
            super.setPrimaryItem(container, position, object);
        }
    }
}

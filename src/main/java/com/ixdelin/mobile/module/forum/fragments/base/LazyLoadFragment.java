/*
 * Defers a fragment's data loading until it is actually shown. lazyLoad runs once the activity is
 * created, the fragment is the pager's visible page and its parent fragment allows it, and after
 * that only again if alwaysReload returns true. Two paths lead there: dispatchVisible, from
 * setUserVisibleHint and onActivityCreated, and dispatchShown, from onHiddenChanged(false). After
 * a load the fragment pushes the same dispatch to its nested LazyLoadFragment children, which stay
 * blocked until their parent has loaded.
 */
package com.ixdelin.mobile.module.forum.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

public abstract class LazyLoadFragment extends LayoutBaseFragment {
    //setUserVisibleHint()在FragmentPagerAdapter中控制可见性
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May arrive before the activity is created, in which case dispatchVisible does nothing
        // and onActivityCreated retries.
        userVisible = isVisibleToUser;
        dispatchVisible();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super already sets activityCreated and calls initData, so initData runs before the first
        // lazyLoad started from here.
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            dispatchShown();
        }
    }

    /*判断父的可见性*/
    private boolean isParentVisible() {
        Fragment fragment = getParentFragment();
        // No parent counts as visible, and a parent that is not a LazyLoadFragment counts as not
        // visible.
        return fragment == null || (fragment instanceof LazyLoadFragment && ((LazyLoadFragment) fragment).userVisible);
    }

    /*分发可见给已经可见的子*/
    private void dispatchVisibleToChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) return;
        for (Fragment fragment : fragments) {
            if (fragment instanceof LazyLoadFragment) {
                LazyLoadFragment lazy = (LazyLoadFragment) fragment;
                if (lazy.userVisible) {
                    lazy.dispatchVisible();
                }
            }
        }
    }

    public void dispatchVisible() {
        if (activityCreated && userVisible && isParentVisible()) {
            // Example: the first swipe to the page loads and sets lazyLoaded, and swiping away and
            // back finds lazyLoaded true and does nothing, including no dispatch to children.
            if (alwaysReload() || !lazyLoaded) {
                lazyLoad();
                lazyLoaded = true;
                dispatchVisibleToChildren();
            }
        }

    }


    private void dispatchShownToChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) return;
        for (Fragment fragment : fragments) {
            if (fragment instanceof LazyLoadFragment) {
                LazyLoadFragment lazy = (LazyLoadFragment) fragment;
                if(!lazy.hidden) {
                    lazy.dispatchShown();
                }
            }
        }
    }

    /*判断父是否隐藏*/
    private boolean isParentHidden() {
        Fragment fragment = getParentFragment();
        if (fragment == null) return false;
        // No parent counts as shown, while a parent that is not a LazyLoadFragment counts as
        // hidden. Because hidden starts true, a parent that never got onHiddenChanged(false) also
        // blocks its children.
        return !(fragment instanceof LazyLoadFragment) || ((LazyLoadFragment) fragment).hidden;
    }

    /**
     * In these base classes userVisible is set true only by setUserVisibleHint, so a fragment
     * shown solely through show/hide never passes the check.
     */
    public void dispatchShown() {
        // Like dispatchVisible, this checks activityCreated and userVisible, and also the
        // parent's hidden flag.
        if (activityCreated && userVisible && !isParentHidden()) {
            if (alwaysReload() || !lazyLoaded) {
                lazyLoad();
                lazyLoaded = true;
                dispatchShownToChildren();
            }
        }

    }

    /**
     * The flags are reset in LayoutBaseFragment.onDestroy, so a re-created fragment loads again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*懒加载*/
    protected abstract void lazyLoad() throws NullPointerException;

    /*重新刷新数据*/
    public abstract void refreshData();

    /*return true时总是重新加载数据*/
    protected boolean alwaysReload(){return false;}


}

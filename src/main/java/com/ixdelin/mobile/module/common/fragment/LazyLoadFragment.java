/*
 * A fragment that loads its content only once its view exists and it is visible to the user.
 * loadIfVisible runs from setUserVisibleHint, from onCreateView, and from onResume after a pause.
 * The first run that meets both conditions calls initData, and later runs call onLazyLoad once per
 * visible stretch. Hiding or pausing clears loaded so the next visible run reloads; a cached
 * layout is inflated only once.
 */
package com.ixdelin.mobile.module.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 耗时时实现懒加载的Fragment。
 * 需要显示懒加载内容的时候，复写{@link LazyLoadFragment#onLazyLoad()}。
 * 需要缓存布局的（即多次复用，而不是每次都调用{@link LazyLoadFragment#onCreateView}时，复写{@link LazyLoadFragment#isViewCached()}，返回值为true。
 */

public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * UI是否可见。
     */
    private boolean visibleToUser;
    /**
     * 第一次使用。
     */
    private boolean firstVisit = true;
    /**
     * 数据是否加载过。
     */
    private boolean loaded = false;
    /**
     * 是否需要重新加载数据。
     */
    private boolean needsReload = false;
    /**
     * 缓存的view。
     */
    private View rootView;
    /**
     * View是否被Inflated,在{@link LazyLoadFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}进行赋值。
     */
    private boolean viewCreated;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        loadIfVisible();
    }

    /**
     * A visibility hint that arrives before the view does nothing until onCreateView calls here.
     * For example, visible then view created calls initData; hidden and then visible again calls
     * onLazyLoad once.
     */
    private void loadIfVisible() {
        if (visibleToUser && viewCreated) {
            if (firstVisit) {
                initData();
                firstVisit = false;
            } else if (!loaded) {
                onLazyLoad();
                loaded = true;
            }
        } else if (!visibleToUser) {
            // Going hidden lets the next visible run call onLazyLoad again.
            loaded = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loaded = false;
        // Tells onResume that it must run the visibility check again.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            loadIfVisible();
            needsReload = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 是否需要缓存Layout。
        if (isViewCached()) {
            // A cached layout is built once; later calls return the same view without calling
            // initView or a load.
            if (rootView == null) {
                rootView = inflater.inflate(getLayoutId(), container, false);
                viewCreated = true;
                initView(rootView);
                loadIfVisible();
            }

            return rootView;
        } else {
            View v = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            initView(v);
            loadIfVisible();
            return v;
        }
    }

    /**
     * A cached root keeps all its flags, so when it is handed to a new container it is not treated
     * as new and initData does not run again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //销毁视图的时需要把重用视图从父视图中移除
        if (isViewCached()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            // Without caching, the next view counts as new: it waits for a fresh visibility hint
            // and then runs initData again.
            visibleToUser = false;
            viewCreated = false;
            firstVisit = true;
        }
    }

    // 布局是否需要进行缓存。
    public abstract boolean isViewCached();

    /**
     * Layout that onCreateView inflates; a cached layout is inflated only once.
     */
    public abstract int getLayoutId();

    /**
     * Called right after each inflate and before any load, so the views exist when initData or
     * onLazyLoad runs.
     */
    public abstract void initView(View v);

    // 第一次加载。
    public abstract void initData();

    /**
     * 每次都重新加载。
     */
    public void onLazyLoad() {

    }
}

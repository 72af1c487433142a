/*
 * Base fragment that builds its root view once from getLayout(), which may return a layout
 * resource id or a ready View, and keeps that view for later onCreateView calls. The lifecycle
 * order gives subclasses two hooks: onLayoutCreated runs inside the first onCreateView, and
 * initData runs later from onActivityCreated. The protected flags are state shared with
 * LazyLoadFragment, and onDestroy resets them and clears the context.
 */
package com.ixdelin.mobile.module.forum.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutBaseFragment extends Fragment {
    //根view只创建一次，用成员变量缓存起来
    private View rootView = null;
    protected Context context;

    /**
     * activityCreated, userVisible and lazyLoaded start false and hidden starts true, and
     * subclasses read and write them directly.
     */
    protected boolean activityCreated;
    protected boolean userVisible;
    protected boolean lazyLoaded;
    protected boolean hidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // getLayout() is called for each type check and again for the cast, so it must return
            // the same value on each call. An Integer is inflated with attachToRoot false, so the
            // container attaches the view itself.
            if (getLayout() instanceof Integer) {
                rootView = inflater.inflate((Integer) getLayout(), container, false);
            } else if (getLayout() instanceof View) {
                rootView = (View) getLayout();
            } else {
                throw new ClassCastException("type of setLayout() must be int or View!");
            }
            // Runs only when the view is first built, so a later onCreateView that returns the
            // cached view skips it.
            onLayoutCreated(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before initData, so code there and in LazyLoadFragment sees the activity as ready.
        activityCreated = true;
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // The flags go back to their initial values, but rootView keeps its cached view.
        context = null;
        activityCreated = false;
        userVisible = false;
        lazyLoaded = false;
        hidden = true;
        super.onDestroy();
    }

    /*在onCreateView后缓存的根view中的子view执行操作，会在initData()之前执行*/
    protected void onLayoutCreated(View rootView) {
    }

    /*可以传id，也可以传view，需要做上述判断*/
    public abstract Object getLayout();

    /*初始化数据，在onActivityCreated中调用*/
    protected abstract void initData() throws NullPointerException;

}

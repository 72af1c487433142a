/*
 * Shows reservation categories as a list beside a pager of per-category pages, with a tap on a
 * list row selecting that category and moving the pager to the matching page. The view is inflated
 * once and kept, and categories load only on that first creation. One categories list is shared by
 * the list adapter and the pager adapter, and loadCategories refills it in place. After a failed
 * load the fragment shows the empty text, or keeps content it already has. Becoming visible with
 * errorShown set either reloads, when there is nothing yet, or passes the visibility change down
 * to child BaseFragments.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.ReserveCategoryListAdapter;
import com.ixdelin.mobile.module.reverse.adapter.ReserveCategoryPagerAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.ArrayList;
import java.util.List;

public class ReserveCategoryFragment extends BaseFragment {

    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ListView categoryList;
    private NoScrollViewPager viewPager;
    /**
     * Both adapters hold this same list, so it must only be changed in place (clear and addAll),
     * never reassigned. If it were reassigned, the adapters would keep showing the old list.
     */
    private ArrayList<ReserveCategory> categories = new ArrayList<>();
    private ReserveCategoryListAdapter categoryAdapter;
    private PagerAdapter pagerAdapter;
    /**
     * Set while a category request is in flight so that loadCategories ignores overlapping calls.
     */
    private boolean isLoading = false;
    private Context context;
    /**
     * The cached root view; while it is non-null, onCreateView returns it without inflating or
     * loading again.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.mreserve_category_fragment, container, false);
            // initViews must run before loadCategories, since the callbacks use the progress bar,
            // layouts and adapters that it sets up.
            initViews(view);
            loadCategories();

        }
        return view;
    }

    private void initViews(View v) {

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        NavTitleHelper.setupToolbarTitle(context, toolbar, R.bool.hidden_nav_title_mrcategory, R.string.activity_main_tab_mrcategory, R.string.activity_main_nav_mrcategory);

        emptyLayout = (RelativeLayout) v.findViewById(R.id.rl_empty);
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
        emptyText = (TextView) v.findViewById(R.id.empty);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        categoryList = (ListView) v.findViewById(R.id.lv_category);
        categoryAdapter = new ReserveCategoryListAdapter(getActivity(), categories);
        categoryList.setAdapter(categoryAdapter);
        viewPager = (NoScrollViewPager) v.findViewById(R.id.vp);
        // Pages change only through setCurrentItem in the row click listener below.
        viewPager.setScroll(false);
        progressBar.setIndeterminate(true);
        // The pager is built over the same list as the category list, so list row n and pager page
        // n are the same category.
        pagerAdapter = new ReserveCategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        emptyText.setVisibility(View.GONE);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position maps straight to pager position. For example, tapping row 2
                // highlights that category's id and jumps to page 2 with no animation, because the
                // second argument is false.
                ReserveCategory category = (ReserveCategory) categoryList.getItemAtPosition(position);
                categoryAdapter.setSelectedId(category.getId());
                viewPager.setCurrentItem(position, false);
            }
        });
    }

    private void loadCategories() {

        // A second call while a request is pending returns here and does not start a duplicate
        // request.
        if (isLoading) {
            return;
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        ReserveApi2.getInstance().getReserveCategories(new ResponseHandler.ResultCallback<MaxResponse<ReserveCategory>>() {
            @Override
            public void onSuccess(MaxResponse<ReserveCategory> responses) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // A null results list is handled the same way as an empty one.
                List<ReserveCategory> categoryList = responses.getResults();
                // The list is cleared before filling, so a reload replaces the old categories
                // instead of appending to them.
                categories.clear();
                if (categoryList != null && !categoryList.isEmpty()) {
                    categories.addAll(categoryList);
                }
                if (categories.isEmpty()) {
                    contentLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    // When categories arrive, the first one is highlighted by default, which
                    // matches pager page 0.
                    categoryAdapter.setSelectedId(categories.get(0).getId());
                    pagerAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // On failure, categories that were loaded earlier stay on screen, and the empty
                // text appears only when nothing has loaded.
                if (categories.isEmpty()) {
                    contentLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                // The toast is shown only when checkNetwork() is true and the fragment is still
                // attached. The callback can arrive after the fragment has detached, and getString
                // needs an attached fragment.
                if(checkNetwork()){
                    FragmentActivity activity = getActivity();
                    if(activity != null && isAdded()){
                        ToastUtils.show(activity, getString(R.string.server_error));
                    }
                }
            }
        });
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            if (errorShown) {
                // With no categories, another load is tried. Otherwise the pages already exist, so
                // each child BaseFragment gets the visibility change instead.
                if (categories.isEmpty()) {
                    loadCategories();
                } else {
                    List<Fragment> fragments = getChildFragmentManager().getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        for (Fragment fragment : fragments) {
                            if (fragment != null && fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).onUserVisibleChanged(isVisibleToUser);
                            }
                        }
                    }
                }
            }
        }
    }
}

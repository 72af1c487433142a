/*
 * A fragment that shows reservation categories as swipeable tabs over a ViewPager, with a popup
 * grid for choosing a category. The categories load from the shared ReserveApi2 instance, and an
 * "all" entry is placed in front of them. The mall id from the arguments is written into that
 * shared instance in onCreate, read in initViews to decide whether the toolbar is shown, and
 * cleared again in onDestroy. initViews must run before loadCategories, because the request
 * callbacks update the views and the pager adapter that it creates.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CategoryGridAdapter;
import com.ixdelin.mobile.module.reverse.adapter.CategoryPagerAdapter;
import com.ixdelin.mobile.module.reverse.adapter.OnCategoryClickListener;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.ArrayList;
import java.util.List;

public class ReserveFragment extends BaseFragment {

    private Toolbar toolbar;
    private RelativeLayout categoryLayout;
    private ViewPager viewPager;
    private ImageView categoryIcon;
    private TextView changeView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private TabLayout tabLayout;

    private CategoryPagerAdapter adapter;
    /**
     * Set to true before a category request and back to false in both callbacks, so that only one
     * request runs at a time.
     */
    private boolean loading = false;
    /**
     * The same list object is handed to the pager adapter and to each popup grid adapter, so it is
     * changed in place with clear and addAll and never reassigned.
     */
    private ArrayList<ReserveCategory> categories = new ArrayList<>();

    private View rootView;
    /**
     * Optional category to preselect after loading; it stays null when the argument is missing.
     */
    private String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mall id is reset to an empty string when there are no arguments or no mallId key, so
        // a value left in the shared instance is not reused.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mallId")) {
                String mallId = bundle.getString("mallId");
                ReserveApi2.getInstance().setMallId(mallId);
            } else {
                ReserveApi2.getInstance().setMallId("");
            }
            if (bundle.containsKey("category_id")) {
                categoryId = bundle.getString("category_id");
            }
        } else {
            ReserveApi2.getInstance().setMallId("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached, so a later call returns the same view without rebinding the
        // widgets or reloading the categories.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.mreserve_fragment_reserve,
                    container, false);
            initViews(rootView);
            loadCategories();
        }

        return rootView;
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // A non-empty mall id hides the toolbar; otherwise NavTitleHelper sets up the navigation
        // title.
        if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            toolbar.setVisibility(View.GONE);
        } else {
            NavTitleHelper.setupNavTitle(getActivity(), toolbar, R.bool.hidden_nav_title_reserve, R.string.activity_main_tab_reserve, R.string.activity_main_nav_reserve);
        }

        categoryLayout = (RelativeLayout) view.findViewById(R.id.rl_category_layout);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        changeView = (TextView) view.findViewById(R.id.tv_change);
        // The category bar stays hidden until a load succeeds with more than the single "all"
        // entry.
        changeView.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);

        categoryIcon = (ImageView) view.findViewById(R.id.iv_category);
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible change label marks the expanded state, so a click on the icon
                // collapses it; otherwise the click expands the header and opens the popup.
                if (changeView.isShown()) {
                    updateCategoryVisibility(true);
                } else {
                    updateCategoryVisibility(false);
                    showCategoryPopup();
                }
            }
        });

        emptyView = (TextView) view.findViewById(R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        adapter = new CategoryPagerAdapter(this.getChildFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * true restores the collapsed header with the tabs and a down arrow; false shows the change
     * label and hides the tabs with INVISIBLE, so they keep their layout space.
     */
    private void updateCategoryVisibility(boolean isUp) {
        if (isUp) {
            changeView.setVisibility(View.GONE);
            categoryIcon.setImageResource(R.drawable.ic_list_down);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            changeView.setVisibility(View.VISIBLE);
            categoryIcon.setImageResource(R.drawable.ic_list_top);
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取分类信息
     */
    private void loadCategories() {
        // Returns without doing anything while a request is still in flight.
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        ReserveApi2.getInstance().getReserveCategories(new ResponseHandler.ResultCallback<MaxResponse<ReserveCategory>>() {
            @Override
            public void onSuccess(MaxResponse<ReserveCategory> result) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                List<ReserveCategory> cs = result.getResults();
                // The list is rebuilt with "all" at index 0, followed by the server results; for
                // example, three results give four pages.
                categories.clear();
                addAllCategoryItem();
                if (cs != null && !cs.isEmpty()) {
                    categories.addAll(cs);
                }
                // A size of 1 means the server returned no categories, only the "all" entry, so
                // the bar is hidden.
                if (categories.size() == 1) {
                    categoryLayout.setVisibility(View.GONE);
                } else {
                    categoryLayout.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                // Linear search for the requested id; if it matches index 2, the pager opens the
                // server's second category, and if nothing matches it stays on the current page.
                if (!TextUtils.isEmpty(categoryId)) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categoryId.equals(categories.get(i).getId())) {
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }

                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                progressBar.setVisibility(View.GONE);

                // A failed reload keeps the categories already loaded visible; the empty view
                // appears only when nothing has been loaded.
                if (categories.isEmpty()) {
                    categoryLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    categoryLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // The toast shows only while the fragment is attached and checkNetwork() returns
                // true.
                if (getActivity() != null && checkNetwork()) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Placeholder entry for all categories; only its name is set.
     */
    private void addAllCategoryItem() {
        ReserveCategory category = new ReserveCategory();
        category.setName("全部");
        categories.add(category);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        // When the fragment becomes visible with nothing loaded and no request running, it loads
        // the categories; otherwise it passes the visibility to its child BaseFragments.
        if (!loading && categories.isEmpty()) {
            loadCategories();
        } else {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // getFragments() can return null, and it can contain null entries, so both cases are
            // checked.
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onUserVisibleChanged(isVisibleToUser);
                    }
                }
            }
        }
    }

    private void showCategoryPopup() {
        View popupView = View.inflate(getActivity(), R.layout.mreserve_view_popup_category, null);
        // Full-screen focusable popup; the final constructor argument makes it take focus, so the
        // back key and outside touches can dismiss it.
        final PopupWindow categoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setTouchable(true);

        RecyclerView categoryRv = (RecyclerView) popupView.findViewById(R.id.ll_category);
        LinearLayout rootLayout = (LinearLayout) popupView.findViewById(R.id.ll_root);

        // The grid receives the current page index so that it can mark the selected category, and
        // it lays items out in four columns.
        final CategoryGridAdapter categoryGridAdapter = new CategoryGridAdapter(categories, viewPager.getCurrentItem());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);

        categoryRv.setAdapter(categoryGridAdapter);
        categoryRv.setLayoutManager(gridLayoutManager);

        // A tap on the popup's root area, outside the grid items, closes it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });

        // Every way of dismissing the popup, including a category tap, restores the collapsed
        // header.
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateCategoryVisibility(true);
            }
        });

        categoryGridAdapter.setOnCategoryClickListener(new OnCategoryClickListener() {
            @Override
            public void onItemClick(final int position, int id) {
                categoryPopup.dismiss();
                // The animated page change runs 400 ms after the popup is dismissed, on a Handler
                // created during the click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position, true);
                    }
                }, 400);
            }
        });

        showPopupAnchored(categoryPopup, categoryLayout);
    }

    private void showPopupAnchored(PopupWindow pop, View anchor) {
        // Below API 24 the popup is dropped under the anchor as it is; from API 24 its height is
        // first set to the space below the anchor, for example 1920 - 300 = 1620 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pop.showAsDropDown(anchor);
        } else {
            Rect anchorBounds = new Rect();
            anchor.getGlobalVisibleRect(anchorBounds);
            //calculate pop height
            int height = anchor.getResources().getDisplayMetrics().heightPixels - anchorBounds.bottom;
            pop.setHeight(height);
            pop.showAsDropDown(anchor);
        }
        // Applies the changed popup attributes to the window that is now showing.
        pop.update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the mall id in the shared instance so that it does not outlive this fragment.
        ReserveApi2.getInstance().setMallId("");
    }
}

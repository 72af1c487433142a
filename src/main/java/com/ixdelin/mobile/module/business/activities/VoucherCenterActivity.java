/*
 * Lists claimable vouchers in one tab per product type and requires a logged-in user. onResume
 * either sends the user to login, finishes after a declined login, or starts loadCategories. That
 * request adds a VoucherCenterFragment tab for each visible type that has vouchers, plus an "all"
 * tab. refreshTabs then toggles the empty view and tab strip and notifies both the pager adapter
 * and the MagicIndicator navigator, whose adapter reads its count and titles from the pager
 * adapter.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.VoucherCenterFragment;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class VoucherCenterActivity extends BusinessBaseActivity {

    /**
     * Hidden until refreshTabs finds at least one tab.
     */
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private TextView emptyView;
    private ProgressBar progressBar;

    private FragmentListPagerAdapter pagerAdapter;
    private CommonNavigator navigator;
    /**
     * Set when the login screen is started so that the next onResume can tell whether the user
     * logged in or backed out.
     */
    private boolean awaitingLogin;
    /**
     * Keeps repeated onResume calls from starting a second request while one is running;
     * refreshTabs clears it.
     */
    private boolean loadingCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_voucher_center);

        initToolbar();
        tabIndicator = (MagicIndicator) findViewById(R.id.tabs);
        tabIndicator.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.container);
        emptyView = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Starts empty and is filled only by loadCategories.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.65f);
        // Count and titles come from pagerAdapter, so the tab strip reflects pages only after
        // navigator.notifyDataSetChanged, which refreshTabs calls.
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setNormalColor(context.getResources().getColor(com.ixdelin.mobile.module.common.R.color.r_color_major));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(com.ixdelin.mobile.module.common.R.color.text_color_high_light));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed-size underline, 20dp wide and 3dp high, with square corners in the
                // highlight color.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(context.getResources().getColor(com.ixdelin.mobile.module.common.R.color.text_color_high_light));

                return indicator;
            }
        });
        tabIndicator.setNavigator(navigator);
        // Keeps the indicator in step when the pager changes page, including by swipe.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: the first resume without a session sets awaitingLogin and opens login. On
        // returning with a session, the tabs load and the flag clears; on returning without one,
        // the activity finishes. With a session and no pages or load in progress, it simply loads.
        if (awaitingLogin){
            if (!UserManager.getInstance().needsLogin(this)) {
                loadCategories();
                awaitingLogin = false;
            } else {
                finish();
            }
        } else if (UserManager.getInstance().needsLogin(this)) {
            awaitingLogin = true;
            LoginNavigator.startLogin(this);
        } else if (pagerAdapter.getCount() <= 0 && !loadingCategories) {
            loadCategories();
        }
    }

    private void loadCategories() {
        loadingCategories = true;
        progressBar.setVisibility(View.VISIBLE);
        ResponseHandler.ResultCallback<MaxResponse<ProductType>> callback = new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {
                // Skips the all-category and hidden types, and adds a tab only for a type with at
                // least one mall voucher. Example: A with 3 vouchers, B with 0 and a hidden C give
                // a tab only for A.
                for (ProductType type : response.getResults()) {
                    if (type.isAllCategory() || type.isHide()) {
                        continue;
                    }
                    if (type.getMallVoucherCount() > 0) {
                        pagerAdapter.addFragment(VoucherCenterFragment.newInstance(String.valueOf(type.getId())), type.getName());
                    }
                }
                // The "all" tab, with id "0", is added only when at least one type tab exists, so
                // a result with no voucher types leaves the adapter empty and shows the empty
                // view.
                if (pagerAdapter.getCount() > 0) {
                    pagerAdapter.addFragment(VoucherCenterFragment.newInstance(String.valueOf("0")), getString(R.string.activity_txt_all), 0);
                }
                refreshTabs();
            }

            @Override
            public void onError(Throwable e) {
                // The toast appears only when checkNetwork() returns true; refreshTabs still runs
                // to clear the loading state and show the empty view if there are no pages.
                if (checkNetwork()) {
                    ToastUtils2.showToast(VoucherCenterActivity.this, e);
                }
                refreshTabs();
            }
        };

        BusinessApi.getInstance().getProductTypeList(0, 100, true, callback);
    }

    private void refreshTabs() {
        loadingCategories = false;
        progressBar.setVisibility(View.GONE);
        if (pagerAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.VISIBLE);
            // Adjust mode is on only for exactly two tabs, which is the "all" tab plus a single
            // type.
            if (pagerAdapter.getCount() == 2) {
                navigator.setAdjustMode(true);
            } else {
                navigator.setAdjustMode(false);
            }
        }
        // The pager is notified first because the navigator adapter reads its count and titles
        // from pagerAdapter.
        pagerAdapter.notifyDataSetChanged();
        navigator.notifyDataSetChanged();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.acc_activity_my_voucher_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}

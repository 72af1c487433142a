/*
 * Shows a category as a banner header above a scrollable tab strip, with one tab and one child
 * page per secondary category. Loading is a fixed chain: loadBanners keeps up to five banners,
 * onBannersLoaded shows or hides the header and calls loadSecondaryCategories, and populateTabs
 * rebuilds the tabs along with the fragments list the pager adapter shares. A tab gets a
 * CategoryDetailFragment when its category has products and a CategoryDetailFragment3 otherwise.
 * selectedIndex keeps the tab strip, the content pager and the drop-down category popup on the
 * same page, and sticky login or logout events rerun the chain when the login state changes.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.helper.BannerController;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryTabsFragment extends BaseFragment {

    private static final String CATEGORY_ID = "categoryID";

    private Context context;
    private View rootView;
    private View emptyView;
    private View progressView;
    private int categoryId;
    private View arrowLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout categoryLayout;
    private ViewPager headPager;
    private Indicator headIndicator;
    private TabLayout tabLayout;
    private ImageView arrowIcon;
    private ViewPager contentPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Drives the header pager and its indicator from the banner list.
     */
    BannerController bannerController;
    /**
     * Set by refresh so the reload runs without the progress spinner; cleared in populateTabs.
     */
    private boolean refreshing;
    /**
     * Login state captured at view creation; the event handlers compare against it so only an
     * actual change reloads.
     */
    private boolean loggedIn;
    private boolean loading = false;
    private List<NewBanner> banners = new ArrayList<>();
    /**
     * Last secondary list received; it is kept when a reply is null or fails, so the tabs and the
     * popup keep using the previous list.
     */
    private List<SecondCategory> secondaryCategories;
    /**
     * This same instance is handed to the pager adapter, so populateTabs refills it in place
     * before notifying.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Position shared by the tab strip, pager and popup; -1 until a tab or page is first selected,
     * so the popup highlights nothing before then.
     */
    private int selectedIndex = -1;

    public CategoryTabsFragment() {
    }

    public static CategoryTabsFragment newInstance(int categoryId) {
        CategoryTabsFragment fragment = new CategoryTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflating once and caching rootView keeps the tabs and pages across repeated
        // onCreateView calls and avoids a second load.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_category_detail_style2, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        // An empty user id counts as logged out.
        loggedIn = !TextUtils.isEmpty(UserManager.getInstance().getUserId(context));

        typeLayout = (RelativeLayout) rootView.findViewById(R.id.type_layout);

        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);
        headPager = (ViewPager) rootView.findViewById(R.id.head_view_pager);
        headIndicator = (Indicator) rootView.findViewById(R.id.head_indicator_layout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headPager.getLayoutParams();
        // Header height is 45% of the screen width minus 106 dp; on a 1080 px wide screen where
        // 106 dp converts to 318 px, (1080 - 318) * 0.45 = 342.9, truncated to 342.
        params.height = (int) ((PriceFormatter.getScreenWidth(context) - PriceFormatter.dpToPx(context, 106)) * 0.45f);
        headPager.setLayoutParams(params);

        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_category);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabTextColors(getResources().getColor(R.color.r_color_major), getResources().getColor(R.color.text_color_high_light));
        tabLayout.setSelectedTabIndicatorColor(android.graphics.Color.WHITE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab selection moves the pager; onPageSelected then selects the same tab again,
                // which only reaches the empty reselected callback, so the two listeners do not
                // loop.
                selectedIndex = tab.getPosition();
                contentPager.setCurrentItem(selectedIndex, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        arrowLayout = rootView.findViewById(R.id.ll_arrow);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });

        contentPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        contentPager.setAdapter(pagerAdapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes move the tab strip; the null check covers a position that has no tab.
                selectedIndex = position;
                TabLayout.Tab tab = tabLayout.getTabAt(selectedIndex);
                if (null != tab) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bannerController = new BannerController(context, headPager, headIndicator);

        emptyView = rootView.findViewById(R.id.empty);
        progressView = rootView.findViewById(R.id.progress_bar);

        loadBanners();
    }

    private void updateBanners() {
        // With no banners the whole type layout is hidden, so the controller is only given a
        // non-empty list.
        if (banners.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
            bannerController.setBanners(banners);
        }
    }


    private void loadBanners() {
        // One chain at a time; onBannersLoaded clears the flag so the next step can pass its own
        // guard.
        if (loading) {
            return;
        }
        loading = true;
        // The spinner covers only non-refresh loads; a refresh reloads in the background.
        if (!refreshing) {
            progressView.setVisibility(View.VISIBLE);
        }
        BusinessApi.getInstance().getCatalogBannerList(String.valueOf(categoryId), new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> result) {
                banners.clear();

                if (null != result && !result.isEmpty()) {
                    // Only the first five banners are copied into the field list; seven results
                    // keep five, three keep all three.
                    if (result.size() >= 5) {
                        banners.addAll(result.subList(0, 5));
                    } else {
                        banners.addAll(result);
                    }
                }
                onBannersLoaded();
            }

            @Override
            public void onError(Throwable e) {
                // A banner failure still continues to the categories, with the header hidden.
                banners.clear();
                onBannersLoaded();
            }
        });
    }

    private void onBannersLoaded() {
        loading = false;
        updateBanners();
        loadSecondaryCategories();
    }

    private void loadSecondaryCategories() {
        if (loading) {
            return;
        }
        loading = true;

        BusinessApi.getInstance().getSecondaryAndThird(String.valueOf(categoryId), new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory result) {
                // A null result keeps the previous list; populateTabs runs on success and failure
                // alike, so the flags and the spinner are reset either way.
                if (null != result) {
                    secondaryCategories = result.getSecondary();
                }
                populateTabs();
            }

            @Override
            public void onError(Throwable e) {
                populateTabs();
            }
        });
    }

    private void populateTabs() {
        loading = false;
        progressView.setVisibility(View.GONE);
        refreshing = false;

        // The empty view shows only when both banners and categories are missing; with banners but
        // no categories, neither the tabs nor the empty view change.
        if (banners.isEmpty() && (null == secondaryCategories || secondaryCategories.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (null != secondaryCategories && secondaryCategories.size() > 0) {
                emptyView.setVisibility(View.GONE);

                // Tabs and pages are rebuilt together in the same order, so tab i and page i refer
                // to the same category.
                tabLayout.removeAllTabs();
                fragments.clear();

                for (SecondCategory category : secondaryCategories) {
                    tabLayout.addTab(tabLayout.newTab().setText(category.getName()));
                    // Categories with at least one product get a product list with hasSecondary
                    // and largeBanner false; the others get CategoryDetailFragment3.
                    if (null != category.getProducts() && category.getProducts().size() > 0) {
                        fragments.add(CategoryDetailFragment.newInstance(category.getId(), false, false));
                    } else {
                        fragments.add(CategoryDetailFragment3.newInstance(category.getId()));
                    }
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refresh() {
        // Skipped while a chain runs; only the login and logout handlers call this.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        loadBanners();
    }

    private void showCategoryPopup() {
        // Nothing to choose from before categories have loaded.
        if (null == secondaryCategories || secondaryCategories.isEmpty()) {
            return;
        }

        View contentView = View.inflate(getActivity(), R.layout.mbusiness_view_category_popup, null);
        // Full-screen focusable popup; touches on its background reach ll_root or empty, and both
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // The arrow is flipped while the popup is open and reset on every dismissal.
        arrowIcon.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIcon.setRotation(0);
            }
        });

        AutoNextLineLayout layout = (AutoNextLineLayout)contentView.findViewById(R.id.auto_next_layout);
        int padding = PriceFormatter.dpToPx(context, 6);
        for (int i = 0; i < secondaryCategories.size(); i++) {
            SecondCategory category = secondaryCategories.get(i);
            final TextView tabView = new TextView(getContext());
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(category.getName());
            tabView.setTextSize(14);
            // The tag holds the category index, read back on click to move the pager; the matching
            // tab then follows through onPageSelected.
            tabView.setTag(i);
            // The current page's category is highlighted.
            if (selectedIndex == i) {
                tabView.setBackgroundResource(R.drawable.btn_normal_hight_light);
                tabView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            } else {
                tabView.setBackgroundResource(R.drawable.btn_order_normal);
                tabView.setTextColor(getResources().getColor(R.color.text_color_black));
            }
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = (int)tabView.getTag();
                    contentPager.setCurrentItem(selectedIndex, true);
                    popupWindow.dismiss();
                }
            });
            layout.addView(tabView);
        }

        contentView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(categoryLayout);
        } else {
            // from API 24 a full-height popup covers the anchor, so limit it to the space below
            Rect visibleFrame = new Rect();
            // Example: a 1920 px high display with the category row's visible bottom at 400 px
            // gives a popup 1520 px high.
            categoryLayout.getGlobalVisibleRect(visibleFrame);
            popupWindow.setHeight(categoryLayout.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom);

            popupWindow.showAsDropDown(categoryLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky login or logout events posted while stopped are delivered on this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        // The event is consumed before the check, and the reload runs only if the fragment still
        // holds the logged-out state; loggedIn then flips so a repeated event is ignored.
        AMEvent.Logined stickyEvent = EventBus.getDefault().removeStickyEvent(AMEvent.Logined.class);
        if (stickyEvent != null
                && !loggedIn) {
            refresh();
            loggedIn = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        // Mirror of the login handler: reloads only when moving from logged in to logged out.
        AMEvent.LoginOut stickyEvent = EventBus.getDefault().removeStickyEvent(AMEvent.LoginOut.class);
        if (stickyEvent != null
                && loggedIn) {
            refresh();
            loggedIn = false;
        }
    }
}

/*
 * Shows the shop's product categories in one of several layouts chosen by a server setting. On
 * first view creation it fetches the layout settings, stores the style numbers in
 * CommonApplication.SORT_ORDER_ASC and SORT_ORDER_DESC, then loads the category list, and
 * updateViewState builds the matching UI. Styles 1 and 2 share a side tab list beside a paged
 * area. Style 3 uses a top tab strip plus a popup picker, and style 4 uses a refreshable
 * multi-type list. The productTypes and fragments lists are filled together so that one index
 * addresses both. A cart listener keeps the toolbar badge in step with the cart.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.CategoryTabAdapter;
import com.ixdelin.mobile.module.business.adapters.CategoryProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView2;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose view is built once and cached in rootView, so re-attaching after the fragment
 * manager destroys its view reuses the same widgets and loaded data.
 */
public class BusinessProductCategoryFragment extends BaseFragment {

    private View rootView;
    private Context context;
    private TextView emptyView;
    private Toolbar toolbar;
    private Button cartNumButton;

    private RelativeLayout contentContainer;
    private View progressBar;

    /*style1 content*/
    private RecyclerView categoryRecyclerView;
    /**
     * Pager for styles 1 and 2; swiping is turned off so the side tab list is the only way to
     * change page.
     */
    private NoScrollViewPager contentPager;
    /**
     * Child pages, one per entry of productTypes at the same index; ProductCategoryPagerAdapter
     * reads both lists by position, so they must grow together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CategoryTabAdapter categoryAdapter;
    /**
     * Reassigned by each build of style 1 or 3 and read by the style 3 navigator when counting and
     * titling tabs.
     */
    private ProductCategoryPagerAdapter pagerAdapter;

    /*style3*/
    private MagicIndicator magicIndicator;
    private RelativeLayout categoryLayout;
    private ImageView arrowImage;

    private ViewPager viewPager;


    /*style4*/
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built once with a reference to multiItems; later refreshes refill that same list and only
     * notify this adapter.
     */
    private CategoryProductAdapter multiAdapter;
    /**
     * Cached style 4 layout; when non-null, buildStyle4Content skips inflation and just refreshes
     * the adapter.
     */
    private View style4View;

    /**
     * Categories kept for styles 1 to 3 after filtering; entries are only appended, and the reload
     * paths run only while it is empty. It stays empty in style 4.
     */
    private List<ProductType> productTypes = new ArrayList<>();
    /**
     * Rows for the style 4 list; null until the first style 4 load, then cleared and refilled in
     * place.
     */
    private List<MultiplyItem> multiItems;


    /**
     * Page index shown in style 3, kept in step with the pager so the popup can highlight the
     * current category.
     */
    private int selectedIndex = 0;
    /**
     * Set while a settings or category request is in flight; it blocks overlapping fetches and is
     * cleared only in updateViewState.
     */
    private boolean loading;

    /**
     * Creates the fragment with an empty argument bundle; nothing is read from it.
     */
    public static BusinessProductCategoryFragment newInstance() {
        Bundle arguments = new Bundle();
        BusinessProductCategoryFragment fragment = new BusinessProductCategoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflate, view setup and listener registration run only the first time, so the cart
        // listener is added once per fragment and removed once in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_product_category, container, false);
            initViews(rootView);
            // cartListener is an instance field initializer, which runs at construction before
            // this callback, so it is already set here.
            CartManager2.getInstance(context).addListener(cartListener);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        initToolbar();

        contentContainer = rootView.findViewById(R.id.container);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty);
        // Stays hidden until a load completes with nothing to show; a tap on it then retries, but
        // only while no categories are held.
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productTypes.isEmpty()) {
                    reloadCategories();
                }
            }
        });

        // Starts the first load only when no categories are held.
        if (productTypes.isEmpty()) {
            reloadCategories();
        }
    }

    /**
     * Builds the layout used for styles 1 and 2: a vertical tab list beside a pager of the
     * prepared child fragments. It replaces whatever content the container held.
     */
    private void buildStyle1Content() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.mbusiness_fragment_product_category_style1, null);
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        categoryRecyclerView = contentView.findViewById(R.id.recycler_view);
        contentPager = contentView.findViewById(R.id.viewpager);
        contentPager.setScroll(false);
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new ProductCategoryPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);

        // The tab adapter shares the productTypes list, so tab position N matches pager page N.
        categoryAdapter = new CategoryTabAdapter(getActivity(), productTypes);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryAdapter.setOnCategoryClickListener(new CategoryTabAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
                // Jumps straight to the page with no scroll animation; the pager itself cannot be
                // swiped.
                contentPager.setCurrentItem(position, false);
            }
        });

    }

    /**
     * Builds style 3: a horizontal MagicIndicator tab strip bound to a swipeable pager, with an
     * arrow that opens a popup grid of all categories.
     */
    private void buildStyle3Content() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.mbusiness_fragment_product_category_style3, null);
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        categoryLayout = contentView.findViewById(R.id.rl_category);

        magicIndicator = contentView.findViewById(R.id.tab_layout);
        // Looked up from rootView; the style 3 layout was just added inside the container, which
        // lies within rootView, so the arrow is found there.
        arrowImage = rootView.findViewById(R.id.iv_arrow);
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });

        viewPager = contentView.findViewById(R.id.view_pager);

        // Stops before creating the pager adapter if the fragment is no longer attached, because
        // getChildFragmentManager needs an attached fragment.
        if (!isAdded()) return;

        pagerAdapter = new ProductCategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the current page so showCategoryPopup highlights the matching chip.
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        // Sets where, across the strip's width, the selected tab is scrolled to as the selection
        // moves.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count follows the pager, and is zero before an adapter exists.
                return pagerAdapter == null ? 0 : pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionTitleView2(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Tab text comes from the pager adapter, that is, the name of the category at the
                // same index.
                colorTransitionPagerTitleView.setText(pagerAdapter.getPageTitle(index));
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.r_color_major));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.text_color_high_light));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager with the default animation.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator is a fixed-size line, 25dp wide and 3dp tall with square corners,
                // in the highlight colour. Its start edge accelerates and its end edge decelerates
                // as it slides between tabs.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.text_color_high_light));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Forwards the pager's scroll and selection events to the indicator so the line and title
        // colours track swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    /**
     * Shows the style 4 list. The first call inflates the layout, sets up pull to refresh and
     * creates the adapter on multiItems; later calls only tell the adapter the list was refilled.
     */
    private void buildStyle4Content() {

        if (style4View == null) {

            style4View = LayoutInflater.from(context).inflate(R.layout.mbusiness_fragment_product_category_style4, null);
            contentContainer.removeAllViews();
            contentContainer.addView(style4View, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            swipeRefreshLayout = style4View.findViewById(R.id.srl);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refetches settings and categories without showing the full-screen
                    // progress bar; updateViewState stops the spinner afterwards.
                    fetchLayoutSettings(true);
                }
            });

            RecyclerView recyclerView = style4View.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            multiAdapter = new CategoryProductAdapter(context, multiItems);
            recyclerView.setAdapter(multiAdapter);
        } else {
            multiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a full-screen popup holding a wrapping grid of category chips for style 3; picking one
     * moves the pager there and closes the popup.
     */
    private void showCategoryPopup() {

        // With no categories there is nothing to pick, so no popup is shown.
        if (productTypes == null || productTypes.isEmpty()) {
            return;
        }

        View popupView = View.inflate(getActivity(), R.layout.mbusiness_view_style3_category_popup, null);
        // The final true makes the popup focusable, so it takes touches and the back key while
        // open.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // The arrow points the other way while the popup is open and is reset by the dismiss
        // listener however the popup closes.
        arrowImage.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setRotation(0);
            }
        });
        AutoNextLineLayout autoNextLineLayout = popupView.findViewById(R.id.auto_next_layout);

        int padding = PriceFormatter.dpToPx(context, 6);
        for (int i = 0; i < productTypes.size(); i++) {

            ProductType productType = productTypes.get(i);
            final TextView textView = new TextView(getContext());
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(productType.getName());
            textView.setTextSize(14);
            // The chip's index is kept in its tag and read back on click, where it becomes both
            // the new selection and the pager target.
            textView.setTag(i);
            // Only the chip for the page currently shown gets the highlight background and colour.
            if (selectedIndex == i) {
                textView.setBackgroundResource(R.drawable.btn_normal_hight_light);
                textView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            } else {
                textView.setBackgroundResource(R.drawable.btn_order_normal);
                textView.setTextColor(getResources().getColor(R.color.text_color_black));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = (int) textView.getTag();
                    viewPager.setCurrentItem(selectedIndex, true);
                    popupWindow.dismiss();
                }
            });
            autoNextLineLayout.addView(textView);
        }

        // A tap on the popup's root view closes it without changing the selection.
        popupView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // On Android N and later the popup height is set to the space below the category bar
        // before showing. For example, with a 1920px tall screen and the bar's visible bottom at
        // 300px, the height becomes 1620px. Older versions show it with the full-screen height
        // given at creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(categoryLayout);
        } else {
            Rect rect = new Rect();
            categoryLayout.getGlobalVisibleRect(rect);
            int h = categoryLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(categoryLayout);
        }

    }

    /**
     * Sets up the toolbar title through NavTitleHelper with its resource flags and strings, wires
     * the cart and search buttons to their activities, and finds the cart count badge.
     */
    private void initToolbar() {
        toolbar = rootView.findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.title);
        NavTitleHelper.setNavTitle(context, title,
                R.bool.hidden_nav_title_bcategory,
                R.string.activity_main_tab_bcategory,
                R.string.activity_main_nav_bcategory);

        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });

        // A resource flag can hide the whole cart area, badge included.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            toolbar.findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }

        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        cartNumButton = rootView.findViewById(R.id.cart_num);
    }

    /**
     * A reload always uses the full-screen progress bar, unlike a pull to refresh.
     */
    private void reloadCategories() {
        fetchLayoutSettings(false);
    }

    /**
     * Step one of every load: reads the layout settings, then always goes on to loadProductTypes.
     * A failed settings call keeps the style values already stored.
     */
    private void fetchLayoutSettings(final boolean isSwipeRefresh) {
        // Drops the call while a load is running, so repeated taps or pulls cannot start parallel
        // requests that would append duplicate categories.
        if (loading) {
            return;
        }

        loading = true;
        // A pull to refresh already shows its own spinner, so the container stays visible and only
        // a plain reload switches to the progress bar.
        if (!isSwipeRefresh) {
            progressBar.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
        CommonRequests.getInstance().getBbcSettings(new ResponseHandler.ResultCallback<BCAndBBCSetting>() {
            @Override
            public void onSuccess(BCAndBBCSetting data) {
                if (data != null) {
                    // These static fields hold the layout styles for the whole app; SORT_ORDER_ASC
                    // picks the layout here, and style 4 needs another endpoint and list builder.
                    CommonApplication.SORT_ORDER_ASC = data.getBbc_category_layout_style();
                    CommonApplication.SORT_ORDER_DESC = data.getBbc_third_category_layout_style();
                }
                loadProductTypes();
            }

            @Override
            public void onError(Throwable e) {
                loadProductTypes();
            }
        });
    }


    /**
     * Step two of a load: requests up to 100 categories from the endpoint for the current style
     * and turns the result into style 4 rows, or into parallel productTypes and fragments entries.
     * Each outcome ends in updateViewState.
     */
    private void loadProductTypes() {
        ResponseHandler.ResultCallback<MaxResponse<ProductType>> callback = new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {

                if (CommonApplication.SORT_ORDER_ASC == 4) {
                    List<ProductType> list = response.getResults();
                    buildMultiItems(list);
                } else {
                    List<ProductType> list = response.getResults();
                    // Keeps a category only if it is not the all-categories entry, is not hidden,
                    // and has subcategories or products. For example, a type with 0 subcategories
                    // and 0 products is skipped, while one with 0 subcategories and 3 products is
                    // kept.
                    for (ProductType productType : list) {
                        if (!productType.isAllCategory() && !productType.isHide()
                                && (productType.getSecondaryCount() > 0
                                || productType.getProdCount() > 0)) {
                            // Each category kept is added here and gets its page in the branch
                            // below, so both lists stay at the same length.
                            productTypes.add(productType);
                            int id = productType.getId();
                            // The style picks the page type: styles 1 and 3 vary the
                            // CategoryDetailFragment flags or use CategoryDetailFragment2, and
                            // style 2 uses CategoryTabsFragment for categories that have
                            // subcategories.
                            if (CommonApplication.SORT_ORDER_ASC == 1) {
                                if (productType.getSecondaryCount() > 0) {
                                    fragments.add(CategoryDetailFragment.newInstance(id, true, false));
                                } else {
                                    fragments.add(CategoryDetailFragment.newInstance(id, false, false));
                                }
                            } else if (CommonApplication.SORT_ORDER_ASC == 2) {

                                if (productType.getSecondaryCount() > 0) {
                                    fragments.add(CategoryTabsFragment.newInstance(id));
                                } else {
                                    fragments.add(CategoryDetailFragment.newInstance(id, false, false));
                                }

                            } else if (CommonApplication.SORT_ORDER_ASC == 3) {
                                if (productType.getSecondaryCount() > 0) {
                                    fragments.add(CategoryDetailFragment2.newInstance(id));
                                } else {
                                    fragments.add(CategoryDetailFragment.newInstance(id, false, true));
                                }
                            }
                        }
                    }
                }

                updateViewState();
            }

            @Override
            public void onError(Throwable throwable) {
                // The error toast shows only when checkNetwork passes; either way the view leaves
                // the loading state.
                if (checkNetwork()) {
                    ToastUtils2.showError(context, throwable);
                }
                updateViewState();
            }
        };

        if (CommonApplication.SORT_ORDER_ASC == 4) {
            BusinessApi.getInstance().getCategoryStyle4List(0, 100, callback);
        } else {
            BusinessApi.getInstance().getProductTypeList(0, 100, callback);
        }
    }

    /**
     * Turns the style 4 response into ordered rows in multiItems. Each visible type goes into one
     * of three groups: categories with a non-empty children list, types with products, and types
     * that only have mall banners.
     */
    private void buildMultiItems(List<ProductType> list) {

        if (multiItems == null) {
            multiItems = new ArrayList<>();
        } else {
            // The list is cleared in place, not replaced, because the style 4 adapter holds this
            // same object; it is notified at once so it never keeps pointing at removed rows.
            multiItems.clear();
            if (multiAdapter != null) {
                multiAdapter.notifyDataSetChanged();
            }
        }

        // An empty or null response leaves multiItems empty, which updateViewState shows as the
        // empty view.
        if (list == null || list.isEmpty()) {
            return;
        }

        List<SecondCategory> allProducts = new ArrayList<>();
        List<ProductType> allBanners = new ArrayList<>();
        List<ProductType> categories = new ArrayList<>();

        for (ProductType productType : list) {
            // Skips hidden types and those with neither products nor children. A type whose
            // children count is positive but whose children list is null or empty can still fall
            // through to the product or banner groups.
            if (productType.isHide() || (productType.getProdCount() == 0 && productType.getChildrenCount() == 0)) {
                continue;
            }
            // Checks are in priority order: a type with children is treated as a category even if
            // it also has products or banners. For example, children 2 plus products 5 goes to
            // categories, and children 0 with products 5 goes to products.
            if (productType.getChildrenCount() > 0 && productType.getChildren() != null && productType.getChildren().size() > 0) {
                categories.add(productType);
            } else if (productType.getProdCount() > 0) {
                allProducts.add(productType);
            } else if (productType.getMallBanners() != null && productType.getMallBanners().size() > 0) {
                allBanners.add(productType);
            }

        }

        // Item order is the product block first, then one header-plus-banner pair per banner-only
        // type, then each category.
        if (allProducts.size() > 0) {
            MultiplyItem gapItem = new MultiplyItem();
            gapItem.setItemType(MultiplyItem.TYPE_GAP);
            multiItems.add(gapItem);

            MultiplyItem item = new MultiplyItem();
            item.setItemType(MultiplyItem.TYPE_CATEGORY);
            item.setItemTypeLevel(1);
            // Every product-bearing type goes into one level 1 row, with the types themselves as
            // its children.
            item.setChildren(allProducts);
            multiItems.add(item);
        }

        if (allBanners.size() > 0) {
            for (ProductType productType : allBanners) {
                MultiplyItem titleItem = new MultiplyItem();
                titleItem.setItemType(MultiplyItem.TYPE_CATEGORY_TITLE);
                titleItem.setSecondCategory(productType);
                multiItems.add(titleItem);

                MultiplyItem bannerItem = new MultiplyItem();
                bannerItem.setItemType(MultiplyItem.TYPE_BANNER);
                List<NewBanner> banners = productType.getMallBanners();
                // A banner row holds at most the first five banners; subList gives a view over the
                // original list rather than a new list. For example, 7 banners show as 5 and 3
                // banners show as 3.
                if (banners.size() >= 5) {
                    bannerItem.setBannerList(banners.subList(0, 5));
                } else {
                    bannerItem.setBannerList(banners);
                }
                multiItems.add(bannerItem);
            }
        }

        if (categories.size() > 0) {
            for (ProductType productType : categories) {
                MultiplyItem titleItem = new MultiplyItem();
                titleItem.setItemType(MultiplyItem.TYPE_CATEGORY_TITLE);
                titleItem.setSecondCategory(productType);
                multiItems.add(titleItem);

                List<NewBanner> banners = productType.getMallBanners();
                // A category gets a banner row, followed by a gap, only when it has banners; its
                // title and level 2 child row are always added.
                if (banners != null && banners.size() > 0) {
                    MultiplyItem bannerItem = new MultiplyItem();
                    bannerItem.setItemType(MultiplyItem.TYPE_BANNER);
                    if (banners.size() >= 5) {
                        bannerItem.setBannerList(banners.subList(0, 5));
                    } else {
                        bannerItem.setBannerList(banners);
                    }
                    multiItems.add(bannerItem);

                    MultiplyItem gapItem = new MultiplyItem();
                    gapItem.setItemType(MultiplyItem.TYPE_GAP);
                    multiItems.add(gapItem);
                }


                MultiplyItem categoryItem = new MultiplyItem();
                categoryItem.setItemType(MultiplyItem.TYPE_CATEGORY);
                categoryItem.setItemTypeLevel(2);
                categoryItem.setChildren(productType.getChildren());
                multiItems.add(categoryItem);
            }
        }
    }

    /**
     * Ends every load: hides the progress bar, clears the loading flag, then shows either the
     * empty view or the content for the current style.
     */
    private void updateViewState() {
        progressBar.setVisibility(View.GONE);
        loading = false;

        if (CommonApplication.SORT_ORDER_ASC == 4) {

            // The refresh layout exists only once style 4 has been built, so it is null after the
            // first style 4 load.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (multiItems == null || multiItems.size() <= 0) {
                contentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Builds the list the first time, or on later loads just refreshes the already
                // built adapter.
                buildStyle4Content();
            }

        } else {

            if (productTypes.isEmpty()) {
                contentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // Styles 1 and 2 share one layout and differ only in their child fragments; no
                // other style value builds content here.
                if (CommonApplication.SORT_ORDER_ASC == 1 || CommonApplication.SORT_ORDER_ASC == 2) {
                    buildStyle1Content();
                } else if (CommonApplication.SORT_ORDER_ASC == 3) {
                    buildStyle3Content();
                }

            }
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        if (isVisible && errorShown && productTypes.isEmpty() && !loading) {
            reloadCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the fragment resumes, so cart changes made elsewhere
        // appear when the user returns.
        updateCartBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView.
        CartManager2.getInstance(context).removeListener(cartListener);
    }

    /**
     * 购物车状态监听
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartBadge();
        }
    };

    /**
     * 更新购物车数量
     */
    public void updateCartBadge() {
        // Sums the item counts of all cart products. A total of 0 hides the badge, and any other
        // total replays the bounce animation. For example, counts 2 and 3 show "5", and a total of
        // 120 shows "99+".
        List<ProductData> goods = CartManager2.getInstance(context).getProducts();
        int num = 0;
        if (goods != null) {
            for (ProductData productData : goods) {
                num += productData.getCount();
            }
        }
        if (num == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_bounce);
            cartNumButton.startAnimation(anim);
            if (num > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(num));
            }
        }
    }

    /**
     * Inner pager adapter for styles 1 to 3; it reads the outer fragments and productTypes lists,
     * so position N gives the page and the title of the same category.
     */
    public class ProductCategoryPagerAdapter extends FragmentPagerAdapter {

        public ProductCategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only the first time a position is needed and
            // then keeps it in the fragment manager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return productTypes.get(position).getName();
        }
    }
}

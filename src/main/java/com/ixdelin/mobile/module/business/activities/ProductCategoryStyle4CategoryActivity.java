/*
 * Shows the products of one category as pages, with one product list fragment per second-level
 * category fetched from the business API for the category id passed in the intent. The activity
 * builds the toolbar, the tab strip and the pager first, with an empty fragment list; when the
 * category request ends, the fragments are added to that shared list and the tab strip and pager
 * are told to refresh. A global flag picks one of two modes: swipeable tabs with a category popup,
 * or a fixed pager with a sort bar whose category and sort popups pass a sort string to the
 * visible fragment. A grid/list toggle is saved in preferences and applied to the current
 * fragment, and the cart badge is recounted on every resume.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Dimension;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.fragments.CategoryProductListFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView2;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.IndicatorUtils;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryStyle4CategoryActivity extends BusinessBaseActivity implements View.OnClickListener {
    /**
     * Holds this same activity; listeners and helpers use it as their context.
     */
    private Activity activity;
    /**
     * Category id read from the "id" extra, or 0 if the extra is missing; it is sent to the API as
     * a string.
     */
    private int categoryId;
    /**
     * True when products are shown as a grid; kept in step with the saved "products_layout"/"grid"
     * preference.
     */
    private boolean isGridLayout;
    /**
     * Shared with the pager adapter as the same list instance, so fragments added after loading
     * show up once the adapter is notified. Index i holds the fragment for secondCategories index
     * i.
     */
    private List<CategoryProductListFragment> fragments = new ArrayList<>();

    private Button cartNumButton;
    /**
     * Created lazily in onResume from the stored user level id; it stays null while no positive id
     * is stored.
     */
    private Level level;

    /**
     * Guards loadCategories against a second request while one is in flight; setupFragments clears
     * it.
     */
    private boolean isLoading = false;

    private RelativeLayout categoryLayout;
    private ImageView arrowView;
    private ImageView layoutToggle;

    private MagicIndicator tabIndicator;
    private NoScrollViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private List<SecondCategory> secondCategories;

    private View sortLayout;
    private View categoryView;
    private View orderView;
    private TextView categoryText;
    private TextView orderText;
    private ImageView categoryArrow;
    private ImageView orderArrow;
    /**
     * Index of the selected category page; it is kept in step by the page listener and the popups
     * and is used to mark the selected row.
     */
    private int currentPage = 0;
    /**
     * Labels for the sort popup, index-aligned with sortParams; both are built only in sort-bar
     * mode and stay null otherwise.
     */
    private ArrayList<String> sortNames;
    /**
     * Sort strings passed to fragments; entry i matches label i in sortNames.
     */
    private ArrayList<String> sortParams;
    /**
     * Index into sortNames and sortParams of the current sort; 0 is the default "all" order.
     */
    private int sortIndex = 0;

    /**
     * Starts this screen; the id and title travel as the "id" and "title" extras that init and
     * initToolbar read back.
     */
    public static void start(Context context, int categoryId, String title) {
        Intent starter = new Intent(context, ProductCategoryStyle4CategoryActivity.class);
        starter.putExtra("id", categoryId);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_category_style4_third_category_list);
        init();
    }

    private void init() {
        // getExtras is called directly, so the activity expects to be started with extras, as
        // start does.
        categoryId = getIntent().getExtras().getInt("id", 0);
        activity = this;

        // The toolbar runs first because initViews and later calls such as updateCartCount use
        // cartNumButton, which is assigned here.
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        // Removing the toolbar shadow on API 21 and above lets it join the tab strip below with no
        // visible edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CartActivity.class));
            }
        });

        // A resource flag can hide the whole cart area; the badge button is still looked up, so
        // updateCartCount keeps working on a hidden view.
        if (activity.getResources().getBoolean(R.bool.hideHomeCart)) {
            findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }

        cartNumButton = (Button) findViewById(R.id.cart_num);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow closes this screen instead of going to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCategoryStyle4CategoryActivity.this.finish();
            }
        });
    }

    private void initViews() {
        layoutToggle = (ImageView) findViewById(R.id.sort_layout);
        layoutToggle.setOnClickListener(this);
        // The toggle icon shows the layout a tap switches to: in grid mode it shows the list icon,
        // and the other way round.
        isGridLayout = ActivityUtil.getBoolean(activity, "products_layout", "grid", false);
        if (isGridLayout) {
            layoutToggle.setImageResource(R.mipmap.ic_layout_type_list);
        } else {
            layoutToggle.setImageResource(R.mipmap.ic_layout_type_grid);
        }
        categoryLayout = findViewById(R.id.rl_category);

        tabIndicator = (MagicIndicator) findViewById(R.id.tab_layout);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });

        viewPager = findViewById(R.id.view_pager);
        // The adapter gets the still-empty fragments list; pages appear only after setupFragments
        // fills it and calls notifyDataSetChanged.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and tab taps, so the popups mark the right
                // category.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CommonNavigator tabNavigator = new CommonNavigator(this);
        tabNavigator.setScrollPivotX(0.65f);
        tabNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts the pages through the pager adapter, so the tab strip and the pager
                // always agree on how many titles to build.
                return pagerAdapter == null ? 0 : pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                ColorTransitionTitleView2 simplePagerTitleView = new ColorTransitionTitleView2(context);
                // Normal and selected colors are both white; the selected tab is marked only by
                // the line indicator.
                simplePagerTitleView.setTextSize(Dimension.SP, 14);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(i));
                simplePagerTitleView.setNormalColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.white));
                simplePagerTitleView.setSelectedColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.white));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; ViewPagerHelper.bind then moves the
                        // indicator to match.
                        viewPager.setCurrentItem(i);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a line of fixed width, 25dp wide and 3dp tall, under the
                // selected title whatever the text width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(IndicatorUtils.dpToPx(context, 3));
                indicator.setLineWidth(IndicatorUtils.dpToPx(context, 25));
                indicator.setRoundRadius(IndicatorUtils.dpToPx(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(com.ixdelin.mobile.module.common.R.color.white));
                return indicator;
            }
        });
        tabIndicator.setNavigator(tabNavigator);
        // Binding makes the indicator follow pager scrolls and page changes.
        ViewPagerHelper.bind(tabIndicator, viewPager);

        sortLayout = findViewById(R.id.rl_sort_style1);
        categoryView = findViewById(R.id.ll_category);
        categoryText = findViewById(R.id.tv_category);
        categoryArrow = findViewById(R.id.iv_sort_category);
        orderView = findViewById(R.id.ll_order);
        orderText = findViewById(R.id.tv_order);
        orderArrow = findViewById(R.id.iv_sort_order);
        categoryView.setOnClickListener(this);
        orderView.setOnClickListener(this);
        // Sort-bar mode: the category tab row is hidden, the sort bar is shown, and the sort lists
        // are built. Only in this mode do sortParams and sortNames exist, and the sort bar is the
        // only way to reach the popups that read them.
        if (CommonApplication.SORT_ORDER_DESC == 1) {
            categoryLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.VISIBLE);

            sortParams = new ArrayList<>();
            // Each string lists sort keys with a sign prefix, as the API expects; the first entry
            // is the default at sortIndex 0.
            sortParams.add("priorOrder,-onlineTime");
            sortParams.add("+currentPrice,priorOrder");
            sortParams.add("-currentPrice,priorOrder");

            sortNames = new ArrayList<>();
            sortNames.add(getString(R.string.activity_sort_all));
            sortNames.add(getString(R.string.activity_price_low));
            sortNames.add(getString(R.string.activity_price_high));
            // Sales-based sorts are added only when sales are not hidden, giving 5 options instead
            // of 3; names and params are added in pairs to keep their indexes aligned.
            if (!activity.getResources().getBoolean(R.bool.hideProductSales)) {
                sortParams.add("-totalSale,priorOrder");
                sortParams.add("+totalSale,priorOrder");
                sortNames.add(getString(R.string.activity_sales_high));
                sortNames.add(getString(R.string.activity_sales_low));
            }

            // Swiping is turned off in this mode, so only the category list popup changes the
            // page.
            viewPager.setScroll(false);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.GONE);

            viewPager.setScroll(true);
        }

        // Loading starts only after the pager, tab strip and both bars exist, since setupFragments
        // touches all of them.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounted on every resume so changes made on the cart screen or elsewhere show when
        // returning.
        updateCartCount();

        // The stored level id may not be an Integer; anything else, or a value of 0 or below,
        // leaves level untouched.
        Object levelId = UserManager.getInstance().getValue(activity, "level", "id");
        int lId = levelId instanceof Integer ? (Integer) levelId : -1;
        if (level == null && lId > 0) {
            level = new Level();
            level.setId(lId);
        }
    }

    /**
     * Adds up the quantity of every cart product and shows it on the badge, capped as text at
     * "99+". For example, quantities 40, 50 and 20 give 110, which shows "99+"; an empty or null
     * cart gives 0 and hides the badge.
     */
    public void updateCartCount() {
        int count = 0;
        List<ProductData> productDatas = CartManager2.getInstance(activity).getProducts();
        if (productDatas != null) {
            for (ProductData productData : productDatas) {
                count += productData.getCount();
            }
        }

        if (count == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce plays on each update with a non-zero count, including resumes where the
            // count did not change.
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bounce));
            if (count > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(count));
            }
        }
    }

    private void loadCategories() {
        if (isLoading) return;
        isLoading = true;
        // Both success and error end in setupFragments, which also clears isLoading, so a failed
        // request does not leave the guard set.
        BusinessApi.getInstance().getSecondaryAndThird(String.valueOf(categoryId),
                new ResponseHandler.ResultCallback<SecondCategory>() {
                    @Override
                    public void onSuccess(SecondCategory result) {
                        if (result != null) {
                            // A null result leaves secondCategories as it was; on the first load
                            // that is null, which leads to the empty branch of setupFragments.
                            secondCategories = result.getSecondary();
                        }
                        setupFragments();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setupFragments();
                    }
                });
    }

    /**
     * Builds one fragment per second category, in list order, so pager position, fragment index
     * and secondCategories index all point to the same category. With no categories, both the tab
     * row and the sort bar are hidden and the pager stays empty.
     */
    private void setupFragments() {
        isLoading = false;
        if (secondCategories != null && secondCategories.size() > 0) {
            for (SecondCategory secondCategory : secondCategories) {
                fragments.add(CategoryProductListFragment.newInstance(secondCategory.getId()));
            }
            // The navigator rebuilds its titles from pagerAdapter.getCount, which now includes the
            // new fragments.
            tabIndicator.getNavigator().notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            // In sort-bar mode the pager starts on the first category, so its name is shown as the
            // current category label.
            if(CommonApplication.SORT_ORDER_DESC==1){
                currentPage = 0;
                categoryText.setText(secondCategories.get(0).getName());
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tab-mode category picker: a full-screen popup with one wrapping text chip per second
     * category, the current page marked, anchored under the tab row.
     */
    private void showCategoryPopup() {
        if (secondCategories == null || secondCategories.isEmpty()) return;
        View contentView = View.inflate(this, R.layout.mbusiness_view_style3_category_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // The arrow turns while the popup is open, and the dismiss listener turns it back however
        // the popup closes.
        arrowView.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setRotation(0);
            }
        });

        AutoNextLineLayout autoNextLineLayout = contentView.findViewById(R.id.auto_next_layout);
        // PriceFormatter.dpToPx turns 6dp into pixels for the padding of each chip.
        int padding = PriceFormatter.dpToPx(activity, 6);

        for (int i = 0; i < secondCategories.size(); i++) {
            SecondCategory secondCategory = secondCategories.get(i);

            final TextView textView = new TextView(this);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(secondCategory.getName());
            textView.setTextSize(14);
            // The tag stores the chip's category index, read back on click to choose the page.
            textView.setTag(i);
            if (currentPage == i) {
                textView.setBackgroundResource(R.drawable.btn_normal_hight_light);
                textView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            } else {
                textView.setBackgroundResource(R.drawable.btn_order_normal);
                textView.setTextColor(getResources().getColor(R.color.text_color_black));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPage = (int) textView.getTag();
                    // The page change comes through the pager listener as well; currentPage is set
                    // here too so it is right even before that callback.
                    viewPager.setCurrentItem(currentPage, true);
                    popupWindow.dismiss();
                }
            });

            autoNextLineLayout.addView(textView);
        }

        // Tapping the popup's background, outside any chip, closes it.
        contentView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Below API 24 the MATCH_PARENT popup is shown as is. From API 24 its height is set to the
        // screen height minus the anchor's bottom edge, for example 1920 - 400 = 1520 pixels, so
        // it fills only the space below the anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(categoryLayout);
        } else {
            Rect rect = new Rect();
            categoryLayout.getGlobalVisibleRect(rect);
            int height = categoryLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(categoryLayout);
        }
    }

    /**
     * Handles the three views that use the activity as their listener: the layout toggle, the sort
     * bar's category item and its order item.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_layout) {
            isGridLayout = !isGridLayout;
            // The new layout is saved at once, so it is read again the next time initViews runs.
            ActivityUtil.putBoolean(activity, "products_layout", "grid", isGridLayout);
            if (isGridLayout) {
                layoutToggle.setImageResource(R.mipmap.ic_layout_type_list);
            } else {
                layoutToggle.setImageResource(R.mipmap.ic_layout_type_grid);
            }
            // Only the fragment on screen is switched here; with no fragments loaded, the current
            // index has no matching fragment in the list.
            fragments.get(viewPager.getCurrentItem()).switchLayout(isGridLayout);
        } else if (v.getId() == R.id.ll_category) {
            showCategoryListPopup();
        } else if (v.getId() == R.id.ll_order) {
            showSortPopup();
        }
    }

    /**
     * Sort-bar-mode category picker: a list of category names with the current page marked, shown
     * under the sort bar.
     */
    private void showCategoryListPopup() {
        if (secondCategories == null || secondCategories.isEmpty()) return;
        View contentView = View.inflate(this, R.layout.mbusiness_view_style4_category_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        categoryArrow.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryArrow.setRotation(0);
            }
        });

        RecyclerView sortListView = contentView.findViewById(R.id.recycler_view);
        sortListView.setLayoutManager(new LinearLayoutManager(this));
        List<String> items = new ArrayList<>();
        for (SecondCategory secondCategory : secondCategories) {
            items.add(secondCategory.getName());
        }
        // The adapter gets a new list of names built from secondCategories, so row positions match
        // category indexes.
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, items, currentPage);
        sortListView.setAdapter(categoryAdapter);
        categoryAdapter.setItemSelectListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int postion) {
                currentPage = postion;
                categoryText.setText(secondCategories.get(currentPage).getName());
                // The page changes without animation, since swiping is off in this mode and the
                // jump comes from a list pick.
                viewPager.setCurrentItem(currentPage, false);
                popupWindow.dismiss();
                // The current sort is applied again to the page just shown, so each category
                // opened from this list uses the sort chosen in the sort bar.
                applySort(sortParams.get(sortIndex));
            }
        });

        contentView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(sortLayout);
        } else {
            Rect rect = new Rect();
            sortLayout.getGlobalVisibleRect(rect);
            int height = sortLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(sortLayout);
        }
    }

    /**
     * Lists the sort names with the current choice marked; picking one updates the label and sends
     * the matching sort string to the visible fragment.
     */
    private void showSortPopup() {
        // Uses the same popup layout and list adapter as the category list, so both popups look
        // alike.
        View contentView = View.inflate(this, R.layout.mbusiness_view_style4_category_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        orderArrow.setRotation(180);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                orderArrow.setRotation(0);
            }
        });

        RecyclerView sortListView = contentView.findViewById(R.id.recycler_view);
        sortListView.setLayoutManager(new LinearLayoutManager(this));
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, sortNames, sortIndex);
        sortListView.setAdapter(categoryAdapter);
        categoryAdapter.setItemSelectListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int postion) {
                sortIndex = postion;
                orderText.setText(sortNames.get(sortIndex));
                popupWindow.dismiss();
                // Only the visible fragment gets the new order; other pages get it when chosen
                // through the category list popup.
                applySort(sortParams.get(sortIndex));
            }
        });

        contentView.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(sortLayout);
        } else {
            Rect rect = new Rect();
            sortLayout.getGlobalVisibleRect(rect);
            int height = sortLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(sortLayout);
        }
    }

    /**
     * Sends the sort string to the fragment at the pager's current index, which lines up with the
     * fragments list.
     */
    private void applySort(String order) {
        fragments.get(viewPager.getCurrentItem()).setSortOrder(order);
    }

    /**
     * Pager adapter over the activity's shared fragments list; page titles come from
     * secondCategories at the same index.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        private List<CategoryProductListFragment> fragments;

        public CategoryPagerAdapter(FragmentManager fm, List<CategoryProductListFragment> fragments) {
            super(fm);
            // Keeps a reference, not a copy, so fragments added to the activity's list later are
            // counted once notifyDataSetChanged is called.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer secondCategories, so it relies on setupFragments having built the
            // fragments in that list's order.
            return secondCategories.get(position).getName();
        }
    }

    /**
     * Single-choice list used by both sort-bar popups; the selected row is fixed when the adapter
     * is built and is shown with the highlight color and the check icon.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private Context context;
        private List<String> items;
        private ItemClickListener itemSelectListener;
        private int selectedIndex;

        public CategoryAdapter(Context context, List<String> items, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.mcommon_item_select_area, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.titleView.setText(items.get(position));
            // Every bound row starts hidden and is set again below, since recycled holders may
            // still show the icon from another row.
            holder.selectIcon.setVisibility(View.GONE);
            if (selectedIndex == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.r_color_major));
                holder.selectIcon.setVisibility(View.GONE);
            }
        }


        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which is enough for a list that never changes after it
            // is built.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItemSelectListener(ItemClickListener itemSelectListener) {
            this.itemSelectListener = itemSelectListener;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView selectIcon;

            public CategoryViewHolder(final View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                selectIcon = (ImageView) itemView.findViewById(R.id.select);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemSelectListener != null) {
                            // Passes the holder's layout position, which matches the index in
                            // items and so the category or sort index the popup listeners use.
                            itemSelectListener.onItemClick(getLayoutPosition());
                        }
                    }
                });
            }
        }
    }
}

/*
 * Shows one category as a pull-to-refresh list that mixes banner, category and product rows in a
 * single MultiplyItemAdapter backed by the shared items list. Every full load starts at
 * loadBanners, which clears items and adds up to five banners. loadContent then either appends
 * secondary-category rows or fetches the first product page, and finishLoading ends the chain by
 * resetting the flags and the empty view. Later product pages come from the load-more listener,
 * which appends pages of PAGE_COUNT rows until totalCount is reached. The loading flag both blocks
 * overlapping requests and tells loadProducts whether a reply ends a load-more or a refresh, while
 * pull-to-refresh and sticky login or logout events restart the chain through refresh.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.MultiplyItemAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryDetailFragment extends BaseFragment {

    /**
     * Bundle keys for the arguments written by newInstanceWithTags and read back in onCreate;
     * PARENT_ID stores the hasSecondary flag.
     */
    private static final String CATEGORY_ID = "categoryID";
    private static final String PARENT_ID = "hasSecondary";
    private static final String LARGEBANNER = "largeBanner";
    private static final String PRODUCT_SORT = "productSort";
    private static final String TAG_NAMES = "tagNames";
    /**
     * Page size for product requests; it is also handed to RecyclerViewUtils.updatePageText
     * together with the last visible position and totalCount.
     */
    private static final int PAGE_COUNT = 15;


    private RecyclerView recyclerView;
    private Context context;
    /**
     * True while a banner, category or load-more request is in flight; loadProducts also reads it
     * to choose between finishing a load-more and finishing a refresh.
     */
    private boolean loading = false;
    /**
     * The adapter was given this very instance, so every loader mutates it in place and then calls
     * notifyDataSetChanged; reassigning it would detach it from the adapter.
     */
    private List<MultiplyItem> items = new ArrayList<>();
    /**
     * Product total reported by the last product reply; zero until the first page arrives and
     * again after refresh.
     */
    private int totalCount;
    /**
     * Offset for the next product request, advanced by the size of each non-empty page and reset
     * to zero by refresh.
     */
    private int loadedCount = 0;
    private int categoryId;
    private View emptyView;
    private MultiplyItemAdapter adapter;
    private View rootView;
    private boolean hasSecondary;
    private boolean largeBanner;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private TextView pageIndicator;
    private ImageButton backTopButton;
    /**
     * Scroll offset in pixels beyond which the back-to-top button appears, taken from
     * PriceFormatter.getScreenHeight.
     */
    private int scrollThreshold;
    /**
     * Set once a product page returns rows and cleared when secondary categories are loaded.
     */
    private boolean hasProducts;
    /**
     * Set by refresh and cleared by finishLoading, so another refresh is ignored until the current
     * chain ends.
     */
    private boolean refreshing;
    /**
     * Default sort, used when no arguments are supplied; the factories fall back to the same
     * string when given an empty sort.
     */
    private String productSort = "-prior,priorNumber,priorOrder,-onlineTime";
    private ArrayList<String> tagNames;

    public CategoryDetailFragment() {
    }

    /**
     * Convenience factory with the default sort and no tag filter.
     */
    public static CategoryDetailFragment newInstance(int categoryId, boolean hasSecondary, boolean largeBanner) {
        return newInstanceWithTags(categoryId, hasSecondary, largeBanner, "-prior,priorNumber,priorOrder,-onlineTime", null);
    }

    /**
     * Packs all options into the arguments Bundle so they survive fragment recreation; a null or
     * empty sort becomes the default, and a null tagNames list is stored as is and later passed
     * unchanged to the product request.
     */
    public static CategoryDetailFragment newInstanceWithTags(int categoryId, boolean hasSecondary, boolean largeBanner, String sort, ArrayList<String> tagNames) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        bundle.putBoolean(PARENT_ID, hasSecondary);
        bundle.putBoolean(LARGEBANNER, largeBanner);
        bundle.putString(PRODUCT_SORT, TextUtils.isEmpty(sort) ? "-prior,priorNumber,priorOrder,-onlineTime": sort);
        bundle.putStringArrayList(TAG_NAMES, tagNames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stand: category 0, both flags false, the default
        // sort and no tags.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(CATEGORY_ID);
            hasSecondary = getArguments().getBoolean(PARENT_ID);
            largeBanner = getArguments().getBoolean(LARGEBANNER);
            productSort = getArguments().getString(PRODUCT_SORT);
            tagNames = getArguments().getStringArrayList(TAG_NAMES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached, so repeated onCreateView calls reuse the same views,
        // listeners and loaded items instead of starting another load.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_category_detail, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the items list itself, so later changes to the list need only a
        // notifyDataSetChanged.
        adapter = new MultiplyItemAdapter(context, items, largeBanner);
        recyclerView.setAdapter(adapter);
        setupListeners(rootView);
        // Listeners are set up first because setupListeners assigns refreshLayout, which the load
        // callbacks and finishLoading call into.
        loadBanners();
    }

    private void setupListeners(View rootView) {
        scrollThreshold = PriceFormatter.getScreenHeight(context);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        pageIndicator = (TextView) rootView.findViewById(R.id.page);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);
        // Both overlays start hidden; only the scroll listener, added when there are no secondary
        // categories, ever shows them.
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row without animation and closes any pending load-more
                // indicator.
                layoutManager.scrollToPosition(0);
                refreshLayout.finishLoadmore();
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // product rows hold a product
                int count = 0;
                // Example: with 15 of 40 products shown, count is 15, below totalCount 40, so the
                // next page is requested at offset 15.
                for (MultiplyItem item : items) {
                    if (item.getItemType() == MultiplyItem.TYPE_PRODUCT) {
                        count++;
                    }
                }

                // With totalCount 40 and pages of 15, the third request returns 10 rows, leaving
                // 40 product rows; the next load-more finds 40 not below 40 and marks the list as
                // having no more data.
                if (count < totalCount) {
                    // Setting loading before the request makes loadProducts close the load-more
                    // footer rather than the refresh header when the reply arrives.
                    loading = true;
                    loadProducts();
                } else {
                    layout.setNoMoreData(true);
                    layout.finishLoadmoreWithNoMoreData();
                }
            }
        });

        // Paging overlays apply only to product lists; a category with secondary categories shows
        // category rows and gets no scroll listener.
        if (!hasSecondary) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // -1 means no row is laid out yet, so the indicator and button are left
                    // unchanged.
                    int position = layoutManager.findLastVisibleItemPosition();
                    if (position > -1) {
                        RecyclerViewUtils.updatePageText(pageIndicator, position, totalCount, PAGE_COUNT);
                        // Example: with a 1920 px threshold, an offset of 2000 shows the button
                        // and one of 1800 hides it.
                        if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                            backTopButton.setVisibility(View.VISIBLE);
                        } else {
                            backTopButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The page indicator shows only while scrolling, and load-more is switched on
                    // or off together with it according to
                    // RecyclerViewUtils.shouldShowPageIndicator.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        if (RecyclerViewUtils.shouldShowPageIndicator(recyclerView)) {
                            pageIndicator.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            pageIndicator.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadmore(false);
                        }
                    }
                }
            });
        }
    }

    private void loadBanners() {
        // Prevents a second chain from starting while one runs; loadContent clears the flag before
        // the next step so the chained loader is not blocked by it.
        if (loading) {
            return;
        }
        loading = true;
        BusinessApi.getInstance().getCatalogBannerList(String.valueOf(categoryId), new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> result) {
                // Clearing here rather than in refresh keeps the old rows on screen until the
                // banner reply arrives; category and product rows are appended after these banner
                // rows.
                items.clear();

                if (null != result && !result.isEmpty()) {
                    MultiplyItem headItem = new MultiplyItem();
                    // A gap row precedes the banner row, and with no banners neither row is added.
                    headItem.setItemType(MultiplyItem.TYPE_GAP);
                    items.add(headItem);

                    // at most five banners are shown
                    MultiplyItem bannerItem = new MultiplyItem();
                    bannerItem.setItemType(MultiplyItem.TYPE_BANNER);
                    // Example: seven banners give subList(0, 5), a view of the first five backed
                    // by the result list; three banners are used whole.
                    if (result.size() >= 5){
                        bannerItem.setBannerList(result.subList(0, 5));
                    } else {
                        bannerItem.setBannerList(result);
                    }
                    items.add(bannerItem);
                }
                adapter.notifyDataSetChanged();
                loadContent();
            }

            @Override
            public void onError(Throwable e) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadContent();
            }
        });
    }

    private void loadContent() {
        // Cleared before branching because both paths depend on it: loadSecondaryCategories would
        // return at once, and loadProducts would treat the first page as a load-more.
        loading = false;
        if (hasSecondary) {
            loadSecondaryCategories();
        } else {
            loadProducts();
        }
    }

    private void loadSecondaryCategories() {
        if (loading) {
            return;
        }
        loading = true;
        hasProducts = false;
        BusinessApi.getInstance().getSecondaryAndThird(String.valueOf(categoryId), new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory result) {
                // A null reply or an empty secondary list adds nothing, leaving only banner rows,
                // or an empty list that finishLoading turns into the empty view.
                if (null != result && null != result.getSecondary() && result.getSecondary().size() > 0) {
                    List<SecondCategory> secondaries = result.getSecondary();
                    List<SecondCategory> emptySecondarys = new ArrayList<>();
                    List<MultiplyItem> secondaryItems = new ArrayList<>();
                    for (SecondCategory secondary : secondaries) {
                        List<SecondCategory> thirds = secondary.getChildren();
                        if (null != thirds && thirds.size() > 0) {
                            MultiplyItem secondaryItem = new MultiplyItem();
                            secondaryItem.setItemType(MultiplyItem.TYPE_CATEGORY_TITLE);
                            secondaryItem.setSecondCategory(secondary);
                            secondaryItems.add(secondaryItem);

                            MultiplyItem categoryItem = new MultiplyItem();
                            categoryItem.setItemType(MultiplyItem.TYPE_CATEGORY);
                            categoryItem.setChildren(secondary.getChildren());
                            secondaryItems.add(categoryItem);
                        } else {
                            emptySecondarys.add(secondary);
                        }
                    }

                    // secondary categories without children are grouped into one block
                    if (emptySecondarys.size() > 0) {
                        MultiplyItem gapItem = new MultiplyItem();
                        gapItem.setItemType(MultiplyItem.TYPE_GAP);
                        items.add(gapItem);

                        MultiplyItem categoryItem = new MultiplyItem();
                        categoryItem.setItemType(MultiplyItem.TYPE_CATEGORY);
                        categoryItem.setChildren(emptySecondarys);
                        items.add(categoryItem);
                    }

                    // Secondaries with children come after the grouped block, each as a category title row
                    // holding the category followed by a category row of its children.
                    if (secondaryItems.size() > 0) {
                        items.addAll(secondaryItems);
                    }

                    if (secondaryItems.size() > 0 || emptySecondarys.size() > 0) {
                    }
                }
                // finishLoading runs on success and failure alike, so the flags are reset either
                // way; a failure leaves the list as loadBanners left it.
                adapter.notifyDataSetChanged();
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                finishLoading();
            }
        });
    }

    private void loadProducts() {
        // Requests PAGE_COUNT products from offset loadedCount with the category, tag filter,
        // current zone and sort; this method has no loading guard, so callers decide when it may
        // run.
        BusinessApi.getInstance().getPlatProductListByCategoryTags(categoryId, tagNames, CommonApplication.getInstance().getZone(), loadedCount, PAGE_COUNT, productSort, new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> result) {
                // totalCount is replaced on every reply, so the load-more check and page indicator
                // follow the latest reported count.
                totalCount = result.getCount();
                List<Product> products = result.getResults();
                if (null != products && products.size() > 0) {
                    for (Product product : products) {
                        MultiplyItem item = new MultiplyItem();
                        item.setItemType(MultiplyItem.TYPE_PRODUCT);
                        item.setProduct(product);
                        items.add(item);
                    }
                    // An empty page leaves loadedCount unchanged, so a later load-more asks for
                    // the same offset again.
                    loadedCount += products.size();
                    hasProducts = true;
                }

                // loading is true here only on the load-more path; the first page after
                // loadContent arrives with it false and closes the refresh header instead.
                if (loading) {
                    refreshLayout.finishLoadmore(true);
                    loading = false;
                } else {
                    refreshLayout.finishRefresh(true);
                }

                if (hasProducts) {
                    if (totalCount <= loadedCount) {
                    } else {
                    }
                }

                adapter.notifyDataSetChanged();
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                // Both indicators are closed as failed because the reply may belong to either a
                // refresh or a load-more.
                finishLoading();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
            }
        });
    }

    /**
     * Common end of the banner-category and banner-product chains: clears both flags, shows the
     * empty view when no rows at all were added, and closes the refresh header.
     */
    private void finishLoading() {
        loading = false;
        refreshing = false;
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.finishRefresh();
    }

    private void refresh() {
        // Ignored while a chain runs, so repeated pulls or login events do not overlap requests.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        // Closes any load-more in progress and re-enables load-more after an earlier no-more-data
        // state; the counters restart so the first product request uses offset zero.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        loadedCount = 0;
        totalCount = 0;
        loading = false;
        loadBanners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky login or logout event posted while the
        // fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        // Removing the sticky event consumes it so it triggers one refresh; if another subscriber
        // removed it first, the result is null and no refresh happens.
        AMEvent.Logined stickyEvent = EventBus.getDefault().removeStickyEvent(AMEvent.Logined.class);
        if (stickyEvent != null) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        // Same consume-once handling for the logout event.
        AMEvent.LoginOut stickyEvent = EventBus.getDefault().removeStickyEvent(AMEvent.LoginOut.class);
        if (stickyEvent != null) {
            refresh();
        }
    }


}

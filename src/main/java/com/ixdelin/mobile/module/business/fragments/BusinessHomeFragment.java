/*
 * Builds the business home screen: a toolbar with search, scanner, cart and message entries, a
 * delivery-address bar, and a pull-to-refresh grid that shows either a shop list or a product list
 * together with banners and quick entries. onCreateView builds the view only once, wires the
 * toolbar and list, starts the first loads and asks for location permission. The fetched lists are
 * handed to ProductAdapter and then filled in place, followed by a notify call. Paging and error
 * state sit in shared fields that onRefresh and reloadShops reset before a fresh load and that the
 * scroll listener reads to request the next page.
 */
package com.ixdelin.mobile.module.business.fragments;

import io.reactivex.functions.Consumer;
import com.ixdelin.mobile.module.business.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh listener of its own SwipeRefreshLayout, so a pull gesture calls onRefresh
 * below.
 */
public class BusinessHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; it only ever carries refreshingRunnable.
     */
    private Handler handler = new Handler();
    private Context context;
    private View rootView;
    private TextView pageView;
    private ImageButton backTopButton;
    private RecyclerView recyclerView;
    /**
     * Total item count reported by the server; it is taken from a response only while it is still
     * zero, so each load cycle keeps the value from its first page.
     */
    private int totalCount;
    /**
     * Offset sent with the next request; after each non-empty page it becomes the current list
     * size, so 10 loaded items ask for offset 10.
     */
    private int pageOffset;
    /**
     * True while a next-page request is in flight; it stops the scroll listener from firing again
     * and tells the success handlers to append instead of replacing the list.
     */
    private boolean loadingMore;
    private ProductAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<NewBanner> banners = new ArrayList<>();
    private ArrayList<NewBanner> topBanners = new ArrayList<>();
    private ArrayList<Quick> quickEntries = new ArrayList<>();
    private ArrayList<Product> products = new ArrayList<>();
    private Button cartNumButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Posted with a 100 ms delay and removed as soon as any list response arrives, so the spinner
     * is switched on only if loading outlasts that delay.
     */
    private Runnable refreshingRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    /**
     * Makes the end-of-list toast appear once per load cycle; it is cleared only by onRefresh and
     * reloadShops.
     */
    private boolean bottomReached;
    /**
     * Scroll distance past which the back-to-top button appears; initBackTop sets it to the screen
     * height.
     */
    private int scrollThreshold;
    /**
     * Running sum of vertical scroll deltas; the back-to-top click resets it to zero along with
     * the list position.
     */
    private int scrollOffset;
    private TextView deliverAddressView;
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    /**
     * Chosen from an integer resource in onCreateView; it decides whether paging and refresh work
     * on shops or on products.
     */
    private boolean shopListMode = false;
    /**
     * Replaced by the layout value from the adapter's sort callback; loadShops only checks whether
     * it equals 10.
     */
    private int pageSize = 10;
    private String sortOrder = "asc,priorOrder";
    /**
     * Both coordinates stay at zero until the application's stored LatLng, a located position or a
     * picked address supplies them.
     */
    private double latitude;
    private double longitude;
    private Address deliverAddress;
    private boolean showDeliverAddress;
    private View messageNumView;
    private Toolbar toolbar;
    private ToolbarAlphaBehavior toolbarBehavior;
    private View locationArrow;

    /**
     * Registered once in onCreateView and removed in onDestroy, so the badge follows cart changes
     * made on other screens.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            refreshCartCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context is refreshed on every call, but the view below is built only when rootView is
        // still null.
        context = getActivity();
        // Reusing rootView means the setup, the first loads and the cart listener registration run
        // only once per fragment instance.
        if (rootView == null) {
            showDeliverAddress = context.getResources().getInteger(R.integer.show_deliver_address) == 1;
            pageOffset = 0;
            loadingMore = false;
            shopListMode = context.getResources().getInteger(R.integer.business_index_layout) == 2;
            LatLng latLng = CommonApplication.getInstance().getLatLng();
            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            }
            // The transparent-column flag picks the alpha layout here and, in the helpers, also
            // changes the toolbar, the margins and the refresh offset.
            if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
                rootView = inflater.inflate(R.layout.mbusiness_fragment_product_old_alpha, container, false);
            } else {
                rootView = inflater.inflate(R.layout.mbusiness_fragment_product_old, container, false);
            }
            initToolbar(rootView);
            initRecyclerView(rootView);
            setupDeliverAddress();
            // Permission is requested only after the toolbar and list exist, because a successful
            // fix writes into deliverAddressView and reloads shops.
            requestLocationPermission();
            CartManager2.getInstance(context).addListener(cartListener);
        }
        return rootView;
    }

    private void setupDeliverAddress() {
        deliverAddressView = (TextView) rootView.findViewById(R.id.deliver_address);
        // The address bar is clickable and shown only when the resource enables it and GeoUtils
        // reports location as available; otherwise it is hidden.
        if (showDeliverAddress && GeoUtils.isLocationAvailable(context)) {
            deliverAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PickAddressActivity.class);
                    // Request code 20 is the value onActivityResult checks to pick up the chosen
                    // address.
                    startActivityForResult(intent, 20);
                }
            });
            deliverAddressView.setVisibility(View.VISIBLE);
            if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) deliverAddressView.getLayoutParams();
                // Pushes the bar below the status bar plus 54 dp, so in the transparent layout it
                // sits under the overlaid toolbar.
                layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(context) + PriceFormatter.dpToPx(context, 54);
            }
        } else {
            deliverAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and any other non-OK result leave the address and coordinates
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 20) {
            // The label uses the building name, or the street when the building is null.
            deliverAddress = (Address) data.getSerializableExtra("address");
            deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), deliverAddress.getBuilding() == null ? deliverAddress.getStreet() : deliverAddress.getBuilding()));
            latitude = deliverAddress.getLatitude();
            longitude = deliverAddress.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            // The picked position is also stored in CommonApplication, so the next onCreateView of
            // a fresh instance starts from it.
            CommonApplication.getInstance().setLatLng(latLng);
            // Reloads shops for the new coordinates; in product mode this does nothing.
            reloadShops();
        }
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Toolbar colour is recomputed only when the alpha behaviour was installed, which
        // initToolbar does just in transparent mode.
        if (CommonApplication.getInstance().getResources().getBoolean(R.bool.transparentColumnBBC) && toolbarBehavior != null &&
                toolbar != null) {
            toolbarBehavior.refreshToolbarColor(toolbar);
        }
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ImageButton sweep = (ImageButton) rootView.findViewById(R.id.sweep);
        TextView searchEdit = (TextView) toolbar.findViewById(R.id.search_edit);
        // messageNumView is assigned only inside this branch, and onResume checks the same flag
        // before touching it.
        if (getResources().getBoolean(R.bool.showHomeMessageIcon)) {
            rootView.findViewById(R.id.msg_layout).setVisibility(View.VISIBLE);
            //消息跳转,区分BBC/非BBC
            rootView.findViewById(R.id.msg_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not-logged-in users go to login instead of the message screen.
                    if (UserManager.getInstance().isNotLoggedIn(context)) {
                        LoginNavigator.startLogin(context);
                        return;
                    }
                    // The two integer resources are checked in order: the first match opens the
                    // message centre with the BBC flag true, the second with it false, and
                    // otherwise the notice page opens, each through an app-scheme URI.
                    if (getResources().getInteger(R.integer.business) < 1001) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                        intent.putExtra("INTENT_KEY_IS_BBC", true);
                        startActivity(intent);
                    } else if (getResources().getInteger(R.integer.support) < 1001) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                        intent.putExtra("INTENT_KEY_IS_BBC", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.notice")));
                        startActivity(intent);
                    }
                }
            });
            messageNumView = rootView.findViewById(R.id.tv_msg_num);
        }

        // Takes the left compound drawable and mutates it before tinting, so the colour filter
        // does not spread to other users of the same drawable resource.
        Drawable leftDrawable = searchEdit.getCompoundDrawables()[0];
        leftDrawable.mutate();
        leftDrawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchEdit.setCompoundDrawables(leftDrawable, null, null, null);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        sweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScannerActivity.class);
                // Passes 1 under "fromWhere" to mark the scanner launch as coming from this
                // screen.
                intent.putExtra("fromWhere", 1);
                startActivity(intent);
            }
        });

        locationArrow = rootView.findViewById(R.id.location_arrow);

        rootView.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });

        // The cart entry is wired first and then hidden when the resource says so; the count badge
        // is still looked up below.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            rootView.findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }

        if (showDeliverAddress) {
            rootView.findViewById(R.id.location_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.location_container).setVisibility(View.GONE);
        }

        cartNumButton = (Button) rootView.findViewById(R.id.cart_num);
        // In transparent mode the toolbar gets a vertical gradient background and a translucent
        // status bar, and the ToolbarAlphaBehavior attached to its layout params is kept for later
        // colour and alpha resets.
        if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x47000000, 0x00000000});
            drawable.mutate();
            toolbar.setBackgroundDrawable(drawable);
            int color = context.getResources().getColor(R.color.color_primary);
            StatusBarUtils.setTranslucentStatusBar(getActivity(), 0, color, toolbar);
            toolbarBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCartCount();
        // The unread check runs on each resume, but only when the icon is enabled and a user is
        // logged in.
        if (getResources().getBoolean(R.bool.showHomeMessageIcon) && !UserManager.getInstance().isNotLoggedIn(getActivity())) {
            updateMessageBadge();
        }
    }

    private void updateMessageBadge() {
        // The watcher shows or hides the badge through these callbacks; messageNumView exists only
        // when the message icon is enabled.
        MessageCountWatcher.checkUnread(new MessageCountWatcher.Listener() {
            @Override
            public void onShow() {
                messageNumView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                messageNumView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds up the item counts across the cart: counts 3 and 100 give 103, shown as "99+", while a
     * total of 0 hides the badge.
     */
    public void refreshCartCount() {
        List<ProductData> cartDataProductList = CartManager2.getInstance(context).getProducts();
        int total = 0;
        if (cartDataProductList != null) {
            for (ProductData data : cartDataProductList) {
                total += data.getCount();
            }
        }
        if (total == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce animation replays on every call with a non-zero total, including each
            // resume.
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            if (total > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(total));
            }
        }
    }

    private void initRecyclerView(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
            int offset = PriceFormatter.dpToPx(context, 64);
            // Moves the spinner's start to 64 dp and its end to five thirds of that with integer
            // division; at 128 px the end is 640 / 3 = 213 px.
            refreshLayout.setProgressViewOffset(false, offset, offset * 5 / 3);
        }
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Every item gets a 1 px bottom gap; grid cells of view type 2 under layout 2 get 2 px on
        // the right and bottom instead.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.bottom = 1;
                outRect.top = 0;
                if (context.getResources().getInteger(R.integer.business_product_main_layout) == 2 &&
                        2 == adapter.getItemViewType(parent.getChildAdapterPosition(view))) {
                    outRect.right = 2;
                    outRect.bottom = 2;
                } else {
                    outRect.right = 0;
                }
            }
        });

        gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The grid has two spans: view type 2 under layout 2 takes one span, so two cells share a
        // row, and every other item takes both spans and fills the row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if ((context.getResources().getInteger(R.integer.business_product_main_layout) == 2
                        && 2 == adapter.getItemViewType(position))) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging triggers only on downward scrolls when no page is pending: with 6 visible
                // children starting at position 14 and 20 items in total, 6 + 14 >= 20 fires a
                // request.
                if (dy > 0 && !loadingMore) {
                    int visibleCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                    if (visibleCount + firstVisiblePosition >= totalItemCount) {
                        if (shopListMode) {
                            // A next page is asked for only while the server total exceeds what is
                            // loaded; otherwise the bottom toast shows once.
                            if (totalCount > shops.size()) {
                                ToastUtils2.log(" getting more");
                                // The offset is set from the list size right before the request,
                                // so the request continues after the last loaded shop.
                                pageOffset = shops.size();
                                loadingMore = true;
                                refreshLayout.setRefreshing(true);
                                loadShops();
                            } else if (!bottomReached) {
                                bottomReached = true;
                                ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                            }
                        } else {
                            if (totalCount > products.size()) {
                                ToastUtils2.log(" getting more");
                                pageOffset = products.size();
                                loadingMore = true;
                                refreshLayout.setRefreshing(true);
                                loadProducts();
                            } else if (!bottomReached) {
                                bottomReached = true;
                                ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
                // Any vertical scroll, up or down, updates the offset; with a 1920 px threshold,
                // an offset of 2000 shows the back-to-top button.
                scrollOffset += dy;
                if (scrollOffset - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the list is moving, the address bar and arrow are hidden; when it comes to
                // rest the bar slides back in, if enabled.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (showDeliverAddress) {
                            deliverAddressView.setVisibility(View.VISIBLE);
                            // Slides the bar from -350 px up to its place over 800 ms; the arrow
                            // reappears only when the animation ends.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(deliverAddressView, "translationY", -350, 0).setDuration(800);
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    locationArrow.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            animator.start();
                        }
                        break;
                    default:
                        // This runs even when the address bar is disabled; both views are then
                        // simply set to GONE again.
                        deliverAddressView.setVisibility(View.GONE);
                        locationArrow.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Schedules the spinner 100 ms later; a response that arrives earlier removes it before it
        // shows.
        handler.postDelayed(refreshingRunnable, 100);
        // On the first build the product list is empty, so the matching list, both banner sets and
        // the quick entries load at once.
        if (products.isEmpty()) {
            if (shopListMode) {
                loadShops();
            } else {
                loadProducts();
            }
            loadBanners();
            loadTopBanners();
            loadQuickEntries();
        }

        // The adapter receives the same list objects that the loaders clear and refill, so each
        // update needs only a notify call.
        adapter = new ProductAdapter(context, shops, products, banners, topBanners, quickEntries);
        recyclerView.setAdapter(adapter);
        // A sort change stores the new layout and order and restarts shop loading from offset
        // zero.
        adapter.setSortChangeListener(new ProductAdapter.SortChangeListener() {
            @Override
            public void onSortChanged(int layout, String order) {
                pageSize = layout;
                sortOrder = order;
                reloadShops();
            }
        });
        initBackTop();
    }

    private void initBackTop() {
        // The button appears once the list has scrolled about one screen height.
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        pageView = (TextView) rootView.findViewById(R.id.page);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);
        pageView.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the offset along with the position; in transparent mode it also makes the
                // toolbar fully transparent and resets the behaviour's scroll state.
                scrollOffset = 0;
                gridLayoutManager.scrollToPosition(0);
                if (toolbarBehavior != null && toolbar != null) {
                    toolbarBehavior.setToolbarAlpha(toolbar, 0);
                    toolbarBehavior.resetScroll();
                }

            }
        });
    }

    /**
     * Resets all paging and error state before loading the first shop page; outside shop list mode
     * nothing changes.
     */
    private void reloadShops() {
        if (shopListMode) {
            pageOffset = 0;
            totalCount = 0;
            loadingMore = false;
            bottomReached = false;
            errorShown = false;
            loadShops();
        }
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        // After a failed load, becoming visible with no products reruns the full refresh; the
        // spinner is turned on by hand because onRefresh does not turn it on.
        if (visible && errorShown && products.isEmpty()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    private void loadShops() {
        // Sends whether pageSize equals 10, the coordinates, the current offset, a count of 10 and
        // the sort order.
        BusinessApi.getInstance().getMallsByLocation(pageSize == 10, latitude, longitude, pageOffset, 10, sortOrder, new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> response) {
                if(totalCount == 0){
                    totalCount = response.getCount();
                }
                // An empty page leaves the current list untouched and skips the notify, but the
                // spinner and paging flag are still reset below.
                if (response.getResults().size() > 0) {
                    // A fresh load replaces the list and a paged load appends to it. The flag is
                    // cleared after every answer, an empty page included.
                    if (!loadingMore) {
                        shops.clear();
                    } else {
                        loadingMore = false;
                    }
                    shops.addAll(response.getResults());
                    pageOffset = shops.size();
                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // A failure stops the spinner and, through finishLoading, frees paging and sets
                // the error flag used by onUserVisibleChanged.
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
                finishLoading();
            }
        });
    }

    /**
     * A failed request ends paging and marks the error, so that the page retries the first load
     * when it becomes visible again.
     */
    private void finishLoading() {
        loadingMore = false;
        errorShown = true;
    }

    private void loadProducts(){
        // Same flow as loadShops, but without location or sort; the request always asks for 10
        // items starting at pageOffset.
        BusinessApi.getInstance().getProductList(pageOffset, 10, new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> response) {
                // Same rule as for shops: only the first response of a cycle sets the total, and
                // later pages do not change it.
                if(totalCount == 0){
                    totalCount = response.getCount();
                }
                if (response.getResults().size() > 0) {
                    if (!loadingMore) {
                        products.clear();
                    } else {
                        loadingMore = false;
                    }
                    products.addAll(response.getResults());
                    pageOffset = products.size();
                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
                finishLoading();
            }
        });
    }

    private void loadBanners() {
        // The list is cleared before checking the response, so an empty answer removes old
        // banners; position 0 is notified either way.
        BusinessApi.getInstance().getHomeBannerList(new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> response) {
                banners.clear();
                if (response != null && response.size() > 0) {
                    banners.addAll(response);
                }
                adapter.notifyItemChanged(0);
            }

            // A failure keeps whatever banners were loaded before.
            @Override
            public void onError(Throwable e) {
                //ignore error
            }
        });
    }

    private void loadTopBanners() {
        BusinessApi.getInstance().getCategoryPageBannerList(new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> response) {
                topBanners.clear();
                if (response != null && response.size() > 0) {
                    // At most five top banners are kept: a response of 7 keeps the first 5, a
                    // response of 3 keeps all 3.
                    if (response.size() >= 5) {
                        topBanners.addAll(response.subList(0, 5));
                    } else {
                        topBanners.addAll(response);
                    }
                    // The notify happens only for a non-empty response, so clearing the list on an
                    // empty answer does not refresh position 0.
                    adapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                //ignore error
            }
        });
    }

    private void loadQuickEntries() {
        BusinessApi.getInstance().getQuickList(new ResponseHandler.ResultCallback<List<Quick>>() {
            @Override
            public void onSuccess(List<Quick> response) {
                // Same pattern as the top banners: cleared first, but position 0 is notified only
                // when entries arrive.
                quickEntries.clear();
                if (response != null && response.size() > 0) {
                    quickEntries.addAll(response);
                    adapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                //ignore error
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets the paging and error state that reloadShops resets, then reloads whichever list
        // is active plus all header data.
        pageOffset = 0;
        totalCount = 0;
        loadingMore = false;
        bottomReached = false;
        errorShown = false;
        if (shopListMode) {
            loadShops();
        } else {
            loadProducts();
        }
        loadBanners();
        loadTopBanners();
        loadQuickEntries();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // RxPermissions is tied to this fragment; granting starts one location fix, and denial
        // only shows a toast.
        new com.tbruyelle.rxpermissions2.RxPermissions(BusinessHomeFragment.this).request(new String[]{"android.permission.ACCESS_FINE_LOCATION"}).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    startLocation();
                } else {
                    ToastUtils2.showToast(context, R.string.mcommon_location_failed);
                }
            }
        });
    }

    private void startLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A single, most recent fix with address data is requested; the client makes one callback
        // for this fix.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setNeedAddress(true);
        AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                ToastUtils2.log("onLocationChanged : " + amapLocation);
                // A null location is ignored; only success codes update the label, the coordinates
                // and the shop list.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //可在其中解析amapLocation获取相应内容。
                        deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), amapLocation.getAoiName()));
                        latitude = amapLocation.getLatitude();
                        longitude = amapLocation.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        // The fix is also stored in CommonApplication, the same place onCreateView
                        // reads the starting coordinates from.
                        CommonApplication.getInstance().setLatLng(latLng);
                        reloadShops();
                    } else {
                        //定位失败
                        ToastUtils2.log("location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        ToastUtils.showToast(getActivity(), amapLocation.getErrorInfo());
                        deliverAddressView.setText(R.string.mcommon_locate_fail);
                        // When location services are off, the more specific message replaces the
                        // generic failure text.
                        if (!GeoUtils.isLocationEnabled(context)) {
                            deliverAddressView.setText(R.string.mcommon_locate_not_enalbe);
                        }
                    }
                }
            }
        });
        client.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; the listener is removed when the fragment is
        // destroyed, not when only its view is.
        CartManager2.getInstance(context).removeListener(cartListener);
    }
}

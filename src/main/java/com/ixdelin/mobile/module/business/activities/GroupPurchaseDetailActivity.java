/*
 * Shows one group purchase and, below it, a paged list of recommended products. On create it reads
 * the group and product ids from the intent, builds a web share link and posts a delayed spinner.
 * It then calls loadGroupPurchase. A successful fetch sets the bottom button from the group status
 * and the user's membership, installs a fresh adapter and only then calls loadProducts.
 * loadProducts fills that adapter ten products at a time. Scrolling to the bottom requests the
 * next page until a short or empty page sets reachedEnd. Pull-to-refresh clears the paging fields
 * and restarts from the group fetch.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.GroupPurchaseAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShareContent;

import java.util.HashMap;

public class GroupPurchaseDetailActivity extends BusinessBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private int groupId;
    private int productId;
    private boolean showShareDialog;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button bottomButton;
    /**
     * Posted 100 ms after start; every load callback removes it before turning the spinner off, so
     * a reply that arrives sooner never shows the spinner.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    private GroupPurchase groupPurchase;
    private GroupPurchaseAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView pageText;
    private ImageButton backTopButton;

    /**
     * Vertical scroll offset, set to the screen height, past which the back-to-top button is
     * shown.
     */
    private int scrollThreshold;
    /**
     * Offset sent with the next product page request; after each non-empty page it equals the size
     * of the accumulated list.
     */
    private int loadedProductCount;
    private ProductArea productArea;
    /**
     * True while a bottom-of-list page is in flight; it blocks repeat requests and makes
     * loadProducts append instead of replace.
     */
    private boolean loadingMore;
    /**
     * Set once a page returns fewer than 10 products or none; further paging stops until onRefresh
     * clears it.
     */
    private boolean reachedEnd = false;
    /**
     * Keeps the end-of-list footer text from being set more than once per refresh cycle.
     */
    private boolean endFooterShown;

    /**
     * Web link to this group, with the user id appended as uid when someone is logged in;
     * shareGroupPurchase has a separate local variable of the same name.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_group_purchase_detail);
        initViews();
    }

    private void initViews() {
        context = this;
        handler = new Handler();
        // Missing extras default to 0, so the link below would then read
        // ".../mall/product/0/group/0".
        groupId = getIntent().getIntExtra("group_id", 0);
        productId = getIntent().getIntExtra("product_id", 0);
        showShareDialog = getIntent().getBooleanExtra("show_share_dialog", false);
        shareUrl = HostUtil.getBaseUrl(this) + "/mall/product/" + productId + "/group/" + groupId;
        String uId = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(uId)) {
            shareUrl = shareUrl + "?uid=" + uId;
        }

        initToolbar();
        bottomButton = findViewById(R.id.bottom_btn);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // If the group fetch answers within 100 ms, removeCallbacks cancels this post and the
        // spinner never appears.
        handler.postDelayed(refreshRunnable, 100);
        initBackTop();

        loadGroupPurchase();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with a 1920 px screen, an offset of 2000 shows the button and an offset
                // of 1500 hides it.
                if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom edge; the check runs on every
                // scroll-state change there, not only when idle.
                if (!recyclerView.canScrollVertically(1)) {
                    // When no request is pending and pages remain, the next page is fetched;
                    // otherwise, once the end is reached, only the footer text is changed.
                    if (!loadingMore && !reachedEnd) {
                        loadingMore = true;
                        refreshLayout.setRefreshing(true);
                        loadProducts();
                    } else {
                        if (!endFooterShown && reachedEnd) {
                            endFooterShown = true;
                            // The footer is looked up in the activity layout by id and is null
                            // when that view is not currently present.
                            View footer = findViewById(R.id.load_more_footer);
                            if (footer != null) {
                                ((TextView) footer).setText(R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initBackTop() {
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        pageText = findViewById(R.id.page);
        backTopButton = findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
    }

    private void loadGroupPurchase() {
        // A non-null result replaces groupPurchase and builds a new adapter, also on refresh, then
        // chains loadProducts. A null result or an error only stops the spinner.
        BusinessApi.getInstance().getGroupPurchase(productId, groupId, new ResponseHandler.ResultCallback<GroupPurchase>() {
            @Override
            public void onSuccess(GroupPurchase result) {
                if (result != null) {
                    groupPurchase = result;
                    // 更新底部按钮文字
                    updateBottomButton();
                    adapter = new GroupPurchaseAdapter(groupPurchase, new GroupPurchaseAdapter.OnPurchaseActionListener() {
                        @Override
                        public void onGroupStarted() {
                            // Status 3 gets the same "start" label and click target as status 2 in
                            // updateBottomButton.
                            groupPurchase.setStatus(3);

                            // 更新底部按钮文字
                            updateBottomButton();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // Products load only after the adapter exists, because loadProducts writes the
                    // product area into it.
                    loadProducts();
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.debugLog("getGroupPurchase throwable : " + e.getMessage());
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateBottomButton() {
        // Stays 0 when no user is logged in; a stored id must be numeric for Integer.valueOf.
        int userId = 0;
        final String uId = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(uId)) {
            userId = Integer.valueOf(uId);
        }
        // Status 1: a member sees the invite label and a non-member sees the attend label. Status
        // 2 or 3: the start label. Any other status leaves the text unchanged and makes clicks do
        // nothing.
        if (groupPurchase.getStatus() == 1) {
            if (isJoined(userId)) {
                bottomButton.setText(R.string.morder_group_invite);
            } else {
                bottomButton.setText(R.string.bbc_group_purchase_detail_attend);
            }
        } else if(groupPurchase.getStatus() == 2 ||
                groupPurchase.getStatus() == 3) {
            bottomButton.setText(R.string.bbc_group_purchase_detail_start);
        }
        // Captured when the listener is built, while membership is checked again on each click
        // against the current partakers.
        final int currentUserId = userId;
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupPurchase.getStatus() == 1) {
                    if (isJoined(currentUserId)) {
                        shareGroupPurchase();
                    } else {
                        // Joining opens the product page with this group's id and group price;
                        // starting a new group below passes -1 as the group id and no price.
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("intent_key_group_id", groupId);
                        intent.putExtra("intent_key_group_price", groupPurchase.getGroupPrice());
                        intent.putExtra("id", String.valueOf(productId));
                        context.startActivity(intent);
                    }
                } else if (groupPurchase.getStatus() == 2 ||
                        groupPurchase.getStatus() == 3) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("intent_key_group_id", -1);
                    intent.putExtra("id", String.valueOf(productId));
                    context.startActivity(intent);
                }
            }
        });

        // Runs on every updateBottomButton call: after each fetch, each refresh and each
        // onGroupStarted. With the intent flag set, the share dialog reopens 600 ms after each of
        // these.
        if (showShareDialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareGroupPurchase();
                }
            }, 600);
        }
    }

    /**
     * Linear scan by member id; with id 0 (no user), it matches only a partaker whose member id is
     * 0.
     */
    private boolean isJoined(int uId) {
        for (GroupPurchase.Partaker partaker : groupPurchase.getPartakers()) {
            if (partaker.getMemberId() == uId) {
                return true;
            }
        }
        return false;
    }

    private void loadProducts() {
        // Asks the "group_detail" area for 10 products starting at loadedProductCount; after two
        // full pages the offset is 20.
        BusinessApi.getInstance().getProductArea("group_detail", loadedProductCount, 10,
                new ResponseHandler.ResultCallback<ProductArea>() {
                    @Override
                    public void onSuccess(ProductArea result) {
                        if (result != null && result.getProducts() != null && !result.getProducts().isEmpty()) {
                            // After a refresh, productArea is null, so the first page adopts the
                            // result object and hands it to the adapter. Later pages append while
                            // loadingMore is set, or else replace the list.
                            if (productArea == null) {
                                productArea = result;
                                adapter.setProductArea(productArea);
                                loadingMore = false;
                            } else {
                                if (loadingMore) {
                                    productArea.getProducts().addAll(result.getProducts());
                                } else {
                                    productArea.getProducts().clear();
                                    productArea.getProducts().addAll(result.getProducts());
                                }
                                loadingMore = false;
                            }

                            adapter.notifyDataSetChanged();
                            // A page of 7 marks the end. A page of exactly 10 allows one more
                            // request; if that comes back empty, the else branch below sets
                            // reachedEnd.
                            if (result.getProducts().size() < 10) {
                                reachedEnd = true;
                            }
                            // Recomputed from the list size, so a replace resets the offset to the
                            // new list's length.
                            loadedProductCount = productArea.getProducts().size();
                        } else {
                            reachedEnd = true;
                        }

                        handler.removeCallbacks(refreshRunnable);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing loadingMore lets the next bottom scroll retry the same offset;
                        // reachedEnd is left as it was.
                        loadingMore = false;
                        handler.removeCallbacks(refreshRunnable);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.bbc_group_purchase_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageButton) findViewById(R.id.toolbar_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGroupPurchase();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing productArea and the offset makes the next loadProducts take its first-page path
        // from offset 0, after the group itself is fetched again.
        loadingMore = false;
        reachedEnd = false;
        productArea = null;
        loadedProductCount = 0;
        endFooterShown = false;
        loadGroupPurchase();
    }

    private void shareGroupPurchase() {
        // The mini-program path starts as a fixed page plus the product/group path. When the
        // mini_program_share_is_new resource is true, it is rebuilt as a named page with
        // productId, tuanId and, if logged in, introducerId.
        String page = "/pages/b2b2c/group/index";
        String path = "mall/product/" + productId + "/group/" + groupId;
        String shareUrl = HostUtil.buildMiniProgramPath(this, page, path);
        if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("productId", String.valueOf(productId));
            params.put("tuanId", String.valueOf(groupId));
            String uId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(uId)) {
                params.put("introducerId", uId);
            }
            shareUrl = HostUtil.buildMiniProgramPathWithParams(this, "product_bbc_tuangou_detail", params);
        }
        // Reads groupPurchase, which is set only by a successful fetch; the circle share id below
        // joins its product id and group id with a hyphen, for example "5-7".
        String title = String.format(context.getString(R.string.share_group_product), PriceFormatter.formatPrice(groupPurchase.getGroupPrice()), groupPurchase.getProductTitle());
        // The web link is the field built in initViews (this.shareUrl); the local shareUrl is
        // only the mini-program path.
        ShareContent shareContent = new ShareContent.Builder().title(title)
                .picUrl(TextUtils.isEmpty(groupPurchase.getProductIcon()) ? null : groupPurchase.getProductIcon())
                .shareUrl(this.shareUrl)
                .circleShare(true)
                .circleShareType(7)
                .miniProgramPath(shareUrl)
                .circleShareId(String.valueOf(groupPurchase.getProductId()).concat("-").concat(String.valueOf(groupPurchase.getId())))
                .copyToShare(true)
                .build();
        HostUtil.share(context, shareContent);
    }
}

/*
 * Shows the payment success screen for a knowledge order: a header row with the amount paid from
 * balance, followed by a product area that loads in pages of 10 as the user scrolls to the end.
 * onCreate reads the Order from the intent in initData and only then builds the list in initViews,
 * which starts the first product request. The loadProducts callback updates shared state
 * (productArea, productCount, loadingMore, noMoreData), which both the adapter and the scroll
 * listener read. Leaving by back or by the header's order link opens the order detail screen.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductAreaBinder;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

@Deprecated
public class KnowledgePaySuccessActivity extends BusinessBaseActivity {

    private TextView pageIndicator;
    private ImageButton backTopButton;
    /**
     * Pixel height of one screen; the back-to-top button appears only after scrolling further than
     * this.
     */
    private int scrollThreshold;
    private PaySuccessAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context context;
    private Order order;
    /**
     * Raw balance amount, formatted by PriceFormatter.formatPrice for the header; stays 0 if no
     * order was passed.
     */
    private long balanceFee;
    /**
     * Number of products already held, sent as the offset for the next page request.
     */
    private int productCount;
    private ProductArea productArea;
    /**
     * Set by the scroll listener before a follow-up request so the callback appends instead of
     * replacing, and so a second bottom hit cannot start a parallel request.
     */
    private boolean loadingMore;
    /**
     * Ensures the end-of-list footer text is set only once.
     */
    private boolean bottomNoticeShown;
    /**
     * Becomes true once a page returns fewer than 10 products or none at all, which stops further
     * requests.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mbusiness_activity_knowledge_pay_success);
        context = this;
        // finish() does not return from onCreate, so initViews still runs when the extra is
        // missing; order then stays null and onBackPressed skips the detail screen.
        initData();
        initViews();
    }

    /**
     * 读取订单数据，缺失时关闭页面
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("knowledge_order")) {
                order = (Order) getIntent().getSerializableExtra("knowledge_order");
                balanceFee = order.getBalanceFee();
            }else{
                finish();
            }
        }else{
            finish();
        }

    }


    private void initViews(){
        initToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new PaySuccessAdapter();
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is in pixels; with a 1920 px screen, scrolling to offset 2000 shows
                // the button and scrolling back to 1900 hides it.
                if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only on scroll state changes, so reaching the end triggers at most one
                // action per gesture.
                if (!recyclerView.canScrollVertically(1)) {                     //到底部
                    // While more data may exist, the first bottom hit requests the next page; once
                    // noMoreData is set, a later bottom hit swaps the footer text instead.
                    if (!loadingMore && !noMoreData) {
                        loadingMore = true;
                        loadProducts();
                    } else {
                        if (!bottomNoticeShown && noMoreData) {
                            bottomNoticeShown = true;
                            View footer = findViewById(R.id.load_more_footer);
                            if (footer != null) {
                                ((TextView) footer).setText(R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });

        initBackTopButton();
        // First page at offset 0; loadingMore is false here, so the callback stores the area
        // directly.
        loadProducts();
    }

    private void initBackTopButton() {
        scrollThreshold = PriceFormatter.getScreenHeight(context) ;
        pageIndicator = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_success);
    }

    @Override
    public void onBackPressed() {
        if(order != null) {
            Intent intent  = new Intent(this, OrderDetailActivity.class);
            // If an order detail screen is already in the task, the activities above it are
            // cleared so it comes to the front; super then finishes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    private void loadProducts() {
        // Requests the "order_submit" area starting at productCount with a page size of 10.
        BusinessApi.getInstance().getProductArea("order_submit", productCount, 10, new ResponseHandler.ResultCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea area) {
                // The first result is kept as productArea; later results are appended when
                // loadingMore is set and otherwise replace the list contents. Example: pages of 10
                // and then 4 leave 14 products, productCount 14 and noMoreData true.
                if (area != null && area.getProducts() != null && !area.getProducts().isEmpty()) {
                    if (productArea == null) {
                        productArea = area;
                        loadingMore = false;
                    } else {
                        if (loadingMore) {
                            productArea.getProducts().addAll(area.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(area.getProducts());
                        }
                        loadingMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // A short page marks the end; a full page of exactly 10 leaves one more
                    // request, which then comes back empty.
                    if (area.getProducts().size() < 10) {
                        noMoreData = true;
                    }
                    productCount = productArea.getProducts().size();
                } else {                    //无商品信息
                    noMoreData = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets the next bottom hit retry; noMoreData is left unchanged.
                loadingMore = false;
            }
        });
    }

    private class PaySuccessAdapter extends RecyclerView.Adapter {

        private ProductAreaBinder areaBinder;

        public PaySuccessAdapter() {
            this.areaBinder = new ProductAreaBinder(DisplayUtils.dpToPx(KnowledgePaySuccessActivity.this, 5));
        }

        // 位置0为支付结果头部，位置1为商品区
        @Override
        public int getItemViewType(int position) {
            // The position doubles as the view type: 0 is the payment header and 1 is the product
            // area.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PaySuccessHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Only the header is shown until the first non-empty page arrives; after that there
            // are always two rows, however many products there are.
            if (productArea == null) {
                return 1;
            } else {
                return 1 + 1;
            }
        }

        public PaySuccessHolder createHolder(ViewGroup parent, int viewType) {
            // The header is inflated on every call, even when a product area view is returned
            // instead.
            View topView = LayoutInflater.from(context)
                    .inflate(R.layout.mbusiness_item_knowledge_pay_success_head, parent, false);
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_area, parent, false);
            } else {
                view = topView;
            }
            return new PaySuccessHolder(view);
        }

        public void bindHolder(PaySuccessHolder holder, int position) {
            if (position == 0) {
                TextView tvPay = (TextView) holder.topLayout.findViewById(R.id.tv_pay_price);
                TextView tvOrderDetail = (TextView) holder.topLayout.findViewById(R.id.goto_order);
                TextView tvMain = (TextView) holder.topLayout.findViewById(R.id.goto_main);
                // The label and unit strings are joined into one format string, which then
                // receives the formatted balance amount.
                tvPay.setText(String.format(getString(R.string.text_knowledge_gold_pay)+getResources().getString( R.string.balance_unit), PriceFormatter.formatPrice(balanceFee)));
                PriceFormatter.applyPriceStyle(tvPay);
                tvOrderDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the back logic, so this opens the order detail and closes this
                        // screen.
                        onBackPressed();
                    }
                });
                tvMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Implicit intent whose URI uses the app_id string as its scheme and
                        // "com.ixdelin.main" as its host.
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("ixdelin.action.goto");
                        intent.setData(Uri.parse(getString(R.string.app_id) + "://" + "com.ixdelin.main"));
                        startActivity(intent);
                    }
                });
            } else {
                View view = holder.bottomLayout;
                // ProductAreaBinder draws the whole product list; notifyDataSetChanged after each
                // page rebinds this row with the grown list.
                areaBinder.bind(view, productArea);
            }
        }

        public class PaySuccessHolder extends RecyclerView.ViewHolder {
            View topLayout;
            View bottomLayout;

            /**
             * Looks up both ids; bindHolder reads topLayout for position 0 and bottomLayout for
             * the product row.
             */
            public PaySuccessHolder(View itemView) {
                super(itemView);
                topLayout = itemView.findViewById(R.id.top_layout);
                bottomLayout = itemView.findViewById(R.id.bottom_layout);
            }
        }
    }
}

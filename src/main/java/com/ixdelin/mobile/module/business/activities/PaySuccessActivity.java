/*
 * Shows the payment-success screen. It reads the paid order or orders from the launching intent,
 * works out the amount paid, asks the server whether the payment earned a prize, and lists
 * recommended products below a summary header. readExtras fills the receiver fields, payPrice and
 * comeFrom before setupViews builds the list, and the adapter reads those fields when it binds the
 * header row. Products load in pages of 10 through loadProducts, with productCount as the next
 * offset, and loadingMore and allLoaded keep the scroll listener from issuing overlapping or
 * further requests. Leaving the screen, by back or by the header's order button, opens either the
 * single order's detail or the submitted-orders list.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeOrderConfirmActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductAreaBinder;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Prize;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessActivity extends BusinessBaseActivity {

    private Context context;
    /**
     * Set when the screen is launched with a single order, through the come_from or order extra.
     * onBackPressed takes the order-detail route whenever this is non-null.
     */
    private Order order;
    /**
     * Makes sure the end-of-list footer text is set only once after everything has loaded.
     */
    private boolean footerShown;
    /**
     * True while a next-page request is in flight, so the scroll listener won't start another.
     * loadProducts reads it to decide between appending and replacing products.
     */
    private boolean loadingMore;
    private LinearLayoutManager layoutManager;
    private ImageButton backTopButton;
    /**
     * Scroll offset in pixels, one screen height, past which the back-to-top button is shown.
     */
    private int scrollOffsetThreshold;
    private PaySuccessAdapter adapter;
    private ProductArea productArea;
    /**
     * Number of products already held, sent as the offset of the next page request.
     */
    private int productCount;
    /**
     * Set once a page comes back empty or shorter than 10, which stops further page requests.
     */
    private boolean allLoaded = false;
    private TextView pageText;
    /**
     * Set only by the multi-order launch; while it is null, onBackPressed goes to the order
     * detail.
     */
    private ArrayList<Order> orders;

    private String receiverName;
    private String receiverTel;
    private String receiverStreet;
    /**
     * Amount shown in the header. It starts at 0 so the multi-order branch can sum into it.
     */
    private long payPrice;
    /**
     * Name of the launching screen when given. The header compares it with
     * KnowledgeOrderConfirmActivity's simple name.
     */
    private String comeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pay_success);
        context = this;
        // Extras must be read before setupViews, since binding the header reads the receiver
        // fields and payPrice.
        readExtras();
        setupViews();
    }

    /**
     * Picks one of three launch shapes by which extra key is present: come_from first, then order,
     * then orders. Any other bundle, or no extras at all, finishes the screen. Each accepted shape
     * also starts the prize check.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("come_from")) {
               // The come_from launch still carries an order but shows its balance fee rather than
               // its pay price. Receiver fields are left unset on this path.
               order = (Order) getIntent().getSerializableExtra("order");
               comeFrom = getIntent().getStringExtra("come_from");
               payPrice = order.getBalanceFee();
               loadPrize();
            } else if (bundle.containsKey("order")) {
                order = (Order) getIntent().getSerializableExtra("order");
                receiverName = order.getName();
                receiverTel = order.getTel();
                receiverStreet = order.getStreet();
                // Presell type 2 with order status 18 or 1 shows the deposit price; every other
                // order shows its pay price.
                if (order.getPresellType() == 2 && (order.getOrderStatus() == 18 || order.getOrderStatus() == 1)) {
                    payPrice = order.getDepositPrice();
                }else {
                    payPrice = order.getPayPrice();
                }
                loadPrize();
            } else if (bundle.containsKey("orders")) {
                orders = (ArrayList<Order>) getIntent().getSerializableExtra("orders");
                // Receiver details come from the first order only, so the list must be non-empty.
                // The amount is the sum of all orders, e.g. pay prices 1200 and 800 give 2000.
                Order firstOrder = orders.get(0);
                receiverName = firstOrder.getName();
                receiverTel = firstOrder.getTel();
                receiverStreet = firstOrder.getStreet();
                for (Order o : orders) {
                    payPrice += o.getPayPrice();
                }
                loadPrize();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    private void setupViews() {
        setupToolbar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new PaySuccessAdapter();
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows the back-to-top button once the content has scrolled more than one screen
                // height, and hides it otherwise.
                if (recyclerView.computeVerticalScrollOffset() - scrollOffsetThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list has reached its bottom. A new page
                // is requested only when none is in flight and more may exist. Once all pages are
                // loaded, the footer text switches to the end message a single time.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loadingMore && !allLoaded) {
                        loadingMore = true;
                        loadProducts();
                    } else if (!footerShown && allLoaded) {
                        footerShown = true;
                        View footerView = findViewById(R.id.load_more_footer);
                        if (footerView != null) {
                            ((TextView) footerView).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });

        initBackTop();
        // Requests the first page. productArea is still null, so the result becomes the initial
        // product area.
        loadProducts();
    }

    private void initBackTop() {
        // The threshold is the screen height, so the button appears after scrolling past the first
        // screen.
        scrollOffsetThreshold = PriceFormatter.getScreenHeight(context);
        pageText = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
    }


    private void loadProducts() {
        // Requests 10 products from offset productCount. For example, a first page of 10 sets
        // productCount to 10; a next page of 4 is appended, sets productCount to 14 and marks
        // allLoaded because 4 < 10.
        BusinessApi.getInstance().getProductArea("order_submit", productCount, 10, new ResponseHandler.ResultCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea result) {
                if (result != null && result.getProducts() != null && !result.getProducts().isEmpty()) {
                    // The first result becomes the shared productArea. Later results are appended
                    // while loadingMore is set and otherwise replace the existing products.
                    if (productArea == null) {
                        productArea = result;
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
                    // Refreshes the list, whose item count grows from 1 to 2 once productArea
                    // exists.
                    adapter.notifyDataSetChanged();

                    if (result.getProducts().size() < 10) {
                        allLoaded = true;
                    }

                    productCount = productArea.getProducts().size();
                } else {
                    // A null or empty page means there is nothing more to load.
                    allLoaded = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets the next reach of the bottom retry the same offset.
                loadingMore = false;
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_success);
    }

    @Override
    public void onBackPressed() {
        // A single-order launch returns to that order's detail, clearing activities above it. A
        // multi-order launch opens the submitted list with all orders.
        if (order != null) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OrderSubmittedActivity.class);
            intent.putExtra("order_list", orders);
            startActivity(intent);
        }

        // super finishes this screen after the next one has been started.
        super.onBackPressed();
    }

    /**
     * Shows at most two rows: the summary header at position 0 and, once productArea is set, a
     * single product-area row at position 1.
     */
    private class PaySuccessAdapter extends RecyclerView.Adapter {

        private ProductAreaBinder productAreaBinder;

        public PaySuccessAdapter() {
            productAreaBinder = new ProductAreaBinder(DisplayUtils.dpToPx(PaySuccessActivity.this, 5));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is a HeaderHolder, whatever its view type.
            bindHolder((HeaderHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HeaderHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_pay_success_head, parent, false);
            // The view type equals the position (see getItemViewType), so position 1 gets the
            // product-area layout and position 0 the header layout.
            if (viewType == 1) {
                v = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_area, parent, false);
            }

            return new HeaderHolder(v);
        }

        public void bindHolder(HeaderHolder holder, int position) {
            // The header row reads its views through topLayout and the product row through
            // bottomLayout. Each holder looks up both ids in its own inflated layout.
            if (position == 0) { // header
                TextView textUser = (TextView) holder.topLayout.findViewById(R.id.order_receive_user);
                TextView textAddress = (TextView) holder.topLayout.findViewById(R.id.order_receive_address);
                TextView textPayPrice = (TextView) holder.topLayout.findViewById(R.id.pay_price);
                TextView textOrder = (TextView) holder.topLayout.findViewById(R.id.goto_order);
                TextView textMain = (TextView) holder.topLayout.findViewById(R.id.goto_main);

                View view = holder.topLayout.findViewById(R.id.divider_knowledge);
                ToastUtils2.log(KnowledgeOrderConfirmActivity.class.getSimpleName());
                // Launches from KnowledgeOrderConfirmActivity hide the divider and receiver rows
                // and show the amount with the gold-count text and balance unit. Other launches
                // show the receiver's name and phone, then the street or an empty line, then a
                // normal price.
                if (comeFrom != null && comeFrom.equals(KnowledgeOrderConfirmActivity.class.getSimpleName())) {
                    view.setVisibility(View.GONE);
                    textUser.setVisibility(View.GONE);
                    textAddress.setVisibility(View.GONE);
                    textPayPrice.setText(String.format(getString(R.string.text_knowledge_gold_count) + getResources().getString(R.string.balance_unit), PriceFormatter.formatPrice(payPrice)));
                    PriceFormatter.stylePriceText(textPayPrice);
                }else {
                    textUser.setText(String.format(getString(R.string.activity_order_detail_receive_user), receiverName + "      " + receiverTel));
                    if (!TextUtils.isEmpty(receiverStreet)) {
                        textAddress.setText(String.format(getString(R.string.activity_order_detail_receive_address), receiverStreet));
                    } else {
                        textAddress.setText("");
                    }
                    textPayPrice.setText(String.format(getString(R.string.product_price), PriceFormatter.formatPrice(payPrice)));
                    PriceFormatter.stylePriceText(textPayPrice);
                    view.setVisibility(View.VISIBLE);
                }
                textOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same navigation as the back key, to the order detail or to the
                        // submitted list.
                        onBackPressed();
                    }
                });
                textMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds an implicit intent with the goto action and a URI made from the
                        // app_id string resource. The system resolves it to an activity whose
                        // filter matches that action and data.
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("ixdelin.action.goto");
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://com.ixdelin.main")));
                        startActivity(intent);
                    }
                });
            } else {
                View view = holder.bottomLayout;
                // All loaded products go into this one row. The binder receives the shared
                // productArea, so appended pages appear on the next bind.
                productAreaBinder.bind(view, productArea);
            }
        }

        @Override
        public int getItemCount() {
            // Only the header exists until the first products arrive; after that there is a header
            // plus the product-area row.
            if (productArea == null) return 1;
            else return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {

            View topLayout, bottomLayout;

            public HeaderHolder(View itemView) {
                super(itemView);
                topLayout = itemView.findViewById(R.id.top_layout);
                bottomLayout = itemView.findViewById(R.id.bottom_layout);
            }
        }
    }

    /**
     * Sends the ids of every paid order, or of the single order, to the prize check. A result with
     * a non-zero id shows that prize, and errors are ignored.
     */
    private void loadPrize() {
        List<String> targetId = new ArrayList<>();
        if (orders != null && !orders.isEmpty()) {
            for (Order o : orders) {
                targetId.add(o.getId());
            }
        } else if (order != null) {
            targetId.add(order.getId());
        }

        CommonRequests.getInstance().checkPrize(2, 1, targetId.toArray(new String[0]), new ResponseHandler.ResultCallback<Prize>() {
            @Override
            public void onSuccess(Prize result) {
                if (result != null && result.getId() != 0) {
                    ToastUtils.showPrize(PaySuccessActivity.this, result.getId());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}

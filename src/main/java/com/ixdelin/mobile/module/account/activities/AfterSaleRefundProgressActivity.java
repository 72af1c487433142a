/*
 * Shows the details of one after-sale request: number, state, creation time, description, review
 * message and the items involved. The request comes either as a SaleServiceProgress extra (as
 * AfterSaleRefundActivity passes after a submit) or is fetched by order id from the mall or the
 * plain endpoint. Either way the items are copied into the items list before initViews runs, since
 * initViews builds the adapter and fills every view from progress.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后详情界面
 */

public class AfterSaleRefundProgressActivity extends AccountBaseActivity {
    private Context context;
    /**
     * Must be set before initViews runs, because initViews reads every field from it.
     */
    private SaleServiceProgress progress;

    private String orderId;
    /**
     * Chooses the mall endpoint in loadProgress and is copied into the shared
     * AfterSaleActivity.isBbc.
     */
    private boolean isMall; // 表明是不是在商城的tag

    /**
     * Backing list for ProductAdapter; it is filled from progress before the adapter is attached
     * in initViews.
     */
    private List<Item> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_refund_progress_detail);
        context = this;

        // A passed-in progress object is shown at once with no network call.
        if (getIntent().hasExtra("service_progress")) {
            progress = (SaleServiceProgress) getIntent().getSerializableExtra("service_progress");
            List<Item> progressItems = progress.getItems();
            if (progressItems != null) {
                items.addAll(progressItems);
            }
            initViews();
        } else {
            // order_id may arrive as a String or an int extra; getStringExtra yields null for an
            // int, so the int is read next, e.g. 1024 becomes "1024" while 0 becomes null.
            orderId = getIntent().getStringExtra("order_id");
            if (getIntent().hasExtra("order_id") && TextUtils.isEmpty(orderId)) {
                int intExtra = getIntent().getIntExtra("order_id", 0);
                if (intExtra != 0) {
                    orderId = String.valueOf(intExtra);
                } else {
                    orderId = null;
                }

            }
            // This path overwrites the shared isBbc flag with is_mall, which defaults to false.
            isMall = getIntent().getBooleanExtra("is_mall", false);
            AfterSaleActivity.isBbc = isMall;
            loadProgress();
        }
    }

    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ac_activity_after_sale_progress_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up simply finishes this screen, with no extra navigation.
                finish();
            }
        });
        TextView tvSaleNo = (TextView) findViewById(R.id.item_sale_no);
        TextView tvSaleState = (TextView) findViewById(R.id.item_sale_state);
        TextView tvProductTime = (TextView) findViewById(R.id.item_sale_product_time);
        RecyclerView rvProgress = (RecyclerView) findViewById(R.id.recycler_view);
        rvProgress.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvProgress.setAdapter(new ProductAdapter());
        // States 1 and 4 both read as waiting, 2 as not passed and 3 as passed; any other value
        // leaves the layout's default text.
        switch (progress.getApplyProgress()) {
            case 1:
            case 4:
                tvSaleState.setText(R.string.ac_activity_after_sale_progress_type_wait);
                break;
            case 2:
                tvSaleState.setText(R.string.ac_activity_after_sale_progress_type_unpass);
                break;
            case 3:
                tvSaleState.setText(R.string.ac_activity_after_sale_progress_type_pass);
                break;
        }

        tvSaleNo.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_num), progress.getApplyNumber()));
        // createdAt is formatted with the pattern yyyy-MM-dd HH:mm:ss before being put into the
        // label.
        tvProductTime.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_time), DateFormatUtils.format(progress.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));

        TextView tvProblemContent = (TextView) findViewById(R.id.problem_content);
        tvProblemContent.setText(progress.getServiceDescribe());
        // Empty description and review message are replaced by placeholder strings.
        if (TextUtils.isEmpty(progress.getServiceDescribe())) {
            tvProblemContent.setText(R.string.ac_activity_after_sale_progress_no_description);
        }
        TextView tvCheckContent = (TextView) findViewById(R.id.check_content);
        tvCheckContent.setText(progress.getApplyMessage());
        if (TextUtils.isEmpty(progress.getApplyMessage())) {
            tvCheckContent.setText(R.string.ac_activity_after_sale_progress_no_check);
        }
    }

    private void loadProgress() {
        String memberId = UserManager.getInstance().getMemberId(this);
        ResponseHandler.ResultCallback<MaxResponse<SaleServiceProgress>> callback = new ResponseHandler.ResultCallback<MaxResponse<SaleServiceProgress>>() {
            @Override
            public void onSuccess(MaxResponse<SaleServiceProgress> result) {
                // Only the first result is shown; a null or empty reply gives a server-error toast
                // and leaves the views unfilled, toolbar included.
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    progress = result.getResults().get(0);
                    List<Item> progressItems = progress.getItems();
                    if (progressItems != null) {
                        items.addAll(progressItems);
                    }
                    initViews();
                } else {
                    ToastUtils2.showToast(AfterSaleRefundProgressActivity.this, R.string.server_error);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(AfterSaleRefundProgressActivity.this, e.getMessage());
            }
        };
        // The memberId and orderId pair is sent to the mall endpoint when is_mall was true,
        // otherwise to the plain one.
        if (isMall) {
            AccountApiClient.getInstance().getBBCSaleServiceProgress(memberId, orderId, callback);
        } else {
            AccountApiClient.getInstance().getSaleServiceProgress(memberId, orderId, callback);
        }

    }

    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attach false keeps the row's layout params from
            // the item layout.
            return new ProductViewHolder(getLayoutInflater().inflate(R.layout.maccount_view_after_sale_refund_product_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            Item item = items.get(position);
            // The cover URL is requested at 86×86, with def_item shown while it loads.
            ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, item.getCoverIcon(), 86, 86)).crossFade(true).placeholder(R.drawable.def_item).into(holder.coverImage);
            holder.titleText.setText(item.getTitle());
            holder.numberText.setText(String.format(context.getString(R.string.activity_my_order_product_no), item.getCount()));
            // The shown price is the line total, e.g. unit price 12.5 and count 2 format as 25.
            holder.priceText.setText(String.format(context.getString(R.string.activity_my_order_product_price), PriceFormatter.formatPrice(item.getPrice() * item.getCount())));
            PriceFormatter.applyPriceStyle(holder.priceText);
            holder.attrText.setText(item.getCustomAttrInfo());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;
            private TextView titleText;
            private TextView numberText;
            private TextView priceText;
            private TextView attrText;

            public ProductViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.item_order_product_icon);
                titleText = (TextView) itemView.findViewById(R.id.item_order_product_title);
                numberText = (TextView) itemView.findViewById(R.id.item_order_product_no);
                priceText = (TextView) itemView.findViewById(R.id.item_order_product_price);
                attrText = (TextView) itemView.findViewById(R.id.item_order_product_attr);
            }
        }
    }
}

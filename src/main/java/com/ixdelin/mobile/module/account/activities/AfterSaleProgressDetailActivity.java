/*
 * Shows one after-sale service record: its number, state, product, submitted photos, description,
 * review message and return shipping. While the request is pending, it also lets the user change
 * the shipping company and tracking number. The record either arrives serialized under
 * "service_progress" and is shown at once, or is fetched by order id from the mall or regular
 * endpoint and shown once it loads. Changing the shipping details opens ExpressChooseFragment in a
 * container with request code 1. onActivityResult checks the returned values, sends the update,
 * and only after success updates both the views and the in-memory record. In the serialized path
 * isMall stays false.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.fragments.ExpressChooseFragment;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.activities.ContainerBaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ExpressUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import okhttp3.ResponseBody;

/**
 * 售後服務-進度表 詳情Activity
 */
public class AfterSaleProgressDetailActivity extends AccountBaseActivity {

    /**
     * Must be non-null before showDetail runs; the shipping fields are updated here after a
     * successful change, so the next edit is prefilled with the new values.
     */
    private SaleServiceProgress serviceProgress;
    /**
     * Null when no usable order id was passed.
     */
    private String orderId;
    TextView expressTypeView;
    TextView expressNumberView;
    private boolean isMall;
    private Context context;
    /**
     * -1 means no item filter: the first fetched record is shown.
     */
    private int itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_progress_detail);
        context = this;
        if (getIntent().hasExtra("service_progress")) {
            serviceProgress = (SaleServiceProgress) getIntent().getSerializableExtra("service_progress");
            showDetail();
        } else {
            orderId = getIntent().getStringExtra("order_id");
            // An order_id passed as an int makes getStringExtra return null, so the int is read
            // instead; 0 is treated as absent. For example, an int extra of 1024 becomes "1024".
            if (getIntent().hasExtra("order_id") && TextUtils.isEmpty(orderId)) {
                int intOrderId = getIntent().getIntExtra("order_id", 0);
                if (intOrderId != 0) {
                    orderId = String.valueOf(intOrderId);
                } else {
                    orderId = null;
                }
            }
            itemId = getIntent().getIntExtra("item_id", -1);
            isMall = getIntent().getBooleanExtra("is_mall", false);
            // Writes the shared static so other after-sale screens see the same mall flag.
            AfterSaleActivity.isBbc = isMall;
            loadProgress();
        }
    }

    private void showDetail() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ac_activity_after_sale_progress_detail_title);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView saleNo = (TextView) findViewById(R.id.item_sale_no);
        TextView saleState = (TextView) findViewById(R.id.item_sale_state);
        TextView productTitle = (TextView) findViewById(R.id.item_sale_product_title);
        ImageView productIcon = (ImageView) findViewById(R.id.item_sale_product_icon);
        TextView productTime = (TextView) findViewById(R.id.item_sale_product_time);
        saleNo.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_num), serviceProgress.getApplyNumber()));
        // States 1 and 4 both show "waiting", 2 shows "not passed" and 3 shows "passed"; any other
        // value keeps the layout's default text.
        switch (serviceProgress.getApplyProgress()) {
            case 1:
            case 4:
                saleState.setText(R.string.ac_activity_after_sale_progress_type_wait);
                break;
            case 2:
                saleState.setText(R.string.ac_activity_after_sale_progress_type_unpass);
                break;
            case 3:
                saleState.setText(R.string.ac_activity_after_sale_progress_type_pass);
                break;
        }
        // Loads a 60x60 thumbnail of the product cover, showing the default item image until it
        // arrives.
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(this, serviceProgress.getProductInfo().getCoverIcon(), 60, 60))
                .centerCrop(true)
                .placeholder(R.drawable.def_item)
                .into(productIcon);

        productTitle.setText(serviceProgress.getProductInfo().getTitle());
        productTime.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_time),
                DateFormatUtils.format(serviceProgress.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));

        TextView problemContent = (TextView) findViewById(R.id.problem_content);
        PicRecyclerView problemGrid = (PicRecyclerView) findViewById(R.id.problem_grid);
        problemGrid.setEditable(false);
        problemGrid.addPaths(serviceProgress.getApplyPicture());
        problemGrid.setSpanCount(4);
        problemGrid.initLayout();
        // The photo grid is hidden when the matching boolean resource is true:
        // morder_image_required for mall records, order_image_required for others.
        if(!isMall) {
            if (getResources().getBoolean(R.bool.order_image_required)) {
                problemGrid.setVisibility(View.GONE);
            }
        }else{
            if (getResources().getBoolean(R.bool.morder_image_required)) {
                problemGrid.setVisibility(View.GONE);
            }
        }
        problemContent.setText(serviceProgress.getServiceDescribe());
        if (TextUtils.isEmpty(serviceProgress.getServiceDescribe()))
            problemContent.setText(R.string.ac_activity_after_sale_progress_no_description);

        expressTypeView = (TextView) findViewById(R.id.tv_express_type);
        expressNumberView = (TextView) findViewById(R.id.tv_express_number);
        TextView tvChange = (TextView) findViewById(R.id.tv_change);
        String expressCompanyCode = serviceProgress.getExpressCompanyCode();
        String expressNum = serviceProgress.getExpressNum();
        // An empty company code or number leaves that view with its layout text.
        if (!TextUtils.isEmpty(expressCompanyCode)) {
            expressTypeView.setText(ExpressUtils.getCompanyName(expressCompanyCode));
        }
        if (!TextUtils.isEmpty(expressNum)) {
            expressNumberView.setText(expressNum);
        }
        TextView checkContent = (TextView) findViewById(R.id.check_content);
        checkContent.setText(serviceProgress.getApplyMessage());
        if (TextUtils.isEmpty(serviceProgress.getApplyMessage()))
            checkContent.setText(R.string.ac_activity_after_sale_progress_no_check);

        // Shipping can only be changed in the waiting states 1 and 4.
        if (serviceProgress.getApplyProgress() == 1 || serviceProgress.getApplyProgress() == 4) {
            tvChange.setVisibility(View.VISIBLE);
            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", expressTypeView.getText().toString());
                    bundle.putString("code", serviceProgress.getExpressCompanyCode());
                    bundle.putString("number", serviceProgress.getExpressNum());
                    // Request code 1 is matched in onActivityResult; the bundle prefills the
                    // chooser with the current name, code and number.
                    ContainerBaseActivity.startContainer(AfterSaleProgressDetailActivity.this, ExpressChooseFragment.class, 1, bundle);
                }
            });
        } else {
            tvChange.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            final String expressName = data.getStringExtra("name");
            final String expressCode = data.getStringExtra("code");
            final String expressNumber = data.getStringExtra("number");

            // The company code and tracking number are both required; the display name is not
            // checked.
            if (TextUtils.isEmpty(expressCode)) {
                ToastUtils2.show(this, getString(R.string.text_choose_express_type));
                return;
            }
            if (TextUtils.isEmpty(expressNumber)) {
                ToastUtils2.show(this, getString(R.string.text_input_express_number));
                return;
            }

            // The record id is sent as a string together with the isMall flag. On failure neither
            // the views nor the record change.
            AccountApiClient.getInstance().updateExpressNumber(expressCode, expressNumber, String.valueOf(serviceProgress.getId()), isMall, new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    expressTypeView.setText(expressName);
                    expressNumberView.setText(expressNumber);
                    serviceProgress.setExpressCompanyCode(expressCode);
                    serviceProgress.setExpressNum(expressNumber);
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, getString(R.string.activity_common_remark_save_success));
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, getString(R.string.ac_activity_after_sale_return_type_submit_fail));
                }
            });
        }
    }

    /**
     * 獲取售後服務進度表詳情
     */
    private void loadProgress() {

        String token = UserManager.getInstance().getToken(this);
        ResponseHandler.ResultCallback<MaxResponse<SaleServiceProgress>> callback = new ResponseHandler.ResultCallback<MaxResponse<SaleServiceProgress>>() {
            @Override
            public void onSuccess(MaxResponse<SaleServiceProgress> result) {
                // A null or empty result shows a server error, and nothing is displayed, not even
                // the toolbar.
                if(result == null || result.getResults() == null || result.getResults().size() <= 0){
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, R.string.server_error);
                    return;
                }
                // With an item filter the first record whose item id matches is used; if none
                // matches, serviceProgress stays null and the check below reports a server error.
                if(itemId != -1) {
                    for (SaleServiceProgress saleServiceProgress : result.getResults()) {
                        if (saleServiceProgress.getItemId() == itemId) {
                            serviceProgress = saleServiceProgress;
                            break;
                        }
                    }
                }else{
                    serviceProgress = result.getResults().get(0);
                }
                if (serviceProgress == null) {
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, R.string.server_error);
                    return;
                }
                showDetail();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(AfterSaleProgressDetailActivity.this, e.getMessage());
            }
        };
        // Mall orders are fetched from the BBC progress endpoint and all others from the regular
        // one; both share the same callback.
        if(isMall){
            AccountApiClient.getInstance().getBBCSaleServiceProgress(token,orderId,callback);
        }else{
            AccountApiClient.getInstance().getSaleServiceProgress(token, orderId, callback);
        }

    }

}

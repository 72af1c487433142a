/*
 * Shows an order confirmation screen for a single knowledge product passed in through the
 * launching Intent, and submits that product as an order. The screen builds a one-item fee request
 * and asks the server to price it, then fills the voucher, discount and balance rows from the
 * reply. Submit either opens a top-up prompt, when some real price is left to pay, or posts the
 * order and moves on to the payment success screen. Top-up and voucher choice come back through
 * onActivityResult with request codes 1 and 2, and both reprice the order. reqOrderFee is the same
 * object as the only entry in reqOrderFees, and orderFee holds the latest priced result.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.common.api.ResponseHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.KnowledgeOrder;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeOrderConfirmActivity extends BusinessBaseActivity implements View.OnClickListener {
    private TextView orderTitle;
    private TextView orderPrice;
    private ImageView orderIcon;
    private String userId;
    private TextView balanceView;
    private TextView discountView;
    private RelativeLayout discountLayout;
    private Button submitButton;
    private ProductData productData;
    private ProgressBar calProgress;
    private TextView voucherLabel;
    private TextView voucherCount;
    private RelativeLayout voucherLayout;
    /**
     * The one fee request. It stays the sole element of reqOrderFees, so a voucher change made
     * through this field is what calculateOrderFee sends.
     */
    private ReqOrderFee reqOrderFee;
    /**
     * Null until the first successful fee calculation, and set back to null while a voucher change
     * is being repriced. Submit does nothing while it is null.
     */
    private OrderFee orderFee;
    private List<ReqOrderFee> reqOrderFees = new ArrayList<>();
    private RelativeLayout remarkLayout;
    private TextView remarksView;
    private String mallId;
    /**
     * Built on the first submit that needs a top-up, then reused on later ones.
     */
    private LoadingDialog topUpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_knowledge_order_confirm);
        // initViews must run before initData, because initData writes straight into the views that
        // initViews looks up.
        initToolbar();
        initViews();
        initData();
    }

    private void initData() {
        // If the extra is missing, nothing is shown and no fee calculation starts, so orderFee
        // stays null and submit does nothing.
        productData = (ProductData) getIntent().getSerializableExtra("intent_key_knowledge_order_data");
        ToastUtils2.log(String.valueOf(productData));
        if (productData != null) {
            mallId = productData.getMallId();
            Glide.with(KnowledgeOrderConfirmActivity.this).load(productData.getImageUrl()).apply(new RequestOptions().centerCrop()).into(orderIcon);
            orderTitle.setText(productData.getTitle());
            String golds = String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(productData.getPrice()));
            orderPrice.setText(golds);
            PriceFormatter.applyPriceStyle(orderPrice);
            userId = UserManager.getInstance().getUserId(this);
            // A missing user id is sent to the fee and order APIs as "0".
            if (TextUtils.isEmpty(userId)) {
                userId = "0";
            }
            // The request starts with the balance switch on and an empty voucher id. The voucher
            // id is replaced only when a voucher comes back from the voucher list (request code
            // 2).
            reqOrderFee = new ReqOrderFee();
            reqOrderFee.setBalanceSwitch(true);
            reqOrderFee.setVoucherId("");
            ReqOrderFee.Item item = new ReqOrderFee.Item();
            ArrayList<ReqOrderFee.Item> itemList = new ArrayList<>();
            item.setCount(productData.getCount());
            // Integer.valueOf throws NumberFormatException if the product id is not numeric.
            item.setProductId(Integer.valueOf(productData.getId()));
            itemList.add(item);
            reqOrderFee.setItems(itemList);
            reqOrderFees.add(reqOrderFee);
            // The progress bar stays visible until calculateOrderFee reaches either callback,
            // which hides it.
            calProgress.setVisibility(View.VISIBLE);
            calculateOrderFee();
        }
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("订单确认");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        orderTitle = (TextView) findViewById(R.id.tv_order_title);
        orderPrice = (TextView) findViewById(R.id.tv_order_price);
        orderIcon = (ImageView) findViewById(R.id.iv_order_icon);

        balanceView = (TextView) findViewById(R.id.tv_balance);
        orderIcon = (ImageView) findViewById(R.id.iv_order_icon);
        discountView = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.layout_discount);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // The activity is the click listener for the submit button, the voucher row and the remark
        // row. onClick tells them apart by view id.
        submitButton.setOnClickListener(this);

        calProgress = (ProgressBar) findViewById(R.id.pb_cal_order);

        voucherLabel = (TextView) findViewById(R.id.tv_voucher);
        voucherCount = (TextView) findViewById(R.id.tv_voucher_count);

        voucherLayout = (RelativeLayout) findViewById(R.id.layout_voucher);
        voucherLayout.setOnClickListener(this);

        remarkLayout = (RelativeLayout) findViewById(R.id.layout_remark);
        remarkLayout.setOnClickListener(this);
        remarksView = (TextView) findViewById(R.id.order_confirm_remarks);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the voucher list for the only product (position 0) and passes along the voucher id
        // chosen so far. The result comes back as request code 2.
        if (id == R.id.layout_voucher) {
            Intent intent = new Intent(this, OrderVoucherListActivity.class);
            intent.putExtra("product_position", 0);
            intent.putExtra("voucher_id", reqOrderFees.get(0).getVoucherId());
            intent.putExtra("mall_id",productData.getMallId());
            intent.putParcelableArrayListExtra("products", reqOrderFee.getItems());
            startActivityForResult(intent, 2);
            ToastUtils2.log("跳转到代金券页面");
        } else if (id == R.id.btn_submit) {
            // Taps are ignored before the first fee result arrives and while a voucher change is
            // being repriced.
            if (orderFee != null) {
                // A positive total real price means the order is not fully covered, so a top-up
                // prompt is shown instead of submitting. For example, a result of 300 opens the
                // dialog, while 0 goes straight to building the order.
                if (orderFee.getTotalRealPrice() > 0) {
                    if (topUpDialog == null) {
                        topUpDialog = new LoadingDialog.ReminderDialogBuilder(KnowledgeOrderConfirmActivity.this, R.style.dialog)
                                .setLayout(R.layout.mbusiness_dialog_remind_top_up)
                                .applyDefaults()
                                .setOnClickListener(R.id.tv_dialog_remind_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        topUpDialog.dismiss();
                                    }
                                })
                                .setOnClickListener(R.id.tv_dialog_remind_sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The top-up screen is given the amount still due. Its OK
                                        // result (request code 1) triggers a fresh fee
                                        // calculation.
                                        Intent intent = new Intent(KnowledgeOrderConfirmActivity.this, KnowledgeBalanceFillMoneyActivity.class);
                                        intent.putExtra("total_real_price", orderFee.getTotalRealPrice());
                                        startActivityForResult(intent, 1);
                                        topUpDialog.dismiss();
                                    }
                                }).build();
                    }
                    topUpDialog.show();
                } else {

                    // Builds the order from the latest fee result with payType 4 and
                    // salesChannelsType 2. The voucher, discount and balance amounts come from the
                    // first item result, which matches the single item in the request.
                    ArrayList<KnowledgeOrder.ItemsBean> knowledgeOrderProducts = new ArrayList<>();
                    KnowledgeOrder knowledgeOrder = new KnowledgeOrder();
                    knowledgeOrder.setPayType(4);
                    knowledgeOrder.setSalesChannelsType(2);
                    knowledgeOrder.setMallId(mallId);
                    knowledgeOrder.setVoucherId(reqOrderFee.getVoucherId());
                    if (orderFee != null) {
                        // get(0) throws IndexOutOfBoundsException if the server returns an empty
                        // item result list.
                        if (orderFee.getItemsResult().get(0) != null) {
                            knowledgeOrder.setVoucherFee(orderFee.getItemsResult().get(0).getMaxVoucherFee());
                            knowledgeOrder.setDiscountFee(orderFee.getItemsResult().get(0).getLevelDiscountFee());
                            knowledgeOrder.setBalanceFee(orderFee.getItemsResult().get(0).getMaxBalance());

                        }

                    }
                    // The placeholder label counts as no remark, so an untouched remark row sends
                    // an empty string.
                    knowledgeOrder.setRemarks(remarksView.getText().toString().equals(getString(R.string.label_add_remark)) ? "" : remarksView.getText().toString());


                    KnowledgeOrder.ItemsBean order = new KnowledgeOrder.ItemsBean();
                    order.setTitle(productData.getTitle());
                    order.setProductId(Integer.parseInt(productData.getId()));
                    order.setCount(productData.getCount());
                    order.setPrice(productData.getPrice());
                    knowledgeOrderProducts.add(order);
                    knowledgeOrder.setItems(knowledgeOrderProducts);

                    // Disabled so that repeated taps cannot post the order twice. Only the error
                    // callback turns it back on, because success closes the screen.
                    submitButton.setEnabled(false);
                    submitOrder(knowledgeOrder);
                }
            }
        } else if (id == R.id.layout_remark) {
            // Pre-fills the input dialog with the current remark, or with nothing if the
            // placeholder is still showing.
            String remarks = remarksView.getText().toString().equals(getString(R.string.label_add_remark)) ? "" : remarksView.getText().toString();
            ToastUtils.showInputDialog(KnowledgeOrderConfirmActivity.this, getString(R.string.remarks_dialog_title), getString(R.string.remarks_dialog_hint), remarks, new ToastUtils.InputDialogListener() {
                @Override
                public void onConfirm(String remarks) {
                    // The remark lives only in this view. Submit reads it back from here.
                    remarksView.setText(remarks);
                }

                @Override
                public void onCancel() {
                }
            });


        }
    }

    /**
     * Sends the whole reqOrderFees list for userId. It runs when the screen opens, after a
     * successful top-up and after a voucher is chosen.
     */
    public void calculateOrderFee() {
        BusinessApi.getInstance().calOrderFee(userId, reqOrderFees, new ResponseHandler.ResultCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee result) {
                calProgress.setVisibility(View.GONE);
                if (result != null) {
                    orderFee = result;

                    // Each item result rewrites the same shared views, so with several items the
                    // last one wins. Here the request holds one item.
                    for (int i = 0; i < orderFee.getItemsResult().size(); i++) {
                        OrderFee.ItemsResult itemBean = orderFee.getItemsResult().get(i);
                        if (itemBean.getAvailableVoucherCount() > 0) {//有代金券
                            voucherCount.setVisibility(View.VISIBLE);
                            voucherCount.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_available_voucher_count), itemBean.getAvailableVoucherCount()));
                            // 使用代金券金额大于0 表示已经选择使用某个代金券
                            if (itemBean.getMaxVoucherFee() > 0) {
                                voucherLabel.setVisibility(View.VISIBLE);
                                // Fee values are divided by 100 for display. For example, a max
                                // voucher fee of 250 is formatted from 2.5f.
                                voucherLabel.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), ((float) itemBean.getMaxVoucherFee() / 100f)));
                                PriceFormatter.applyPriceStyle(voucherLabel);
                                voucherLabel.setTextColor(getResources().getColor(R.color.normal_font_color));
                            } else {
                                voucherLabel.setVisibility(View.GONE);
                            }
                        } else {//没有可用代金券
                            voucherCount.setVisibility(View.GONE);
                            voucherLabel.setVisibility(View.VISIBLE);
                            voucherLabel.setText(R.string.pro_activity_order_confirm_adapter_no_voucher);
                            voucherLabel.setTextColor(getResources().getColor(R.color.normal_hint_color));
                        }
                        // The member discount row is shown only when the level discount fee is
                        // positive. Otherwise the row is hidden.
                        if (itemBean.getLevelDiscountFee() > 0) {
                            discountLayout.setVisibility(View.VISIBLE);
                            discountView.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.formatPrice(itemBean.getLevelDiscountFee())));
                            PriceFormatter.applyDiscountStyle(discountView);
                        } else {
                            discountLayout.setVisibility(View.GONE);
                        }
                        // The balance text is the pay label plus the unit string, formatted with
                        // maxBalance / 100. For example, 1200 is formatted from 12.0f.
                        balanceView.setText(String.format(getString(R.string.text_knowledge_gold_pay) + getResources().getString(R.string.balance_unit), ((float) itemBean.getMaxBalance() / 100f)));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    calProgress.setVisibility(View.GONE);
                    // The failure message is expected to be a JSON body. If it is not, the raw
                    // exception text is shown; the progress bar is already hidden by then.
                    JSONObject object = new JSONObject(e.getMessage());
                    String errorCode = object.optString("errorCode");
                    // This one error code shows the panic_buy_error message and closes the screen.
                    // Any other JSON error shows the exception text and leaves the screen open.
                    if ("42034".equals(errorCode)) {
                        ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.panic_buy_error);
                        finish();
                    } else {
                        ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, e.toString());
                    }
                } catch (JSONException ex) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, e.toString());
                    ex.printStackTrace();
                }
            }
        });
    }

    private void submitOrder(KnowledgeOrder order) {
        /*订单提交回调*/
        ResponseHandler.ResultCallback<Order> submitOrderResultCallback = new ResponseHandler.ResultCallback<Order>() {
            @Override
            public void onSuccess(Order order) {
                // A success reply without an order id is treated as a failed submit, and the
                // screen closes.
                if (order.getId() == null) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.toast_submit_order_error);
                    finish();
                } else {
                    // Passes the returned order and this class's simple name to the success
                    // screen, then closes this one so that back navigation skips it.
                    Intent intent = new Intent(KnowledgeOrderConfirmActivity.this, PaySuccessActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("come_from", KnowledgeOrderConfirmActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    // The error message is read as JSON and its errorMessage field is shown. If
                    // the parse fails, the generic submit-error text is shown instead.
                    JSONObject object = new JSONObject(e.getMessage());
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, object.optString("errorMessage"));
                } catch (JSONException ex) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.toast_submit_order_error);
                    ex.printStackTrace();
                }
                // Re-enables submit and resets its label so the user can try again.
                submitButton.setEnabled(true);
                submitButton.setText(R.string.activity_order_confirm_commit);
            }
        };
        BusinessApi.getInstance().postKnowledgeProductOrder(userId, order, submitOrderResultCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either child screen leave the current pricing as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 1://知识币充值后刷新优惠价格
                ToastUtils2.log("onActivityResult--->calOrderFee");
                // Reprices with the unchanged request so that the balance figures reflect the
                // top-up.
                calculateOrderFee();
                break;
            case 2://选中代金券后重新计算消减的知识币
                if (data != null) {
                    // If no data comes back, the voucher choice and pricing stay as they were.
                    String voucherId = data.getStringExtra("voucherId");

                    reqOrderFee.setVoucherId(voucherId);
                    ToastUtils2.log(reqOrderFee.getVoucherId());
                    // Clearing and re-adding keeps exactly one entry, the same reqOrderFee object,
                    // in the list sent to the server.
                    reqOrderFees.clear();
                    reqOrderFees.add(reqOrderFee);
                    // Clearing the old result blocks submit until the repriced result arrives, so
                    // an order cannot go out with the previous voucher's amounts.
                    orderFee = null;
                    calculateOrderFee();
                }
                break;
        }
    }
}

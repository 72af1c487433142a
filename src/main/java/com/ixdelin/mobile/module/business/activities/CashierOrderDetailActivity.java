/*
 * Shows one cashier order handed in as JSON, keeps it in step with the server, and lets the user
 * cancel it, delete it or go on to pay it. onCreate parses the "cashierOrder" extra, draws the
 * price and status from it, and then starts two independent requests: one refreshes the order, the
 * other fetches the cashier desk whose pay types the pay screen receives. Cancel, delete and a
 * successful payment all set orderChanged, and the overridden finish turns that flag into
 * RESULT_OK for whoever opened this screen.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.adapters.CashierOrderInfoAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class CashierOrderDetailActivity extends BusinessBaseActivity {

    /**
     * Starts as the object parsed from the intent extra and is replaced by the server copy when
     * loadOrder succeeds; every button handler reads its id, so it must be set before any click
     * can happen.
     */
    private CashierCreateInfo cashierOrder;
    private ProgressBar progressBar;
    TextView payMoneyView;
    TextView stateView;
    ListView orderInfoList;
    private CashierOrderInfoAdapter orderAdapter;
    LinearLayout needPayLayout;
    LinearLayout payOkLayout;
    TextView cancelOrderButton;
    TextView goPayButton;
    TextView deleteOrderButton;
    /**
     * Set only after a cancel, delete or payment succeeds; finish reads it to decide whether the
     * caller gets RESULT_OK.
     */
    private boolean orderChanged;
    /**
     * Stays null until loadCashierDesk succeeds, so a pay tap before that sends no pay-type list
     * at all.
     */
    private CashierDeskInfo cashierDesk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_cashier_activity_cashier_detail);

        // Posting to the main-thread handler runs the toolbar setup after onCreate has returned,
        // rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });

        ImageView iconView = (ImageView) findViewById(R.id.iv_icon);
        payMoneyView = (TextView) findViewById(R.id.tv_pay_money);
        stateView = (TextView) findViewById(R.id.tv_state);
        orderInfoList = (ListView) findViewById(R.id.lv_order_info);
        needPayLayout = (LinearLayout) findViewById(R.id.ll_need_pay);
        payOkLayout = (LinearLayout) findViewById(R.id.ll_pay_ok);
        cancelOrderButton = (TextView) findViewById(R.id.tv_cancel_order);
        goPayButton = (TextView) findViewById(R.id.tv_go_pay);
        deleteOrderButton = (TextView) findViewById(R.id.tv_delete_order);
        progressBar = (ProgressBar) findViewById(R.id.my_order_progress_bar);

        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashierOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The id is turned into a string by concatenation, so a numeric id of 42
                        // is sent as "42".
                        cancelOrder(cashierOrder.getId() + "");
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        goPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go pay
                Intent intent = new Intent(CashierOrderDetailActivity.this, PayActivity.class);
                // The order id goes over as a string, while the price and the other values keep
                // their own types.
                intent.putExtra("orderId", String.valueOf(cashierOrder.getId()));
                intent.putExtra("mall_id", cashierOrder.getMallId());
                intent.putExtra("bilNum", cashierOrder.getBillNum());
                intent.putExtra("order_price", cashierOrder.getPayPrice());
                // Fixed pay-type code passed through unchanged to PayActivity.
                intent.putExtra("payType", 8);
                intent.putExtra("order_subject", cashierOrder.getMallName());
                if (cashierDesk != null) {
                    // When the desk has no pay types, an empty list is sent instead of null. The
                    // extra is left out completely if the desk has not loaded yet.
                    intent.putExtra("payTypes", cashierDesk.getPayTypes() == null ? new ArrayList() : cashierDesk.getPayTypes());
                }
                // Request code 1 is the only one that onActivityResult reacts to.
                startActivityForResult(intent, 1);
            }
        });

        deleteOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashierOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_delete_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteOrder(cashierOrder.getId() + "");
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        Bundle extras = getIntent().getExtras();
        // Without the extra there is no order to show, so the screen closes before any later line
        // dereferences cashierOrder.
        if (extras == null || !extras.containsKey("cashierOrder")) {
            finish();
            return;
        }

        String cashierOrderJson = extras.getString("cashierOrder");
        this.cashierOrder = new Gson().fromJson(cashierOrderJson, CashierCreateInfo.class);

        // mutate gives this view its own drawable state, so the colour filter does not tint other
        // users of the same icon resource.
        Drawable drawable = iconView.getDrawable().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        iconView.setImageDrawable(drawable);

        payMoneyView.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.formatPrice(cashierOrder.getPayPrice())));
        PriceFormatter.applyPriceStyle(payMoneyView);

        // Draws the status from the passed-in data at once, before the refresh from loadOrder
        // arrives.
        updateStatus();


        orderAdapter = new CashierOrderInfoAdapter(this, cashierOrder);
        orderInfoList.setAdapter(orderAdapter);

        // The refresh and the desk lookup run independently of each other, and their callbacks may
        // arrive in either order.
        loadOrder(cashierOrder.getId() + "");
        loadCashierDesk();
    }

    /**
     * On success, replaces cashierOrder with the server copy and redraws the status. On error, the
     * screen keeps showing the data it was given.
     */
    private void loadOrder(String orderId) {
        BusinessApi.getInstance().getCashierOrderById(orderId, new ResponseHandler.ResultCallback<CashierCreateInfo>() {
            @Override
            public void onSuccess(CashierCreateInfo result) {
                cashierOrder = result;
                updateStatus();
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * Maps the order's status code onto the status text and onto which of the two bottom layouts
     * is visible. It returns early when cashierOrder is null, for example after a null refresh
     * result.
     */
    private void updateStatus() {
        if (cashierOrder == null) {
            return;
        }
        // Status 1 shows the pay/cancel layout. Status 2 shows the paid text, and statuses 3 and 4
        // show the closed text; both of these show the paid-state layout. Any other code leaves
        // the views as they were.
        switch (cashierOrder.getStatus()) {
            case 1://等待支付
                stateView.setText(getString(R.string.mcashier_order_wait_pay));
                needPayLayout.setVisibility(View.VISIBLE);
                payOkLayout.setVisibility(View.GONE);
                break;
            case 2://支付成功
                stateView.setText(getString(R.string.mcashier_order_ok));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
            case 3://取消订单
            case 4:
                stateView.setText(getString(R.string.mcashier_order_close));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * The spinner stays visible until either callback hides it. An error changes nothing else, so
     * the order keeps its old state.
     */
    private void cancelOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().cancelCashierOrder(orderId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // Rather than reloading the order, the status is set to 3 locally, which
                // updateStatus shows as closed with the pay buttons hidden.
                cashierOrder.setStatus(3);
                updateStatus();
                orderChanged = true;
            }

            @Override
            public void onError(Throwable ex) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every way out ends here, including the toolbar back arrow through onBackPressed, so the
     * result must be set before super.finish delivers it.
     */
    @Override
    public void finish() {
        if (orderChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * On success the order no longer exists, so the screen closes straight away with orderChanged
     * set. On error it only hides the spinner.
     */
    private void deleteOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().deleteCashierOrder(orderId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                orderChanged = true;
                finish();
            }

            @Override
            public void onError(Throwable ex) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.fragment_cashier_order_detail));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which ends in the overridden finish and so still
                // reports a changed order.
                onBackPressed();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the pay screen started with request code 1 counts as a
        // change; it closes this screen as well.
        if (resultCode == RESULT_OK && requestCode == 1) {
            orderChanged = true;
            finish();
        }
    }


    /**
     * Only the first desk in the response is kept. A null or empty response, or an error, leaves
     * cashierDesk null.
     */
    private void loadCashierDesk() {
        CommonRequests.getInstance().getCashierDeskInfo(new ResponseHandler.ResultCallback<CashierDeskResponse>() {
            @Override
            public void onSuccess(CashierDeskResponse result) {
                if (result == null || result.getResults() == null || result.getResults().size() <= 0) {
                    return;
                }
                cashierDesk = result.getResults().get(0);
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

}

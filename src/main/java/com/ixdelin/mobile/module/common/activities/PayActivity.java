/*
 * Collects payment for an order passed in by intent extras and reports the outcome back to the
 * caller. readIntentExtras validates the order, init builds a list of payment types with a confirm
 * button as its footer, and loadThirdPayTypes may add server-provided entries to that list.
 * Tapping confirm turns the order into a PayRequest held in a field. It then pays through
 * PayManager, asks for a phone-state permission first, or creates a bill and opens a web page for
 * the chosen extra entry. Each completed path finishes the activity, and only success sets
 * RESULT_OK and opens the optional callback URL.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.PayTypeAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.g.OrderHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ThridPayList;
import com.ixdelin.mobile.module.common.pay.BillCallback;
import com.ixdelin.mobile.module.common.pay.BillRequest;
import com.ixdelin.mobile.module.common.pay.PayCallback;
import com.ixdelin.mobile.module.common.pay.PayLauncher;
import com.ixdelin.mobile.module.common.pay.PayManager;
import com.ixdelin.mobile.module.common.pay.PayRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private ListView payListView;
    private TextView payAmountView;
    private Button payButton;

    /**
     * Read from "order_price" and -1 when absent, which readIntentExtras rejects.
     */
    private long orderPrice;
    private String orderSubject;
    private String billNum;
    private String orderId;
    /**
     * Order type sent in the request extras; after a successful payment, 0 and 4 choose which
     * OrderHelper notification runs.
     */
    private int payType;
    /**
     * Type codes as strings; when present but without "7", the server list of extra payment types
     * is never fetched.
     */
    private ArrayList<String> payTypes;
    private String orderTime;
    /**
     * Kept as a field because requestPhonePermission's callback pays with whatever request is
     * stored here.
     */
    private PayRequest payRequest;
    private String objectId;
    private String mallId;
    /**
     * Opened through UrlRouter after a successful payment when non-empty.
     */
    private String callbackUrl;
    private PayTypeAdapter payTypeAdapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pay);
        // PayManager.registerWechat runs only when the support flag resource equals 1 and the app
        // id resource is non-empty.
        if (getResources().getInteger(R.integer.pay_support_wechat) == 1 && !TextUtils.isEmpty(getString(R.string.pay_wechat_app_id)))
            PayManager.registerWechat(this, getString(R.string.pay_wechat_app_id));
        init();
    }

    private void init() {
        // Must run first: it can throw before any view is set up, and the fields it fills feed the
        // price label and the adapter below.
        readIntentExtras();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        payAmountView = (TextView) findViewById(R.id.pay_money);
        payAmountView.setText(String.format(getString(R.string.activity_pay_price), PriceFormatter.format(orderPrice)));
        PriceFormatter.applyStyle(payAmountView);

        // The confirm button lives in a list footer, so it sits at the end of the payment types
        // rather than in the main layout.
        View footer = View.inflate(this, R.layout.mcommon_view_fill_money_foot, null);
        payButton = (Button) footer.findViewById(R.id.fill_money_confirm);
        payButton.setText(getString(R.string.activity_pay_confirm));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = UserManager.getInstance().getUserId(PayActivity.this);
                // Users with no id, and guests, stop here with a toast and nothing is sent.
                if (TextUtils.isEmpty(userId) || UserManager.getInstance().isGuest(PayActivity.this)) {
                    ToastUtils2.showToast(PayActivity.this, getString(R.string.toast_please_login_first));
                    return;
                }
                // Extras travel with the request; purchaseId and orderTime are added only when
                // non-empty, so absent values are left out rather than sent as null.
                HashMap extras = new HashMap<>();
                extras.put("appid", getString(R.string.app_id));
                extras.put("orderType", payType);
                extras.put("userId", userId);
                extras.put("mallId", mallId);
                if (!TextUtils.isEmpty(objectId)) {
                    extras.put("purchaseId", objectId);
                }
                if (!TextUtils.isEmpty(orderTime)) {
                    extras.put("orderTime", orderTime);
                }
                payRequest = new PayRequest();
                payRequest.setSubject(orderSubject);
                payRequest.setBillNum(billNum);
                // The long price is narrowed to int, so a value above Integer.MAX_VALUE does not
                // pass through the cast intact.
                payRequest.setTotalFee((int) orderPrice);
                payRequest.setExtras(extras);

                // Adapter type codes map to channels: 3 to WECHAT_APP, 2 to ALIPAY_APP, 5 to
                // UNION_APP after the phone permission, and 6 to PAYPAL, while 7 goes through the
                // bill and web page flow with the selected item's channel. Any other code does
                // nothing.
                if (payTypeAdapter.getSelectedType() == 3) {
                    payRequest.setChannel(PayRequest.PayChannel.WECHAT_APP);
                    startPay(payRequest);
                } else if (payTypeAdapter.getSelectedType() == 2) {
                    payRequest.setChannel(PayRequest.PayChannel.ALIPAY_APP);
                    startPay(payRequest);
                } else if (payTypeAdapter.getSelectedType() == 5) {
                    payRequest.setChannel(PayRequest.PayChannel.UNION_APP);
                    requestPhonePermission();
                } else if (payTypeAdapter.getSelectedType() == 6) {
                    payRequest.setChannel(PayRequest.PayChannel.PAYPAL);
                    startPay(payRequest);
                } else if (payTypeAdapter.getSelectedType() == 7) {
                    startPayRequest(payRequest, payTypeAdapter.getSelectedItem());
                }
            }
        });

        payListView = (ListView) findViewById(R.id.pay_list_view);
        payTypeAdapter = new PayTypeAdapter(this);
        payTypeAdapter.setPayTypes(payTypes);
        payListView.addFooterView(footer);
        payListView.setAdapter(payTypeAdapter);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept in the adapter, and the confirm handler reads it back from
                // there.
                payTypeAdapter.setSelected(position);
            }
        });
        // Hidden when the list is empty; loadThirdPayTypes shows it again if server entries
        // arrive.
        if (payTypeAdapter.getCount() == 0) {
            payButton.setVisibility(View.GONE);
        }
        loadThirdPayTypes();
    }

    /**
     * Disables the button while the bill is created. On success onBillCreated opens the payment
     * page with the returned result as its id. postResult moves to the main thread, shows either
     * the exception's message or the generic failure toast, and finishes.
     */
    private void startPayRequest(final PayRequest payRequest, final PayTypeAdapter.PayTypeItem selectedItem) {
        payButton.setText(R.string.start_pay_waiting);
        payButton.setEnabled(false);
        PayLauncher.launch(payRequest.getBillNum(), payRequest.getExtras(), payRequest.getSubject(), payRequest.getTotalFee(), selectedItem.channel, new BillCallback() {
            @Override
            public void onBillCreated(BillRequest request, String result, JSONObject error) throws JSONException, MLException {
                openThirdPayPage(payRequest, selectedItem, result);
            }

            @Override
            protected void postResult(PayCallback payCallback, final String result, final MLException exception) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || exception == null) {
                            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                        } else {
                            String message = exception.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils2.showToast(getApplicationContext(), message);
                            } else {
                                ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                            }
                            exception.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        });
    }

    //进入三方支付
    private void openThirdPayPage(final PayRequest request, final PayTypeAdapter.PayTypeItem selectedItem, final String id) {
        //下面发起三方支付
        String url = selectedItem.url;
        // Appends the order fields to the item's URL, choosing "?" or "&" by whether a query
        // already exists: "pay.html" becomes "pay.html?billNum=..." and "pay.html?a=1" becomes
        // "pay.html?a=1&billNum=...". An empty URL is passed on unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            // A null order id is sent as an empty parameter.
            String orderId = this.orderId != null ? this.orderId : "";
            url += "billNum=" + Uri.encode(request.getBillNum()) + "&orderId=" + Uri.encode(orderId) + "&orderType=" + payType + "&totalFee=" + request.getTotalFee() + "&id=" + Uri.encode(id) + "&channel=" + selectedItem.channel + "&subject=" + Uri.encode(request.getSubject());
        }
        ToastUtils2.log(url);
        Intent intent = new Intent(PayActivity.this, ThridPayWebViewActivity.class);
        intent.putExtra("intent_key_url", url);
        intent.putExtra("intent_key_title", getString(R.string.mcommon_go_pay));
        // Request code 16 is what onActivityResult matches to recognise this page's result.
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // Only RESULT_OK is acted on, forwarding the returned data to this activity's caller
            // before finishing; any other result leaves the user on the payment list.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                notifyPayCallback();
                finish();
            }
        }
    }


    // 加载三方支付列表
    private void loadThirdPayTypes() {
        // A null list means no restriction, while a non-null list must contain "7" for the fetch
        // to go ahead; the resource flag must also equal 1.
        if (payTypes != null) {
            boolean bshow = false;
            for (String item : payTypes) {
                if (String.valueOf(7).equals(item)) {
                    bshow = true;
                }
            }
            if (!bshow)
                return;
        }
        if (getResources().getInteger(R.integer.pay_support_thrid) != 1)
            return;
        CommonRequests.getInstance().getThridPayList(new ResponseHandler.ResultCallback<ThridPayList>() {
            @Override
            public void onSuccess(ThridPayList thridPayList) {
                // Only a non-empty result list changes anything, and errors are ignored, so the
                // list then keeps just the local types.
                if (thridPayList != null && thridPayList.getResults() != null && !thridPayList.getResults().isEmpty()) {
                    if (payTypeAdapter != null)
                        payTypeAdapter.setThirdPayList(thridPayList.getResults());
                    payButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Used only for the UNION_APP channel. Payment starts only if READ_PHONE_STATE is granted;
     * otherwise a toast explains the requirement and the button stays enabled.
     */
    @SuppressLint("CheckResult")
    private void requestPhonePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(new String[]{"android.permission.READ_PHONE_STATE"})
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            startPay(payRequest);
                        } else {
                            ToastUtils2.showToast(PayActivity.this, R.string.activity_pay_permission_required);
                        }
                    }
                });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        orderTime = intent.getStringExtra("orderTime");
        objectId = intent.getStringExtra("objectId");
        orderId = intent.getStringExtra("orderId");
        billNum = intent.getStringExtra("bilNum");
        orderPrice = intent.getLongExtra("order_price", -1);
        orderSubject = intent.getStringExtra("order_subject");
        payType = intent.getIntExtra("payType", 0);
        payTypes = intent.getStringArrayListExtra("payTypes");
        mallId = intent.getStringExtra("mall_id");
        callbackUrl = intent.getStringExtra("callback_url");
        ToastUtils2.logDebug("mBillNum mOrderPrice mOrderSubject " + billNum + "/" + orderPrice + "/" + orderSubject);

        // A missing bill number or price throws from onCreate, so the screen never shows; a
        // missing subject just gets a default.
        if (billNum == null || orderPrice < 0) {
            throw new IllegalStateException("You should pass order id,price");
        }
        if (orderSubject == null) {
            orderSubject = "ali pay";
        }

    }

    private void startPay(final PayRequest payRequest) {
        // For the WECHAT_APP channel the package com.tencent.mm must be installed; otherwise it
        // shows a toast and returns, leaving the button usable.
        if (payRequest.getChannel().getValue().equals(PayRequest.PayChannel.WECHAT_APP.getValue()) && !AppInfo.isAppInstalled(this, "com.tencent.mm")) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_no_wx_installed));
            return;
        }

        // Disabled so a second tap cannot start another payment while this one runs.
        payButton.setText(R.string.start_pay_waiting);
        payButton.setEnabled(false);
        PayManager.pay(this, payRequest, new PayCallback() {
            @Override
            public void onResult(String result, MLException exception) {
                // Success needs a result and no exception. A result with an exception shows its
                // message, and no result shows the generic failure. Every outcome finishes the
                // activity, but only success sets RESULT_OK and opens the callback URL.
                if (result != null && exception == null) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_success));
                    if (payType == 0) {
                        OrderHelper.notifyOrderPaid(orderId);
                    } else if (payType == 4) {
                        OrderHelper.notifyOtherOrderPaid(orderId);
                    }
                    setResult(RESULT_OK);
                    notifyPayCallback();
                } else if (result != null) {
                    String message = exception.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils2.showToast(getApplicationContext(), message);
                    } else {
                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                    }
                    exception.printStackTrace();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                }
                finish();
            }
        });
    }


    private void notifyPayCallback() {
        if (!TextUtils.isEmpty(callbackUrl)) {
            UrlRouter.openUrl(this, callbackUrl, getString(R.string.activity_pay_success));
        }
    }

}

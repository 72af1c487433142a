/*
 * Runs a WeChat payment through static state: register creates the IWXAPI, and pay stores the
 * listener and queues a BillRequest whose callback turns the bill JSON into a PayReq sent through
 * that API. WeChat's reply, passed to handleIntent, reaches responseHandler, which maps its error
 * code onto the stored listener. register must run before handleIntent.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.maxleap.MLIapTransaction;
import com.maxleap.MLLog;
import com.maxleap.exception.MLException;
import com.maxleap.utils.Validator;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wechat Pay utils
 */
public class WechatPayUtils {

    /**
     * Read by responseHandler when the reply arrives; each pay call overwrites it.
     */
    static PayCallback payListener;

    /**
     * Null until register runs.
     */
    static IWXAPI api;

    /**
     * Holds the bill id of the latest created WeChat bill.
     */
    static String transactionId;

    static IWXAPIEventHandler responseHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp baseResp) {
            // 5 is the pay response type
            if (baseResp.getType() == 5) {
                int code = baseResp.errCode;
                MLLog.i("IWXAPIEventHandler code is " + code);
                // Code 0 gives "0" with no error, -2 gives "-2", and any other code gives "-1";
                // both of those carry an error.
                switch (code) {
                    case -2:
                        payListener.deliver("-2", new MLException(-2, "\u7528\u6237\u53d6\u6d88"));
                        break;
                    case 0:
                        payListener.deliver("0", null);
                        break;
                    default:
                        payListener.deliver("-1", new MLException(-1, "\u652f\u4ed8\u5931\u8d25"));
                        break;
                }
            }
        }
    };

    /**
     * Both arguments must be non-null; calling this again replaces api.
     */
    public static void register(Context context, String appId) {
        Validator.assertNotNull(context, "Context");
        Validator.assertNotNull(appId, "App id");
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /***
     * Do wechat transactionPay
     *
     * @param activity         activity
     * @param subject
     * @param totalFee
     * @param billNum
     * @param billTimeout
     * @param extras
     * @param paymentListener
     */
    public static void pay(final Activity activity, String subject, int totalFee, String billNum, Integer billTimeout, Map<String, String> extras, final PayCallback paymentListener) {
        // Only negative fees are rejected, before the listener is stored or a request is queued; a
        // fee of 0 passes.
        if (totalFee < 0) {
            paymentListener.deliver(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }

        payListener = paymentListener;
        PayConfig.executor.execute(new BillRequest(MLIapTransaction.PaySource.WECHAT_APP, activity, billNum, billTimeout, extras, paymentListener, subject, totalFee, new BillCallback() {

            @Override
            public void onBillCreated(BillRequest request, String billId, JSONObject jsonObject) throws JSONException, MLException {
                // getString throws JSONException if any key below is missing, which onBillCreated
                // declares.
                transactionId = billId;
                PayReq req = new PayReq();
                req.appId = jsonObject.getString("appid");
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.packageValue = jsonObject.getString("package");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.sign = jsonObject.getString("sign");
                // Without register, the failure goes straight to this call's listener through
                // postResult.
                if (api != null) {
                    api.sendReq(req);
                } else {
                    postResult(paymentListener, null, new PayException(-1, "WechatPayUtils is not initialized."));
                }
            }
        }));

    }

    /**
     * Needs api from register; onResp then runs for the intent's response.
     */
    public static void handleIntent(Intent intent) {
        api.handleIntent(intent, responseHandler);
    }

    /**
     * Same as handleIntent.
     */
    public static void handleWxIntent(Intent intent) {
        api.handleIntent(intent, responseHandler);
    }
}

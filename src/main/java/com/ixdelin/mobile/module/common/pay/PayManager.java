/*
 * Payment entry point. It checks a PayRequest, then dispatches on its channel to the matching
 * channel helper, which creates the bill and delivers the result to the callback later. Channels
 * that need a vendor SDK first check by reflection that its classes are present and throw
 * IllegalStateException otherwise. It also forwards WeChat registration and intents to
 * WechatPayUtils.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.maxleap.exception.MLException;
import com.maxleap.utils.Validator;

public class PayManager {

    private static boolean initialized = false;

    public static void pay(final Activity activity, final PayRequest request, final PayCallback callback) {
        Validator.assertIsPositiveNumberOrZero(request.getTotalFee(), "totalFee");
        Validator.assertNotNull(request.getBillNum(), "billNum");
        Validator.assertNotNull(activity, "activity");
        Validator.assertNotNull(callback, "PayCallback");

        // A negative fee is reported asynchronously on the main thread rather than thrown.
        if (request.getTotalFee() < 0) {
            PayConfig.restWorker.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.deliver(null, new MLException(new IllegalArgumentException("total fee must > 0")));
                }
            });
            return;
        }

        // Every channel is called with a null bill timeout, so none is sent to the server.
        switch (request.getChannel()) {
            case ALIPAY_APP:
                if (!isAlipayAvailable()) {
                    throw new IllegalStateException("alipaySdk.jar is required.");
                }
                AlipayPayment.pay(activity, request.getSubject(), request.getTotalFee(),
                        request.getBillNum(), null, request.getExtras(), callback);
                break;
            case WECHAT_APP:
                if (!isWechatAvailable()) {
                    throw new IllegalStateException("libammsdk.jar is required.");
                }
                WechatPayUtils.pay(activity, request.getSubject(), request.getTotalFee(),
                        request.getBillNum(), null, request.getExtras(), callback);
                break;
            case UNION_APP:
                // The listener is stored before the availability check, so it stays set if that
                // check throws.
                UnionPayUtils.listener = callback;
                if (!isUnionAvailable()) {
                    throw new IllegalStateException("UPPayAssistEx.jar and UPPayPluginEx.jar is required.");
                }
                UnionPayUtils.pay(activity, request.getSubject(), request.getTotalFee(),
                        request.getBillNum(), null, request.getExtras(), callback);
                break;
            // Automatic mode only tries Alipay; without the Alipay SDK nothing is started and the
            // callback never receives a result.
            case AUTOMATIC:
                if (isAlipayAvailable()) {
                    AlipayPayment.pay(activity, request.getSubject(), request.getTotalFee(),
                            request.getBillNum(), null, request.getExtras(), callback);
                }
                break;
            // PayPal needs no vendor SDK, so there is no class check.
            case PAYPAL:
                PaypalPayment.pay(activity, request.getSubject(), request.getTotalFee(),
                        request.getBillNum(), null, request.getExtras(), callback);
                break;
        }

    }

    /**
     * Class.forName throws ClassNotFoundException when the SDK is not on the classpath, which maps
     * to false.
     */
    private static boolean isAlipayAvailable() {
        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isWechatAvailable() {
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isUnionAvailable() {
        try {
            Class.forName("com.unionpay.UPPayAssistEx");
            // Both UnionPay classes must load, or the channel counts as unavailable.
            Class.forName("com.unionpay.uppay.PayActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void registerWechat(Context context, String appId) {
        WechatPayUtils.register(context, appId);
    }

    public static void handleIntent(Intent intent) {
        WechatPayUtils.handleIntent(intent);
    }

    public static void handleNewIntent(Intent intent) {
        WechatPayUtils.handleWxIntent(intent);
    }

    /**
     * MLUnionPaymentActivity reads this to choose the plugin mode.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}

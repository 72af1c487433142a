/*
 * Static settings shared by the payment classes: context, credentials, the rest URL, the
 * single-thread executor that runs bill requests and the worker used to post results to the main
 * thread. init must run before any payment; it replaces the default rest URL with the
 * application's API URL.
 */
package com.ixdelin.mobile.module.common.pay;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonApplication;

public class PayConfig {

    public static Context context;

    public static String appId;

    public static String apiKey;

    private static String baseUrl = "https://api.maxleap.cn";
    private static String apiVersion = "2.0";
    private static String restUrl = baseUrl + "/" + apiVersion;

    static TaskExecutor executor = new TaskExecutor();

    static MainLooperHandlerThread restWorker = new MainLooperHandlerThread("MLRestWorker");

    public static void init(Context context, String appId, String apiKey) {
        PayConfig.context = context;
        PayConfig.appId = appId;
        PayConfig.apiKey = apiKey;

        // Thread.start may be called only once, so the worker is started only while it is not
        // alive.
        if (!restWorker.isAlive()) {
            restWorker.start();
            restWorker.getWorkerHandler();
        }

        restUrl = CommonApplication.getInstance().getApiUrl();
    }

    public static String getRestUrl() {
        return restUrl;
    }

}

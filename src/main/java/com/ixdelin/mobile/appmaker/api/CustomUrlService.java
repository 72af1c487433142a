/*
 * Wraps a Retrofit endpoint in a lazily built singleton that fetches an app's custom URL record by
 * app id and hands the raw response body to the caller through the shared ResponseHandler
 * callback.
 */
package com.ixdelin.mobile.appmaker.api;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The custom server addresses (apiUrl, sdkUrl, imUrl) that an app may have set for itself.
 */
public class CustomUrlService extends ResponseHandler {

    interface Api {
        @GET("apps/custom/url/{appId}")
        Call<ResponseBody> fetchCustomUrl(@Path("appId") String appId);
    }

    private static CustomUrlService instance;
    private final Api api;

    /**
     * The Retrofit service is built once, on the first getInstance call, from the common
     * application's getService.
     */
    private CustomUrlService() {
        api = CommonApplication.getInstance().getService(Api.class);
    }

    public static CustomUrlService getInstance() {
        if (instance == null) {
            instance = new CustomUrlService();
        }
        return instance;
    }

    /**
     * appId fills the {appId} path segment; enqueue runs the call asynchronously, and
     * createCallback routes the result to callback.
     */
    public void fetchCustomUrl(String appId, ResultCallback<ResponseBody> callback) {
        api.fetchCustomUrl(appId).enqueue(createCallback(callback));
    }
}

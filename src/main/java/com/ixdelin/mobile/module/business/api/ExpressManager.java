/*
 * Wraps one Retrofit client for the express query endpoint in a lazily created singleton and turns
 * Retrofit's asynchronous callbacks into the simpler ExpressCallback. queryExpress enqueues the
 * call and returns at once; the outcome arrives later through exactly one of onSuccess or onError.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.models.ExpressInfo;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExpressManager {

    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private ExpressApi expressApi;
    private static ExpressManager instance;

    private ExpressManager() {
        httpClient = new OkHttpClient();
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.kuaidi100.com")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        expressApi = retrofit.create(ExpressApi.class);
    }

    public static ExpressManager getInstance() {
        if (instance == null) {
            instance = new ExpressManager();
        }
        return instance;
    }

    public void queryExpress(String type, String postId, final ExpressCallback<ExpressInfo> callback) {
        expressApi.queryExpress(type, postId).enqueue(new Callback<ExpressInfo>() {
            @Override
            public void onResponse(Call<ExpressInfo> call, Response<ExpressInfo> response) {
                // Only 2xx responses count as success; any other status becomes a generic error,
                // and the status code and error body are not passed on.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Throwable("Request not success"));
                }
            }

            @Override
            public void onFailure(Call<ExpressInfo> call, Throwable t) {
                // Network and conversion failures pass their original throwable through unchanged.
                callback.onError(t);
            }
        });
    }

    /**
     * Receives the outcome of queryExpress; with Retrofit on Android these methods run on the main
     * thread.
     */
    public interface ExpressCallback<T> {
        void onSuccess(T t);
        void onError(Throwable throwable);
    }
}

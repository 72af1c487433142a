/*
 * Routes Retrofit callbacks into the two-method ResultCallback: createCallback wraps a
 * ResultCallback, a 2xx response with a body reaches onSuccess, and any other response or
 * transport failure is logged and reaches onError.
 */
package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.helpers.LogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit回调统一处理类
 */
public class ResponseHandler {

    /**
     * 处理响应结果
     * @param response 响应对象
     * @param callback 回调接口
     */
    public <T> void handleResponse(Response<T> response, ResultCallback<T> callback) {
        // A 2xx with no body, such as 204, takes the error branch; errorBody() is null there, so
        // the resulting exception is caught and onError gets an empty message.
        if (response.isSuccessful() && response.body() != null) {
            callback.onSuccess(response.body());
        } else {
            String errorLog = "";
            try {
                errorLog = response.errorBody().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogHelper.logError(errorLog);
            callback.onError(new Throwable(errorLog));
        }
    }

    public <T> void handleFailure(Throwable t, ResultCallback<T> callback) {
        LogHelper.logError("response failure : " + t.getMessage());
        callback.onError(t);
    }

    /**
     * 创建Callback实例
     * @param callback 自定义回调
     * @return Callback实例
     */
    public <T> Callback<T> createCallback(ResultCallback<T> callback) {
        // The handler keeps no state, so one instance can wrap any number of callbacks.
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                handleResponse(response , callback);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                handleFailure(t , callback);
            }
        };
    }

    /**
     * 自定义结果回调接口
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Throwable throwable);
    }
}

package com.ixdelin.mobile.module.common;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * The common network access in one place: API interfaces on the application's RxJava-enabled
 * Retrofit, uploads through CommonRequests, and the home page's visual settings the application
 * holds.
 */
public class CommonApiManager {

    private static final CommonApiManager instance = new CommonApiManager();

    private CommonApiManager() {
    }

    public static CommonApiManager getInstance() {
        return instance;
    }

    public <T> T createApi(Class<T> api) {
        return CommonApplication.getInstance().getRxService(api);
    }

    public HPVisualConfigBBC getHomeVisualConfig() {
        return CommonApplication.getInstance().getHpVisualConfigBBC();
    }

    public void uploadIcon(byte[] data, ResponseHandler.ResultCallback<ResponseBody> callback) {
        CommonRequests.getInstance().uploadIcon(data, callback);
    }

    public void uploadFile(File file, ResponseHandler.ResultCallback<ResponseBody> callback) {
        CommonRequests.getInstance().uploadFile(file, callback);
    }
}

package com.ixdelin.mobile.appmaker.api;

import com.ixdelin.mobile.module.account.models.AppStatus;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app's own account of itself on the server: the custom resource zip that the start
 * screen may download, and whether the app is still valid.
 */
public class AccountService extends ResponseHandler {

    interface Api {
        @GET("apps/custom/zip")
        Call<ResponseBody> fetchCustomZip();

        @GET("apps/status")
        Call<AppStatus> getAppStatus();
    }

    private static AccountService instance;
    private final Api api;

    private AccountService() {
        api = CommonApplication.getInstance().getService(Api.class);
    }

    public static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    public void fetchCustomZip(ResultCallback<ResponseBody> callback) {
        api.fetchCustomZip().enqueue(createCallback(callback));
    }

    public void getAppStatus(ResultCallback<AppStatus> callback) {
        api.getAppStatus().enqueue(createCallback(callback));
    }
}

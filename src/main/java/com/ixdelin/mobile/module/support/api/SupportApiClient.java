/*
 * Singleton wrapper that runs SupportApi calls asynchronously and delivers each outcome to a
 * ResultCallback. Every call that takes a callback goes through handleResponse or handleFailure,
 * so a request ends in exactly one onSuccess or one onError. The list call picks the mall or
 * platform endpoint from its where argument and builds the mall filter from
 * SupportActivity.mallId. pushOfflineMessage ignores its result.
 */
package com.ixdelin.mobile.module.support.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.support.activities.SupportActivity;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class SupportApiClient {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so every caller shares
     * one SupportApi service.
     */
    private static SupportApiClient instance;
    private SupportApi api;

    private SupportApiClient() {
        api = CommonApplication.getInstance().getService(SupportApi.class);
    }

    public static SupportApiClient getInstance() {
        if (instance == null) {
            instance = new SupportApiClient();
        }
        return instance;
    }

    /**
     * Success needs both a 2xx status and a non-null body; a 2xx with an empty body is reported as
     * an error. The error message holds the code, the error body and the body. If reading the
     * error body throws, codeBody stays null and onError receives a Throwable with a null message.
     */
    private <T> void handleResponse(retrofit2.Response<T> response, ResultCallback<T> callback) {
        if (response.isSuccessful() && response.body() != null) {
            ToastUtils2.log("response body : " + response.body());
            callback.onSuccess(response.body());
        } else {
            String codeBody = null;
            try {
                codeBody = " error code : " + response.code() + " error body : " + response.errorBody().string() + " response body : " + response.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtils2.log(codeBody);
            callback.onError(new Throwable(codeBody));
        }
    }

    /**
     * Transport-level failures such as no connection or a timeout arrive here and are passed to
     * onError unchanged.
     */
    private <T> void handleFailure(Throwable t, ResultCallback<T> callback) {
        ToastUtils2.log("response failure : " + t.getMessage());
        callback.onError(t);
    }

    public void fetchCustomerService(String customerServiceId, final ResultCallback<CustomerService> callback) {
        api.getCustomerService(customerServiceId).enqueue(new Callback<CustomerService>() {
            @Override
            public void onResponse(Call<CustomerService> call, retrofit2.Response<CustomerService> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CustomerService> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void fetchCustomerServiceForBBC(String customerServiceId, final ResultCallback<CustomerService> callback) {
        api.getCustomerServiceForBBC(customerServiceId).enqueue(new Callback<CustomerService>() {
            @Override
            public void onResponse(Call<CustomerService> call, retrofit2.Response<CustomerService> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CustomerService> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * where acts only as a switch: when it is non-empty, the mall endpoint is used with a filter
     * built from SupportActivity.mallId, not from where itself. For mallId "m1" the JSON
     * {"mallId":"m1"} is encoded with ':' kept literal, giving %7B%22mallId%22:%22m1%22%7D.
     * Because the where query is declared encoded, Retrofit does not encode it again.
     */
    public void fetchCustomerServiceList(int skip, int limit, String where, final ResultCallback<CustomerServiceList> callback) {
        if (!TextUtils.isEmpty(where)) {
            JSONObject json = new JSONObject();
            try {
                json.put("mallId", SupportActivity.mallId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            api.getCustomerServiceListForBBC(skip, limit, Uri.encode(json.toString(), ":"), "+order").enqueue(new Callback<CustomerServiceList>() {
                @Override
                public void onResponse(Call<CustomerServiceList> call, retrofit2.Response<CustomerServiceList> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<CustomerServiceList> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        } else {
            // An empty or null where selects the platform-wide list, which takes no filter; both
            // branches sort with "+order".
            api.getCustomerServiceList(skip, limit, "+order").enqueue(new Callback<CustomerServiceList>() {
                @Override
                public void onResponse(Call<CustomerServiceList> call, retrofit2.Response<CustomerServiceList> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<CustomerServiceList> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        }
    }

    /**
     * isBbc picks the mall session endpoint over the platform one; the ChatRecord body is sent the
     * same way to both.
     */
    public void openSession(ChatRecord chatRecord, boolean isBbc, final ResultCallback<ResponseBody> callback) {
        if (isBbc) {
            api.openSessionForBBC(chatRecord).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        } else {
            api.openSession(chatRecord).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t, callback);
                }
            });
        }

    }

    /**
     * Fire-and-forget: the JSON is posted as an application/json body, and both callbacks are
     * empty, so callers learn nothing of success or failure.
     */
    public void pushOfflineMessage(JSONObject jsonObject) {
        String content = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), content);
        api.pushOffLineMsg(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Returns the raw body, leaving JSON parsing to the caller, as SupportFragment does for
     * platformCustomSwitch.
     */
    public void fetchMallInfo(String mallId, final ResultCallback<ResponseBody> callback) {
        api.getMallInfo(mallId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Receives the outcome of one request: onSuccess with a non-null body, or onError with the
     * failure or a built error message.
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onError(Throwable t);
    }
}

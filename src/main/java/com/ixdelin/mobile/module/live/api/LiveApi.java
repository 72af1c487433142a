/*
 * Sends follow and unfollow requests for a live host. getInstance creates one LiveApi on first
 * use, and its constructor asks the application for a Retrofit implementation of the Service
 * interface. updateAttention builds a JSON body from the current user's id and the care flag, PUTs
 * it to the host's attention path and passes the answer through ResponseHandler's createCallback
 * to the caller's callback.
 */
package com.ixdelin.mobile.module.live.api;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.live.models.Attention;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Requests of the live lists. Every call reports through ResponseHandler.ResultCallback.
 */
public class LiveApi extends ResponseHandler {
    private static LiveApi instance;
    private final Service service;

    interface Service {
        @PUT("live/host/{hostId}/attention")
        Call<Attention> updateAttention(@Path("hostId") String hostId, @Body RequestBody body);
    }

    private LiveApi() {
        service = CommonApplication.getInstance().getService(Service.class);
    }

    public static LiveApi getInstance() {
        // Created lazily on the first call, so CommonApplication.getInstance() must already return
        // the application by then.
        if (instance == null) {
            instance = new LiveApi();
        }
        return instance;
    }

    /**
     * care 1 follows the host, 0 stops following; the answer carries the new fan count.
     */
    public void updateAttention(String hostId, int care, ResultCallback<Attention> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("memberId", UserManager.getInstance().getUserId(CommonApplication.getInstance()));
            data.put("care", care);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as JSON text with the keys memberId and care; if a put throws, the object is sent
        // without the keys not yet added.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        // enqueue runs the request asynchronously, so this method returns before the answer
        // arrives.
        service.updateAttention(hostId, body).enqueue(createCallback(callback));
    }
}

/*
 * Wraps the QQ, WeChat and Weibo web APIs behind one lazily created shared object, with one
 * Retrofit service per platform. A caller first calls initPlatform with the platform number, which
 * builds that platform's service, and then calls the matching request method. Calling a request
 * method before its platform is initialized hits a null service field. The WeChat token request
 * also needs setAuthCode first, because it reads the stored code. Each request runs
 * asynchronously, and its success or failure goes to the inherited handleResponse or handleFailure
 * with the caller's callback.
 */
package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.QQUserInfo;
import com.ixdelin.mobile.module.account.models.WechatAuthInfo;
import com.ixdelin.mobile.module.account.models.WechatUserInfo;
import com.ixdelin.mobile.module.account.models.WeiboUserInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SocialLoginApi extends ResponseHandler {

    /**
     * Created on the first getInstance call and kept for the life of the process, so the auth code
     * and any initialized services are shared by every caller.
     */
    private static SocialLoginApi instance;
    /**
     * Set by setAuthCode and read by requestWechatToken as the code sent for the access token
     * exchange.
     */
    private String authCode;

    private WechatService wechatService;
    private WeiboService weiboService;
    private QQService qqService;

    public static SocialLoginApi getInstance() {
        if (instance == null) {
            instance = new SocialLoginApi();
        }
        return instance;
    }

    // 1: QQ, 2: 微信, 3: 微博
    public SocialLoginApi initPlatform(int platform) {
        // Each call builds a new Retrofit client and replaces that platform's service. Any other
        // number initializes nothing but still returns the shared instance, so calls can be
        // chained.
        switch (platform) {
            case 1:
                initQQService();
                break;
            case 2:
                initWechatService();
                break;
            case 3:
                initWeiboService();
                break;
        }
        return instance;
    }

    public void setAuthCode(String code) {
        this.authCode = code;
    }

    public String getAuthCode() {
        return authCode;
    }

    public boolean isAuthCodeValid() {
        // True only when a code has been stored and isDuplicateCode does not match it against the
        // marker value.
        return !isDuplicateCode() && authCode != null;
    }

    public boolean isDuplicateCode() {
        return authCode == "duplicate_wechat_code";
    }


    /*--------Wechat Login RESTful API--------*/
    private void initWechatService() {
        // Gson turns the JSON responses into the model types. Relative endpoint paths in
        // WechatService resolve against this base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        wechatService = retrofit.create(WechatService.class);
    }

    public void requestWechatToken(String appid, String secret, final ResultCallback<WechatAuthInfo> callback) {
        // Sends the stored authCode with the fixed grant type "authorization_code". If setAuthCode
        // was never called, the code sent is null.
        wechatService.getAccessToken(appid, secret, authCode, "authorization_code")
                .enqueue(new Callback<WechatAuthInfo>() {
                    @Override
                    public void onResponse(Call<WechatAuthInfo> call, Response<WechatAuthInfo> response) {
                        handleResponse(response, callback);
                    }

                    @Override
                    public void onFailure(Call<WechatAuthInfo> call, Throwable t) {
                        handleFailure(t, callback);
                    }
                });
    }

    public void requestWechatUserInfo(String token, String openid, final ResultCallback<WechatUserInfo> callback) {
        // The token and openid normally come from the WechatAuthInfo returned by
        // requestWechatToken, so this call follows that one.
        wechatService.getUserInfo(token, openid)
                .enqueue(new Callback<WechatUserInfo>() {
                    @Override
                    public void onResponse(Call<WechatUserInfo> call, Response<WechatUserInfo> response) {
                        handleResponse(response, callback);
                    }

                    @Override
                    public void onFailure(Call<WechatUserInfo> call, Throwable t) {
                        handleFailure(t, callback);
                    }
                });
    }

    /*--------Weibo Login RESTful API--------*/
    private void initWeiboService() {
        // The base URL ends in the "2/" path segment, so WeiboService paths resolve beneath it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.weibo.com/2/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        weiboService = retrofit.create(WeiboService.class);
    }

    public void requestWeiboUserInfo(String token, String uid, final ResultCallback<WeiboUserInfo> callback) {
        // Needs initPlatform(3) first, otherwise weiboService is null.
        weiboService.getUserInfo(token, uid)
                .enqueue(new Callback<WeiboUserInfo>() {
                    @Override
                    public void onResponse(Call<WeiboUserInfo> call, Response<WeiboUserInfo> response) {
                        handleResponse(response, callback);
                    }

                    @Override
                    public void onFailure(Call<WeiboUserInfo> call, Throwable t) {
                        handleFailure(t, callback);
                    }
                });
    }

    /*--------QQ Login RESTful API--------*/
    private void initQQService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://openmobile.qq.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        qqService = retrofit.create(QQService.class);
    }

    public void requestQQUserInfo(String token, String appid, String openid, final ResultCallback<QQUserInfo> callback) {
        // Needs initPlatform(1) first. The app id is sent along with the token and openid.
        qqService.getUserInfo(token, appid, openid)
                .enqueue(new Callback<QQUserInfo>() {
                    @Override
                    public void onResponse(Call<QQUserInfo> call, Response<QQUserInfo> response) {
                        handleResponse(response, callback);
                    }

                    @Override
                    public void onFailure(Call<QQUserInfo> call, Throwable t) {
                        handleFailure(t, callback);
                    }
                });
    }
}

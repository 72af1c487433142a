/*
 * Wraps two third-party account calls. getAccessToken POSTs the app id, secret, code and grant
 * type as query values and decodes WechatAuthInfo. getUserInfo sends an access token and open id
 * and decodes WechatUserInfo.
 */
package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.WechatAuthInfo;
import com.ixdelin.mobile.module.account.models.WechatUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WechatService {

    @POST(AccountApi.URI_ACCESS_TOKEN)
    Call<WechatAuthInfo> getAccessToken(@Query("appid") String appId, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);

    @GET(AccountApi.URI_USER_INFO)
    Call<WechatUserInfo> getUserInfo(@Query("access_token") String authToken, @Query("openid") String openId);
}

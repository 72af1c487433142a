/*
 * Fetches a third-party user profile: a GET to URI_QQ_USER_INFO carrying the token, open id and
 * consumer key as query values, decoded as QQUserInfo.
 */
package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.QQUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QQService {

    @GET(AccountApi.URI_QQ_USER_INFO)
    Call<QQUserInfo> getUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId, @Query("oauth_consumer_key") String oauthConsumerKey);
}

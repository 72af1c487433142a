/*
 * Fetches a third-party user profile with one GET to URI_WEIBO_USER_INFO, passing the access token
 * and uid as query values and decoding WeiboUserInfo.
 */
package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.WeiboUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeiboService {

    @GET(AccountApi.URI_WEIBO_USER_INFO)
    Call<WeiboUserInfo> getUserInfo(@Query("access_token") String accessToken, @Query("uid") String uid);
}

/*
 * Retrofit declaration of one GET request to the relative path query, sending type and postid as
 * query parameters and parsing the reply into ExpressInfo.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.models.ExpressInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExpressApi {

    @GET("query")
    Call<ExpressInfo> queryExpress(@Query("type")String type, @Query("postid")String postId);
}

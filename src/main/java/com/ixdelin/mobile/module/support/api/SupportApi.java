/*
 * Retrofit endpoints for customer support. There are two parallel families: help/cu_service_new
 * serves the platform-wide service list, detail and session opening, and help/mall_cu_service_new
 * serves the same calls for one mall (the ForBBC methods). Further calls query members, push
 * offline messages and fetch a mall's raw info.
 */
package com.ixdelin.mobile.module.support.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;
import com.ixdelin.mobile.module.im.models.Member;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SupportApi {

    @GET("help/cu_service_new")
    Call<CustomerServiceList> getCustomerServiceList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);


    @GET("help/cu_service_new/{customerServiceId}")
    Call<CustomerService> getCustomerService(@Path("customerServiceId") String customerServiceId);

    @POST("help/cu_service_new/chatsRecord")
    Call<ResponseBody> openSession(@Body ChatRecord chatRecord);

    @POST("marketing/push/msg/all")
    Call<ResponseBody> pushOffLineMsg(@Body RequestBody requestBody);

    /**
     * The where value is sent with encoded = true, so Retrofit does not encode it and the caller
     * must pass an already URL-encoded string.
     */
    @GET("mems/{userId}/queryForOther")
    Call<MaxResponse<Member>> queryMembers(@Path("userId") String userId, @Query(encoded = true, value = "where") String where, @Query("skip") int skip, @Query("limit") int limit);


    /**
     * Same contract as queryMembers: where must already be URL-encoded, as
     * fetchCustomerServiceList does with Uri.encode.
     */
    @GET("help/mall_cu_service_new")
    Call<CustomerServiceList> getCustomerServiceListForBBC(@Query("skip") int skip, @Query("limit") int limit, @Query(encoded = true, value = "where") String where, @Query("order") String order);


    @GET("help/mall_cu_service_new/{customerServiceId}")
    Call<CustomerService> getCustomerServiceForBBC(@Path("customerServiceId") String customerServiceId);

    @POST("help/mall_cu_service_new/chatsRecord")
    Call<ResponseBody> openSessionForBBC(@Body ChatRecord chatRecord);

    @GET("mall/client/{mallId}")
    Call<ResponseBody> getMallInfo(@Path("mallId") String mallId);
}

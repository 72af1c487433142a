/*
 * Declares the Retrofit endpoints for member lookup, contact relations, groups, red packets,
 * member level, blacklist and reporting. Each method only describes an HTTP request and returns a
 * Call that has not started yet. ImRequester builds the implementation through the application's
 * service factory and enqueues the calls. Paths are relative, so they resolve against the base URL
 * of the Retrofit instance that produced the implementation.
 */
package com.ixdelin.mobile.module.im.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.im.models.GroupBody;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.im.models.OpenRedPacketResult;
import com.ixdelin.mobile.module.im.models.PostRemark;
import com.ixdelin.mobile.module.im.models.RedPacket;
import com.ixdelin.mobile.module.im.models.RedPacketInfoResponse;
import com.ixdelin.mobile.module.im.models.Relation;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ImApi {

    /**
     * The where value is marked encoded, so Retrofit puts it into the URL verbatim and the caller
     * must percent-encode it first, as ImRequester does with Uri.encode. The URL template names
     * the segment userId, but it is bound from the imId argument.
     */
    @GET("mems/{userId}/queryForOther")
    Call<MaxResponse<Member>> queryMembers(@Path("userId") String imId,
                                           @Query(value = "where", encoded = true) String where,
                                           @Query("skip") int skip,
                                           @Query("limit") int limit);

    /**
     * This overload has no filter and adds an order parameter. Both overloads hit the same path,
     * and Java tells them apart by their parameter lists.
     */
    @GET("mems/{userId}/queryForOther")
    Call<MaxResponse<Member>> queryMembers(@Path("userId") String imId,
                                           @Query("skip") int skip,
                                           @Query("limit") int limit,
                                           @Query("order") String order);

    @POST("relation/add")
    Call<ResponseBody> addRelation(@Body AddRequest request);

    @POST("relation/invitation")
    Call<ResponseBody> invitation(@Body AddRequest request);

    @GET("relation/{userId}")
    Call<MaxResponse<Relation>> getRelationRequest(@Path("userId") String imId, @Query("order") String order);

    /**
     * The relation is identified only by the userId and followerId query parameters, and the
     * request has no body.
     */
    @DELETE("relation")
    Call<ResponseBody> deleteRelation(@Query("userId") String userId, @Query("followerId") String followerId);

    @POST("mems/{memId}/updateRelation")
    Call<ResponseBody> updateRemark(@Path("memId") String memId, @Body PostRemark remark);

    @POST("IM/{userId}/addGroup")
    Call<ResponseBody> createGroup(@Path("userId") String userId,
                                   @Body GroupBody groupBody);

    @DELETE("relation/exitGroup")
    Call<ResponseBody> exitGroup(@Query("userId") String userId, @Query("groupId") String groupId);

    /**
     * Takes a prebuilt RequestBody, so the caller decides the JSON. The reply is read straight
     * into RedPacket with no MaxResponse wrapper.
     */
    @POST("redPacket")
    Call<RedPacket> sendRedPacket(@Body RequestBody body);

    @GET("redPacket")
    Call<RedPacketInfoResponse> getRedPacketInfo(@Query("redPacketId") String redPacketId);

    /**
     * A PUT on the same path as sendRedPacket opens a packet; ImRequester.openRedPacket builds its
     * body.
     */
    @PUT("redPacket")
    Call<OpenRedPacketResult> openRedPacket(@Body RequestBody body);

    @GET("mems/level/{memid}")
    Call<ResponseBody> getUserLevel(@Path("memid") String memId);

    @POST("bbs/blacklist")
    Call<ResponseBody> add2BlackList(@Body RequestBody body);

    @POST("bbs/report")
    Call<ResponseBody> reportUser(@Body RequestBody body);

    @GET("bbs/blacklist/{blackId}")
    Call<ResponseBody> isInBlackList(@Path("blackId") String id);
}

/*
 * Declares the HTTP endpoints for reserve items, their categories and time slots, favors, reserve
 * orders, comments, Waiter lists, vouchers, VIP discounts and deposit returns, as a Retrofit
 * interface whose implementation Retrofit generates at runtime from the annotations. Each method
 * only builds a Call, and nothing is sent until the caller runs execute or enqueue; a Call runs at
 * most once, so a retry needs clone. Many operations appear twice, once under a plain path and
 * once under a path starting with mall or mallVoucher, with a similar set of parameters. Relative
 * paths resolve against the base URL of the Retrofit instance that creates this interface, and
 * typed bodies and replies pass through that instance's converters.
 */
package com.ixdelin.mobile.module.reverse.api;

import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.VipDiscount;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.reverse.model.DepositReturn;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomUpdate;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.SimpleShop;
import com.ixdelin.mobile.module.reverse.model.UpdateReserveBean;
import com.ixdelin.mobile.module.reverse.model.Waiter;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Shared conventions: a where argument is declared encoded, so Retrofit copies it into the query
 * string as given and the caller must percent-encode it first, while path values are
 * percent-encoded by Retrofit. A null query argument of object type is left out of the URL, but
 * double and int arguments are always sent, a double as its decimal text such as 31.2.
 */
public interface ReserveApi {

    //--------------------------reserve begin-----------------------//

    @GET("reserves/client")
    Call<MaxResponse<ReserveItem>> getReserves(@Query("skip") String skip, @Query("limit") String limit, @Query("order") String order,
                                               @Query("la") double la, @Query("lo") double lo, @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Only the sort order is passed; there is no skip or limit, yet the result still comes wrapped
     * in MaxResponse like the item lists.
     */
    @GET("reserves/category/client")
    Call<MaxResponse<ReserveCategory>> getReservesCategory(@Query("order") String order);

    /**
     * Same query set as getReserves, scoped by the category id in the path; skip and limit are
     * Strings here, so passing null drops them from the request, unlike the int-typed variants
     * further down.
     */
    @GET("reserves/category/client/reserves/{categoryId}")
    Call<MaxResponse<ReserveItem>> getReservesCategoryList(@Path("categoryId") String id, @Query("skip") String skip, @Query("limit") String limit,
                                                           @Query("order") String order, @Query("la") double la, @Query("lo") double lo, @Query(encoded = true, value = "where") String args);

    /**
     * Adds a mallId path segment and a zoneCodeId query to the getReserves parameters; passing
     * null for zoneCodeId omits the key rather than sending an empty value.
     */
    @GET("mall/reserves/client/{mallId}")
    Call<MaxResponse<ReserveItem>> getReservesForBBC(@Path("mallId") String mallId,
                                                                          @Query("zoneCodeId") String zoneCodeId,
                                                                          @Query("skip") String skip,
                                                                          @Query("limit") String limit,
                                                                          @Query("order") String order,
                                                                          @Query("la") double la,
                                                                          @Query("lo") double lo,
                                                                          @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Returns a single ReserveItem rather than a MaxResponse wrapper, so the reply body is
     * converted straight into the item.
     */
    @GET("mall/reserves/client/resource/{id}")
    Call<ReserveItem> getReserveForBBC(@Path("id") String id); //获取商城商品详情

    /**
     * Mall-scoped twin of getReservesCategory; the mall id is part of the path, not a query.
     */
    @GET("mall/reserves/category/client/mallId/{mallId}")
    Call<MaxResponse<ReserveCategory>> getReservesCategoryForBBC(@Path("mallId") String mallId, @Query("order") String order);

    /**
     * Two path segments, mall id first and category id second; swapping the two String arguments
     * still compiles but builds a different URL.
     */
    @GET("mall/reserves/category/client/reserves/{mallId}/{categoryId}")
    Call<MaxResponse<ReserveItem>> getReservesCategoryListForBBC(@Path("mallId") String mallId,
                                                                                       @Path("categoryId") String categoryId,
                                                                                       @Query("zoneCodeId") String zoneCodeId,
                                                                                       @Query("skip") String skip,
                                                                                       @Query("limit") String limit,
                                                                                       @Query("order") String order,
                                                                                       @Query("la") double la,
                                                                                       @Query("lo") double lo,
                                                                                       @Query(encoded = true, value = "where") String whereArgs);

    /**
     * No mall id is sent here, and skip and limit are primitive ints, so they are always present
     * in the query string, even when zero.
     */
    @GET("mall/platform/reserves/category/client")
    Call<MaxResponse<ReserveCategory>> getReservesCategoryForModuleBBC(@Query("skip") int skip,
                                                                       @Query("limit") int limit,
                                                                       @Query("order") String order,
                                                                       @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Returns a bare List instead of MaxResponse and names its coordinates latitude and longitude,
     * whereas every other coordinate-taking method in this interface uses la and lo.
     */
    @GET("mall/homePage/client/index/{id}")
    Call<List<ReserveItem>> getHomeReserves(@Path("id") String bilivalShopId,
                                                                    @Query("zoneCodeId") String zoneCodeId,
                                                                    @Query("latitude") double la,
                                                                    @Query("longitude") double lo,
                                                                    @Query("skip") int skip,
                                                                    @Query("limit") int limit);

    /**
     * The boutique id sits inside the path, between boutique and reserve; the remaining parameters
     * match those of getHomeLabelReserves.
     */
    @GET("mall/reserves/homePage/client/boutique/{boutiqueId}/reserve")
    Call<MaxResponse<ReserveItem>> getBoutiqueReserves(@Path("boutiqueId") String boutiqueId,
                                                       @Query("zoneCodeId") String zoneCodeId,
                                                       @Query("skip") int skip,
                                                       @Query("limit") int limit,
                                                       @Query("order") String order,
                                                       @Query("la") double la,
                                                       @Query("lo") double lo,
                                                       @Query(encoded = true, value = "where") String whereArgs);

    /**
     * The id in the path follows labelsArea/reserves; skip and limit are ints and always sent,
     * while a null zoneCodeId or order is omitted.
     */
    @GET("mall/homePage/client/labelsArea/reserves/{id}")
    Call<MaxResponse<ReserveItem>> getHomeLabelReserves(@Path("id") String id,
                                                        @Query("zoneCodeId") String zoneCodeId,
                                                        @Query("skip") int skip, @Query("limit") int limit,
                                                        @Query("order") String order, @Query("la") double la,
                                                        @Query("lo") double lo,
                                                        @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Non-mall counterpart of getReserveForBBC, reading reserves/client/{id}.
     */
    @GET("reserves/client/{id}")
    Call<ReserveItem> getReserve(@Path("id") String id);

    /**
     * The date is placed in the path as given, so its text format must be one the server accepts;
     * a slash inside it is percent-encoded by Retrofit rather than splitting the path.
     */
    @GET("reserves/duration/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDataByDate(@Path("reserveid") String reserveid, @Path("date") String date);

    /**
     * Same request as getReserveDataByDate with a mall/ prefix on the path.
     */
    @GET("mall/reserves/duration/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDataByDateForBBC(@Path("reserveid") String reserveid,
                                                                     @Path("date") String date);
    /**
     * 获得指定服务日期,各时间段已被预约的日期
     */
    @GET("reserves/durationOfDateTime/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDateDurationTimeByDate(@Path("reserveid") String reserveid, @Path("date") String date);

    /**
     * Mall-prefixed twin of getReserveDateDurationTimeByDate above, taking the same reserve id and
     * date.
     */
    @GET("mall/reserves/durationOfDateTime/{reserveid}/{date}")
    Call<ArrayList<DurationReserveState>> getReserveDateDurationTimeByDateForBBC(@Path("reserveid") String reserveid,
                                                                                 @Path("date") String date);

    //--------------------------reserve end-------------------------//


    //----------------- collection begin------------------

    @GET("mems/{memid}/favor")
    Call<FavorList> getFavors(@Path("memid") String memid, @Query(encoded = true, value = "where") String where);

    /**
     * The FavorPost body is serialized by the Retrofit instance's converter; the member id travels
     * only in the path, not in the body.
     */
    @POST("mems/{memid}/favor")
    Call<FavorAddResponse> addFavor(@Body FavorPost favor, @Path("memid") String memid);

    /**
     * The favor is addressed by member id and reserve id together, with no separate favor id; the
     * caller must close the returned ResponseBody after reading it.
     */
    @DELETE("mems/{memid}/favor/{reserveid}")
    Call<okhttp3.ResponseBody> deleteFavor(@Path("memid") String memid, @Path("reserveid") String reserveId);

    //----------------- collection end--------------------

    //--------------- reserve order begin------------

    @POST("mall/reserves/calc_fee/new")
    Call<ReserveOrderCalFee> calcMallReserveOrderFee(@Body RequestBody body);

    /**
     * ReserveOrder is used both as the request body and as the reply type, so the returned object
     * is a new instance filled from the server reply.
     */
    @POST("mall/reserves/order")
    Call<ReserveOrder> createOrderForBBC(@Body ReserveOrder reserveOrder);

    /**
     * Reads one order by id from the same path that changeReserveOrderForBBC and
     * deleteReserveOrderForBBC use, told apart only by the HTTP method.
     */
    @GET("mall/reserves/order/client/{id}")
    Call<ReserveOrder> fitchReserveOrderForBBC(@Path("id") String id);

    /**
     * PUT on the order path with an UpdateReserveBean body; the reply is converted into a full
     * ReserveOrder.
     */
    @PUT("mall/reserves/order/client/{id}")
    Call<ReserveOrder> changeReserveOrderForBBC(@Path("id") String id, @Body UpdateReserveBean reserve);

    /**
     * DELETE on the same path as fitchReserveOrderForBBC; only the status and a raw body come
     * back.
     */
    @DELETE("mall/reserves/order/client/{id}")
    Call<okhttp3.ResponseBody> deleteReserveOrderForBBC(@Path("id") String id);

    /**
     * Argument order here is skip, limit, where, order, which differs from the item list methods
     * that put order before where.
     */
    @GET("mall/reserves/order/client")
    Call<ReserveOrderList> getReserveOrderForBBC(@Query("skip") int skip,
                                                 @Query("limit") int limit,
                                                 @Query(encoded = true, value = "where") String whereArgs,
                                                 @Query("order") String order);

    /**
     * Sends a whole List of Comment objects as one request body, so several comments go out in a
     * single call.
     */
    @POST("mall/reserves/comment/client")
    Call<okhttp3.ResponseBody> postCommentForBBC(@Body List<Comment> commentList);

    /**
     * The literal listType segment separates this route from getCommentNumForBBC, which has the
     * same prefix followed directly by the type number.
     */
    @GET("mall/reserves/comment/client/{mallReserveId}/listType/{listType}")
    Call<MaxResponse<Comment>> getCommentListForBBC(@Path("mallReserveId") String mallReserveId,
                                                    @Path("listType") int listType,
                                                    @Query(encoded = true, value = "where") String whereArgs,
                                                    @Query("skip") int skip, @Query("limit") int limit,
                                                    @Query("order") String order);

    /**
     * Returns the raw body, so the caller parses it and must close it; type is an int placed
     * directly into the path.
     */
    @GET("mall/reserves/comment/client/{mallReserveId}/{type}")
    Call<okhttp3.ResponseBody> getCommentNumForBBC(@Path("mallReserveId") String mallReserveId,
                                                   @Path("type") int type);

    /**
     * Category id goes in the path under mall/platform; the zoneCodeId, coordinate and where
     * parameters mirror getReservesForBBC, but no mall id is sent.
     */
    @GET("mall/platform/reserves/category/client/reserves/{id}")
    Call<MaxResponse<ReserveItem>> getReservesForModuleBBC(@Path("id") String id,
                                                           @Query("zoneCodeId") String zoneCodeId,
                                                           @Query("skip") int skip,
                                                           @Query("limit") int limit,
                                                           @Query("order") String order,
                                                           @Query("la") double la,
                                                           @Query("lo") double lo,
                                                           @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Same skip, limit, order and where parameters as getReservesFirstCategoryForModuleBBC, with
     * the category id in the path after subCategory.
     */
    @GET("mall/platform/reserves/category/client/subCategory/{id}")
    Call<MaxResponse<ReserveCategory>> getReservesSecondCategoryForModuleBBC(@Path("id") String id,
                                                                             @Query("skip") int skip,
                                                                             @Query("limit") int limit,
                                                                             @Query("order") String order,
                                                                             @Query(encoded = true, value = "where") String whereArgs);

    /**
     * This path and the subCategory/{id}, simple/{id} and {id} routes share one prefix, so only
     * their literal final segments keep the requests apart.
     */
    @GET("mall/platform/reserves/category/client/level1")
    Call<MaxResponse<ReserveCategory>> getReservesFirstCategoryForModuleBBC(@Query("skip") int skip,
                                                                            @Query("limit") int limit,
                                                                            @Query("order") String order,
                                                                            @Query(encoded = true, value = "where") String whereArgs);

    /**
     * Single ReserveCategory result, not wrapped in MaxResponse.
     */
    @GET("mall/platform/reserves/category/client/{id}")
    Call<ReserveCategory> getFirstCategoryDetail(@Path("id") String id);

    /**
     * Takes an order query in addition to the id, unlike getFirstCategoryDetail on the
     * neighbouring path.
     */
    @GET("mall/platform/reserves/category/client/simple/{id}")
    Call<ReserveCategory> getReserveCategorySimple(@Path("id") String id, @Query("order") String order);

    /**
     * Limit comes before skip in this parameter list, the reverse of the other methods here; both
     * are ints, so swapped arguments compile without warning.
     */
    @GET("mallVoucher/findReserveByVoucherId/{voucherId}/client")
    Call<MaxResponse<ReserveItem>> getReservesByVoucherId(@Path("voucherId") String voucherId, @Query("limit") int limit,
                                                          @Query("skip") int skip,
                                                          @Query(encoded = true, value = "where") String whereArgs,
                                                          @Query("order") String order);

    //--------------- reserve order end--------------

    //--------------- stores begin-------------
    @GET("stores")
    Call<MaxResponse<ReserveStore>> getStoreList(@Query(encoded = true, value = "where") String whereArgs, @Query("order") String order);
    //--------------- stores end---------------

    //---------------add for BBC
    @PUT("mall/reserves/order/client/cancel/{id}")
    Call<okhttp3.ResponseBody> cancelReserveOrderForBBC(@Path("id") String orderId);

    /**
     * Same parameters as getWaiterList, but the path starts with mall/ and has no client segment
     * before servers.
     */
    @GET("mall/reserves/order/servers/{reserveId}")
    Call<MaxResponse<Waiter>> getMallWaiterList(@Path("reserveId") String reserveId, @Query("skip") int skip,
                                                @Query("limit") int limit,
                                                @Query(encoded = true, value = "where") String whereArgs,
                                                @Query("order") String orderArgs);

    /**
     * Sends one WaiterAndReserveComment body, whereas postCommentForBBC sends a list of Comment
     * objects.
     */
    @POST("mall/reserves/comment/client/orderComment")
    Call<okhttp3.ResponseBody> postWaiterAndCommentForBBC(@Body WaiterAndReserveComment waiterComment);

    /**
     * PUT with no id in the path, so the request carries only the ReserveCustomUpdate body.
     */
    @PUT("mall/reserves/order/refresh/selfDefined")
    Call<okhttp3.ResponseBody> updateMallCustomAttr(@Body ReserveCustomUpdate customUpdate);

    /**
     * Unlike getReserveVoucherList, it takes mallId as a query, has no where argument, and its
     * path ends in /client.
     */
    @GET("mallVoucher/findVoucherOfReserveAndMemberId/client")
    Call<MaxResponse<Voucher>> getMallReserveVoucherList(@Query("reserveId") String reserveId, @Query("skip") int skip,
                                                         @Query("limit") int limit, @Query("mallId") String mallId,
                                                         @Query("order") String order);

    /**
     * The prebuilt RequestBody is sent unchanged, bypassing the converter, so its content type and
     * bytes are set by the caller.
     */
    @POST("mallVoucher/findMemberVoucherForPayOfReserve/client")
    Call<MaxResponse<MemberVoucher>> getMallReserveUseableVoucher(@Body RequestBody requestBody);

    /**
     * Also takes a raw RequestBody; the outcome is carried only by the status and the raw reply
     * body.
     */
    @POST("mallVoucher/getVoucher")
    Call<okhttp3.ResponseBody> receiveMallVoucher(@Body RequestBody requestBody);

    /**
     * Returns a bare List of VipDiscount for the reserve id placed in the path.
     */
    @GET("mallReserve/marketing/discountMallReserve/queryByReserveId/{reserveId}/client")
    Call<List<VipDiscount>> getVipDiscountList(@Path("reserveId") String reserveId);

    /**
     * PUT with no body; the order id in the path is the only input.
     */
    @PUT("mall/reserves/order/client/{orderId}/withdraw/deposit")
    Call<okhttp3.ResponseBody> applyDepositReturn(@Path("orderId") String orderId);

    /**
     * Reads back a DepositReturn for the same order id passed to applyDepositReturn.
     */
    @GET("mall/reserves/order/client/{orderId}/withdraw/process")
    Call<DepositReturn> getDepositReturnProgress(@Path("orderId") String orderId);

    /**
     * Fetches a SimpleShop, converted directly from the reply, for the shop id in the path.
     */
    @GET("mall/client/{shopId}")
    Call<SimpleShop> getSimpleShop(@Path("shopId") String shopId);

    //--------------- end BBC

    //--------------reserve order begin---------
    @GET("reserves/order/client")
    Call<ReserveOrderList> getReserveOrder(@Query("skip") int skip,
                                           @Query("limit") int limit,
                                           @Query(encoded = true, value = "where") String whereArgs,
                                           @Query("order") String order);

    /**
     * Same path as deleteReserveOrder and changeReserveOrder, separated only by the HTTP method.
     */
    @GET("reserves/order/client/{id}")
    Call<ReserveOrder> fitchReserveOrder(@Path("id") String id);

    /**
     * The caller must close the returned ResponseBody after reading it so the connection is
     * released.
     */
    @DELETE("reserves/order/client/{id}")
    Call<okhttp3.ResponseBody> deleteReserveOrder(@Path("id") String id);

    /**
     * Non-mall fee calculation; its path puts order/client before calc_fee, unlike the mall
     * version at mall/reserves/calc_fee/new.
     */
    @POST("reserves/order/client/calc_fee/new")
    Call<ReserveOrderCalFee> calcReserveOrderFee(@Body RequestBody body);

    /**
     * Posts to the same reserves/order/client path that getReserveOrder reads with GET.
     */
    @POST("reserves/order/client")
    Call<ReserveOrder> createOrder(@Body ReserveOrder reserveOrder);

    /**
     * Cancelling is a PUT under its own cancel segment, kept apart from the DELETE route used by
     * deleteReserveOrder.
     */
    @PUT("reserves/order/client/cancel/{id}")
    Call<okhttp3.ResponseBody> cancelReserveOrder(@Path("id") String id);

    /**
     * The reply is converted into a ReserveOrder, as with createOrder.
     */
    @PUT("reserves/order/client/{id}")
    Call<ReserveOrder> changeReserveOrder(@Path("id") String id, @Body UpdateReserveBean reserve);

    /**
     * List body, so one request carries several comments.
     */
    @POST("reserves/comment/client")
    Call<okhttp3.ResponseBody> postComment(@Body List<Comment> commentList);

    /**
     * Same shape as getCommentListForBBC, keyed by reserveId in the path.
     */
    @GET("reserves/comment/client/{reserveId}/listType/{listType}")
    Call<MaxResponse<Comment>> getCommentList(@Path("reserveId") String reserveId,
                                              @Path("listType") int listType,
                                              @Query(encoded = true, value = "where") String whereArgs,
                                              @Query("skip") int skip, @Query("limit") int limit,
                                              @Query("order") String order);

    /**
     * Without the listType literal, the segment after the reserve id is the numeric type itself.
     */
    @GET("reserves/comment/client/{reserveId}/{type}")
    Call<okhttp3.ResponseBody> getCommentNum(@Path("reserveId") String reserveId,
                                             @Path("type") int type);

    /**
     * Ints for skip and limit are always sent, while whereArgs must already be percent-encoded.
     */
    @GET("reserves/order/client/servers/{reserveId}")
    Call<MaxResponse<Waiter>> getWaiterList(@Path("reserveId") String reserveId, @Query("skip") int skip,
                                            @Query("limit") int limit,
                                            @Query(encoded = true, value = "where") String whereArgs,
                                            @Query("order") String orderArgs);

    /**
     * Sends a single WaiterAndReserveComment body to the non-mall orderComment route.
     */
    @POST("reserves/comment/client/orderComment")
    Call<okhttp3.ResponseBody> postWaiterAndComment(@Body WaiterAndReserveComment waiterComment);

    /**
     * The non-mall path has client before refresh, unlike updateMallCustomAttr.
     */
    @PUT("reserves/order/client/refresh/selfDefined")
    Call<okhttp3.ResponseBody> updateCustomAttr(@Body ReserveCustomUpdate customUpdate);

    /**
     * Takes a where filter but no mallId, the reverse of getMallReserveVoucherList.
     */
    @GET("voucher/findVoucherOfReserveAndMemberId")
    Call<MaxResponse<Voucher>> getReserveVoucherList(@Query("reserveId") String reserveId, @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query(encoded = true, value = "where") String whereArgs,
                                                     @Query("order") String order);

    /**
     * Raw RequestBody sent as built by the caller, as in the mall variant.
     */
    @POST("voucher/findMemberVoucherForPayOfReserve")
    Call<MaxResponse<MemberVoucher>> getReserveUseableVoucher(@Body RequestBody requestBody);

    /**
     * Posts a raw RequestBody to voucher/getVoucher and returns an unparsed body that the caller
     * must close.
     */
    @POST("voucher/getVoucher")
    Call<okhttp3.ResponseBody> receiveVoucher(@Body RequestBody requestBody);

    /**
     * Unlike the other order routes, this path starts with reserveServer and ends in coordination;
     * the raw body is left for the caller to parse and close.
     */
    @GET("reserveServer/{orderId}/coordination")
    Call<okhttp3.ResponseBody> getReserveOrderWaiterLocation(@Path("orderId") String orderId);

    //--------------reserve order end-----------

}

/*
 * Declares the Retrofit endpoints used by the common module. Each abstract method describes one
 * HTTP request relative to the base URL of the Retrofit instance that implements it, and returns a
 * Call that sends nothing until it is executed or enqueued. Typed results are converted from the
 * body by that instance's converter, while ResponseBody results leave parsing to the caller. Paged
 * lists share skip, limit and order query parameters, and many filters travel as a where string.
 * The interface holds no state, and any of its Calls can be enqueued with a Callback built by
 * ResponseHandler.createCallback.
 */
package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ExpressDetail;
import com.ixdelin.mobile.module.common.models.FirstCategory;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.HPVisualConfig;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.Integral;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.models.ShoppingCardUseRecord;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.models.ThridPayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CommonApi {

    @GET
    Call<ResponseBody> downLoadImage(@Url String url);

    /**
     * OPERATION OF Cms
     */
    @GET("cms/{cmsId}")
    Call<Cms> getCms(@Path("cmsId") String cmsId);

    /**
     * OPERATION OF Setting
     */
    @GET("settings/domain")
    Call<Domain> getDomain();

    @GET("config/advanced/copyright")
    Call<Copyright> getCopyright();

    /**
     * HPVisualConfig
     */
    @GET("visualManagement")
    Call<HPVisualConfig> getHPVisualConfig();

    /**
     * Because path values are encoded, a slash inside filename is sent as %2F and stays within one
     * path segment; the body is uploaded as raw bytes.
     */
    @PUT("qiniu/files/{filename}")
    @Headers("Content-type: application/octet-stream")
    Call<ResponseBody> uploadFile(@Path("filename") String filename, @Body RequestBody file);

    /**
     * uploadIcon, uploadBackground and uploadVideo take no name, so each call targets the same
     * fixed path and differs from the others only in declared content type.
     */
    @PUT("qiniu/files/icon.png")
    @Headers("Content-type: image/png")
    Call<ResponseBody> uploadIcon(@Body RequestBody file);

    @PUT("qiniu/files/background.png")
    @Headers("Content-type: image/png")
    Call<ResponseBody> uploadBackground(@Body RequestBody file);

    @PUT("qiniu/files/video.mp4")
    @Headers("Content-type: video/mp4")
    Call<ResponseBody> uploadVideo(@Body RequestBody file);

    /**
     * Category API
     */
    @GET("category/simplifyClient")
    Call<MaxResponse<FirstCategory>> getB2CCategoryList(@Query("skip") int skip,
                                                        @Query("limit") int limit,
                                                        @Query("order") String order,
                                                        @Query(value = "where", encoded = true) String where);

    /**
     * The id is a String here, while getCategoryById below takes an int that Retrofit writes into
     * the path as its decimal text.
     */
    @GET("category/client/simple/{id}")
    Call<SecondCategory> getSimpleCategoryInfo(@Path("id") String id);

    @GET("category/{id}")
    Call<Category> getCategoryById(@Path("id") int id);

    @GET("mallCategory/simplify/{id}")
    Call<Category> getB2B2CCategoryById(@Path("id") int id);

    /**
     * encoded = true sends where exactly as given, so the caller must URL-encode it first; a raw &
     * inside it would be read as the start of a new query parameter. The same holds for every
     * where parameter below.
     */
    @GET("mallPlatformCategory/simplify")
    Call<MaxResponse<FirstCategory>> getBBCCategoryList(@Query("skip") int skip,
                                                        @Query("limit") int limit,
                                                        @Query("order") String order,
                                                        @Query(value = "where", encoded = true) String where);

    /**
     * Retrofit leaves out query parameters whose value is null, so a null zoneCodeId yields a URL
     * with no zoneCodeId at all.
     */
    @GET("mallPlatformCategory/client/simple/{id}")
    Call<SecondCategory> getBBCSimpleCategoryInfo(@Path("id") String id, @Query("zoneCodeId") String zoneCodeId);

    @GET("mallPlatformCategory/client/{id}")
    Call<Category> getBBCPlatCategoryById(@Path("id") int id, @Query("zoneCodeId") String zoneCodeId);

    /**
     * Full and simple reserve category lookups take the same id and both return ReserveCategory,
     * differing only in the path.
     */
    @GET("mall/platform/reserves/category/client/{id}")
    Call<ReserveCategory> getReserveCategory(@Path("id") String id);

    @GET("mall/platform/reserves/category/client/simple/{id}")
    Call<ReserveCategory> getReserveCategorySimple(@Path("id") String id);

    /**
     * getBCSettings and getBBCSettings share a return type and differ only in the module key at
     * the end of the path.
     */
    @GET("settings/module/client/b2c_product_category")
    Call<BCAndBBCSetting> getBCSettings();

    @GET("settings/module/client/bbc_product_category")
    Call<BCAndBBCSetting> getBBCSettings();

    @GET("settings/module/client/bbc_platform_category")
    Call<BBCSetting> getBBCPlatformSettings();

    /**
     * The zone variant puts zoneCodeId into the path; getHPVisualConfigBBC asks for the
     * platform-wide config without a zone.
     */
    @GET("zoneVisualManagement/{zoneCodeId}")
    Call<HPVisualConfigBBC> getZoneHPVisualConfigBBC(@Path("zoneCodeId") String zoneCodeId);

    @GET("platformVisualManagement")
    Call<HPVisualConfigBBC> getHPVisualConfigBBC();

    /**
     * User API
     */
    @GET("mems/{memberId}")
    Call<ResponseBody> getUser(@Path("memberId") String id);

    /**
     * The RequestBody is built by the caller, so its media type and encoding come from that
     * object.
     */
    @PUT("mems/{memberId}")
    Call<ResponseBody> updateUser(@Path("memberId") String id, @Body RequestBody requestBody);

    /**
     * Only memberId is sent; the POST carries no payload.
     */
    @POST("mems/{memberId}/sign")
    Call<ResponseBody> sign(@Path("memberId") String id);

    @GET("integralProduct")
    Call<MaxResponse<BuyBalance>> getBuyBalanceItems(@Query("chargeType") int type);

    @POST("mems/{memberId}/checkSign")
    Call<ResponseBody> getCheckSign(@Path("memberId") String id);

    @POST("mems/{memberId}/addresses")
    Call<ResponseBody> postAddress(@Path("memberId") String id, @Body RequestBody requestBody);

    /**
     * With a null mallId this overload builds the same URL as the two-argument form below, since
     * null query values are dropped.
     */
    @GET("mems/{id}/addresses/{addrId}")
    Call<Address> getAddress(@Path("id") String id, @Path("addrId") String addrId, @Query("mallId") String mallId);

    @GET("mems/{id}/addresses/{addrId}")
    Call<Address> getAddress(@Path("id") String id, @Path("addrId") String addrId);

    @PUT("mems/{memberId}/addresses/{addressId}")
    Call<ResponseBody> updateAddress(@Path("memberId") String id, @Path("addressId") String addrId, @Body RequestBody requestBody);

    @DELETE("mems/{memberId}/addresses/{addressId}")
    Call<ResponseBody> deleteAddress(@Path("memberId") String memberId, @Path("addressId") String addressId);

    /**
     * The second overload adds mallId ahead of the paging parameters; passing null makes it
     * equivalent to this one.
     */
    @GET("mems/{memberId}/addresses")
    Call<AddressList> getAddressList(@Path("memberId") String id, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("mems/{memberId}/addresses")
    Call<AddressList> getAddressList(@Path("memberId") String id, @Query("mallId") String mallId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Both resolve endpoints return a parsed Address from a caller-built body, one posted as text
     * to resolve and one as a location to match.
     */
    @POST("mems/resolveAddress")
    Call<Address> getAddressByString(@Body RequestBody requestBody);

    @POST("mems/checkMatchLocation")
    Call<Address> getAddressByLocation(@Body RequestBody requestBody);

    /**
     * The district data comes back as a raw body, so the caller parses the JSON itself.
     */
    @GET("tool/district/{id}")
    Call<ResponseBody> getAddressJson(@Path("id") int id);

    @GET("tool/updateTime")
    Call<ResponseBody> getAddressUpdateTime();

    @GET("apps/custom/openingAdvertise")
    Call<AdvConfig> getAdvConfig();

    @GET("settings/getIntegralBalance")
    Call<Integral> getIntegral();

    /**
     * requestType is a plain int query value, always sent because a primitive can never be null.
     */
    @GET("giftCard/list/client")
    Call<MaxResponse<ShoppingCard>> getShoppingCardList(@Query("skip") int skip,
                                                        @Query("limit") int limit,
                                                        @Query("order") String order,
                                                        @Query("requestType") int requestType,
                                                        @Query(value = "where", encoded = true) String where);

    /**
     * cardId is a long, unlike the int and String ids elsewhere, and is written into the path as
     * its decimal text.
     */
    @GET("giftCard/usingRecord/{cardId}/client")
    Call<MaxResponse<ShoppingCardUseRecord>> getShoppingCardUseRecordList(@Path("cardId") long cardId,
                                                                          @Query("skip") int skip,
                                                                          @Query("limit") int limit,
                                                                          @Query("order") String order);

    /**
     * available is sent as the text true or false. giftCardIds is a single query value, so several
     * ids must already be joined into one string by the caller.
     */
    @GET("giftCard/client")
    Call<MaxResponse<ShoppingCard>> getSelectShoppingCardList(@Query("skip") int skip,
                                                              @Query("limit") int limit,
                                                              @Query("order") String order,
                                                              @Query("available") boolean available,
                                                              @Query("orderType") int orderType,
                                                              @Query("mallId") String mallId,
                                                              @Query("giftCardIds") String giftCardIds);

    @GET("giftCard/explain")
    Call<ResponseBody> getShoppingCardExplain();

    /**
     * Binding a card is a PUT whose response is parsed as the bound ShoppingCard.
     */
    @PUT("giftCard/building/client")
    Call<ShoppingCard> bindNewShoppingCard(@Body RequestBody requestBody);

    @GET("apps/custom/law/{appId}")
    Call<ResponseBody> getStatement(@Path("appId") String appId);

    /**
     * Single level lookup uses the client path, while the two list methods below use the bare
     * levels path.
     */
    @GET("levels/client/{id}")
    Call<MemberLevel> getMemberLevelById(@Path("id") int id);

    /**
     * Unlike the other paged calls, the positional order here is limit, order, skip, so a caller
     * writing (0, order, 20, where) asks for limit=0 and skip=20.
     */
    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelList(@Query("limit") int limit,
                                                      @Query("order") String order,
                                                      @Query("skip") int skip,
                                                      @Query(value = "where", encoded = true) String where);

    /**
     * Builds the same request as getMemberLevelList for the same arguments.
     */
    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelListAll(@Query("limit") int limit,
                                                         @Query("order") String order,
                                                         @Query("skip") int skip,
                                                         @Query(value = "where", encoded = true) String where);

    /**
     * Each map entry becomes one query parameter written unencoded via toString; Retrofit rejects
     * a null key or value with an IllegalArgumentException.
     */
    @GET("levels/getExclusiveGoodsByLevelId/{levelId}")
    Call<MaxResponse<Product>> getExclusiveGoodsByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> options);

    /**
     * The vouchers arrive as a plain List rather than wrapped in MaxResponse, unlike the two goods
     * endpoints beside it.
     */
    @GET("levels/getExclusiveVoucherByLevelId/{levelId}")
    Call<List<MemberVoucher>> getExclusiveVoucherByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> options);

    @GET("levels/getBargainGoodsByLevelId/{levelId}")
    Call<MaxResponse<Product>> getBargainGoodsByLevelId(@Path("levelId") int levelId, @QueryMap(encoded = true) Map<String, Object> options);

    /**
     * The result type is ArrayList, so the converter must produce that concrete type.
     */
    @GET("tool/getSMS")
    Call<ArrayList<CountryArea>> getSMSArea(@Query("language") String language);

    @GET("sms/5")
    Call<ResponseBody> getSMSSetting();

    /**
     * Mall-scoped presell rules take a mallId path segment; getPresellLaw below has none.
     */
    @GET("mall/product/marketing/presell/getLaw/{mallId}")
    Call<ResponseBody> getMallPresellLaw(@Path("mallId") String mallId);

    @GET("product/marketing/presell/getLaw")
    Call<ResponseBody> getPresellLaw();

    /**
     * The Java parameter orderId supplies the {billNum} path segment.
     */
    @POST("new/mall/orders/community/chargedOff/{billNum}")
    Call<ResponseBody> checkOffCommunityOrder(@Path("billNum") String orderId);

    /**
     * skipNo and perPageSize are sent as skip and limit, and orderType selects the path.
     */
    @GET("allOrders/{orderType}/chargeOffList")
    Call<MaxResponse<ProductCheckDetail>> getProductCheckList(@Path("orderType") int orderType,
                                                              @Query("skip") int skipNo,
                                                              @Query("limit") int perPageSize,
                                                              @Query("order") String order,
                                                              @Query(value = "where", encoded = true) String where);
    /**
     * The desk info is read first; the three POST methods below each send the same
     * CashierCreateRequest object, serialized by the converter, and return CashierCreateInfo.
     */
    @GET("cashier/desk")
    Call<CashierDeskResponse> getCashierDeskInfo();

    @POST("cashier")
    Call<CashierCreateInfo> postCashierOrder(@Body CashierCreateRequest request);

    @POST("mall/cashier/order")
    Call<CashierCreateInfo> postMallCashierOrder(@Body CashierCreateRequest request);

    @POST("payComponent/client")
    Call<CashierCreateInfo> postPayOrder(@Body CashierCreateRequest request);

    /**
     * The three-argument overloads add a logisticsId segment to narrow the result to one shipment;
     * the mall paths insert a mall segment between memId and orderId.
     */
    @GET("logistics/{memId}/mall/{orderId}")
    Call<ExpressDetail> getBBCExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId);

    @GET("logistics/{memId}/mall/{orderId}/{logisticsId}")
    Call<ExpressDetail> getBBCExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId, @Path("logisticsId") String logisticsId);

    @GET("logistics/{memId}/{orderId}")
    Call<ExpressDetail> getExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId);

    @GET("logistics/{memId}/{orderId}/{logisticsId}")
    Call<ExpressDetail> getExpressDetail(@Path("memId") String memId, @Path("orderId") String orderId, @Path("logisticsId") String logisticsId);

    /**
     * commentCount and replyCount are ints and are therefore always sent, even when zero.
     */
    @GET("feed/post/{objectId}")
    Call<ResponseBody> getFeedPostDetail(@Path("objectId") String  objectId,@Query("commentCount")int commentCount,@Query("replyCount")int replyCount);

    @GET("post/board/{boardId}")
    Call<ResponseBody> getBoardById(@Path("boardId") String boardId);

    /**
     * The attribute configuration is returned as a bare List with no paging wrapper.
     */
    @GET("settings/mems/config")
    Call<List<AccountCustomAttr>> getAccountCustomAttr();

    /**
     * platform is a path segment, so its value selects which version record is fetched.
     */
    @GET("apps/{platform}/getLastVersion")
    Call<AppUpdateBean> getAppLastVersion(@Path("platform") String platform);

    @GET("malls/multi/category/{objectId}/client")
    Call<CommonCategoryMongo> getSimpleMongoCategoryInfo(@Path("objectId") String objectId);

    /**
     * Only paging and order are sent; tag groups take no where filter.
     */
    @GET("product/tagGroup/allGroup")
    Call<MaxResponse<TagGroup>> getTagGroupList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("mallProducts/simplify/client")
    Call<MaxResponse<Product>> getSimpleProducts(@Query(value = "where", encoded = true) String where);

    @GET("mems/{id}/integralAndProportion")
    Call<ResponseBody> getIntegralAndSetting(@Path("id") String userId);

    @GET("voucher/popup/config/client")
    Call<HomeVoucherResponse> getPopupVouchers();

    /**
     * The B2C voucher is claimed with a POST to voucher, the mall voucher with the same body shape
     * to mallVoucher.
     */
    @POST("voucher/getVoucher")
    Call<ResponseBody> receiveVoucher(@Body RequestBody requestBody);

    @POST("mallVoucher/getVoucher")
    Call<ResponseBody> receiveVoucherBBC(@Body RequestBody requestBody);

    /**
     * The plain exchange sends the code inside a POST body, while voucherExchangeBBC puts it into
     * the URL path of a PUT, where Retrofit encodes it.
     */
    @POST("exchangeCode/exchange")
    Call<ResponseBody> voucherExchange(@Body RequestBody requestBody);

    @PUT("mall/exchange/code/exchange/{code}")
    Call<ResponseBody> voucherExchangeBBC(@Path("code") String code);

    /**
     * The Java parameter pickUpcoe supplies the {pickUpCode} path segment.
     */
    @POST("new/mall/orders/community/chargedOffOrderByPickUpCode/{pickUpCode}")
    Call<ResponseBody> offOrderByPickUpcode(@Path("pickUpCode") String pickUpcoe);

    @PUT("post/board/attention/{boardId}")
    Call<ResponseBody> attention(@Path("boardId") String boardId);

    /**
     * The caller builds the body carrying the login token.
     */
    @POST("mems/oneKeyLoginOrRegister")
    Call<ResponseBody> loginWithAliToken(@Body RequestBody requestBody);

    @POST("mems/purchaseLevel")
    Call<MemberLevelBuy> createMemberLevelBuyOrder(@Body RequestBody requestBody);

    @POST("sweepstakes/getOpportunity/client")
    Call<Prize> checkPrize(@Body RequestBody requestBody);

    @GET("live/gift")
    Call<MaxResponse<Gift>> getGiftInfo(@Query(value = "where", encoded = true) String where, @Query("order") String order);

    @POST("mems/autoGet")
    Call<AutoGet> autoGet();

    /**
     * userId goes into the path, and where, skip and limit page the result, which comes back as a
     * raw body.
     */
    @GET("mems/{userId}/queryForOther")
    Call<ResponseBody> queryMember(@Path("userId") String userId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit);

    @GET("offline/message/queryNoReadCount")
    Call<ResponseBody> getOfflineMessageCount();

    @GET("maxpay/channel/thirdparty")
    @Headers("Content-type:application/json; charset=UTF-8")
    Call<ThridPayList> getThridPay();

}

/*
 * Declares the HTTP endpoints the app uses for catalog, shop, reserve, delivery, order, voucher,
 * favorite, comment and cashier data, as a Retrofit service interface. A Retrofit instance built
 * elsewhere turns it into an implementation; each method only builds a Call, and nothing is sent
 * until the caller runs execute or enqueue on that Call. Paths are relative and resolve against
 * that instance's base URL. Bodies and replies other than RequestBody and ResponseBody go through
 * that instance's converter. The methods share no state and need no call order, and several of
 * them hit the same URL and differ only in the parameters sent or in the type the reply is parsed
 * into.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.CommunityTeamOrder;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.HomeArea;
import com.ixdelin.mobile.module.business.models.KnowledgeOrder;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.MallCommentPost;
import com.ixdelin.mobile.module.business.models.MyBought;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.business.models.ProductTag;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.RegionOrder;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.models.SearchHotKey;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.ShopBanner;
import com.ixdelin.mobile.module.common.models.ShopCategory;
import com.ixdelin.mobile.module.business.models.ShopGetTimeBase;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCustomData;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.PromotionResult;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import retrofit2.http.QueryMap;

/**
 * Every where-style filter here is declared encoded, except the one in getShopFirstCategory.
 * Retrofit appends an encoded filter's text as given, so the caller must percent-encode it first.
 * A String query value of null makes Retrofit leave that key out, while int, long, double and
 * boolean parameters are always sent. A null Path value makes Retrofit throw when the call is
 * built.
 */
public interface ProductApi {

    /**
     * Pages through product tags; with skip 20 and limit 10 the URL ends in ?skip=20&limit=10,
     * keys in parameter order.
     */
    @GET("products/tags")
    Call<MaxResponse<ProductTag>> getProductTag(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * Takes no parameters, and the reply is parsed straight into a single SearchHotKey object.
     */
    @GET("products/hot/words")
    Call<SearchHotKey> getProductsHotTag();

    /**
     * The areaName path value is URL-encoded by Retrofit, and latitude and longitude are Strings
     * here, so null drops them from the query.
     */
    @GET("mall/homePage/client/findHomeAreaAndProductByHomeArea/{areaName}")
    Call<ProductArea> getProductArea(@Path("areaName") String areaName, @Query("zoneCodeId") String zoneCodeId, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query(value = "where", encoded = true) String where, @Query("productSkip") int productSkip, @Query("productLimit") int productLimit);

    /**
     * Same URL as getProductArea, but only productLimit and order are sent and the reply is parsed
     * as Area instead of ProductArea.
     */
    @GET("mall/homePage/client/findHomeAreaAndProductByHomeArea/{areaName}")
    Call<Area> getPromotionArea(@Path("areaName") String areaName, @Query("productLimit") int productLimit, @Query("order") String orderBy);

    /**
     * The double coordinates are written with Double.toString, so 30.5 becomes latitude=30.5.
     */
    @GET("mall/nearby")
    Call<MaxResponse<BusinessShop>> getNearbyShop(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Sends only the encoded filter and needLatLng, leaving paging to the server's defaults.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductList(@Query(value = "where", encoded = true) String where, @Query("needLatLng") boolean needLatLng);

    /**
     * Overload of the same URL that adds coordinates, paging and sort order; Java picks it by the
     * double-first parameter list.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductList(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * A single product by id, parsed as Product rather than the MaxResponse list wrapper.
     */
    @GET("mallProducts/client/{productId}")
    Call<Product> getProduct(@Path("productId") String productId);

    /**
     * Fixed hot-products list with no filter or paging parameters.
     */
    @GET("mallProducts/hot/client")
    Call<MaxResponse<Product>> getHotProducts();

    /**
     * One shop by id, parsed directly as BusinessShop.
     */
    @GET("mall/client/{shopId}")
    Call<BusinessShop> getBusinessShop(@Path("shopId") String shopId);

    /**
     * The path ends in the literal segment home_mall, so it cannot be varied by the caller.
     */
    @GET("mall/homePage/client/index/home_mall")
    Call<MallArea> getShopArea(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * The index is fixed at 6 in the path; this is the same URL getReserveAreaByIndex builds for
     * index 6, plus coordinates.
     */
    @GET("mall/reserves/homePage/client/index/6")
    Call<ReserveArea> getReserveShopArea(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Coordinates go under the short keys la and lo here, not latitude and longitude.
     */
    @GET("mall/reserves/recommend/client/index/{index}")
    Call<ReserveArea> getReserveAreaByRecommend(@Path("index") int index, @Query("zoneCodeId") String zoneCodeId, @Query("skip") int skip, @Query("limit") int limit, @Query("la") double latitude, @Query("lo") double longitude);

    /**
     * Also uses la and lo for the position, and returns ReserveItem rows in a MaxResponse.
     */
    @GET("mall/reserves/client")
    Call<MaxResponse<ReserveItem>> getReservesByTag(@Query("zoneCodeId") String zoneCodeId, @Query("skip") int skip, @Query("limit") int limit, @Query("la") double latitude, @Query("lo") double longitude, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * The int index is written into the path with its decimal text, so 6 gives index/6.
     */
    @GET("mall/reserves/homePage/client/index/{index}")
    Call<ReserveArea> getReserveAreaByIndex(@Path("index") int index, @Query("zoneCodeId") String zoneCodeId, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Same URL as getReserveAreaByIndex, without paging, but the reply is parsed as a JSON array
     * of ReserveArea.
     */
    @GET("mall/reserves/homePage/client/index/{index}")
    Call<List<ReserveArea>> getHomePageReserveAreaList(@Path("index") int index, @Query("zoneCodeId") String zoneCodeId);

    /**
     * The id argument fills the objectId path segment.
     */
    @GET("mallDeliveryPoint/client/{objectId}")
    Call<DeliveryPoint> getDeliveryPointDetailById(@Path("objectId") String id);

    /**
     * The stringBuilder argument is sent as the encoded where filter, after addressId.
     */
    @GET("mallDeliveryPoint/client")
    Call<MaxResponse<DeliveryPoint>> getDeliveryPointList(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("addressId") String addressId, @Query(value = "where", encoded = true) String stringBuilder);

    /**
     * The RequestBody is sent as built by the caller, with its own content type, and the raw reply
     * is returned.
     */
    @POST("mems/sendSms")
    Call<ResponseBody> sendSms(@Body RequestBody bodyMap);

    /**
     * Same URL as getMallsByDistance but without an order parameter.
     */
    @GET("mall/findForHomeByDistance")
    Call<MaxResponse<BusinessShop>> getShopListByDistance(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where);

    /**
     * Identical to getShopListByDistance except that it also sends order.
     */
    @GET("mall/findForHomeByDistance")
    Call<MaxResponse<BusinessShop>> getMallsByDistance(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Sends a limit without skip, so each call asks for the first page only.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductListForRefresh(@Query(value = "where", encoded = true) String where, @Query("limit") int limit, @Query("needLatLng") boolean needLatLng);

    /**
     * Filter, paging and order, with no coordinates.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> getProductListForSerialNum(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * getMallsByPopular builds exactly the same request from the same parameters.
     */
    @GET("mall/findForHomeByPopular")
    Call<MaxResponse<BusinessShop>> getShopListByPopular(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Parameter for parameter the same request as getShopListByPopular.
     */
    @GET("mall/findForHomeByPopular")
    Call<MaxResponse<BusinessShop>> getMallsByPopular(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Same parameter set as the popular and distance shop lists, on the mallNearList path.
     */
    @GET("mall/mallNearList")
    Call<MaxResponse<BusinessShop>> getShopNearList(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Shop search on mall/client, the same base path getBusinessShop extends with a shop id.
     */
    @GET("mall/client")
    Call<MaxResponse<BusinessShop>> searchShopList(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Same URL and query keys as the six-argument getProductList overload.
     */
    @GET("mallProducts/client")
    Call<MaxResponse<Product>> searchProductList(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * The mallId fills the path and no query is sent.
     */
    @GET("mallCategory/{mallId}/client")
    Call<MaxResponse<ProductType>> getProductTypes(@Path("mallId") String mallId);

    /**
     * Secondary categories under one type, with order sent before the encoded filter.
     */
    @GET("mallCategory/{typeId}/secondary")
    Call<MaxResponse<ProductType>> getProductTypesByTypeId(@Path("typeId") String typeId, @Query("order") String orderBy, @Query(value = "where", encoded = true) String where);

    /**
     * countVoucher is a primitive boolean, so true or false is always sent.
     */
    @GET("mallCategory/platform")
    Call<MaxResponse<ProductType>> getPlatCategoryList(@Query("skip") int skip, @Query("limit") int limit, @Query("countVoucher") boolean countVoucher, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * The int id is written into the path and productNum is always sent, even when zero.
     */
    @GET("mallCategory/platform/{id}/secondary")
    Call<MaxResponse<SecondCategory>> getPlatSecondCategoryList(@Path("id") int id, @Query("zoneCodeId") String zoneCodeId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("productNum") int productNum, @Query("order") String orderBy);

    /**
     * Platform-category products; tagNames is a String, so null leaves it out.
     */
    @GET("mallCategory/platform/{categoryId}/simpleProducts/client")
    Call<MaxResponse<Product>> getPlatProductListByCategoryId(@Path("categoryId") int categoryId, @Query("tagNames") String tagNames, @Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * The mall-category twin of getPlatProductListByCategoryId, adding needGroupProduct.
     */
    @GET("mallCategory/mall/{categoryId}/simpleProducts/client")
    Call<MaxResponse<Product>> getProductListByCategoryId(@Path("categoryId") int categoryId, @Query("tagNames") String tagNames, @Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy, @Query("needGroupProduct") boolean needGroupProduct);

    /**
     * The path placeholder is spelled catagoryId and matches the Path annotation, so the value is
     * substituted.
     */
    @GET("mallPlatformCategory/platform/client/simple/{catagoryId}")
    Call<SecondCategory> getSecondaryAndThird(@Path("catagoryId") String catagoryId, @Query("zoneCodeId") String zoneCodeId);

    /**
     * Freight template parsed into MallScopeBase.
     */
    @GET("mall/self/freight/template/{freightId}")
    Call<MallScopeBase> getMallFreight(@Path("freightId") String freightId);

    /**
     * Same URL as getMallScope, parsed into the MallScopeBase type.
     */
    @GET("mall/scope/{mallId}")
    Call<MallScopeBase> getMallScopeBase(@Path("mallId") String mallId);

    /**
     * Same URL as getMallScopeBase, parsed into MallScope.
     */
    @GET("mall/scope/{mallId}")
    Call<MallScope> getMallScope(@Path("mallId") String mallId);

    /**
     * Uses la and lo for the position and zoneCode, not zoneCodeId.
     */
    @GET("mall/areaManage/client")
    Call<MaxResponse<GeoArea>> getGeoAreaList(@Query("la") double latitude, @Query("lo") double longitude, @Query("zoneCode") String zoneCode, @Query(value = "where", encoded = true) String where);

    /**
     * Single-area version of getGeoAreaList, without a filter.
     */
    @GET("mall/areaManage/client/getOne")
    Call<GeoArea> getGeoArea(@Query("la") double latitude, @Query("lo") double longitude, @Query("zoneCode") String zoneCode);

    /**
     * getFirstAndSecondaryCategoryList2 sends the same parameters to the client2 path instead.
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client")
    Call<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList(@Path("mallId") String mallId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Differs from getFirstAndSecondaryCategoryList only in the last path segment.
     */
    @GET("mallCategory/findParentAndSecondary/{mallId}/client2")
    Call<MaxResponse<ProductType>> getFirstAndSecondaryCategoryList2(@Path("mallId") String mallId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * The freightId argument fills the objectId segment.
     */
    @GET("mall/freight/template/{objectId}")
    Call<Freight> getFreightTemplate(@Path("objectId") String freightId);

    /**
     * Reply is a bare JSON array of Promotion, not a MaxResponse.
     */
    @GET("mall/product/marketing/promotionItem/{productId}/client")
    Call<List<Promotion>> getPromotionByProductId(@Path("productId") String productId);

    /**
     * The caller builds the cart payload as a RequestBody, and the reply is a list of MallActive.
     */
    @POST("mall/product/marketing/promotionItem/client/forShopCart")
    Call<List<MallActive>> getPromotionsForCart(@Body RequestBody body);

    /**
     * Each map entry becomes a query pair from its toString, unencoded; Retrofit rejects a null
     * key or value in the map.
     */
    @GET("mallProducts/findMemberPriceListByProductId/{productId}")
    Call<MaxResponse<MemberLevel>> getMemberPriceListByProductId(@Path("productId") String productId, @QueryMap(encoded = true) Map<String, Object> map);

    /**
     * POST with a caller-built body, although the reply is a paged MaxResponse.
     */
    @POST("mallVoucher/findMemberVoucherForPay")
    Call<MaxResponse<MemberVoucher>> getVoucherListForPay(@Body RequestBody body);

    /**
     * One ShopActiveContent per mall id.
     */
    @GET("mall/marketing/client/{mallId}")
    Call<ShopActiveContent> getShopActiveContent(@Path("mallId") String mallId);

    /**
     * No parameters; the reply is a bare list.
     */
    @GET("mall/quick/getQuick")
    Call<List<Quick>> getQuickList();

    /**
     * Filter is the only parameter, and the reply is a bare list of NewBanner.
     */
    @GET("mall/banner/client")
    Call<List<NewBanner>> getBannerList(@Query(value = "where", encoded = true) String where);

    /**
     * Catalog id in the path, and the reply is a bare list of NewBanner.
     */
    @GET("mall/banner/catalog/client/{catalogId}")
    Call<List<NewBanner>> getCatalogBannerList(@Path("catalogId") String catalogId);

    /**
     * Paged, filtered and ordered list of every category.
     */
    @GET("mallCategory/client/all")
    Call<MaxResponse<ProductType>> getAllCategoryList(@Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Same query shape as getAllCategoryList on the style-4 path.
     */
    @GET("mallPlatformCategory/getPlatformCategoryStyle4NewClient")
    Call<MaxResponse<ProductType>> getCategoryStyle4List(@Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * showFixedAdv is a primitive boolean, so it is always sent.
     */
    @GET("mall/homePage/client/index")
    Call<HomeArea> getProductHomeArea(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("showFixedAdv") boolean showFixedAdv);

    /**
     * Coordinates are Strings, so null omits them.
     */
    @GET("mall/homePage/client/labelsArea/product")
    Call<LabelArea> getProductBrandArea(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * Products under one label area, paged and filtered.
     */
    @GET("mall/homePage/client/labelsArea/product/{objectId}")
    Call<MaxResponse<Product>> getBrandProductList(@Path("objectId") String objectId, @Query("zoneCodeId") String zoneCodeId, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Brand without a zone; getBrandZone adds zoneCodeId on the zone sub-path.
     */
    @GET("mall/homePage/client/labelsArea/{objectId}")
    Call<Brand> getBrand(@Path("objectId") String objectId, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * Same as getBrand with a zone segment and zoneCodeId added.
     */
    @GET("mall/homePage/client/labelsArea/{objectId}/zone")
    Call<Brand> getBrandZone(@Path("objectId") String objectId, @Query("zoneCodeId") String zoneCodeId, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * The sort parameter here is named order in Java as well as in the query.
     */
    @GET("mall/homePage/banner/client")
    Call<MaxResponse<ShopBanner>> getShopBanner(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Both id and the long start are written into the path, so start 0 yields
     * .../findProductMore/{id}/0.
     */
    @GET("mallProduct/platformPanicPeriod/findProductMore/{id}/{start}")
    Call<MaxResponse<Product>> getPanicPeriodProductList(@Path("id") int id, @Path("start") long start, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Panic periods, paged and sorted.
     */
    @GET("mallProduct/panicPeriod/findForClient")
    Call<MaxResponse<PanicPeriod>> getPanicPeriodList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Group rule for one product id.
     */
    @GET("mall/products/group/{productId}/rule")
    Call<GroupRule> getGroupRule(@Path("productId") String productId);

    /**
     * DELETE with no body, and the raw reply is returned.
     */
    @DELETE("mems/{memid}/favor/{selfId}")
    Call<ResponseBody> deleteFavor(@Path("memid") String id, @Path("selfId") String selfId);

    /**
     * The encoded where is appended after the member path.
     */
    @GET("mems/{memid}/favor")
    Call<FavorList> getFavors(@Path("memid") String id, @Query(value = "where", encoded = true) String where);

    /**
     * The body parameter comes before the path parameter; Retrofit matches by annotation, not
     * position.
     */
    @POST("mems/{memid}/favor")
    Call<FavorAddResponse> addFavor(@Body FavorPost favor, @Path("memid") String id);

    /**
     * Batch form of addFavor; the list is serialized as a JSON array by the converter.
     */
    @POST("mems/{memid}/favor/batch")
    Call<FavorAddResponse> addFavors(@Body List<FavorPost> favors, @Path("memid") String id);

    /**
     * Overloaded with the list version, but this one posts to orderComment, not comment.
     */
    @POST("mallProducts/orderComment")
    Call<ResponseBody> postComment(@Body MallCommentPost comment);

    /**
     * Posts a list of Comment to a different path than the single MallCommentPost overload.
     */
    @POST("mallProducts/comment")
    Call<ResponseBody> postComment(@Body List<Comment> comments);

    /**
     * Caller-built body, and the raw reply is returned.
     */
    @POST("mems/{memberId}/verifyAnonymous")
    Call<ResponseBody> verifyAnonymous(@Path("memberId") String memberId,  @Body RequestBody body);

    /**
     * Same URL as postKnowLedgeProductOrder; only the body type differs.
     */
    @POST("mems/{memberId}/mallOrders")
    Call<Order> postOrder(@Path("memberId") String memberId, @Body Order order);

    /**
     * Same Order body as postOrder, sent to the supply-chain path.
     */
    @POST("new/mall/orders/{memberId}/supplyChain/mallOrders")
    Call<Order> postSupplyChainOrder(@Path("memberId") String memberId, @Body Order order);

    /**
     * Sends a KnowledgeOrder to the URL postOrder uses, and the reply is still parsed as Order.
     */
    @POST("mems/{memberId}/mallOrders")
    Call<Order> postKnowLedgeProductOrder(@Path("memberId") String memberId, @Body KnowledgeOrder order);

    /**
     * One order by member and order id.
     */
    @GET("mems/{memberId}/mallOrders/{orderId}")
    Call<Order> getOrder(@Path("memberId") String memberId, @Path("orderId") String orderId);

    /**
     * Paged member order list with a filter.
     */
    @GET("mems/{memberId}/mallOrders")
    Call<MaxResponse<Order>> getOrderList(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy, @Query(value = "where", encoded = true) String where);

    /**
     * Community order detail under the new/mall/orders prefix.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders/{orderId}")
    Call<Order> getCommunityOrder(@Path("memberId") String memberId, @Path("orderId") String orderId);

    /**
     * Same query shape as getOrderList on the community path.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders")
    Call<MaxResponse<Order>> getCommunityOrderList(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy, @Query(value = "where", encoded = true) String where);

    /**
     * Rows are parsed as CommunityTeamOrder rather than Order.
     */
    @GET("new/mall/orders/{memberId}/community/mallOrders/product")
    Call<MaxResponse<CommunityTeamOrder>> getCommunityTeamOrderList(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy, @Query(value = "where", encoded = true) String where);

    /**
     * PUT with no Body parameter, so Retrofit sends an empty request body; the status int becomes
     * a path segment.
     */
    @PUT("new/mall/orders/community/{memberId}/{status}/batchUpdate")
    Call<ResponseBody> updateCommunityOrderInfo(@Path("memberId") String memberId, @Path("status") int status);

    /**
     * POST without a Body parameter, so Retrofit sends an empty body.
     */
    @POST("new/mall/orders/community/{orderId}/{status}")
    Call<ResponseBody> updateCommunityOrderStatus(@Path("orderId") String orderId, @Path("status") int status);

    /**
     * zoneCode is an int here and is always sent.
     */
    @GET("region/agent/mall/order/client")
    Call<MaxResponse<RegionOrder>> getRegionAgentOrder(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy, @Query("zoneCode") int zoneCode);

    /**
     * Trace for one order of one member.
     */
    @GET("mems/{memId}/mallOrders/trace/{orderId}")
    Call<OrderTrace> getOrderTrace(@Path("memId") String memId, @Path("orderId") String orderId);

    /**
     * Note the path reads findKnots while the method name mentions chapters.
     */
    @GET("mallProducts/knowledge/findKnots/{productId}/client")
    Call<ProductChapters> getAllKnowledgesByChapterId(@Path("productId") String productId, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Chapters with paging and an encoded filter.
     */
    @GET("mallProducts/knowledge/findChapters/{productId}/client")
    Call<ProductChapters> findChapters(@Path("productId") String productId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where);

    /**
     * Same findKnots path as getAllKnowledgesByChapterId, with a chapterId segment added.
     */
    @GET("mallProducts/knowledge/findKnots/{productId}/{chapterId}/client")
    Call<ProductChapters> findInnerChapters(@Path("productId") String productId, @Path("chapterId") String chapterId, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * One chapter by id.
     */
    @GET("mallProducts/knowledge/getChapter/{chapterId}/client")
    Call<Chapter> getChapter(@Path("chapterId") String chapterId);

    /**
     * Posts an Order to the payFinalPayment path, and the reply is parsed as Order.
     */
    @POST("mems/{memid}/mallOrders/payFinalPayment")
    Call<Order> postFinalOrder(@Path("memid") String id, @Body Order order);

    /**
     * No member id is sent; only skip and limit.
     */
    @GET("mems/findOrderForKnowledge/client")
    Call<MaxResponse<MyBought>> getMyBoughts(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * The changeAddress body is sent as built by the caller.
     */
    @PUT("mems/{memid}/mallOrders/{orderId}")
    Call<ResponseBody> updateOrder(@Path("memid") String id, @Path("orderId") String orderId, @Body RequestBody changeAddress);

    /**
     * Three path values identify the item, and the caller builds the body.
     */
    @PUT("mems/{memberId}/mallOrders/{orderId}/remarkItem/{orderItemId}")
    Call<ResponseBody> updateOrderItemRemark(@Path("memberId") String memberId, @Path("orderId") String orderId, @Path("orderItemId") String orderItemId, @Body RequestBody body);

    /**
     * Caller-built body, and the raw reply is returned.
     */
    @POST("exchangeCode/exchange")
    Call<ResponseBody> voucherExchange(@Body RequestBody map);

    /**
     * PUT with no Body parameter sends an empty body; the status int is a path segment.
     */
    @PUT("mems/{memberId}/mallOrders/{orderId}/{status}")
    Call<ResponseBody> updateOrderStatus(@Path("memberId") String memberId, @Path("orderId") String orderId, @Path("status") int status);

    /**
     * DELETE with two path values and no body.
     */
    @DELETE("mems/{memberId}/mallOrders/{orderId}")
    Call<ResponseBody> delOrder(@Path("memberId") String memberId, @Path("orderId") String orderId);

    /**
     * Group order posted under mallGroupOrders, and the reply is parsed as Order.
     */
    @POST("mems/{memberId}/mallGroupOrders")
    Call<Order> postGroupOrder(@Path("memberId") String id, @Body Order order);

    /**
     * Both ids are ints written into the path.
     */
    @GET("mallOrderGroups/{productId}/{groupId}")
    Call<GroupPurchase> getGroupPurchase(@Path("productId") int id, @Path("groupId") int groupId);

    /**
     * Same path root as getGroupPurchase, but the product id is a String and no group id is given.
     */
    @GET("mallOrderGroups/{productId}")
    Call<MaxResponse<GroupPurchase>> getGroupInfo(@Path("productId") String id, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Caller-built body, and the raw reply is returned.
     */
    @POST("mems")
    Call<ResponseBody> registerOrLogin(@Body RequestBody body);

    /**
     * Caller-built body, and the raw reply is returned.
     */
    @POST("mallProducts/panic/signUp")
    Call<ResponseBody> panicSignUp(@Body RequestBody map);

    /**
     * The raw reply is returned for the caller to read.
     */
    @GET("mallProducts/panic/isSignUp/{productId}")
    Call<ResponseBody> isPanicSignUp(@Path("productId") String productId);

    /**
     * Product id goes in the query string, not the path.
     */
    @GET("mallVoucher/findVoucherOfProductAndMemberId")
    Call<MaxResponse<Voucher>> getProductVoucherList(@Query("productId") String productId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Vouchers of one mall, paged, filtered and ordered.
     */
    @GET("mallVoucher/client/{mallId}")
    Call<MaxResponse<Voucher>> getShopVoucherList(@Path("mallId") String mallId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Category id goes in the query string.
     */
    @GET("mallVoucher/findVoucherOfPlatformCategoryAndMemberId")
    Call<MaxResponse<Voucher>> getMallVoucherListByCategory(@Query("categoryId") String categoryId, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy);

    /**
     * Query order here is where, order, skip, limit.
     */
    @GET("mallVoucher/findMallByVoucherId/{voucherId}/client")
    Call<MaxResponse<BusinessShop>> getMallByVoucherId(@Path("voucherId") String voucherId, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy, @Query("skip") int skip, @Query("limit") int limit);

    /**
     * Adds a keys query, with limit sent before skip.
     */
    @GET("mallVoucher/findProductByVoucherId/{voucherId}/client")
    Call<MaxResponse<Product>> getProductsByVoucherId(@Path("voucherId") String voucherId, @Query(value = "where", encoded = true) String where, @Query("order") String orderBy, @Query("keys") String keys, @Query("limit") int limit, @Query("skip") int skip);

    /**
     * The ids body is sent as built by the caller.
     */
    @POST("mallVoucher/getVoucher")
    Call<ResponseBody> receiveVoucher(@Body RequestBody ids);

    /**
     * The only where parameter not declared encoded, so Retrofit percent-encodes this filter
     * itself.
     */
    @GET("malls/multi/category/findParent/client")
    Call<MaxResponse<ShopCategory>> getShopFirstCategory(@Query("keys") String keys, @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query("where") String where);

    /**
     * One category by id.
     */
    @GET("mallCategoryForMall/{categoryId}/client")
    Call<ShopCategory> getShopCategoryById(@Path("categoryId") String categoryId);

    /**
     * Style-2 category data.
     */
    @GET("mall/client/style2/{categoryId}")
    Call<MaxResponse<ShopCategory>> getCategoryDataStyle2ById(@Path("categoryId") String categoryId);

    /**
     * No mall id and no coordinates, unlike getShopProductsById.
     */
    @GET("mallProducts")
    Call<MaxResponse<Product>> getShopProducts(@Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where);

    /**
     * tagNames is a String, so null omits it.
     */
    @GET("mallProducts/{mallId}/client")
    Call<MaxResponse<Product>> getShopProductsById(@Path("mallId") String mallId, @Query("tagNames") String tagNames, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    /**
     * Same as getShopProductsById without tagNames.
     */
    @GET("mallProducts/simplify/{mallId}/client")
    Call<MaxResponse<Product>> getShopSimplifyProductsById(@Path("mallId") String mallId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    /**
     * All products grouped by category for one mall.
     */
    @GET("mallCategory/products/client/{mallId}")
    Call<MaxResponse<WaimaiProductCategory>> getWaimaiAllProducts(@Path("mallId") String mallId);

    /**
     * The reply is parsed into PromotionResult, not MaxResponse.
     */
    @GET("mall/product/marketing/promotionProduct/{specialOfferObjectId}/client")
    Call<PromotionResult> getProductListForPromotion(@Path("specialOfferObjectId") String specialOfferObjectId, @Query("tagNames") String tagNames, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Products of one live host id.
     */
    @GET("live/hosts/{liveId}/products/client")
    Call<MaxResponse<Product>> getProductListByLiveId(@Path("liveId") String liveId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * getProductsByTagIds is the same URL with tagIds in place of tagNames.
     */
    @GET("mallProducts/client/get/tag/multi")
    Call<MaxResponse<Product>> getProductsByTag(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("categoryId") String categoryId, @Query("level") String level, @Query("skip") int skip, @Query("limit") int limit, @Query("tagNames") String tagNames, @Query("order") String order);

    /**
     * Passing tagIds instead of tagNames is the only difference from getProductsByTag.
     */
    @GET("mallProducts/client/get/tag/multi")
    Call<MaxResponse<Product>> getProductsByTagIds(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String where, @Query("categoryId") String categoryId, @Query("level") String level, @Query("skip") int skip, @Query("limit") int limit, @Query("tagIds") String tagIds, @Query("order") String order);

    /**
     * Sends two encoded filters, whereShop as where and whereLas as wherelas.
     */
    @GET("mallProducts/client/get/tag/multi/mall")
    Call<MaxResponse<BusinessShop>> getStoresByTag(@Query("zoneCodeId") String zoneCodeId, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query(value = "where", encoded = true) String whereShop, @Query(value = "wherelas", encoded = true) String whereLas, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * The productId argument fills the id segment.
     */
    @GET("mallProducts/{id}/comment")
    Call<MaxResponse<Comment>> getCommentList(@Path("id") String productId, @Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Shop comments are filtered only through the encoded where.
     */
    @GET("mallComments")
    Call<MaxResponse<Comment>> getShopCommentList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    /**
     * The reply is parsed as a map from String to Integer counts.
     */
    @GET("mallComments/typeNum/{mallId}/{type}")
    Call<HashMap<String, Integer>> getShopCommentCount(@Path("mallId") String mallId, @Path("type") int type);

    /**
     * The reply is returned as a raw body for the caller to parse.
     */
    @GET("mallProducts/{id}/comment/{type}")
    Call<ResponseBody> getCommentNum(@Path("id") String productId, @Path("type") int type);

    /**
     * Paged member levels with an encoded filter.
     */
    @GET("levels")
    Call<MaxResponse<MemberLevel>> getMemberLevelList(@Query("limit") int limit, @Query("order") String orderBy, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * Raw Map body is serialized by the converter into a JSON object.
     */
    @POST("order/custom/querByProductIds/client")
    Call<List<ProductCustomData>> getProductCustomAttr(@Body Map map);

    /**
     * Raw Map body, and the reply is a bare list of ShopGetTimeBase.
     */
    @POST("getBySelf/getByMallIds")
    Call<List<ShopGetTimeBase>> getShopGetTime(@Body Map map);

    /**
     * No parameters; the reply is parsed into Receipt.
     */
    @GET("settings/mall/invoice")
    Call<Receipt> getReceipt();

    /**
     * The FreightPost is serialized by the converter, and the raw reply is returned.
     */
    @POST("mall/freight/template/calc_fee")
    Call<ResponseBody> calcFee(@Body FreightPost freightPost);

    /**
     * The list body is serialized as a JSON array, and the reply is parsed into OrderFee.
     */
    @POST("mall/orders/calc_fee/{memId}")
    Call<OrderFee> calOrderFee(@Path("memId") String memId, @Body List<ReqOrderFee> reqOrderFees);

    /**
     * Posts a whole Order, and the raw reply is returned.
     */
    @POST("new/mall/orders/refresh/customAttr")
    Call<ResponseBody> updateCustomAttr(@Body Order order);

    /**
     * Coordinates are Strings here, so null leaves them out.
     */
    @GET("mems/{memberId}/queryFavorShop")
    Call<MaxResponse<BusinessShop>> getFavorShopList(@Path("memberId") String memberId, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String orderBy);

    /**
     * Favor state comes back as a MaxResponse of BusinessShop.
     */
    @GET("mems/{memberId}/checkFavorState/{shopObjectId}")
    Call<MaxResponse<BusinessShop>> hasFavorShop(@Path("memberId") String memberId, @Path("shopObjectId") String shopObjectId);

    /**
     * POST without a Body parameter, so Retrofit sends an empty body.
     */
    @POST("mems/{memberId}/favorShop/{shopObjectId}")
    Call<FavorAddResponse> favorShop(@Path("memberId") String memberId, @Path("shopObjectId") String shopObjectId);

    /**
     * DELETE with no body, and the raw reply is returned.
     */
    @DELETE("mems/{memberId}/removeFavorShop/{shopObjectId}")
    Call<ResponseBody> unfavorShop(@Path("memberId") String memberId, @Path("shopObjectId") String shopObjectId);

    /**
     * memId goes in the query string here, not the path.
     */
    @GET("mall/cashier/findByMemId")
    Call<CashierListInfo> getCashierOrder(@Query("memId") String memId, @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * The objectId argument fills the id segment.
     */
    @GET("mall/cashier/{id}")
    Call<CashierCreateInfo> getCashierOrderByID(@Path("id") String objectId);

    /**
     * POST without a Body parameter, so Retrofit sends an empty body.
     */
    @POST("mall/cashier/cancel/{id}")
    Call<ResponseBody> cancelCashierOrder(@Path("id") String objectId);

    /**
     * Same path as getCashierOrderByID, with the DELETE method.
     */
    @DELETE("mall/cashier/{id}")
    Call<ResponseBody> deleteCashierOrder(@Path("id") String objectId);
}

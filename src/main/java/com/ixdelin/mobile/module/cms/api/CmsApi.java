/*
 * Declares the Retrofit endpoints for articles, their categories, replies, likes, favorites,
 * points and banners. Each method returns an unstarted Call that the caller runs with enqueue or
 * execute. CmsService is the caller shown here: it builds the JSON where filters, percent-encodes
 * them and enqueues the calls. Every where parameter is marked encoded, so Retrofit sends the
 * string exactly as given and it must already be URL-encoded. Write endpoints return the raw
 * ResponseBody rather than a parsed model.
 */
package com.ixdelin.mobile.module.cms.api;

import com.ixdelin.mobile.module.cms.models.AllCategories;
import com.ixdelin.mobile.module.cms.models.CategoryData;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.CmsArea;
import com.ixdelin.mobile.module.cms.models.CmsBanner;
import com.ixdelin.mobile.module.cms.models.CmsList;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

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

/**
 * 资讯相关api
 **/
public interface CmsApi {

    /**
     * Paged article search: skip is the offset and limit the page size. The where value is a
     * pre-encoded JSON filter, for example %7B%22valid%22:true%7D for {"valid":true}. userId goes
     * out as a separate query value.
     */
    @GET("cms/client")
    Call<CmsList> searchCmsList(
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("userId") String userId);

    @GET("cms/type")
    Call<CmsTypeList> searchCmsTypeList(
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order);

    @GET("cms/client/recommend")
    Call<CmsList> getRecommendCmsList(
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("userId") String userId);

    @GET("cms/client/{cmsId}")
    Call<Cms> getCms(@Path("cmsId") String cmsId);

    @GET("cms/reply/{cmsId}")
    Call<MaxResponse<Reply>> getReplyByCmsId(
            @Path("cmsId") String cmsId,
            @Query("userId") String userId,
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order);

    @GET("cms/type/{cmsTypeId}")
    Call<CmsType> getCmsTypeById(@Path("cmsTypeId") String id);

    /**
     * Lists the child categories of the category whose id fills {typeId}. Unlike the other list
     * endpoints it takes no skip or where, only limit and order.
     */
    @GET("cms/{typeId}/secondary/client")
    Call<CmsTypeList> getCmsTypeListById(@Path("typeId") String categoryId, @Query("limit") int size, @Query("order") String order);

    @GET("cms/type/parent/client")
    Call<CmsTypeList> getCmsTypeList(
            @Query(value = "where", encoded = true) String where,
            @Query("limit") int size,
            @Query("order") String order);

    @POST("cms/reply")
    Call<ResponseBody> postReply(@Body RequestBody params);

    /**
     * The {cmsId} placeholder here, and in the unlike endpoint below, is filled with a reply id,
     * not an article id.
     */
    @PUT("cms/reply/zan/{cmsId}")
    Call<ResponseBody> postReplyZan(@Path("cmsId") String replyId);

    @PUT("cms/reply/unzan/{cmsId}")
    Call<ResponseBody> postReplyUnzan(@Path("cmsId") String replyId);

    @DELETE("cms/reply/{replyId}")
    Call<ResponseBody> delReply(@Path("replyId") String replyId);

    @POST("cms/enshrine/{cmsId}")
    Call<ResponseBody> postFavor(@Path("cmsId") String cmsId);

    @DELETE("cms/unEnshrine/{cmsId}")
    Call<ResponseBody> postUnfavor(@Path("cmsId") String cmsId);

    @GET("cms/getMyEnshrine")
    Call<MaxResponse<Cms>> getFavorCms(
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order);

    @GET("cms/banner/getBanner")
    Call<ArrayList<CmsBanner>> getCmsTopBanner(
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("userId") String userId);

    /**
     * Same banner list as the one above, but scoped by the category id in the path. CmsService
     * sends only a model filter in where for this endpoint.
     */
    @GET("cms/banner/catalog/client/{typeId}")
    Call<ArrayList<CmsBanner>> getCmsTypeBanner(
            @Path("typeId") String typeId,
            @Query(value = "where", encoded = true) String where,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("userId") String userId);

    @PUT("cms/zan/{cmsId}")
    Call<ResponseBody> postZan(@Path("cmsId")String cmsId);

    @PUT("cms/pay/{cmsId}")
    Call<ResponseBody> payIntegral(@Path("cmsId")String cmsId);

    @PUT("cms/unzan/{cmsId}")
    Call<ResponseBody> postUnzan(@Path("cmsId")String cmsId);

    /**
     * A POST straight to the article path, which CmsService uses to add points to an article;
     * payIntegral uses the PUT pay path instead.
     */
    @POST("cms/{cmsId}")
    Call<ResponseBody> addIntegral(@Path("cmsId")String cmsId);

    /**
     * Both area endpoints take where after skip and limit, so callers must keep that position
     * order. The second returns a CmsArea instead of a paged MaxResponse and adds a zoneCodeId
     * query value.
     */
    @GET("home/recommendArea/findRecommendAreaArticle/{recommendArea}/client")
    Call<MaxResponse<Cms>> getArticleListFromBC(
            @Path("recommendArea")String recommendArea,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query(value = "where", encoded = true) String where,
            @Query("order") String order
    );

    @GET("mall/homePage/client/index/{areaName}")
    Call<CmsArea> getArticleListFromBBC(
            @Path("areaName")String areaName,
            @Query("zoneCodeId") String zoneCodeId,
            @Query("skip") int skip,
            @Query("limit") int limit,
            @Query(value = "where", encoded = true) String where,
            @Query("order") String order
    );

    @GET("cms/category")
    Call<AllCategories> getAllCategories(
            @Query(value = "where", encoded = true) String where);

    /**
     * Sends a CategoryData object as the request body, converted by the Retrofit converter the
     * service was built with.
     */
    @PUT("cms/category")
    Call<ResponseBody> updateCategories(
            @Body CategoryData data);
}

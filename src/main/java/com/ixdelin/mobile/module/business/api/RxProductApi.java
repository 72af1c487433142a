/*
 * Retrofit declarations for product and home page requests that return RxJava Observables, which
 * send their request only when subscribed. The two home list calls post the same ReqArea body and
 * return raw JsonObject lists, so the caller chooses each element's Area subclass itself.
 */
package com.ixdelin.mobile.module.business.api;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Product
 */

public interface RxProductApi {
    @GET("mallProducts/client/{productId}")
    Observable<Product> getProduct(@Path("productId") String productId);

    @POST("mall/homePage/client/index/visualable")
    Observable<List<JsonObject>> getHomeAreaList(@Body ReqArea requestBody);

    @POST("mall/homePage/client/index/visualable/zone")
    Observable<List<JsonObject>> getHomeAreaListByZone(@Body ReqArea requestBody);
}

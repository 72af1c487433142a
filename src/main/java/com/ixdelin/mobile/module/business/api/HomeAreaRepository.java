/*
 * Loads the home page areas, turns each raw JSON element into a typed Area subclass, and arranges
 * the results by the visual configuration before handing them to a ResultObserver on the main
 * thread. loadHomeAreas picks one of two endpoints. The first flatMap parses and filters on an IO
 * thread, and the second orders and styles the areas by the blocks of the home visual config held
 * by CommonApiManager. A single instance is created lazily through a holder class and keeps only
 * the API proxy built at that time.
 */
package com.ixdelin.mobile.module.business.api;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ArticleArea;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.models.ChannelArea;
import com.ixdelin.mobile.module.business.models.HomeReserveArea;
import com.ixdelin.mobile.module.business.models.HomeReserveLabelArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.PanicPeriodArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.business.utils.RecommendTypeResolver;
import com.ixdelin.mobile.module.common.CommonApiManager;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的区域信息
 */

public class HomeAreaRepository {

    /**
     * Created once from the common API manager, so requests use that manager's base URL and
     * client.
     */
    private RxProductApi productApi;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and JVM class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {

        private static final HomeAreaRepository instance = new HomeAreaRepository();
    }

    private HomeAreaRepository() {
        productApi = CommonApiManager.getInstance().createApi(RxProductApi.class);
    }

    public static HomeAreaRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 加载首页区域列表
     */
    public void loadHomeAreas(ReqArea requestBody, ResultObserver<List<Area>> observer) {
        Observable<List<JsonObject>> source;
        // An empty or null zone code selects the general list endpoint; any other value selects
        // the zone endpoint with the same request body.
        if (TextUtils.isEmpty(requestBody.getZoneCodeId())) {
            source = productApi.getHomeAreaList(requestBody);
        } else {
            source = productApi.getHomeAreaListByZone(requestBody);
        }
        // The request, parsing and config merge all run on IO threads; only the final delivery to
        // the observer switches to the main thread.
        source.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<JsonObject>, ObservableSource<List<Area>>>() {
                    @Override
                    public ObservableSource<List<Area>> apply(List<JsonObject> list) throws Exception {
                        List<Area> areas = new ArrayList<>();
                        Gson gson = new Gson();
                        for (JsonObject object : list) {
                            // Elements without a non-null recommendArea string are skipped, as are
                            // types that the resolver maps to a value with no case below.
                            JsonElement recommendArea = object.get("recommendArea");
                            if (recommendArea != null && !recommendArea.isJsonNull()
                                    && recommendArea.getAsString() != null) {

                                int recommendAreaType =
                                        RecommendTypeResolver.resolve(recommendArea.getAsString());

                                // Each resolved type selects the Area subclass that Gson fills
                                // from the same JSON object, and several types share a class: 2,
                                // 12, 14 and 15 all become ProductArea. An area is kept only when
                                // its main list is present and non-empty, so a ProductArea without
                                // products never reaches the screen.
                                switch (recommendAreaType) {
                                    case 2:
                                    case 12:
                                    case 14:
                                    case 15:
                                        ProductArea productArea = gson.fromJson(object, ProductArea.class);
                                        if (!(productArea.getProducts() == null ||
                                                productArea.getProducts().isEmpty()))
                                            areas.add(productArea);
                                        break;
                                    case 3:
                                    case 8:
                                        ArticleArea articleArea = gson.fromJson(object, ArticleArea.class);
                                        if (!(articleArea.getArticles() == null ||
                                                articleArea.getArticles().isEmpty()))
                                            areas.add(articleArea);
                                        break;
                                    case 4:
                                    case 6:
                                    case 7:
                                        BannerArea bannerArea = gson.fromJson(object, BannerArea.class);
                                        if (!(bannerArea.getBanners() == null ||
                                                bannerArea.getBanners().isEmpty()))
                                            areas.add(bannerArea);
                                        break;
                                    case 5:
                                        QuickArea quickArea = gson.fromJson(object, QuickArea.class);
                                        if (!(quickArea.getQuicks() == null ||
                                                quickArea.getQuicks().isEmpty()))
                                            areas.add(quickArea);
                                        break;
                                    case 9:
                                        ChannelArea channelArea = gson.fromJson(object, ChannelArea.class);
                                        if (!(channelArea.getDataList() == null ||
                                                channelArea.getDataList().isEmpty()))
                                            areas.add(channelArea);
                                        break;
                                    case 10:
                                        MallArea mallArea = gson.fromJson(object, MallArea.class);
                                        if (!(mallArea.getMalls() == null ||
                                                mallArea.getMalls().isEmpty()))
                                            areas.add(mallArea);
                                        break;
                                    case 11:
                                        LabelArea labelArea = gson.fromJson(object, LabelArea.class);
                                        if (!(labelArea.getLabels() == null ||
                                                labelArea.getLabels().isEmpty()))
                                            areas.add(labelArea);
                                        break;
                                    case 13:
                                        // Panic areas are kept by their own hasPanicPeriodProducts
                                        // check instead of a list test.
                                        PanicPeriodArea areaNew = gson.fromJson(object, PanicPeriodArea.class);
                                        if (areaNew.hasPanicPeriodProducts())
                                            areas.add(areaNew);
                                        break;
                                    case 16:
                                        HomeReserveArea homeReserveArea = gson.fromJson(object, HomeReserveArea.class);
                                        if (!(homeReserveArea.getItems() == null || homeReserveArea.getItems().isEmpty())) {
                                            areas.add(homeReserveArea);
                                        }
                                        break;
                                    case 17:
                                        HomeReserveLabelArea homeReserveLabelArea = gson.fromJson(object, HomeReserveLabelArea.class);
                                        if (!(homeReserveLabelArea.getItems() == null || homeReserveLabelArea.getItems().isEmpty())) {
                                            areas.add(homeReserveLabelArea);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The result keeps the server's order, minus the skipped and empty areas.
                        return Observable.just(areas);
                    }
                })
                .flatMap(new Function<List<Area>, ObservableSource<List<Area>>>() {
                    @Override
                    public ObservableSource<List<Area>> apply(List<Area> list) throws Exception {
                        List<Area> areas = new ArrayList<>();
                        // Read from the common API manager's current state, not requested here, so
                        // whatever config it holds when the list arrives decides the layout.
                        HPVisualConfigBBC hpVisualConfigBBC =
                                CommonApiManager.getInstance().getHomeVisualConfig();
                        // Without any blocks, the parsed list passes through unchanged in server
                        // order.
                        if (hpVisualConfigBBC != null && hpVisualConfigBBC.getBlocks() != null && !hpVisualConfigBBC.getBlocks().isEmpty()) {

                            // Blocks set the order: blocks [B, A] with areas [A, B] give [B, A].
                            // An area that matches no block is dropped, and an area that matches
                            // two blocks is added twice, keeping the later block's config.
                            for (HPVisualConfigBBC.Block block : hpVisualConfigBBC.getBlocks()) {

                                for (Area area : list) {
                                    if (area.getRecommendArea().equals(block.getRecommendArea())) {

                                        if (area instanceof ProductArea && block.getConfig() != null) {
                                            // Product style maps to show type as 1 to 10, 2 to 1,
                                            // 3 to 2 and 4 to 3; any other style, such as 5,
                                            // becomes the show type unchanged.
                                            if (block.getConfig().getProductStyle() == 1) {
                                                area.setShowType(10);
                                            } else if (block.getConfig().getProductStyle() == 2) {
                                                area.setShowType(1);
                                            } else if (block.getConfig().getProductStyle() == 3) {
                                                area.setShowType(2);
                                            } else if (block.getConfig().getProductStyle() == 4) {
                                                area.setShowType(3);
                                            } else {
                                                area.setShowType(block.getConfig().getProductStyle());
                                            }
                                        }

                                        // Panic areas take the block's panic mode as their panic
                                        // show type, mall areas take the shop style as their show
                                        // type, and quick areas take the quick menu size.
                                        if (area instanceof PanicPeriodArea && block.getConfig() != null) {
                                            area.setPanicShowType(block.getConfig().getPanicMode());
                                        }

                                        if (area instanceof MallArea && block.getConfig() != null) {
                                            area.setShowType(block.getConfig().getShopStyle());
                                        }
                                        if (area instanceof QuickArea && block.getConfig() != null) {
                                            ((QuickArea) area).setQuickMenuSize(block.getConfig().getQuickMenuSize());
                                        }
                                        // Attached even when the block's config is null, replacing
                                        // any config the area held before.
                                        area.setConfig(block.getConfig());
                                        areas.add(area);
                                    }
                                }
                            }
                            return Observable.just(areas);
                        } else {
                            return Observable.just(list);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}

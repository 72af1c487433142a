/*
 * Wraps the ProductApi service in one shared object whose request methods each lead to one
 * asynchronous call for products, categories, shops, comments, favourites, vouchers, orders,
 * reservations, chapters and related data. Most methods build a small org.json filter and
 * percent-encode it with Uri.encode, leaving ':' literal. They pass it with paging and sort
 * arguments to a ProductApi method and enqueue the call with a callback from the inherited
 * createCallback, so results reach the caller's ResultCallback later. A few send JSON request
 * bodies or maps instead. The instance holds a device location that getInstance refreshes on every
 * call. Location-aware methods read either its double coordinates or the string copies, which are
 * empty when the location is exactly 0,0.
 */
package com.ixdelin.mobile.module.business.api;

import com.ixdelin.mobile.module.business.R;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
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
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.StringUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierListInfo;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Freight;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

/**
 * Singleton gateway that extends ResponseHandler to inherit createCallback. As getShopListBySort
 * shows by storing its result in a retrofit2.Callback variable, createCallback adapts each
 * ResultCallback into the Callback that enqueue needs.
 */
public class BusinessApi extends ResponseHandler{
    /**
     * Created on the first getInstance call and reused by every later call, so all callers share
     * one set of location fields.
     */
    private static BusinessApi instance;
    /**
     * Obtained once in the constructor from CommonApplication.getService. Every request method
     * goes through this one object.
     */
    private ProductApi productApi;
    /**
     * Copy of CommonApplication's location, replaced on each getInstance call. Methods that read
     * location.latitude and location.longitude send the doubles as they are, so a 0,0 location is
     * sent as 0 and 0 rather than left out.
     */
    private LatLng location;
    /**
     * String form of location.latitude, or an empty string when both coordinates are exactly 0.
     * Set only by getInstance and read by the area, brand, panic-period and favourite-shop
     * queries.
     */
    private String latitude;
    /**
     * Set in the same branch as latitude, so the two are either both empty or both hold numbers.
     */
    private String longitude;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private BusinessApi() {
        productApi = CommonApplication.getInstance().getService(ProductApi.class);
    }

    /**
     * Returns the shared instance and, on every call, copies the current location from
     * CommonApplication into it. A caller that keeps the returned reference and makes requests
     * later still uses the location from the last getInstance call made anywhere. Fetch the
     * instance again wherever a fresh position matters.
     */
    public static BusinessApi getInstance() {
        if (null == instance) {
            instance = new BusinessApi();
        }
        instance.location = CommonApplication.getInstance().getLatLng();
        // Only the exact point 0,0 counts as unset. For example, 0.0,0.0 gives two empty strings,
        // while 31.2,0.0 gives "31.2" and "0.0", because only one coordinate being zero is not
        // enough.
        if (instance.location.latitude == 0 && instance.location.longitude == 0) {
            instance.latitude = "";
            instance.longitude = "";
        } else {
            instance.latitude = String.valueOf(instance.location.latitude);
            instance.longitude = String.valueOf(instance.location.longitude);
        }
        return instance;
    }

    public void getProduct(String productID, final ResponseHandler.ResultCallback<Product> resultCallback) {
        ToastUtils2.log("getProduct productId : " + productID);
        // Fetches one product by id with no filter. The reply is typed as Product.
        productApi.getProduct(productID).enqueue(createCallback(resultCallback));
    }

    public void getProductList(int skip, int limit, final ResultCallback<MaxResponse<Product>> resultCallback) {
        ToastUtils2.log("getProductList skip/limit : " + skip + "/" + limit);
        JSONObject obj = new JSONObject();
        try {
            obj.put("obvious", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the raw double coordinates, an empty string in the third slot and the sort string
        // "-onlineTime"; skip and limit page through the result.
        productApi.getProductList(location.latitude, location.longitude, "", skip, limit, "-onlineTime")
                .enqueue(createCallback(resultCallback));
    }

    /**
     * productIDList must not be null, because it is logged and iterated before any request is
     * built. The ids become an $in filter on the id field.
     */
    public void getProductListByIdList(ArrayList<Integer> productIDList, final ResultCallback<MaxResponse<Product>> resultCallback) {
        ToastUtils2.log("getProductList ids : " + Arrays.toString(productIDList.toArray()));
        JSONObject obj = new JSONObject();
        JSONObject innerObj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Integer id : productIDList) {
                array.put(id.intValue());
            }
            // Builds {"id":{"$in":[...]}}. For ids [3, 7] the text is {"id":{"$in":[3,7]}}, which
            // Uri.encode turns into %7B%22id%22:%7B%22%24in%22:%5B3%2C7%5D%7D%7D, leaving only the
            // colons unescaped.
            innerObj.put("$in", array);
            obj.put("id", innerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list still sends a filter, {"id":{"$in":[]}}. The second argument here is
        // false; getProductListByIds instead goes to getProductListForRefresh with a fixed limit.
        productApi.getProductList(Uri.encode(obj.toString(), ":"), false)
                .enqueue(createCallback(resultCallback));
    }

    /**
     * Same $in-on-id filter as getProductListByIdList, built from a primitive array, which must
     * not be null. It is sent to getProductListForRefresh with the limit fixed at 1000 and false
     * as the last argument.
     */
    public void getProductListByIds(int[] productIDs, final ResultCallback<MaxResponse<Product>> resultCallback) {
        ToastUtils2.log("getProductList ids : " + Arrays.toString(productIDs));
        JSONObject obj = new JSONObject();
        JSONObject innerObj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int id : productIDs) {
                array.put(id);
            }
            innerObj.put("$in", array);
            obj.put("id", innerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getProductListForRefresh(Uri.encode(obj.toString(), ":"), 1000, false)
                .enqueue(createCallback(resultCallback));
    }

    public void getProductListByCategory(int categoryID, String productType, int skip, int limit, String mallId, boolean isPublic, ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // Sends an empty tag array, the text "[]", and a null filter slot; mallId and isPublic are
        // forwarded unchanged.
        productApi.getProductListByCategoryId(categoryID, array.toString(), productType, location.latitude, location.longitude, null, skip, limit, mallId, isPublic).enqueue(createCallback(resultCallback));
    }

    public void getProductListByCategoryTags(int categoryId, List<String> tags, String productType, int skip, int limit, String mallId, boolean isPublic, ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // tags must not be null, because it is iterated without a check. Ids keep their order, so
        // ["3","9"] is sent as the JSON text ["3","9"].
        for (String tagId : tags) {
            array.put(tagId);
        }
        productApi.getProductListByCategoryId(categoryId, array.toString(), productType, location.latitude, location.longitude, null, skip, limit, mallId, isPublic).enqueue(createCallback(resultCallback));
    }

    public void getPlatProductListByCategory(int categoryID, String productType, int skip, int limit, String mallId, ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // Same as getProductListByCategory but on the platform endpoint, which takes no isPublic
        // flag.
        productApi.getPlatProductListByCategoryId(categoryID, array.toString(), productType, location.latitude, location.longitude, null, skip, limit, mallId).enqueue(createCallback(resultCallback));
    }

    public void getPlatProductListByCategoryTags(int categoryId, List<String> tags, String productType, int skip, int limit, String mallId, ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // Unlike getProductListByCategoryTags, a null or empty list is accepted here and yields
        // "[]".
        if (tags != null && tags.size() > 0) {
            for (String tagId : tags) {
                array.put(tagId);
            }
        }
        productApi.getPlatProductListByCategoryId(categoryId, array.toString(), productType, location.latitude, location.longitude, null, skip, limit, mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * Narrows the platform category list to one mall through an encoded {"mallObjectId":mallId}
     * filter, while storeId goes in the last slot. tags must be non-null.
     */
    public void getPlatProductListByCategoryAndMall(int categoryId, List<String> tags, String mallId, String productType, int skip, int limit, String storeId, ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        for (String tagId : tags) {
            array.put(tagId);
        }
        final JSONObject object = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null mallId leaves the
            // filter as {}.
            object.put("mallObjectId", mallId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getPlatProductListByCategoryId(categoryId, array.toString(), productType, location.latitude, location.longitude, Uri.encode(object.toString(), ":"), skip, limit, storeId).enqueue(createCallback(resultCallback));
    }

    public void getProductTypeList(int skip, int limit, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        // Shorthand that passes false for the flag.
        getProductTypeList(skip, limit, false, resultCallback);
    }

    /**
     * Loads platform categories filtered to valid ones, sorted by the string "+seq,-createdAt";
     * flag is forwarded unchanged.
     */
    public void getProductTypeList(int skip, int limit, boolean flag, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        ToastUtils2.log("getCategoryList skip/limit : " + skip + "/" + limit);
        JSONObject obj = new JSONObject();
        try {
            obj.put("valid", true);
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the request still goes out with
            // whatever the object holds at that point.
            e.printStackTrace();
        }
        // Uri.encode with ':' allowed turns {"valid":true} into %7B%22valid%22:true%7D. The colon
        // stays literal because it is passed as the allowed character.
        productApi.getPlatCategoryList(skip, limit, flag, Uri.encode(obj.toString(), ":"), "+seq,-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    /**
     * Reuses the category list endpoint to fetch at most one entry: skip 0, limit 1, sort "+seq".
     * The callback still receives a MaxResponse list, not a single ProductType.
     */
    public void getCategoryById(String productID, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        ToastUtils2.log("getCategoryById categoryId : " + productID);
        JSONObject obj = new JSONObject();
        try {
            // The id is put as a string, so "12" gives the filter {"id":"12","valid":true}.
            obj.put("id", productID);
            obj.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getPlatCategoryList(0, 1, false, Uri.encode(obj.toString(), ":"), "+seq").enqueue(createCallback
                (resultCallback));
    }

    public void getCommentList(String productID, int score, int skip, int limit, final ResultCallback<MaxResponse<Comment>> resultCallback) {
        ToastUtils2.log("getCommentList productId : " + productID);
        ToastUtils2.log("getCommentList type : " + score);
        ToastUtils2.log("getCommentList skip/limit : " + skip + "/" + limit);
        JSONObject obj = new JSONObject();
        try {
            // 100 means all comment types
            if (score != 100) {
                obj.put("type", score);
            }
            obj.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The product id is a separate argument, not part of the filter; sort "-createdAt".
        productApi.getCommentList(productID, Uri.encode(obj.toString(), ":"), skip, limit, "-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void getLatestComments(String productId, final ResultCallback<MaxResponse<Comment>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Same status 1 filter as getCommentList but with no type filter, asking for the first
            // two comments from skip 0 sorted by "-createdAt".
            obj.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getCommentList(productId, Uri.encode(obj.toString(), ":"), 0, 2, "-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void getCommentNum(String productId, int type, final ResultCallback<ResponseBody> resultCallback) {
        ToastUtils2.log("getCommentNum productId : " + productId);
        ToastUtils2.log("getCommentNum type : " + type);
        // type is passed straight through, and the reply comes back as a raw ResponseBody.
        productApi.getCommentNum(productId, type)
                .enqueue(createCallback(resultCallback));
    }

    public void getFavors(String userId, String productId, final ResultCallback<FavorList> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Looks up the user's favourites of favorType 4 for one id, e.g.
            // {"favorType":4,"favorId":"p1"}. A null productId drops favorId and leaves only the
            // type.
            obj.put("favorType", 4);
            obj.put("favorId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getFavors(userId, Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    public void addFavor(String userId, FavorPost post, final ResultCallback<FavorAddResponse> resultCallback) {
        // Posts one favourite for the user; addFavors sends a whole list in one request to its own
        // endpoint.
        productApi.addFavor(post, userId).enqueue(createCallback(resultCallback));
    }

    public void addFavors(String userId, List<FavorPost> posts, final ResultCallback<FavorAddResponse> resultCallback) {
        productApi.addFavors(posts, userId).enqueue(createCallback(resultCallback));
    }

    public void deleteFavor(String userId, String id, final ResultCallback<ResponseBody> resultCallback) {
        productApi.deleteFavor(userId, id).enqueue(createCallback(resultCallback));
    }

    public void calcFee(FreightPost freightPost, final ResultCallback<ResponseBody> resultCallback) {
        ToastUtils2.log("calcFee freightPost : " + freightPost);
        // The FreightPost is handed to the service as an object, with no JSON built here; the
        // reply is an unparsed ResponseBody.
        productApi.calcFee(freightPost).enqueue(createCallback(resultCallback));
    }

    /**
     * 搜索商品
     *
     * @param productKey
     * @param tagId
     * @param productType
     * @param tagIds
     * @param price
     * @param skip
     * @param limit
     */
    public void searchProducts(String store_id, String productKey, List<String> tagIds, String productType, int price, int skip, int limit, String tagId, final ResultCallback<MaxResponse<Product>> resultCallback) {
        // Builds {"$or":[{"title":R},{"serialNumber":R}],"valid":true}. The same regex object R is
        // shared by both branches, and mallObjectId is added when store_id is non-empty.
        JSONObject jsonObject = new JSONObject();
        JSONObject orObject = new JSONObject();
        JSONObject titleObject = new JSONObject();
        JSONObject serialNumberObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // The key is escaped and wrapped as ".*key.*", e.g. "tea" gives ".*tea.*".
            // Characters such as '.', '(' or '+' in the key therefore match literally. A null
            // key becomes the text "null".
            orObject.put("$regex", ".*" + StringUtils.escapeRegex(productKey) + ".*");
            titleObject.put("title", orObject);
            serialNumberObject.put("serialNumber", orObject);
            array.put(titleObject);
            array.put(serialNumberObject);
            jsonObject.put("$or", array);
            jsonObject.put("valid", true);
            // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the mall
            // filter out.
            if (!TextUtils.isEmpty(store_id)) {
                jsonObject.put("mallObjectId", store_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tags = null;
        String ids;
        // tagIds are joined with ';' into one string, e.g. ["4","8","15"] becomes "4;8;15". A null
        // or empty list sends null.
        if (tagIds != null && tagIds.size() > 0) {
            StringBuffer builder = new StringBuffer();
            for (int i = 0; i < tagIds.size(); i++) {
                if (i != 0) {
                    builder.append(";");
                }
                builder.append(tagIds.get(i));
            }
            ids = builder.toString();
        } else {
            ids = null;
        }
        // A price of 0 sends null. Any other value, negative ones included, is sent as its decimal
        // text in the tags slot; 2 gives "2".
        if (price == 0) {
            tags = null;
        } else {
            tags = String.valueOf(price);
        }
        // The zone comes from getZone and the coordinates from the shared location doubles. The
        // encoded filter, product type, price text, paging, joined ids and tagId follow in that
        // order.
        productApi.getProductsByTagIds(CommonApplication.getInstance().getZone(), location.latitude, location.longitude, Uri.encode(jsonObject.toString(), ":"), productType, tags, skip, limit, ids, tagId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据标签搜索店铺
     *
     * @param serTag
     * @param location
     * @param skip
     * @param storeId
     */
    public void searchStores(String serTag, int location, int skip, String storeId, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        // The int parameter named location shadows the field, so coordinates are read through
        // this.location while the int is sent as its own argument.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonLike = new JSONObject();
        JSONObject andObject = new JSONObject();
        JSONObject json = new JSONObject();
        JSONObject orObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // title is matched with SQL-style wildcards, "%tag%", while name is matched with the
            // escaped tag as a regex. The two filters are sent as separate parameters.
            jsonLike.put("$like", "%" + serTag + "%");
            // For "tea" the first filter is {"title":{"$like":"%tea%"}}. The tag is inserted
            // unescaped into this one.
            jsonObject.put("title", jsonLike);
            orObject.put("$regex", StringUtils.escapeRegex(serTag));
            json.put("name", orObject);
            array.put(json);
            // The name filter sits alone inside an $and array: {"$and":[{"name":{"$regex":…}}]}.
            andObject.put("$and", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getStoresByTag(CommonApplication.getInstance().getZone(), this.location.latitude, this.location.longitude, Uri.encode(jsonObject.toString(), ":"), Uri.encode(andObject.toString(), ":"), location, skip, storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取搜索热门词
     */
    public void getProductsHotTag(final ResultCallback<SearchHotKey> resultCallback) {
        productApi.getProductsHotTag().enqueue(createCallback(resultCallback));
    }

    /**
     * 根据运费模板ID查询信息
     *
     * @param modeId
     */
    public void getFreightTemplate(String modeId, final ResultCallback<Freight> resultCallback) {
        productApi.getFreightTemplate(modeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据商品一级分类获取二级属性分类列表
     *
     * @param id       分类id
     * @param skip
     * @param limit
     * @param atLabels
     * @param tagId
     */
    public void getSecondCategoryList(int id, int skip, int limit, int atLabels, String tagId, final ResultCallback<MaxResponse<SecondCategory>> resultCallback) {
        ToastUtils2.log("getSecondCategoryList categoryId : " + id);
        ToastUtils2.log("getSecondCategoryList productNum : " + atLabels);
        ToastUtils2.log("getSecondCategoryList skip/limit : " + skip + "/" + limit);
        // The zone comes from getZone and is followed by an empty string; atLabels and tagId are
        // forwarded unchanged.
        productApi.getPlatSecondCategoryList(id, CommonApplication.getInstance().getZone(), "", skip, limit, atLabels, tagId).enqueue(createCallback(resultCallback));
    }

    /**
     * 优惠券列表
     *
     * @param productId 商品id
     * @param skip
     * @param limit
     * @param storeId
     */
    public void getProductVoucherList(String productId, int skip, int limit, String storeId, final ResultCallback<MaxResponse<Voucher>> resultCallback) {
        ToastUtils2.log("getProductVoucherList productId : " + productId);
        ToastUtils2.log("getProductVoucherList skip/limit : " + skip + "/" + limit);
        JSONObject obj = new JSONObject();
        try {
            // Requests only vouchers matching {"enable":true,"giveType":2}; productId and storeId
            // go as their own arguments.
            obj.put("enable", true);
            obj.put("giveType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getProductVoucherList(productId, skip, limit, Uri.encode(obj.toString(), ":"), storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据商品Id找到对应的优惠券列表
     *
     * @param items
     * @param mallId
     * @param skip
     * @param limit
     * @param order
     */
    public void getVoucherListForPay(List<ReqOrderFee.Item> items, String mallId, int skip, int limit, String order, final ResultCallback<MaxResponse<MemberVoucher>> resultCallback) {
        // Sends the query as a JSON request body rather than an encoded filter:
        // {"products":[...],"limit":…,"order":…,"skip":…,"mallId":…}. items must be non-null, and
        // an empty list sends "products":[].
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (ReqOrderFee.Item item : items) {
                JSONObject object = new JSONObject();
                object.put("count", item.getCount());
                // groupId becomes a boolean: true for any positive id or for exactly -1, false
                // otherwise. So 12 and -1 give true, while 0 and -2 give false.
                object.put("groupId", item.getGroupId() > 0 || item.getGroupId() == -1);
                object.put("panic", item.isPanic());
                object.put("productId", item.getProductId());
                // A null custom attribute key drops that key from the product's object, since
                // org.json removes a key put with null. The same holds for a null order or mallId
                // below.
                object.put("customAttrKey", item.getCustomAttrKey());
                array.put(object);
            }
            obj.put("products", array);
            obj.put("limit", limit);
            obj.put("order", order);
            obj.put("skip", skip);
            obj.put("mallId", mallId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is labelled "application/json" and carries the JSON text as it is.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        productApi.getVoucherListForPay(body).enqueue(createCallback(resultCallback));
    }

    /**
     * 领取优惠券
     *
     * @param voucherId
     */
    public void receiveVoucher(String voucherId, final ResultCallback<ResponseBody> resultCallback) {
        ToastUtils2.log("useVoucher voucherId : " + voucherId);
        JSONObject obj = new JSONObject();
        try {
            // The body is {"voucherId":id}; a null id yields {}.
            obj.put("voucherId", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        productApi.receiveVoucher(body).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取优惠券与运费
     *
     * @param userId
     * @param orderFees
     * @param resultCallback
     */
    public void calOrderFee(String userId, List<ReqOrderFee> orderFees, final ResultCallback<OrderFee> resultCallback) {
        // The list of ReqOrderFee objects is handed to the service as it is, with no JSON built
        // here; the reply is typed as OrderFee.
        productApi.calOrderFee(userId, orderFees).enqueue(createCallback(resultCallback));
    }

    /**
     * 优惠码兑换
     *
     * @param couponCode 优惠码
     */
    public void voucherExchange(String couponCode, final ResultCallback<ResponseBody> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // For couponCode "ABC" the body is {"code":"ABC"}; a null code drops the key and sends
            // {}.
            obj.put("code", couponCode);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        productApi.voucherExchange(body).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据直播id搜索关联的商品列表
     *
     * @param id
     * @param skip
     * @param limit
     */
    public void getProductListByLiveId(String id, int skip, int limit, String storeId, final ResultCallback<MaxResponse<Product>> resultCallback) {
        // The second argument is null, and storeId is forwarded.
        productApi.getProductListByLiveId(id, null, skip, limit, storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取type为1的Banner图
     */
    public void getHomeBannerList(final ResultCallback<List<NewBanner>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // type 1 here and type 2 in getCategoryPageBannerList are the only difference between
            // the two banner calls; both use getBannerList.
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getBannerList(Uri.encode(obj.toString(), ":")).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取type为2的Banner图
     */
    public void getCategoryPageBannerList(final ResultCallback<List<NewBanner>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Same request as getHomeBannerList except for this type value.
            obj.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getBannerList(Uri.encode(obj.toString(), ":")).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取分类下的Banner
     *
     * @param secondCategoryId
     */
    public void getCatalogBannerList(String secondCategoryId, final ResultCallback<List<NewBanner>> resultCallback) {
        productApi.getCatalogBannerList(secondCategoryId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取快捷入口
     */
    public void getQuickList(final ResultCallback<List<Quick>> resultCallback) {
        productApi.getQuickList().enqueue(createCallback(resultCallback));
    }

    /**
     * 获取店铺信息
     *
     * @param shopId
     */
    public void getBusinessShop(String shopId, final ResultCallback<BusinessShop> resultCallback) {
        productApi.getBusinessShop(shopId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据店铺id获取商品
     *
     * @param objectId
     * @param skip
     * @param limit
     */
    public void getShopProducts(String objectId, int skip, int limit, String productSort, String storeId, final ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // Sends an empty tag array, "[]". getShopProductsByTags is the same call with the tag ids
        // filled in.
        productApi.getShopProductsById(objectId, array.toString(), location.latitude, location.longitude, skip, limit, productSort, storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据店铺id获取商品
     *
     * @param objectId
     * @param skip
     * @param limit
     */
    public void getShopProductsByTags(String objectId, List<String> tags, int skip, int limit, String productSort, String storeId, final ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONArray array = new JSONArray();
        // tags must be non-null, because it is iterated without a check.
        for (String tagId : tags) {
            array.put(tagId);
        }
        productApi.getShopProductsById(objectId, array.toString(), location.latitude, location.longitude, skip, limit, productSort, storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取商品分类
     *
     * @param mallId
     */
    public void getProductTypes(String mallId, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        // Only mallId is passed, with no filter or paging.
        productApi.getProductTypes(mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据分类id获取二级分类
     *
     * @param store_id
     */
    public void getProductTypesByTypeId(String store_id, String typeId, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Filters by mall and validity, e.g. {"mallObjectId":"m1","valid":true}. A null
            // store_id drops mallObjectId and leaves {"valid":true}. The call is sorted by "+seq",
            // and typeId goes as its own argument.
            obj.put("mallObjectId", store_id);
            obj.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getProductTypesByTypeId(typeId, "+seq", Uri.encode(obj.toString(), ":")).enqueue(createCallback(resultCallback));
    }

    /**
     * 提交普通订单
     *
     * @param userId
     * @param order
     */
    public void postOrder(String userId, Order order, final ResultCallback<Order> resultCallback) {
        // Posts the Order as it is for the user. postFinalOrder, postSupplyChainOrder and
        // postGroupOrder take the same arguments but go to their own endpoints, and each reply is
        // typed as Order.
        productApi.postOrder(userId, order).enqueue(createCallback(resultCallback));
    }

    /**
     * 提交最终订单
     *
     * @param userId
     * @param order
     */
    public void postFinalOrder(String userId, Order order, final ResultCallback<Order> resultCallback) {
        ToastUtils2.log("postOrder userId : " + userId);
        ToastUtils2.log("postOrder order : " + order);
        productApi.postFinalOrder(userId, order).enqueue(createCallback(resultCallback));
    }

    /**
     * 提交在线课程订单
     *
     * @param userId
     * @param order
     */
    public void postKnowledgeProductOrder(String userId, KnowledgeOrder order, final ResultCallback<Order> resultCallback) {
        // Takes a KnowledgeOrder instead of an Order but still receives an Order back.
        productApi.postKnowLedgeProductOrder(userId, order).enqueue(createCallback(resultCallback));
    }

    /**
     * 提交供应链商品订单
     *
     * @param userId
     * @param order
     */
    public void postSupplyChainOrder(String userId, Order order, final ResultCallback<Order> resultCallback) {
        productApi.postSupplyChainOrder(userId, order).enqueue(createCallback(resultCallback));
    }

    public void getOrderList(String userId, int skip, int limit, String diningState, String storeId, final ResultCallback<MaxResponse<Order>> resultCallback) {
        ToastUtils2.log("getOrderList userId : " + userId);
        ToastUtils2.log("getOrderList skip/limit : " + skip + "/" + limit);
        ToastUtils2.log("getOrderList sort : " + diningState);
        // diningState is logged as the sort but sent unchanged in the slot after limit, followed
        // by storeId.
        productApi.getOrderList(userId, skip, limit, diningState, storeId).enqueue(createCallback(resultCallback));
    }

    public void getOrder(String orderId, String userId, final ResultCallback<Order> resultCallback) {
        productApi.getOrder(orderId, userId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取交易订单详情
     *
     * @param userId
     * @param tradeNumber
     */
    public void getCommunityOrder(String tradeNumber, String userId, final ResultCallback<Order> resultCallback) {
        // Looks up by trade number; the arguments are tradeNumber then userId, the reverse of the
        // userId-first order used by the posting methods.
        productApi.getCommunityOrder(tradeNumber, userId).enqueue(createCallback(resultCallback));
    }

    public void updateOrderStatus(String userId, String orderId, int status, final ResultCallback<ResponseBody> resultCallback) {
        // status is sent as a plain int code with no local check of its range.
        productApi.updateOrderStatus(userId, orderId, status).enqueue(createCallback(resultCallback));
    }

    public void deleteOrder(String userId, String orderId, final ResultCallback<ResponseBody> resultCallback) {
        productApi.delOrder(userId, orderId).enqueue(createCallback(resultCallback));
    }

    public void postComments(List<Comment> comments, final ResultCallback<ResponseBody> resultCallback) {
        ToastUtils2.log("postComment comments : " + comments);
        // Sends the whole list in one request. postMallComment uses another postComment overload
        // that takes a MallCommentPost.
        productApi.postComment(comments).enqueue(createCallback(resultCallback));
    }

    public void postMallComment(MallCommentPost mallCommentPost, final ResultCallback<ResponseBody> resultCallback) {
        ToastUtils2.log("postComment comments : " + mallCommentPost);
        productApi.postComment(mallCommentPost).enqueue(createCallback(resultCallback));
    }

    public void getMallScope(String mallId, ResultCallback<MallScope> resultCallback) {
        productApi.getMallScope(mallId).enqueue(createCallback(resultCallback));
    }

    public void getMallScopeBase(String mallId, final ResultCallback<MallScopeBase> resultCallback) {
        // getMallScopeBase and getMallFreight both receive a MallScopeBase, but from different
        // endpoints.
        productApi.getMallScopeBase(mallId).enqueue(createCallback(resultCallback));
    }

    public void getMallFreight(String mallId, final ResultCallback<MallScopeBase> resultCallback) {
        productApi.getMallFreight(mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据地址获取商场信息
     *
     * @param isMyCityTab
     * @param lat
     * @param lang
     * @param skip
     * @param limit
     * @param serTag
     */
    public void getMallsByLocation(boolean isMyCityTab, double lat, double lang, int skip, int limit, String serTag, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        // true selects the distance endpoint and false the popular one. Both use getEffectiveZone
        // rather than getZone, pass an empty string before serTag, and take lat and lang from the
        // caller instead of the shared location.
        if (isMyCityTab) {
            productApi.getMallsByDistance(CommonApplication.getInstance().getEffectiveZone(), lat, lang, skip, limit, "", serTag).enqueue(createCallback(resultCallback));
        } else {
            productApi.getMallsByPopular(CommonApplication.getInstance().getEffectiveZone(), lat, lang, skip, limit, "", serTag).enqueue(createCallback(resultCallback));
        }
    }

    /**
     * 查看物流信息
     *
     * @param userId
     * @param orderId
     * @param resultCallback
     */
    public void getOrderTrace(String userId, String orderId, final ResultCallback<OrderTrace> resultCallback) {
        productApi.getOrderTrace(userId, orderId).enqueue(createCallback(resultCallback));
    }

    public void getReceipt(final ResultCallback<Receipt> resultCallback) {
        productApi.getReceipt().enqueue(createCallback(resultCallback));
    }

    public void getFirstAndSecondaryCategoryList(String zoneId, int skip, int limit, final ResponseHandler.ResultCallback<MaxResponse<ProductType>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The filter is {"valid":true} with sort "+seq"; the zone comes from the caller.
        productApi.getFirstAndSecondaryCategoryList(zoneId, skip, limit, Uri.encode(obj.toString(), ":"), "+seq")
                .enqueue(createCallback(resultCallback));
    }

    public void getFirstAndSecondaryCategoryList2(String zoneId, int id, int skip, int limit, final ResponseHandler.ResultCallback<MaxResponse<ProductType>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("valid", true);
            // Adds the category id after the valid flag, e.g. {"valid":true,"id":5}, and calls the
            // second endpoint variant.
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getFirstAndSecondaryCategoryList2(zoneId, skip, limit, Uri.encode(obj.toString(), ":"), "+seq")
                .enqueue(createCallback(resultCallback));
    }

    /**
     * 删除订单
     *
     * @param orderId
     * @param resultCallback
     */
    public void deleteCashierOrder(String orderId, final ResultCallback<ResponseBody> resultCallback) {
        productApi.deleteCashierOrder(orderId).enqueue(createCallback(resultCallback));
    }

    /**
     * 订单取消
     *
     * @param orderId
     * @param resultCallback
     */
    public void cancelCashierOrder(String orderId, final ResultCallback<ResponseBody> resultCallback) {
        productApi.cancelCashierOrder(orderId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取收银台订单
     *
     * @param userId
     * @param status
     * @param salesperson
     * @param skip
     * @param sort
     * @param resultCallback
     */
    public void getCashierOrders(String userId, int status, String salesperson, int skip, String sort, final ResponseHandler.ResultCallback<CashierListInfo> resultCallback) {
        // Arguments are forwarded unchanged; the reply is a CashierListInfo rather than a
        // MaxResponse page.
        productApi.getCashierOrder(userId, status, salesperson, skip, sort).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据订单ID查看商品
     *
     * @param orderId
     * @param resultCallback
     */
    public void getCashierOrderById(String orderId, final ResponseHandler.ResultCallback<CashierCreateInfo> resultCallback) {
        productApi.getCashierOrderByID(orderId).enqueue(createCallback(resultCallback));
    }

    /**
     * 提交参团订单
     *
     * @param userId
     * @param order
     * @param resultCallback
     */
    public void postGroupOrder(String userId, Order order, final ResponseHandler.ResultCallback<Order> resultCallback) {
        productApi.postGroupOrder(userId, order).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取当前拼团列表
     *
     * @param resultCallback
     */
    public void getGroupPurchase(int skip, int limit, final ResponseHandler.ResultCallback<GroupPurchase> resultCallback) {
        // Only skip and limit are sent; the reply is one GroupPurchase object rather than a list
        // type.
        productApi.getGroupPurchase(skip, limit).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取当前正在进行的团列表
     *
     * @param productId
     * @param resultCallback
     */
    public void getGroupInfo(String productId, final ResultCallback<MaxResponse<GroupPurchase>> resultCallback) {
        // The limit is fixed at 20 with sort "-currentPerson", and no skip is sent, so only one
        // page is requested.
        productApi.getGroupInfo(productId, 20, "-currentPerson").enqueue(createCallback(resultCallback));
    }

    public void getDeliveryPointList(String mallId, int skip, int limit, String sortType, String serTag, double lat, double lang, final ResultCallback<MaxResponse<DeliveryPoint>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Without a search tag, the filter is only the mall id. With one, a point matches if
            // either its name or its address matches the same regex, which is escaped and unwrapped.
            if (!TextUtils.isEmpty(serTag)) {
                final JSONObject regex = new JSONObject();
                regex.put("$regex", StringUtils.escapeRegex(serTag));
                final JSONArray array = new JSONArray();
                array.put(new JSONObject().put("name", regex));
                array.put(new JSONObject().put("address", regex));
                obj.put("$or", array);
            }
            // mallId is added in both cases. A null mallId drops the key, so with no tag the
            // filter becomes {}.
            obj.put("mallId", mallId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // lat and lang come from the caller, and sortType is passed through before the encoded
        // filter.
        productApi.getDeliveryPointList(lat, lang, skip, limit, sortType, Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    public void searchShopList(double lat, double lng, int skip, int limit, String ids, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // The filter is {"enable":true}, plus categoryIds holding ids as one raw string when
            // ids is non-empty, e.g. {"enable":true,"categoryIds":"1,2"} for "1,2".
            // getShopNearList, getShopListByPopular and getShopListByDistance build the same
            // filter.
            obj.put("enable", true);
            if (!TextUtils.isEmpty(ids)) {
                obj.put("categoryIds", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorted by "priorOrder,-createdAt", with the zone from getEffectiveZone.
        productApi.searchShopList(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"), "priorOrder,-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void getShopNearList(double lat, double lng, int skip, int limit, String ids, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("enable", true);
            if (!TextUtils.isEmpty(ids)) {
                obj.put("categoryIds", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same filter and sort as searchShopList, sent to the getShopNearList endpoint.
        productApi.getShopNearList(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"), "priorOrder,-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void searchShopListByName(double lat, double lng, String serTag, int skip, int limit, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {

        JSONObject obj = new JSONObject();
        JSONObject regex = new JSONObject();
        try {
            // The name is escaped and wrapped as ".*tag.*", and this filter carries no enable
            // flag, unlike the other shop lists.
            regex.put("$regex", ".*" + StringUtils.escapeRegex(serTag) + ".*");
            obj.put("name", regex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses searchShopList's endpoint and sort, with lat and lng taken from the caller.
        productApi.searchShopList(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"), "priorOrder,-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void getShopListByPopular(double lat, double lng, int skip, int limit, String ids, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("enable", true);
            if (!TextUtils.isEmpty(ids)) {
                obj.put("categoryIds", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same filter as searchShopList, but with the sort string "desc,priorOrder".
        productApi.getShopListByPopular(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"), "desc,priorOrder")
                .enqueue(createCallback(resultCallback));
    }

    public void getShopListByDistance(double lat, double lng, int skip, int limit, String ids, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("enable", true);
            if (!TextUtils.isEmpty(ids)) {
                obj.put("categoryIds", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same filter again; the distance endpoint takes no sort string.
        productApi.getShopListByDistance(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    public void getAllShopsByDistance(double lat, double lng, int skip, int limit, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // Enabled shops only, with no category filter at all.
            obj.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getShopListByDistance(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    public void searchShopByKeyword(String serTag, double lat, double lng, int skip, int limit, ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject obj = new JSONObject();
        JSONObject regex = new JSONObject();
        try {
            // The name is escaped and wrapped as ".*tag.*", and combined with the enable
            // flag.
            regex.put("$regex", ".*" + StringUtils.escapeRegex(serTag) + ".*");
            obj.put("name", regex);
            obj.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to the distance endpoint, so no sort string is passed, unlike searchShopListByName.
        productApi.getShopListByDistance(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    /**
     * 预约服务查询接口, 查询一级分类
     *
     * @param zoneId
     * @param resultCallback
     */
    public void getHomePageReserveAreaList(String zoneId, final ResponseHandler.ResultCallback<List<ReserveArea>> resultCallback) {
        // The first argument is fixed at 0, and zoneId comes from the caller.
        productApi.getHomePageReserveAreaList(0, zoneId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据一级分类查询子分类
     *
     * @param areaId
     * @param zoneId
     * @param skip
     * @param limit
     * @param resultCallback
     */
    public void getReserveAreaByIndex(int areaId, String zoneId, int skip, int limit, final ResponseHandler.ResultCallback<ReserveArea> resultCallback) {
        productApi.getReserveAreaByIndex(areaId, zoneId, skip, limit).enqueue(createCallback(resultCallback));
    }

    public void getReserveShopArea(final ResultCallback<ReserveArea> resultCallback) {
        int skip = 0;
        int limit = 1000;
        // Asks for one page with skip 0 and limit 1000, using the zone from getZone and the shared
        // double coordinates.
        productApi.getReserveShopArea(CommonApplication.getInstance().getZone(), location.latitude, location.longitude, skip, limit).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取预约服务商品列表
     *
     * @param type
     * @param zoneId
     * @param skip
     * @param limit
     * @param lat
     * @param lng
     * @param resultCallback
     */
    public void getReserveAreaByRecommend(int type, String zoneId, int skip, int limit, double lat, double lng, final ResponseHandler.ResultCallback<ReserveArea> resultCallback) {
        // type, zone, paging and the caller's coordinates are forwarded unchanged.
        productApi.getReserveAreaByRecommend(type, zoneId, skip, limit, lat, lng).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据标签获取预约列表
     *
     * @param serTag
     * @param zoneId
     * @param skip
     * @param limit
     * @param tagId
     * @param lat
     * @param lng
     * @param resultCallback
     */
    public void getReservesByTag(String serTag, String zoneId, int skip, int limit, String tagId, double lat, double lng, final ResultCallback<MaxResponse<ReserveItem>> resultCallback) {
        JSONObject obj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // Matches name with "%tag%" unescaped and keeps only status 1 records. "spa" gives
            // {"name":{"$like":"%spa%"},"status":1}, and a null serTag becomes "%null%" through
            // string concatenation.
            json.put("$like", "%" + serTag + "%");
            obj.put("name", json);
            obj.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getReservesByTag(zoneId, skip, limit, lat, lng, Uri.encode(obj.toString(), ":"), tagId)
                .enqueue(createCallback(resultCallback));
    }

    public void getProductArea(String id, int skip, int limit, final ResponseHandler.ResultCallback<ProductArea> resultCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the string coordinates, which are empty when the shared location is 0,0, the zone
        // from getZone, and the filter {"enable":true}.
        productApi.getProductArea(id, CommonApplication.getInstance().getZone(), latitude, longitude, Uri.encode(object.toString(), ":"), skip, limit).enqueue(createCallback(resultCallback));
    }

    public void getProductAreaInMall(String id, String pid, int skip, int limit, final ResultCallback<ProductArea> productAreaResultCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request as getProductArea, except that pid goes where getProductArea puts the zone.
        productApi.getProductArea(id, pid, latitude, longitude, Uri.encode(object.toString(), ":"), skip, limit).enqueue(createCallback(productAreaResultCallback));
    }

    public void getProductHomeArea(String id, final ResultCallback<HomeArea> resultCallback) {
        // Passes the string coordinates and a fixed true as the last argument.
        productApi.getProductHomeArea(id, latitude, longitude, true).enqueue(createCallback(resultCallback));
    }

    public void getShopArea(final ResultCallback<MallArea> resultCallback) {
        int skip = 0;
        int limit = 1000;
        // Same paging as getReserveShopArea, skip 0 and limit 1000, on the mall-area endpoint.
        productApi.getShopArea(CommonApplication.getInstance().getZone(), location.latitude, location.longitude, skip, limit).enqueue(createCallback(resultCallback));
    }

    public void getProductBrandArea(String categoryId, final ResultCallback<LabelArea> resultCallback) {
        // The brand lookups send the string coordinates, which are empty when the shared location
        // is 0,0.
        productApi.getProductBrandArea(categoryId, latitude, longitude).enqueue(createCallback(resultCallback));
    }

    public void getBrand(String brandId, final ResultCallback<Brand> resultCallback) {
        productApi.getBrand(brandId, latitude, longitude).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取指定品牌信息
     *
     * @param brandId
     * @param zoneId
     * @param resultCallback
     */
    public void getBrandZone(String brandId, String zoneId, final ResultCallback<Brand> resultCallback) {
        // Like getBrand, but the caller's zoneId goes between the brand id and the coordinates.
        productApi.getBrandZone(brandId, zoneId, latitude, longitude).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取品牌的所有商品
     *
     * @param zoneId
     * @param brandID
     * @param skip
     * @param limit
     * @param resultCallback
     */
    public void getBrandProductList(String brandID, String zoneId, int skip, int limit, String storeId, final ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONObject object = new JSONObject();
        try {
            // Filter {"valid":true}. Brand id, zone, coordinates, filter, paging and storeId are
            // passed in that order.
            object.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getBrandProductList(brandID, zoneId, latitude, longitude, Uri.encode(object.toString(), ":"), skip, limit, storeId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据排序规则获取商铺列表
     *
     * @param ids 商铺分类id
     * @param sortStyle 排序标准
     */
    public void getShopListBySort(JSONArray ids, double lat, double lng, int skip, int limit, String sortStyle, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        JSONObject inObj = new JSONObject();
        JSONObject inArray = new JSONObject();
        try {
            // Here categories are a JSON array inside $in, giving
            // {"categoryIds":{"$in":[1,2]},"enable":true}, unlike the raw-string categoryIds of
            // searchShopList.
            inArray.put("$in", ids);
            inObj.put("categoryIds", inArray);
            inObj.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is built once and handed to whichever single branch runs, so exactly one
        // request is enqueued.
        Callback<MaxResponse<BusinessShop>> callback = createCallback(resultCallback);
        // sortStyle must be non-null and is compared with localized string resources, so it has to
        // hold the exact resource text. The popular text picks the popular endpoint with
        // "desc,priorOrder", and the distance text picks the distance endpoint with no sort. Any
        // other value falls back to searchShopList with "priorOrder,-createdAt".
        if (sortStyle.equals(CommonApplication.getInstance().getString(R.string.activity_shop_popular))) {
            productApi.getShopListByPopular(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(inObj.toString(), ":"), "desc,priorOrder")
                    .enqueue(callback);
        } else if (sortStyle.equals(CommonApplication.getInstance().getString(R.string.activity_shop_distance))) {
            productApi.getShopListByDistance(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(inObj.toString(), ":"))
                    .enqueue(callback);
        } else {
            productApi.searchShopList(CommonApplication.getInstance().getEffectiveZone(), lat, lng, skip, limit, Uri.encode(inObj.toString(), ":"), "priorOrder,-createdAt")
                    .enqueue(callback);
        }
    }

    public void getShopCategoryById(String shopCategoryId, final ResultCallback<ShopCategory> resultCallback) {
        productApi.getShopCategoryById(shopCategoryId).enqueue(createCallback(resultCallback));
    }

    public void getProductListForSerialNum(String serialNum, int skip, int limit, String store, final ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONObject object = new JSONObject();
        try {
            // Exact match on serialNumber with no regex, e.g. {"serialNumber":"SN1"}; store goes
            // as its own argument.
            object.put("serialNumber", serialNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getProductListForSerialNum(Uri.encode(object.toString(), ":"), skip, limit, store).enqueue(createCallback(resultCallback));
    }

    public void getShopFirstCategory(int skip, int limit, final ResultCallback<MaxResponse<ShopCategory>> resultCallback) {
        // Sends null for the first and last arguments, with the sort "sort,-createdAt" placed
        // between skip and limit.
        productApi.getShopFirstCategory(null, skip, "sort,-createdAt", limit, null).enqueue(createCallback(resultCallback));
    }

    public void panicSignUp(String productId, final ResultCallback<ResponseBody> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            // The body is {"productId":id}; a null id yields {}.
            obj.put("productId", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        productApi.panicSignUp(body).enqueue(createCallback(resultCallback));
    }

    public void isPanicSignUp(String productId, final ResultCallback<ResponseBody> resultCallback) {
        // Unlike panicSignUp, the product id goes as an argument rather than a JSON body, and the
        // raw ResponseBody comes back.
        productApi.isPanicSignUp(productId).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据商品ID和订单有ID更新备注信息
     *
     * @param remark
     */
    public void updateOrderItemRemark(String orderItemId, String orderId, String productId, String remark, final ResultCallback<ResponseBody> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("remark", remark);
        } catch (final Exception e) {
            // the remark is left out of the body
        }
        // For remark "no ice" the body is {"remark":"no ice"}; the three ids go to the endpoint as
        // separate arguments.
        String productRemark = obj.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), productRemark);
        productApi.updateOrderItemRemark(orderItemId, orderId, productId, body).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取店铺banner图片
     *
     * @param resultCallback
     */
    public void getShopBanner(final ResultCallback<MaxResponse<ShopBanner>> resultCallback) {
        JSONObject json = new JSONObject();
        try {
            // Fixed filter {"type":1,"status":1}, asking for the first 10 items from skip 0 with
            // sort "sort,-createdAt".
            json.put("type", 1);
            json.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getShopBanner(Uri.encode(json.toString(), ":"), 0, 10, "sort,-createdAt")
                .enqueue(createCallback(resultCallback));
    }

    public void getShopCommentList(String mallId, int score, int skip, int limit, final ResultCallback<MaxResponse<Comment>> resultCallback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", 1);
            // Unlike getCommentList, the mall goes inside the filter as mallObjectId rather than
            // as its own argument; keys come out in the order status, mallObjectId, type.
            obj.put("mallObjectId", mallId);
            // 100 means all comment types
            if (score != 100) {
                obj.put("type", score);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.getShopCommentList(skip, limit, "-createdAt", Uri.encode(obj.toString(), ":"))
                .enqueue(createCallback(resultCallback));
    }

    /**
     * 获取商铺评论的数量
     *
     * @param store_id
     * @param type
     */
    public void getShopCommentCount(String store_id, int type, final ResultCallback<HashMap<String, Integer>> resultCallback) {
        // The reply is typed as a map from string keys to integer counts.
        productApi.getShopCommentCount(store_id, type).enqueue(createCallback(resultCallback));
    }

    public void getWaimaiAllProducts(String mallId, ResultCallback<MaxResponse<WaimaiProductCategory>> resultCallback) {
        productApi.getWaimaiAllProducts(mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取城市列表
     * @param resultCallback
     */
    public void getGeoAreaList(final double lat, final double lng, final String content,
                               final ResultCallback<MaxResponse<GeoArea>> resultCallback) {
        // The fourth argument is fixed to an empty string; lat and lng come from the caller.
        productApi.getGeoAreaList(lat, lng, content, "").enqueue(createCallback(resultCallback));
    }

    /**
     * 获取城市信息
     * @param resultCallback
     */
    public void getGeoArea(final double lat, final double lng, final String content,
                               final ResultCallback<GeoArea> resultCallback) {
        productApi.getGeoArea(lat, lng, content).enqueue(createCallback(resultCallback));
    }

    public void getSecondaryAndThird(String firstId, final ResultCallback<SecondCategory> resultCallback) {
        // The zone comes from getZone.
        productApi.getSecondaryAndThird(firstId, CommonApplication.getInstance().getZone()).enqueue(createCallback(resultCallback));
    }

    public void getPromotionByProductId(String productId, final ResultCallback<List<Promotion>> resultCallback) {
        productApi.getPromotionByProductId(productId).enqueue(createCallback(resultCallback));
    }

    public void getProductListForPromotion(String activityId, List<String> tags, int skip, int limit, String type, final ResultCallback<PromotionResult> resultCallback) {
        JSONArray array = new JSONArray();
        // tags must be non-null. The argument after the tag array is null, and type comes last.
        for (String tagId : tags) {
            array.put(tagId);
        }
        productApi.getProductListForPromotion(activityId, array.toString(), null, skip, limit, type).enqueue(createCallback(resultCallback));
    }

    public void getProductsByVoucherId(String voucherId, String name, String tagId, int skip, int limit, final ResultCallback<MaxResponse<Product>> resultCallback) {
        JSONObject jsonObject = new JSONObject();
        JSONObject orObject = new JSONObject();
        JSONObject titleObject = new JSONObject();
        JSONObject serialNumberObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // The same title/serialNumber regex as searchProducts, built from name with
            // escaping and without the valid flag. A null name becomes ".*null.*".
            orObject.put("$regex", ".*" + StringUtils.escapeRegex(name) + ".*");
            titleObject.put("title", orObject);
            serialNumberObject.put("serialNumber", orObject);
            array.put(titleObject);
            array.put(serialNumberObject);
            jsonObject.put("$or", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // tagId is sent beside the encoded filter, followed by null and then the paging values.
        productApi.getProductsByVoucherId(voucherId, Uri.encode(jsonObject.toString(), ":"), tagId, null, skip, limit).enqueue(createCallback(resultCallback));
    }

    public void getMallByVoucherId(String voucherId, String name, String mallId, int skip, int limit, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        // A null or empty name sends a null filter. Otherwise the filter is
        // {"name":{"$regex":".*X.*"}}, where X is the escaped name.
        if (name == null || TextUtils.isEmpty(name)) {
            productApi.getMallByVoucherId(voucherId, null, mallId, skip, limit).enqueue(createCallback(resultCallback));
        } else {
            JSONObject jsonObject = new JSONObject();
            JSONObject orObject = new JSONObject();
            try {
                orObject.put("$regex", ".*" + StringUtils.escapeRegex(name) + ".*");
                jsonObject.put("name", orObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            productApi.getMallByVoucherId(voucherId, Uri.encode(jsonObject.toString(), ":"), mallId, skip, limit).enqueue(createCallback(resultCallback));
        }
    }

    public void getPromotionsForCart(List<String> ids, final ResultCallback<List<MallActive>> resultCallback) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(id);
        }
        // The body is a bare JSON array such as ["a","b"], not an object, and ids must be
        // non-null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), array.toString());
        productApi.getPromotionsForCart(body).enqueue(createCallback(resultCallback));
    }

    public void getShopActiveContent(String mallId, final ResultCallback<ShopActiveContent> resultCallback) {
        productApi.getShopActiveContent(mallId).enqueue(createCallback(resultCallback));
    }

    public void hasFavorShop(String userId, String mallId, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        productApi.hasFavorShop(userId, mallId).enqueue(createCallback(resultCallback));
    }

    public void favorShop(String userId, String mallId, final ResultCallback<FavorAddResponse> resultCallback) {
        productApi.favorShop(userId, mallId).enqueue(createCallback(resultCallback));
    }

    public void unfavorShop(String userId, String mallId, final ResultCallback<ResponseBody> resultCallback) {
        productApi.unfavorShop(userId, mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取我收藏的店铺
     *
     * @param userID
     * @param skip
     * @param store_id
     */
    public void getFavorShopList(String userID, int skip, int limit, String store_id, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        // Uses the string coordinates, so an unset shared location sends empty strings.
        productApi.getFavorShopList(userID, latitude, longitude, skip, limit, store_id).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取交易订单列表
     *
     * @param userID
     * @param skip
     * @param limit
     * @param communityOrderStatus
     * @param store_id
     */
    public void getCommunityOrderList(String userID, int skip, int limit, String communityOrderStatus, String store_id, final ResultCallback<MaxResponse<Order>> resultCallback) {
        // The status is a string here, passed through unchanged with the store id.
        productApi.getCommunityOrderList(userID, skip, limit, communityOrderStatus, store_id).enqueue(createCallback(resultCallback));
    }

    /**
     * 更改订单状态
     *
     * @param orderId
     * @param status
     * @param resultCallback
     */
    public void updateCommunityOrderStatus(String orderId, int status, final ResultCallback<ResponseBody> resultCallback) {
        // orderId and the int status are forwarded without checks.
        productApi.updateCommunityOrderStatus(orderId, status).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取秒杀时间段
     *
     * @param resultCallback
     */
    public void getPanicPeriodList(final ResultCallback<MaxResponse<PanicPeriod>> resultCallback) {
        // Asks for the first five periods from skip 0, sorted by "sort".
        productApi.getPanicPeriodList(0, 5, "sort").enqueue(createCallback(resultCallback));
    }

    /**
     * 根据秒杀时间段筛选商品
     *
     * @param periodId
     * @param sortStyle
     * @param skip
     * @param limit
     * @param store_id
     */
    public void getPanicPeriodProductList(int periodId, long sortStyle, int skip, int limit, String store_id, final ResultCallback<MaxResponse<Product>> resultCallback) {
        // sortStyle is a long passed through unchanged, and the coordinates are the string copies.
        productApi.getPanicPeriodProductList(periodId, sortStyle, latitude, longitude, skip, limit, store_id).enqueue(createCallback(resultCallback));
    }

    /**
     * 更新自定义属性
     *
     * @param oldOrder
     */
    public void updateCustomAttr(Order oldOrder, final ResultCallback<ResponseBody> resultCallback) {
        // Sends the whole Order object for the custom-attribute update.
        productApi.updateCustomAttr(oldOrder).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据样式4获取商品一级分类
     *
     * @param skip
     * @param limit
     */
    public void getCategoryStyle4List(int skip, int limit, final ResultCallback<MaxResponse<ProductType>> resultCallback) {
        ToastUtils2.log("getCategoryList skip/limit : " + skip + "/" + limit);
        JSONObject obj = new JSONObject();
        try {
            obj.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same valid filter and sort as getProductTypeList, on a different endpoint that takes no
        // flag.
        productApi.getCategoryStyle4List(skip, limit, Uri.encode(obj.toString(), ":"), "+seq,-createdAt").enqueue(createCallback(resultCallback));
    }

    /**
     * 根据样式2获取商品列表
     *
     * @param categoryId
     * @param resultCallback
     */
    public void getCategoryDataStyle2ById(final String categoryId, final ResultCallback<MaxResponse<ShopCategory>> resultCallback) {
        productApi.getCategoryDataStyle2ById(categoryId).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取自提点信息
     *
     * @param pointId 自提点id
     */
    public void getDeliveryPointDetailById(String pointId, ResultCallback<DeliveryPoint> resultCallback) {
        productApi.getDeliveryPointDetailById(pointId).enqueue(createCallback(resultCallback));
    }

    /**
     * 查看代理商推荐订单
     *
     * @param skip
     * @param limit
     * @param tag
     * @param status
     * @param resultCallback
     */
    public void getRegionAgentOrders(int skip, int limit, String tag, int status, ResultCallback<MaxResponse<RegionOrder>> resultCallback) {
        // The first argument is null; tag and status are forwarded.
        productApi.getRegionAgentOrder(null, skip, limit, tag, status).enqueue(createCallback(resultCallback));
    }

    public void getProductCustomAttr(List<Long> list, final ResultCallback<List<ProductCustomData>> resultCallback) {
        Map<String, Object> map = new HashMap<>();
        // The request map holds shopChannel fixed at 2 and the product id list under productIds.
        map.put("shopChannel", 2);
        map.put("productIds", list);
        productApi.getProductCustomAttr(map).enqueue(createCallback(resultCallback));
    }

    /**
     * 获取附近的商铺
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param limit 获取数据限制
     * @param skip 每次请求参数
     * @param sort 排序
     */
    public void getNearbyShop(double latitude, double longitude, int limit, int skip, String sort, final ResultCallback<MaxResponse<BusinessShop>> resultCallback) {
        // The method takes limit before skip but forwards skip before limit, so callers must pass
        // them in the declared order.
        productApi.getNearbyShop(latitude, longitude, skip, limit, sort).enqueue(createCallback(resultCallback));
    }

    /**
     * 根据分类获取商铺优惠券列表
     * @param skip 跳过条数
     * @param limit 要读取的个数
     * @param sort 排序方式
     * @param resultCallback 回调接口
     */
    public void getMallVoucherListByCategory(final String cityCode, final int skip, final int limit, final String sort, final ResultCallback<MaxResponse<Voucher>> resultCallback) {
        // The fourth argument is null, between limit and sort.
        productApi.getMallVoucherListByCategory(cityCode, skip, limit, null, sort).enqueue(createCallback(resultCallback));
    }

    /**
     *
     * @param productId
     * @param skip
     * @param limit
     * @param callback
     */
    public void findChapters(String productId, int skip, int limit, final ResultCallback<ProductChapters> callback) {
        JSONObject obj = new JSONObject();
        try {
            // Requests only chapters matching {"chapterType":1}.
            obj.put("chapterType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productApi.findChapters(productId, skip, limit, Uri.encode(obj.toString(), ":")).enqueue(createCallback(callback));
    }

    /**
     * 根据章获取下面节下面的节
     * @param productId
     * @param chapterId
     * @param callback
     */
    public void findInnerChapters(String productId, String chapterId, final ResultCallback<ProductChapters> callback) {
        // Fixed page of skip 0 and limit 100.
        productApi.findInnerChapters(productId, chapterId, 0, 100).enqueue(createCallback(callback));
    }

    /**
     * 获取章节下的知识列表
     * @param chapterId
     * @param skip
     * @param callback
     */
    public void getAllKnowledgesByChapterId(String chapterId, int skip, final ResultCallback<ProductChapters> callback) {
        // The limit is fixed at 20, so callers page only by changing skip.
        productApi.getAllKnowledgesByChapterId(chapterId, skip, 20).enqueue(createCallback(callback));
    }

    /**
     * 获取章节信息
     * @param id
     * @param callback
     */
    public void getChapter(String id, final ResultCallback<Chapter> callback) {
        productApi.getChapter(id).enqueue(createCallback(callback));
    }

    /**
     * 获取我的购买历史
     * @param skip
     * @param limit
     * @param callback
     */
    public void getMyBoughts(int skip, int limit, final ResultCallback<MaxResponse<MyBought>> callback) {
        productApi.getMyBoughts(skip, limit).enqueue(createCallback(callback));
    }

    /**
     * 获取产品会员价
     * @param limit
     * @param skip
     * @param callback
     */
    public void getMemberPriceListByProductId(String productId, int limit, int skip, final ResultCallback<MaxResponse<MemberLevel>> callback) {
        // Paging goes in a map with the keys limit and skip rather than as separate arguments. The
        // method also takes limit before skip.
        Map<String, Object> map=new HashMap<>();
        map.put("limit",limit);
        map.put("skip",skip);
        productApi.getMemberPriceListByProductId(productId,map).enqueue(createCallback(callback));
    }

    /**
     * 获取交易团购订单列表
     *
     * @param userId
     * @param skip
     * @param limit
     * @param status
     * @param mallId
     * @param resultCallback
     */
    public void getCommunityTeamOrderList(String userId, int skip, int limit, String status, String mallId, ResultCallback<MaxResponse<CommunityTeamOrder>> resultCallback) {
        // The status is a string here, forwarded with the user and mall ids.
        productApi.getCommunityTeamOrderList(userId, skip, limit, status, mallId).enqueue(createCallback(resultCallback));
    }

    /**
     * 更新订单明细
     * @param tid
     * @param status
     * @param resultCallback
     */
    public void updateCommunityOrderInfo(String tid, int status, ResultCallback<ResponseBody> resultCallback) {
        // tid and the int status are forwarded unchanged.
        productApi.updateCommunityOrderInfo(tid, status).enqueue(createCallback(resultCallback));
    }


    /**
     * 获取到店自提时间
     * @param mallIdS
     * @param resultCallback
     */
    public void getShopGetTime(List<String> mallIdS, ResultCallback<List<ShopGetTimeBase>> resultCallback) {
        // All ids go under the single key mallIds, so one request covers every mall in the list.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mallIds", mallIdS);
        productApi.getShopGetTime(map).enqueue(createCallback(resultCallback));
    }


}

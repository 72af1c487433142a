/*
 * Wraps CmsApi with methods that assemble request parameters and hand each Call to Retrofit's
 * enqueue, so every result arrives asynchronously through the caller's ResultCallback. Most list
 * queries build a JSON where object tagged with CmsConfig.getModule() and encode it with
 * Uri.encode, leaving ':' intact. They then pass it to endpoints that send it without re-encoding.
 * Responses are routed through ResponseHandler, either via createCallback or, for banners, a
 * hand-written Callback calling handleResponse and handleFailure. One lazily created instance
 * holds the CmsApi proxy for all calls.
 */
package com.ixdelin.mobile.module.cms.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.cms.models.AllCategories;
import com.ixdelin.mobile.module.cms.models.CategoryData;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.CmsArea;
import com.ixdelin.mobile.module.cms.models.CmsBanner;
import com.ixdelin.mobile.module.cms.models.CmsList;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 资讯相关service
 */
public class CmsService extends ResponseHandler {

    /**
     * Created on the first getInstance call and reused after that; nothing else assigns it.
     */
    private static CmsService instance;

    private CmsApi cmsApi;

    private CmsService() {
        // The API proxy is obtained once from CommonApplication here and shared by every method
        // below.
        cmsApi = CommonApplication.getInstance().getService(CmsApi.class);
    }

    public static CmsService getInstance() {
        if (instance == null) {
            instance = new CmsService();
        }
        return instance;
    }

    /***
     * 根据filter搜索cms文章
     *
     * @param filter          查询条件
     * @param skip            起始位置
     * @param limit           显示条数
     * @param order           排序
     * @param callback 回调函数
     */
    public void searchCmsList(String filter, int skip, int limit, String order, String userId, final ResultCallback<CmsList> callback) {
        // filter must be raw JSON text, not pre-encoded, because it is encoded here with ':' left
        // literal. For example, {"valid":true} becomes %7B%22valid%22:true%7D. A null filter
        // throws at toString before any request is made.
        cmsApi.searchCmsList(Uri.encode(filter.toString(), ":"), skip, limit, order, userId).enqueue(this.<CmsList>createCallback(callback));
    }

    /***
     * 获得所有推荐到首页的cms文章
     *
     * @param skip     起始位置
     * @param limit    显示条数
     * @param callback 回调函数
     */
    public void getRecommendedCmsList(int skip, int limit, String order, String userId, final ResultCallback<CmsList> callback) {
        LogUtils.debug("getAllCmsList skip/limit : " + skip + "/" + limit);
        JSONObject whereObj = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with
        // whatever keys were added so far.
        try {
            whereObj.put("valid", true);
            whereObj.put("home", true);
            whereObj.put("model", CmsConfig.getModule());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The filter sent is {"valid":true,"home":true,"model":<module>}, encoded the same way as
        // in searchCmsList.
        cmsApi.getRecommendCmsList(Uri.encode(whereObj.toString(), ":"), skip, limit, order, userId).enqueue(this.<CmsList>createCallback(callback));
    }

    /***
     * 根据menu id获得cms列表
     *
     * @param menuId   menuId list
     * @param isHome   是否推荐到首页
     * @param callback 回调函数
     */
    public void getCmsListById(List<String> menuId, boolean isHome, String userId, int skip, int limit, String order, final ResultCallback<CmsList> callback) {
        LogUtils.debug("getCmsListById id : " + menuId);
        JSONObject whereObj = new JSONObject();
        JSONObject id = new JSONObject();
        JSONArray menu = new JSONArray();
        try {
            // Every pass re-puts the same objects, so after the loop the filter holds cms_type
            // {$in: all ids} plus valid and model. For example, ids [a, b] give
            // {"cms_type":{"$in":["a","b"]},"valid":true,"model":...}. An empty list leaves
            // whereObj empty, so "{}" is sent.
            for (String id1 : menuId) {
                menu.put(id1);
                id.put("$in", menu);
                whereObj.put("cms_type", id);
                whereObj.put("valid", true);
                // home is added only when the caller asks for it, the configured layout is 1 and
                // the index is shown.
                if(isHome && CmsConfig.getLayout() == 1 && CmsConfig.isShowIndex()) {
                    whereObj.put("home", true);
                }
                whereObj.put("model", CmsConfig.getModule());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The raw JSON string is handed over unencoded because searchCmsList encodes it; encoding
        // here as well would double-encode the filter.
        searchCmsList(whereObj.toString(), skip, limit, order, userId, callback);
    }

    /**
     * 获得CMS轮播图
     * */
    public void getCmsBannerList(String cmsId, String userId, final ResultCallback<ArrayList<CmsBanner>> callback) {
        JSONObject wholeObject = new JSONObject();
        JSONObject idObject = new JSONObject();
        JSONArray idArray = new JSONArray();
        try {
            // A null or empty cmsId selects the top banner list, and only that request sends this
            // filter (status 1 plus model).
            if(!TextUtils.isEmpty(cmsId)){
                idArray.put(cmsId);
                idObject.put("$in", idArray);
                wholeObject.put("cms_type", idObject);
            }
            wholeObject.put("status", 1);
            wholeObject.put("model", CmsConfig.getModule());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built by hand instead of via createCallback; both outcomes are forwarded to
        // ResponseHandler's handleResponse and handleFailure with the caller's callback.
        Callback<ArrayList<CmsBanner>> responseCallback = new Callback<ArrayList<CmsBanner>>() {
            @Override
            public void onResponse(Call<ArrayList<CmsBanner>> call, Response<ArrayList<CmsBanner>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ArrayList<CmsBanner>> call, Throwable t) {
                handleFailure(t, callback);
            }
        };
        if(TextUtils.isEmpty(cmsId)){
            // Top banners: the first page of at most 10, with the fixed order string "bannerSort".
            cmsApi.getCmsTopBanner(Uri.encode(wholeObject.toString(),":"),0,10,"bannerSort", userId).enqueue(responseCallback);
        }else {
            // For a category banner list the id travels in the path and the where filter holds
            // only the model. The same fixed paging and order apply.
            JSONObject objectForCmsType = new JSONObject();
            try {
                objectForCmsType.put("model",CmsConfig.getModule());
            } catch (Exception e){
                e.printStackTrace();
            }
            cmsApi.getCmsTypeBanner(cmsId, Uri.encode(objectForCmsType.toString(),":"),0,10,"bannerSort", userId).enqueue(responseCallback);
        }
    }

    /***
     * 根据menu id获得cms menu
     *
     * @param cmsTypeId cms menu id
     * @param callback  回调函数
     */
    public void getCmsTypeById(String cmsTypeId, final ResultCallback<CmsType> callback) {
        LogUtils.debug("getCmsTypeById id : " + cmsTypeId);
        cmsApi.getCmsTypeById(cmsTypeId).enqueue(this.<CmsType>createCallback(callback));
    }

    /***
     * 获得所有可用的cms menu
     *
     * @param skip     起始位置
     * @param limit    显示条数
     * @param callback 回调函数
     */
    public void getCmsTypeList(int skip, int limit, String order, final ResultCallback<CmsTypeList> callback) {
        // skip is logged but not sent, because the parent-category endpoint accepts only where,
        // limit and order.
        LogUtils.debug("getCmsTypeList skip/limit : " + skip + "/" + limit);
        JSONObject whereObj = new JSONObject();
        try {
            whereObj.put("enable", true);
            whereObj.put("model", CmsConfig.getModule());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The filter is {"enable":true,"model":<module>}, encoded with ':' left literal.
        cmsApi.getCmsTypeList(Uri.encode(whereObj.toString(), ":"), limit, order).enqueue(this.<CmsTypeList>createCallback(callback));
    }

    /***
     * 获得所有可用的二级级cms menu
     *
     * @param id      parentId
     * @param skip     起始位置
     * @param limit    显示条数
     * @param callback 回调函数
     */
    public void getCmsTypeListById(String id, int skip, int limit, String order, final ResultCallback<CmsTypeList> callback) {
        LogUtils.debug("getCmsTypeList skip/limit : " + skip + "/" + limit);

        // Only the parent id, limit and order reach the server; skip appears only in the log line.
        cmsApi.getCmsTypeListById(id, limit, order).enqueue(this.<CmsTypeList>createCallback(callback));
    }

    /***
     * 根据Cms Id获得其评论
     *
     * @param cmsId    cms id
     * @param skip     起始位置
     * @param limit    显示条数
     * @param callback 回调函数
     */
    public void getReplyByCmsId(String cmsId, String userId, int skip, int limit, String order, final ResultCallback<MaxResponse<Reply>> callback) {
        JSONObject whereObj = new JSONObject();
        try {
            // Replies are filtered to enabled ones; userId and paging go as separate query values.
            whereObj.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cmsApi.getReplyByCmsId(cmsId, userId, Uri.encode(whereObj.toString(), ":"), skip, limit, order).enqueue(this.<MaxResponse<Reply>>createCallback(callback));
    }

    /***
     * 为CMS添加评论
     *
     * @param cmsId    文章id
     * @param content  评论内容
     * @param callback 回调函数
     */
    public void postReply(String cmsId, String content, final ResultCallback<ResponseBody> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmsId", cmsId);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is JSON text {"cmsId":...,"content":...} sent as application/json.
        // JSONObject.put drops a null content, so that key is then absent rather than null.
        RequestBody params = RequestBody.create(MediaType.parse("application/json"), object.toString());
        cmsApi.postReply(params).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 为评论点赞
     *
     * @param replyId  评论id
     * @param callback 回调函数
     */
    public void postReplyZan(String replyId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postReplyZan(replyId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 取消评论点赞
     *
     * @param replyId  评论id
     * @param callback 回调函数
     */
    public void postReplyUnzan(String replyId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postReplyUnzan(replyId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 获取单个文章详情
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void getCms(String cmsId, final ResultCallback<Cms> callback) {
        cmsApi.getCms(cmsId).enqueue(this.<Cms>createCallback(callback));
    }

    /***
     * 给文章点赞
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void postZan(String cmsId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postZan(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 为文章支付积分
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void payIntegral(String cmsId, final ResultCallback<ResponseBody> callback) {
        cmsApi.payIntegral(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 取消给文章点赞
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void postUnzan(String cmsId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postUnzan(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 删除评论
     *
     * @param replyId  评论id
     * @param callback 回调函数
     */
    public void delReply(String replyId, final ResultCallback<ResponseBody> callback) {
        cmsApi.delReply(replyId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 文章收藏
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void postFavor(String cmsId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postFavor(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 取消文章收藏
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void postUnfavor(String cmsId, final ResultCallback<ResponseBody> callback) {
        cmsApi.postUnfavor(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /**
     * 用户个人中心的文章收藏
     *
     * @param skip     跳过条数
     * @param limit    搜索条数
     * @param callback 回调函数
     */
    public void getFavorCms(int skip, int limit, final ResultCallback<MaxResponse<Cms>> callback) {
        // The order is fixed to "-createdAt"; callers choose only the page.
        cmsApi.getFavorCms(skip, limit, "-createdAt").enqueue(this.<MaxResponse<Cms>>createCallback(callback));
    }

    /**
     * 根据推荐区查询该区的文章
     *
     */
    public void getArticleListFromBC(String recommendArea, int skip, int limit, String order, final ResultCallback<MaxResponse<Cms>> callback) {
        // where is always sent as an empty string here, so callers set only area, paging and
        // order. The empty string sits between limit and order to match CmsApi's parameter
        // positions.
        cmsApi.getArticleListFromBC(recommendArea, skip, limit, "", order).enqueue(this.<MaxResponse<Cms>>createCallback(callback));
    }

    public void getArticleListFromBBC(String recommendArea, String zoneCodeId, int skip, int limit, String order, final ResultCallback<CmsArea> callback) {
        // Same pattern as above, with zoneCodeId passed through as its own query value and the
        // result parsed as a CmsArea.
        cmsApi.getArticleListFromBBC(recommendArea, zoneCodeId, skip, limit, "", order).enqueue(this.<CmsArea>createCallback(callback));
    }

    public void getAllCategories(final ResultCallback<AllCategories> callback) {
        JSONObject object = new JSONObject();
        try {
            // The category query filter is {"model":<module>,"enable":true}, encoded like the
            // other filters.
            object.put("model", CmsConfig.getModule());
            object.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cmsApi.getAllCategories(Uri.encode(object.toString(), ":")).enqueue(this.<AllCategories>createCallback(callback));
    }

    public void updateCategories(CategoryData data, final ResultCallback<ResponseBody> callback) {
        // The CategoryData object is passed through untouched and becomes the PUT body.
        cmsApi.updateCategories(data).enqueue(this.<ResponseBody>createCallback(callback));
    }

    /***
     * 文章增加积分
     *
     * @param cmsId    文章id
     * @param callback 回调函数
     */
    public void addIntegral(String cmsId, final ResultCallback<ResponseBody> callback) {
        // Uses the POST endpoint on the article path, separate from payIntegral's PUT to the pay
        // path.
        cmsApi.addIntegral(cmsId).enqueue(this.<ResponseBody>createCallback(callback));
    }
}

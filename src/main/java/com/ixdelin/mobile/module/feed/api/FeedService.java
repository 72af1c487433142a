/*
 * Wraps FeedApi in a lazily created singleton. Each method builds its request parameters, starts
 * the Retrofit call asynchronously with enqueue and hands the result to the caller's
 * ResultCallback through createCallback, which is inherited from ResponseHandler. The filtering
 * methods assemble a query-operator JSON where object ($regex, $or, $and), percent-encode it with
 * Uri.encode and pass it to endpoints that accept it pre-encoded. Comment bodies are built as JSON
 * text here, while blacklist and report bodies must arrive already serialized. No method returns a
 * value; results arrive only through the callback.
 */
package com.ixdelin.mobile.module.feed.api;

import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.StringUtils;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.Follow;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;
import com.ixdelin.mobile.module.feed.models.User;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FeedService extends ResponseHandler {

    /**
     * Created on the first getInstance call and then reused, since it is held in a static field.
     */
    private static FeedService instance;
    /**
     * Resolved once per instance from the application's service factory, so every method shares
     * the same FeedApi proxy.
     */
    private FeedApi feedApi = CommonApplication.getInstance().getService(FeedApi.class);

    private FeedService() {
    }

    public static FeedService getInstance() {
        if (instance == null) {
            instance = new FeedService();
        }

        return instance;
    }

    /**
     * The literal keyword "recommend" switches to the recommendation endpoint, which ignores
     * order. Any other keyword is treated as a subject filter.
     */
    public void loadPostsBySubject(String keyword, int skip, int limit, String order, ResultCallback<MaxResponse<Post>> callback) {
        Call<MaxResponse<Post>> call;
        if ("recommend".equals(keyword)) {
            call = feedApi.getRecommendPost(skip, limit);
        } else {
            JSONObject where = new JSONObject();
            try {
                // An empty or null keyword leaves where as {}, which Uri.encode turns into %7B%7D,
                // so no subjectId condition is sent.
                if (!TextUtils.isEmpty(keyword)) {
                    where.put("subjectId", keyword);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uri.encode keeps ':' literal and escapes braces and quotes, so {"subjectId":"s1"}
            // becomes %7B%22subjectId%22:%22s1%22%7D. FeedApi marks where as encoded, so this
            // string reaches the URL unchanged.
            call = feedApi.getFindPostList(Uri.encode(where.toString(), ":"), skip, limit, order);
        }
        // Both branches share this enqueue, so the callback sees the same flow whichever endpoint
        // was chosen.
        call.enqueue(createCallback(callback));
    }

    /**
     * The caller supplies the coordinates here, unlike loadPostDetailList, which reads them from
     * the application.
     */
    public void loadNearbyFeeds(int skip, int limit, String order, double latitude, double longitude, ResultCallback<MaxResponse<Post>> callback) {
        Call<MaxResponse<Post>> call = feedApi.getNearbyFeedList(skip, limit, order, latitude, longitude);
        call.enqueue(createCallback(callback));
    }

    /**
     * Matches posts whose title or content matches the keyword, and optionally narrows them to one
     * subject.
     */
    public void searchPosts(String keyword, int skip, int limit, String order, String subjectId, ResultCallback<MaxResponse<Post>> callback) {
        JSONObject where = new JSONObject();
        try {
            JSONObject titleMatch = new JSONObject();
            JSONObject titleRegex = new JSONObject();
            // The escaped keyword is wrapped in .* on both sides so the match may sit anywhere.
            // For an escaped keyword K the filter is
            // {"$or":[{"title":{"$regex":".*K.*"}},{"content":{"$regex":".*K.*"}}]}.
            titleRegex.put("$regex", String.format(".*%1$s.*", StringUtils.escapeRegex(keyword)));
            titleMatch.put("title", titleRegex);
            JSONObject contentMatch = new JSONObject();
            JSONObject contentRegex = new JSONObject();
            contentRegex.put("$regex", String.format(".*%1$s.*", StringUtils.escapeRegex(keyword)));
            contentMatch.put("content", contentRegex);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(titleMatch);
            jsonArray.put(contentMatch);
            where.put("$or", jsonArray);

            // The subject condition goes into a one-element $and array beside $or. The subjectId
            // is sent as a regex pattern without escaping.
            if (!TextUtils.isEmpty(subjectId)) {
                JSONArray andArray = new JSONArray();
                JSONObject andObject = new JSONObject();
                JSONObject andCondition = new JSONObject();
                andCondition.put("$regex", subjectId);
                andObject.put("subjectId", andCondition);
                andArray.put(andObject);
                where.put("$and", andArray);
            }
        } catch (Exception ignored) {
            // Any exception leaves where holding only the keys added before it, and the request is
            // still sent.
            ignored.printStackTrace();
        }

        Call<MaxResponse<Post>> call = feedApi.getFindPostList(Uri.encode(where.toString(), ":"), skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadFollowedPosts(int skip, int limit, String order, ResultCallback<MaxResponse<Post>> callback) {
        JSONObject where = new JSONObject();
        // The where filter here is always the empty object, encoded as %7B%7D.
        Call<MaxResponse<Post>> call = feedApi.getCarePostList(Uri.encode(where.toString(), ":"), skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadMemberFollows(String memberId, int skip, int limit, String order, ResultCallback<MaxResponse<Follow>> callback) {
        Call<MaxResponse<Follow>> call = feedApi.getMemberFollowList(memberId, skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadMemberFans(String memberId, int skip, int limit, String order, ResultCallback<MaxResponse<Follow>> callback) {
        Call<MaxResponse<Follow>> call = feedApi.getMemberFanList(memberId, skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadSubjects(int skip, int limit, String order, ResultCallback<MaxResponse<Subject>> callback) {
        Call<MaxResponse<Subject>> call = feedApi.getSubjectList(skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadUserInfo(String userId, ResultCallback<User> callback) {
        Call<User> call = feedApi.getUserInfo(userId);
        call.enqueue(createCallback(callback));
    }

    /**
     * The response is typed as Subject and is passed to the callback as is.
     */
    public void sendFeed(FeedBean feedBean, ResultCallback<Subject> callback) {
        Call<Subject> call = feedApi.sendFeed(feedBean);
        call.enqueue(createCallback(callback));
    }

    public void loadPostDetail(String postId, ResultCallback<PostDetail> callback) {
        // Uses the FeedApi overload without commentCount and replyCount, so those query parameters
        // are omitted.
        Call<PostDetail> call = feedApi.getPostDetail(postId);
        call.enqueue(createCallback(callback));
    }

    /**
     * commentCount and replyCount are passed straight through as query values on the same post
     * path.
     */
    public void loadPostDetailWithCounts(String postId, int commentCount, int replyCount, ResultCallback<PostDetail> callback) {
        Call<PostDetail> call = feedApi.getPostDetail(postId, commentCount, replyCount);
        call.enqueue(createCallback(callback));
    }

    public void likePost(String postId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.likePost(postId);
        call.enqueue(createCallback(callback));
    }

    public void unlikePost(String postId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.unlikePost(postId);
        call.enqueue(createCallback(callback));
    }

    public void loadUserPosts(String userId, int skip, int limit, String order, ResultCallback<MaxResponse<Post>> callback) {
        Call<MaxResponse<Post>> call = feedApi.getUserPostList(userId, skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadFavoritePosts(int skip, int limit, String order, ResultCallback<MaxResponse<Post>> callback) {
        Call<MaxResponse<Post>> call = feedApi.getFavorPostList(skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void favoritePost(String postId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.favoritePost(postId);
        call.enqueue(createCallback(callback));
    }

    public void unfavoritePost(String postId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.unFavoritePost(postId);
        call.enqueue(createCallback(callback));
    }

    public void likeComment(String commentId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.likeComment(commentId);
        call.enqueue(createCallback(callback));
    }

    public void unlikeComment(String commentId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.unlikeComment(commentId);
        call.enqueue(createCallback(callback));
    }

    /**
     * userId fills the followId path segment of the follow endpoint; unfollowUser does the same
     * for unFollow.
     */
    public void followUser(String userId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.follow(userId);
        call.enqueue(createCallback(callback));
    }

    public void unfollowUser(String userId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.unFollow(userId);
        call.enqueue(createCallback(callback));
    }

    /**
     * Builds a JSON body holding only the non-empty fields, so the caller chooses which of postId,
     * commentId and replyId to send.
     */
    public void postComment(String postId, String commentId, String replyId, String content, List<String> photos, ResultCallback<Comment> callback) {
        JSONObject param = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(postId)) {
                param.put("postId", postId);
            }

            if (!TextUtils.isEmpty(commentId)) {
                param.put("commentId", commentId);
            }

            if (!TextUtils.isEmpty(replyId)) {
                param.put("replyId", replyId);
            }

            if (!TextUtils.isEmpty(content)) {
                param.put("content", content);
            }

            // Images are added only for a non-empty list. For photos [a, b] the body gets
            // "images":["a","b"] and "imageCount":2.
            if (photos != null && photos.size() > 0) {
                for (String s : photos) {
                    jsonArray.put(s);
                }

                param.put("images", jsonArray);
                param.put("imageCount", photos.size());
            }
        } catch (JSONException ignored) {

        }

        // If a put failed, its JSONException was ignored, and the body is sent with only the
        // fields added before the failure.
        String jsonString = param.toString();
        // The JSON text is wrapped with an application/json media type by hand because
        // FeedApi.postComment takes a raw RequestBody.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Call<Comment> call = feedApi.postComment(body);
        call.enqueue(createCallback(callback));
    }

    public void deletePost(String postId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.deletePost(postId);
        call.enqueue(createCallback(callback));
    }

    public void deleteComment(String commentId, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.deleteComment(commentId);
        call.enqueue(createCallback(callback));
    }

    public void loadPostComments(String postId, int skip, int limit, int replyCount, ResultCallback<MaxResponse<Comment>> callback) {
        // The order is fixed to "-createdAt" here, so callers cannot choose it. replyCount is
        // forwarded as a query value next to the paging.
        Call<MaxResponse<Comment>> call = feedApi.getPostComments(postId, skip, limit, replyCount, "-createdAt");
        call.enqueue(createCallback(callback));
    }

    /**
     * Matches members by applying the escaped keyword to nickName as a regex. Unlike searchPosts,
     * no .* wrapping is added.
     */
    public void searchMembers(String keyword, int skip, int limit, String order, String subjectId, ResultCallback<MaxResponse<Follow>> callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("nickName", new JSONObject().put("$regex", StringUtils.escapeRegex(keyword)));

            // Adds the same unescaped subjectId regex inside a one-element $and array that
            // searchPosts uses.
            if (!TextUtils.isEmpty(subjectId)) {
                JSONArray andArray = new JSONArray();
                JSONObject andObject = new JSONObject();
                JSONObject andCondition = new JSONObject();
                andCondition.put("$regex", subjectId);
                andObject.put("subjectId", andCondition);
                andArray.put(andObject);
                where.put("$and", andArray);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Uses the same ':'-preserving Uri.encode as the post filters, because searchMemberList
        // also takes where as pre-encoded.
        Call<MaxResponse<Follow>> call = feedApi.searchMemberList(Uri.encode(where.toString(), ":"), skip, limit, order);
        call.enqueue(createCallback(callback));
    }

    public void loadSetting(ResultCallback<Setting> callback) {
        Call<Setting> call = feedApi.getSetting();
        call.enqueue(createCallback(callback));
    }

    public void addToBlackList(String blackId, ResultCallback<ResponseBody> callback) {
        // blackId is sent verbatim as the body with a JSON media type, so the caller must pass
        // already serialized JSON text. reportUser below follows the same rule.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), blackId);
        Call<ResponseBody> call = feedApi.add2BlackList(body);
        call.enqueue(createCallback(callback));
    }

    public void reportUser(String reportId, ResultCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), reportId);
        Call<ResponseBody> call = feedApi.reportFeedUser(body);
        call.enqueue(createCallback(callback));
    }

    public void sendInvitation(AddRequest addRequest, ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> call = feedApi.invitation(addRequest);
        call.enqueue(createCallback(callback));
    }
    /**
     * 供读取帖子页面列表 详细信息接口调用
     */
    public void loadPostDetailList(String sublistLastMorePostId, final int getPostType, String subjectId, String authorId, int skip, int limit, ResultCallback<MaxResponse<PostDetail>> callback){
        // Builds the where filter from whichever of subjectId and authorId are non-empty. With
        // neither, it stays {}.
        JSONObject param = new JSONObject();
        try {
            if (!TextUtils.isEmpty(subjectId)) {
                param.put("subjectId", subjectId);
            }

            if (!TextUtils.isEmpty(authorId)) {
                // authorId is converted to an Integer so that the JSON holds a number. A
                // non-numeric value throws NumberFormatException, which the catch below absorbs:
                // authorId is left out, while a subjectId added before it stays.
                param.put("authorId", Integer.valueOf(authorId));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // The location is read from the application at call time, and its latitude and longitude
        // go into the query.
        LatLng point = CommonApplication.getInstance().getLatLng();
        // Here Uri.encode is called without ':' as an allowed character, so colons are escaped
        // too: {"subjectId":"s1"} becomes %7B%22subjectId%22%3A%22s1%22%7D. The order is fixed to
        // "-createdAt".
        Call<MaxResponse<PostDetail>> call = feedApi.getPostDetailList(sublistLastMorePostId, getPostType, point.latitude, point.longitude, skip, limit, "-createdAt", Uri.encode(param.toString()));
        call.enqueue(createCallback(callback));
    }
}

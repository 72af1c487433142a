/*
 * Declares the Retrofit endpoints for the feed module: posts, comments, subjects, follow
 * relations, user home pages, client settings, blacklist, reports and invitations. Each method
 * only describes an HTTP request; Retrofit turns it into a Call, which FeedService enqueues. Paged
 * list endpoints share skip, limit and order query parameters and return a MaxResponse wrapper.
 * Toggle and delete endpoints return the raw ResponseBody. Paths are relative, so they resolve
 * against whatever base URL the Retrofit instance was built with.
 */
package com.ixdelin.mobile.module.feed.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.Follow;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;
import com.ixdelin.mobile.module.feed.models.User;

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

public interface FeedApi {

    /**
     * The where string is marked encoded, so Retrofit inserts it into the URL as given. Callers
     * must percent-encode the JSON filter themselves, as FeedService does with Uri.encode.
     */
    @GET("feed/post")
    Call<MaxResponse<Post>> getFindPostList(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Takes the same pre-encoded where filter and paging values as getFindPostList, but calls the
     * follows path.
     */
    @GET("feed/post/follows")
    Call<MaxResponse<Post>> getCarePostList(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Member search also takes a pre-encoded where filter, so the same encoding rule applies as
     * for post lists.
     */
    @GET("feed/attention/memberList")
    Call<MaxResponse<Follow>> searchMemberList(@Query(value = "where", encoded = true) String where, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * memberId is substituted into the path, and Retrofit percent-encodes it because encoded is
     * not set on the Path.
     */
    @GET("feed/attention/{memberId}/follows")
    Call<MaxResponse<Follow>> getMemberFollowList(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("feed/attention/{memberId}/fans")
    Call<MaxResponse<Follow>> getMemberFanList(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("feed/subject")
    Call<MaxResponse<Subject>> getSubjectList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("feed/attention/home/{memberId}")
    Call<User> getUserInfo(@Path("memberId") String memberId);

    @GET("feed/post/home/{homeMemberId}")
    Call<MaxResponse<Post>> getUserPostList(@Path("homeMemberId") String homeMemberId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Shares its path with the one-argument overload below. This variant adds commentCount and
     * replyCount query parameters, which the other overload leaves out entirely.
     */
    @GET("feed/post/{objectId}")
    Call<PostDetail> getPostDetail(@Path("objectId") String objectId, @Query("commentCount") int commentCount, @Query("replyCount") int replyCount);

    @GET("feed/post/{objectId}")
    Call<PostDetail> getPostDetail(@Path("objectId") String objectId);

    @GET("feed/post/{postId}/comments")
    Call<MaxResponse<Comment>> getPostComments(@Path("postId") String postId, @Query("skip") int skip, @Query("limit") int limit, @Query("replyCount") int replyCount, @Query("order") String order);

    /**
     * Latitude and longitude are sent as plain double query values, which Retrofit converts to
     * strings.
     */
    @GET("feed/post/nearby")
    Call<MaxResponse<Post>> getNearbyFeedList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("feed/post/favorites")
    Call<MaxResponse<Post>> getFavorPostList(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * The like, favorite and follow pairs use PUT with the action in the path and no body. Callers
     * read only the ResponseBody.
     */
    @PUT("feed/post/{postId}/like")
    Call<ResponseBody> likePost(@Path("postId") String postId);

    @PUT("feed/post/{postId}/unlike")
    Call<ResponseBody> unlikePost(@Path("postId") String postId);

    @PUT("feed/comment/{commentId}/like")
    Call<ResponseBody> likeComment(@Path("commentId") String commentId);

    @PUT("feed/comment/{commentId}/unlike")
    Call<ResponseBody> unlikeComment(@Path("commentId") String commentId);

    @PUT("feed/post/{postId}/favorite")
    Call<ResponseBody> favoritePost(@Path("postId") String postId);

    @PUT("feed/post/{postId}/unFavorite")
    Call<ResponseBody> unFavoritePost(@Path("postId") String postId);

    @PUT("feed/attention/follow/{followId}")
    Call<ResponseBody> follow(@Path("followId") String followId);

    @PUT("feed/attention/unFollow/{followId}")
    Call<ResponseBody> unFollow(@Path("followId") String followId);

    /**
     * Takes a prebuilt RequestBody, so the caller controls both the JSON text and its media type.
     * The same holds for add2BlackList and reportFeedUser.
     */
    @POST("feed/comment")
    Call<Comment> postComment(@Body RequestBody order);

    /**
     * Unlike postComment, the FeedBean is serialized by whatever converter the Retrofit instance
     * has.
     */
    @POST("feed/post")
    Call<Subject> sendFeed(@Body FeedBean feedBean);

    @DELETE("feed/post/{postId}")
    Call<ResponseBody> deletePost(@Path("postId") String postId);

    @DELETE("feed/comment/{commentId}")
    Call<ResponseBody> deleteComment(@Path("commentId") String commentId);

    @GET("settings/module/client/feed")
    Call<Setting> getSetting();

    @POST("feed/blacklist")
    Call<ResponseBody> add2BlackList(@Body RequestBody order);

    @POST("feed/report")
    Call<ResponseBody> reportFeedUser(@Body RequestBody order);

    /**
     * Recommended posts take only skip and limit, so no order or filter is sent.
     */
    @GET("feed/post/find/findRecommendPostsForClient")
    Call<MaxResponse<Post>> getRecommendPost(@Query("skip") int skip, @Query("limit") int limit);

    @POST("relation/invitation")
    Call<ResponseBody> invitation(@Body AddRequest addRequestRequest);

    /**
     * Despite its name, postType is sent as the encoded where filter, so it must already be
     * percent-encoded. The other values are ordinary query parameters.
     */
    @GET("feed/post/find/findRecommendPostsForClient/moreInfo")
    Call<MaxResponse<PostDetail>> getPostDetailList(@Query("postId")String sublistLastMorePostId, @Query("type")int getPostType, @Query("latitude")double latitude, @Query("longitude")double longitude, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String postType);
}

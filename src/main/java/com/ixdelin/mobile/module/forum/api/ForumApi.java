/*
 * Declares the forum's HTTP endpoints as a Retrofit interface, from whose annotations Retrofit
 * generates the implementation and resolves each relative path against its configured base URL.
 * Each method only builds a Call, and nothing is sent until the caller runs execute or enqueue on
 * it; a Call can run once. List endpoints take skip and limit and return a MaxResponse wrapping
 * the element type. Single items come back as their model, and endpoints without a model return a
 * raw ResponseBody that the caller must read and close.
 */
package com.ixdelin.mobile.module.forum.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.models.BannerResponse;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.LikePostBody;
import com.ixdelin.mobile.module.forum.models.Member;
import com.ixdelin.mobile.module.forum.models.MyMessage;
import com.ixdelin.mobile.module.forum.models.MyReply;
import com.ixdelin.mobile.module.forum.models.MyVote;
import com.ixdelin.mobile.module.forum.models.MyZan;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.forum.models.Reply;
import com.ixdelin.mobile.module.forum.models.ReplyPostBody;
import com.ixdelin.mobile.module.forum.models.ReplyResponse;
import com.ixdelin.mobile.module.forum.models.ShangPostBody;
import com.ixdelin.mobile.module.forum.models.VotePostBody;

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

public interface ForumApi {

    @GET("post/findBanner")
    Call<BannerResponse> getBanner();

    /**
     * No model type is declared, so the caller parses the returned body itself; memberId is
     * percent-encoded by Retrofit as a path segment.
     */
    @GET("post/BBSSetting/memberlevel/{memberId}")
    Call<ResponseBody> fetchPostSendLevel(@Path("memberId") String memberId);

    /**
     * skip and limit go out as plain query values, so type 1, skip 20 and limit 10 yield
     * post/findPostByTabType?tabType=1&skip=20&limit=10.
     */
    @GET("post/findPostByTabType")
    Call<MaxResponse<Post>> getHomepagePost(@Query("tabType") int type, @Query("skip") int skip, @Query("limit") int limit);

    @GET("post/findMyPost")
    Call<MaxResponse<Post>> getMyPost(@Query("skip") int skip, @Query("limit") int limit);

    @GET("post/findMyReplyPost")
    Call<MaxResponse<MyReply>> getMyReplyPost(@Query("skip") int skip, @Query("limit") int limit);

    @GET("post/findMyVote")
    Call<MaxResponse<MyVote>> getMyVote(@Query("skip") int skip, @Query("limit") int limit);

    @GET("post/findMyPostZans")
    Call<MaxResponse<MyZan>> getMyZan(@Query("skip") int skip, @Query("limit") int limit);

    /**
     * Because where is marked encoded, Retrofit copies it into the URL unchanged, so the caller
     * must percent-encode it first or characters such as spaces and & corrupt the query; postId,
     * by contrast, is encoded by Retrofit.
     */
    @GET("post/{postId}")
    Call<Post> getPostById(@Path("postId") String postId, @Query(value = "where", encoded = true) String where);

    /**
     * The RequestBody is sent exactly as the caller built it, with no converter involved.
     */
    @PUT("post/{postId}")
    Call<ResponseBody> updatePost(@Path("postId") String postId, @Body RequestBody requestBody);

    @DELETE("post/{postId}")
    Call<ResponseBody> delPost(@Path("postId") String postId);

    /**
     * The Post is turned into the request body by the converter registered on the Retrofit
     * instance.
     */
    @POST("post")
    Call<ResponseBody> postPost(@Body Post post);

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing a null order or
     * where drops it from the URL entirely.
     */
    @GET("post")
    Call<MaxResponse<Post>> searchPost(@Query(value = "where", encoded = true) String where, @Query("skip") int skip
            , @Query("limit") int limit, @Query("order") String order);

    @GET("post/reply/{postId}")
    Call<MaxResponse<Reply>> getPostReply(@Path("postId") String postId, @Query(value = "where", encoded = true) String where
            , @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * For the same arguments this builds the same request as getPostReply above.
     */
    @GET("post/reply/{postId}")
    Call<MaxResponse<Reply>> getPostReplyByWhere(@Path("postId") String postId, @Query(value = "where", encoded = true) String where
            , @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @POST("post/reply")
    Call<ReplyResponse> postReply(@Body ReplyPostBody replyPostBody);

    @POST("post/shang")
    Call<ResponseBody> postShang(@Body ShangPostBody shangPostBody);

    /**
     * The zan and unzan calls send a PUT without a body; only the postId in the path selects the
     * post.
     */
    @PUT("post/unzan/{postId}")
    Call<ResponseBody> cancelZan(@Path("postId") String postId);

    @PUT("post/zan/{postId}")
    Call<ResponseBody> postZan(@Path("postId") String postId);

    @PUT("post/vote")
    Call<ResponseBody> vote(@Body VotePostBody votePostBody);

    @DELETE("post/reply/{replyId}")
    Call<ResponseBody> deleteReply(@Path("replyId") String replyId);

    /**
     * findZanNotice and findMessageNotice call the same path and differ only in the element type
     * the response is parsed into, so the where filter the caller passes decides which notice
     * records come back.
     */
    @GET("post/findNotice")
    Call<MaxResponse<MyZan>> findZanNotice(@Query(value = "where", encoded = true) String where, @Query("skip") int skip
            , @Query("limit") int limit);

    @GET("post/findNotice")
    Call<MaxResponse<MyMessage>> findMessageNotice(@Query(value = "where", encoded = true) String where, @Query("skip") int skip
            , @Query("limit") int limit);

    @GET("post/unReadCountGroupType")
    Call<ResponseBody> getUnReadCount();

    /**
     * A null boardId or order is omitted from the query rather than sent empty.
     */
    @GET("post/findHotReplyPost")
    Call<MaxResponse<Post>> findHotReplyPost(@Query("skip") int skip, @Query("limit") int limit,
                                             @Query("boardId") String boardId, @Query("order") String order);

    @PUT("post/board/attention/{boardId}")
    Call<ResponseBody> attention(@Path("boardId") String boardId);

    @PUT("post/board/unattention/{boardId}")
    Call<ResponseBody> unattention(@Path("boardId") String boardId);

    /**
     * key is a normal query value, so unlike where it is percent-encoded by Retrofit.
     */
    @GET("post/searchBoard")
    Call<MaxResponse<Board>> searchBoardList(@Query("key") String key, @Query("skip") int skip
            , @Query("limit") int limit, @Query("order") String order);

    @GET("post/searchPost")
    Call<MaxResponse<Post>> searchPostList(@Query("key") String key, @Query("skip") int skip
            , @Query("limit") int limit, @Query("order") String order);

    @GET("post/isAttention/{boardId}")
    Call<ResponseBody> isAttention(@Path("boardId") String boardId);

    @GET("post/findHotBoard")
    Call<MaxResponse<Board>> findHotBoardList(@Query("skip") int skip
            , @Query("limit") int limit);

    @GET("post/findMyAttentionBoard")
    Call<MaxResponse<Board>> findMyAttentionBoardList(@Query("skip") int skip
            , @Query("limit") int limit);

    @GET("post/board/{boardId}")
    Call<Board> getBoardById(@Path("boardId") String id);

    @GET("post/board")
    Call<MaxResponse<Board>> getBoardList(@Query(value = "where", encoded = true) String where
            , @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("post/boardMore")
    Call<MaxResponse<Board>> getBoardMoreList(@Query("skip") int skip, @Query("limit") int limit);

    @GET("post/searchPoster")
    Call<MaxResponse<Member>> searchMemberList(@Query(value = "where", encoded = true) String where
            , @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Adding a favourite posts a body, while removing it deletes by the postId path segment alone.
     */
    @POST("post/enshrine")
    Call<ResponseBody> addLikePost(@Body LikePostBody likePostBody);

    @DELETE("post/enshrine/{postId}")
    Call<ResponseBody> removeLikePost(@Path("postId") String postId);

    /**
     * This where string is also inserted unencoded, like the other where parameters.
     */
    @GET("post/enshrine")
    Call<MaxResponse<Post>> queryLikePost(@Query(value = "where", encoded = true) String where, @Query("skip") int skip
            , @Query("limit") int limit);

    @GET("post/toMyReply")
    Call<MaxResponse<MyMessage>> getMyMessage(@Query("skip") int skip
            , @Query("limit") int limit);
}

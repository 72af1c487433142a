/*
 * Wraps the forum's HTTP service in one shared client. Each method starts an asynchronous request
 * and passes the reply, or the failure, to the inherited handleResponse or handleFailure along
 * with the caller's ResultCallback. Query methods first build a JSON where filter and
 * percent-encode it with Uri.encode, keeping colons literal. They send it with skip, limit and
 * usually a sort string. The reply queries, searchPost and getPost add audit 9 to the filter, and
 * the last two also add enable true. Write methods pass model bodies or ids straight through, and
 * the only state is the lazily created instance and the service it fetched from CommonApplication.
 */
package com.ixdelin.mobile.module.forum.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.models.BannerResponse;
import com.ixdelin.mobile.module.forum.models.Board;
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
 * All results leave this class through the inherited handleResponse and handleFailure, so changing
 * how callers are notified means changing ResponseHandler, not these methods.
 */
public class ForumApiClient extends ResponseHandler {

    /**
     * Set on the first getInstance call and returned by every later call; the private constructor
     * leaves getInstance as the way to obtain a client.
     */
    private static ForumApiClient instance;
    /**
     * Fetched once in the constructor and never reassigned; every request method below goes
     * through this one service object.
     */
    private ForumApi forumApi;

    private ForumApiClient() {
        forumApi = CommonApplication.getInstance().getService(ForumApi.class);
    }

    public static ForumApiClient getInstance() {
        // The first call builds the client, which also fetches ForumApi; later calls return the
        // same object without touching CommonApplication again.
        if (instance == null) instance = new ForumApiClient();
        return instance;
    }

    /** Query reply list, with optional user filter. */
    public void getReplyListByUser(String postId, String userId, int skip, int limit, final ResultCallback<MaxResponse<Reply>> callback) {
        // With userId "42" the filter is {"userId":42,"audit":9}; with a null or empty userId it
        // is just {"audit":9}, so all replies of the post that match audit come back.
        JSONObject where = new JSONObject();
        try {
            // userId is sent as a number, so it is parsed here; a non-numeric value such as "abc"
            // throws NumberFormatException, which the JSONException catch does not handle, and no
            // request is started.
            if (!TextUtils.isEmpty(userId)) where.put("userId", Integer.parseInt(userId));
            where.put("audit", 9);
        } catch (JSONException ignored) {}
        // Uri.encode percent-encodes braces, quotes and commas but keeps the colons, so
        // {"audit":9} is sent as %7B%22audit%22:9%7D. This query orders by updatedAt, while the
        // other two reply queries order by storey.
        forumApi.getPostReplyByWhere(postId, Uri.encode(where.toString(), ":"), skip, limit, "+updatedAt").enqueue(new Callback<MaxResponse<Reply>>() {
            @Override
            public void onResponse(Call<MaxResponse<Reply>> call, Response<MaxResponse<Reply>> response) {
                // Retrofit calls onResponse for any HTTP reply, including error status codes, so
                // handleResponse receives server-side errors as well as successes.
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Reply>> call, Throwable t) {
                // onFailure covers requests with no usable HTTP reply, such as a network error or
                // a body that could not be converted.
                handleFailure(t, callback);
            }
        });
    }

    /** Query reply list filtered by object id. */
    public void getReplyListByObject(String postId, String objectId, int skip, int limit, final ResultCallback<MaxResponse<Reply>> callback) {
        JSONObject where = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing null, so a null
        // objectId leaves only the audit filter.
        try {
            where.put("objectId", objectId);
            where.put("audit", 9);
        } catch (JSONException ignored) {}
        // Same endpoint as getReplyListByUser, but objectId is sent as a string without parsing
        // and the order is by storey.
        forumApi.getPostReplyByWhere(postId, Uri.encode(where.toString(), ":"), skip, limit, "+storey").enqueue(new Callback<MaxResponse<Reply>>() {
            @Override
            public void onResponse(Call<MaxResponse<Reply>> call, Response<MaxResponse<Reply>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Reply>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Query reply list for a post. */
    public void getReplyList(String postId, int skip, int limit, final ResultCallback<MaxResponse<Reply>> callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("audit", 9);
        } catch (JSONException ignored) {}
        // Uses getPostReply rather than getPostReplyByWhere, with only the audit filter, so no
        // per-user or per-object narrowing is possible here.
        forumApi.getPostReply(postId, Uri.encode(where.toString(), ":"), skip, limit, "+storey").enqueue(new Callback<MaxResponse<Reply>>() {
            @Override
            public void onResponse(Call<MaxResponse<Reply>> call, Response<MaxResponse<Reply>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Reply>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Post a reply. */
    public void postReply(ReplyPostBody body, final ResultCallback<ReplyResponse> callback) {
        // The body goes to the service unchanged; any fields it needs must be set by the caller
        // before this call.
        forumApi.postReply(body).enqueue(new Callback<ReplyResponse>() {
            @Override
            public void onResponse(Call<ReplyResponse> call, Response<ReplyResponse> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ReplyResponse> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Delete a reply by id. */
    public void deleteReply(String replyId, final ResultCallback<ResponseBody> callback) {
        // The reply is a raw ResponseBody that this class never reads, so any status text or data
        // in it is left for the callback to interpret.
        forumApi.deleteReply(replyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get board detail. */
    public void getBoard(String boardId, final ResultCallback<Board> callback) {
        // No where filter is sent for a single board, unlike getBoardList, which always adds
        // enable true.
        forumApi.getBoardById(boardId).enqueue(new Callback<Board>() {
            @Override
            public void onResponse(Call<Board> call, Response<Board> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Board> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Follow by id. */
    public void addAttention(String id, final ResultCallback<ResponseBody> callback) {
        forumApi.attention(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Unfollow by id. */
    public void removeAttention(String id, final ResultCallback<ResponseBody> callback) {
        forumApi.unattention(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Check whether the id is followed. */
    public void checkAttention(String id, final ResultCallback<ResponseBody> callback) {
        // The answer arrives as a raw ResponseBody; this method does not interpret it, so the
        // caller reads the followed state from the body.
        forumApi.isAttention(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Search posts with optional where. */
    public void searchPost(JSONObject where, int skip, int limit, String sort, final ResultCallback<MaxResponse<Post>> callback) {
        // A null where is replaced by a new empty object, but a non-null one is changed in place,
        // so the caller's JSONObject keeps the added enable and audit keys after the call.
        if (where == null) where = new JSONObject();
        try {
            where.put("enable", true);
            where.put("audit", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // sort is passed through exactly as given, including null or empty; only getBoardList
        // substitutes a default.
        forumApi.searchPost(Uri.encode(where.toString(), ":"), skip, limit, sort).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get post detail. */
    public void getPost(String id, final ResultCallback<Post> callback) {
        // The id selects the post, and the filter adds enable and audit as in searchPost.
        JSONObject where = new JSONObject();
        try {
            where.put("enable", true);
            where.put("audit", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The encoded filter is %7B%22enable%22:true%2C%22audit%22:9%7D; the comma becomes %2C
        // while the colons stay literal.
        forumApi.getPostById(id, Uri.encode(where.toString(), ":")).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get board list. */
    public void getBoardList(JSONObject where, int skip, int limit, String sort, final ResultCallback<MaxResponse<Board>> callback) {
        // A caller's where is changed in place to gain enable true; no audit key is added for
        // boards.
        if (where == null) where = new JSONObject();
        try {
            where.put("enable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty is true for both null and "", so either becomes "+sort"; any other
        // string, even whitespace, is sent as given.
        if (TextUtils.isEmpty(sort)) sort = "+sort";
        forumApi.getBoardList(Uri.encode(where.toString(), ":"), skip, limit, sort).enqueue(new Callback<MaxResponse<Board>>() {
            @Override
            public void onResponse(Call<MaxResponse<Board>> call, Response<MaxResponse<Board>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Board>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * No filter, paging or sort is sent; the whole banner reply goes to the callback.
     */
    public void getBanner(final ResultCallback<BannerResponse> callback) {
        forumApi.getBanner().enqueue(new Callback<BannerResponse>() {
            @Override
            public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<BannerResponse> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Query like posts filtered by post id. */
    public void getLikedPosts(String mid, int skip, int limit, final ResultCallback<MaxResponse<Post>> callback) {
        // mid is stored under postId, giving {"postId":mid}; a null mid removes the key and the
        // request sends {}, which adds no postId filter.
        JSONObject where = new JSONObject();
        try {
            where.put("postId", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other list queries, no sort argument is passed and no enable or audit keys
        // are added.
        forumApi.queryLikePost(Uri.encode(where.toString(), ":"), skip, limit).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Post a reward(shang). */
    public void postReward(ShangPostBody body, final ResultCallback<ResponseBody> callback) {
        // The body is forwarded as the caller built it; nothing here validates its contents.
        forumApi.postShang(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Add a like(zan). */
    public void addZan(String id, final ResultCallback<ResponseBody> callback) {
        // addZan and removeZan take the same id and differ only in the service method they call.
        forumApi.postZan(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Remove a like(zan). */
    public void removeZan(String id, final ResultCallback<ResponseBody> callback) {
        forumApi.cancelZan(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Vote on a post. */
    public void voteOnPost(String itemId, int[] ids, final ResultCallback<ResponseBody> callback) {
        // Wraps itemId and the chosen option numbers into a VotePostBody; ids is set without any
        // check, so a null or empty array is not rejected here.
        VotePostBody body = new VotePostBody();
        body.setPostId(itemId);
        body.setNumbers(ids);
        forumApi.vote(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Create a post. */
    public void createPost(Post post, final ResultCallback<ResponseBody> callback) {
        // createPost sends the Post model as the body, while updatePost below takes an already
        // serialized JSON string instead.
        forumApi.postPost(post).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Delete a post. */
    public void deletePost(String id, final ResultCallback<ResponseBody> callback) {
        // Only the id is sent; the reply is left unread, as with the other ResponseBody calls.
        forumApi.delPost(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Update an existing post by id. Payload is the post JSON serialized. */
    public void updatePost(String id, String postJson, final ResultCallback<ResponseBody> callback) {
        // OkHttp's create(MediaType, String) encodes postJson as UTF-8 and adds charset=utf-8 to
        // the content type, since none is given; postJson is not parsed or checked before sending.
        RequestBody postRequestBody = RequestBody.create(MediaType.parse("application/json"), postJson);
        forumApi.updatePost(id, postRequestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get my posts. */
    public void getMyPosts(int skip, int limit, final ResultCallback<MaxResponse<Post>> callback) {
        // No user id is passed from here, only paging, so which member's posts are returned is not
        // chosen by arguments of this method.
        forumApi.getMyPost(skip, limit).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get my reply list. */
    public void getMyReplyPosts(int skip, int limit, final ResultCallback<MaxResponse<MyReply>> callback) {
        // Same paging-only shape as getMyPosts, returning MyReply items.
        forumApi.getMyReplyPost(skip, limit).enqueue(new Callback<MaxResponse<MyReply>>() {
            @Override
            public void onResponse(Call<MaxResponse<MyReply>> call, Response<MaxResponse<MyReply>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<MyReply>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get my votes. */
    public void getMyVotes(int skip, int limit, final ResultCallback<MaxResponse<MyVote>> callback) {
        // Same paging-only shape, returning MyVote items.
        forumApi.getMyVote(skip, limit).enqueue(new Callback<MaxResponse<MyVote>>() {
            @Override
            public void onResponse(Call<MaxResponse<MyVote>> call, Response<MaxResponse<MyVote>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<MyVote>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get hot reply posts. */
    public void getHotReplyPosts(String themeId, int skip, int limit, String sort, final ResultCallback<MaxResponse<Post>> callback) {
        // Arguments are reordered to skip, limit, themeId, sort to match findHotReplyPost;
        // swapping them would put themeId into a paging slot.
        forumApi.findHotReplyPost(skip, limit, themeId, sort).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Search post list under a board theme. */
    public void searchPostsByBoardTheme(String boardId, String themeId, int skip, int limit, String sort, final ResultCallback<MaxResponse<Post>> callback) {
        // For boardId "b1" and themeId "t1" this builds
        // {"boardId":"b1","themeIds":{"$in":["t1"]}}; searchPost then adds "enable":true and
        // "audit":9 to the same object before sending.
        JSONObject where = new JSONObject();
        try {
            where.put("boardId", boardId);
            where.put("themeIds", new JSONObject().put("$in", new JSONArray().put(themeId)));
        } catch (Exception ignored) {}
        // Delegating keeps the enable and audit rules and the Uri.encode step in searchPost, and
        // the result goes to the same callback.
        searchPost(where, skip, limit, sort, callback);
    }

    /** Get unread message count. */
    public void getUnreadCount(final ResultCallback<ResponseBody> callback) {
        // No parameters are sent; the count comes back inside a raw ResponseBody that the caller
        // must parse.
        forumApi.getUnReadCount().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Search posts by query. */
    public void searchPosts(final String text, int skip, int limit, String sort, final ResultCallback<MaxResponse<Post>> callback) {
        // text goes to the service as a plain search string, not wrapped in a JSON where or
        // pre-encoded with Uri.encode like the filter-based queries.
        forumApi.searchPostList(text, skip, limit, sort).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Search boards by query. */
    public void searchBoards(final String text, int skip, int limit, String sort, final ResultCallback<MaxResponse<Board>> callback) {
        // Same pattern as searchPosts, but the results are boards.
        forumApi.searchBoardList(text, skip, limit, sort).enqueue(new Callback<MaxResponse<Board>>() {
            @Override
            public void onResponse(Call<MaxResponse<Board>> call, Response<MaxResponse<Board>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Board>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Search members by nickname. */
    public void searchMembers(String name, int skip, int limit, String sort, final ResultCallback<MaxResponse<Member>> callback) {
        JSONObject where = new JSONObject();
        // The name is wrapped in % on both sides for a $like match, so "ann" gives
        // {"nickName":{"$like":"%ann%"}}; a null name becomes the literal text %null% through
        // string concatenation.
        try {
            where.put("nickName", new JSONObject().put("$like", "%"+name+"%"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uri.encode also turns each % into %25, so the wildcards travel encoded along with the
        // braces and quotes.
        forumApi.searchMemberList(Uri.encode(where.toString(), ":"), skip, limit, sort).enqueue(new Callback<MaxResponse<Member>>() {
            @Override
            public void onResponse(Call<MaxResponse<Member>> call, Response<MaxResponse<Member>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Member>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get hot board list. */
    public void getHotBoards(int skip, int limit, final ResultCallback<MaxResponse<Board>> callback) {
        // Only paging is sent; the endpoint decides which boards count as hot and their order.
        forumApi.findHotBoardList(skip, limit).enqueue(new Callback<MaxResponse<Board>>() {
            @Override
            public void onResponse(Call<MaxResponse<Board>> call, Response<MaxResponse<Board>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Board>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get followed boards. */
    public void getAttentionBoards(int skip, int limit, final ResultCallback<MaxResponse<Board>> callback) {
        // Only paging is sent; the followed boards are chosen by the endpoint, not by an id passed
        // here.
        forumApi.findMyAttentionBoardList(skip, limit).enqueue(new Callback<MaxResponse<Board>>() {
            @Override
            public void onResponse(Call<MaxResponse<Board>> call, Response<MaxResponse<Board>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Board>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get like notifications. */
    public void getZanNotices(int skip, int limit, final ResultCallback<MaxResponse<MyZan>> callback) {
        // type is matched with $in over a one-element list holding 2, encoded from
        // {"type":{"$in":[2]}}; getMessageNotices uses the same shape with a different list.
        JSONObject where = new JSONObject();
        try {
            where.put("type", new JSONObject().put("$in", new JSONArray().put(2)));
        } catch (Exception ignored) {}
        forumApi.findZanNotice(Uri.encode(where.toString(), ":"), skip, limit).enqueue(new Callback<MaxResponse<MyZan>>() {
            @Override
            public void onResponse(Call<MaxResponse<MyZan>> call, Response<MaxResponse<MyZan>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<MyZan>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get message notifications. */
    public void getMessageNotices(int skip, int limit, final ResultCallback<MaxResponse<MyMessage>> callback) {
        // The $in list here is [1,3], so one request covers both types; the square brackets are
        // also percent-encoded by Uri.encode.
        JSONObject where = new JSONObject();
        try {
            where.put("type", new JSONObject().put("$in", new JSONArray().put(1).put(3)));
        } catch (Exception ignored) {}
        forumApi.findMessageNotice(Uri.encode(where.toString(), ":"), skip, limit).enqueue(new Callback<MaxResponse<MyMessage>>() {
            @Override
            public void onResponse(Call<MaxResponse<MyMessage>> call, Response<MaxResponse<MyMessage>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<MyMessage>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Fetch the send level of a post. */
    public void getPostSendLevel(String postId, final ResultCallback<ResponseBody> callback) {
        // The level comes back in a raw ResponseBody, which the caller must parse.
        forumApi.fetchPostSendLevel(postId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getMoreBoards(int skip, final ResultCallback<MaxResponse<Board>> callback) {
        // The page size is fixed at 100, so callers choose only skip; paging through in order
        // would step skip as 0, 100, 200 and so on.
        forumApi.getBoardMoreList(skip, 100).enqueue(new Callback<MaxResponse<Board>>() {
            @Override
            public void onResponse(Call<MaxResponse<Board>> call, Response<MaxResponse<Board>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Board>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /** Get homepage posts. */
    public void getHomepagePosts(int type, int skip, int limit, final ResultCallback<MaxResponse<Post>> callback) {
        // type is passed through as an int with no range check; what each value selects is decided
        // by the endpoint.
        forumApi.getHomepagePost(type, skip, limit).enqueue(new Callback<MaxResponse<Post>>() {
            @Override
            public void onResponse(Call<MaxResponse<Post>> call, Response<MaxResponse<Post>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Post>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
}

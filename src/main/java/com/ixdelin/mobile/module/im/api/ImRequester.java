/*
 * Wraps the ImApi endpoints so callers pass plain values and a ResultCallback instead of working
 * with Retrofit directly. One lazily created instance holds the ImApi implementation. Every public
 * method builds the request arguments, enqueues the call asynchronously and returns at once. Each
 * response goes to the inherited handleResponse and each transport error to handleFailure, both
 * with the caller's callback, so the outcome reaches the caller only through that callback. The
 * member queries turn their inputs into a JSON filter, percent-encode it and send it as the where
 * parameter.
 */
package com.ixdelin.mobile.module.im.api;

import android.net.Uri;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.im.models.GroupBody;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.im.models.OpenRedPacketResult;
import com.ixdelin.mobile.module.im.models.PostRemark;
import com.ixdelin.mobile.module.im.models.RedPacket;
import com.ixdelin.mobile.module.im.models.RedPacketInfoResponse;
import com.ixdelin.mobile.module.im.models.Relation;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImRequester extends ResponseHandler {

    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one ImApi
     * implementation.
     */
    private static ImRequester instance;
    private ImApi api;

    /**
     * The constructor is private, so getInstance is the only way to get a requester; the API
     * implementation comes from the application's service factory.
     */
    private ImRequester() {
        api = CommonApplication.getInstance().getService(ImApi.class);
    }

    /**
     * Creates the instance on first use; every later call returns the same object.
     */
    public static ImRequester getInstance() {
        if (instance == null) {
            instance = new ImRequester();
        }
        return instance;
    }

    /**
     * Sends a filter string written by the caller. where must not be null, because it is
     * dereferenced before the request is built. skip and limit are passed through unchanged as
     * paging values.
     */
    public void queryMembersWhere(String userId, String where, int skip, int limit, final ResultCallback<MaxResponse<Member>> callback) {

        // Uri.encode escapes everything except letters, digits, _-!.~'()* and the colon kept by
        // the second argument. Because ImApi marks where as already encoded, this is the only
        // encoding the filter gets; for example {"a":1} becomes %7B%22a%22:1%7D.
        api.queryMembers(userId, Uri.encode(where.toString(), ":"), skip, limit)
                .enqueue(new Callback<MaxResponse<Member>>() {
                    @Override
                    public void onResponse(Call<MaxResponse<Member>> call, Response<MaxResponse<Member>> response) {
                        // The callback is handed on unchanged; the inherited handleResponse and
                        // handleFailure decide what it receives.
                        handleResponse(response, callback);
                    }

                    @Override
                    public void onFailure(Call<MaxResponse<Member>> call, Throwable t) {
                        handleFailure(t, callback);
                    }
                });
    }

    /**
     * Looks up members whose phone is in the given list by building {"phone":{"$in":[...]}} as the
     * where filter. An empty list yields an empty $in array, which is still sent. A null list
     * throws in the loop before any request is made.
     */
    public void queryMembersByPhones(String userId, ArrayList<String> phones, int skip, int limit, final ResultCallback<MaxResponse<Member>> callback) {

        JSONObject where = new JSONObject();
        JSONObject inFilter = new JSONObject();
        JSONArray array = new JSONArray();

        // If a put fails, the exception is only printed and the request still goes out with
        // whatever part of the filter was built.
        try {
            for (String phone : phones) {
                array.put(phone);
            }
            // Example: phones 123 and 456 give {"phone":{"$in":["123","456"]}}, which the encoding
            // below turns into %7B%22phone%22:%7B%22%24in%22:%5B%22123%22%2C%22456%22%5D%7D%7D.
            inFilter.put("$in", array);
            where.put("phone", inFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtils2.show(Uri.encode(where.toString(), ":"));

        // The same encoding and callback routing as in queryMembersWhere.
        api.queryMembers(userId, Uri.encode(where.toString(), ":"), skip, limit)
                .enqueue(new Callback<MaxResponse<Member>>() {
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

    /**
     * Works like queryMembersByPhones but filters on id, giving {"id":{"$in":[...]}}. ids must not
     * be null, and an empty array sends an empty $in list.
     */
    public void queryMembersByIds(String userId, String[] ids, int skip, int limit, final ResultCallback<MaxResponse<Member>> callback) {

        JSONObject where = new JSONObject();
        JSONObject inFilter = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (String id : ids) {
                array.put(id);
            }
            inFilter.put("$in", array);
            where.put("id", inFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtils2.show(Uri.encode(where.toString(), ":"));

        api.queryMembers(userId, Uri.encode(where.toString(), ":"), skip, limit)
                .enqueue(new Callback<MaxResponse<Member>>() {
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

    /**
     * Posts the AddRequest as the body of relation/add, serialized by the Retrofit instance's
     * converter.
     */
    public void addRelation(AddRequest request, final ResultCallback<ResponseBody> callback) {
        api.addRelation(request).enqueue(new Callback<ResponseBody>() {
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

    /**
     * Same request shape as addRelation, but posted to relation/invitation.
     */
    public void invite(AddRequest request, final ResultCallback<ResponseBody> callback) {
        api.invitation(request).enqueue(new Callback<ResponseBody>() {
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

    /**
     * Fetches the relation list for userId. order becomes the order query parameter, and a null
     * order leaves it out of the URL.
     */
    public void getRelation(String userId, String order, final ResultCallback<MaxResponse<Relation>> callback) {
        api.getRelationRequest(userId, order).enqueue(new Callback<MaxResponse<Relation>>() {
            @Override
            public void onResponse(Call<MaxResponse<Relation>> call, Response<MaxResponse<Relation>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<MaxResponse<Relation>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Both ids go into the query string of a DELETE request that has no body.
     */
    public void deleteRelation(String userId, String followerId, final ResultCallback<ResponseBody> callback) {
        api.deleteRelation(userId, followerId).enqueue(new Callback<ResponseBody>() {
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

    /**
     * remarkId must be a decimal integer string. A non-numeric or null value makes Integer.valueOf
     * throw NumberFormatException here, before any request is enqueued and without the callback
     * being called.
     */
    public void updateRemark(String memId, String remarkId, String remarkName, final ResultCallback<ResponseBody> callback) {
        PostRemark remark = new PostRemark(Integer.valueOf(remarkId), remarkName);
        api.updateRemark(memId, remark).enqueue(new Callback<ResponseBody>() {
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

    /**
     * userId fills the path segment of IM/{userId}/addGroup, and groupBody is sent as the request
     * body.
     */
    public void createGroup(String userId, GroupBody groupBody, final ResultCallback<ResponseBody> callback) {
        api.createGroup(userId, groupBody).enqueue(new Callback<ResponseBody>() {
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

    /**
     * Leaving a group is a DELETE keyed by the user and group ids in the query string.
     */
    public void exitGroup(String usrId, String groupId, final ResultCallback<ResponseBody> callback) {
        api.exitGroup(usrId, groupId).enqueue(new Callback<ResponseBody>() {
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

    /**
     * The caller supplies the finished request body, so no JSON is built here; the reply is parsed
     * as a RedPacket.
     */
    public void sendRedPacket(RequestBody body, final ResultCallback<RedPacket> callback) {
        api.sendRedPacket(body).enqueue(new Callback<RedPacket>() {
            @Override
            public void onResponse(Call<RedPacket> call, Response<RedPacket> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<RedPacket> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getRedPacketInfo(String redPacketId, final ResultCallback<RedPacketInfoResponse> callback) {
        api.getRedPacketInfo(redPacketId).enqueue(new Callback<RedPacketInfoResponse>() {
            @Override
            public void onResponse(Call<RedPacketInfoResponse> call, Response<RedPacketInfoResponse> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<RedPacketInfoResponse> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Builds {"receiverId":userId,"redPacketId":redPacketId} and sends it with PUT. A null id
     * leaves its key out of the body, because JSONObject.put removes the key when the value is
     * null.
     */
    public void openRedPacket(String redPacketId, String userId, final ResultCallback<OpenRedPacketResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("receiverId", userId);
            body.put("redPacketId", redPacketId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sets the body's content type to application/json.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
        api.openRedPacket(requestBody).enqueue(new Callback<OpenRedPacketResult>() {
            @Override
            public void onResponse(Call<OpenRedPacketResult> call, Response<OpenRedPacketResult> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<OpenRedPacketResult> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * The level comes back as an unparsed ResponseBody.
     */
    public void getUserLevel(String userId, final ResultCallback<ResponseBody> callback) {
        api.getUserLevel(userId).enqueue(new Callback<ResponseBody>() {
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

    /**
     * The body is the text of memId exactly as given, labelled application/json; no JSON object is
     * built around it.
     */
    public void addToBlackList(String memId, final ResultCallback<ResponseBody> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), memId);
        api.add2BlackList(requestBody).enqueue(new Callback<ResponseBody>() {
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

    /**
     * Sends the same raw memId body as addToBlackList, posted to bbs/report instead.
     */
    public void reportUser(String memId, final ResultCallback<ResponseBody> callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), memId);
        api.reportUser(requestBody).enqueue(new Callback<ResponseBody>() {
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

    /**
     * memId fills the path segment of bbs/blacklist/{blackId}, and the answer comes back as an
     * unparsed ResponseBody.
     */
    public void isInBlackList(String memId, final ResultCallback<ResponseBody> callback) {
        api.isInBlackList(memId).enqueue(new Callback<ResponseBody>() {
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
}

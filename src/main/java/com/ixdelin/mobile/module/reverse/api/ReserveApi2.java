/*
 * Wraps the ReserveApi service obtained from the application in one shared instance, and picks
 * between the mall endpoints and the plain ones on each call from the mallId field. Methods turn
 * plain arguments into the service's parameters, some of them building JSON filters for query
 * strings or JSON request bodies, and then enqueue the call with a callback made by
 * createCallback. Because mallId lives on the singleton, a value set by one screen changes the
 * endpoints used by every later call until it is set again.
 */
package com.ixdelin.mobile.module.reverse.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.VipDiscount;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.StringUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.reverse.model.DepositReturn;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomUpdate;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.SimpleShop;
import com.ixdelin.mobile.module.reverse.model.Waiter;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Shared singleton over ReserveApi. The mall id set by the screens chooses the mall (BBC)
 * endpoints; with no mall id the plain ones are used. Every call reports through
 * ResponseHandler.ResultCallback.
 */
public class ReserveApi2 extends ResponseHandler {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ReserveApi2 instance;
    private final ReserveApi api;
    /**
     * Null or empty selects the plain endpoints. Some mall calls also send it as a parameter or a
     * body field.
     */
    private String mallId;

    private ReserveApi2() {
        // The service is looked up once, so every call goes through the same service object.
        api = CommonApplication.getInstance().getService(ReserveApi.class);
    }

    public static ReserveApi2 getInstance() {
        if (instance == null) {
            instance = new ReserveApi2();
        }
        return instance;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    private boolean isMall() {
        // TextUtils.isEmpty treats null and the empty string alike, so clearing mallId with either
        // one returns to the plain endpoints.
        return !TextUtils.isEmpty(mallId);
    }

    /**
     * The signed-in member's session token, empty when nobody is signed in.
     */
    public String getToken() {
        return UserManager.getInstance().getSessionToken(CommonApplication.getInstance());
    }

    private static String encode(JSONObject where) {
        // The JSON text is percent-encoded with ':' left as is, so {"a":1} becomes %7B%22a%22:1%7D
        // before it is sent as a where value.
        return Uri.encode(where.toString(), ":");
    }

    private static RequestBody jsonBody(JSONObject data) {
        // Request bodies are the JSON text, sent as UTF-8 application/json.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
    }

    //------------------ reserves

    public void loadItems(String zone, int skip, int limit, String order, double la, double lo, ResultCallback<MaxResponse<ReserveItem>> callback) {
        // The mall endpoint takes the mall id and the zone, while the plain one has no zone, so
        // zone is dropped there. Paging values are sent as strings here, unlike the module and
        // boutique calls below, which pass ints.
        if (isMall()) {
            api.getReservesForBBC(mallId, zone, String.valueOf(skip), String.valueOf(limit), order, la, lo, null).enqueue(createCallback(callback));
        } else {
            api.getReserves(String.valueOf(skip), String.valueOf(limit), order, la, lo, null).enqueue(createCallback(callback));
        }
    }

    public void loadCategoryItems(String categoryId, String zone, int skip, int limit, String order, double la, double lo, ResultCallback<MaxResponse<ReserveItem>> callback) {
        // Same mall choice as loadItems, with the category id added.
        if (isMall()) {
            api.getReservesCategoryListForBBC(mallId, categoryId, zone, String.valueOf(skip), String.valueOf(limit), order, la, lo, null).enqueue(createCallback(callback));
        } else {
            api.getReservesCategoryList(categoryId, String.valueOf(skip), String.valueOf(limit), order, la, lo, null).enqueue(createCallback(callback));
        }
    }

    public void loadBbcItems(String categoryId, String zone, int skip, int limit, String order, double la, double lo, ResultCallback<MaxResponse<ReserveItem>> callback) {
        // Always uses the module endpoint, whatever mallId holds.
        api.getReservesForModuleBBC(categoryId, zone, skip, limit, order, la, lo, null).enqueue(createCallback(callback));
    }

    public void loadBoutiqueItems(String boutiqueId, String zone, double la, double lo, int skip, int limit, ResultCallback<List<ReserveItem>> callback) {
        // Location comes before paging in this method's arguments, unlike in its neighbours.
        api.getHomeReserves(boutiqueId, zone, la, lo, skip, limit).enqueue(createCallback(callback));
    }

    public void searchBoutiqueItems(String labelId, String zone, int skip, int limit, String order, double la, double lo, ResultCallback<MaxResponse<ReserveItem>> callback) {
        api.getHomeLabelReserves(labelId, zone, skip, limit, order, la, lo, null).enqueue(createCallback(callback));
    }

    public void loadBoutiqueReserves(String boutiqueId, String zone, int skip, int limit, String order, double la, double lo, ResultCallback<MaxResponse<ReserveItem>> callback) {
        api.getBoutiqueReserves(boutiqueId, zone, skip, limit, order, la, lo, null).enqueue(createCallback(callback));
    }

    /**
     * Reserves a voucher applies to, filtered by name when a keyword is given.
     */
    public void getReserveItems(String voucherId, int limit, int skip, String keyword, String order, ResultCallback<MaxResponse<ReserveItem>> callback) {
        // Stays null when there is no keyword, so the service is given no filter.
        String where = null;
        if (!TextUtils.isEmpty(keyword)) {
            JSONObject filter = new JSONObject();
            try {
                // Builds a name filter of the form {"name":{"$regex":…,"$options":"i"}}, matching
                // the keyword case-insensitively after StringUtils.escapeRegex has processed it.
                filter.put("name", new JSONObject().put("$regex", StringUtils.escapeRegex(keyword)).put("$options", "i"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            where = encode(filter);
        }
        api.getReservesByVoucherId(voucherId, limit, skip, where, order).enqueue(createCallback(callback));
    }

    public void getReserveDetail(String id, ResultCallback<ReserveItem> callback) {
        if (isMall()) {
            // The mall detail call takes only the reserve id, not mallId.
            api.getReserveForBBC(id).enqueue(createCallback(callback));
        } else {
            api.getReserve(id).enqueue(createCallback(callback));
        }
    }

    public void getDurationStates(String reserveId, String date, ResultCallback<ArrayList<DurationReserveState>> callback) {
        // Returns the per-slot states as an ArrayList, the shape that DurationAdapter.setDurations
        // takes.
        if (isMall()) {
            api.getReserveDataByDateForBBC(reserveId, date).enqueue(createCallback(callback));
        } else {
            api.getReserveDataByDate(reserveId, date).enqueue(createCallback(callback));
        }
    }

    public void getLimitDurationStates(String reserveId, String date, ResultCallback<ArrayList<DurationReserveState>> callback) {
        // Same date query as getDurationStates, sent to the duration-time endpoints.
        if (isMall()) {
            api.getReserveDateDurationTimeByDateForBBC(reserveId, date).enqueue(createCallback(callback));
        } else {
            api.getReserveDateDurationTimeByDate(reserveId, date).enqueue(createCallback(callback));
        }
    }

    public void getVipDiscounts(String reserveId, ResultCallback<List<VipDiscount>> callback) {
        // There is no mall variant; one endpoint serves both modes.
        api.getVipDiscountList(reserveId).enqueue(createCallback(callback));
    }

    //------------------ categories

    public void getReserveCategories(ResultCallback<MaxResponse<ReserveCategory>> callback) {
        if (isMall()) {
            // Only the mall endpoint is given mallId; both pass the same order string.
            api.getReservesCategoryForBBC(mallId, "+sort").enqueue(createCallback(callback));
        } else {
            api.getReservesCategory("+sort").enqueue(createCallback(callback));
        }
    }

    public void getSecondCategories(String categoryId, ResultCallback<MaxResponse<ReserveCategory>> callback) {
        // Skip 0 and limit 1000 fetch up to 1000 children in one page. This always uses the module
        // endpoint.
        api.getReservesSecondCategoryForModuleBBC(categoryId, 0, 1000, "+sort", null).enqueue(createCallback(callback));
    }

    public void getCategory(String categoryId, ResultCallback<ReserveCategory> callback) {
        // First-level category detail, with no mall switch.
        api.getFirstCategoryDetail(categoryId).enqueue(createCallback(callback));
    }

    //------------------ stores, shop, waiters

    public void getStores(ResultCallback<MaxResponse<ReserveStore>> callback) {
        // Both filter arguments are null, so this side adds no filter or paging to the request.
        api.getStoreList(null, null).enqueue(createCallback(callback));
    }

    public void getSimpleShop(String shopId, ResultCallback<SimpleShop> callback) {
        api.getSimpleShop(shopId).enqueue(createCallback(callback));
    }

    public void getWaiterList(String reserveId, int skip, int limit, ResultCallback<MaxResponse<Waiter>> callback) {
        if (isMall()) {
            api.getMallWaiterList(reserveId, skip, limit, null, null).enqueue(createCallback(callback));
        } else {
            api.getWaiterList(reserveId, skip, limit, null, null).enqueue(createCallback(callback));
        }
    }

    //------------------ favors

    public void getFavorStatus(String memberId, String reserveId, ResultCallback<FavorList> callback) {
        // The favor type is 3 for a mall reserve and 0 otherwise, as the favors are added.
        JSONObject filter = new JSONObject();
        try {
            // Before encoding, the where value holds favorType 0, or 3 in mall mode, together with
            // favorId.
            filter.put("favorType", isMall() ? 3 : 0);
            filter.put("favorId", reserveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.getFavors(memberId, encode(filter)).enqueue(createCallback(callback));
    }

    public void addFavor(String memberId, FavorPost favor, ResultCallback<FavorAddResponse> callback) {
        // The service takes the favor first and the member id second.
        api.addFavor(favor, memberId).enqueue(createCallback(callback));
    }

    public void deleteFavor(String memberId, String favorId, ResultCallback<ResponseBody> callback) {
        api.deleteFavor(memberId, favorId).enqueue(createCallback(callback));
    }

    //------------------ vouchers

    public void getVouchers(String reserveId, String order, ResultCallback<MaxResponse<Voucher>> callback) {
        if (isMall()) {
            // Fetches up to 1000 vouchers in one page. The mall call passes mallId where the plain
            // one passes null.
            api.getMallReserveVoucherList(reserveId, 0, 1000, mallId, order).enqueue(createCallback(callback));
        } else {
            api.getReserveVoucherList(reserveId, 0, 1000, null, order).enqueue(createCallback(callback));
        }
    }

    /**
     * The member's vouchers that can pay for this reservation at the given date, slot and count.
     */
    public void getMemberVouchers(String reserveId, int reserveType, String durationDate, String durationKey, String durationTime,
                                  int reserveCount, String order, long originPrice, long memberDiscountFee,
                                  ResultCallback<MaxResponse<MemberVoucher>> callback) {
        // JSONObject.put with a null value removes the key, so a null durationKey, durationTime or
        // order is left out of the body rather than sent as null.
        JSONObject data = new JSONObject();
        try {
            data.put("reserveId", reserveId);
            data.put("reserveType", reserveType);
            data.put("durationDate", durationDate);
            data.put("durationKey", durationKey);
            data.put("durationTime", durationTime);
            data.put("reserveCount", reserveCount);
            data.put("order", order);
            data.put("originPrice", originPrice);
            data.put("memberDiscountFee", memberDiscountFee);
            if (isMall()) {
                // mallId goes into the body only in mall mode, and the same test below chooses the
                // endpoint.
                data.put("mallId", mallId);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were set.
            e.printStackTrace();
        }
        if (isMall()) {
            api.getMallReserveUseableVoucher(jsonBody(data)).enqueue(createCallback(callback));
        } else {
            api.getReserveUseableVoucher(jsonBody(data)).enqueue(createCallback(callback));
        }
    }

    //------------------ orders

    public void calculateFee(JSONObject data, ResultCallback<ReserveOrderCalFee> callback) {
        // Callers of this form build the body themselves; the mall test only picks the endpoint.
        if (isMall()) {
            api.calcMallReserveOrderFee(jsonBody(data)).enqueue(createCallback(callback));
        } else {
            api.calcReserveOrderFee(jsonBody(data)).enqueue(createCallback(callback));
        }
    }

    /**
     * The same fee request with its fields given one by one; range and orderQuantity as in the
     * JSON form (orderQuantity only when above 0).
     */
    public void calculateFee(String reserveId, String voucherId, boolean balanceSwitch, boolean integralSwitch, boolean prepayCardSwitch,
                             String durationDate, String durationTime, String durationKey, int range, int orderQuantity,
                             ResultCallback<ReserveOrderCalFee> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("balanceSwitch", balanceSwitch);
            data.put("integralSwitch", integralSwitch);
            data.put("prepayCardSwitch", prepayCardSwitch);
            // A null voucherId is dropped from the body by put, so no voucher field is sent.
            data.put("voucherId", voucherId);
            data.put("reserveId", reserveId);
            data.put("durationDate", durationDate);
            data.put("durationTime", durationTime);
            data.put("durationKey", durationKey);
            // An orderQuantity of 0 or below is omitted, while range is sent even when it is 0.
            if (orderQuantity > 0) {
                data.put("orderQuantity", orderQuantity);
            }
            data.put("range", range);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Routes through the JSON overload so the mall choice stays in one place.
        calculateFee(data, callback);
    }

    public void createOrder(ReserveOrder order, ResultCallback<ReserveOrder> callback) {
        if (isMall()) {
            // Mall mode chooses the endpoint; the ReserveOrder goes to the service as given.
            api.createOrderForBBC(order).enqueue(createCallback(callback));
        } else {
            api.createOrder(order).enqueue(createCallback(callback));
        }
    }

    public void getReserveOrders(int skip, int limit, String where, ResultCallback<ReserveOrderList> callback) {
        if (isMall()) {
            // where is passed as given rather than through encode, so callers supply it ready to
            // send. Both paths use the order "-createdAt".
            api.getReserveOrderForBBC(skip, limit, where, "-createdAt").enqueue(createCallback(callback));
        } else {
            api.getReserveOrder(skip, limit, where, "-createdAt").enqueue(createCallback(callback));
        }
    }

    public void getOrder(String orderId, ResultCallback<ReserveOrder> callback) {
        if (isMall()) {
            // The same mall switch applies to a single order's detail.
            api.fitchReserveOrderForBBC(orderId).enqueue(createCallback(callback));
        } else {
            api.fitchReserveOrder(orderId).enqueue(createCallback(callback));
        }
    }

    public void cancelOrder(String orderId, ResultCallback<ResponseBody> callback) {
        // Cancel and delete follow the same mall switch and hand back the raw response body.
        if (isMall()) {
            api.cancelReserveOrderForBBC(orderId).enqueue(createCallback(callback));
        } else {
            api.cancelReserveOrder(orderId).enqueue(createCallback(callback));
        }
    }

    public void deleteOrder(String orderId, ResultCallback<ResponseBody> callback) {
        if (isMall()) {
            api.deleteReserveOrderForBBC(orderId).enqueue(createCallback(callback));
        } else {
            api.deleteReserveOrder(orderId).enqueue(createCallback(callback));
        }
    }

    public void updateCustomAttr(ReserveCustomUpdate customUpdate, ResultCallback<ResponseBody> callback) {
        // The custom-attribute update is sent to the endpoint that matches mall mode.
        if (isMall()) {
            api.updateMallCustomAttr(customUpdate).enqueue(createCallback(callback));
        } else {
            api.updateCustomAttr(customUpdate).enqueue(createCallback(callback));
        }
    }

    public void getMemberLocation(String orderId, ResultCallback<ResponseBody> callback) {
        // Asks for the order's waiter location and hands back the raw body, with no mall switch.
        api.getReserveOrderWaiterLocation(orderId).enqueue(createCallback(callback));
    }

    public void submitDepositReturn(String orderId, ResultCallback<ResponseBody> callback) {
        // The deposit-return apply and progress calls have no mall variant.
        api.applyDepositReturn(orderId).enqueue(createCallback(callback));
    }

    public void getDepositReturn(String orderId, ResultCallback<DepositReturn> callback) {
        api.getDepositReturnProgress(orderId).enqueue(createCallback(callback));
    }

    //------------------ comments

    /**
     * The first few reviews of every kind (list type 100), for a detail page.
     */
    public void loadComments(String reserveId, ResultCallback<MaxResponse<Comment>> callback) {
        // Uses skip 0 and limit 3 with list type 100.
        loadComments(reserveId, 100, 0, 3, callback);
    }

    /**
     * listType: 100 all, 3 with pictures, 2 good, 1 medium, 0 bad.
     */
    public void loadComments(String reserveId, int listType, int skip, int limit, ResultCallback<MaxResponse<Comment>> callback) {
        if (isMall()) {
            // listType is passed through without checks, so a value outside the documented ones
            // goes to the service unchanged.
            api.getCommentListForBBC(reserveId, listType, null, skip, limit, "-createdAt").enqueue(createCallback(callback));
        } else {
            api.getCommentList(reserveId, listType, null, skip, limit, "-createdAt").enqueue(createCallback(callback));
        }
    }

    public void getCommentCount(String reserveId, int type, ResultCallback<ResponseBody> callback) {
        // The count comes back as a raw body for the caller to parse.
        if (isMall()) {
            api.getCommentNumForBBC(reserveId, type).enqueue(createCallback(callback));
        } else {
            api.getCommentNum(reserveId, type).enqueue(createCallback(callback));
        }
    }

    public void commentOrders(List<Comment> comments, ResultCallback<ResponseBody> callback) {
        if (isMall()) {
            // All the comments go in one request on either path.
            api.postCommentForBBC(comments).enqueue(createCallback(callback));
        } else {
            api.postComment(comments).enqueue(createCallback(callback));
        }
    }

    public void commentWaiter(WaiterAndReserveComment comment, ResultCallback<ResponseBody> callback) {
        if (isMall()) {
            // The waiter review and the reserve review go in one body.
            api.postWaiterAndCommentForBBC(comment).enqueue(createCallback(callback));
        } else {
            api.postWaiterAndComment(comment).enqueue(createCallback(callback));
        }
    }
}

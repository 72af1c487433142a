/*
 * Wraps the account-related server calls behind one lazily created shared client. Each public
 * method turns its arguments into a JSON request body, a URL-encoded JSON filter string, or plain
 * arguments, then calls the matching AccountApi method and queues it with a handler built by the
 * inherited createCallback, so results reach the caller's ResultCallback instead of being
 * returned. The AccountApi service is fetched once, when the singleton is built, and every method
 * uses it. Several methods choose between a standard and a "BBC" endpoint, either from the static
 * AfterSaleActivity.isBbc flag or from a boolean argument. Errors raised while building the JSON
 * are caught, and the request is still sent with whatever fields were already set.
 */
package com.ixdelin.mobile.module.account.api;

import android.net.Uri;
import android.text.TextUtils;

import com.maxleap.MLInstallation;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.account.models.BalanceOutWay;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.account.models.CommuintyAdminApply;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.account.models.Distributor;
import com.ixdelin.mobile.module.account.models.GroupDistributor;
import com.ixdelin.mobile.module.account.models.IntegralRank;
import com.ixdelin.mobile.module.account.models.MallCategory;
import com.ixdelin.mobile.module.account.models.MallInfoByService;
import com.ixdelin.mobile.module.account.models.MerchantBusinessArea;
import com.ixdelin.mobile.module.account.models.MerchantIncomeReport;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.MerchantShop;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.account.models.PointDetail;
import com.ixdelin.mobile.module.account.models.PrePayBalance;
import com.ixdelin.mobile.module.account.models.PrePayCardChargeInfo;
import com.ixdelin.mobile.module.account.models.PrePayCardInfo;
import com.ixdelin.mobile.module.account.models.RecommendUser;
import com.ixdelin.mobile.module.account.models.RegionArea;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.account.models.SaleService;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.account.models.ShopProtocolCashDetail;
import com.ixdelin.mobile.module.account.models.ShoppingGuideOrderReport;
import com.ixdelin.mobile.module.account.models.User;
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits createCallback from ResponseHandler, and every method here uses it to adapt the
 * caller's ResultCallback to the queued call. None of the methods inspect a response themselves.
 */
public class AccountApiClient extends ResponseHandler{
    /**
     * Service interface taken from the application in the constructor. It is the only path to the
     * server for this class and is not reassigned after construction.
     */
    private AccountApi accountApi;

    /**
     * Single shared client. It stays null until the first getInstance call.
     */
    private static AccountApiClient instance = null;

    /**
     * Private, so instances come only from getInstance. Because it asks CommonApplication for the
     * service, the application instance must already exist when getInstance first runs.
     */
    private AccountApiClient() {
        accountApi = CommonApplication.getInstance().getService(AccountApi.class);
    }

    /**
     * Builds the client on the first call and returns that same object on every later call, so all
     * callers share one accountApi.
     */
    public static AccountApiClient getInstance() {
        if (instance == null) {
            instance = new AccountApiClient();
        }

        return instance;
    }

    public void sendSmsCode(String phone, final ResultCallback<ResponseBody> callback) {
        // The empty initial value is always replaced by the object's text before use.
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key instead of storing null.
            // A null phone therefore produces the body {}, and the same rule applies to every
            // optional string put in this class.
            jsonObject.put("phone", phone);
        } catch (JSONException ignored) {
        }
        jsonStr = jsonObject.toString();
        // The media type carries no charset, so OkHttp encodes the string as UTF-8 and adds that
        // charset to the content type. Every JSON-posting method below follows this pattern.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.sendSms(body).enqueue(createCallback(callback));
    }

    /**
     * 第三方登陆
     * @param type
     * @param auth
     * @param callback
     */
    public void thirdpartyLogin(int type, JSONObject auth, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject obj = new JSONObject();
        try {
            // The numeric login type is stored as a JSON number.
            obj.put("type", type);
            // authData is nested as a JSON object, not as a string. For example, type 2 with auth
            // {"k":"v"} gives {"type":2,"authData":{"k":"v"},"installationId":...}.
            obj.put("authData", auth);
            // Links the login to the current MaxLeap installation record. Only JSONException is
            // caught here, so any other exception from the installation lookup reaches the caller
            // and no request is sent.
            obj.put("installationId", MLInstallation.getCurrentInstallation().getInstallationId());
        } catch (JSONException ignored) {
        }
        jsonStr = obj.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.thirdpartyLogin(body).enqueue(createCallback(callback));
    }

    /**
     * 登录
     * @param phone 电话
     * @param password 密码(可空)
     * @param code　短信验证码(可空)
     */
    public void login(String phone, String password, String code, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            // Password and code are each optional. TextUtils.isEmpty treats null and "" alike, so
            // a phone-plus-code login sends only {"phone":...,"code":...,"installationId":...},
            // and a password login omits code.
            if (!TextUtils.isEmpty(password)) {
                jsonObject.put("password", password);
            }
            if (!TextUtils.isEmpty(code)) {
                jsonObject.put("code", code);
            }
            // Unlike thirdpartyLogin, the surrounding catch takes any Exception. A failure in the
            // installation lookup is swallowed, and the body goes out without installationId.
            jsonObject.put("installationId", MLInstallation.getCurrentInstallation().getInstallationId());
        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.login(body).enqueue(createCallback(callback));
    }


    /**
     * 校验登录
     *
     * @param anonymousId
     * @param obj
     * @param callback
     */
    public void verifyAnonymousLogin(String anonymousId, JSONObject obj, final ResultCallback<ResponseBody> callback) {
        // obj is converted before any check, so it must be non-null or a NullPointerException is
        // thrown before anything is sent.
        String jsonStr = obj.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        // A null anonymousId selects the registerOrLogin endpoint. Any other id, including an
        // empty string, goes to verifyAnonymous along with the same body.
        if (anonymousId == null) {
            accountApi.registerOrLogin(body).enqueue(createCallback(callback));
        } else {
            accountApi.verifyAnonymous(anonymousId, body).enqueue(createCallback(callback));
        }
    }

    /**
     * 申请账号
     * @param obj 申请数据
     * @param callback 返回结果
     */
    public void applyAccount(JSONObject obj, final ResultCallback<ResponseBody> callback) {
        // The caller builds the entire application body, and nothing is added or checked here. obj
        // must be non-null.
        String jsonStr = obj.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.applyAccount(body).enqueue(createCallback(callback));
    }

    /**
     * 重置密码
     * @param phone 电话号码
     * @param smscode　短信验证码
     * @param pwd 密码
     * @param callback 返回结果
     */
    public void resetPasswordByCode(String phone, String smscode, String pwd, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // No emptiness checks are made, so empty strings are sent as they are, while null
            // values drop their keys from the body.
            jsonObject.put("phone", phone);
            jsonObject.put("code", smscode);
            jsonObject.put("password", pwd);
        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.resetPwd(body).enqueue(createCallback(callback));
    }

    /**
     * 修改密码
     * @param phone 电话号码
     * @param smscode　短信验证码
     * @param pwd 密码
     * @param callback 返回结果
     */
    public void changePassword(String phone, String smscode, String oldPwd, String pwd, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Posts to the same resetPwd endpoint as resetPasswordByCode. The body differs only by
            // the extra originalPassword field, so both flows share one endpoint.
            jsonObject.put("phone", phone);
            jsonObject.put("originalPassword", oldPwd);
            jsonObject.put("code", smscode);
            jsonObject.put("password", pwd);
        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.resetPwd(body).enqueue(createCallback(callback));
    }


    /**
     * 修改电话号
     * @param originalPhone 旧电话号
     * @param originalCode 旧电话号短信码
     * @param newPhone 新电话号码
     * @param newCode 新电话短信码
     * @param newNationality 电话区号
     * @param callback
     */
    public void changePhone(String originalPhone, String originalCode, String newPhone, String newCode, String newNationality, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Each of the old and new numbers carries its own SMS code. newNationality is the only
            // area-code field, and it belongs to the new number.
            jsonObject.put("originalPhone", originalPhone);
            jsonObject.put("originalCode", originalCode);
            jsonObject.put("newPhone", newPhone);
            jsonObject.put("newCode", newCode);
            jsonObject.put("newNationality", newNationality);

        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        // All five fields are sent together in one body. A null value simply leaves its key out.
        accountApi.resetPhone(body).enqueue(createCallback(callback));
    }

    /**
     * 检查短信验证码
     * @param phone 手机号
     * @param smscode 验证码
     * @param callback 返回结果
     */
    public void checkSmsCode(String phone, String smscode, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Same phone/code pair as resetPasswordByCode but without a password, posted to
            // checkSMSCode.
            jsonObject.put("phone", phone);
            jsonObject.put("code", smscode);
        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.checkSMSCode(body).enqueue(createCallback(callback));
    }

    /**
     * 验证并发送短信
     *
     * @param phone 手机号
     * @param callback 返回结果
     */
    public void validateAndSendSms(String phone, final ResultCallback<ResponseBody> callback) {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Builds the same {"phone":...} body as sendSmsCode but posts it to validateAndSend.
            jsonObject.put("phone", phone);
        } catch (Exception e) {
        }
        jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.validateAndSend(body).enqueue(createCallback(callback));
    }

    /**
     * 验证用户帐号是否存在
     * @param phone 手机号
     * @param callback 返回结果
     */
    public void checkPhoneExist(String oldToken, String phone, final ResultCallback<MaxResponse<Object>> callback) {
        // Nothing is posted here; the JSON becomes a query-style string instead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (Exception e) {
        }
        // Uri.encode with ":" in the allow list keeps colons literal and percent-encodes braces
        // and quotes, so {"phone":"123"} becomes %7B%22phone%22:%22123%22%7D. oldToken is
        // forwarded unchanged.
        accountApi.checkPhoneExist(oldToken, Uri.encode(jsonObject.toString(), ":")).enqueue(createCallback(callback));
    }

    /**
     * 更新用户信息
     * @param user 新的用户数据
     * @param callback 返回结果
     */
    public void updateUser(User user, int introducerId, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Optional text fields are put only when non-empty, so this method never sends a blank
            // signature, background, realname, identity or birthday.
            if(!TextUtils.isEmpty(user.getSignature()))
                jsonObject.put("signature", user.getSignature());
            if(!TextUtils.isEmpty(user.getBackground()))
                jsonObject.put("background", user.getBackground());
            // An introducerId of 0 means none and is omitted. Any other value, negative included,
            // is sent.
            if(introducerId != 0)
                jsonObject.put("introducerId", introducerId);

            // nickName and icon are put unconditionally. An empty string is sent as is, while null
            // drops the key. The body key is nickName even though the getter is getNickname.
            jsonObject.put("nickName", user.getNickname());
            jsonObject.put("icon", user.getIcon());
            if(!TextUtils.isEmpty(user.getRealname()))
            jsonObject.put("realname", user.getRealname());
            // Sex is sent for 0 and above. A negative value such as -1 leaves the key out, so the
            // stored value is untouched.
            if(user.getSex() >= 0)
                jsonObject.put("sex", user.getSex());
            // zoneCode is sent only together with a non-empty zoneAddress. A code without an
            // address is not sent at all.
            if (!TextUtils.isEmpty(user.getZoneAddress())) {
                jsonObject.put("zoneCode", user.getZoneCode());
                jsonObject.put("zoneAddress", user.getZoneAddress());
            }
            if (!TextUtils.isEmpty(user.getIdentity())) {
                jsonObject.put("identity", user.getIdentity());
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                jsonObject.put("birthday", user.getBirthday());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        // The user id is passed to the service separately from the JSON body, so the user must
        // carry an id.
        accountApi.updateUser(user.getId(), body).enqueue(createCallback(callback));
    }

    /**
     * 获取用户的推荐人
     * @param token 用户token
     * @param callback 返回监听器
     */
    public void getRecommender(String token, final ResultCallback<ResponseBody> callback) {
        // The token is forwarded as is; no request body is built.
        accountApi.getRecommender(token).enqueue(createCallback(callback));
    }

    /**
     * 更新用户自定义信息
     * @param userId 用户id
     * @param obj 新的用户数据
     * @param callback 返回结果
     */
    public void updateUserCustomAttr(String userId, JSONObject obj, final ResultCallback<ResponseBody> callback) {
        // The caller supplies the complete attribute object, which must be non-null. It is posted
        // unchanged for the given user id.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        accountApi.updateUserCustomAttr(userId, body).enqueue(createCallback(callback));
    }

    /**
     * 获取收藏列表
     * @param userId 用户id
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param callback 返回结果
     */
    public void getFavorList(String userId, int type, int skip, int limit, final ResultCallback<FavorList> callback) {
        // Diagnostic logging only; these lines do not affect the request.
        ToastUtils2.log("getFavor  user : " + userId  + "type : " + type);
        ToastUtils2.log("getFavor skip/limit : " + skip + "/" + limit);
        JSONObject jsonObject = new JSONObject();
        try {
            // Filter {"favorType":type}. For example, type 1 encodes to %7B%22favorType%22:1%7D,
            // with the colon kept by the ":" allow list.
            jsonObject.put("favorType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtils2.log("getFavor where : " + Uri.encode(jsonObject.toString(), ":"));
        // skip and limit page the results, while the sort argument is fixed to "-createdAt" for
        // every call.
        accountApi.getFavor(userId, skip, limit, Uri.encode(jsonObject.toString(), ":"), "-createdAt").enqueue(createCallback(callback));
    }

    /**
     * 删除收藏
     * @param token 用户token
     * @param id 收藏id
     * @param callback 返回结果
     */
    public void deleteFavor(String token, String id, final ResultCallback<ResponseBody> callback) {
        // Token and favorite id are passed straight through; no body is built.
        accountApi.deleteFavor(token, id).enqueue(createCallback(callback));
    }

    /**
     * 获取分销商信息列表
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param callback 返回结果
     */
    public void getDistributorList(int skip, int limit, final ResultCallback<MaxResponse<Distributor>> callback) {
        // No filter is sent. Paging is by skip and limit: for example, skip 20 with limit 10 asks
        // for items 21 to 30. The sort is fixed to "-createdAt".
        accountApi.getDistribution(skip, limit, "-createdAt").enqueue(createCallback(callback));
    }

    public void getGroupDistributorList(int skip, int limit, final ResultCallback<MaxResponse<GroupDistributor>> callback) {
        // Same paging and fixed sort as getDistributorList, on the group endpoint with
        // GroupDistributor results.
        accountApi.getGroupDistribution(skip, limit, "-createdAt").enqueue(createCallback(callback));
    }

    /**
     * 获取会员收益和描述
     * @param isPersonal 是否个人收益
     * @param callback 返回结果
     */
    public void getIncomeDetail(boolean isPersonal, final ResultCallback<ResponseBody> callback) {
        // isPersonal only picks between two endpoints that take no arguments. false goes to
        // getIGroupIncomeDetail.
        if (isPersonal) {
            accountApi.getIncomeDetail().enqueue(createCallback(callback));
        } else{
            accountApi.getIGroupIncomeDetail().enqueue(createCallback(callback));
        }
    }

    /**
     * 获取兑换集分宝汇率和描述
     * @param callback 返回结果
     */
    public void getExchangeSetting(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw response body reaches the callback.
        accountApi.getExchangeSetting().enqueue(createCallback(callback));
    }

    /**
     * 兑换集分宝汇率和描述
     * @param token 用户token
     * @param callback 返回结果
     */
    public void exchangeBalance(String token, long integral, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // integral is a long, so large point amounts are sent as a JSON number without
            // narrowing to int.
            jsonObject.put("integral", integral);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.exchangeBalance(token, body).enqueue(createCallback(callback));
    }

    public void getIntegralDetail(String token, int skip, int limit, final ResultCallback<MaxResponse<PointDetail>> callback) {
        JSONObject where = new JSONObject();
        try {
            JSONObject c = new JSONObject();
            // Builds {"integral":{"$ne":0}}, a filter that asks only for point records whose
            // integral is not 0.
            c.put("$ne", 0);
            where.put("integral", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The colon-preserving encoding turns that filter into
        // %7B%22integral%22:%7B%22%24ne%22:0%7D%7D. The sort is fixed to "-createdAt".
        accountApi.getIntegralDetail(token, skip, limit, Uri.encode(where.toString(), ":"), "-createdAt").enqueue(createCallback(callback));
    }

    /*购买积分选项*/
    public void getBuyPointItems(final ResultCallback<MaxResponse<BuyPoint>> callback) {
        // Takes no arguments; the options come back as a MaxResponse of BuyPoint.
        accountApi.getBuyPointItems().enqueue(createCallback(callback));
    }

    /**
     * 获取余额明细
     * @param token 用户token
     * @param callback 返回结果
     */
    public void getBalanceDetail(String token, int skip, int limit, JSONObject where, final ResultCallback<MaxResponse<BalanceDetail>> callback) {
        // The caller builds the filter, which must be non-null. It is encoded with colons kept,
        // like the other where strings in this class.
        accountApi.getBalanceDetail(token, skip, limit, Uri.encode(where.toString(), ":"), "-createdAt").enqueue(createCallback(callback));
    }

    /**
     * 申请分销会员/团团长
     * @param json
     * @param callback
     */
    public void postApply(String token, String json, final ResultCallback<ResponseBody> callback) {
        // json is an already-serialized string posted without parsing or validation, so malformed
        // text is sent as is.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        accountApi.postApply(token, body).enqueue(createCallback(callback));
    }

    /**
     * 获取积分说明
     * @param callback
     */
    public void getIntegralDescription(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw response body reaches the callback.
        accountApi.getIntegralDec().enqueue(createCallback(callback));
    }

    /**
     * 获取注册协议
     * @param callback
     */
    public void getRegisterAgreement(String type, final ResultCallback<ResponseBody> callback) {
        // type is forwarded unchanged to pick which agreement is returned.
        accountApi.getRegisterAgreement(type).enqueue(createCallback(callback));
    }

    /**
     * 获取订单列表
     * @param userId 用户id
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param status 排序
     * @param filter
     * @param callback 返回结果
     */
    public void getOrderList(String userId, int skip, int limit, String status, String filter, String search, final ResultCallback<MaxResponse<Order>> callback) {
        // Diagnostic logging only. Note that status is logged as the sort value.
        ToastUtils2.log("getOrderList userId : "  + userId);
        ToastUtils2.log("getOrderList skip/limit : "  + skip + "/" + limit);
        ToastUtils2.log("getOrderList sort : "  + status);
        ToastUtils2.log("getOrderList search : "  + search);
        // The static AfterSaleActivity.isBbc flag, not an argument, picks the endpoint, so it must
        // be set before this call. The same flag also routes postSaleService,
        // postSaleServiceRequest, getServiceProgressList and updateOrderStatus.
        if (AfterSaleActivity.isBbc) {
            accountApi.getOrderListForBBC(userId, skip, limit, status, filter, search).enqueue(createCallback(callback));
        } else {
            accountApi.getOrderList(userId, skip, limit, status, filter, search).enqueue(createCallback(callback));
        }
    }

    /**
     * Passes the SaleService object itself rather than a JSON body built here. The endpoint is
     * chosen by the same static flag as getOrderList.
     */
    public void postSaleService(SaleService saleService, final ResultCallback<ResponseBody> callback) {
        if (AfterSaleActivity.isBbc) {
            accountApi.postSaleServiceForBBC(saleService).enqueue(createCallback(callback));
        } else {
            accountApi.postSaleService(saleService).enqueue(createCallback(callback));
        }
    }

    /**
     * Same routing with a prebuilt RequestBody. This overload's callback expects a
     * SaleServiceProgress instead of a raw body.
     */
    public void postSaleServiceRequest(RequestBody body, final ResultCallback<SaleServiceProgress> callback) {
        if (AfterSaleActivity.isBbc) {
            accountApi.postSaleServiceForBBC(body).enqueue(createCallback(callback));
        } else {
            accountApi.postSaleService(body).enqueue(createCallback(callback));
        }
    }

    /**
     * 供应链订单申请售后
     * @param body
     * @param callback
     */
    public void postSaleServiceForSupplyChain(RequestBody body, final ResultCallback<ResponseBody> callback) {
        // Supply-chain requests always use one endpoint and ignore AfterSaleActivity.isBbc.
        accountApi.postSaleServiceForSupplyChain(body).enqueue(createCallback(callback));
    }
    /**
     * 获取售后进度列表
     * @param userId 用户id
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param filter Json编码过的筛选字符串
     * @param callback 返回结果
     */
    public void getServiceProgressList(String userId, int skip, int limit, String sort, String filter, final ResultCallback<MaxResponse<SaleServiceProgress>> callback) {
        // filter must already be JSON-encoded by the caller, since it is forwarded unchanged. The
        // endpoint follows AfterSaleActivity.isBbc.
        if (AfterSaleActivity.isBbc) {
            accountApi.getServiceProgressListForBBC(userId, skip, limit, sort, filter).enqueue(createCallback(callback));
        } else {
            accountApi.getServiceProgressList(userId, skip, limit, sort, filter).enqueue(createCallback(callback));
        }
    }

    /**
     * 更新订单状态
     * @param userId 用户id
     * @param orderId 订单id
     * @param status 新的状态
     * @param callback 返回结果
     */
    public void updateOrderStatus(String userId, String orderId, int status, final ResultCallback<ResponseBody> callback) {
        // Diagnostic logging only; no effect on the request.
        ToastUtils2.log("updateOrderStatus userId : "  + userId);
        ToastUtils2.log("updateOrderStatus orderId : "  + orderId);
        ToastUtils2.log("updateOrderStatus status : "  + status);

        // The status integer is sent as given, with no range check. The endpoint follows the
        // shared static flag.
        if (AfterSaleActivity.isBbc) {
            accountApi.updateOrderStatusForBBC(userId, orderId, status).enqueue(createCallback(callback));
        }else {
            accountApi.updateOrderStatus(userId, orderId, status).enqueue(createCallback(callback));
        }
    }

    /**
     * 获取用户银行卡信息
     * @param userId 用户id
     * @param callback 返回结果
     */
    public void getUserBankCards(String userId, final ResultCallback<MaxResponse<BankCardInfo>> callback) {
        // The limit is fixed at 1000, so up to 1000 cards come back in one request and the caller
        // does not page.
        accountApi.getUserBankCards(userId, 1000).enqueue(createCallback(callback));
    }

    /**
     * 添加银行卡
     * @param userId 用户id
     * @param name 开户人姓名
     * @param bankcard 卡号
     * @param bankName 银行名称
     * @param bankBranch 开户行
     * @param callback 返回结果
     */
    public void addBankCard(String userId, String name, String bankcard, String bankName, String bankBranch, final ResultCallback<ResponseBody> callback) {
        JSONObject json = new JSONObject();
        try {
            // Field names differ from the parameters: name becomes memberName and bankcard keeps
            // its own key.
            json.put("bankName", bankName);
            json.put("bankBranch", bankBranch);
            json.put("bankcard", bankcard);
            json.put("memberName", name);
            // Always false, so a card added here is never flagged as the default.
            json.put("amaDefault", false);
        }catch (Exception e){}
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        accountApi.addBankCard(userId, body).enqueue(createCallback(callback));
    }

    /**
     * 删除银行卡
     * @param cardId 银行卡id
     * @param callback 返回结果
     */
    public void deleteBankCard(String cardId, final ResultCallback<ResponseBody> callback) {
        // Only the card id is needed; no user id is sent.
        accountApi.delBankCard(cardId).enqueue(createCallback(callback));
    }

    /**
     * 获取提现金额描述信息
     * @param userId 用户id
     * @param callback 返回结果
     */
    public void getDrawingInfo(String userId, final ResultCallback<ResponseBody> callback) {
        // The user id is forwarded as is; the raw description body reaches the callback.
        accountApi.getDrawingInfo(userId).enqueue(createCallback(callback));
    }

    /**
     * 获取银行列表
     * @param callback 返回结果
     */
    public void getBankList(final ResultCallback<MaxResponse<Bank>> callback) {
        // No arguments; banks come back as a MaxResponse of Bank.
        accountApi.getBankList().enqueue(createCallback(callback));
    }

    /**
     * 获取可用抵用券列表
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param sort
     * @param filter
     * @param callback 返回结果
     */
    public void getMemberVoucherOfUsable(boolean isBbc, int skip, int limit, String sort, String filter, final ResultCallback<MaxResponse<MemberVoucher>> callback){
        // Unlike the order and after-sale methods, the voucher methods take isBbc as a parameter
        // and do not read AfterSaleActivity.isBbc.
        if (isBbc) {
            accountApi.getMemberVoucherOfUsableForBBC(skip, limit, sort, filter).enqueue(createCallback(callback));
        } else {
            accountApi.getMemberVoucherOfUsable(skip, limit, sort, filter).enqueue(createCallback(callback));
        }
    }

    /**
     * 获取已使用抵用券列表
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param sort
     * @param callback 返回结果
     */
    public void getMemberVoucherOfUsed(boolean isBbc, int skip, int limit, String sort, final ResultCallback<MaxResponse<MemberVoucher>> callback) {
        // Same parameter-driven routing as the usable list, but without a filter argument.
        if (isBbc) {
            accountApi.getMemberVoucherOfUsedForBBC(skip, limit, sort).enqueue(createCallback(callback));
        } else {
            accountApi.getMemberVoucherOfUsed(skip, limit, sort).enqueue(createCallback(callback));
        }
    }

    /**
     * 获取过期抵用券列表
     * @param skip 跳过的数目
     * @param limit 最大的结果数目
     * @param sort
     * @param callback 返回结果
     */
    public void getMemberVoucherOfOutOfDate(boolean isBbc, int skip, int limit, String sort,final ResultCallback<MaxResponse<MemberVoucher>> callback) {
        // Same shape as getMemberVoucherOfUsed, on the expired-voucher endpoints.
        if (isBbc) {
            accountApi.getMemberVoucherOfOutOfDateForBBC(skip, limit, sort).enqueue(createCallback(callback));
        } else {
            accountApi.getMemberVoucherOfOutOfDate(skip, limit, sort).enqueue(createCallback(callback));
        }
    }

    /**
     * 获取银行卡支行列表
     * @param callback
     */
    public void getBankBranch(final ResultCallback<ResponseBody> callback) {
        // No arguments; the branch list comes back as a raw body.
        accountApi.getBankBranch().enqueue(createCallback(callback));
    }

    /**
     * 储值卡充值
     * @param money　充值金额
     * @param userId
     * @param prepayCardId
     * @param callback
     */
    public void chargePrePayCard(long money, String userId, String prepayCardId, final ResultCallback<PrePayCardChargeInfo> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // money is a long sent as amount with no conversion, so the caller supplies it in the
            // unit the server expects.
            jsonObject.put("amount", money);
            jsonObject.put("memberId", userId);
            jsonObject.put("prepayCardId", prepayCardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.chargePrePayCard(body).enqueue(createCallback(callback));
    }

    /**
     * 获取充值储值卡列表
     * @param callback
     */
    public void getPrePayCardChargeList(String userId, String name, int skip, int limit, final ResultCallback<MaxResponse<PrePayCardInfo>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Filter {"enabled":true}, so only enabled cards are requested.
            jsonObject.put("enabled", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Argument order here is userId, name, skip, sort, limit, where. The sort string lists
        // index before -createdAt.
        accountApi.getPrePayCardChargeList(userId, name, skip, "index,-createdAt", limit, Uri.encode(jsonObject.toString(), ":")).enqueue(createCallback(callback));
    }

    /**
     * 获取储值卡余额
     * @param userId
     * @param callback
     */
    public void getPrePayCardBalance(String userId, final ResultCallback<PrePayBalance> callback) {
        // The user id is forwarded; the balance comes back as a PrePayBalance.
        accountApi.getPrePayCardBalance(userId).enqueue(createCallback(callback));
    }

    /**
     * 获取充值记录
     * @param userId
     * @param skip
     * @param limit
     * @param callback
     */
    public void getPrePayCardChargeHistoryList(String userId, int skip, int limit, String id, final ResultCallback<MaxResponse<PrePayCardChargeInfo>> callback) {
        // Uses the New variant of the history call. The sort is fixed, and id is forwarded as the
        // last argument.
        accountApi.getPrePayCardChargeHistoryListNew(userId, skip, "-createdAt", limit, id).enqueue(createCallback(callback));
    }

    /**
     * 获取离线消息
     * @param skip
     * @param limit
     * @param callback
     */
    public void getOfflineMessage(int skip, int limit, final ResultCallback<MaxResponse<MessageInfo>> callback) {
        // The argument order is skip, sort, limit, and null is passed as the last argument.
        accountApi.getOfflineMessage(skip, "-createdAt", limit, null).enqueue(createCallback(callback));
    }

    /**
     * 更新离线消息阅读状态
     * @param messageId
     * @param status
     * @param callback
     */
    public void updateMessageStatus(String messageId, boolean status, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // status maps to the read key: true marks the message as read, false as unread.
            jsonObject.put("read", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.updateMessageStatus(messageId, body).enqueue(createCallback(callback));
    }

    /**
     * 获取会员中心书法字
     * @param callback
     */
    public void getCaption(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw body reaches the callback.
        accountApi.getCaption().enqueue(createCallback(callback));
    }

    /**
     * 获取vip会员卡分享数据
     * @param callback
     */
    public void getVipCardShare(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw body reaches the callback.
        accountApi.getVipCardShare().enqueue(createCallback(callback));
    }

    /**
     * 获取推荐用户
     * @param type
     * @param status
     * @param skip
     * @param callback
     */
    public void getRecommendUser(String type, int status, int skip, final ResultCallback<ResponseBody> callback) {
        // type and status are forwarded as given. The sort is fixed, null is passed last, and no
        // limit is sent.
        accountApi.getRecommendUser(type, status, "-createdAt", skip, null).enqueue(createCallback(callback));
    }

    /**
     * 获取商家推荐用户
     * @param skip
     * @param limit
     * @param callback
     */
    public void getMerchantRecommendUser(int skip, int limit, final ResultCallback<MaxResponse<RecommendUser>> callback) {
        // Same fixed sort and trailing null as getOfflineMessage, with paging by skip and limit.
        accountApi.getMerchantRecommendUser(skip, "-createdAt", limit, null).enqueue(createCallback(callback));
    }

    /**
     * 获取待支付订单列表
     * @param skip
     * @param limit
     * @param callback
     */
    public void getPayOrderList(int skip, int limit, final ResultCallback<MaxResponse<CashierCreateInfo>> callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("status", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here Uri.encode gets no allow list, so the colon is encoded too: %7B%22status%22%3A2%7D.
        // This differs from the filters that keep ":".
        accountApi.getPayOrderList(skip, "-createdAt", limit, Uri.encode(where.toString())).enqueue(createCallback(callback));
    }

    /**
     * 获取团购分销员权限
     * @param callback
     */
    public void getGroupDistributionEnable(final ResultCallback<ResponseBody> callback) {
        accountApi.getGroupDistributionEnable().enqueue(createCallback(callback));
    }

    /**
     * 获取会员等级列表
     * @param skip
     * @param limit
     * @param callback
     */
    public void getMemberLevelList(int skip, int limit, final ResultCallback<MaxResponse<MemberLevel>> callback) {
        // Builds {"amount":{"$ne":0}} so that levels whose amount is 0 are excluded.
        JSONObject where = new JSONObject();
        try {
            JSONObject amount = new JSONObject();
            amount.put("$ne", 0);
            where.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encoded without an allow list, so colons become %3A, as in getPayOrderList.
        accountApi.getMemberLevelList(skip, "-createdAt", limit, Uri.encode(where.toString())).enqueue(createCallback(callback));
    }

    public void createMemberLevelBuyOrder(String json, final ResultCallback<MemberLevelBuy> callback) {
        // Posts a caller-serialized JSON string; the created order comes back as a MemberLevelBuy.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        accountApi.createMemberLevelBuyOrder(body).enqueue(createCallback(callback));
    }

    public void getDistributionMember(boolean isBbc, int skip, int limit, final ResultCallback<MaxResponse<DistributionMember>> callback) {
        // isBbc is forwarded to the service as an argument rather than choosing between two
        // endpoints.
        accountApi.getDistributionMember(isBbc, skip, limit).enqueue(createCallback(callback));
    }

    public void getGroupDistributionMember(boolean isBbc, int skip, int limit, final ResultCallback<MaxResponse<DistributionMember>> callback) {
        // Same as getDistributionMember, on the group endpoint.
        accountApi.getGroupDistributionMember(isBbc, skip, limit).enqueue(createCallback(callback));
    }

    /**
     * 获取售后进度数据
     * @param userId 用户id
     * @param serviceId 此售后的id
     * @param callback 返回结果
     */
    public void getSaleServiceProgress(String userId, String serviceId, final ResultCallback<MaxResponse<SaleServiceProgress>> callback) {
        // Non-BBC progress lookup. The caller picks this or getBBCSaleServiceProgress directly;
        // the static flag is not consulted.
        accountApi.getSaleServiceProgress(userId, serviceId).enqueue(createCallback(callback));
    }

    public void getBBCSaleServiceProgress(String userId, String serviceId, final ResultCallback<MaxResponse<SaleServiceProgress>> callback) {
        // BBC counterpart of getSaleServiceProgress, taking the same two ids.
        accountApi.getBBCSaleServiceProgress(userId, serviceId).enqueue(createCallback(callback));
    }

    /**
     * 获取积分排行榜
     */
    public void getIntegralRankingList(final ResultCallback<MaxResponse<IntegralRank>> callback) {
        // No arguments; the ranking comes back as a MaxResponse of IntegralRank.
        accountApi.getIntegralRankingList().enqueue(createCallback(callback));
    }

    /**
     * 微信授权绑定
     * @param scope
     * @param code
     */
    public void bindWechat(String scope, String code, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scope", scope);
            jsonObject.put("code", code);
            // The channel is always "wx_app". bindWechat and checkWechatAuth build identical
            // bodies and differ only in the endpoint.
            jsonObject.put("channel", "wx_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.bindWechat(body).enqueue(createCallback(callback));
    }

    /**
     * 微信授权解绑
     */
    public void unBindWechat(final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unbinding sends only the channel, with no scope or code.
            jsonObject.put("channel", "wx_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.unBindWechat(body).enqueue(createCallback(callback));
    }

    /**
     * 检查是否授权过微信
     */
    public void checkWechatAuth(String scope, String code, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scope", scope);
            jsonObject.put("code", code);
            // Same three fields as bindWechat, posted to the check endpoint.
            jsonObject.put("channel", "wx_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.checkWechatAuth(body).enqueue(createCallback(callback));
    }


    /**
     * 检查可入驻商家申请
     */
    public void checkMerchantSettled(final ResultCallback<MerchantSettled> callback) {
        // No arguments; the result is parsed as a MerchantSettled.
        accountApi.checkMerchantSettled().enqueue(createCallback(callback));
    }

    /**
     * 商家入驻信息填写
     */
    public void addMerchantSettled(MerchantSettled merchantSettled, final ResultCallback<ResponseBody> callback) {
        // Passes the MerchantSettled object itself instead of building JSON here.
        accountApi.addkMerchantSettled(merchantSettled).enqueue(createCallback(callback));
    }

    /**
     * 获取租户信息根据服务id
     */
    public void getMallInfoByService(ArrayList<String> ids, final ResultCallback<ArrayList<MallInfoByService>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The ids are wrapped in a JSONArray, so ["a","b"] gives {"cuServiceIds":["a","b"]}.
            // The callback receives a plain list rather than a MaxResponse.
            jsonObject.put("cuServiceIds", new JSONArray(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.getMallinfoByService(body).enqueue(createCallback(callback));
    }

    public void updateExpressNumber(String type, String number, String orderId, boolean isBBC, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("expressCompanyCode", type);
            jsonObject.put("expressNum", number);
            // orderId appears twice: in the body as id, and as the call's own argument.
            jsonObject.put("id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        // isBBC comes from the parameter here, not from AfterSaleActivity.isBbc.
        if (isBBC){
            accountApi.updateBBCExpressNumber(orderId, body).enqueue(createCallback(callback));
        } else {
            accountApi.updateExpressNumber(orderId, body).enqueue(createCallback(callback));
        }
    }

    /**
     * 获取社群报表信息
     */
    public void getCommunityReport(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw report body reaches the callback.
        accountApi.getCommunityReport().enqueue(createCallback(callback));
    }

    /**
     * 获取社群团团长订单信息
     */
    public void getCommunityOrderReport(int skip, int limit, final ResultCallback<MaxResponse<CommunityOrderReport>> callback) {
        // Paging by skip and limit, with the sort fixed to "-createdAt".
        accountApi.getCommunityOrderReport(skip, limit, "-createdAt").enqueue(createCallback(callback));
    }

    /**
     * 获取社群拉新订单信息
     */
    public void getCommunityOrderRevenue(String userId, int skip, int limit, final ResultCallback<MaxResponse<CommunityRevenue>> callback) {
        // Same paging and fixed sort as getCommunityOrderReport, scoped to userId.
        accountApi.getCommunityOrderRevenue(userId, skip, limit, "-createdAt").enqueue(createCallback(callback));
    }

    /**
     * 储值卡兑换
     */
    public void exchangePreCardCode(String code, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The redemption code is the only field in the body.
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.exchangePreCardCode(body).enqueue(createCallback(callback));
    }

    /**
     * 校验手机号和短信验证码
     */
    public void checkPhoneAndCode(String phone, String code, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys here are phoneNum and smsCode, not the phone and code names used by
            // checkSmsCode.
            jsonObject.put("phoneNum", phone);
            jsonObject.put("smsCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        accountApi.checkPhoneAndCode(body).enqueue(createCallback(callback));
    }

    /**
     * 获取商家入驻资质
     */
    public void getMerchantSettledLicence(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw body reaches the callback.
        accountApi.getMerchantSettledLicence().enqueue(createCallback(callback));
    }

    /**
     * 获取商家入驻经营范围
     */
    public void getMerchantBusinessArea(final ResultCallback<MaxResponse<MerchantBusinessArea>> callback) {
        // No arguments; results come back as a MaxResponse of MerchantBusinessArea.
        accountApi.getMerchantBusinessArea().enqueue(createCallback(callback));
    }

    /**
     * 申请成为社区管理员
     */
    public void applyCommunityAdmin(JSONObject json, final ResultCallback<ResponseBody> callback) {
        // The caller builds the whole application object, which must be non-null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        accountApi.applyCommunityAdmin(body).enqueue(createCallback(callback));
    }

    /**
     * 获取社区管理员申请详情
     */
    public void getCommunityApplyDetail(final ResultCallback<CommuintyAdminApply> callback) {
        // No arguments; the detail is parsed as a CommuintyAdminApply.
        accountApi.getCommunityApplyDetail().enqueue(createCallback(callback));
    }

    /**
     * 获取入驻协议
     */
    public void getAgreement(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw body reaches the callback.
        accountApi.getAgreement().enqueue(createCallback(callback));
    }

    /**
     * 获取区域筛选条件
     */
    public void getRegionAddressFilter(final ResultCallback<MaxResponse<RegionArea>> callback) {
        // No arguments; regions come back as a MaxResponse of RegionArea.
        accountApi.getRegionAddressFilter().enqueue(createCallback(callback));
    }

    /**
     * 获取区域订单详情
     */
    public void getRegionOrderIncomeUser(int regionId, int amaStatus, int skip, final ResultCallback<MaxResponse<RegionOrderReport>> callback) {
        // Only skip is sent for paging, with no limit or sort. regionId and amaStatus are
        // forwarded as integers.
        accountApi.getRegionOrderIncomeUser(regionId, amaStatus, skip).enqueue(createCallback(callback));
    }

    /**
     * 获取区域报表
     */
    public void getRegionOrderReport(int amaStatus, final ResultCallback<ResponseBody> callback) {
        // amaStatus is the only argument, forwarded unchanged.
        accountApi.getRegionOrderReport(amaStatus).enqueue(createCallback(callback));
    }

    /**
     * 获取导购报表
     */
    public void getShoppingGuideReport(final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw body reaches the callback.
        accountApi.getShoppingGuideReport().enqueue(createCallback(callback));
    }

    public void getShoppingGuideIncomeUser(int amaStatus, int skip, String sort, final ResultCallback<MaxResponse<ShoppingGuideOrderReport>> callback) {
        // Unlike most list calls here, the caller supplies the sort, and no limit is sent.
        accountApi.getShoppingGuideIncomeUser(amaStatus, skip, sort).enqueue(createCallback(callback));
    }

    /**
     * 获取商家收益报表
     */
    public void getMerchantIncomeReport(String type, String amaStatus, final ResultCallback<ResponseBody> callback) {
        // type and amaStatus are strings here, unlike the integer amaStatus of the region calls.
        accountApi.getMerchantIncomeReport(type, amaStatus).enqueue(createCallback(callback));
    }

    /**
     * 获取商家当前总收益
     */
    public void getMerchantTotalIncomeReport(String amaStatus, final ResultCallback<ResponseBody> callback) {
        // amaStatus is forwarded as a string; the raw body reaches the callback.
        accountApi.getMerchantTotalIncomeReport(amaStatus).enqueue(createCallback(callback));
    }

    /**
     * 获取商家店铺收益列表
     */
    public void getMerchantIncomeShop(String amaStatus, String mallId, int skip, int limit, String search, final ResultCallback<MaxResponse<MerchantIncomeReport>> callback) {
        JSONObject where = new JSONObject();
        try {
            // mallId is optional. When null or empty, the filter stays {} and is sent as %7B%7D.
            // Otherwise {"mallId":"m1"} is sent as %7B%22mallId%22%3A%22m1%22%7D, since no allow
            // list is given.
            if (!TextUtils.isEmpty(mallId)) {
                where.put("mallId", mallId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // search travels as its own argument and is not merged into the where filter.
        accountApi.getMerchantIncomeShop(amaStatus, skip, limit, search, Uri.encode(where.toString())).enqueue(createCallback(callback));
    }

    /**
     * 获取商家店铺列表
     */
    public void getMerchantShopList(int skip, int limit, String type, final ResultCallback<MaxResponse<MerchantShop>> callback) {
        // The type string is forwarded with skip and limit; there is no sort argument.
        accountApi.getMechantShopList(skip, limit, type).enqueue(createCallback(callback));
    }

    /**
     * 获取小程序二维码(生成邀请人信息二维码)
     */
    public void getMiniAppQR(String introducerId, boolean isMerchant, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // scene is a JSON string nested inside JSON. For introducerId "42" the body is
            // {"scene":"{\"introducerId\":\"42\"}"}, with the inner quotes escaped. A null id
            // gives an inner "{}".
            jsonObject.put("scene", new JSONObject().put("introducerId", introducerId).toString());
        } catch (Exception ignored) {
        }
        // Any exception above is ignored, so the body may be {} when building failed.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        accountApi.getMiniAppQR(body).enqueue(createCallback(callback));
    }

    /**
     * 校验是否有权限进入提现页
     */
    public void getAccessToWithdrawal(final ResultCallback<WithdrawalRight> callback) {
        // No arguments; the permission comes back as a WithdrawalRight.
        accountApi.getAccessToWithdrawal().enqueue(createCallback(callback));
    }

    /**
     * 获取系统配置的入驻协议
     */
    public void getShopProtocol(final ResultCallback<ShopProtocol> callback) {
        // No arguments; the protocol is parsed as a ShopProtocol.
        accountApi.getShopProtocol().enqueue(createCallback(callback));
    }

    /**
     * 获取商家提现信息
     */
    public void getByShopCashDetail(String id, final ResultCallback<ShopProtocolCashDetail> callback) {
        // The id is forwarded unchanged; the result is a ShopProtocolCashDetail.
        accountApi.getByShopCashDetail(id).enqueue(createCallback(callback));
    }

    /**
     * 获取提现账号类型
     */
    public void getAvailableDrawMethod(final ResultCallback<BalanceOutWay> callback) {
        // Reads a single app configuration entry by this fixed key. The callback expects it shaped
        // as a BalanceOutWay.
        accountApi.getAppConfig("ama.modules.availableDrawMethod").enqueue(createCallback(callback));
    }

    /**
     * 获取注销账号协议
     */
    public void getCancellationClause( final ResultCallback<ResponseBody> callback) {
        // No arguments; the raw clause body reaches the callback.
        accountApi.getCancellationClause().enqueue(createCallback(callback));
    }

    /**
     * 注销账号
     */
    public void deleteAccount(String phone,  final ResultCallback<ResponseBody> callback) {
        // The phone number is the only value passed to the deletion endpoint.
        accountApi.accountDel(phone).enqueue(createCallback(callback));
    }

    /**
     * 获取会员等级详情
     */
    public void getLevelSaveAndEarnByLevelId(String levelId,  final ResultCallback<ResponseBody> callback) {
        // levelId is forwarded unchanged; the raw body reaches the callback.
        accountApi.getLevelSaveAndEarnByLevelId(levelId).enqueue(createCallback(callback));
    }

    /**
     * 获取所有分类
     */
    public void findMallCategory(final ResultCallback<MaxResponse<MallCategory>> callback) {
        // One request from offset 0 for up to 1000 categories, with the sort list
        // "+sort,-createdAt". There is no paging, so any categories beyond 1000 are not requested.
        accountApi.findMallCategory(0, 1_000, "+sort,-createdAt", "").enqueue(createCallback(callback));
    }
}

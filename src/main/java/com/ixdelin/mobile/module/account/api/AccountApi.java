/*
 * Declares the Retrofit contract for the app's member-account backend: sign-up and login, profile,
 * bank cards, balance and points ledgers, after-sale requests, vouchers, merchant admission,
 * distribution and agent income reports, member levels and prepaid cards. Retrofit generates the
 * implementation at runtime. Each method returns an unexecuted Call that the caller executes or
 * enqueues once, and the relative path is resolved against the base URL of the Retrofit instance
 * that created the proxy. The path constants are compile-time strings so the annotations can use
 * them, and the sibling profile-lookup interfaces in this package reuse four of them. List
 * endpoints share a skip/limit/order/where paging shape and mostly decode into MaxResponse
 * wrappers, while untyped calls return the raw ResponseBody for the caller to parse.
 */
package com.ixdelin.mobile.module.account.api;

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
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;

import java.util.ArrayList;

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

/**
 * Retrofit can only proxy interfaces, and it needs exactly one HTTP-method annotation on each
 * abstract method; it checks a method's annotations when it first parses that method.
 */
public interface AccountApi {

    /**
     * Shared path prefixes. Concatenating them gives constant expressions, which is what lets the
     * annotations use the results. Changing BASE_ACCOUNT moves every route built from it, but not
     * the literal "mems/..." strings further down, such as URI_BIND_PHONE or URI_ACCOUNT_DEL.
     */
    String BASE_ACCOUNT = "mems";
    String BASE_ORDER = "sale";
    /**
     * BBC_BASE_ORDER is BASE_ORDER with a mall/ prefix, so each mall order or after-sale route
     * mirrors its plain twin. For example, URI_ORDER_LIST is sale/{memid}/getAfterServiceOrders
     * and URI_BBC_ORDER_LIST is mall/sale/{memid}/getAfterServiceOrders.
     */
    String BBC_BASE_ORDER = "mall/sale";

    String URI_SEND_SMS = BASE_ACCOUNT + "/sendSms";
    String URI_VALIDATE_SEND_SMS = BASE_ACCOUNT + "/validateAndSend";
    String URI_THIRD_PARTY_LOGIN = BASE_ACCOUNT + "/thirdpartyLogin";
    String URI_ANON_REG = BASE_ACCOUNT + "/{memberId}/verifyAnonymous";
    /**
     * Equal to BASE_ACCOUNT itself, so registerOrLogin posts to the bare mems path.
     */
    String URI_REGISTER = BASE_ACCOUNT;
    String URI_LOGIN = BASE_ACCOUNT + "/login";
    String URI_RESET_PWD = BASE_ACCOUNT + "/resetPassword";
    String URI_RESET_PHONE = BASE_ACCOUNT + "/resetPhone";
    String URI_CAPTION = "apply/caption";
    String URI_UPDATE_USER_INFO = BASE_ACCOUNT + "/{memberId}";
    String URI_CHECK_COPYRIGHT = "apps/plan/copyrightSign";
    /**
     * URI_ACCESS_TOKEN through URI_WEIBO_USER_INFO are not used by any method of this interface.
     * WechatService, QQService and WeiboService reference them, so they resolve against the base
     * URL of whichever Retrofit instance creates those services.
     */
    String URI_ACCESS_TOKEN = "sns/oauth2/access_token";
    String URI_USER_INFO = "sns/userinfo";
    String URI_QQ_USER_INFO = "user/get_simple_userinfo";
    String URI_WEIBO_USER_INFO = "users/show.json";
    String URI_GET_BANK_LIST = BASE_ACCOUNT + "/bankManage";
    String URI_GET_USER_BANK_CARDS = BASE_ACCOUNT + "/{memid}/findMemberBank";
    String URI_ADD_NEW_CARD = BASE_ACCOUNT + "/{memid}/createMemberBank";
    String URI_DELETE_NEW_CARD = BASE_ACCOUNT + "/{objectId}/deleteMemberBank";
    String URI_BALANCE_DETAIL = BASE_ACCOUNT + "/{memberId}/budget";
    String URI_INTEGRAL_DETAIL = BASE_ACCOUNT + "/{memberId}/integral";
    String URI_EXCHANGE_BALANCE = BASE_ACCOUNT + "/{memberId}/exchangeBalance";
    String URI_OFFLINE_MESSAGE = "offline/message";
    String URI_ORDER_LIST = BASE_ORDER + "/{memid}/getAfterServiceOrders";
    String URI_BBC_ORDER_LIST = BBC_BASE_ORDER + "/{memid}/getAfterServiceOrders";
    String URI_UPDATE_ORDER_STATUS = BASE_ACCOUNT + "/{memid}/orders/{orderId}/{status}";
    String URI_UPDATE_BBC_ORDER_STATUS = BASE_ACCOUNT + "/{memberId}/mallOrders/{orderId}/{status}";
    String URI_POST_SALE_SERVICE = BASE_ORDER + "/createSaleService";
    String URI_POST_BBC_SALE_SERVICE = BBC_BASE_ORDER + "/createSaleService";
    /**
     * Written as a literal instead of being built from BBC_BASE_ORDER, although it currently
     * equals BBC_BASE_ORDER + "/createSaleService/supplyChain". Changing BBC_BASE_ORDER alone
     * therefore leaves this route on the old prefix.
     */
    String URI_POST_SUPPLY_CHAIN_SALE_SERVICE = "mall/sale/createSaleService/supplyChain";
    String URI_GET_PROGRESS_LIST = BASE_ORDER + "/{memid}/saleService";
    String URI_GET_BBC_PROGRESS_LIST = BBC_BASE_ORDER + "/{memid}/saleService";
    /**
     * Built on URI_OFFLINE_MESSAGE, so the message list (GET) and the single-message update (PUT)
     * share one root; objectId "a1" gives offline/message/a1.
     */
    String URI_MESSAGE_STATUS = URI_OFFLINE_MESSAGE + "/{objectId}";
    String URI_UPDATE_EXPRESS_NUMBER = BASE_ORDER + "/{afterSaleId}/updateExpress";
    String URI_UPDATE_BBC_EXPRESS_NUMBER = BBC_BASE_ORDER + "/{afterSaleId}/updateExpress";
    String URI_APPLY = BASE_ACCOUNT + "/{memberId}/apply";
    /**
     * Voucher routes cover three states, each with a mallVoucher twin. In the methods below, only
     * the usable pair accepts a where filter.
     */
    String URI_MEMBER_VOUCHERS = "voucher/findMemberVoucherOfUsable";
    String URI_MEMBER_VOUCHERS_BBC = "mallVoucher/findMemberVoucherOfUsable";
    String URI_MEMBER_VOUCHERS_USED = "voucher/findMemberVoucherOfUsed";
    String URI_MEMBER_VOUCHERS_USED_BBC = "mallVoucher/findMemberVoucherOfUsed";
    String URI_MEMBER_VOUCHERS_EXPIRED = "voucher/findMemberVoucherOfOutOfDate";
    String URI_MEMBER_VOUCHERS_EXPIRED_BBC = "mallVoucher/findMemberVoucherOfOutOfDate";
    /**
     * Both service-progress lookups fill two placeholders. memberId "7" and orderId "9" give
     * sale/7/saleServiceByOrderId/9, or mall/sale/7/saleServiceByOrderId/9 for the mall twin.
     */
    String URI_QUERY_SERVICE_PROGRESS = BASE_ORDER + "/{memberId}/saleServiceByOrderId/{orderId}";
    String URI_QUERY_BBC_SERVICE_PROGRESS = BBC_BASE_ORDER + "/{memberId}/saleServiceByOrderId/{orderId}";
    String URI_GET_INTEGRAL_RANK_LIST = "member/rank/integral";
    String URI_APPLET_QR = "wechat/applet/getAppletCode";
    String URI_GET_MERCHANT_SETTLED_LICENCE = "shop/admission/apply/getLaw";
    String URI_ADD_MERCHANT_SETTLED = "shop/admission/apply/commit/v2";
    String URI_CHECK_MERCHANT_SETTLED = "shop/admission/apply/queryApply/mem";
    String URI_AUDIT = "audit";
    String URI_BIND_PHONE = "mems/auth/weixin/bind";
    String URI_CHECK_PHONE_AND_CODE = "shop/admission/apply/checkSms";
    String URI_ACCOUNT_DEL = "mems/logoff/{id}";
    String URI_CHECK_PHONE_EXIST = "mems/{memId}/queryForOther";
    String URI_COMMUNITY_APPLY_DETAIL = "communityPurchase/member/apply/client";
    String URI_APPLY_COMMUNITY_ADMIN = "communityPurchase/member/apply";
    String URI_GET_AGREEMENT = "communityPurchase/getLaw";
    String URI_ACCESS_TO_WITHDRAWAL = "mems/withdrawalBlack/client";
    String URI_MEMBER_LEVEL = "levels";
    String URI_MEMBER_LEVEL_BUY = "mems/purchaseLevel";
    String URI_GET_LEVEL_SAVE_EARN = "levels/getLevelSaveAndEarnByLevelId/{memberId}";

    String URI_GET_CANCELLATION_CLAUSE = "mems/custom/cancellation/clause";
    String URI_GET_REGISTER_AGREEMENT = "mems/custom/register/protocol/{appId}";
    String URI_CHECK_SMS_CODE = "sms/verifySmsCode";

    String URI_POST_DRAWING_INFO ="mems/{memid}/getDrawingInfo";
    String URI_GET_VIP_CARD_SHARE ="appInfo/memCardShare";
    String URI_CHECK_WECHAT_AUTH ="mems/auth/weixin";
    String URI_UNBIND_PHONE ="mems/auth/weixin/unBind";

    /**
     * Methods taking a RequestBody send it unchanged, so the caller chooses the media type and
     * serialises the payload. Methods returning ResponseBody leave parsing, and closing the OkHttp
     * body, to the caller.
     */
    @POST(URI_SEND_SMS)
    Call<ResponseBody> sendSms(@Body RequestBody requestBody);

    @POST(URI_VALIDATE_SEND_SMS)
    Call<ResponseBody> validateAndSend(@Body RequestBody requestBody);

    @POST(URI_THIRD_PARTY_LOGIN)
    Call<ResponseBody> thirdpartyLogin(@Body RequestBody requestBody);

    @POST(URI_ANON_REG)
    Call<ResponseBody> verifyAnonymous(@Path("memberId") String memberId, @Body RequestBody requestBody);

    /**
     * Posts to the bare BASE_ACCOUNT path; the body alone carries the registration or login data.
     */
    @POST(URI_REGISTER)
    Call<ResponseBody> registerOrLogin(@Body RequestBody requestBody);

    @POST(URI_LOGIN)
    Call<ResponseBody> login(@Body RequestBody requestBody);

    @POST(URI_RESET_PWD)
    Call<ResponseBody> resetPwd(@Body RequestBody requestBody);

    @POST(URI_RESET_PHONE)
    Call<ResponseBody> resetPhone(@Body RequestBody requestBody);

    @GET(URI_CAPTION)
    Call<ResponseBody> getCaption();

    /**
     * PUT to mems/{memberId}; this declaration does not constrain the body's fields.
     */
    @PUT(URI_UPDATE_USER_INFO)
    Call<ResponseBody> updateUser(@Path("memberId") String memberId, @Body RequestBody body);

    @GET(URI_CHECK_COPYRIGHT)
    Call<ResponseBody> checkCopyRightShow();

    @GET(URI_POST_DRAWING_INFO)
    Call<ResponseBody> getDrawingInfo(@Path("memid") String memid);

    @GET(URI_GET_VIP_CARD_SHARE)
    Call<ResponseBody> getVipCardShare();

    @POST(URI_CHECK_WECHAT_AUTH)
    Call<ResponseBody> checkWechatAuth(@Body RequestBody body);

    @PUT(URI_UNBIND_PHONE)
    Call<ResponseBody> unBindWechat(@Body RequestBody body);

    /**
     * The recommender string becomes a single encoded path segment, so a value containing '/' does
     * not add extra segments.
     */
    @GET("mems/intro/info/{info}")
    Call<ResponseBody> getRecommender(@Path("info") String recommender);

    @GET(URI_GET_BANK_LIST)
    Call<MaxResponse<Bank>> getBankList();

    /**
     * Only limit is sent as a query parameter; there is no skip or order to page with.
     */
    @GET(URI_GET_USER_BANK_CARDS)
    Call<MaxResponse<BankCardInfo>> getUserBankCards(@Path("memid") String memid, @Query("limit") int limit);

    @GET("mems/{memberId}/generateQRCode")
    Call<ResponseBody> getCode(@Path("memberId") String memberId);

    @POST(URI_ADD_NEW_CARD)
    Call<ResponseBody> addBankCard(@Path("memid") String memid, @Body RequestBody body);

    @DELETE(URI_DELETE_NEW_CARD)
    Call<ResponseBody> delBankCard(@Path("objectId") String objectId);

    @PUT("mems/{memberId}/customAttr/update")
    Call<ResponseBody> updateUserCustomAttr(@Path("memberId") String memberId, @Body RequestBody body);

    /**
     * Shows the paging shape used throughout. skip and limit are primitive ints, so they are
     * always sent, 0 included. A null order or where is left out of the URL. where is marked
     * encoded, so percent-escapes already in the caller's string are kept as written instead of
     * being escaped a second time.
     */
    @GET("mems/{memberId}/favor")
    Call<FavorList> getFavor(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit,
                             @Query(value = "where", encoded = true) String where, @Query("order") String order);

    @DELETE("mems/{memberId}/favor/{selfId}")
    Call<ResponseBody> deleteFavor(@Path("memberId") String memberId, @Path("selfId") String selfId);

    /**
     * Member balance ledger, decoded as MaxResponse<BalanceDetail>; the paging arguments behave as
     * in getFavor.
     */
    @GET(URI_BALANCE_DETAIL)
    Call<MaxResponse<BalanceDetail>> getBalanceDetail(@Path("memberId") String memberId, @Query("skip") int skip,
                                                      @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    /**
     * This income summary and the group one below take no member argument, so nothing in the URL
     * identifies the member.
     */
    @GET("distributors/queryIncome/client")
    Call<ResponseBody> getIncomeDetail();

    @GET("distributors/queryGroupIncome/client")
    Call<ResponseBody> getIGroupIncomeDetail();

    /**
     * Points ledger with the same paging arguments as getBalanceDetail, decoded into PointDetail
     * elements.
     */
    @GET(URI_INTEGRAL_DETAIL)
    Call<MaxResponse<PointDetail>> getIntegralDetail(@Path("memberId") String memberId, @Query("skip") int skip,
                                                     @Query("limit") int limit, @Query(value = "where", encoded = true) String where, @Query("order") String order);

    @GET("settings/getIntegralDec")
    Call<ResponseBody> getIntegralDec();

    @GET("settings/integral/timesAndAmounts")
    Call<ResponseBody> getExchangeSetting();

    /**
     * Takes no paging arguments, so the whole purchasable-points list arrives in one MaxResponse.
     */
    @GET("integralProduct")
    Call<MaxResponse<BuyPoint>> getBuyPointItems();

    /**
     * The member id goes into the path; the amounts or options for the exchange travel only in the
     * caller-built body.
     */
    @POST(URI_EXCHANGE_BALANCE)
    Call<ResponseBody> exchangeBalance(@Path("memberId") String memberId, @Body RequestBody requestBody);

    /**
     * Uses the same four paging values as getFavor but in a different parameter order (limit,
     * order, skip, where). Retrofit maps arguments by annotation, so callers must follow this
     * signature's order.
     */
    @GET(URI_OFFLINE_MESSAGE)
    Call<MaxResponse<MessageInfo>> getOfflineMessage(@Query("limit") int limit, @Query("order") String order,
                                                     @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * condition is an extra filter sent alongside where. Unlike where, it is percent-encoded by
     * Retrofit, and a null condition is omitted.
     */
    @GET(URI_ORDER_LIST)
    Call<MaxResponse<Order>> getOrderList(@Path("memid") String memid, @Query("skip") int skip,
                                          @Query("limit") int limit, @Query("order") String order,
                                          @Query(value = "where", encoded = true) String where,
                                          @Query("condition") String condition);

    @GET(URI_BBC_ORDER_LIST)
    Call<MaxResponse<Order>> getOrderListForBBC(@Path("memid") String memid, @Query("skip") int skip,
                                                @Query("limit") int limit, @Query("order") String order,
                                                @Query(value = "where", encoded = true) String where,
                                                @Query("condition") String condition);

    /**
     * Two overloads share one URL. This one serialises a SaleService through the Retrofit
     * converter and returns the raw body. The RequestBody overload below sends prebuilt bytes and
     * decodes a SaleServiceProgress. Java picks the overload from the argument's static type, so
     * an argument typed as RequestBody always reaches the typed-result overload.
     */
    @POST(URI_POST_SALE_SERVICE)
    Call<ResponseBody> postSaleService(@Body SaleService saleService);

    @POST(URI_POST_SALE_SERVICE)
    Call<SaleServiceProgress> postSaleService(@Body RequestBody requestBody);

    /**
     * Same overload pair as postSaleService, aimed at the mall/sale route.
     */
    @POST(URI_POST_BBC_SALE_SERVICE)
    Call<ResponseBody> postSaleServiceForBBC(@Body SaleService saleService);

    @POST(URI_POST_BBC_SALE_SERVICE)
    Call<SaleServiceProgress> postSaleServiceForBBC(@Body RequestBody requestBody);

    /**
     * The supply-chain route has only a RequestBody form and returns the raw body.
     */
    @POST(URI_POST_SUPPLY_CHAIN_SALE_SERVICE)
    Call<ResponseBody> postSaleServiceForSupplyChain(@Body RequestBody body);

    /**
     * After-sale progress pages for one member, with the where filter passed through without
     * re-encoding.
     */
    @GET(URI_GET_PROGRESS_LIST)
    Call<MaxResponse<SaleServiceProgress>> getServiceProgressList(@Path("memid") String memid, @Query("skip") int skip,
                                                                  @Query("limit") int limit, @Query("order") String order,
                                                                  @Query(value = "where", encoded = true) String where);

    @GET(URI_GET_BBC_PROGRESS_LIST)
    Call<MaxResponse<SaleServiceProgress>> getServiceProgressListForBBC(@Path("memid") String memid, @Query("skip") int skip,
                                                                        @Query("limit") int limit, @Query("order") String order,
                                                                        @Query(value = "where", encoded = true) String where);

    @PUT(URI_MESSAGE_STATUS)
    Call<ResponseBody> updateMessageStatus(@Path("objectId") String objectId, @Body RequestBody requestBody);

    /**
     * status is a primitive int path segment written in decimal; this interface gives the numbers
     * no meaning.
     */
    @PUT(URI_UPDATE_ORDER_STATUS)
    Call<ResponseBody> updateOrderStatus(@Path("memid") String memid, @Path("orderId") String orderId, @Path("status") int status);

    @PUT(URI_UPDATE_BBC_ORDER_STATUS)
    Call<ResponseBody> updateOrderStatusForBBC(@Path("memberId") String memberId, @Path("orderId") String orderId, @Path("status") int status);

    /**
     * afterSaleId selects the after-sale record in the path, and the express details travel in the
     * body; the mall twin below uses the mall/sale prefix.
     */
    @PUT(URI_UPDATE_EXPRESS_NUMBER)
    Call<ResponseBody> updateExpressNumber(@Path("afterSaleId") String afterSaleId, @Body RequestBody requestBody);

    @PUT(URI_UPDATE_BBC_EXPRESS_NUMBER)
    Call<ResponseBody> updateBBCExpressNumber(@Path("afterSaleId") String afterSaleId, @Body RequestBody requestBody);

    /**
     * The Java parameter is named apply, but it fills the {memberId} placeholder of URI_APPLY.
     */
    @POST(URI_APPLY)
    Call<ResponseBody> postApply(@Path("memberId") String apply, @Body RequestBody body);

    /**
     * Usable-voucher lookups accept a where filter; the used and out-of-date lookups below take
     * only skip, limit and order.
     */
    @GET(URI_MEMBER_VOUCHERS)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfUsable(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    @GET(URI_MEMBER_VOUCHERS_BBC)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfUsableForBBC(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    @GET(URI_MEMBER_VOUCHERS_USED)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfUsed(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET(URI_MEMBER_VOUCHERS_USED_BBC)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfUsedForBBC(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET(URI_MEMBER_VOUCHERS_EXPIRED)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfOutOfDate(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET(URI_MEMBER_VOUCHERS_EXPIRED_BBC)
    Call<MaxResponse<MemberVoucher>> getMemberVoucherOfOutOfDateForBBC(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Keyed by a single order, yet decoded as a MaxResponse list of progress records.
     */
    @GET(URI_QUERY_SERVICE_PROGRESS)
    Call<MaxResponse<SaleServiceProgress>> getSaleServiceProgress(@Path("memberId") String memberId, @Path("orderId") String orderId);

    @GET(URI_QUERY_BBC_SERVICE_PROGRESS)
    Call<MaxResponse<SaleServiceProgress>> getBBCSaleServiceProgress(@Path("memberId") String memberId, @Path("orderId") String orderId);

    @GET(URI_GET_INTEGRAL_RANK_LIST)
    Call<MaxResponse<IntegralRank>> getIntegralRankingList();

    @POST(URI_APPLET_QR)
    Call<ResponseBody> getMiniAppQR(@Body RequestBody body);

    @GET(URI_GET_MERCHANT_SETTLED_LICENCE)
    Call<ResponseBody> getMerchantSettledLicence();

    /**
     * Unlike most writes here, the body is a MerchantSettled model serialised by the converter.
     * checkMerchantSettled reads the same type back from a different route.
     */
    @POST(URI_ADD_MERCHANT_SETTLED)
    Call<ResponseBody> addkMerchantSettled(@Body MerchantSettled merchantSettled);

    @GET(URI_CHECK_MERCHANT_SETTLED)
    Call<MerchantSettled> checkMerchantSettled();

    @POST(URI_AUDIT)
    Call<ResponseBody> applyAccount(@Body RequestBody requestBody);

    @PUT(URI_BIND_PHONE)
    Call<ResponseBody> bindWechat(@Body RequestBody requestBody);

    @POST(URI_CHECK_PHONE_AND_CODE)
    Call<ResponseBody> checkPhoneAndCode(@Body RequestBody requestBody);

    @POST(URI_ACCOUNT_DEL)
    Call<ResponseBody> accountDel(@Path("id") String id);

    /**
     * Elements are decoded as Object, so no model type is applied. Callers can rely on the wrapper
     * but not on the element shape.
     */
    @GET(URI_CHECK_PHONE_EXIST)
    Call<MaxResponse<Object>> checkPhoneExist(@Path("memId") String memId, @Query(value = "where", encoded = true) String where);

    @GET(URI_COMMUNITY_APPLY_DETAIL)
    Call<CommuintyAdminApply> getCommunityApplyDetail();

    @POST(URI_APPLY_COMMUNITY_ADMIN)
    Call<ResponseBody> applyCommunityAdmin(@Body RequestBody requestBody);

    @GET(URI_GET_AGREEMENT)
    Call<ResponseBody> getAgreement();

    /**
     * Decoded directly as WithdrawalRight, not inside a MaxResponse.
     */
    @GET(URI_ACCESS_TO_WITHDRAWAL)
    Call<WithdrawalRight> getAccessToWithdrawal();

    @GET("salesman/incomeReport/client")
    Call<ResponseBody> getShoppingGuideReport();

    @GET("salesman/incomeItem/client")
    Call<MaxResponse<ShoppingGuideOrderReport>> getShoppingGuideIncomeUser(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("distributors/queryIncomeRecord/new/client")
    Call<MaxResponse<Distributor>> getDistribution(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("groupDistribution/isDistribution/client")
    Call<ResponseBody> getGroupDistributionEnable();

    @GET("distributors/queryGroupDistribution/client")
    Call<MaxResponse<GroupDistributor>> getGroupDistribution(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * isNewMember is a boolean path segment, so the URL reads
     * .../queryDistributorIncome/true/client or .../false/client. The group variant below follows
     * the same pattern.
     */
    @GET("distributors/queryDistributorIncome/{isNewMember}/client")
    Call<MaxResponse<DistributionMember>> getDistributionMember(@Path("isNewMember") boolean isNewMember, @Query("skip") int skip, @Query("limit") int limit);

    @GET("distributors/queryGroupDistributorIncome/{isNewMember}/client")
    Call<MaxResponse<DistributionMember>> getGroupDistributionMember(@Path("isNewMember") boolean isNewMember, @Query("skip") int skip, @Query("limit") int limit);

    @GET("distributors/getVendor/{memberId}")
    Call<ResponseBody> getDistributionVendor(@Path("memberId") String memberId);

    /**
     * zoneCode is a primitive int and always sent, so this method cannot omit it;
     * getRegionOrderIncomeUser has the same constraint.
     */
    @GET("region/agent/statistics/homePage/client")
    Call<ResponseBody> getRegionOrderReport(@Query("zoneCode") int zoneCode);

    /**
     * Provides the RegionArea list whose zone codes the two region calls take as their zoneCode
     * argument.
     */
    @GET("region/agent/zoneCode/client")
    Call<MaxResponse<RegionArea>> getRegionAddressFilter();

    @GET("region/agent/income/client")
    Call<MaxResponse<RegionOrderReport>> getRegionOrderIncomeUser(@Query("skip") int skip, @Query("limit") int limit, @Query("zoneCode") int zoneCode);

    @GET("communityPurchase/queryIncome/client")
    Call<ResponseBody> getCommunityReport();

    @GET("communityPurchase/queryIncomeRecord/client")
    Call<MaxResponse<CommunityOrderReport>> getCommunityOrderReport(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    @GET("communityPurchase/queryIncomeRecord/{orderId}/client")
    Call<MaxResponse<CommunityRevenue>> getCommunityOrderRevenue(@Path("orderId") String orderId, @Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

    /**
     * Paging arguments are in limit, order, skip, where order, as in getOfflineMessage.
     */
    @GET(URI_MEMBER_LEVEL)
    Call<MaxResponse<MemberLevel>> getMemberLevelList(@Query("limit") int limit, @Query("order") String order,
                                                      @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * Unlike other writes, the purchase reply is decoded into MemberLevelBuy instead of being
     * returned raw.
     */
    @POST(URI_MEMBER_LEVEL_BUY)
    Call<MemberLevelBuy> createMemberLevelBuyOrder(@Body RequestBody body);

    @GET("malls/multi/category/findMallCategory/client")
    Call<MaxResponse<MallCategory>> findMallCategory(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order,
                                                     @Query(value = "where", encoded = true) String where);

    /**
     * Returns a bare ArrayList rather than a MaxResponse, so the converter must find a top-level
     * array in the response.
     */
    @POST("help/mall_cu_service_new/mallInfo/through/cuService")
    Call<ArrayList<MallInfoByService>> getMallinfoByService(@Body RequestBody body);

    @GET(URI_GET_LEVEL_SAVE_EARN)
    Call<ResponseBody> getLevelSaveAndEarnByLevelId(@Path("memberId") String memberId);

    /**
     * Per-member profit detail pages; memberId sits in the path, and where is passed without
     * re-encoding.
     */
    @GET("shopRecommend/getProfitDetail/{memberId}")
    Call<MaxResponse<MerchantIncomeReport>> getMerchantIncomeShop(@Path("memberId") String memberId, @Query("skip") int skip,
                                                                  @Query("limit") int limit, @Query("order") String order, @Query(value = "where", encoded = true) String where);

    /**
     * getMechantShopList and getMerchantRecommendUser call the same
     * shopRecommend/getRecommendShops route but decode its elements as MerchantShop and
     * RecommendUser respectively. Only getMerchantRecommendUser sends a where filter.
     */
    @GET("shopRecommend/getRecommendShops")
    Call<MaxResponse<MerchantShop>> getMechantShopList(@Query("skip") int skip,
                                                       @Query("limit") int limit, @Query("order") String order);


    @GET("shopRecommend/getProfitDetail/client/statistics/{memberId}")
    Call<ResponseBody> getMerchantTotalIncomeReport(@Path("memberId") String memberId);

    @GET("shopAdmissionMarginPayTrade/getByShopAdmissionId/{shopAdmissionId}")
    Call<ShopProtocolCashDetail> getByShopCashDetail(@Path("shopAdmissionId") String shopAdmissionId);

    /**
     * Extends the totals route with {mallId}; memberId "m1" and mallId "s2" give
     * shopRecommend/getProfitDetail/client/statistics/m1/s2.
     */
    @GET("shopRecommend/getProfitDetail/client/statistics/{memberId}/{mallId}")
    Call<ResponseBody> getMerchantIncomeReport(@Path("memberId") String memberId, @Path("mallId") String mallId);

    @GET(URI_GET_CANCELLATION_CLAUSE)
    Call<ResponseBody> getCancellationClause();

    @GET(URI_GET_REGISTER_AGREEMENT)
    Call<ResponseBody> getRegisterAgreement(@Path("appId") String appId);

    @GET("mall/areaManage/client/find")
    Call<MaxResponse<MerchantBusinessArea>> getMerchantBusinessArea();

    /**
     * Same route as URI_GET_MERCHANT_SETTLED_LICENCE, written inline. getMerchantSettledLicence
     * returns it raw, while this method decodes a ShopProtocol.
     */
    @GET("shop/admission/apply/getLaw")
    Call<ShopProtocol> getShopProtocol();

    @POST(URI_CHECK_SMS_CODE)
    Call<ResponseBody> checkSMSCode(@Body RequestBody requestBody);

    @GET("shopRecommend/getRecommendShops")
    Call<MaxResponse<RecommendUser>> getMerchantRecommendUser(@Query("limit") int limit,
                                                              @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * Paged like the typed lists, but the page comes back as a raw ResponseBody.
     */
    @GET("mems/query/client/{memberId}/subMembers")
    Call<ResponseBody> getRecommendUser(@Path("memberId") String memberId, @Query("limit") int limit,
                                        @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @POST("exchange/code/exchange")
    Call<ResponseBody> exchangePreCardCode(@Body RequestBody body);

    /**
     * Two charge-history routes exist, this findTradeByMemberId one and the trade one below. Both
     * take identical arguments and decode PrePayCardChargeInfo pages.
     */
    @GET("prepayCard/{memberId}/findTradeByMemberId")
    Call<MaxResponse<PrePayCardChargeInfo>> getPrePayCardChargeHistoryListNew(@Path("memberId") String memberId,
                                                                              @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);


    @GET("prepayCard/{memberId}/amount")
    Call<PrePayBalance> getPrePayCardBalance(@Path("memberId") String memberId);

    /**
     * A single trade is decoded directly as PrePayCardChargeInfo, not wrapped in a MaxResponse.
     */
    @GET("prepayCard/{memberId}/trade/{tradeId}")
    Call<PrePayCardChargeInfo> getPrePayCardHistory(@Path("memberId") String memberId, @Path("tradeId") String tradeId);


    @GET("prepayCard/{memberId}/trade")
    Call<MaxResponse<PrePayCardChargeInfo>> getPrePayCardChargeHistoryList(@Path("memberId") String memberId,
                                                                           @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    /**
     * keys and excludeKeys are extra String query parameters. Retrofit percent-encodes them, and a
     * null for either is left out of the URL.
     */
    @GET("prepayCard/client")
    Call<MaxResponse<PrePayCardInfo>> getPrePayCardChargeList(@Query("excludeKeys") String excludeKeys, @Query("keys") String keys,
                                                              @Query("limit") int limit, @Query("order") String order, @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @POST("prepayCard/recharge")
    Call<PrePayCardChargeInfo> chargePrePayCard(@Body RequestBody body);

    /**
     * Whatever key is passed, the reply is decoded as BalanceOutWay, so this method fits only keys
     * whose payload has that shape.
     */
    @GET("apps/config")
    Call<BalanceOutWay> getAppConfig(@Query("key") String key);

    /**
     * Cashier components are fetched with the same limit, order, skip, where arrangement as
     * getMemberLevelList.
     */
    @GET("payComponent/client")
    Call<MaxResponse<CashierCreateInfo>> getPayOrderList(@Query("limit") int limit, @Query("order") String order,
                                                         @Query("skip") int skip, @Query(value = "where", encoded = true) String where);

    @GET("settings/branch")
    Call<ResponseBody> getBankBranch();

}

/*
 * Sends the app's shared backend requests through a single CommonRequests object and delivers each
 * result asynchronously to a caller-supplied ResultCallback. Each public request method builds its
 * arguments and hands them to the CommonApi Retrofit service. Arguments are either a hand-built
 * JSON body or a JSON filter that Uri.encode packs into a query string. Replies and failures go
 * through either an inline Retrofit Callback that forwards to the inherited
 * handleResponse/handleFailure, or through the inherited createCallback. All requests share the
 * lazily created instance and the one CommonApi service it fetches from CommonApplication, so
 * CommonApplication.getInstance() must be usable before the first getInstance() call.
 */
package com.ixdelin.mobile.module.common.api;

import android.net.Uri;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ExpressDetail;
import com.ixdelin.mobile.module.common.models.FirstCategory;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.models.ShoppingCardUseRecord;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.models.ThridPayList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Gets handleResponse, handleFailure and createCallback from ResponseHandler rather than defining
 * them here. Each request method only enqueues its Call and returns without waiting, so the
 * outcome is known only when the ResultCallback is invoked. The inline-Callback methods and the
 * createCallback methods both route success through the same inherited handling.
 */
public class CommonRequests extends ResponseHandler {

    /**
     * Set by the first getInstance() call and reused afterwards.
     */
    private static CommonRequests instance;
    /**
     * Retrofit service proxy that every request method calls; it is assigned once, in the
     * constructor.
     */
    private CommonApi commonApi;

    /**
     * Private, so getInstance() is the only way to build the object, and the service is looked up
     * from the application only once.
     */
    private CommonRequests() {
        commonApi = CommonApplication.getInstance().getService(CommonApi.class);
    }

    /**
     * Creates the instance on the first call; every later call returns that same object and so
     * reuses the same commonApi.
     */
    public static CommonRequests getInstance() {
        if (instance == null)
            instance = new CommonRequests();
        return instance;
    }

    // user start
    public void addAddress(String userId, Address address, ResultCallback<ResponseBody> callback) {
        // The body is assembled field by field, so only these ten keys reach the server and the
        // address id is not among them. With org.json, putting a null value removes the key
        // instead of sending JSON null, so an unset field is simply absent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", address.getName());
            jsonObject.put("tel", address.getTel());
            // The "street" key is filled from getOnlyStreet(), not from a combined street value.
            jsonObject.put("street", address.getOnlyStreet());
            jsonObject.put("zoneCode", address.getZoneCode());
            jsonObject.put("zoneAddress", address.getZoneAddress());
            jsonObject.put("building", address.getBuilding());
            jsonObject.put("streetNum", address.getStreetNum());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("longitude", address.getLongitude());
            jsonObject.put("zipcode", address.getZipcode());
        } catch (JSONException e) {
            // After a JSONException the stack trace is printed and execution continues, so the
            // request still goes out with whatever keys were added before the failure.
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        // OkHttp's String overload encodes the text as UTF-8 and adds that charset to the
        // application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // The raw ResponseBody is handed on through createCallback, so the caller reads the
        // server's reply itself.
        commonApi.postAddress(userId, body).enqueue(createCallback(callback));
    }

    public void getAddressList(final String userId, final ResultCallback<AddressList> callback) {
        // Passes 0, 1000 and "-createdAt" as the paging and ordering arguments, so one call covers
        // up to 1000 addresses for the user.
        Call<AddressList> call = commonApi.getAddressList(userId, 0, 1000, "-createdAt");
        // Retrofit calls onResponse for any HTTP reply, including error statuses, and onFailure
        // for network or conversion errors. Both are forwarded unchanged to the inherited
        // handlers.
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getAddressListByFilter(final String userId, String filter, final ResultCallback<AddressList> callback) {
        // Same paging and ordering as getAddressList. The filter string goes to the overload
        // exactly as given, without the Uri.encode step used for filters elsewhere in this class.
        Call<AddressList> call = commonApi.getAddressList(userId, filter, 0, 1000, "-createdAt");
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    /**
     * Sends the same ten keys as addAddress. The address must already carry its id, because
     * address.getId() picks the record to change and is not part of the body.
     */
    public void updateAddress(String userId, Address address, ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", address.getName());
            jsonObject.put("tel", address.getTel());
            jsonObject.put("street", address.getOnlyStreet());
            jsonObject.put("zoneCode", address.getZoneCode());
            jsonObject.put("zoneAddress", address.getZoneAddress());
            jsonObject.put("building", address.getBuilding());
            jsonObject.put("streetNum", address.getStreetNum());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("longitude", address.getLongitude());
            jsonObject.put("zipcode", address.getZipcode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        commonApi.updateAddress(userId, address.getId(), body).enqueue(createCallback(callback));
    }

    /**
     * No body is built; the user id and address id alone identify the record.
     */
    public void deleteAddress(String userId, String addressId, ResultCallback<ResponseBody> callback) {
        commonApi.deleteAddress(userId, addressId).enqueue(createCallback(callback));
    }

    public void getAddress(final String userId, String addressId, final ResultCallback<Address> callback) {
        // Both ids pass through ToastUtils2.log before the request is enqueued.
        ToastUtils2.log("getAddress userId : " + userId);
        ToastUtils2.log("getAddress addressId : " + addressId);
        Call<Address> call = commonApi.getAddress(userId, addressId);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }


    public void getAddressByIds(final String userId, String addressId,String filter,  final ResultCallback<Address> callback) {
        ToastUtils2.log("getAddress userId : " + userId);
        ToastUtils2.log("getAddress addressId : " + addressId);
        // Goes through the three-argument getAddress overload, which adds the filter to the user
        // id and address id. The result is still a single Address.
        Call<Address> call = commonApi.getAddress(userId, addressId,filter);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void setDefaultAddress(String userId, String addressId, ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Integer.valueOf turns "42" into the number 42, so the body is
            // {"defaultAddressId":42}, not a quoted string. A non-numeric id throws
            // NumberFormatException, which the JSONException catch does not handle, so no request
            // is sent.
            jsonObject.put("defaultAddressId", Integer.valueOf(addressId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // The default address is set by updating the user record through updateUser, not through
        // an address endpoint.
        commonApi.updateUser(userId, body).enqueue(createCallback(callback));
    }

    public void queryMember(String query, String regex, int skip, int limit, ResultCallback<ResponseBody> callback) {
        // The regex is URL-encoded with ':' left as is, while query goes out unencoded. A null
        // regex fails on toString() before any request.
        Call<ResponseBody> call = commonApi.queryMember(query, Uri.encode(regex.toString(), ":"), skip, limit);
        call.enqueue(createCallback(callback));
    }
    // user end

    // app
    public void getAppLastVersion(String app, final ResultCallback<AppUpdateBean> callback) {
        // Asks for the latest version record of the given app name and delivers it as an
        // AppUpdateBean.
        Call<AppUpdateBean> call = commonApi.getAppLastVersion(app);
        call.enqueue(new Callback<AppUpdateBean>() {
            @Override
            public void onResponse(Call<AppUpdateBean> call, Response<AppUpdateBean> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<AppUpdateBean> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getDomain(final ResultCallback<Domain> callback) {
        // Takes no arguments; the reply is parsed into a Domain before it reaches the callback.
        Call<Domain> call = commonApi.getDomain();
        call.enqueue(new Callback<Domain>() {
            @Override
            public void onResponse(Call<Domain> call, Response<Domain> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Domain> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getSmsAreas(int languageTye, final ResultCallback<ArrayList<CountryArea>> callback) {
        // Only 1 selects "EN". Every other value, for example 0 or 2, falls back to "CH".
        String lang = (languageTye == 1) ? "EN" : "CH";
        Call<ArrayList<CountryArea>> call = commonApi.getSMSArea(lang);
        call.enqueue(new Callback<ArrayList<CountryArea>>() {
            @Override
            public void onResponse(Call<ArrayList<CountryArea>> call, Response<ArrayList<CountryArea>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ArrayList<CountryArea>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getAutoGet(ResultCallback<AutoGet> callback) {
        // Uses the createCallback path, so the callback gets the parsed AutoGet object.
        Call<AutoGet> call = commonApi.autoGet();
        call.enqueue(createCallback(callback));
    }
    // app end

    // category start
    public void getBbcPlatCategory(int id, ResultCallback<Category> callback) {
        // The zone is read from CommonApplication when each call is made, so a zone change affects
        // the next request only.
        Call<Category> call = commonApi.getBBCPlatCategoryById(id, CommonApplication.getInstance().getZone());
        call.enqueue(createCallback(callback));
    }

    public void getB2bCategory(int id, ResultCallback<Category> callback) {
        // Unlike getBbcPlatCategory, no zone is sent; only the numeric id is passed.
        Call<Category> call = commonApi.getB2B2CCategoryById(id);
        call.enqueue(createCallback(callback));
    }
    // category end

    // gift start
    public void getGiftInfo(ResultCallback<MaxResponse<Gift>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The filter is {"isEnabled":true}. Uri.encode with ':' allowed turns it into
            // %7B%22isEnabled%22:true%7D before it becomes a query value.
            jsonObject.put("isEnabled", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "seq" is passed as the ordering argument next to the encoded filter.
        Call<MaxResponse<Gift>> call = commonApi.getGiftInfo(Uri.encode(jsonObject.toString(), ":"), "seq");
        call.enqueue(createCallback(callback));
    }
    // gift end


    // user start
    public void getUser(String id, final ResultCallback<ResponseBody> callback) {
        // Returns the raw user body, leaving parsing to the caller.
        Call<ResponseBody> call = commonApi.getUser(id);
        call.enqueue(createCallback(callback));
    }
    // user end

    // third pay start
    public void getThridPayList(ResultCallback<ThridPayList> callback) {
        // Unlike most methods here it takes no arguments; the parsed ThridPayList reaches the
        // callback through createCallback.
        Call<ThridPayList> call = commonApi.getThridPay();
        call.enqueue(createCallback(callback));
    }
    // third pay end

    // upload start
    public void uploadIcon(byte[] data, final ResultCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), data);
        Call<ResponseBody> call = commonApi.uploadIcon(body);
        call.enqueue(createCallback(callback));
    }

    public void uploadIcon(File file, ResultCallback<ResponseBody> callback) {
        // File overload: OkHttp reads the file when the request body is written, so the file must
        // still exist when the request actually runs.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        Call<ResponseBody> call = commonApi.uploadIcon(body);
        call.enqueue(createCallback(callback));
    }

    public void uploadFile(File file, ResultCallback<ResponseBody> callback) {
        // The file's raw bytes are sent with a multipart/form-data content type, and the file name
        // goes to the endpoint as a separate argument.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Call<ResponseBody> call = commonApi.uploadFile(file.getName(), body);
        call.enqueue(createCallback(callback));
    }

    public void uploadBackground(File file, ResultCallback<ResponseBody> callback) {
        // Built the same way as the File overload of uploadIcon but sent to the background
        // endpoint.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        Call<ResponseBody> call = commonApi.uploadBackground(body);
        call.enqueue(createCallback(callback));
    }
    // upload end

    // account custom attr start
    public void getAccountCustomAttrs(final ResultCallback<List<AccountCustomAttr>> callback) {
        // Takes no filter; the whole attribute list is delivered as one List.
        Call<List<AccountCustomAttr>> call = commonApi.getAccountCustomAttr();
        call.enqueue(new Callback<List<AccountCustomAttr>>() {
            @Override
            public void onResponse(Call<List<AccountCustomAttr>> call, Response<List<AccountCustomAttr>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<List<AccountCustomAttr>> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // account custom attr end

    // copy right start
    public void getCopyright(final ResultCallback<Copyright> callback) {
        Call<Copyright> call = commonApi.getCopyright();
        call.enqueue(new Callback<Copyright>() {
            @Override
            public void onResponse(Call<Copyright> call, Response<Copyright> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Copyright> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // copy right end

    // CMS start
    public void getCms(String id, final ResultCallback<Cms> callback) {
        // The CMS entry is selected only by the id passed in.
        Call<Cms> call = commonApi.getCms(id);
        call.enqueue(new Callback<Cms>() {
            @Override
            public void onResponse(Call<Cms> call, Response<Cms> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Cms> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // CMS end


    // reserve category start
    public void getReserveCategory(String id, final ResultCallback<ReserveCategory> callback) {
        // Uses the "simple" reserve-category endpoint, and the result is a ReserveCategory from
        // the reverse module.
        Call<ReserveCategory> call = commonApi.getReserveCategorySimple(id);
        call.enqueue(new Callback<ReserveCategory>() {
            @Override
            public void onResponse(Call<ReserveCategory> call, Response<ReserveCategory> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ReserveCategory> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // reserve category end

    // mall simple category start
    public void getSimpleCategory(String id, final ResultCallback<SecondCategory> callback) {
        // Mall category lookup by id, returned as a SecondCategory.
        Call<SecondCategory> call = commonApi.getSimpleCategoryInfo(id);
        call.enqueue(new Callback<SecondCategory>() {
            @Override
            public void onResponse(Call<SecondCategory> call, Response<SecondCategory> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<SecondCategory> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getSimpleMongoCategory(String id, final ResultCallback<CommonCategoryMongo> callback) {
        // Same id lookup as getSimpleCategory, but on a separate endpoint and parsed into
        // CommonCategoryMongo.
        Call<CommonCategoryMongo> call = commonApi.getSimpleMongoCategoryInfo(id);
        call.enqueue(new Callback<CommonCategoryMongo>() {
            @Override
            public void onResponse(Call<CommonCategoryMongo> call, Response<CommonCategoryMongo> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CommonCategoryMongo> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // mall simple category end

    //bbc simple category start
    public void getBbcSimpleCategory(String id, final ResultCallback<SecondCategory> callback) {
        // Like getSimpleCategory, but it also sends the application's current zone.
        Call<SecondCategory> call = commonApi.getBBCSimpleCategoryInfo(id, CommonApplication.getInstance().getZone());
        call.enqueue(new Callback<SecondCategory>() {
            @Override
            public void onResponse(Call<SecondCategory> call, Response<SecondCategory> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<SecondCategory> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    //bbc simple category end

    // voucher start
    public void getPopupVouchers(final ResultCallback<HomeVoucherResponse> callback) {
        // No arguments; the popup voucher data is parsed into a HomeVoucherResponse.
        Call<HomeVoucherResponse> call = commonApi.getPopupVouchers();
        call.enqueue(new Callback<HomeVoucherResponse>() {
            @Override
            public void onResponse(Call<HomeVoucherResponse> call, Response<HomeVoucherResponse> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<HomeVoucherResponse> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void receiveVoucher(String voucherId, ResultCallback<ResponseBody> callback) {
        // Logged under the "useVoucher" label even though the method receives a voucher.
        ToastUtils2.log("useVoucher voucherId : " + voucherId);
        JSONObject jsonObject = new JSONObject();
        try {
            // The voucher id is sent as a JSON string value. receiveVoucher and receiveVoucherBbc
            // build the same body and differ only in the endpoint.
            jsonObject.put("voucherId", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        commonApi.receiveVoucher(body).enqueue(createCallback(callback));
    }

    public void receiveVoucherBbc(String voucherId, final ResultCallback<ResponseBody> callback) {
        ToastUtils2.log("useVoucher voucherId : " + voucherId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voucherId", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        commonApi.receiveVoucherBBC(body).enqueue(createCallback(callback));
    }

    public void exchangeVoucher(String code, final ResultCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The catch here covers any Exception, not just JSONException, and the body is still
            // sent afterwards.
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        commonApi.voucherExchange(body).enqueue(createCallback(callback));
    }

    public void exchangeVoucherBbc(String code, final ResultCallback<ResponseBody> callback) {
        // Unlike exchangeVoucher, the code is handed straight to the endpoint with no JSON body.
        commonApi.voucherExchangeBBC(code).enqueue(createCallback(callback));
    }
    // voucher end

    //积分与积分设置
    public void getIntegralAndSetting(String id, ResultCallback<ResponseBody> callback) {
        // Fetches points and their settings for one id as a raw body for the caller to parse.
        commonApi.getIntegralAndSetting(id).enqueue(createCallback(callback));
    }

    // cashier start
    public void getCashierDeskInfo(final ResultCallback<CashierDeskResponse> callback) {
        // No request data is needed; the reply is parsed into a CashierDeskResponse.
        Call<CashierDeskResponse> call = commonApi.getCashierDeskInfo();
        call.enqueue(new Callback<CashierDeskResponse>() {
            @Override
            public void onResponse(Call<CashierDeskResponse> call, Response<CashierDeskResponse> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CashierDeskResponse> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void createCashierOrder(CashierCreateRequest request, final ResultCallback<CashierCreateInfo> callback) {
        // The CashierCreateRequest object itself is passed to the service instead of a hand-built
        // JSON body. createMallCashierOrder and createPayOrder do the same with their own
        // endpoints.
        commonApi.postCashierOrder(request).enqueue(createCallback(callback));
    }

    public void createMallCashierOrder(CashierCreateRequest request, final ResultCallback<CashierCreateInfo> callback) {
        // Same request object as createCashierOrder, sent to the mall endpoint through an inline
        // Callback.
        Call<CashierCreateInfo> call = commonApi.postMallCashierOrder(request);
        call.enqueue(new Callback<CashierCreateInfo>() {
            @Override
            public void onResponse(Call<CashierCreateInfo> call, Response<CashierCreateInfo> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CashierCreateInfo> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void createPayOrder(CashierCreateRequest request, final ResultCallback<CashierCreateInfo> callback) {
        // Third endpoint for the same CashierCreateRequest shape, with the reply parsed into
        // CashierCreateInfo.
        Call<CashierCreateInfo> call = commonApi.postPayOrder(request);
        call.enqueue(new Callback<CashierCreateInfo>() {
            @Override
            public void onResponse(Call<CashierCreateInfo> call, Response<CashierCreateInfo> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<CashierCreateInfo> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }
    // cashier end

    public void getAddressJson(int rev, ResultCallback<ResponseBody> callback) {
        // The rev number is forwarded unchanged, and the reply stays raw for the caller.
        commonApi.getAddressJson(rev).enqueue(createCallback(callback));
    }

    public void getAddressUpdateTime(ResultCallback<ResponseBody> callback) {
        // Takes no arguments and hands the raw reply back unparsed.
        commonApi.getAddressUpdateTime().enqueue(createCallback(callback));
    }

    public void getBbcExpressDetail(String express, String expressSn, String type, final ResultCallback<ExpressDetail> callback) {
        // Three-argument form that includes type. getBbcExpressDetailSimple calls the two-argument
        // overload without it.
        Call<ExpressDetail> call = commonApi.getBBCExpressDetail(express, expressSn, type);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getBbcExpressDetailSimple(String express, String expressSn, final ResultCallback<ExpressDetail> callback) {
        // Overload without type; otherwise the handling matches getBbcExpressDetail.
        Call<ExpressDetail> call = commonApi.getBBCExpressDetail(express, expressSn);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getExpressDetail(String express, String expressSn, String type, final ResultCallback<ExpressDetail> callback) {
        // Non-BBC counterpart of getBbcExpressDetail, with the same three arguments.
        Call<ExpressDetail> call = commonApi.getExpressDetail(express, expressSn, type);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleFailure(t, callback);
            }
        });
    }

    public void getExpressDetailSimple(String express, String expressSn, final ResultCallback<ExpressDetail> callback) {
        // Two-argument form using createCallback rather than an inline Callback; both end in the
        // inherited handling.
        Call<ExpressDetail> call = commonApi.getExpressDetail(express, expressSn);
        call.enqueue(createCallback(callback));
    }

    public void uploadVideo(File file, ResultCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("video/*"), file);
        Call<ResponseBody> call = commonApi.uploadVideo(body);
        call.enqueue(createCallback(callback));
    }

    public void downloadImage(String url, final ResultCallback<ResponseBody> callback) {
        // The url string is passed to the service as given, and the image bytes come back as a raw
        // ResponseBody.
        Call<ResponseBody> call = commonApi.downLoadImage(url);
        call.enqueue(createCallback(callback));
    }

    public void getAdvConfig(ResultCallback<AdvConfig> callback) {
        // No arguments; the advertising config is parsed into AdvConfig.
        Call<AdvConfig> call = commonApi.getAdvConfig();
        call.enqueue(createCallback(callback));
    }

    public void getTagGroupList(ResultCallback<MaxResponse<TagGroup>> callback) {
        // Passes 0 and 1000 for paging and an empty string as the third argument.
        Call<MaxResponse<TagGroup>> call = commonApi.getTagGroupList(0, 1000, "");
        call.enqueue(createCallback(callback));
    }

    public void getCategoryList(boolean isBbc, ResultCallback<MaxResponse<FirstCategory>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // {"valid":true} is encoded with ':' kept, giving %7B%22valid%22:true%7D.
        String regx = Uri.encode(jsonObject.toString(), ":");
        String order = "+seq";
        Call<MaxResponse<FirstCategory>> call;
        // isBbc only chooses the endpoint. Both branches send the same paging (0, 1000), the order
        // "+seq" and the same filter.
        if (isBbc)
            call = commonApi.getBBCCategoryList(0, 1000, order, regx);
        else
            call = commonApi.getB2CCategoryList(0, 1000, order, regx);
        call.enqueue(createCallback(callback));
    }

    public void checkOffCommunityOrder(String pickCode, ResultCallback<ResponseBody> callback) {
        // The pick code alone identifies the community order to check off.
        commonApi.checkOffCommunityOrder(pickCode).enqueue(createCallback(callback));
    }

    public void checkPrize(int orderSource, int orderType, String[] orderIds, ResultCallback<Prize> callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("orderSource", orderSource);
            object.put("orderType", orderType);
            // Each id becomes a JSON string, so {"A1","B2"} becomes ["A1","B2"]. An empty array
            // still sends "orderIds":[].
            for (String orderId : orderIds) {
                array.put(orderId);
            }
            object.put("orderIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        commonApi.checkPrize(body).enqueue(createCallback(callback));
    }

    public void sign(String captcha, final ResultCallback<ResponseBody> callback) {
        // The captcha is passed straight through, and the raw reply goes back to the caller.
        Call<ResponseBody> call = commonApi.sign(captcha);
        call.enqueue(createCallback(callback));
    }

    public void getCheckSign(String accountId, final ResultCallback<ResponseBody> callback) {
        // Only the account id is sent; the caller parses the returned body.
        Call<ResponseBody> call = commonApi.getCheckSign(accountId);
        call.enqueue(createCallback(callback));
    }

    public void getHpVisualConfigBbc(final ResultCallback<HPVisualConfigBBC> callback) {
        // No zone is passed; getZoneHpVisualConfigBbc is the variant that takes one.
        Call<HPVisualConfigBBC> call = commonApi.getHPVisualConfigBBC();
        call.enqueue(createCallback(callback));
    }

    public void getZoneHpVisualConfigBbc(String zone, final ResultCallback<HPVisualConfigBBC> callback) {
        // The zone comes from the caller, unlike the BBC category methods that read it from
        // CommonApplication.
        Call<HPVisualConfigBBC> call = commonApi.getZoneHPVisualConfigBBC(zone);
        call.enqueue(createCallback(callback));
    }

    public void getBoardById(String boardId, ResultCallback<ResponseBody> callback) {
        // Looks up one board by id and returns the raw body.
        Call<ResponseBody> call = commonApi.getBoardById(boardId);
        call.enqueue(createCallback(callback));
    }

    public void attention(String boardId, ResultCallback<ResponseBody> callback) {
        // Sends only the board id, with no body.
        Call<ResponseBody> call = commonApi.attention(boardId);
        call.enqueue(createCallback(callback));
    }

    public void getFeedPostDetail(String feedId, int pageNo, int pageSize, ResultCallback<ResponseBody> callback) {
        // pageNo and pageSize are passed unchanged next to the feed id.
        Call<ResponseBody> call = commonApi.getFeedPostDetail(feedId, pageNo,pageSize);
        call.enqueue(createCallback(callback));
    }

    public void getAddressByLocation(double lat, double lon, final ResultCallback<Address> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a double throws JSONException for NaN or infinite values. A NaN
            // latitude therefore stops before longitude is added, and an empty {} is sent.
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<Address> call = commonApi.getAddressByLocation(body);
        call.enqueue(createCallback(callback));
    }

    public void getAddressByString(String str, final ResultCallback<Address> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The free-text address is sent as {"address": str}, and the reply is parsed into a
            // single Address.
            jsonObject.put("address", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<Address> call = commonApi.getAddressByString(body);
        call.enqueue(createCallback(callback));
    }

    public void getBbcSettings(ResultCallback<BCAndBBCSetting> callback) {
        // Returns both setting groups together in one BCAndBBCSetting.
        commonApi.getBBCSettings().enqueue(createCallback(callback));
    }

    public void getBbcPlatformSettings(ResultCallback<BBCSetting> callback) {
        // Platform-only settings, parsed into BBCSetting.
        commonApi.getBBCPlatformSettings().enqueue(createCallback(callback));
    }

    public void bindNewShoppingCard(String cardPwd, ResultCallback<ShoppingCard> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The card password goes in the JSON body, not in the query string, and the bound card
            // comes back as a ShoppingCard.
            jsonObject.put("cardPwd", cardPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        commonApi.bindNewShoppingCard(body).enqueue(createCallback(callback));
    }

    public void getSelectShoppingCardList(boolean isAmount, String filter, int status, List<Long> ids, ResultCallback<MaxResponse<ShoppingCard>> callback) {
        StringBuilder idsStr = new StringBuilder();
        // Joins the ids with commas and no trailing comma, so [3, 7, 9] becomes "3,7,9". An empty
        // list gives "", and ids must not be null.
        for (int i = 0; i < ids.size(); i++) {
            idsStr.append(String.valueOf(ids.get(i)));
            if (i != ids.size() - 1) {
                idsStr.append(",");
            }
        }
        // Fixed paging (0, 1000) and order "-buildAt", followed by the caller's isAmount, status,
        // filter and the joined id string.
        commonApi.getSelectShoppingCardList(0, 1000, "-buildAt", isAmount, status, filter, idsStr.toString()).enqueue(createCallback(callback));
    }

    public void getShoppingCardList(int status, ResultCallback<MaxResponse<ShoppingCard>> callback) {
        // Status 2 is ordered by "-updatedAt"; every other status uses "-buildAt".
        String order = status == 2 ? "-updatedAt" : "-buildAt";
        // The last argument is always null here.
        commonApi.getShoppingCardList(0, 1000, order, status, null).enqueue(createCallback(callback));
    }

    public void getShoppingCardExplain(ResultCallback<ResponseBody> callback) {
        // No arguments; the explanation content comes back as a raw body.
        commonApi.getShoppingCardExplain().enqueue(createCallback(callback));
    }

    public void getShoppingCardUseRecordList(long cardId, int skip, int limit, ResultCallback<MaxResponse<ShoppingCardUseRecord>> callback) {
        // The caller controls paging, and the order is fixed at "-createdAt".
        commonApi.getShoppingCardUseRecordList(cardId, skip, limit, "-createdAt").enqueue(createCallback(callback));
    }

    public void getProductCheckList(boolean isMll, String orderId, String itemId, int skip, int limit, ResultCallback<MaxResponse<ProductCheckDetail>> callback) {
        // isMll true maps to type 0 and false to 1.
        int type = isMll ? 0 : 1;
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("itemId", itemId);
        } catch (Exception e) {

        }
        // The filter {"orderId":…,"itemId":…} is URL-encoded with ':' kept, like the other JSON
        // filters.
        commonApi.getProductCheckList(type, skip, limit, "-createdAt", Uri.encode(object.toString(), ":")).enqueue(createCallback(callback));
    }

    public void getPresellLaw(ResultCallback<ResponseBody> callback) {
        // Takes no id, unlike getMallPresellLaw.
        commonApi.getPresellLaw().enqueue(createCallback(callback));
    }

    public void getMallPresellLaw(String id, ResultCallback<ResponseBody> callback) {
        // The mall variant takes the id; the raw text body goes back to the caller.
        commonApi.getMallPresellLaw(id).enqueue(createCallback(callback));
    }

    public void getBuyBalanceItems(ResultCallback<MaxResponse<BuyBalance>> callback) {
        // Sends a fixed argument of 2 with no input from the caller.
        commonApi.getBuyBalanceItems(2).enqueue(createCallback(callback));
    }

    public void getSimpleProducts(String id, ResultCallback<MaxResponse<Product>> callback) {
        JSONObject object = new JSONObject();
        try {
            // The single-key filter {"id": id} is encoded with ':' kept before it is sent.
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonApi.getSimpleProducts(Uri.encode(object.toString(), ":")).enqueue(createCallback(callback));
    }

    public void getOfflineMessageCount(ResultCallback<ResponseBody> callback) {
        // Returns the raw count body; the caller extracts the number.
        commonApi.getOfflineMessageCount().enqueue(createCallback(callback));
    }

    public void getStatement(String id, ResultCallback<ResponseBody> callback) {
        // Fetches one statement by id as a raw body.
        commonApi.getStatement(id).enqueue(createCallback(callback));
    }

    public void getSmsSetting(ResultCallback<ResponseBody> callback) {
        // No arguments; the SMS settings come back unparsed.
        commonApi.getSMSSetting().enqueue(createCallback(callback));
    }

    public void loginWithAliToken(String accessToken, ResultCallback<ResponseBody> callback) {
        JSONObject object = new JSONObject();
        try {
            // The token is wrapped as {"accessToken": …} and posted as JSON.
            object.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        commonApi.loginWithAliToken(body).enqueue(createCallback(callback));
    }

    public void offOrderByPickUpCode(String pickupCode, ResultCallback<ResponseBody> callback) {
        // The pickup code alone is sent, with no body.
        commonApi.offOrderByPickUpcode(pickupCode).enqueue(createCallback(callback));
    }

    public void getMemberLevelListAll(int skip, int limit, String keyWorks, ResultCallback<MaxResponse<MemberLevel>> callback) {
        // The service takes skip, order, limit and keyword in that order, which differs from this
        // method's parameter order. This Uri.encode has no allowed characters, so ':' in the
        // keyword is percent-encoded too.
        commonApi.getMemberLevelListAll(skip, "-createdAt", limit, Uri.encode(keyWorks)).enqueue(createCallback(callback));
    }

    public void getMemberLevelById(int id, ResultCallback<MemberLevel> callback) {
        // Fetches one level by its numeric id.
        commonApi.getMemberLevelById(id).enqueue(createCallback(callback));
    }

    public void createMemberLevelBuyOrder(String params,ResultCallback<MemberLevelBuy> callback){
        // params must already be a JSON string; it is sent as is, with no validation or wrapping.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        commonApi.createMemberLevelBuyOrder(body).enqueue(createCallback(callback));
    }

    public void getBargainGoodsByLevelId(int skip,int id,ResultCallback<MaxResponse<Product>> callback){
        Map<String, Object> params = new HashMap<>();
        // Page size is fixed at 20. The caller chooses only skip, and the order is fixed at
        // "-createdAt".
        params.put("skip", skip);
        params.put("limit", 20);
        params.put("order", "-createdAt");
        commonApi.getBargainGoodsByLevelId(id,params).enqueue(createCallback(callback));
    }

    public void getExclusiveGoodsByLevelId(int skip,int id,ResultCallback<MaxResponse<Product>> callback){
        // Same fixed page of 20 and order as getBargainGoodsByLevelId, sent to the exclusive-goods
        // endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("limit", 20);
        params.put("order", "-createdAt");
        commonApi.getExclusiveGoodsByLevelId(id,params).enqueue(createCallback(callback));
    }

    public void getExclusiveVoucherByLevelId(int skip,int limit,int id,ResultCallback<List<MemberVoucher>> callback){
        // Unlike the two goods methods, the caller sets limit here, and the result is a plain List
        // instead of a MaxResponse.
        Map<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("order", "-createdAt");
        commonApi.getExclusiveVoucherByLevelId(id,params).enqueue(createCallback(callback));
    }
}

/*
 * Android application object that sets up shared SDKs and networking at startup, then serves as
 * the app-wide holder of network services, IM state and user context. onCreate points the backend
 * SDKs at their URLs, builds one OkHttp client and three Retrofit instances on top of it,
 * publishes itself through getInstance, and starts optional services. Callers get cached Retrofit
 * service proxies, log in to IM, and receive unread-state callbacks and system notifications when
 * messages arrive. Location, zone and product objects are kept here so screens can share them. A
 * server timestamp decides whether the locally stored address data is downloaded again.
 */
package com.ixdelin.mobile.module.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maxleap.MLInstallation;
import com.maxleap.MaxLeap;
import com.maxleap.TestUtils;
import com.maxleap.im.DataHandler;
import com.maxleap.im.IMSocketService;
import com.maxleap.im.IMUtils;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.Message;
import com.maxleap.social.MLHermes;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.CachedProduct;
import com.ixdelin.mobile.module.common.models.HPVisualConfig;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.ixdelin.mobile.module.common.pay.PayConfig;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.services.GiftIconDownloader;
import com.ixdelin.mobile.module.common.startup.AppStartup;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.AddressFormatUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.EnvConfig;
import com.ixdelin.mobile.module.common.utils.HttpLogInterceptor;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.RequestRecorder;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.json.adapter.DoubleAdapter;
import com.ixdelin.mobile.module.common.json.adapter.IntegerAdapter;
import com.ixdelin.mobile.module.common.json.adapter.ListDeserializer;
import com.ixdelin.mobile.module.common.json.adapter.LongAdapter;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.smtt.sdk.QbSdk;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reached through the static instance that onCreate sets, so getInstance returns null until
 * onCreate has run.
 */
public class CommonApplication extends android.support.multidex.MultiDexApplication
{
    /**
     * Shared integer codes: list view 1 and grid 2, ascending 1 and descending 2, and the first
     * page index 1.
     */
    public static int VIEW_TYPE_LIST = 1;
    public static int VIEW_TYPE_GRID = 2;

    public static int SORT_ORDER_ASC = 1;
    public static int SORT_ORDER_DESC = 2;
    public static int DEFAULT_PAGE_INDEX = 1;
    /** The BBC home layout style from the server's BBC setting (MainActivity loads it). */
    public static int bbcLayoutStyle;

    /**
     * All three share okHttpClient and its headers, cache and 401 handling. The default and Rx
     * instances use getApiUrl as it was during initNetwork, and the Rx one also returns RxJava2
     * types. The cloud instance always uses EnvConfig.API_URL.
     */
    private Retrofit defaultRetrofit;
    private Retrofit rxRetrofit;
    private Retrofit cloudRetrofit;

    /**
     * Set in onCreate only after initNetwork, so a non-null instance already has its Retrofit
     * instances built.
     */
    private static CommonApplication instance;

    /**
     * One proxy per service interface for each Retrofit instance, created on first request and
     * then reused.
     */
    private final HashMap<Class, Object> defaultServiceCache = new HashMap<>();
    private final HashMap<Class, Object> rxServiceCache = new HashMap<>();
    private final HashMap<Class, Object> cloudServiceCache = new HashMap<>();

    private OkHttpClient okHttpClient;



    /**
     * Single listener slots: each setter replaces the previous listener. Stranger messages reach
     * only strangerListener, and friendListener is called only through markFriendUnread and
     * clearFriendUnread.
     */
    private UnreadChangeListener strangerListener;
    private UnreadChangeListener friendListener;

    /**
     * Created lazily by putListener. The keys let a screen replace its own listener instead of
     * adding a second one.
     */
    private Map<String, UnreadChangeListener> listenerMap;
    /**
     * Raised by one for every notification shown and used as the badge number. Cancelling the
     * notification does not reset it.
     */
    public int notificationCount;

    /**
     * True only after a login success callback. It goes back to false on logout success, or when
     * IM is initialized again in loginIm.
     */
    private boolean imLoggedIn;

    private Intent playerIntent;
    private ServiceConnection playerConnection;
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.bg_main, R.color.r_color_major);
                return new com.scwang.smartrefresh.header.MaterialHeader(context).setColorSchemeResources(new int[]{R.color.orange, R.color.green, R.color.blue});
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // The footer strings are static fields on ClassicsFooter. Each footer creation
                // sets them again from the current context's resources, so they apply to all
                // footers.
                layout.setEnableLoadmoreWhenContentNotFull(true);
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_NOTHING = context.getString(R.string.all_already_reach_bottom);
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(R.string.loading_more_ing);
                return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setTextSizeTitle(20.0F);
            }
        });
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Each server address is set before MaxLeap.initialize. A custom imUrl stored in
        // preferences replaces the IM URL only when it is non-empty.
        TestUtils.useRestServer(getSdkUrl());
        if (!TextUtils.isEmpty(getImUrl())) {
            IMUtils.useUrl(getImUrl());
        }
        MaxLeap.Options options = new MaxLeap.Options();
        options.appId = getString(R.string.app_id);
        options.clientKey = getString(R.string.rest_api_key);
        options.serverRegion = "CN";
        options.apiTimeout = 60000;
        options.analyticsEnable = false;
        options.autoTrackStrategy = 1;
        MaxLeap.initialize(getApplicationContext(), options);

        // The network stack is built before instance is published and before the later steps run.
        // Those steps may issue requests, for example fetchAddressUpdateTime.
        initNetwork();

        instance = this;

        // Binding gives PlayerManager the service object. Starting the service as well keeps it
        // running on its own, not only while it is bound.
        if (getResources().getBoolean(R.bool.knowledge_pay)) {
            bindPlayerService();
            startService(playerIntent);
        }
        PayConfig.init(getApplicationContext(), options.appId, options.clientKey);
        initHermes();
        startBackgroundServices();
        ZXingLibrary.initDisplayOpinion(this);
        ImageLoader2.init(getApplicationContext());
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.tag_glide);

        AppConfigManager.getInstance().init(this);
        initX5Web();
        AppStartup.init(this);

        // Asynchronous, so onCreate does not wait for the address check.
        fetchAddressUpdateTime();

    }

    /**
     * The intent is rebuilt on each call, but binding happens only once, while playerConnection is
     * still null. The binder is cast to the service's LocalBinder, which works only when the
     * service runs in this process.
     */
    private void bindPlayerService() {
        playerIntent = new Intent(getApplicationContext(), ExoPlayerService.class);
        if (playerConnection == null) {
            playerConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ExoPlayerService.LocalBinder binder = (ExoPlayerService.LocalBinder) service;
                    //get service
                    PlayerManager.getInstance().setService(binder.getService());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs only when the X5 core is not yet initialized. The core may download over mobile data,
     * and the callback only logs whether the view initialized.
     */
    private void initX5Web() {
        if (!QbSdk.isTbsCoreInited()) {// 需要初始化QbSdk
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                }

                @Override
                public void onViewInitFinished(boolean result) {// x5內核初始化完成回调
                    ToastUtils2.log("onViewInitFinished result: " + result);
                }
            });
        }
    }

    private void initHermes() {
        // Uses EnvConfig.SDK_URL directly, so a custom sdkUrl from preferences does not reach
        // Hermes.
        MLHermes.useServer(EnvConfig.SDK_URL);
        MLHermes.initialize(this, getString(R.string.app_id), getString(R.string.rest_api_key));
    }

    private void startBackgroundServices()
    {
        // The gift icons are downloaded only when the live resource integer is below 1001.
        if (getResources().getInteger(R.integer.live) < 1001)
        {
            new GiftIconDownloader().loadGifts(this);
        }
    }

    public static CommonApplication getInstance()
    {
        return instance;
    }

    /**
     * Builds the single OkHttp client. A body-level logging interceptor is added only for ENV_TYPE
     * 200 or 300, or when DEBUG is on. The response cache is 1024*1024*10 = 10,485,760 bytes in
     * cacheDir/HttpResponseCache. Read, connect and write timeouts are each 60 seconds.
     */
    private void initNetwork()
    {
        HttpLogInterceptor interceptor = null;
        if (EnvConfig.ENV_TYPE == 200 || EnvConfig.ENV_TYPE == 300 || EnvConfig.DEBUG)
        {
            interceptor = new HttpLogInterceptor();
            interceptor.setLevel(HttpLogInterceptor.Level.BODY);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptor != null)
        {
            builder.addInterceptor(interceptor);
        }
        okHttpClient = builder.cache(new Cache(new File(CommonApplication.this.getCacheDir(), "HttpResponseCache"), 1024 * 1024 * 10))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new Interceptor() {
                    // A network interceptor runs for each request that actually goes to the
                    // network, including retries and redirects. It does not run for responses
                    // served entirely from the cache.
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        // Rebuilding the URL from its own builder leaves it unchanged. The real
                        // change is in the headers: any User-Agent is replaced, and the app id,
                        // API key and current session token are added.
                        HttpUrl httpUrl = chain.request().url().newBuilder().build();

                        Request request = chain.request().newBuilder()
                                .url(httpUrl)
                                .removeHeader("User-Agent")
                                .addHeader("X-ML-AppId", getString(R.string.app_id))
                                .addHeader("X-ML-APIKey", getString(R.string.rest_api_key))
                                .addHeader("User-Agent", "android appmaker-v1.0")
                                .addHeader("X-ML-Session-Token", UserManager.getInstance().getSessionToken(getApplicationContext()))
                                .build();

                        Response response = chain.proceed(request);
                        // The request is recorded after the response arrives, and only in the same
                        // environments that enable body logging.
                        if (EnvConfig.ENV_TYPE == 200 || EnvConfig.ENV_TYPE == 300 || EnvConfig.DEBUG) {
                            RequestRecorder recorder = new RequestRecorder();
                            recorder.record(request);
                        }
                        // Only a 401 whose JSON errorCode is 90100 or 90101 logs the user out. For
                        // example, a body {"errorCode":90100} clears the stored user, shows the
                        // expired toast, and opens login when must_login is 1. Every 401 is still
                        // returned to the caller unchanged.
                        if (response.code() == 401) {
                            try {
                                // The body is peeked, so the response can still be returned. A 401
                                // whose body is not JSON ends in the catch block and returns the response.
                                JSONObject jsonObject = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                                if (jsonObject.has("errorCode") && (jsonObject.getInt("errorCode") == 90100 || jsonObject.getInt("errorCode") == 90101)) {
                                    //session为空或者错误
                                    ToastUtils2.log("===========================session error===========" + jsonObject.getInt("errorCode"));

                                    UserManager.getInstance().clearUser(CommonApplication.this);


                                    // A Toast needs a Looper, and this code runs on an OkHttp
                                    // worker thread, so the UI work is posted to the main thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils2.showToast(getApplicationContext(), R.string.account_expired);

                                            if(getResources().getInteger(R.integer.must_login) == 1) {
                                                LoginNavigator.startLogin(CommonApplication.this);
                                            }
                                        }
                                    });

                                    return response;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return response;
                            }
                        }
                        return response;
                    }
                })
                .build();

        // The base URL is read once here, so changing the custom apiUrl later takes effect only
        // after the process restarts.
        defaultRetrofit = new Retrofit.Builder()
                .baseUrl(CommonApplication.this.getApiUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(CommonApplication.this.getGson()))
                .build();

        rxRetrofit = new Retrofit.Builder()
                .baseUrl(CommonApplication.this.getApiUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(CommonApplication.this.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        cloudRetrofit = new Retrofit.Builder()
                .baseUrl(EnvConfig.API_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(CommonApplication.this.getGson()))
                .build();
    }

    /**
     * A new Gson is built on every call. The custom adapters handle both boxed and primitive int,
     * double and long, plus List fields, and all three Retrofit converters use them.
     */
    public Gson getGson()
    {
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(int.class, new IntegerAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(double.class, new DoubleAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(long.class, new LongAdapter())
                .registerTypeAdapter(List.class, new ListDeserializer())
                .create();
    }

    /** The mall the app is scoped to; none is set, so mall-scoped calls fall back to their plain form. */
    private String mallId;

    public String getMallId()
    {
        return mallId;
    }

    /**
     * Reads the "custom"/"apiUrl" preference. A non-empty value without a trailing slash is
     * normalized with ImageUrlUtils and gets "/" added, because Retrofit rejects base URLs that do
     * not end in "/". A value that already ends in "/" is used as is. An empty value falls back to
     * EnvConfig.API_URL.
     */
    public String getApiUrl()
    {
        String apiUrl = ActivityUtil.getString(this, "custom", "apiUrl", "");
        if (!TextUtils.isEmpty(apiUrl)) {
            if (!apiUrl.endsWith("/")) apiUrl = ImageUrlUtils.normalize(apiUrl) + "/";
        }
        return TextUtils.isEmpty(apiUrl) ? EnvConfig.API_URL : apiUrl;
    }

    public String getSdkUrl()
    {
        String sdkUrl = ActivityUtil.getString(this, "custom", "sdkUrl", "");
        return TextUtils.isEmpty(sdkUrl) ? EnvConfig.SDK_URL : sdkUrl;
    }

    /**
     * Returns "" when no custom IM URL is stored, which onCreate treats as "keep the SDK default".
     */
    public String getImUrl()
    {
        return ActivityUtil.getString(this, "custom", "imUrl", "");
    }

    /**
     * Lazy per interface: the first call creates the proxy from defaultRetrofit, and later calls
     * return that same object. getCloudService and getRxService follow the same pattern with their
     * own Retrofit and cache.
     */
    public <T> T getService(Class<T> service)
    {
        if (!defaultServiceCache.containsKey(service))
        {
            defaultServiceCache.put(service, defaultRetrofit.create(service));
        }

        return (T) defaultServiceCache.get(service);
    }

    public <T> T getCloudService(Class<T> service)
    {
        if (!cloudServiceCache.containsKey(service))
        {
            cloudServiceCache.put(service, cloudRetrofit.create(service));
        }

        return (T) cloudServiceCache.get(service);
    }

    public <T> T getRxService(Class<T> service)
    {
        if (!rxServiceCache.containsKey(service))
        {
            rxServiceCache.put(service, rxRetrofit.create(service));
        }

        return (T) rxServiceCache.get(service);
    }

    /**
     * Returns early when no user id is stored, or when the im, support, live and business integers
     * are all at least 1001. The IM client is configured with app id, key, user id and
     * installation id only while MLParrot reports it is not inited, with effectively unlimited
     * reconnection. Because imLoggedIn turns true only in the success callback, a second call made
     * before that callback issues another login.
     */
    public void loginIm()
    {
        int imVersion = getResources().getInteger(R.integer.im);
        int supportVersion = getResources().getInteger(R.integer.support);
        int liveVersion = getResources().getInteger(R.integer.live);
        int businessVersion = getResources().getInteger(R.integer.business);
        String userId = UserManager.getInstance().getUserId(this);
        if ((imVersion >= 1001 && supportVersion >= 1001 && businessVersion >= 1001 && liveVersion >= 1001) || TextUtils.isEmpty(userId)) {
            return;
        }

        if (! MLParrot.getInstance().isInited())
        {
            String installationId = MLInstallation.getCurrentInstallation().getInstallationId();
            IMSocketService.Options options = MLParrot.getInstance().getBaseOptions();
            options.app(getString(R.string.app_id))
                    .key(getString(R.string.rest_api_key))
                    .client(userId).install(installationId)
                    .enableReconnection(Integer.MAX_VALUE);
            MLParrot.getInstance().initWithCustomOptions(options);
            imLoggedIn = false;
        }

        if (! imLoggedIn)
        {
            MLParrot.getInstance().login(new DataHandler<String>() {
                @Override
                public void onSuccess(String id) {
                    ToastUtils2.log("IM login() success id: " + id);
                    // The listener is registered before the flag is set, so messages are handled
                    // as soon as login succeeds.
                    registerMessageListener();
                    imLoggedIn = true;
                }

                @Override
                public void onError(ParrotException e)
                {
                    ToastUtils2.log("IM login() fail");
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * The same messageHandler object is passed on and off, so unregisterMessageListener removes
     * exactly what this adds.
     */
    public void registerMessageListener()
    {
        MLParrot.getInstance().onMessage(messageHandler);
    }

    public void unregisterMessageListener()
    {
        MLParrot.getInstance().offMessage(messageHandler);
    }

    /**
     * The logout request is sent and then destroy is called at once, without waiting for the
     * callback. imLoggedIn becomes false only if logout reports success.
     */
    public void logoutIm()
    {
        String installationId = MLInstallation.getCurrentInstallation().getInstallationId();
        MLParrot.getInstance().logOut(installationId, new DataHandler<Void>() {
            @Override
            public void onSuccess(Void object)
            {
                ToastUtils2.log("MLParrot logOut!!!");
                imLoggedIn = false;
            }

            @Override
            public void onError(ParrotException e)
            {

            }
        });

        MLParrot.getInstance().destroy();
    }

    /**
     * Room messages are dropped before any unread or notification work. For friend or group
     * messages, the friend-unread flag is set, a last-message time of ts minus 1000 is stored (ts
     * 5000 stores 4000) under the friend id or group gid, and every keyed listener is told.
     * Stranger messages set the stranger flag and call strangerListener only. Every non-room
     * message then calls messageListener and leads to a notification.
     */
    private SimpleDataHandler<Message> messageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message)
        {
            ToastUtils2.log("onMessageListener onSuccess message : " + message);
            if (message.getFrom().fromRoom()) return;
            if (message.getFrom().fromFriend() || message.getFrom().fromGroup()) {
                ActivityHelper.setFriendUnread(getApplicationContext(), true);
                if (message.getFrom().fromFriend()) {
                    ActivityHelper.setLastMessageTime(getApplicationContext(), message.getFrom().getId(), message.getTs()-1000);
                } else {
                    ActivityHelper.setLastMessageTime(getApplicationContext(), message.getFrom().getGid(), message.getTs()-1000);
                }
                notifyListeners(true);
            } else if (message.getFrom().fromStranger()) {
                ActivityHelper.setStrangerUnread(getApplicationContext(), true);
                ActivityHelper.setLastMessageTime(getApplicationContext(), message.getFrom().getId(), message.getTs()-1000);
                if (strangerListener != null) {
                    strangerListener.onUnreadChanged(true);
                }
            }

            if (messageListener != null) messageListener.onMessageReceived();

            String userId = UserManager.getInstance().getUserId(getApplicationContext());

            // A query filter of the form {"id": senderId}, used to look up the sender's nickname.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", message.getFrom().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stranger messages skip the member lookup and use the bracketed server_message label
            // as the display name.
            if (message.getFrom() != null && message.getFrom().fromStranger()) {
                showMessageNotification(message, "["+getResources().getString(R.string.server_message)+"]");
            } else {
                CommonRequests.getInstance().queryMember(userId, jsonObject.toString(), 0, 1, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        String nickName = "";
                        try {
                            String response = new String(result.bytes());
                            // Takes nickName from results[0]. A missing array or element produces
                            // an exception that the catch absorbs.
                            nickName = new JSONObject(response).optJSONArray("results").optJSONObject(0).optString("nickName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, nickName stays "" and the notification is still shown.
                        // If the request fails (onError), no notification is shown.
                        showMessageNotification(message, nickName);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.log("throwable : " + throwable.getMessage());
                    }
                });
            }
        }
    };

    /**
     * Builds the text as name, a full-width colon, then the body. Media codes 1 to 4 replace the
     * body with picture, audio, video or file labels, and 5 or 6 with the product label. Any other
     * code keeps the body, unless it starts with "redpacket", which gets the red-packet label. For
     * example, media 2 from "Ann" gives "Ann：" plus the audio label.
     */
    public void showMessageNotification(Message message, String nickName)
    {
        String messageBody = message.getContent().getBody();
        String text = nickName + "：" + messageBody;
        int media = message.getContent().getMedia();
        if (media == 1) {
            text = nickName + "：" + getString(R.string.mim_activity_notification_pic);
        } else if (media == 2) {
            text = nickName + "：" + getString(R.string.mim_activity_notification_audio);
        } else if (media == 3) {
            text = nickName + "：" + getString(R.string.mim_activity_notification_video);
        } else if (media == 4) {
            text = nickName + "：" + getString(R.string.mim_activity_notification_file);
        } else if (media == 5 || media == 6) {
            text = nickName + "：" +getString(R.string.mim_activity_notification_product);
        } else {
            if (!TextUtils.isEmpty(messageBody) && messageBody.startsWith("redpacket")) {
                text = nickName + "：" + getString(R.string.mim_activity_notification_red_packet);
            }
        }

        // The chat screen is looked up by class name, so this class has no compile-time reference
        // to it. Strangers open the support chat and everyone else the IM chat. If the class
        // cannot be loaded, the catch block runs and no notification is shown.
        Class<?> clazz = null;
        try {
            if (message.getFrom() != null && message.getFrom().fromStranger()) {
                clazz = Class.forName("com.ixdelin.mobile.module.support.activities.ChatActivity");
            } else {
                clazz = Class.forName("com.ixdelin.mobile.module.im.activities.ChatActivity");
            }
            Intent intent = new Intent(this, clazz);
            intent.putExtra("group_id", message.getFrom().getGid());
            intent.putExtra("user_id", message.getFrom().getId());
            // A remark starting with "mallId" marks the chat as a mall conversation for the opened
            // screen.
            if(message.getRemark() != null && message.getRemark().startsWith("mallId")) {
                intent.putExtra("isMall", true);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one
            // PendingIntent, and its extras are updated to the latest message's ids.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String ticker = String.format(Locale.getDefault(), "%s: %s", getString(R.string.new_messge), text);
                // Fixed channel id: package name plus "12". The channel is created again on every
                // notification, with the app name as its channel name.
                String channelId = getPackageName() + "12", channelName = AppInfo.getAppName(this);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setChannelId(channelId)
                        .setContentTitle(getString(R.string.new_messge))
                        .setContentText(text)
                        .setTicker(ticker)
                        .setStyle(new Notification.BigTextStyle().bigText(text))
                        .setDefaults(Notification.DEFAULT_ALL);

                // Tapping opens the chat, and auto-cancel removes the notification afterwards.
                builder.setContentIntent(pendingIntent); // 设置PendingIntent
                builder.setAutoCancel(true);

                notificationCount++;
                builder.setNumber(notificationCount);
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notification = builder.build();
            } else {
                // Pre-O path: the same content, intent, style and badge count, without a channel.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.new_messge))
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text)) // 设置大内容样式，该样式中有一个大文本框，当文本超过一行时，可以点击下拉查看多行
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true);

                notificationCount++;
                builder.setNumber(notificationCount);
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notification = builder.build();
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1234, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the shared id 1234. notificationCount keeps its value, so the next badge continues
     * counting from there.
     */
    public void cancelMessageNotification()
    {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1234);
    }

    /**
     * Sends the same value to every keyed listener. Nothing happens while the map is null or
     * empty.
     */
    private void notifyListeners(boolean hasUnread)
    {
        if (listenerMap != null && listenerMap.size() > 0) {
            for (Map.Entry<String, UnreadChangeListener> entry : listenerMap.entrySet()) {
                entry.getValue().onUnreadChanged(hasUnread);
            }
        }
    }

    /**
     * The map is created even when the arguments are rejected. An empty key or a null listener is
     * ignored, and an existing key has its listener replaced.
     */
    public void putListener(String key, UnreadChangeListener listener)
    {
        if (listenerMap == null) listenerMap = new HashMap<>();
        if (!TextUtils.isEmpty(key) && listener != null) {
            listenerMap.put(key, listener);
        }
    }

    /**
     * Only the keyed listeners are told. The stranger and friend slots and the flags stored
     * through ActivityHelper are left unchanged.
     */
    public void clearUnreadMarks()
    {
        notifyListeners(false);
    }

    public void setStrangerListener(UnreadChangeListener listener)
    {
        this.strangerListener = listener;
    }

    public void clearStrangerUnread()
    {
        if (strangerListener != null) strangerListener.onUnreadChanged(false);
    }

    public void setFriendListener(UnreadChangeListener listener)
    {
        this.friendListener = listener;
    }

    public void markFriendUnread()
    {
        if (friendListener != null) friendListener.onUnreadChanged(true);
    }

    public void clearFriendUnread() {
        if (friendListener != null) {
            friendListener.onUnreadChanged(false);
        }
    }

    public View getCurrentView()
    {
        return currentView;
    }

    public void setCurrentView(View view)
    {
        this.currentView = view;
    }

    public void setMessageListener(MessageReceivedListener messageListener)
    {
        this.messageListener = messageListener;
    }

    /**
     * A cached latitude of 0 means "not loaded", so the stored "latlng" values are read, with "0"
     * as the default. If nothing is stored, this gives (0,0) and the preferences are read again on
     * every call. A real latitude of exactly 0 is also always re-read from storage.
     */
    public LatLng getLatLng()
    {
        if (latLng.latitude == 0) {
            String LatLatitude = ActivityUtil.getString(this, "latlng", "lat", "0");
            String LatLongitude = ActivityUtil.getString(this, "latlng", "lng", "0");
            latLng = new LatLng(Double.valueOf(LatLatitude), Double.valueOf(LatLongitude));
        }
        return latLng;
    }

    /**
     * Caches the location and stores latitude and longitude as strings, so getLatLng can restore
     * them after a restart.
     */
    public void setLatLng(LatLng latLng)
    {
        this.latLng = latLng;
        ActivityUtil.putString(this, "latlng", "lat", String.valueOf(this.latLng.latitude));
        ActivityUtil.putString(this, "latlng", "lng", String.valueOf(this.latLng.longitude));
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setFallbackZone(String fallbackZone) {
        this.fallbackZone = fallbackZone;
    }

    /**
     * Never returns null: an unset zone gives "".
     */
    public String getZone() {
        return TextUtils.isEmpty(zone) ? "" : zone;
    }

    /**
     * With zoneSupport off the result is always "". With it on, zone wins, then fallbackZone, and
     * "" when both are empty. For example, zone null and fallbackZone "A" gives "A".
     */
    public String getEffectiveZone() {
        if (getResources().getBoolean(R.bool.zoneSupport)) {
            if (!TextUtils.isEmpty(zone)) return zone;
            if (!TextUtils.isEmpty(fallbackZone)) return fallbackZone;
            return "";
        } else {
            return "";
        }
    }

    public SupportProduct getSupportProduct()
    {
        return supportProduct;
    }

    public void setSupportProduct(SupportProduct supportProduct)
    {
        this.supportProduct = supportProduct;
    }

    public HPVisualConfig getHpVisualConfig() {
        return hpVisualConfig;
    }

    public void setHpVisualConfigBBC(HPVisualConfigBBC hpVisualConfig) {
        this.hpVisualConfigBBC = hpVisualConfig;
    }

    public HPVisualConfigBBC getHpVisualConfigBBC() {
        return hpVisualConfigBBC;
    }

    /**
     * Called with true when a message adds unread state and with false when a clear method runs.
     */
    public interface UnreadChangeListener
    {
        void onUnreadChanged(boolean hasUnread);
    }

    public interface MessageReceivedListener
    {
        void onMessageReceived();
    }

    private SupportProduct supportProduct;
    private MessageReceivedListener messageListener;
    private View currentView;
    /**
     * Starts at (0,0) so the first getLatLng loads the stored location.
     */
    private LatLng latLng = new LatLng(0, 0);
    private String zone;
    private String fallbackZone;
    private HPVisualConfig hpVisualConfig;
    private HPVisualConfigBBC hpVisualConfigBBC;

    /**
     * Bound to the main looper, so work posted from OkHttp threads, such as the session-expired
     * toast, runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The local address data is downloaded again when the server's updateTime is newer than the
     * stored one, or when the stored language differs from the current one. For example, stored
     * 100 and server 200 starts a download. With a missing updateTime, optLong gives 0; under a
     * "zh" locale with nothing stored, 0 is not less than 0, so nothing is downloaded. Language
     * type 0 is sent for "zh" and 1 for any other language.
     */
    private void fetchAddressUpdateTime() {
        CommonRequests.getInstance().getAddressUpdateTime(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    long time = new JSONObject(new String(result.bytes())).optLong("updateTime");
                    long localTime = ActivityUtil.getLong(CommonApplication.this, "address_db", "updateTime", 0L);
                    String language = ActivityUtil.getString(CommonApplication.this, "address_db", "language", "zh");

                    if(localTime < time || ! language.equals(LocaleUtils.getLanguage(CommonApplication.this))) {
                        downloadAddressData("zh".equals(LocaleUtils.getLanguage(CommonApplication.this)) ? 0 : 1, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * The JSON is parsed in the callback, and saving runs on a new thread. isUploadAddress stays
     * true while saving. updateTime and language are written only after saveAddresses returns, so
     * a save that does not finish leaves the old values and triggers another download at the next
     * check.
     */
    private void downloadAddressData(int languageType, final long time) {

        CommonRequests.getInstance().getAddressJson(languageType, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    final JSONObject object = new JSONObject(new String(result.bytes()));
                    Thread thread = new Thread(new Runnable(){

                        @Override
                        public void run() {
                            ToastUtils2.trace("address_db   :   本地数据正在更新中");
                            ActivityUtil.putBoolean(CommonApplication.this, "address_db", "isUploadAddress", true);
                            AddressFormatUtil.saveAddresses(getApplicationContext(), object);
                            ActivityUtil.putLong(CommonApplication.this, "address_db", "updateTime", time);
                            ActivityUtil.putString(CommonApplication.this, "address_db", "language", LocaleUtils.getLanguage(CommonApplication.this));
                            ToastUtils2.trace("address_db   :   本地数据正在更新完成");
                            ActivityUtil.putBoolean(CommonApplication.this, "address_db", "isUploadAddress", false);
                        }
                    });

                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    private ArrayList<CachedProduct> cachedProducts = new ArrayList<>();

    private boolean pending = false;
}

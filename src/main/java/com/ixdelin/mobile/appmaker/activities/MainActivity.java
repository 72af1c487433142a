package com.ixdelin.mobile.appmaker.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.appmaker.adapters.ModuleAdapter;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.appmaker.api.AccountService;
import com.ixdelin.mobile.appmaker.fragments.MoreFragment;
import com.ixdelin.mobile.appmaker.push.RomDetector;
import com.ixdelin.mobile.module.account.activities.VipActivity;
import com.ixdelin.mobile.module.account.models.AppStatus;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.setup.AppSetup;
import com.ixdelin.mobile.module.common.update.AppUpdater;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.AliAuthLoginHelper;
import com.ixdelin.mobile.module.common.utils.LoginHelper;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.MemberPointConfig;
import com.ixdelin.mobile.module.common.utils.RedPointPreferences;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.LaunchTask;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.BusinessSettings;
import com.ixdelin.mobile.module.common.utils.ProductSettings;
import com.ixdelin.mobile.module.common.utils.VoucherChecker;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.LaunchHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.ModuleSetup;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.StartupChecks;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.HasUngetMsgEvent;
import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private Context context;
    private int layoutType;
    private FragmentTabHost tabHost;
    private View imRedPoint, supportRedPoint, memberRedPoint;

    private NavigationView navigationView;
    private ArrayList<MenuItem> drawerMenuItems;

    private ArrayList<Module> allModules;
    private ArrayList<Module> visibleModules;

    private long lastBackPressTime = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebView webView;
    private boolean reloadOnResume;
    private FragmentWebChromeClient chromeClient;
    private boolean requestInProgress;
    private Module currentModule;
    private View linerStatusBarView,decorStatusBarView;
    private LinearLayout.LayoutParams statusBarParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //用于判断是否是华为推送
        if (TextUtils.equals(RomDetector.getRomName(), "emui") && !getString(R.string.huawei_push_app_id).equals("appid=")) {
            ToastUtils2.log("===huawei===connect");
            ((AppMakerApplication) getApplication()).connectHuaweiPush(this);
        }
        context = this;
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        loadBbcSetting();
        loadSmsSetting();
        checkAppStatus();

        // Modules must be loaded and sorted before any layout is built, because the layout choice
        // and all tab and drawer content come from visibleModules.
        allModules = UrlRouter.loadModules(this);
        MemberPointConfig.init(this);
        sortModules();
        ModuleSetup.setup(this);
        HostUtil.init(this);
        checkAutoGet();

        // With no visible module, only the empty layout is shown and none of the later setup runs.
        if (visibleModules.size() == 0) {
            setContentView(R.layout.activity_no_module);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ixdelin_app_name);
        } else {
            layoutType = getResources().getInteger(R.integer.main_layout);
            initLayoutByType();
            EventBus.getDefault().register(this);
            AppSetup.init(this);

            // When must_login is 1 and no token is stored, login is forced at startup.
            if (getResources().getInteger(R.integer.must_login) == 1) {
                String token = UserManager.getInstance().getToken(this);
                if (TextUtils.isEmpty(token)) {
                    LoginHelper.forceLogin(this);
                }
            }
            StartupChecks.run(this);
            LaunchHelper.onLaunch(this);
            AppConfigManager.getInstance().load(this);
            addVipShortcut();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHasUngotVoucherEvent(HasUngetMsgEvent hasUngetMsgEvent) {
        checkVoucher();
    }

    /**
     * Runs the voucher check. A found voucher shows the member dot.
     */
    private void checkVoucher() {
        VoucherChecker.check(new VoucherChecker.Callback() {
            @Override
            public void onFound() {
                if (context != null && memberRedPoint != null) {
                    memberRedPoint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNotFound() {
                if (context != null && memberRedPoint != null) {
                    // When no voucher is found, the dot is hidden only if no member point is
                    // stored or the feature is disabled. Otherwise the current state is kept.
                    if (!RedPointPreferences.hasMemberRedPoint(MainActivity.this) || !MemberPointConfig.isEnabled()) {
                        memberRedPoint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so callbacks that arrive after destruction find context null and skip
        // view updates.
        context = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * main_layout picks the UI: 0 is tabs, 1 is the drawer, 2 to 6 are grid lists and 7 is the web
     * view. Any other value sets no content view.
     */
    private void initLayoutByType() {
        switch (layoutType) {
            case 0:
                //TAB类型
                setContentView(R.layout.activity_main_tab);
                initTabs();
                break;
            case 1:
                //抽屉
                setContentView(R.layout.activity_main_drawer);
                initDrawer();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                //RecyclerView
                setContentView(R.layout.activity_main_recyclerview);
                initRecyclerView();
                break;
            case 7:
                //webview
                setContentView(R.layout.activity_main_webview);
                initWebView();
                break;
        }
    }

    private void checkAutoGet() {
        // Supply-chain builds skip this request, and LaunchTask is then not run from here.
        if (context.getResources().getBoolean(R.bool.supplyChain)) {
            return;
        }
        CommonRequests.getInstance().getAutoGet(new ResponseHandler.ResultCallback<AutoGet>() {
            @Override
            public void onSuccess(AutoGet autoGet) {
                if (autoGet.isGet()) {
                    RedPointPreferences.setMemberRedPoint(MainActivity.this, true);
                    CommonApplication.getInstance().markFriendUnread();
                }
                // LaunchTask runs on both success and error, so startup goes on even when the
                // request fails.
                new LaunchTask(MainActivity.this).run();
            }

            @Override
            public void onError(Throwable e) {
                new LaunchTask(MainActivity.this).run();
            }
        });
    }

    private void initWebView() {
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.ixdelin_app_name);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // After a load error, the error page is shown and a reload is scheduled for the
                // next time the network connects.
                super.onReceivedError(view, request, error);
                reloadOnResume = true;
                webView.loadUrl("file:///android_asset/404.hrml");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page's links go to UrlRouter, and its result decides whether the web view
                // itself loads the URL.
                return UrlRouter.handleUrl(MainActivity.this, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        loadHomePage();
        attachChromeClient(webView);
    }

    /** The home page comes from a raw HTML resource with an empty base URL. */
    private void loadHomePage() {
        InputStream inputStream = getResources().openRawResource(R.raw.customlayout);
        webView.loadDataWithBaseURL("", StreamUtils.readString(inputStream), "text/html", "UTF-8", "");
    }

    private void attachChromeClient(WebView webView) {
        chromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In the web view layout every result goes to the chrome client, so request code 31
        // reaches AppUpdater only when there is no chrome client.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 31) {
            AppUpdater.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkAppStatus() {
        if (requestInProgress) {
            return;
        }
        // The flag stays set until the dialog is answered or the delayed reset runs, so
        // network-change bursts cannot stack status requests.
        requestInProgress = true;
        AccountService.getInstance().getAppStatus(new ResponseHandler.ResultCallback<AppStatus>() {
            @Override
            public void onSuccess(AppStatus appStatus) {
                if (appStatus != null && !appStatus.isValid()) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.app_invalid_msg).setPositiveButton(getString(R.string.app_invalid_msg_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestInProgress = false;
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.app_invalid_msg_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestInProgress = false;
                            finish();
                        }
                    }).setCancelable(false).show();
                } else {
                    AppUpdater.getInstance().init(0, MainActivity.this);
                    resetRequestFlag();
                    // Loaded again once the app status is confirmed.
                    loadBbcSetting();
                }
            }

            @Override
            public void onError(Throwable e) {
                resetRequestFlag();
            }
        });
    }

    /**
     * Keeps requests blocked for 3 seconds after a response. A connectivity change inside that
     * window does not ask for the app status again.
     */
    private void resetRequestFlag() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestInProgress = false;
            }
        }, 3000);
    }

    private void initRecyclerView() {
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.ixdelin_app_name);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ModuleAdapter adapter = new ModuleAdapter(this, visibleModules, layoutType);
        recyclerView.setAdapter(adapter);
        // Column counts follow the layout type: 2 has 2 columns, 3 and 4 have 4, and 5 and 6 have
        // a single column. Types 2 and 4 give position 0 its own span size.
        switch (layoutType) {
            case 2:
                GridLayoutManager manager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(manager);
                recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 12)));
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        return i == 0 ? manager.getSpanCount() : 1;
                    }
                });
                break;
            case 3:
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 8), layoutType));
                break;
            case 4:
                GridLayoutManager manager4 = new GridLayoutManager(this, 4);
                recyclerView.setLayoutManager(manager4);
                recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 8), layoutType));
                manager4.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        return i == 0 ? manager4.getSpanCount() : 1;
                    }
                });
                break;
            case 5:
            case 6:
                recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
                recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 4)));
                break;
        }
    }

    private void showModule(Module m) {
        // Choosing the module that is already shown only re-runs the resume step; the fragment is
        // not rebuilt.
        if (currentModule == m) {
            resumeCurrentTabFragment();
        } else {
            currentModule = m;
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

            try {
                // The fragment class is built by reflection, so it needs a public no-argument
                // constructor. Any failure is only printed, and currentModule keeps the new value.
                Fragment fragment = (Fragment) Class.forName(m.getFragmentClassFullName()).getConstructor().newInstance();
                Bundle bundle = new Bundle();
                // All module kinds go under the same "module" key. Only the static type passed to
                // putSerializable differs.
                if (m instanceof CustomModule) {
                    bundle.putSerializable("module", (CustomModule) m);
                } else if (m instanceof CmsModule) {
                    bundle.putSerializable("module", (CmsModule) m);
                } else {
                    bundle.putSerializable("module", m);
                }
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, m.getTag())
                        .commit();
                assert fragmentContainer != null;
                // Posted, because the fragment's toolbar exists only after the committed
                // transaction has run.
                fragmentContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        Toolbar toolbar = (Toolbar) fragmentContainer.findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                                MainActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                        toggle.setDrawerIndicatorEnabled(true);
                        drawer.setDrawerListener(toggle);
                        toggle.syncState();
                    }
                });
                updateStatusBarForTab(m.getTag());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opening the account module while logged out starts the Ali auth login, but only when
            // that option is configured and available.
            if (m.getTag().equals("account")) {
                if (UserManager.getInstance().isNotLoggedIn(context)) {
                    if (context.getResources().getBoolean(R.bool.ali_auth_login)) {
                        if (LoginHelper.canUseAliAuth(context))
                            AliAuthLoginHelper.getInstance(context).login(false, false);
                    }
                }
            }
        }
    }

    private void initDrawer() {
        StatusBarUtils.setColorForDrawerLayout(this, (DrawerLayout) findViewById(R.id.drawer_layout),
                context.getResources().getColor(R.color.color_primary), 0);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;

        // drawerMenuItems is filled in the same order as visibleModules. The selection listener
        // relies on the matching index.
        drawerMenuItems = new ArrayList<>();
        Menu menu = navigationView.getMenu();
        for (Module module : visibleModules) {
            MenuItem item = menu.add(R.id.app_menu_group, 0, module.getOrder(), module.getTitle());
            item.setIcon(module.getDrawableResID());
            drawerMenuItems.add(item);
        }
        if (visibleModules.size() > 0) {
            showModule(visibleModules.get(0));
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        for (int i = 0; i < drawerMenuItems.size(); i++) {
                            drawerMenuItems.get(i).setChecked(false);
                            // mutate() keeps the tint from changing the same drawable used
                            // elsewhere.
                            drawerMenuItems.get(i).getIcon().mutate();
                            drawerMenuItems.get(i).getIcon().clearColorFilter();
                            if (drawerMenuItems.get(i) == menuItem) {
                                showModule(visibleModules.get(i));
                                drawerMenuItems.get(i).setChecked(true);
                                drawerMenuItems.get(i).getIcon().mutate();
                                drawerMenuItems.get(i).getIcon().setColorFilter(getResources().
                                        getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
                                if (visibleModules.get(i).getModule().equals("pcart") ||
                                        visibleModules.get(i).getModule().equals("mcart")) {
                                    if (UserManager.getInstance().isNotLoggedIn(context)) {
                                        LoginHelper.startLogin(context);
                                    }
                                } else if (visibleModules.get(i).getTag().equals("account")) {
                                    if (UserManager.getInstance().isNotLoggedIn(context)) {
                                        if (context.getResources().getBoolean(R.bool.ali_auth_login)) {
                                            if (LoginHelper.canUseAliAuth(context))
                                                AliAuthLoginHelper.getInstance(context).login(false, false);
                                        }
                                    }
                                }
                            }
                        }

                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

        // The first item is checked to match the module shown just above.
        if (drawerMenuItems.size() > 0) {
            drawerMenuItems.get(0).setChecked(true);
            drawerMenuItems.get(0).getIcon().mutate();
            drawerMenuItems.get(0).getIcon().setColorFilter(getResources().
                    getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (connected) {
            checkAppStatus();
        }
        // The layout is read from resources again rather than from layoutType.
        int layout = getResources().getInteger(R.integer.main_layout);
        if (layout == 0 && tabHost != null) {
            try {
                // In the tab layout, every attached BaseFragment is told about the connectivity
                // change. Errors here are ignored.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).onNetworkChanged(connected);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (layout == 7 && webView != null) {
            // The web view reloads only after an earlier load error, and only once per error.
            if (reloadOnResume && connected) {
                reloadOnResume = false;
                loadHomePage();
            }
        }
    }

    private void initTabs() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        // With more than five visible modules, the first four get their own tabs and the fifth
        // slot becomes "more", holding every module from index 4 on. For example, 7 modules give
        // tabs 0-3 plus "more" with modules 4, 5 and 6. With exactly five, all five get their own
        // tabs.
        ArrayList<Module> otherModules = new ArrayList<>();
        if (visibleModules.size() > 5) {
            otherModules.addAll(visibleModules.subList(4, visibleModules.size()));
        }
        int accountIndex = -1;
        for (int i = 0; i < visibleModules.size(); i++) {
            Module module = visibleModules.get(i);
            if (i < 4) {
                try {
                    Bundle bundle = new Bundle();
                    if (module instanceof CustomModule) {
                        bundle.putSerializable("module", (CustomModule) module);
                    } else if (module instanceof CmsModule) {
                        bundle.putSerializable("module", (CmsModule) module);
                    } else {
                        bundle.putSerializable("module", module);
                    }
                    Class fragmentClass = Class.forName(module.getFragmentClassFullName());
                    tabHost.addTab(tabHost.newTabSpec(module.getTag())
                                    .setIndicator(createTabView(module.getDrawableResID(), module.getTitle(), i, module.isHiddenTitle())),
                            fragmentClass, bundle);

                    if (module.getTag().equals("account")) {
                        accountIndex = i;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (!otherModules.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key", otherModules);
                    tabHost.addTab(tabHost.newTabSpec("more")
                                    .setIndicator(createTabView(R.mipmap.btn_more_normal, getString(R.string.activity_main_tab_more), i, getResources().getBoolean(R.bool.tab_mode_hidden_title_more))),
                            MoreFragment.class, bundle);
                    // Nothing after the "more" tab is added, so the tab bar never has more than
                    // five tabs.
                    break;
                } else {
                    try {
                        Bundle bundle = new Bundle();
                        if (module instanceof CustomModule) {
                            bundle.putSerializable("module", (CustomModule) module);
                        } else if (module instanceof CmsModule) {
                            bundle.putSerializable("module", (CmsModule) module);
                        } else {
                            bundle.putSerializable("module", module);
                        }
                        Class fragmentClass = Class.forName(module.getFragmentClassFullName());
                        tabHost.addTab(tabHost.newTabSpec(module.getTag())
                                        .setIndicator(createTabView(module.getDrawableResID(), module.getTitle(), i, module.isHiddenTitle())),
                                fragmentClass, bundle);

                        if (module.getTag().equals("account")) {
                            accountIndex = i;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (accountIndex != -1) {
            // Replaces the default tab click so a login can run before the account tab opens. The
            // tab switches only from the login callback, posted to the UI thread.
            tabHost.getTabWidget().getChildTabViewAt(accountIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the account tab again while it is shown does nothing.
                    if (tabHost.getCurrentTabTag().equals("account")) {
                        return;
                    }
                    if (UserManager.getInstance().isNotLoggedIn(context)
                            && getResources().getBoolean(R.bool.ali_auth_login)
                            && LoginHelper.canUseAliAuth(context)) {
                        AliAuthLoginHelper.getInstance(context).setListener(new AliAuthLoginHelper.LoginListener() {
                            @Override
                            public void onLogin(String openId) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabHost.setCurrentTabByTag("account");
                                    }
                                });
                            }
                        }).login(false, false);
                    } else {
                        tabHost.setCurrentTabByTag("account");
                    }
                }
            });
        }

        // An account tab at index 0 is shown at start, so the login prompt runs right away instead
        // of waiting for a tap.
        if (accountIndex == 0) {
            if (UserManager.getInstance().isNotLoggedIn(context)) {
                if (getResources().getBoolean(R.bool.ali_auth_login)) {
                    if (LoginHelper.canUseAliAuth(context))
                        AliAuthLoginHelper.getInstance(context).login(false, false);
                }
            }
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = tabHost.getTabWidget();
                // This holds the tag of the tab just selected, because the host updates its
                // current tab before it calls this listener.
                String lastTabTag = tabHost.getCurrentTabTag();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    ImageView img = (ImageView) tabWidget.getChildAt(i).findViewById(R.id.tab_img);
                    TextView text = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tab_label);
                    Drawable drawable = img.getDrawable();
                    if (tabHost.getCurrentTab() == i) {
                        drawable.setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
                        img.setImageDrawable(drawable);
                        text.setTextColor(getResources().getColor(R.color.tab_bar_fc_active));
                        // Selecting the tab that owns the chat or support dot clears that dot in
                        // the application.
                        if (tabWidget.getChildAt(i).findViewById(R.id.tab_red_point) == imRedPoint) {
                            CommonApplication.getInstance().clearUnreadMarks();
                        } else if (tabWidget.getChildAt(i).findViewById(R.id.tab_red_point) == supportRedPoint) {
                            CommonApplication.getInstance().clearStrangerUnread();
                        }
                    } else {
                        drawable.clearColorFilter();
                        img.setImageDrawable(drawable);
                        text.setTextColor(getResources().getColor(R.color.tab_bar_fc_normal));
                    }
                }
                resumeCurrentTabFragment();
                // Cart and chat tabs ask for login only after they are already shown.
                if (lastTabTag.equals("bcart") || lastTabTag.equals("cart") || lastTabTag.contains("im")) {
                    if (UserManager.getInstance().isNotLoggedIn(context)) {
                        LoginHelper.startLogin(context);
                    }
                }
                updateStatusBarForTab(lastTabTag);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCurrentTabFragment();
    }

    private void addVipShortcut() {
        // Dynamic shortcuts exist from API 25 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
            String shortcutId = null;
            for (ShortcutInfo shortcutInfo : shortcuts) {
                if ("vip".equals(shortcutInfo.getId())) {
                    shortcutId = shortcutInfo.getId();
                }
            }
            // Skips adding when a "vip" shortcut is already present, so repeated launches do not
            // duplicate it.
            if (shortcutId != null) {
                return;
            }
            Intent intent = new Intent(this, VipActivity.class);
            intent.setAction("ixdelin.action.goto.form.shortcuts");
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, "vip").setShortLabel(getString(R.string.member_code))
                    .setLongLabel(getString(R.string.member_code))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_member_card))
                    .setIntent(intent)
                    .build();
            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
        }
    }

    /**
     * Calls onResume on the selected tab or module fragment directly, but only for tags whose
     * content needs refreshing. The drawer also refreshes "mallshop".
     */
    private void resumeCurrentTabFragment() {
        if (tabHost != null) {
            String tabTag = tabHost.getCurrentTabTag();
            if (tabTag.equals("bcart") || tabTag.equals("cart") || tabTag.contains("custom") || tabTag.contains("im") || tabTag.contains("support")) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        } else if (navigationView != null && currentModule != null) {
            String tabTag = currentModule.getTag();
            if (tabTag.equals("bcart") || tabTag.equals("cart") || tabTag.contains("custom") || tabTag.contains("im") || tabTag.contains("support") || tabTag.contains("mallshop")) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }
    private void updateStatusBarForTab(String tabTag) {
        // The selected BaseFragment is told it became visible before the status bar is adjusted.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabTag);
        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentFragment;
            baseFragment.onUserVisibleChanged(true);
        }
        // These tabs draw their own status bar, so the colored views this class inserts are
        // removed for them.
        if ((tabTag.equals("product") && ProductSettings.hasOwnStatusBar()) ||
                (tabTag.equals("business") && BusinessSettings.hasOwnStatusBar()) ||
                "account".equals(tabTag) ||
                "chainShop".equals(tabTag)) {
            //remove
            ToastUtils2.log("StatusBar main handleStatusbar remove");
            ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
            contentLayout.removeView(decorStatusBarView);
            LinearLayout contentRoot = (LinearLayout) contentLayout.getChildAt(0);
            contentRoot.removeView(linerStatusBarView);
        } else {
            // Adds the views only when they are not already in place and the status bar view from
            // StatusBarUtils exists. This keeps repeated tab switches from adding them twice.
            if (findViewById(R.id.normal_status_bar_in_decor_id) == null
                    && findViewById(StatusBarUtils.statusBarViewId) != null) {
                ToastUtils2.log("StatusBar main handleStatusbar add");
                // The two views and their params are created once and then reused for every later
                // add and remove.
                if (linerStatusBarView == null) {
                    linerStatusBarView = new View(context);
                    linerStatusBarView.setId(R.id.normal_status_bar_in_liner_id);
                    linerStatusBarView.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    decorStatusBarView = new View(context);
                    decorStatusBarView.setId(R.id.normal_status_bar_in_decor_id);
                    decorStatusBarView.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(context));
                }
                ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
                // The inline view goes at index 0 only when the content root is a LinearLayout.
                // The decor view is added in every case.
                if (contentLayout.getChildAt(0) instanceof LinearLayout){
                    LinearLayout contentRoot = (LinearLayout) contentLayout.getChildAt(0);
                    contentRoot.addView(linerStatusBarView, 0, statusBarParams);
                }
                contentLayout.addView(decorStatusBarView, statusBarParams);
            }
        }
    }

    private void sortModules() {
        Collections.sort(allModules, new Comparator<Module>() {
            // Modules are sorted by ascending order, and only the leading run with order below
            // 1000 becomes visible. The loop stops at the first order of 1000 or more. For
            // example, orders 1, 5, 1000, 1200 give two visible modules. Every layout indexes this
            // list.
            public int compare(Module m1, Module m2) {
                return m1.getOrder() - m2.getOrder();
            }
        });
        if (visibleModules == null) {
            visibleModules = new ArrayList<>();
        }
        int index = 0;
        while (index < allModules.size() && allModules.get(index).getOrder() < 1000) {
            visibleModules.add(allModules.get(index));
            index++;
        }
    }

    private View createTabView(int drawableId, String text, final int index, boolean hiddenTitle) {
        View tabIndicator;

        LayoutInflater inflater = LayoutInflater.from(this);
        if (hiddenTitle) {
            tabIndicator = inflater.inflate(R.layout.view_home_tab_big_image, null);
        } else {
            tabIndicator = inflater.inflate(R.layout.view_home_tab, null);
        }

        TextView title = (TextView) tabIndicator.findViewById(R.id.tab_label);
        // Before the first tab is added the current tab is -1, so index 0 is drawn in the active
        // color as the initial selection.
        if (tabHost.getCurrentTab() == index || (tabHost.getCurrentTab() == -1 && index == 0)) {
            Drawable drawable = getResources().getDrawable(drawableId);
            drawable.setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
            ImageView img = (ImageView) tabIndicator.findViewById(R.id.tab_img);
            img.setImageDrawable(drawable);
            title.setText(text);
            title.setTextColor(getResources().getColor(R.color.tab_bar_fc_active));
        } else {
            ImageView img = (ImageView) tabIndicator.findViewById(R.id.tab_img);
            img.setImageResource(drawableId);
            title.setText(text);
        }

        // The icon resource decides which red-point view is captured and which listener is
        // registered for this tab.
        if (drawableId == R.mipmap.btn_im_normal) {
            imRedPoint = tabIndicator.findViewById(R.id.tab_red_point);
            if (RedPointPreferences.hasImRedPoint(this)) {
                imRedPoint.setVisibility(View.VISIBLE);
            }
            CommonApplication.getInstance().putListener(this.getClass().getSimpleName(), new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean showRedPoint) {
                    if (showRedPoint) {
                        // A dot for the tab that is already selected is not shown; the stored flag
                        // is cleared instead. This uses the tab index as an index into
                        // visibleModules.
                        if (visibleModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_im_normal) {
                            imRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            RedPointPreferences.setImRedPoint(MainActivity.this, false);
                        }
                    } else {
                        RedPointPreferences.setImRedPoint(MainActivity.this, false);
                        imRedPoint.setVisibility(View.GONE);
                    }
                }
            });
        } else if (drawableId == R.mipmap.btn_support_normal) {
            supportRedPoint = tabIndicator.findViewById(R.id.tab_red_point);
            if (RedPointPreferences.hasSupportRedPoint(this)) {
                supportRedPoint.setVisibility(View.VISIBLE);
            }
            CommonApplication.getInstance().setStrangerListener(new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean showRedPoint) {
                    if (showRedPoint) {
                        if (visibleModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_support_normal) {
                            supportRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            RedPointPreferences.setSupportRedPoint(MainActivity.this, false);
                        }
                    } else {
                        RedPointPreferences.setSupportRedPoint(MainActivity.this, false);
                        supportRedPoint.setVisibility(View.GONE);
                    }
                }
            });
        } else if (drawableId == R.mipmap.btn_member_normal) {
            memberRedPoint = tabIndicator.findViewById(R.id.tab_red_point);
            if (RedPointPreferences.hasMemberRedPoint(this) && MemberPointConfig.isEnabled()) {
                memberRedPoint.setVisibility(View.VISIBLE);
            }
            CommonApplication.getInstance().setFriendListener(new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean showRedPoint) {
                    // The member dot shows only while MemberPointConfig is enabled. Otherwise the
                    // stored flag is cleared and the voucher check decides visibility.
                    if (showRedPoint && MemberPointConfig.isEnabled()) {
                        if (visibleModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_member_normal) {
                            memberRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            RedPointPreferences.setMemberRedPoint(MainActivity.this, false);
                        }
                    } else {
                        RedPointPreferences.setMemberRedPoint(MainActivity.this, false);
                        checkVoucher();
                    }
                }
            });
        } else if (drawableId == R.mipmap.btn_more_normal) {
            View morePoint = tabIndicator.findViewById(R.id.tab_red_point);
            // The "more" dot is stored in the application so that updateMoreRedPoint can change it
            // later.
            CommonApplication.getInstance().setCurrentView(morePoint);
            CommonApplication.getInstance().putListener("more point", new CommonApplication.UnreadChangeListener() {
                @Override
                public void onUnreadChanged(boolean showRedPoint) {
                    if (showRedPoint) {
                        updateMoreRedPoint();
                    }
                }
            });
            updateMoreRedPoint();
        }
        return tabIndicator;
    }

    /**
     * A dot field that is still null means that module has no tab of its own. The check also
     * requires the module's configured integer to be below 1001. The first such module with a
     * pending dot lights the "more" dot. Nothing here hides it again.
     */
    private void updateMoreRedPoint() {
        if (imRedPoint == null && getResources().getInteger(R.integer.im) < 1001) {
            if (RedPointPreferences.hasImRedPoint(getApplicationContext())) {
                CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
                return;
            }
        }
        if (supportRedPoint == null && getResources().getInteger(R.integer.support) < 1001) {
            if (RedPointPreferences.hasSupportRedPoint(getApplicationContext())) {
                CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
                return;
            }
        }
        if (memberRedPoint == null && getResources().getInteger(R.integer.account) < 1001) {
            if (MemberPointConfig.isEnabled() && RedPointPreferences.hasMemberRedPoint(getApplicationContext())) {
                CommonApplication.getInstance().getCurrentView().setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        switch (layoutType) {
            case 0:
                handleBackPress();
                break;
            case 1:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // In the drawer layout, an open drawer is closed first, and only a press with it
                // closed counts toward exit.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    handleBackPress();
                }
                break;
            default:
                handleBackPress();
        }
    }

    private void handleBackPress() {
        // Two presses within 2000 ms exit. A press at t followed by one at t+1500 exits. A second
        // press at t+2500 only shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
            // After exiting, the selected tab's icon and label are returned to the normal colors.
            if (tabHost != null) {
                final TabWidget tabWidget = tabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (tabHost.getCurrentTab() == i) {
                        ImageView img = (ImageView) tabWidget.getChildAt(i).findViewById(R.id.tab_img);
                        Drawable drawable = img.getDrawable();
                        drawable.clearColorFilter();
                        img.setImageDrawable(drawable);

                        TextView text = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tab_label);
                        text.setTextColor(getResources().getColor(R.color.tab_bar_fc_normal));
                    }
                }
            }
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils2.showToast(this, R.string.exit);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only the tab (0) and drawer (1) layouts host module fragments here. If a visible
        // AccountFragment exists, the start is handed to that fragment instead of the activity.
        if (layoutType <= 1) {
            if (getSupportFragmentManager().getFragments() == null) {
                super.startActivityForResult(intent, requestCode);
            } else {
                boolean forward = false;
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                        if (fragment.getClass().getSimpleName().equals("AccountFragment")) {
                            forward = true;
                            fragment.startActivityForResult(intent, requestCode);
                            break;
                        }
                    }
                }
                if (!forward) {
                    super.startActivityForResult(intent, requestCode);
                }
            }
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "close" extra finishes the activity, but the position handling below still runs.
        boolean close = intent.getBooleanExtra("close", false);
        if (close) {
            MainActivity.this.finish();
        }
        int position = intent.getIntExtra("page_position", 0);
        if (tabHost != null) {
            // The tab bar holds at most five tabs, so a position of 5 or more falls back to the
            // first tab.
            if (position >= 5) {
                position = 0;
            }
            tabHost.setCurrentTab(position);
        } else if (navigationView != null) {
            showModule(allModules.get(position));
            for (int i = 0; i < drawerMenuItems.size(); i++) {
                drawerMenuItems.get(i).setChecked(false);
                drawerMenuItems.get(i).getIcon().mutate();
                drawerMenuItems.get(i).getIcon().clearColorFilter();
            }
            drawerMenuItems.get(position).setChecked(true);
            drawerMenuItems.get(position).getIcon().mutate();
            drawerMenuItems.get(position).getIcon().setColorFilter(getResources().
                    getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
            navigationView.setCheckedItem(drawerMenuItems.get(position));
        }
    }

    private void loadBbcSetting() {
        CommonRequests.getInstance().getBbcPlatformSettings(new ResponseHandler.ResultCallback<BBCSetting>() {
            @Override
            public void onSuccess(BBCSetting bbcSetting) {
                if (bbcSetting != null) {
                    // Keeps the previous style when the response is null or the request fails.
                    CommonApplication.bbcLayoutStyle = bbcSetting.getBbc_layout_style();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void loadSmsSetting() {
        CommonRequests.getInstance().getSmsSetting(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    // A missing "value" is saved as 0, while a parse failure keeps the previously
                    // saved value.
                    int value = jsonObject.optInt("value");
                    ActivityUtil.saveInt(MainActivity.this, "custom", "smsSetting", value);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}

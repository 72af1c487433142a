/*
 * Runs the account tab as three states that share one cached root view: a login form, a
 * registration form and the signed-in member page. Each state is shown by a show...View method
 * that hides the other two and rebuilds the toolbar. A stored user whose type is not 4 gets the
 * member page; otherwise the not_logged_view resource picks a form. Password, SMS-code, QQ, Weibo
 * and WeChat sign-ins save the user through UserManager, then notify the host's listener, close
 * the activity or build the member page; social sign-ins the server does not complete go on to
 * RegisterActivity. The member page is built from resource switches, a configured menu and user
 * fields, and is refreshed on each resume.
 */
package com.ixdelin.mobile.module.account.fragments;

import io.reactivex.functions.Consumer;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maxleap.MLInstallation;
import com.maxleap.utils.Md5;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.activities.AccountActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.activities.CommunityAdminApplyActivity;
import com.ixdelin.mobile.module.account.activities.CommunityReportActivity;
import com.ixdelin.mobile.module.account.activities.DistributionActivity;
import com.ixdelin.mobile.module.account.activities.FavorActivity;
import com.ixdelin.mobile.module.account.activities.ForgetPasswordActivity;
import com.ixdelin.mobile.module.account.activities.IntegralRankingActivity;
import com.ixdelin.mobile.module.account.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.account.activities.MerchantIncomeReportActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.activities.MessageCenterActivity;
import com.ixdelin.mobile.module.account.activities.MessageNoticeActivity;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.MyPointsActivity;
import com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity;
import com.ixdelin.mobile.module.account.activities.MyVoucherActivity;
import com.ixdelin.mobile.module.account.activities.PayOrderListActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardActivity;
import com.ixdelin.mobile.module.account.activities.RecommendCodeActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderListActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderReportActivity;
import com.ixdelin.mobile.module.account.activities.RegisterActivity;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.account.activities.ShareActivity;
import com.ixdelin.mobile.module.account.activities.ShoppingGuideReportActivity;
import com.ixdelin.mobile.module.account.activities.UserInfoActivity;
import com.ixdelin.mobile.module.account.activities.VipActivity;
import com.ixdelin.mobile.module.account.adapters.MemberMenuAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.api.SocialLoginApi;
import com.ixdelin.mobile.module.account.models.QQAuthInfo;
import com.ixdelin.mobile.module.account.models.QQUserInfo;
import com.ixdelin.mobile.module.account.models.User;
import com.ixdelin.mobile.module.account.models.WechatAuthInfo;
import com.ixdelin.mobile.module.account.models.WechatUserInfo;
import com.ixdelin.mobile.module.account.models.WeiboAuthInfo;
import com.ixdelin.mobile.module.account.models.WeiboUserInfo;
import com.ixdelin.mobile.module.account.utils.OrderStatusHolder;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.activities.DevActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.record.RegisterRecorder;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.CopyrightHelper;
import com.ixdelin.mobile.module.common.utils.EnvConfig;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.LoginSyncHelper;
import com.ixdelin.mobile.module.common.utils.MemberMenuUtils;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;
import com.ixdelin.mobile.module.common.utils.ModuleListUtils;
import com.ixdelin.mobile.module.common.utils.ModuleUtil;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.HasUngetMsgEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form and page state in fields because the root view is inflated once and reused. The
 * show...View methods find their views again and rebind listeners on every call, so they can be
 * called repeatedly. BaseFragment supplies the checkNetwork and onNetworkRestored hooks used
 * below.
 */
public class AccountFragment extends BaseFragment {
    /**
     * Set by the host through setLoginFinishListener. When it is non-null, successful logins call
     * onLoginFinished instead of switching this fragment to the member page, and the host takes
     * over from that point.
     */
    public AccountActivity.LoginFinishListener loginFinishListener;
    private ImageView userBgImage;
    private ImageView userHeadImage;
    private TextView userNameText;
    private TextView levelNameText;
    private TextView levelExpireText;
    private TextView userTelText;
    private TextView balanceText;
    private TextView integralText;
    private TextView voucherText;
    private RecyclerView menuRecyclerView;
    private ArrayList<MemberMenuItem> menuItems;
    private MemberMenuAdapter menuAdapter;
    /**
     * Quick order-status rows. Each stays null when its module gate fails, and refreshUserData
     * refreshes only the non-null ones.
     */
    private OrderStatusHolder fastOrderBcView;
    private OrderStatusHolder fastOrderBbcView;
    private RelativeLayout levelUpgradeLayout;
    private TextView levelUpgradeTitle;
    private TextView levelUpgradeContent;
    private LinearLayout fastOrderLayout;
    /**
     * Used only when exactly one of balance, points or vouchers is enabled. refreshUserData reads
     * singleName's text to decide which value goes into singleValue.
     */
    private TextView singleName, singleValue;
    private View loginLayout, registerLayout, loginWithPasswordTab, loginWithVerifyCodeTab, progressBarArea;
    private View loginPasswordArea, loginVerifyCodeArea, registerPasswordArea, registerProgressArea;
    private TextInputLayout telInput, passwordInput, loginVerifyCodeInput;
    private TextInputLayout registerTelInput, registerPasswordInput, registerVerifyCodeInput, recommendCodeInput;
    private ImageView passwordVisibleToggle, registerPasswordVisible;
    private TextView forgetPasswordText, loginVerifyCodeGet, registerVerifyCodeGet;
    private Button loginButton, registerConfirm;
    private TextView switchText, titleText, registerAgreementText, copyrightText;
    private CheckBox registerAgreementCheck;
    private LinearLayout thirdPartyArea;
    private ImageView settingIcon;
    private Toolbar toolbar;
    private ToolbarAlphaBehavior toolbarAlphaBehavior;
    private Context context;
    /**
     * 0 selects password login and 1 selects SMS-code login. showLoginView forces one mode when a
     * resource flag turns the other off, and the tab listener flips it when the user switches
     * tabs.
     */
    private int loginMode = 0;
    /**
     * Shared by the login and registration get-code buttons. sendVerifyCode finishes the running
     * timer before starting a new one, so only one button counts down at a time.
     */
    private CountDownTimer countDownTimer;
    private ImageButton qqLoginButton, wechatLoginButton, weiboLoginButton;
    private IUiListener qqLoginListener;
    private Tencent tencent;
    private IWXAPI wxApi;
    private AuthInfo weiboAuthInfo;
    private WeiboAuthListener weiboAuthListener;
    private SsoHandler ssoHandler;
    /**
     * 0 when idle; set to 1 for QQ, 2 for WeChat and 3 for Weibo when the matching button starts a
     * sign-in. onActivityResult, checkLoginState and loginWithThirdParty branch on it, and the
     * failure paths in the provider callbacks reset it to 0 together with openId.
     */
    private int thirdPartyLoginType;
    private String weiboAppId, wechatAppId;
    private WeiboAuthInfo weiboUserAuthInfo;
    private WechatAuthInfo wechatAuthInfo;
    private QQAuthInfo qqAuthInfo;
    private TextView msgCountText;
    private boolean thirdPartyRequested;//set once the third-party flow has gone on to registration
    private View scrollContentView;
    /**
     * Profile data gathered from a third-party sign-in and handed to goRegister, which leaves
     * empty values out of the registration payload. levelName instead caches the level name
     * returned with the save-and-earn totals.
     */
    String openId = "", nickName = "", headImg = "", levelName = "";
    /**
     * Country chosen on the login form. Its dialling code is put in front of the number unless the
     * code is +86: code +852 with number 91234567 gives +85291234567, while a +86 number is sent
     * as typed.
     */
    private CountryArea selectedCountry;
    private TextView telPrefixText, registerTelTxt;
    private ImageView msgIcon;
    /**
     * URL of the background last loaded in member-background mode. It is kept so that a resume
     * with an unchanged background does not load the same image again.
     */
    private String lastBgUrl;
    /**
     * Current user parsed from UserManager's stored JSON, or null when none could be read. Most
     * branches test it together with getType() != 4 to decide between the member page and a form.
     */
    private User user;
    /**
     * Holds "a" after a long press on the login button. A long press on the switch text that
     * follows opens DevActivity; a tap on either control clears the flag.
     */
    private String devTapFlag = "";
    /**
     * Inflated once in onCreateView and returned again when the view is recreated, so every view
     * reference found from it stays valid across recreations.
     */
    private View rootView;
    /**
     * Registration payload, created once by showRegisterView and reused for every submit. Keys put
     * by an earlier attempt stay in it unless a later attempt overwrites them.
     */
    private JSONObject registerJson;
    /**
     * True once the register_audit resource is 1. Registration then submits an application instead
     * of creating the account and logging in.
     */
    private boolean registerAudit;
    /**
     * Agreement and privacy texts fetched from the server. The clickable spans pass them to
     * WebViewActivity, so they are null until the requests answer. A null registerAgreement makes
     * showRegisterView fetch both again.
     */
    private String registerAgreement, privacyText;
    private LinearLayout customAttrLayout;
    /**
     * One list of chosen values per entry of customAttrs, at the same index. It holds the picked
     * options for choice types, a single URL for uploads, and, for text fields, the typed text
     * copied in at submit time.
     */
    private ArrayList<ArrayList<String>> customAttrValues;
    private JSONObject customAttrJson;
    /**
     * Attributes shown on the registration form, limited to those flagged for registration. It is
     * null until loadCustomAttrs answers and becomes an empty list after a failed request.
     */
    private ArrayList<CustomAttr> customAttrs;
    /**
     * Country chosen on the registration form. setupRegisterViews fills it with the resource
     * default, and request 334 or fillRegisterTel replaces it.
     */
    private CountryArea registerCountryArea;
    /**
     * Target of the last camera capture, returned by CameraHelper and read back when request 1
     * returns.
     */
    private Uri cameraUri;
    /**
     * Value views aligned with customAttrs by index: a TextView for choice types, an EditText for
     * text and an ImageView for uploads.
     */
    private ArrayList<View> customAttrViews;
    /**
     * Index of the upload attribute the user tapped. uploadFile writes the thumbnail and URL to
     * this index when the upload answers.
     */
    private int pendingAttrIndex;
    /**
     * Built on first use and reused for every later upload tap.
     */
    private Dialog photoDialog;
    /**
     * True while a single-choice dialog is showing the second-level options of the option just
     * picked.
     */
    private boolean childSelecting;
    /**
     * Amounts from the level save-and-earn request, formatted into the upgrade banner's content
     * line.
     */
    private long saveAmount = 0;
    private long earnAmount = 0;

    /**
     * Reads the stored user and builds the first state only on the first call; later calls return
     * rootView as it stands. removeFakeStatusBar runs on every call, including when the cached
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the hosting activity and is refreshed on every call. It is used for
        // resources, intents and dialogs throughout the fragment.
        context = getActivity();
        if (rootView == null) {
            // Read before initViews, which picks the member page or a form from this value.
            user =  User.jsonToUser(UserManager.getInstance().getUserJson(context));
            rootView = inflater.inflate(R.layout.maccount_fragment_user_base, container, false);
            setupToolbar(rootView);
            initViews();
        }
        removeFakeStatusBar();
        return rootView;
    }

    /**
     * Re-applies the toolbar colour once BaseFragment reports that the network is back. Both
     * references are null until setupToolbar has run, hence the check.
     */
    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        if (toolbarAlphaBehavior != null && toolbar != null) {
            toolbarAlphaBehavior.refreshToolbarColor(toolbar);
        }
    }

    /**
     * Moves the login and registration containers below the bars. It then shows the member page
     * for a stored user whose type is not 4, or else the form chosen by not_logged_view: 0 for
     * login and 1 for registration. Any other value shows neither form from here.
     */
    private void initViews() {
        scrollContentView = rootView.findViewById(R.id.nsv_account);
        loginLayout = rootView.findViewById(R.id.rl_login);
        // Reads the theme's action bar height in pixels. getDimensionPixelSize returns the -1
        // fallback if the theme does not define the attribute.
        TypedArray actionBarSizeTypedArray = context.obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize});
        int actionBarSize = actionBarSizeTypedArray.getDimensionPixelSize(0, -1);
        actionBarSizeTypedArray.recycle();
        int fakeStatusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        // The forms start below both bars: an action bar of 168 px and a status bar of 72 px put
        // them 240 px from the top.
        int topMargin = actionBarSize + fakeStatusBarHeight;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) loginLayout.getLayoutParams();
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
        loginLayout.setLayoutParams(lp);

        registerLayout = rootView.findViewById(R.id.rl_register);
        CoordinatorLayout.LayoutParams registerLp = (CoordinatorLayout.LayoutParams) registerLayout.getLayoutParams();
        // Reuses the login container's side and bottom margins so both forms line up; only the top
        // margin is computed.
        registerLp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
        registerLayout.setLayoutParams(registerLp);
        if (user != null && user.getType() != 4) {
            showLoggedInView();
        } else {
            if (getResources().getInteger(R.integer.not_logged_view) == 0) {
                showLoginView();
                // The form is set up now and then again on the next pass of the main looper. Each
                // call repeats the full setup, including clearing the inputs and rebinding the
                // listeners.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoginView();
                    }
                });
            } else if (getResources().getInteger(R.integer.not_logged_view) == 1) {
                showRegisterView();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showRegisterView();
                    }
                });
            }
        }
    }

    /**
     * Takes effect only if it is set before a login completes, because the success callbacks read
     * the listener at that moment.
     */
    public void setLoginFinishListener(AccountActivity.LoginFinishListener listener) {
        loginFinishListener = listener;
    }

    /**
     * Finds the toolbar controls, wires the message and settings icons, and ties the title's
     * opacity to the ToolbarAlphaBehavior attached to the toolbar's layout params. The title
     * starts fully transparent.
     */
    private void setupToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleText = (TextView) toolbar.findViewById(R.id.title);
        switchText = (TextView) toolbar.findViewById(R.id.switch_layout);
        msgIcon = (ImageView) toolbar.findViewById(R.id.iv_msg);
        settingIcon = (ImageView) toolbar.findViewById(R.id.iv_setting);
        msgCountText = (TextView) toolbar.findViewById(R.id.tv_msg_num);
        msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages open MessageCenterActivity with INTENT_KEY_IS_BBC true when the
                // business integer is below 1001. Otherwise they open it with false when the
                // support integer is below 1001, and otherwise they open MessageNoticeActivity.
                if (getResources().getInteger(R.integer.business) < 1001) {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("INTENT_KEY_IS_BBC", true);
                    startActivity(intent);
                } else if (getResources().getInteger(R.integer.support) < 1001) {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("INTENT_KEY_IS_BBC", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MessageNoticeActivity.class);
                    startActivity(intent);
                }
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.putExtra("intent_key_show_copy_right", copyrightText.getVisibility() == View.VISIBLE);
                startActivity(intent);
            }
        });
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        titleText.setAlpha(0);
        // The cast assumes the toolbar's layout params carry a ToolbarAlphaBehavior; a different
        // behaviour fails here with a ClassCastException.
        toolbarAlphaBehavior = (ToolbarAlphaBehavior) lp.getBehavior();
        toolbarAlphaBehavior.setAlphaListener(new ToolbarAlphaBehavior.OnAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                float realAlpha;
                // Maps the behaviour's 0..255 alpha to a 0..1 view alpha: 0 stays 0, 128 gives
                // about 0.502 and 255 gives 1.
                if (alpha == 0) {
                    realAlpha = 0;
                    titleText.setAlpha(realAlpha);
                } else {
                    realAlpha = alpha / 255.0F;
                    titleText.setAlpha(realAlpha);
                }
            }
        });
    }

    /**
     * Takes a placeholder status bar view out of the activity's content frame when a view with the
     * decor id exists. If the first child left after the removal is a LinearLayout, the matching
     * placeholder inside it is removed as well. Otherwise all four margins of that child are set
     * to zero.
     */
    private void removeFakeStatusBar() {
        ToastUtils2.log("account removeFakeStatusBar");
        if (getActivity() != null) {
            View fakeStatusBar = getActivity().findViewById(R.id.normal_status_bar_in_decor_id);
            if (fakeStatusBar != null) {
                ToastUtils2.log("account removeFakeStatusBar remove");
                ViewGroup contentParent = (ViewGroup) getActivity().findViewById(android.R.id.content);
                contentParent.removeView(fakeStatusBar);
                if (contentParent.getChildAt(0) instanceof LinearLayout) {
                    View linearFakeStatusBar = getActivity().findViewById(R.id.normal_status_bar_in_liner_id);
                    LinearLayout ll = (LinearLayout) contentParent.getChildAt(0);
                    ll.removeView(linearFakeStatusBar);
                } else if (contentParent.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentParent.getChildAt(0).getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    private void showLoggedInView() {
        scrollContentView.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        toolbarAlphaBehavior.setToolbarVisible(toolbar, false);
        initLoggedInContent();
        refreshUserData();
        LoginSyncHelper.sync(context);
        updateCopyright();
    }

    /**
     * Configures the member page from resource switches and the stored user. It runs from
     * showLoggedInView and again after every fetchUserInfo, so it can run on a page that is
     * already built: the fast-order row is cleared before it is refilled, and the menu is created
     * only while menuAdapter is null.
     */
    private void initLoggedInContent() {
        // Inside AccountActivity with must_login set, the up arrow is turned on for the member
        // page and off for the forms. If the action bar is not available yet, the change is posted
        // to the next looper pass.
        if ((context instanceof AccountActivity) && (getResources().getInteger(R.integer.must_login) == 1)) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                });
            }
        }
        NavTitleHelper.setTitle(context, titleText, R.bool.hidden_nav_title_account, R.string.activity_main_tab_account, R.string.activity_main_nav_account);
        switchText.setVisibility(View.GONE);
        copyrightText = (TextView) rootView.findViewById(R.id.account_settings_copyright);
        //头像区域
        RelativeLayout userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.account_user_info);
        // The header's height follows the screen width at a fixed ratio: a 1080 px wide screen
        // gives 1080 × 0.494 = 533.52, which the int cast turns into 533 px.
        userInfoLayout.getLayoutParams().height = (int) (PriceFormatter.getScreenWidth(context) * 0.494F);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserInfoActivity.class));
            }
        });
        //菜单列表
        loadMenuItems();
        //我的余额
        int moduleCount = 0;
        // moduleCount counts the enabled summary cells (balance, points and vouchers) and selects
        // one of three layouts below: a row of cells for two or more, a single wide entry for one,
        // and no summary for none.
        boolean showBalance = getResources().getInteger(R.integer.balance_available) == 1;
        if (showBalance) {
            moduleCount++;
        }
        //我的积分
        boolean showIntegral = getResources().getInteger(R.integer.integral_available) == 1;
        if (showIntegral) {
            moduleCount++;
        }
        //我的优惠券
        boolean showVoucher = getResources().getInteger(R.integer.member_show_voucher_whit_balance) == 1
                && (MemberMenuUtils.isProductVoucherAvailable() || MemberMenuUtils.isBusinessVoucherAvailable());
        // Vouchers need the resource switch and at least one voucher kind that MemberMenuUtils
        // reports as available.
        if (showVoucher) {
            moduleCount++;
        }

        // Upgrade banner, shown and made clickable only in member-level-equity mode. In that mode
        // refreshUserData fills its title and content.
        levelUpgradeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_level_upgrade_remind);
        levelUpgradeTitle = (TextView) rootView.findViewById(R.id.tv_level_remind_upgrade_title);
        levelUpgradeContent = (TextView) rootView.findViewById(R.id.tv_level_remind_upgrade_content);

        if (context.getResources().getInteger(R.integer.member_level_equity) == 1) {
            levelUpgradeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The benefit screen's class name comes from a string resource and is
                        // resolved at run time. If that class cannot be loaded, the tap only logs
                        // the stack trace.
                        Intent intent = new Intent(context, Class.forName(context.getResources().getString(R.string.activity_name_member_level_benefit_activity)));
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            levelUpgradeLayout.setVisibility(View.VISIBLE);
        }

        // With two or more cells, each enabled cell gets its click target and value view and each
        // disabled cell is hidden. Value views left unassigned stay null, and refreshUserData
        // skips them.
        if (moduleCount > 1) {
            //多个领取
            rootView.findViewById(R.id.ll_account_more).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_account_single).setVisibility(View.GONE);

            if (showBalance) {
                rootView.findViewById(R.id.account_balance_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, MyBalanceActivity.class));
                    }
                });
                balanceText = (TextView) rootView.findViewById(R.id.account_remain_money);
            } else {
                rootView.findViewById(R.id.account_balance_area).setVisibility(View.GONE);
            }
            if (showIntegral) {
                rootView.findViewById(R.id.account_integral_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, MyPointsActivity.class));
                    }
                });
                integralText = (TextView) rootView.findViewById(R.id.account_integral);
            } else {
                rootView.findViewById(R.id.account_integral_area).setVisibility(View.GONE);
            }
            // The voucher cell also needs supplyChain to be false. With supplyChain set, the cell
            // is hidden even though it was counted in moduleCount.
            if (showVoucher && !(context.getResources().getBoolean(R.bool.supplyChain))) {
                rootView.findViewById(R.id.account_voucher_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyVoucherActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                });
                voucherText = (TextView) rootView.findViewById(R.id.account_voucher);
            } else {
                rootView.findViewById(R.id.account_voucher_area).setVisibility(View.GONE);
            }
        } else if (moduleCount == 1) {
            rootView.findViewById(R.id.ll_account_more).setVisibility(View.GONE);
            View singleLayout = rootView.findViewById(R.id.ll_account_single);
            singleLayout.setVisibility(View.VISIBLE);
            singleName = (TextView) rootView.findViewById(R.id.tv_single_name);
            singleValue = (TextView) rootView.findViewById(R.id.tv_single_value);
            // final so the click listener below can capture it; each branch assigns it exactly
            // once.
            final Intent intent;
            if (showBalance) {
                singleName.setText(getString(R.string.common_text_balance));
                intent = new Intent(context, MyBalanceActivity.class);
            } else if (showIntegral) {
                singleName.setText(getString(R.string.common_text_integral));
                intent = new Intent(context, MyPointsActivity.class);
            } else {
                singleName.setText(getString(R.string.acc_activity_my_voucher_title));
                intent = new Intent(context, MyVoucherActivity.class);
                intent.putExtra("type", 0);
            }
            singleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
        } else {
            // With no cells, the private area stays only for the upgrade banner, which then gets
            // the all-corners background; without the banner the area is hidden.
            if (context.getResources().getInteger(R.integer.member_level_equity) == 1) {
                levelUpgradeLayout.setBackgroundResource(R.drawable.shape_level_remind_all_corners);
            } else {
                rootView.findViewById(R.id.account_private_area).setVisibility(View.GONE);
            }
        }
        //我的账号
        userBgImage = (ImageView) rootView.findViewById(R.id.account_user_bg);
        userHeadImage = (ImageView) rootView.findViewById(R.id.account_user_head);
        userNameText = (TextView) rootView.findViewById(R.id.account_user_name);
        levelNameText = (TextView) rootView.findViewById(R.id.account_user_level_name);
        levelExpireText = (TextView) rootView.findViewById(R.id.account_user_level_name_time);
        userTelText = (TextView) rootView.findViewById(R.id.account_user_tel);
        userHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserInfoActivity.class));
            }
        });
        //会员开通权限
        boolean showMembershipTab = getResources().getInteger(R.integer.member_level_buy_available) == 1 && !UserManager.getInstance().isSkipLogin(context);
        //会员等级模式下会员开卡入口隐藏
        boolean levelTabEnable = context.getResources().getInteger(R.integer.member_level_equity) == 0;
        // The membership purchase entry needs the purchase switch on, the user outside skip-login
        // mode, and member-level-equity off.
        if (showMembershipTab && levelTabEnable) {
            LinearLayout memberLevelBuy = (LinearLayout) rootView.findViewById(R.id.ll_member_level_buy);
            memberLevelBuy.setVisibility(View.VISIBLE);
            memberLevelBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MemberLevelBuyActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            rootView.findViewById(R.id.ll_member_level_buy).setVisibility(View.GONE);
        }

        //快捷入口
        fastOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_fast_order);
        // Cleared first because this method can run again on the same view, which would otherwise
        // stack duplicate rows.
        fastOrderLayout.removeAllViews();
        if (getActivity().getResources().getInteger(R.integer.business) < 1001 && getResources().getInteger(R.integer.member_bbc_fast_order_available) == 1
                && !UserManager.getInstance().isSkipLogin(context)) {
            // Each row is inserted at index 0, so when both rows are shown the one added second
            // (type 0) ends up on top.
            fastOrderBbcView = new OrderStatusHolder(context, 1);
            fastOrderLayout.addView(fastOrderBbcView.getView(), 0);
        }
        if (getActivity().getResources().getInteger(R.integer.product) < 1001 && getResources().getInteger(R.integer.member_bc_fast_order_available) == 1
                && !UserManager.getInstance().isSkipLogin(context)) {
            fastOrderBcView = new OrderStatusHolder(context, 0);
            fastOrderLayout.addView(fastOrderBcView.getView(), 0);
        }
        if (fastOrderLayout.getChildCount() == 0) {
            fastOrderLayout.setVisibility(View.GONE);
        }

        // The menu list is created only while no adapter exists. Success paths that need a fresh
        // menu set menuAdapter to null before calling showLoggedInView. The block is also skipped
        // once the list view has been hidden.
        if (menuAdapter == null && rootView.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE) {
            if (menuItems != null && !menuItems.isEmpty()) {
                menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                menuRecyclerView.setNestedScrollingEnabled(false);
                // member_menu_layout 1 gives a four-column grid with a title row and a fixed-size
                // list. Any other value gives a plain vertical list with a 10 dp top margin, no
                // padding and a variable size.
                if (getResources().getInteger(R.integer.member_menu_layout) == 1) {
                    rootView.findViewById(R.id.member_menu_title_layout).setVisibility(View.VISIBLE);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
                    menuRecyclerView.setLayoutManager(gridLayoutManager);
                    menuRecyclerView.setHasFixedSize(true);
                    menuAdapter = new MemberMenuAdapter(context, 1, menuItems);
                } else {
                    rootView.findViewById(R.id.member_menu_title_layout).setVisibility(View.GONE);
                    LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) menuRecyclerView.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, PriceFormatter.dp2px(context, 10), layoutParams.rightMargin, layoutParams.bottomMargin);
                    menuRecyclerView.setHasFixedSize(false);
                    menuRecyclerView.setPadding(0, 0, 0, 0);
                    menuRecyclerView.setLayoutParams(layoutParams);
                    LinearLayoutManager gridLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    menuRecyclerView.setLayoutManager(gridLayoutManager);
                    menuAdapter = new MemberMenuAdapter(context, 0, menuItems);
                }
                menuRecyclerView.setAdapter(menuAdapter);
            } else {
                // With no menu items, both the title row and the list are hidden, and the
                // visibility check above then skips this block on later passes.
                rootView.findViewById(R.id.member_menu_title_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Turns the configured menu entries into the visible menu, keeping the configured order; each
     * kept item gets a click listener and is added to menuItems. Type 1 items open a routed page,
     * type 2 items dial a number, and other types are matched on their page key, each with its own
     * module or role gate. A key that matches nothing, or whose gate fails, is dropped. A null or
     * empty configuration sets menuItems to null.
     */
    private void loadMenuItems() {
        ArrayList<MemberMenuItem> tempMemberMenuItems = MemberMenuUtils.getMenuItems(context);
        if (tempMemberMenuItems != null && !tempMemberMenuItems.isEmpty()) {
            menuItems = new ArrayList<>();
            for (final MemberMenuItem item : tempMemberMenuItems) {
                // Hidden items are dropped, and so are items whose level blacklist contains the
                // user's level id. user must be non-null here.
                if (!item.isVisible() || (item.getLevelBlackName() != null && item.getLevelBlackName().contains(user.getLevelId())))
                    continue;
                if (item.getType() == 1) {
                    item.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Uses the item's name, or getOname() when the name is empty.
                                // Routing failures are swallowed, so a failed route makes the tap
                                // do nothing.
                                String title = TextUtils.isEmpty(item.getName()) ? item.getOname() : item.getName();
                                UrlRouter.open(context, item.getPage(), title);
                            } catch (Exception e) {
                            }
                        }
                    });
                    menuItems.add(item);

                } else if (item.getType() == 2) {
                    item.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                // For type 2 the page field holds the number. "tel:" is put in
                                // front, and ACTION_DIAL opens the dialler with the number filled
                                // in rather than placing the call.
                                intent.setData(Uri.parse("tel:".concat(item.getPage())));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    menuItems.add(item);
                } else {
                    // Screens in other modules are loaded with Class.forName from fixed class
                    // names. When such a class is absent, the exception is caught and the tap does
                    // nothing.
                    if (item.getPage().equals("timeline")) {
                        if (getActivity().getResources().getInteger(R.integer.circle) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.circle.activities.UserCircleActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("favor")) {
                        // Favourites are dropped only when product, reserve and business are all
                        // at 1001 or above and ModuleUtil also reports favourites unavailable. Any
                        // one of those four conditions failing keeps the entry.
                        if (getActivity().getResources().getInteger(R.integer.product) >= 1001 &&
                                getActivity().getResources().getInteger(R.integer.reserve) >= 1001 &&
                                getActivity().getResources().getInteger(R.integer.business) >= 1001 &&
                                !ModuleUtil.isFavorAvailable(context)) {
                            //nothing
                        } else {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, FavorActivity.class);
                                    startActivity(intent);
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("card")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, VipActivity.class);
                                intent.putExtra("intent_user_key", user);
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("income")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DistributionActivity.class);
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("order")) {
                        if (getActivity().getResources().getInteger(R.integer.order) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.product.activities.OrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("morder")) {
                        if (getActivity().getResources().getInteger(R.integer.border) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.business.activities.OrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("communityOrder")) {
                        // Community orders need the business module below 1001, the community
                        // purchase model, and a user flagged as community leader. The
                        // headDistribution entry below uses the same gate.
                        if (getActivity().getResources().getInteger(R.integer.business) < 1001
                                && user.isCommunityLeaderFlag()
                                && context.getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.business.activities.CommunityOrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("cityagentorder")) {
                        // City-agent entries need the product or the business module below 1001,
                        // the city-agent switch, and a user flagged as region agent. The income
                        // entry below opens the same report screen family with orderType 100.
                        if ((getResources().getInteger(R.integer.product) < 1001 || getResources().getInteger(R.integer.business) < 1001)
                                && getResources().getInteger(R.integer.city_agent_available) == 1
                                && user.isRegionAgentFlag()){
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, RegionOrderListActivity.class);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("cityagentincome")) {
                        if ((getResources().getInteger(R.integer.product) < 1001 || getResources().getInteger(R.integer.business) < 1001)
                                && getResources().getInteger(R.integer.city_agent_available) == 1
                                && user.isRegionAgentFlag()){
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, RegionOrderReportActivity.class);
                                        intent.putExtra("orderType", 100);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("guideDistribution")
                            && getResources().getInteger(R.integer.shopping_guide_available) == 1){
                        // The shopping_guide_available test sits in the else-if condition. With
                        // the switch off, this item falls through the remaining keys, matches none
                        // and is dropped.
                        if ((getResources().getInteger(R.integer.product) < 1001 || getResources().getInteger(R.integer.business) < 1001)){
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ShoppingGuideReportActivity.class);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mallIncomeReport")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, MerchantIncomeReportActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("reserve")) {
                        if (getActivity().getResources().getInteger(R.integer.reserve) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.reverse.activities.ReserveOrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mreserve")) {
                        if (getActivity().getResources().getInteger(R.integer.business) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.reverse.activities.ReserveOrderActivity"));
                                        intent.putExtra("mallId", "fakeId");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("cashier/order")) {
                        if (getActivity().getResources().getInteger(R.integer.cashier) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.cashier.activities.MyCashierOrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mcashier/order")) {
                        if (getActivity().getResources().getInteger(R.integer.business) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.business.activities.MyCashierOrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("gamble")) {
                        if (getActivity().getResources().getInteger(R.integer.gamble) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.gamble.activities.MyOrderActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("formset")) {
                        // The form entry is added only when ModuleListUtils returns at least one
                        // module.
                        ArrayList<com.ixdelin.mobile.module.common.models.Module> modules = ModuleListUtils.getModules(getActivity());
                        if (modules != null && !modules.isEmpty()) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.formset.activities.MyFormsetActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }

                    } else if (item.getPage().equals("voucher")) {
                        if (context.getResources().getInteger(R.integer.product) < 1001) {
                            //提示是否领取优惠券
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v != null && v.findViewById(R.id.member_menu_red_point) != null) {
                                        v.findViewById(R.id.member_menu_red_point).setVisibility(View.GONE);
                                    }
                                    CommonApplication.getInstance().clearFriendUnread();
                                    ActivityHelper.setVoucherRedPoint(context, false);
                                    Intent intent = new Intent(context, MyVoucherActivity.class);
                                    intent.putExtra("type", 1);
                                    startActivity(intent);
                                }
                            });
                            // The dot is decided when the menu is built, from the same stored flag
                            // the tap clears. It comes back only if ActivityHelper's flag is set
                            // again before the menu is rebuilt.
                            item.setShowRed(ActivityHelper.hasVoucherRedPoint(context));
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mvoucher")) {//商户优惠券
                        // Merchant vouchers open the same list with type 2; the platform entry
                        // above uses type 1 and the summary cell uses type 0.
                        if (context.getResources().getInteger(R.integer.business) < 1001
                                && !(context.getResources().getBoolean(R.bool.supplyChain))) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MyVoucherActivity.class);
                                    intent.putExtra("type", 2);
                                    startActivity(intent);
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("service")) {
                        if (context.getResources().getInteger(R.integer.product) < 1001
                                && context.getResources().getInteger(R.integer.order) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, AfterSaleActivity.class);
                                    startActivity(intent);
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mservice")) {
                        if (context.getResources().getInteger(R.integer.business) < 1001
                                && context.getResources().getInteger(R.integer.border) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, AfterSaleActivity.class);
                                    intent.putExtra("is_bbc", true);
                                    startActivity(intent);
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("forum")) {
                        if (getActivity().getResources().getInteger(R.integer.forum) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.forum.activities.MyForumActivity"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("message")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, Class.forName(context.getString(R.string.module_im_full_activity_class_name)));
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("support")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, Class.forName(context.getString(R.string.module_support_full_activity_class_name)));
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("cart")) {
                        if (context.getResources().getInteger(R.integer.pcart) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName(context.getString(R.string.module_cart_full_activity_class_name)));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mcart")) {
                        if (context.getResources().getInteger(R.integer.bcart) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName(context.getString(R.string.module_bcart_full_activity_class_name)));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("share")) {
                        // share_type 1 shares directly through HostUtil with content taken from
                        // string resources; any other value opens ShareActivity and passes the
                        // type along.
                        final int shareType = getResources().getInteger(R.integer.share_type);
                        String shareHref = context.getString(R.string.share_href);
                        // share_href must contain both <p> and </p>, and the URL is the text
                        // between them: "<p>xyz</p>" gives "xyz", from index 3 to 6.
                        final String shareUrl = shareHref.substring(shareHref.indexOf("<p>") + 3, shareHref.indexOf("</p>"));
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shareType == 1) {
                                    ShareContent shareContent = new ShareContent.Builder()
                                            .picUrl(getString(R.string.share_img))
                                            .title(getString(R.string.share_title))
                                            .desc(getString(R.string.share_desc))
                                            .shareUrl(shareUrl)
                                            .copyToShare(true)
                                            .build();
                                    HostUtil.share(context, shareContent, true);
                                } else {
                                    Intent intent = new Intent(context, ShareActivity.class);
                                    intent.putExtra("intent_share_type", shareType);
                                    startActivity(intent);
                                }
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("integralRanking")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, IntegralRankingActivity.class);
                                intent.putExtra("title", TextUtils.isEmpty(item.getName()) ? item.getOname() : item.getName());
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("prepaycard")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PrePayCardActivity.class);
                                intent.putExtra("title", TextUtils.isEmpty(item.getName()) ? item.getOname() : item.getName());
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("recommendedCode")) {
                        if (getResources().getInteger(R.integer.recommended_code) == 1
                                || getResources().getInteger(R.integer.shop_settled_recommend_code) == 1) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, RecommendCodeActivity.class);
                                    intent.putExtra("title", item.getName());
                                    startActivity(intent);
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("paymentOrder")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PayOrderListActivity.class);
                                intent.putExtra("title", item.getName());
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("feed")) {
                        if (getActivity().getResources().getInteger(R.integer.feed) < 1001) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.feed.activities.UserHomeActivity"));
                                        intent.putExtra("user_id", UserManager.getInstance().getUserId(context));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("mallLocated")) {
                        if (GeoUtils.isMerchantSettleAvailable(context)) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, MerchantSettledActivity.class);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("teamDistribution")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                // Builds the page URL from EnvConfig.HOST_FORMAT filled with the
                                // app id, then the /member/teamDistribution path, then query
                                // parameters carrying the app id, user id and session token.
                                intent.putExtra("intent_key_url", String.format(EnvConfig.HOST_FORMAT, context.getString(R.string.app_id))
                                        .concat("/member/teamDistribution")
                                        .concat("?maxleap_appid=")
                                        .concat(context.getString(R.string.app_id))
                                        .concat("&maxleap_userid=").concat(UserManager.getInstance().getUserId(context))
                                        .concat("&maxleap_sessiontoken=").concat(UserManager.getInstance().getSessionToken(context)));
                                startActivity(intent);
                            }
                        });
                        menuItems.add(item);
                    }else if (item.getPage().equals("headDistribution")) {
                        if (getActivity().getResources().getInteger(R.integer.business) < 1001
                                && user.isCommunityLeaderFlag()
                                && context.getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, CommunityReportActivity.class);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("colonelApply")) {
                        if (getActivity().getResources().getInteger(R.integer.business) < 1001
                                && context.getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                            item.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, CommunityAdminApplyActivity.class);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            menuItems.add(item);
                        }
                    } else if (item.getPage().equals("shoppingcard")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, MyShoppingCardActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        menuItems.add(item);
                    } else if (item.getPage().equals("bought")) {
                        item.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, Class.forName("com.ixdelin.mobile.module.business.activities.knowledge.MyBoughtActivity"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        menuItems.add(item);
                    }
                }
            }
        } else {
            // menuItems stays non-null whenever the configuration had entries, even if every entry
            // was filtered out; initLoggedInContent then hides the list because it is empty.
            menuItems = null;
        }
    }

    /**
     * Switches to the login form. It hides the member page and the registration form, turns the
     * toolbar into a form toolbar with a switch to registration, picks the login mode and rebinds
     * every control. The phone and password fields are reset, so every call starts from an empty
     * form.
     */
    private void showLoginView(){
        scrollContentView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.GONE);
        msgIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
        msgCountText.setVisibility(View.GONE);
        switchText.setVisibility(View.VISIBLE);
        switchText.setText(context.getString(R.string.activity_register_title));
        titleText.setText(context.getString(R.string.fragment_login_title));
        toolbarAlphaBehavior.setToolbarVisible(toolbar, true);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears devTapFlag, so the developer long-press sequence has to start
                // again.
                devTapFlag = "";
                showRegisterView();
            }
        });
        // Opens DevActivity only when the preceding long press was on the login button, and clears
        // the flag either way. Returning false leaves the long press unconsumed.
        switchText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("a".equals(devTapFlag)) {
                    startActivity(new Intent(context, DevActivity.class));
                }
                devTapFlag = "";
                return false;
            }
        });
        if ((context instanceof AccountActivity) && (getResources().getInteger(R.integer.must_login) == 1)) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }
                });
            }
        }
        loginWithPasswordTab = rootView.findViewById(R.id.login_with_password);
        loginWithVerifyCodeTab = rootView.findViewById(R.id.login_with_verify_code);
        loginPasswordArea = rootView.findViewById(R.id.login_password_area);
        loginVerifyCodeArea = rootView.findViewById(R.id.login_verify_code_area);
        // When SMS login is off, password mode is forced and the tabs are hidden; otherwise, when
        // password login is off, code mode is forced. With both on, the last chosen loginMode is
        // kept, starting at 0.
        if (!getResources().getBoolean(R.bool.sms_captcha_login)){
            rootView.findViewById(R.id.login_with_switch_area).setVisibility(View.GONE);
            loginVerifyCodeArea.setVisibility(View.GONE);
            loginMode = 0;
        }else if (!getResources().getBoolean(R.bool.account_password_login)){
            rootView.findViewById(R.id.login_with_switch_area).setVisibility(View.GONE);
            loginPasswordArea.setVisibility(View.GONE);
            loginMode = 1;
        }
        if (loginMode == 0) {
            loginWithPasswordTab.setSelected(true);
            loginPasswordArea.setVisibility(View.VISIBLE);
            loginWithVerifyCodeTab.setSelected(false);
            loginVerifyCodeArea.setVisibility(View.GONE);
        } else if (loginMode == 1) {
            loginWithPasswordTab.setSelected(false);
            loginPasswordArea.setVisibility(View.GONE);
            loginWithVerifyCodeTab.setSelected(true);
            loginVerifyCodeArea.setVisibility(View.VISIBLE);
        }
        // Moves the tab selection, shows the matching input area, and shows the forgot-password
        // link only in password mode.
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.login_with_password) {
                    loginWithPasswordTab.setSelected(true);
                    loginPasswordArea.setVisibility(View.VISIBLE);
                    loginWithVerifyCodeTab.setSelected(false);
                    loginVerifyCodeArea.setVisibility(View.GONE);
                    loginMode = 0;
                    forgetPasswordText.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.login_with_verify_code) {
                    loginWithPasswordTab.setSelected(false);
                    loginPasswordArea.setVisibility(View.GONE);
                    loginWithVerifyCodeTab.setSelected(true);
                    loginVerifyCodeArea.setVisibility(View.VISIBLE);
                    loginMode = 1;
                    forgetPasswordText.setVisibility(View.GONE);
                }
            }
        };
        loginWithPasswordTab.setOnClickListener(switchListener);
        loginWithVerifyCodeTab.setOnClickListener(switchListener);
        loginVerifyCodeInput = (TextInputLayout) rootView.findViewById(R.id.login_verify_code);
        loginVerifyCodeGet = (TextView) rootView.findViewById(R.id.login_verify_code_get);
        loginVerifyCodeGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only for a non-empty, valid number. The error is cleared
                // before the request so a stale message does not remain.
                if (TextUtils.isEmpty(telInput.getEditText().getText().toString().trim())) {
                    telInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    telInput.requestFocus();
                    return;
                }
                if (!PhoneUtils.isValidPhone(telInput.getEditText().getText().toString())) {
                    telInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    telInput.requestFocus();
                    return;
                }
                telInput.setErrorEnabled(false);
                telInput.setError("");
                String tel = telInput.getEditText().getText().toString();
                if (selectedCountry != null && !selectedCountry.getCode().equals("+86")) {
                    tel = selectedCountry.getCode().concat(tel);
                }
                sendVerifyCode(loginVerifyCodeGet, tel);
            }
        });
        thirdPartyArea = (LinearLayout) rootView.findViewById(R.id.login_third_party_area);
        progressBarArea = rootView.findViewById(R.id.progress_bar_area);
        rootView.findViewById(R.id.login_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CountrySelectActivity.class);
                // Request code 333 brings the picked country back to onActivityResult, which
                // updates selectedCountry and the prefix label.
                startActivityForResult(intent, 333);
            }
        });
        telPrefixText = (TextView) rootView.findViewById(R.id.login_tel_txt);
        // Default country: the code comes from default_area_code and the name from the
        // comma-separated default_area list at the current language index, falling back to the
        // first entry. With two entries and index 2, the first entry is used.
        selectedCountry = new CountryArea();
        selectedCountry.setCode(getString(R.string.default_area_code));
        String[] countryArray = getString(R.string.default_area).split(",");
        if (countryArray.length > LocaleUtils.getLanguageIndex(context)) {
            selectedCountry.setCountry(countryArray[LocaleUtils.getLanguageIndex(context)]);
        } else {
            selectedCountry.setCountry(countryArray[0]);
        }
        telPrefixText.setText(selectedCountry.getCountry().concat(" ").concat(selectedCountry.getCode()));
        telInput = (TextInputLayout) rootView.findViewById(R.id.login_tel);
        telInput.getEditText().setText("");
        telInput.getEditText().requestFocus();
        passwordInput = (TextInputLayout) rootView.findViewById(R.id.login_password);
        passwordInput.getEditText().setText("");
        // Password input types can switch the field to a monospace font, so the default typeface
        // is applied here and again after every visibility toggle.
        passwordInput.getEditText().setTypeface(Typeface.DEFAULT);
        forgetPasswordText = (TextView) rootView.findViewById(R.id.login_forget_password);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgetPasswordActivity.class));
            }
        });
        passwordVisibleToggle = (ImageView) rootView.findViewById(R.id.login_password_visible);
        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any input type other than visible-password counts as hidden, so the first tap
                // reveals the password. After the type changes, the cursor is put back at the end
                // of the text.
                if (passwordInput.getEditText().getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordVisibleToggle.setImageResource(R.mipmap.btn_login_show_press);
                    passwordVisibleToggle.setColorFilter(context.getResources().getColor(R.color.text_color_high_light));
                    passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisibleToggle.setImageResource(R.mipmap.btn_login_show_normal);
                    passwordVisibleToggle.clearColorFilter();
                    passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.getEditText().setTypeface(Typeface.DEFAULT);
                passwordInput.getEditText().setSelection(passwordInput.getEditText().getText().length());
            }
        });
        loginButton = (Button) rootView.findViewById(R.id.login_confirm);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devTapFlag = "";
                // Checks run in the order phone empty, phone invalid, password empty and code
                // empty. The last two apply only to the area that is visible, and the first
                // failure returns with its error shown.
                final String tel = telInput.getEditText().getText().toString().trim();
                final String password = passwordInput.getEditText().getText().toString().trim();
                final String verifyCode = loginVerifyCodeInput.getEditText().getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    telInput.setError(context.getString(R.string.fragment_login_tel_empty_error));
                    telInput.requestFocus();
                    return;
                }
                if (!PhoneUtils.isValidPhone(tel)) {
                    telInput.setError(context.getString(R.string.fragment_login_tel_invalid_error));
                    telInput.requestFocus();
                    return;
                }
                if (loginPasswordArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(password)) {
                    telInput.setErrorEnabled(false);
                    passwordInput.setError(context.getString(R.string.fragment_login_password_empty_error));
                    passwordInput.requestFocus();
                    return;
                }
                if (loginVerifyCodeArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
                    loginVerifyCodeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
                    loginVerifyCodeInput.requestFocus();
                    return;
                }
                telInput.setErrorEnabled(false);
                telInput.setError("");
                passwordInput.setErrorEnabled(false);
                passwordInput.setError("");
                // Hides the soft keyboard of whichever view holds focus before the request starts.
                View view = ((Activity) context).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String tempTel = tel;
                if (selectedCountry != null && !selectedCountry.getCode().equals("+86")) {
                    tempTel = selectedCountry.getCode().concat(tel);
                }
                progressBarArea.setVisibility(View.VISIBLE);
                // The password is sent as an MD5 hash and the code as typed. The field for the
                // hidden mode is sent as null, so the server receives only one of the two.
                AccountApiClient.getInstance().login(tempTel,
                        loginPasswordArea.getVisibility() == View.VISIBLE ? Md5.encode(password) : null,
                        loginVerifyCodeArea.getVisibility() == View.VISIBLE ? verifyCode : null, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                // The spinner is hidden before parsing, so it also disappears when
                                // parsing fails.
                                progressBarArea.setVisibility(View.GONE);
                                try {
                                    // If parsing or saving throws, the error is only logged and
                                    // the flow below still runs as it does after a success.
                                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                    UserManager.getInstance().saveUser(context, jsonObject);
                                    user = User.jsonToUser(jsonObject);
                                    CommonApplication.getInstance().loginIm();
                                    // Posted sticky, so subscribers that register later still
                                    // receive it. Any sticky LoginOut event is then removed so
                                    // that it and Logined are not both held.
                                    EventBus.getDefault().postSticky(new AMEvent.Logined());
                                    if(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class) != null){
                                        EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Order of preference: the host's listener first; otherwise the
                                // activity closes when the account integer is 1001 or above;
                                // otherwise the stored user is reloaded and the member page
                                // rebuilt with a fresh menu.
                                if (loginFinishListener != null) {
                                    loginFinishListener.onLoginFinished();
                                } else {
                                    if (context.getResources().getInteger(R.integer.account) >= 1001) {
                                        getActivity().finish();
                                    } else {
                                        // The user is read back from UserManager rather than kept
                                        // from the parse above, so the page shows what was
                                        // actually stored.
                                        user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
                                        menuAdapter = null;
                                        showLoggedInView();   // load logged in layout
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // checkNetwork comes from BaseFragment, and field errors are shown
                                // only when it returns true. Codes are matched as substrings of
                                // the message in the order 902, 942, 901, so a message containing
                                // more than one takes the first branch.
                                if(checkNetwork(true)) {
                                    // For 902 the user is offered the registration form, with the
                                    // phone and any typed code carried over.
                                    if (e.getMessage() != null && e.getMessage().contains(String.valueOf(902))) {
                                        telInput.setError(context.getString(R.string.fragment_login_user_unexist));
                                        new AlertDialog.Builder(context)
                                                .setMessage(R.string.login_phone_not_register_dialog)
                                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        showRegisterView();
                                                        // fillRegisterTel runs after showRegisterView, which
                                                        // clears the very fields it fills.
                                                        fillRegisterTel(selectedCountry,telInput.getEditText().getText().toString().trim()
                                                                ,loginVerifyCodeInput.getEditText().getText().toString().trim());
                                                    }
                                                })
                                                .setNegativeButton(R.string.dialog_cancel, null)
                                                .show();
                                    } else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(942))) {
                                        passwordInput.setError(context.getString(R.string.fragment_login_account_ban));
                                    } else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(901))) {
                                        passwordInput.setError(context.getString(R.string.fragment_login_password_mismatch));
                                    } else {
                                        ToastUtils2.showError(context, e, getString(R.string.fragment_login_login_failed));
                                    }
                                }
                                progressBarArea.setVisibility(View.GONE);
                            }
                        });
            }
        });
        // First half of the DevActivity sequence that the switch text's long press completes.
        loginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                devTapFlag = "a";
                return false;
            }
        });
        // With registration audit on, third-party sign-in is not offered.
        if(context.getResources().getInteger(R.integer.register_audit) == 1){
            thirdPartyArea.setVisibility(View.GONE);
        }else {
            setupThirdPartyLogin(rootView);
        }
    }

    /**
     * Sets up a button for each provider whose app id string is non-empty and hides the others.
     * Each button records its provider in thirdPartyLoginType. QQ and Weibo results reach their
     * listeners through onActivityResult, and WeChat's is picked up by checkLoginState on resume.
     */
    private void setupThirdPartyLogin(View rootView) {
        // Counts configured providers; a count of zero hides the notice above the buttons.
        int count = 0;
        qqLoginButton = (ImageButton) rootView.findViewById(R.id.login_qq);
        if (TextUtils.isEmpty(context.getString(R.string.qq_app_id))) {
            qqLoginButton.setVisibility(View.GONE);
        } else {
            count++;
            qqLoginListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    ToastUtils2.log(o.toString());
                    // A null result from getAuthInfo is treated as a failed authorisation and
                    // resets the sign-in state.
                    qqAuthInfo = QQAuthInfo.getAuthInfo((JSONObject) o);
                    if (qqAuthInfo == null) {
                        thirdPartyLoginType = 0;
                        openId = "";
                        ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                        return;
                    }
                    try {
                        openId = qqAuthInfo.getOpenId();
                        // The server payload nests the credentials under the provider key, as
                        // {"qq": {access_token, openid, expires_in}}. openId is kept in case the
                        // server sends the user on to registration.
                        JSONObject json = new JSONObject();
                        JSONObject qq = new JSONObject();
                        qq.put("access_token", qqAuthInfo.getAccessToken());
                        qq.put("openid", qqAuthInfo.getOpenId());
                        qq.put("expires_in", qqAuthInfo.getExpiresIn());
                        json.put("qq", qq);
                        loginThirdParty(json);
                    } catch (Exception e) {
                        thirdPartyLoginType = 0;
                        openId = "";
                        ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils2.log(uiError.errorMessage);
                    thirdPartyLoginType = 0;
                    openId = "";
                    ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                }

                @Override
                public void onCancel() {
                    ToastUtils2.log("cancel");
                }
            };
            qqLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Tencent instance is created on every tap. When its session is already
                    // valid, nothing is started and thirdPartyLoginType stays unchanged.
                    tencent = Tencent.createInstance(context.getString(R.string.qq_app_id), context.getApplicationContext());
                    if (!tencent.isSessionValid()) {
                        tencent.login(getActivity(), "get_simple_userinfo", qqLoginListener);
                        // Type 1 makes onActivityResult forward the returning result to Tencent
                        // with qqLoginListener.
                        thirdPartyLoginType = 1;
                    }
                }
            });
        }
        weiboLoginButton = (ImageButton) rootView.findViewById(R.id.login_weibo);
        if (TextUtils.isEmpty(context.getString(R.string.weibo_app_id))) {
            weiboLoginButton.setVisibility(View.GONE);
        } else {
            count++;
            weiboAppId = context.getString(R.string.weibo_app_id);
            // Holds the app id, redirect URL and scope that SsoHandler uses when the button is
            // tapped.
            weiboAuthInfo = new AuthInfo(context, weiboAppId, context.getString(R.string.weibo_app_redirect_url), "snsapi_userinfo");
            weiboAuthListener = new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // Only a valid session goes on. The uid also becomes openId, and the payload
                    // is {"weibo": {access_token, uid, expires_in}}.
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    if (accessToken.isSessionValid()) {
                        try {
                            weiboUserAuthInfo = WeiboAuthInfo.getAuthInfo(bundle);
                            openId = bundle.getString("uid");
                            JSONObject json = new JSONObject();
                            JSONObject weibo = new JSONObject();
                            weibo.put("access_token", bundle.getString("access_token"));
                            weibo.put("uid", bundle.getString("uid"));
                            weibo.put("expires_in", bundle.getInt("expires_in"));
                            json.put("weibo", weibo);
                            loginThirdParty(json);
                        } catch (Exception e) {
                            thirdPartyLoginType = 0;
                            openId = "";
                            ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                        }
                    } else {
                        thirdPartyLoginType = 0;
                        openId = "";
                        ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    ToastUtils2.log("weibo exception");
                }

                @Override
                public void onCancel() {
                    ToastUtils2.log("weibo cancel");
                }
            };
            weiboLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ssoHandler = new SsoHandler(getActivity(), weiboAuthInfo);
                    ssoHandler.authorize(weiboAuthListener);
                    // Type 3 makes onActivityResult route the returning result to
                    // ssoHandler.authorizeCallBack.
                    thirdPartyLoginType = 3;
                }
            });
        }
        wechatLoginButton = (ImageButton) rootView.findViewById(R.id.login_wechat);
        if (TextUtils.isEmpty(context.getString(R.string.wechat_app_id))) {
            wechatLoginButton.setVisibility(View.GONE);
        } else {
            count++;
            wechatAppId = context.getString(R.string.wechat_app_id);
            // The app is registered with the WeChat SDK once, when the buttons are set up, rather
            // than on each tap.
            wxApi = WXAPIFactory.createWXAPI(context, wechatAppId, true);
            wxApi.registerApp(wechatAppId);
            wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without WeChat installed, only a toast is shown. Otherwise an auth request
                    // with scope snsapi_userinfo is sent. Its reply is not delivered to this
                    // class; checkLoginState reads the code from SocialLoginApi when the fragment
                    // resumes.
                    if (wxApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "maxleap";
                        wxApi.sendReq(req);
                        thirdPartyLoginType = 2;
                    } else {
                        ToastUtils2.show(context, R.string.fragment_third_login_no_wechat);
                    }
                }
            });
        }
        if (count == 0) {
            rootView.findViewById(R.id.login_third_party_notice).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the user from the server unless skip-login mode is on. The session token is copied
     * from the current user into the fresh record before saving, so the saved record keeps it;
     * user must therefore still be non-null when the reply arrives. Errors are ignored and the
     * stored user stays as it was.
     */
    private void fetchUserInfo() {
        if (UserManager.getInstance().isSkipLogin(context)) {
            return;
        }
        ToastUtils2.log("start getUserInfo");
        CommonRequests.getInstance().getUser(UserManager.getInstance().getUserId(context), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    object.put("sessionToken", user.getSessionToken());
                    UserManager.getInstance().saveUser(context, object);
                    user = User.jsonToUser(object);
                    // Rebuilds the page for the fresh user. The menu keeps its adapter, because
                    // menuAdapter is not reset on this path.
                    initLoggedInContent();
                    refreshUserData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void updateCopyright() {
        Copyright copyRight = CopyrightHelper.getCopyright(getActivity());
        if (copyRight != null && !copyRight.isSystemClientCopyRight()) {
            if (!TextUtils.isEmpty(copyRight.getClientCopyright())) {
                copyrightText.setVisibility(View.VISIBLE);
                copyrightText.setText(copyRight.getClientCopyright());
            } else {
                copyrightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A signed-in user whose type is not 4 is refreshed from storage and from the server. With no
     * user, a pending WeChat sign-in is checked. A type 4 user is left as is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (user != null && user.getType() != 4) {
            reloadUser();
            fetchUserInfo();
        } else if (user == null) {
            checkLoginState();
        }
    }

    /**
     * With no user, hides the message, settings and badge icons. Otherwise it restores the title
     * and icons, hides the form switch, and lets MessageCountWatcher show or hide the badge.
     */
    private void updateMsgBadge() {
        if (user == null) {
            msgIcon.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            msgCountText.setVisibility(View.GONE);
        } else {
            // Posted sticky, so a subscriber that registers later still receives it.
            EventBus.getDefault().postSticky(new HasUngetMsgEvent());
            NavTitleHelper.setTitle(context, titleText, R.bool.hidden_nav_title_account, R.string.activity_main_tab_account, R.string.activity_main_nav_account);
            msgIcon.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
            switchText.setVisibility(View.GONE);
            MessageCountWatcher.check(new MessageCountWatcher.Callback() {
                @Override
                public void onHasMessage() {
                    msgCountText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNoMessage() {
                    msgCountText.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Completes a WeChat sign-in after the fragment resumes. With a valid code it asks the server.
     * A reply with a phone is a full account, which is saved and logged in. A reply without one
     * carries only profile data and goes to registration: inside the "auth" object when a
     * sessionToken is present, at the top level otherwise. Without a valid code the sign-in state
     * is reset.
     */
    private void checkLoginState() {
        if (thirdPartyLoginType == 2) {
            if (SocialLoginApi.getInstance().isAuthCodeValid()) {
                progressBarArea.setVisibility(View.VISIBLE);
                AccountApiClient.getInstance().checkWechatAuth("snsapi_userinfo", SocialLoginApi.getInstance().getAuthCode(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            // The stored code is replaced with a fixed marker as soon as the
                            // server answers, before the body is parsed.
                            SocialLoginApi.getInstance().setAuthCode("duplicate_wechat_code");
                            String data = new String(responseBody.bytes());
                            JSONObject jsonObject = new JSONObject(data);
                            CommonApplication.getInstance().loginIm();
                            if (jsonObject.has("phone")) {
                                UserManager.getInstance().saveUser(context, data);
                                // With a host listener, the method returns right after notifying
                                // the host.
                                if (loginFinishListener != null) {
                                    ToastUtils2.show(context, R.string.account_register_success_and_login);
                                    loginFinishListener.onLoginFinished();
                                    return;
                                } else {
                                    user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
                                    menuAdapter = null;
                                    progressBarArea.setVisibility(View.GONE);
                                    showLoggedInView();   // load logged in layout
                                    // registerTelInput exists only if the registration form was
                                    // built. When it was, its number is recorded with
                                    // RegisterRecorder.
                                    if (registerTelInput != null) {
                                        RegisterRecorder.record(context, registerTelInput.getEditText().getText().toString());
                                    }
                                    EventBus.getDefault().postSticky(new AMEvent.Logined());
                                    if(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class) != null){
                                        EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class));
                                    }
                                }
                            } else if (jsonObject.has("sessionToken")) {
                                // optString turns missing fields into empty strings. A missing
                                // "auth" object throws and ends in the catch below.
                                nickName = jsonObject.getJSONObject("auth").optString("nickName");
                                headImg = jsonObject.getJSONObject("auth").optString("headImg");
                                openId = jsonObject.getJSONObject("auth").optString("openId");
                                goRegister(jsonObject.getJSONObject("auth").optString("unionId"));
                            } else {
                                nickName = jsonObject.optString("nickName");
                                headImg = jsonObject.optString("headImg");
                                openId = jsonObject.optString("openId");
                                goRegister(jsonObject.optString("unionId"));
                            }
                            progressBarArea.setVisibility(View.GONE);
                        } catch (Exception e) {
                            progressBarArea.setVisibility(View.GONE);
                            ToastUtils2.log("login success,but responseBody data is invalidate");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(context, e);
                        progressBarArea.setVisibility(View.GONE);
                        thirdPartyLoginType = 0;
                        openId = "";
                    }
                });
            } else {
                thirdPartyLoginType = 0;
                openId = "";
                if (!thirdPartyRequested) {
                    ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                }
            }
        }
    }

    /**
     * Sends the provider credentials built by a listener to the server under thirdPartyLoginType.
     * An errorCode in the reply fails the sign-in. A success key leads through loginWithThirdParty
     * to registration. Any other reply is taken as the account and logs the user in.
     */
    private void loginThirdParty(JSONObject object) {
        progressBarArea.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().thirdpartyLogin(thirdPartyLoginType, object, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // An errorCode inside a successful response still counts as a failure. The
                    // provider buttons are shown again and the sign-in state is reset.
                    if (jsonObject.has("errorCode")) {
                        progressBarArea.setVisibility(View.GONE);
                        ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                        thirdPartyArea.setVisibility(View.VISIBLE);
                        thirdPartyLoginType = 0;
                        openId = "";
                    } else if (jsonObject.has("success")) {
                        loginWithThirdParty();
                    } else {//login success
                        try {
                            UserManager.getInstance().saveUser(context, jsonObject);
                            user = User.jsonToUser(jsonObject);
                            // Cleared so that showLoggedInView builds a menu for the new user.
                            menuAdapter = null;
                        } catch (Exception e) {
                            ToastUtils2.log("login success,but responseBody data is invalidate");
                        }
                        showLoggedInView();   // load logged in layout
                    }
                } catch (Exception e) {
                    progressBarArea.setVisibility(View.GONE);
                    thirdPartyArea.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(context, R.string.fragment_login_third_auth_failed);
                progressBarArea.setVisibility(View.GONE);
                thirdPartyArea.setVisibility(View.VISIBLE);
                thirdPartyLoginType = 0;
                openId = "";
            }
        });
    }

    /**
     * Fetches the nickname and avatar from the provider recorded in thirdPartyLoginType, using the
     * auth info its listener stored, then hands them to goRegister. On error only the progress bar
     * is hidden. A value outside 1 to 3 does nothing.
     */
    private void loginWithThirdParty() {
        switch (thirdPartyLoginType) {
            case 1:
                SocialLoginApi.getInstance().initPlatform(thirdPartyLoginType).requestQQUserInfo(
                        qqAuthInfo.getAccessToken(), qqAuthInfo.getOpenId(), context.getString(R.string.qq_app_id),
                        new ResponseHandler.ResultCallback<QQUserInfo>() {
                            @Override
                            public void onSuccess(QQUserInfo info) {
                                headImg = info.getHeadImgUrl();
                                nickName = info.getNickname();
                                goRegister();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBarArea.setVisibility(View.GONE);
                            }
                        });
                break;
            case 2:
                // QQ and Weibo select their platform with initPlatform before the request; the
                // WeChat branch calls SocialLoginApi directly.
                SocialLoginApi.getInstance().requestWechatUserInfo(wechatAuthInfo.getAccessToken(), wechatAuthInfo.getOpenId(),
                        new ResponseHandler.ResultCallback<WechatUserInfo>() {
                            @Override
                            public void onSuccess(WechatUserInfo info) {
                                headImg = info.getHeadImgUrl();
                                nickName = info.getNickname();
                                goRegister();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBarArea.setVisibility(View.GONE);
                            }
                        });
                break;
            case 3:
                SocialLoginApi.getInstance().initPlatform(thirdPartyLoginType).requestWeiboUserInfo(
                        weiboUserAuthInfo.getAccessToken(), weiboUserAuthInfo.getUid(),
                        new ResponseHandler.ResultCallback<WeiboUserInfo>() {
                            @Override
                            public void onSuccess(WeiboUserInfo info) {
                                headImg = info.getHeadImgUrl();
                                nickName = info.getNickname();
                                goRegister();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBarArea.setVisibility(View.GONE);
                            }
                        });
                break;
        }
    }

    /**
     * Opens RegisterActivity with a JSON of the sign-in data and waits for request 30. The
     * optional argument is the WeChat union id; only the first value is used, and the QQ and Weibo
     * paths pass none.
     */
    private void goRegister(String... unionId) {
        thirdPartyRequested = true;
        progressBarArea.setVisibility(View.GONE);
        JSONObject json = new JSONObject();
        try {
            json.put("type", thirdPartyLoginType);
            // Empty openId, nickName and headImg are left out of the payload. A JSONException only
            // stops the filling; the activity is still started with whatever was put so far.
            if (!TextUtils.isEmpty(openId)) {
                json.put("thirdPartyId", openId);
            }
            if (!TextUtils.isEmpty(nickName)) {
                json.put("nickName", nickName);
            }
            if (!TextUtils.isEmpty(headImg)) {
                json.put("icon", headImg);
            }
            if (unionId != null && unionId.length > 0) {
                json.put("wxUnionId", unionId[0]);
            }
            // The MLInstallation installation id goes with every registration payload, here and in
            // the phone form.
            json.put("installationId", MLInstallation.getCurrentInstallation().getInstallationId());
        } catch (JSONException e) {

        }
        Intent registerIntent = new Intent(context, RegisterActivity.class);
        registerIntent.putExtra("intent_key_json_object", json.toString());
        // A stored user of type 4 also sends its id as intent_key_user_id.
        if(user != null && user.getType() == 4){
            registerIntent.putExtra("intent_key_user_id", user.getId());
        }
        // Request code 30 brings the result back to onActivityResult, which reads the user the
        // registration screen stored.
        startActivityForResult(registerIntent, 30);
    }

    /**
     * Fills the member page from user: badge, summary values, background, level banner, avatar,
     * name, level and expiry, phone and order counts. Views that initLoggedInContent did not set
     * up are null and skipped. Several requests update parts of the page later, when they answer.
     * user must be non-null.
     */
    private void refreshUserData(){
        updateMsgBadge();
        if (balanceText != null) {
            // The balance shown is the available balance plus the frozen member balance, added
            // before formatting.
            String price = String.format(context.getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(user.getBalance() + user.getMemberFreezeBalance()));
            balanceText.setText(price);
            PriceFormatter.applyPriceStyle(balanceText);
        }
        if (integralText != null) {
            integralText.setText(String.valueOf(user.getIntegral()));
        }
        if (voucherText != null) {
            voucherText.setText(String.valueOf(user.getVoucherCount()));
        }
        if (singleName != null) {
            // The single entry's value is chosen by comparing its label with the same resources
            // set in initLoggedInContent. A label matching neither balance nor points means
            // vouchers.
            if (singleName.getText().equals(getString(R.string.common_text_balance))) {
                String price = String.format(context.getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(user.getBalance() + user.getMemberFreezeBalance()));
                singleValue.setText(price);
            } else if (singleName.getText().equals(getString(R.string.common_text_integral))) {
                singleValue.setText(String.valueOf(user.getIntegral()));
            } else {
                singleValue.setText(String.valueOf(user.getVoucherCount()));
            }
        }
        // Background order of precedence: the level card background when personalisation is on and
        // the user has a level above 0; else the user's own background when that switch is on;
        // else the default image. With personalisation on but level 0, the second switch is still
        // tried.
        if (context.getResources().getInteger(R.integer.member_level_bgpersonalized) == 1 && user.getLevelId() > 0) {
            CommonRequests.getInstance().getMemberLevelById(user.getLevelId(), new ResponseHandler.ResultCallback<MemberLevel>() {
                @Override
                public void onSuccess(MemberLevel memberLevel) {
                    // Falls back to the default image for a missing level, a missing background or
                    // a cleared context.
                    if (memberLevel == null || context == null || TextUtils.isEmpty(memberLevel.getMembershipCardBackground())) {
                        userBgImage.setImageResource(R.mipmap.user_bg);
                    } else {
                        ImageLoader2.with(context).load(memberLevel.getMembershipCardBackground())
                                .placeholder(R.mipmap.user_bg)
                                .error(R.mipmap.user_bg)
                                .into(userBgImage);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    userBgImage.setImageResource(R.mipmap.user_bg);
                }
            });
        } else if (context.getResources().getInteger(R.integer.member_background_available) == 1) {
            // Loads the background only when its URL differs from lastBgUrl. The first call always
            // loads, since lastBgUrl starts null.
            if (TextUtils.isEmpty(lastBgUrl) || (!TextUtils.isEmpty(lastBgUrl) && !lastBgUrl.equals(ImageUrlUtils.getUrl(user.getBackground())))) {
                lastBgUrl = ImageUrlUtils.getUrl(user.getBackground());
                ImageLoader2.with(context).load(lastBgUrl)
                        .placeholder(R.mipmap.user_bg)
                        .error(R.mipmap.user_bg)
                        .into(userBgImage);
            }
        } else {
            userBgImage.setImageResource(R.mipmap.user_bg);
        }
        // In member-level-equity mode with a known user id, a user with a level above 0 gets the
        // save and earn totals. Any other user gets the name of the first level whose
        // beforeMemberLevel is 0.
        if (context.getResources().getInteger(R.integer.member_level_equity) == 1 && !TextUtils.isEmpty(user.getId())) {
            if (user.getLevelId() > 0) {
                AccountApiClient.getInstance().getLevelSaveAndEarnByLevelId(user.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody.string());
                                // Missing keys default to an empty name and zero amounts. With an
                                // empty name the banner is left as it was.
                                levelName = jsonObject.optString("levelName", "");
                                saveAmount = jsonObject.optLong("saveAmount", 0);
                                earnAmount = jsonObject.optLong("earnAmount", 0);
                                if (!TextUtils.isEmpty(levelName)) {
                                    levelUpgradeTitle.setVisibility(View.VISIBLE);
                                    levelUpgradeTitle.setText(levelName);
                                    levelUpgradeContent.setText(String.format(context.getResources().getString(R.string.item_member_level_fee_has_saved),
                                            PriceFormatter.formatPrice(saveAmount), PriceFormatter.formatPrice(earnAmount)));
                                    levelUpgradeContent.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        levelUpgradeContent.setVisibility(View.INVISIBLE);
                        levelUpgradeTitle.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                JSONObject mJson = new JSONObject();
                try {
                    mJson.put("beforeMemberLevel", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Requests the level list with the arguments 200 and 0 and a filter of
                // beforeMemberLevel 0. The first matching result is shown with a fixed prefix
                // before its name and no content line.
                CommonRequests.getInstance().getMemberLevelListAll(200, 0, mJson.toString(),
                        new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
                            @Override
                            public void onSuccess(MaxResponse<MemberLevel> memberLevel) {
                                if (memberLevel != null) {
                                    // Stops at the first result whose beforeMemberLevel is 0; with
                                    // none, the banner keeps its earlier text.
                                    for (int i = 0; i < memberLevel.getResults().size(); i++) {
                                        if (memberLevel.getResults().get(i).getBeforeMemberLevel() == 0) {
                                            levelUpgradeTitle.setVisibility(View.VISIBLE);
                                            levelUpgradeTitle.setText("升级".concat(memberLevel.getResults().get(i).getName()));
                                            levelUpgradeContent.setVisibility(View.INVISIBLE);
                                            break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils2.show(context, "未获取到会员等级");
                                levelUpgradeContent.setVisibility(View.INVISIBLE);
                                levelUpgradeTitle.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
        // The avatar is requested as a 54 × 54 thumbnail and drawn as a circle, with the timeline
        // head image as placeholder and error image.
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, user.getIcon(), 54, 54)).placeholder(R.mipmap.ic_timeline_head)
                .crossFade(true)
                .error(R.mipmap.ic_timeline_head)
                .circle()
                .into(userHeadImage);
        userNameText.setText(TextUtils.isEmpty(user.getNickname()) ? context.getString(R.string.fragment_account_user_no_name) : user.getNickname());
        // Without a level name, both the name and expiry lines are hidden. Otherwise the expiry is
        // computed from the level fetched by id.
        if (TextUtils.isEmpty(user.getLevelName())) {
            levelNameText.setVisibility(View.GONE);
            levelExpireText.setVisibility(View.GONE);
        } else {
            levelNameText.setVisibility(View.VISIBLE);
            levelNameText.setText(user.getLevelName());
            CommonRequests.getInstance().getMemberLevelById(user.getLevelId(), new ResponseHandler.ResultCallback<MemberLevel>() {
                @Override
                public void onSuccess(MemberLevel memberLevel) {
                    long dateLong = 0;
                    // levelStartAt may come back from storage as an Integer or a Long; both are
                    // widened to long, and any other type leaves 0.
                    Object levelStartAt = UserManager.getInstance().getUserField(context,"levelStartAt");
                    if(levelStartAt instanceof Integer){
                        dateLong = (long)((int) levelStartAt);
                    }
                    if(levelStartAt instanceof Long){
                        dateLong = (long) levelStartAt;
                    }
                    // The expiry date is the start time plus the level's expireTime, and Date
                    // reads the sum as milliseconds. A start S and an expireTime of 2,592,000,000
                    // give a date 30 days after S. A zero on either side makes the line invisible
                    // while it keeps its space.
                    if(dateLong > 0 && memberLevel.getExpireTime() > 0) {
                        Date date = new Date(dateLong + memberLevel.getExpireTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        levelExpireText.setText(sdf.format(date).concat(" ")
                                .concat(context.getString(R.string.account_info_level_expire_time)));
                        levelExpireText.setVisibility(View.VISIBLE);
                    }else {
                        levelExpireText.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    levelExpireText.setVisibility(View.INVISIBLE);
                }
            });
        }
        userTelText.setText(user.getPhone());
        //刷新快到通知
        if (fastOrderBcView != null) {
            // Each order-status row refreshes its own counts and exists only when its module gate
            // passed.
            fastOrderBcView.refreshCounts();
        }
        if (fastOrderBbcView != null) {
            fastOrderBbcView.refreshCounts();
        }
    }


    /**
     * Handles the country pickers (333 for login, 334 for registration), the return from
     * RegisterActivity (30), and the camera (1) and file picker (2) for upload attributes. Only
     * RESULT_OK results get past the first check. After that, QQ or Weibo results are forwarded to
     * their SDK according to thirdPartyLoginType.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 333) {
            selectedCountry = (CountryArea) data.getSerializableExtra("intent_key_select_area");
            telPrefixText.setText(selectedCountry.getCountry().concat(" ").concat(selectedCountry.getCode()));
        } else if (requestCode == 334) {
            registerCountryArea = (CountryArea) data.getSerializableExtra("intent_key_select_area");
            registerTelTxt.setText(registerCountryArea.getCountry().concat(" ").concat(registerCountryArea.getCode()));
        } else if (requestCode == 30) {
            // The registration screen stores the new user; this only reads it back, and does
            // nothing when none was stored.
            user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
            if (user != null) {
                if (loginFinishListener != null) {
                    loginFinishListener.onLoginFinished();
                    return;
                } else {
                    showLoggedInView();   // load logged in layout
                }
            }
        } else if (requestCode == 1) {
            // cameraUri was set when the camera was started from the photo dialog, and the file at
            // its path is uploaded.
            if (cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
                registerProgressArea.setVisibility(View.VISIBLE);
                try {
                    uploadFile(new File(cameraUri.getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            registerProgressArea.setVisibility(View.VISIBLE);
            try {
                // The returned content URI is resolved to a file path through StreamUtils. A
                // failure hides the progress bar again.
                uploadFile(new File(StreamUtils.getPath(context, data.getData())));
            } catch (Exception e) {
                e.printStackTrace();
                registerProgressArea.setVisibility(View.GONE);
            }
        }
        // QQ needs its listener passed again and Weibo needs its SsoHandler. The choice follows
        // the provider tapped last.
        if (thirdPartyLoginType == 1) {
            if (tencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            }
        } else if (thirdPartyLoginType == 3) {
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Re-reads the stored user on resume. If the user can no longer be read, the form chosen by
     * not_logged_view is shown; otherwise the page is refilled.
     */
    private void reloadUser() {
        user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
        if (user == null) {
            if (getResources().getInteger(R.integer.not_logged_view) == 0) {
                showLoginView();
            } else if (getResources().getInteger(R.integer.not_logged_view) == 1) {
                showRegisterView();
            }
        } else {
            refreshUserData();
        }
    }

    /**
     * Switches to the registration form, sets its toolbar and rebinds the form. Custom attributes
     * are fetched on the first call and rebuilt from the cached list after that. The agreement and
     * privacy texts are fetched again on each call until the agreement has arrived.
     */
    private void showRegisterView() {
        scrollContentView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.VISIBLE);
        toolbarAlphaBehavior.setToolbarVisible(toolbar, true);
        if (registerJson == null) {
            registerJson = new JSONObject();
        }
        if ((context instanceof AccountActivity) && (getResources().getInteger(R.integer.must_login) == 1)) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
                        if (actionBar != null)
                            actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                });
            }
        }
        msgIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
        msgCountText.setVisibility(View.GONE);
        switchText.setVisibility(View.VISIBLE);
        titleText.setText(context.getString(R.string.activity_register_title));
        switchText.setText(context.getString(R.string.fragment_login_title));
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginView();
            }
        });

        // The audit flag is set here and is never cleared.
        if (getResources().getInteger(R.integer.register_audit) == 1) {
            registerAudit = true;
        }
        // setupRegisterViews assigns customAttrLayout, which buildCustomAttrViews fills, so it
        // runs first in both branches. When the load is still pending, the rows are built once the
        // reply arrives.
        if (customAttrs == null) {
            loadCustomAttrs();
            setupRegisterViews(rootView);
        } else {
            setupRegisterViews(rootView);
            buildCustomAttrViews();
        }
        if (registerAgreement == null) {
            loadRegisterAgreement();
            loadPrivacyPolicy();
        }
    }

    /**
     * Fetches the account attributes and keeps those flagged to show at registration. A null or
     * empty reply keeps the current list. A failed request leaves an empty list, so
     * showRegisterView will not fetch again.
     */
    private void loadCustomAttrs() {
        CommonRequests.getInstance().getAccountCustomAttrs(new ResponseHandler.ResultCallback<List<AccountCustomAttr>>() {
            @Override
            public void onSuccess(List<AccountCustomAttr> results) {
                if (customAttrs == null) {
                    customAttrs = new ArrayList<>();
                }
                // A null or empty reply leaves the list and rows as they were, including the empty
                // list created just above.
                if (results != null && results.size() != 0) {
                    customAttrs.clear();
                    for (AccountCustomAttr accountCustomAttr : results){
                        if (accountCustomAttr.isRegisterShow())
                            customAttrs.add(accountCustomAttr);
                    }
                    buildCustomAttrViews();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (customAttrs == null) {
                    customAttrs = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Stores the text under the "registerAgreement" key. Parse errors are only logged and leave
     * the text null, so the next showRegisterView fetches again.
     */
    private void loadRegisterAgreement() {
        AccountApiClient.getInstance().getRegisterAgreement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    registerAgreement = jsonObject.getString("registerAgreement");
                } catch (Exception e) {
                    ToastUtils2.log("getAgreementText json error");
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Stores the text under the "privacy" key. Parse errors are only logged and leave privacyText
     * null for the privacy span.
     */
    private void loadPrivacyPolicy() {
        CommonRequests.getInstance().getStatement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    privacyText = jsonObject.getString("privacy");
                } catch (Exception e) {
                    ToastUtils2.log("getAgreementText json error");
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Finds and resets the registration inputs, applies the password, recommend-code and audit
     * switches, makes the agreement text clickable and sets the default country. Every field is
     * cleared, so running it again empties the form.
     */
    private void setupRegisterViews(View rootView) {
        customAttrLayout = (LinearLayout) rootView.findViewById(R.id.require_info_area);

        registerTelInput = (TextInputLayout) rootView.findViewById(R.id.register_tel);
        registerTelInput.getEditText().setText("");
        registerTelInput.getEditText().requestFocus();

        registerPasswordInput = (TextInputLayout) rootView.findViewById(R.id.register_password);
        registerPasswordInput.getEditText().setText("");
        registerPasswordArea = rootView.findViewById(R.id.register_password_area);
        // Without password login the password area is hidden, and the submit checks then skip all
        // password rules.
        if(!context.getResources().getBoolean(R.bool.account_password_login)){
            registerPasswordArea.setVisibility(View.GONE);
        }
        recommendCodeInput = (TextInputLayout) rootView.findViewById(R.id.recommend_code);
        recommendCodeInput.getEditText().setText("");

        // The recommend code field is shown only when recommended_code is 1. Its hint says whether
        // the code is required.
        if (getResources().getInteger(R.integer.recommended_code) != 1) {
            recommendCodeInput.setVisibility(View.GONE);
        }
        if (getResources().getInteger(R.integer.mandatory_recommend_code) == 1) {
            recommendCodeInput.setHint(getString(R.string.activity_register_recommend_code_hint));
        } else {
            recommendCodeInput.setHint(getString(R.string.activity_register_recommend_code_optional_hint));
        }
        registerPasswordInput.getEditText().setTypeface(Typeface.DEFAULT);
        registerVerifyCodeInput = (TextInputLayout) rootView.findViewById(R.id.register_verify_code);
        registerVerifyCodeInput.getEditText().setText("");
        registerVerifyCodeGet = (TextView) rootView.findViewById(R.id.register_verify_code_get);
        registerConfirm = (Button) rootView.findViewById(R.id.register_confirm);
        // In audit mode the submit button is relabelled for an application.
        if (registerAudit){
            registerConfirm.setText(getString(R.string.activity_register_apply_now));
        }

        registerAgreementText = (TextView) rootView.findViewById(R.id.register_agreement);
        registerAgreementCheck = (CheckBox) rootView.findViewById(R.id.register_agreement_check);
        String content = registerAgreementText.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        // The two clickable ranges are counted from the end of the agreement text. The last 6
        // characters open the privacy text, and the 6 characters ending 7 from the end open the
        // agreement. For a 20-character text these are indices 14 to 20 and 7 to 13, so the
        // wording must keep those lengths.
        if (content.contains(getString(R.string.fragment_login_register_title)) && content.contains(getString(R.string.fragment_login_register_title))) {
            spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.text_color_high_light));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("intent_key_content", privacyText);
                            intent.putExtra("intent_key_title", getString(R.string.activity_about_privacy));
                            startActivity(intent);
                        }
                    },
                    content.length() - 6, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.text_color_high_light));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("intent_key_content", registerAgreement);
                            intent.putExtra("intent_key_title", getString(R.string.fragment_login_register_title));
                            startActivity(intent);
                        }
                    },
                    content.length() - 13, content.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        registerAgreementText.setText(spannableString);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        registerAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerPasswordVisible = (ImageView) rootView.findViewById(R.id.register_password_visible);
        registerProgressArea = rootView.findViewById(R.id.progress_bar_area);
        bindRegisterListeners();
        registerPasswordVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registerPasswordInput.getEditText().getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    registerPasswordVisible.setImageResource(R.mipmap.btn_login_show_press);
                    registerPasswordVisible.setColorFilter(getResources().getColor(R.color.text_color_high_light));
                    registerPasswordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    registerPasswordVisible.setImageResource(R.mipmap.btn_login_show_normal);
                    registerPasswordVisible.clearColorFilter();
                    registerPasswordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                registerPasswordInput.getEditText().setTypeface(Typeface.DEFAULT);
                registerPasswordInput.getEditText().setSelection(registerPasswordInput.getEditText().getText().length());
            }
        });
        rootView.findViewById(R.id.register_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CountrySelectActivity.class);
                startActivityForResult(intent, 334);
            }
        });
        // Same default country rule as the login form, kept here in registerCountryArea.
        registerTelTxt = (TextView) rootView.findViewById(R.id.register_tel_txt);
        registerCountryArea = new CountryArea();
        registerCountryArea.setCode(getString(R.string.default_area_code));
        String[] countryArray = getString(R.string.default_area).split(",");
        if (countryArray.length > LocaleUtils.getLanguageIndex(context)) {
            registerCountryArea.setCountry(countryArray[LocaleUtils.getLanguageIndex(context)]);
        } else {
            registerCountryArea.setCountry(countryArray[0]);
        }
        registerTelTxt.setText(registerCountryArea.getCountry().concat(" ").concat(registerCountryArea.getCode()));
    }
    
    /**
     * Copies the login form's country, number and code into the registration form. An empty code
     * is not copied, and a null country keeps the default.
     */
    private void fillRegisterTel(CountryArea countryArea,String tel,String verifyCode){
        if(countryArea != null){
            registerCountryArea = countryArea;
            registerTelTxt.setText(countryArea.getCountry().concat(" ").concat(countryArea.getCode()));
        }
        registerTelInput.getEditText().setText(tel);
        if(!TextUtils.isEmpty(verifyCode)){
            registerVerifyCodeInput.getEditText().setText(verifyCode);
        }
    }

    /**
     * Wires the get-code and submit buttons of the registration form. The get-code button starts
     * disabled when the number is shorter than 6 characters.
     */
    private void bindRegisterListeners() {
        if (registerTelInput.getEditText().getText().length() < 6) {
            registerVerifyCodeGet.setEnabled(false);
        }
        registerTelInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows the typed length: 12345 keeps it disabled and 123456 enables
                // it.
                if (s.length() >= 6) {
                    registerVerifyCodeGet.setEnabled(true);
                } else {
                    registerVerifyCodeGet.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        registerVerifyCodeGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(registerTelInput.getEditText().getText().toString().trim())) {
                    registerTelInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    registerTelInput.requestFocus();
                    return;
                }
                if (!PhoneUtils.isValidPhone(registerTelInput.getEditText().getText().toString())) {
                    registerTelInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    registerTelInput.requestFocus();
                    return;
                }
                registerTelInput.setErrorEnabled(false);
                registerTelInput.setError("");
                String tel = registerTelInput.getEditText().getText().toString();
                // Same prefix rule as the login form, using the registration country.
                if (registerCountryArea != null && !registerCountryArea.getCode().equals("+86")) {
                    tel = registerCountryArea.getCode().concat(tel);
                }
                sendVerifyCode(registerVerifyCodeGet, tel);
            }
        });
        registerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = registerTelInput.getEditText().getText().toString();
                String password = registerPasswordInput.getEditText().getText().toString();
                final String verifyCode = registerVerifyCodeInput.getEditText().getText().toString();
                final String recommendCode = recommendCodeInput.getEditText().getText().toString();
                // Checks in order: agreement ticked; number present and valid; then, only with the
                // password area visible, a password present, 6 to 20 characters long, passing
                // PhoneUtils' format check, and neither all digits nor all letters; then the code;
                // then, when mandatory, a recommend code of exactly 6 characters. The first
                // failure shows its message and stops.
                if (!registerAgreementCheck.isChecked()) {
                    ToastUtils2.show(context, R.string.register_must_read_first);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    registerTelInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    registerTelInput.requestFocus();
                    return;
                }
                if (!PhoneUtils.isValidPhone(phone)) {
                    registerTelInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    registerTelInput.requestFocus();
                    return;
                }
                if (registerPasswordArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(password)) {
                    registerPasswordInput.setError(getString(R.string.fragment_login_password_empty_error));
                    registerPasswordInput.requestFocus();
                    return;
                } else if (registerPasswordArea.getVisibility() == View.VISIBLE && (password.length() < 6 || password.length() > 20)) {
                    registerPasswordInput.setError(getString(R.string.fragment_login_password_invalid_error));
                    registerPasswordInput.requestFocus();
                    return;
                } else if (registerPasswordArea.getVisibility() == View.VISIBLE && (!PhoneUtils.isPasswordFormatValid(password) || PhoneUtils.isPasswordAllDigits(password) || PhoneUtils.isPasswordAllLetters(password))) {
                    registerPasswordInput.setError(getString(R.string.fragment_login_password_safe_error));
                    registerPasswordInput.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(verifyCode)) {
                    registerVerifyCodeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
                    registerVerifyCodeInput.requestFocus();
                    return;
                } else if (getResources().getInteger(R.integer.mandatory_recommend_code) == 1
                        && TextUtils.isEmpty(recommendCode)) {
                    recommendCodeInput.setError(getString(R.string.fragment_login_recommend_code_empty_error));
                    recommendCodeInput.requestFocus();
                    return;
                } else if (getResources().getInteger(R.integer.mandatory_recommend_code) == 1
                        && recommendCode.length() != 6) {
                    recommendCodeInput.setError(getString(R.string.fragment_login_recommend_code_length_error));
                    recommendCodeInput.requestFocus();
                    return;
                }
                // Text attributes are copied from their EditText into customAttrValues now. A
                // required attribute that still has no value shows a message chosen by its type
                // and stops the submit.
                for (int i = 0; customAttrs != null && i < customAttrs.size(); i++) {
                    if (customAttrs.get(i).getType() == 3 && customAttrViews.get(i) instanceof EditText
                            && !TextUtils.isEmpty(((EditText) customAttrViews.get(i)).getText().toString())) {
                        customAttrValues.get(i).clear();
                        customAttrValues.get(i).add(((EditText) customAttrViews.get(i)).getText().toString());
                    }
                    if (customAttrs.get(i).isRequired() && customAttrValues.get(i).size() == 0) {
                        String hintHead = getString(R.string.activity_register_custom_attr_must);
                        // Types 1 and 2 use the generic message, type 3 the input message and type
                        // 4 the upload message, each formatted with the attribute name.
                        switch (customAttrs.get(i).getType()) {
                            case 1:
                                hintHead = getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 2:
                                hintHead = getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 3:
                                hintHead = getString(R.string.activity_register_custom_attr_must_input);
                                break;
                            case 4:
                                hintHead = getString(R.string.activity_register_custom_attr_must_upload);
                                break;
                        }
                        ToastUtils2.show(context, String.format(hintHead, customAttrs.get(i).getName()));
                        return;
                    }
                }
                // Builds the customAttr object, mapping each attribute id to a JSON array of its
                // values. Attributes without values are left out.
                try {
                    customAttrJson = new JSONObject();
                    for (int i = 0; i < customAttrs.size(); i++) {
                        JSONArray array = new JSONArray();
                        for (int j = 0; j < customAttrValues.get(i).size(); j++) {
                            array.put(customAttrValues.get(i).get(j));
                        }
                        if (array.length() > 0) {
                            customAttrJson.put(customAttrs.get(i).getId(), array);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                registerTelInput.setErrorEnabled(false);
                registerTelInput.setError("");
                registerPasswordInput.setErrorEnabled(false);
                registerPasswordInput.setError("");
                registerVerifyCodeInput.setErrorEnabled(false);
                registerVerifyCodeInput.setError("");
                View view =  getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                registerProgressArea.setVisibility(View.VISIBLE);
                // The button stays disabled until an error callback enables it again.
                registerConfirm.setEnabled(false);
                try {
                    // The phone gets the country code in front unless the code is +86, as on the
                    // login form, and the country's getCN value is sent as nationality.
                    String tel = phone;
                    if (!TextUtils.isEmpty(phone)) {
                        if (registerCountryArea != null) {
                            registerJson.put("nationality", registerCountryArea.getCN());
                            if (!registerCountryArea.getCode().equals("+86")) {
                                tel = registerCountryArea.getCode().concat(tel);
                            }
                        }
                        registerJson.put("phone", tel);
                    }
                    if (!TextUtils.isEmpty(password)) {
                        registerJson.put("password", Md5.encode(password));
                    }
                    if (!TextUtils.isEmpty(verifyCode)) {
                        registerJson.put("code", verifyCode);
                    }
                    if(customAttrJson != null && customAttrJson.length() > 0) {
                        registerJson.put("customAttr", customAttrJson);
                    }
                    // type 0 and the installation id are always sent; the recommend code is sent
                    // only when the field is enabled and filled.
                    registerJson.put("type", 0);
                    if (getResources().getInteger(R.integer.recommended_code) == 1
                            && !TextUtils.isEmpty(recommendCode)) {
                        registerJson.put("recommendedCode", recommendCode);
                    }
                    registerJson.put("installationId", MLInstallation.getCurrentInstallation().getInstallationId());
                } catch (Exception e) {
                    ToastUtils2.log(e.getMessage());
                }
                // With audit on, the data is sent as an application and the user is told to wait,
                // then sent back to the login form or to the host. Otherwise the account is
                // created and logged in at once.
                if (registerAudit) {
                    AccountApiClient.getInstance().applyAccount(registerJson, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            // The dialog's confirm button hands over to the host listener when one
                            // is set, or goes back to the login form. The number is recorded right
                            // away, before any tap on the dialog.
                            new AlertDialog.Builder(context)
                                    .setMessage(getString(R.string.fragment_login_apply_dialog_message))
                                    .setPositiveButton(getString(R.string.fragment_login_apply_dialog_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (loginFinishListener != null) {
                                                loginFinishListener.onLoginFinished();
                                            } else {
                                                showLoginView();
                                            }
                                        }
                                    })
                                    .show();
                            registerProgressArea.setVisibility(View.GONE);
                            RegisterRecorder.record(context, registerTelInput.getEditText().getText().toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Error codes are matched as substrings: 900 marks the number as taken
                            // and 905 as already applied for; anything else becomes a toast.
                            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(900))) {
                                registerTelInput.setError(getString(R.string.fragment_login_user_exist));
                            } else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(905))) {
                                registerTelInput.setError(getString(R.string.fragment_login_user_already_apply));
                            } else {
                                ToastUtils2.showError(context, e, getString(R.string.fragment_login_apply_failed));
                            }
                            registerProgressArea.setVisibility(View.GONE);
                            registerConfirm.setEnabled(true);
                        }
                    });
                } else {
                    AccountApiClient.getInstance().verifyAnonymousLogin(null, registerJson, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            try {
                                String data = new String(responseBody.bytes());
                                // Saves the reply as the user, calls loginIm and swaps the sticky
                                // login events as the password login does, then hands over to the
                                // host or builds the member page.
                                UserManager.getInstance().saveUser(context, data);
                                CommonApplication.getInstance().loginIm();
                                EventBus.getDefault().postSticky(new AMEvent.Logined());
                                if(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class) != null){
                                    EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class));
                                }
                                if (loginFinishListener != null) {
                                    ToastUtils2.show(context, R.string.account_register_success_and_login);
                                    loginFinishListener.onLoginFinished();
                                } else {
                                    user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
                                    menuAdapter = null;
                                    registerProgressArea.setVisibility(View.GONE);
                                    showLoggedInView();   // load logged in layout
                                }
                            } catch (Exception e) {
                                ToastUtils2.log("login success,but responseBody data is invalidate");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 301 puts the error on the code field and 900 on the number field.
                            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(301))) {
                                registerVerifyCodeInput.setError(getString(R.string.fragment_login_verify_wrong));
                            } else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(900))) {
                                registerTelInput.setError(getString(R.string.fragment_login_user_exist));
                            } else {
                                ToastUtils2.showError(context, e, getString(R.string.fragment_login_register_failed));
                            }
                            registerProgressArea.setVisibility(View.GONE);
                            registerConfirm.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a 60-second countdown on the given button and requests an SMS code for the full
     * number. The countdown is stopped and the button restored when the request fails or the reply
     * carries an errorMessage.
     */
    private void sendVerifyCode(final TextView textView, final String tel) {
        // The running timer may belong to the other form's button. Calling onFinish after cancel
        // restores that button's label before the new countdown starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                textView.setEnabled(false);
                // Shows whole seconds left: with 45,300 ms remaining the label reads 45s.
                textView.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(R.string.activity_register_get_verify_code);
            }
        };
        // The callbacks stop this timer, not whatever countDownTimer holds later, which may
        // already be a newer one.
        final CountDownTimer timer = countDownTimer;
        countDownTimer.start();
        // The countdown starts before the request, so the button is locked while the request is in
        // flight.
        AccountApiClient.getInstance().sendSmsCode(tel, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String msg = responseBody.string();
                    // An empty body counts as success. A body with an errorMessage shows it and
                    // ends the countdown.
                    if(!TextUtils.isEmpty(msg)) {
                        JSONObject object = new JSONObject(msg);
                        String errorMessage = object.optString("errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils2.show(context, errorMessage);
                            timer.cancel();
                            textView.setEnabled(true);
                            textView.setText(R.string.activity_register_get_verify_code);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A message containing 41702 selects the mcommon_error_sms_not_support_intl text;
                // other failures get the generic failure text.
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))){
                    ToastUtils2.show(context, R.string.mcommon_error_sms_not_support_intl);
                }else {
                    ToastUtils2.show(context, R.string.fragment_login_get_verify_code_failed);
                }
                timer.cancel();
                textView.setEnabled(true);
                textView.setText(R.string.activity_register_get_verify_code);
            }
        });
    }

    /**
     * Rebuilds the attribute rows and resets customAttrValues, discarding earlier choices. Rows
     * are added so that row, value list and value view all share the attribute's index in
     * customAttrs. The shared click listener recovers that index with indexOfChild.
     */
    private void buildCustomAttrViews(){
        customAttrValues = new ArrayList<>();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while customAttrLayout holds nothing but these rows, in attribute
                // order.
                final int index = customAttrLayout.indexOfChild(view);
                int type = customAttrs.get(index).getType();
                if (type == 1) {
                    childSelecting = false;
                    // The options are copied because the dialog's adapter is built on this list
                    // and is later cleared and refilled with child options. Without the copy, the
                    // attribute's own options would be replaced.
                    final ArrayList<String> options = (ArrayList<String>) customAttrs.get(index).getOptions().clone();
                    // Preselects the last option found among the current values, or the first
                    // option when none is found.
                    int position = 0;
                    for (int i = 0; i < options.size(); i++) {
                        if (customAttrValues.get(index).contains(options.get(i))) {
                            position = i;
                        }
                    }
                    // Values as they were before the dialog, restored if it closes midway through
                    // a two-level choice.
                    final ArrayList<String> previousValue = new ArrayList<>(customAttrValues.get(index));
                    new AlertDialog.Builder(context)
                            .setTitle(customAttrs.get(index).getName())
                            .setSingleChoiceItems(new ArrayAdapter<String>(context, ResourceUtil.getSingleChoiceLayout(context), android.R.id.text1, options) {
                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }

                                @Override
                                public boolean hasStableIds() {
                                    return true;
                                }
                            }, position, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // On the first level, the values are replaced with the tapped
                                    // option. Since options holds the child list after the swap
                                    // below, options.get(i) returns the child on the second tap,
                                    // which is appended. A finished pick joins the values with
                                    // commas into the row, so ["A", "B"] shows "A,B", and the
                                    // dialog closes.
                                    if (!childSelecting) {
                                        customAttrValues.get(index).clear();
                                    }
                                    customAttrValues.get(index).add(options.get(i));
                                    ArrayList<ArrayList<String>> childOptions = customAttrs.get(index).getChildOptions();

                                    // A second level is offered only once per pick, and only when
                                    // childOptions has a non-empty list at the tapped position.
                                    // With no list, or a shorter one, the pick ends at the first
                                    // level.
                                    if (!childSelecting && childOptions != null && childOptions.size() > i && !childOptions.get(i).isEmpty()) {
                                        childSelecting = true;
                                        // Reuses the dialog's own adapter, which is backed by
                                        // options, so the child list replaces the displayed items
                                        // in place.
                                        ArrayAdapter arrayAdapter = (ArrayAdapter<String>) ((AlertDialog) dialogInterface).getListView().getAdapter();
                                        arrayAdapter.clear();
                                        arrayAdapter.addAll(childOptions.get(i));
                                        arrayAdapter.notifyDataSetChanged();
                                    } else {
                                        String optionValue = customAttrValues.get(index).get(0);
                                        for (int j = 1; j < customAttrValues.get(index).size(); j++) {
                                            optionValue = optionValue.concat(",").concat(customAttrValues.get(index).get(j));
                                        }
                                        ((TextView) customAttrViews.get(index)).setText(optionValue);
                                        childSelecting = false;
                                        dialogInterface.dismiss();
                                    }
                                }
                            }).setNegativeButton("取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // An unfinished two-level choice keeps the previous value.
                                    if (childSelecting) {
                                        childSelecting = false;
                                        customAttrValues.get(index).clear();
                                        customAttrValues.get(index).addAll(previousValue);
                                    }
                                }
                            }).show();
                } else if (type == 2) {
                    // Builds the item and checked arrays from the options and the current values.
                    // Toggles change customAttrValues at once, and the confirm button only writes
                    // the joined text into the row.
                    final String[] items = new String[customAttrs.get(index).getOptions().size()];
                    boolean[] selected = new boolean[customAttrs.get(index).getOptions().size()];
                    for (int i = 0; i < customAttrs.get(index).getOptions().size(); i++) {
                        items[i] = customAttrs.get(index).getOptions().get(i);
                        if (customAttrValues.get(index).contains(items[i])) {
                            selected[i] = true;
                        } else {
                            selected[i] = false;
                        }
                    }
                    new AlertDialog.Builder(context)
                            .setTitle(customAttrs.get(index).getName())
                            .setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    // contains keeps a value from being added twice, and removing
                                    // an absent value changes nothing.
                                    if (b) {
                                        if (!customAttrValues.get(index).contains(items[i])) {
                                            customAttrValues.get(index).add(items[i]);
                                        }
                                    } else {
                                        customAttrValues.get(index).remove(items[i]);
                                    }
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Joins in the order the boxes were ticked, not the option
                                    // order: ticking C and then A shows "C,A".
                                    String optionValue = "";
                                    for (int j = 0; j < customAttrValues.get(index).size(); j++) {
                                        if (TextUtils.isEmpty(optionValue)) {
                                            optionValue = optionValue.concat(customAttrValues.get(index).get(j));
                                        } else {
                                            optionValue = optionValue.concat(",").concat(customAttrValues.get(index).get(j));
                                        }
                                    }
                                    ((TextView) customAttrViews.get(index)).setText(optionValue);
                                }
                            }).setNegativeButton("取消", null).show();
                } else if (type == 4) {
                    // Remembers the row for uploadFile, which runs after the camera or the picker
                    // returns.
                    pendingAttrIndex = index;
                    checkPermissionAndPick();
                }
            }
        };
        // Both lists are rebuilt together with the layout, so their indices match the rows again.
        customAttrViews = new ArrayList<>();
        customAttrLayout.removeAllViews();
        if (customAttrs != null && customAttrs.size() > 0) {
            // Iterates backwards and inserts each row, value list and view at index 0, which
            // leaves all three in the order of customAttrs. For attributes A, B and C, C is added
            // first and pushed to index 2 as B and then A go in front of it.
            for (int i = customAttrs.size() - 1; i >= 0; i--) {
                customAttrValues.add(0, new ArrayList<String>());
                View customAttrView = LayoutInflater.from(context).inflate(R.layout.maccount_item_custom_attr, null, false);

                customAttrLayout.addView(customAttrView, 0);
                ((TextView) customAttrView.findViewById(R.id.item_custom_attr_name)).setText(customAttrs.get(i).getName());
                View customValueView = customAttrView.findViewById(R.id.item_custom_attr_value);
                String notMust = getString(R.string.activity_require_info_not_must_need);

                // Type 3 swaps in the EditText with an input hint and type 4 the image view. Other
                // types keep the text view with a select prompt. Optional attributes get the
                // not-required suffix.
                if (customAttrs.get(i).getType() == 3) {
                    customValueView.setVisibility(View.GONE);
                    customValueView = customAttrView.findViewById(R.id.item_custom_attr_value_edt);
                    customValueView.setVisibility(View.VISIBLE);

                    String hint = String.format(getString(R.string.activity_register_custom_attr_input), customAttrs.get(i).getName());

                    if (!customAttrs.get(i).isRequired()) {
                        hint = hint + notMust;
                    }
                    ((EditText) customValueView).setHint(hint);
                } else if (customAttrs.get(i).getType() == 4) {
                    customValueView.setVisibility(View.GONE);
                    customValueView = customAttrView.findViewById(R.id.item_custom_attr_pic);
                    customValueView.setVisibility(View.VISIBLE);
                } else {
                    String value = String.format(getString(R.string.activity_register_custom_attr), customAttrs.get(i).getName());
                    if (!customAttrs.get(i).isRequired()) {
                        value = value + notMust;
                    }
                    ((TextView) customValueView).setText(value);
                }

                customAttrViews.add(0, customValueView);
                customAttrView.setOnClickListener(onClickListener);
            }
        }
    }

    /*检查权限*/
    @SuppressLint("CheckResult")
    private void checkPermissionAndPick() {
        // Asks for storage and camera permissions together. RxPermissions emits true only when all
        // are granted, and the photo dialog then opens; otherwise the app's system settings page
        // opens.
        new RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    showPhotoDialog();
                } else {
                    Uri packageUri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    Intent appDetail = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
                    startActivity(appDetail);
                }
            }
        });
    }

    /**
     * The dialog's camera button stores the capture target in cameraUri and uses request 1. The
     * picker button accepts any content type and uses request 2. Both results arrive in
     * onActivityResult.
     */
    private void showPhotoDialog() {
        if(photoDialog == null) {
            View layout = LayoutInflater.from(context).inflate(R.layout.maccount_dialog_upload_photo, null, false);
            layout.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CameraHelper starts the capture with request code 1 and returns the URI it
                    // will write to.
                    cameraUri = CameraHelper.takePhoto(getActivity(), 1);
                    photoDialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 2);
                    photoDialog.dismiss();
                }
            });
            photoDialog = new AlertDialog.Builder(context).setTitle(R.string.activity_require_info_dialog_upload_title)
                    .setView(layout)
                    .create();
        }
        photoDialog.show();
    }

    /**
     * Uploads the file, then, from the returned url, shows a 32 × 32 thumbnail in the pending
     * attribute's view and stores the full URL as the attribute's only value. A missing file or a
     * failed request hides the progress bar.
     */
    private void uploadFile(File file){
        if (file != null && file.exists()) {
            ToastUtils2.log("start uploadFile");
            CommonRequests.getInstance().uploadFile(file, new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                        // A reply without url throws here and shows the failure toast, leaving the
                        // attribute's values unchanged.
                        String src = jsonObject.getString("url");
                        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context,src,32,32)).error(R.mipmap.def_item).crossFade(true)
                                .placeholder(R.mipmap.ic_document)
                                .into((ImageView) customAttrViews.get(pendingAttrIndex));
                        // Upload attributes hold exactly one URL, so a new upload replaces the
                        // previous one.
                        customAttrValues.get(pendingAttrIndex).clear();
                        customAttrValues.get(pendingAttrIndex).add(ImageUrlUtils.getUrl(src));

                    } catch (Exception e) {
                        ToastUtils2.show(context, R.string.activity_require_info_toast_upload_fail);
                    }
                    registerProgressArea.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.show(context, R.string.activity_require_info_toast_upload_fail);
                    registerProgressArea.setVisibility(View.GONE);
                }
            });
        }else {
            registerProgressArea.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus registration lasts from start to stop. A sticky Logined event already posted is
     * delivered as soon as the fragment registers.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering before super.onStop stops events from reaching the fragment once it is
     * stopped.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reacts to a login made elsewhere: when a sticky Logined event exists and this fragment has
     * no user yet, the stored user is read and the member page shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined logined) {
        try {
            AMEvent.Logined stickyLogined = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if(stickyLogined != null && user == null){
                user = User.jsonToUser(UserManager.getInstance().getUserJson(context));
                showLoggedInView();
                CommonApplication.getInstance().loginIm();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

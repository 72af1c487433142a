/*
 * Shows account security settings: a masked phone number and entries for changing the phone,
 * changing the password, deleting the account and binding or unbinding WeChat. WeChat binding
 * spans two visits: tapping the unbound row sends a SendAuth request and sets waitingWechatAuth,
 * and onResume later reads the auth code from SocialLoginApi, passes it to bindWechat and merges
 * the returned wxUnionId and auth into the stored user JSON. refreshWechatBinding rebuilds the
 * WeChat row's label and click action after each bind or unbind. onResume also closes the screen
 * once no user id is stored.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.api.SocialLoginApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccountSecureActivity extends AccountBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout changePhoneLayout;
    private TextView phoneText, pwdText;
    /**
     * Read from resources; an empty id hides the WeChat row and leaves wxApi, wechatBindView and
     * wechatBindState unset.
     */
    private String wechatAppId;
    private View wechatBindView;
    private TextView wechatBindState;
    private IWXAPI wxApi;
    /**
     * Set together with waitingWechatAuth when an authorization request is sent; its scope is
     * reused for bindWechat in onResume.
     */
    private SendAuth.Req authReq;
    private boolean waitingWechatAuth;
    /**
     * Built on the first password tap and reused afterwards.
     */
    private BottomSheetDialog bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_account_secure);
        init();
    }

    private void init() {
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_account_secure_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        wechatAppId = getString(R.string.wechat_app_id);
        changePhoneLayout = (RelativeLayout) findViewById(R.id.change_phone_layout);
        changePhoneLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.change_phone);
        pwdText = (TextView) findViewById(R.id.change_pwd);
        // The password entry is offered only when the boolean resource enables password login.
        if (!getResources().getBoolean(R.bool.account_password_login)) {
            pwdText.setVisibility(View.GONE);
        } else {
            pwdText.setOnClickListener(this);
        }
        findViewById(R.id.account_del).setOnClickListener(this);
        if (TextUtils.isEmpty(wechatAppId)) {
            findViewById(R.id.wechat_bind).setVisibility(View.GONE);
        } else {
            wxApi = WXAPIFactory.createWXAPI(this, wechatAppId, true);
            wxApi.registerApp(wechatAppId);
            wechatBindView = findViewById(R.id.wechat_bind);
            wechatBindState = (TextView) findViewById(R.id.wechat_bind_state);
            refreshWechatBinding();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a number changed in ChangePhoneActivity shows on return.
        String phone = (String) UserManager.getInstance().getField(this, "phone");
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three and last three characters with five stars between, e.g.
            // 13812345678 becomes 138*****678.
            phone = phone.substring(0, 3).concat("*****").concat(phone.substring(phone.length() - 3));
        }
        phoneText.setText(phone);
        if (waitingWechatAuth && authReq != null) {
            // If no valid code is available yet, the flag stays set and a later resume checks
            // again.
            if (SocialLoginApi.getInstance().isAuthCodeValid()) {
                AccountApiClient.getInstance().bindWechat(authReq.scope, SocialLoginApi.getInstance().getAuthCode(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // The stored code is overwritten with a fixed marker before the body
                            // is parsed, so this happens even when parsing fails.
                            SocialLoginApi.getInstance().setAuthCode("duplicate_wechat_code");
                            // Only wxUnionId and auth are copied from the response, and only when
                            // present; every other stored field is kept.
                            JSONObject oldUserJson = UserManager.getInstance().getUserJson(AccountSecureActivity.this);
                            JSONObject newUserJson = new JSONObject(new String(result.bytes()));
                            if (newUserJson.has("wxUnionId")) {
                                oldUserJson.put("wxUnionId", newUserJson.get("wxUnionId"));
                            }
                            if (newUserJson.has("auth")) {
                                oldUserJson.put("auth", newUserJson.get("auth"));
                            }
                            UserManager.getInstance().saveUser(AccountSecureActivity.this, oldUserJson);
                            refreshWechatBinding();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(AccountSecureActivity.this, e);
                    }
                });
                // Cleared as soon as the request is issued, not when it completes, so one valid
                // code leads to one bind call.
                waitingWechatAuth = false;
            }
        }

        // Runs on every resume, so the screen also closes when the user returns from another
        // screen with no user id stored.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(this)))
            finish();
    }

    private void refreshWechatBinding() {
        // A null wxUnionId means unbound; each call replaces the row's click listener so it
        // matches the label just set.
        if (UserManager.getInstance().getField(this, "wxUnionId") == null) {
            wechatBindState.setText(R.string.account_not_bind);
            wechatBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wxApi.isWXAppInstalled()) {
                        authReq = new SendAuth.Req();
                        authReq.scope = "snsapi_userinfo";
                        authReq.state = "maxleap";
                        wxApi.sendReq(authReq);
                        // The code arrives while this activity is paused, and onResume picks it
                        // up.
                        waitingWechatAuth = true;
                    } else {
                        ToastUtils2.show(AccountSecureActivity.this, R.string.fragment_third_login_no_wechat);
                    }
                }
            });
        } else {
            // A bound row shows auth.nickName, or an empty label when it is missing.
            Object name = UserManager.getInstance().getNestedField(this, "auth", "nickName");
            wechatBindState.setText(name != null ? name.toString() : "");
            wechatBindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountSecureActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(R.string.account_bind_cancel);
                    builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountApiClient.getInstance().unBindWechat(new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody result) {
                                    // Removing both WeChat fields from the saved user makes the
                                    // following refresh show the row as unbound.
                                    JSONObject oldUserJson = UserManager.getInstance().getUserJson(AccountSecureActivity.this);
                                    if (oldUserJson.has("wxUnionId")) {
                                        oldUserJson.remove("wxUnionId");
                                    }
                                    if (oldUserJson.has("auth")) {
                                        oldUserJson.remove("auth");
                                    }
                                    UserManager.getInstance().saveUser(AccountSecureActivity.this, oldUserJson);
                                    refreshWechatBinding();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils2.show(AccountSecureActivity.this, e);
                                }
                            });
                            // The dialog closes as soon as the request is sent; the result only
                            // refreshes the row or shows a toast.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.change_phone_layout) {
            //修改手机号
            startActivity(new Intent(AccountSecureActivity.this, ChangePhoneActivity.class));
        } else if (id == R.id.change_pwd) {
            //修改用户的密码
            if (bottomSheet == null) {
                // The sheet and its two listeners are created once; later taps only show it again.
                bottomSheet = new BottomSheetDialog(AccountSecureActivity.this);
                View content = LayoutInflater.from(AccountSecureActivity.this).inflate(R.layout.maccount_secure_bottom_sheet, null, false);
                bottomSheet.setContentView(content);
                TextView oldPwd = (TextView) content.findViewById(R.id.by_pwd);
                TextView code = (TextView) content.findViewById(R.id.by_code);
                oldPwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountSecureActivity.this, ChangePwdActivity.class);
                        // The boolean extra chooses the ChangePwdActivity flow: false here for
                        // changing with the old password, true below for changing with an SMS
                        // code.
                        intent.putExtra("intent_key_is_phone_type", false);
                        startActivity(intent);
                        bottomSheet.dismiss();
                    }
                });
                code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountSecureActivity.this, ChangePwdActivity.class);
                        intent.putExtra("intent_key_is_phone_type", true);
                        startActivity(intent);
                        bottomSheet.dismiss();
                    }
                });
            }
            bottomSheet.show();
        } else if (id == R.id.account_del) {
            Intent intent = new Intent(AccountSecureActivity.this, AccountDelActivity.class);
            startActivity(intent);
        }
    }
}

/*
 * Receives WeChat SDK callbacks for this app's WeChat id. onCreate creates the API with that id
 * and hands it the launching intent, which calls back onReq or onResp. A successful login response
 * stores the auth code in SocialLoginApi, a share response is reported to the listener held by
 * WechatAuthProvider, and the activity finishes for every response type. On Android 8.0,
 * translucent windows get their fixed orientation cleared before super.onCreate and later
 * orientation requests ignored, using reflection into framework internals.
 */
package com.ixdelin.mobile.appmaker.wxapi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.maxleap.social.EventListener;
import com.maxleap.social.HermsException;
import com.maxleap.social.thirdparty.auth.WechatAuthProvider;
import com.ph.xph.R;
import com.ixdelin.mobile.module.account.api.SocialLoginApi;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate, where Android 8.0 rejects a fixed orientation on a
        // translucent or floating activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isActivityTranslucent())
            AppInitializer.logDebug("onCreate fixOrientation when Oreo, result = " + resetScreenOrientation());
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
        // handleIntent delivers the parsed request or response to this activity as the event
        // handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged.
        ToastUtils2.log("123");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // Only a successful auth hands the code over; the activity closes for any auth errCode.
            if (baseResp.errCode == 0) {
                String authCode = ((SendAuth.Resp) baseResp).code;
                SocialLoginApi.getInstance().setAuthCode(authCode);
            }
            finish();
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // errCode maps to the listener: user cancel to onCancel, ERR_OK to onSuccess, anything
            // else to onError with that code; with no listener the result is dropped.
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
            EventListener listener = WechatAuthProvider.eventListener;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (listener != null) listener.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (listener != null) listener.onSuccess();
                    break;
                default:
                    if (listener != null)
                        listener.onError(new HermsException(resp.errCode, "Unknown errors."));
                    break;
            }
            finish();
        } else {
            // Any other response type just closes the activity.
            finish();
        }
    }

    /**
     * Ignores orientation requests for translucent activities on Android 8.0.
     *
     * @param requestedOrientation The new orientation.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isActivityTranslucent())
            AppInitializer.logDebug("avoid calling setRequestedOrientation when Oreo.");
        else
            super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * @return whether the translucent theme applied.
     */
    private boolean isActivityTranslucent() {
        // Reads the hidden Window styleable through reflection and asks
        // ActivityInfo.isTranslucentOrFloating about this theme; any failure is logged and
        // reported as not translucent.
        boolean translucent = false;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$styleable");
            Field field = cls.getField("Window");
            TypedArray windowStyle = obtainStyledAttributes((int[]) field.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            translucent = (Boolean) method.invoke(null, windowStyle);
            windowStyle.recycle();
            method.setAccessible(false);
        } catch (Exception e) {
            AppInitializer.logError(e.getMessage());
        }

        return translucent;
    }

    /**
     * Clears the fixed screen orientation of this activity on Android 8.0.
     */
    private boolean resetScreenOrientation() {
        //set the screen orientation by resetting `ActivityInfo#screenOrientation=-1` through reflect.
        try {
            // mActivityInfo is a private Activity field, so it is opened through reflection; any
            // failure returns false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

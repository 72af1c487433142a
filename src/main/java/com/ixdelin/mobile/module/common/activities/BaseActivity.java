/*
 * Base activity that subclasses extend to share window setup, connectivity notifications,
 * swipe-back gestures, page tracking and foreground counting. onCreate registers a connectivity
 * receiver that passes each change to the overridable onNetworkChanged, and onDestroy unregisters
 * it, so the two must stay paired. An optional ActivityListener set through setCallback receives
 * new intents, activity results and a release call on destroy. getResources forces the font scale
 * back to 1, and on API 26 translucent windows have their orientation cleared or ignored through
 * reflection. onStart and onStop feed a shared started count that decides when a shared player is
 * released and the account synced.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.analytics.PageTracker;
import com.ixdelin.mobile.module.common.listener.ActivityListener;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.EnvConfig;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.foreground.AppForegroundManager;
import com.ixdelin.mobile.module.common.utils.knowledge.AccountManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set the first time the non-forced network toast is shown, so checkNetwork warns only once
     * per instance unless a subclass resets it.
     */
    protected boolean netErrorShown;
    /**
     * Optional listener; each forwarding call checks it for null, so activities without one are
     * unaffected.
     */
    private ActivityListener callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate: on API 26 only, a translucent or floating window has its
        // orientation forced to unspecified, and the result is only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            boolean result = forceUnspecifiedOrientation();
            AppInitializer.logDebug("onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);
        //环境类型不为100时保持屏幕常亮
        if (EnvConfig.ENV_TYPE != 100)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 23, when the resource flag asks for black status-bar text, the window draws its
        // own bar background and switches to light-status-bar mode so the icons render dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getResources().getBoolean(R.bool.status_bar_text_color_is_black)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The receiver stays registered for the whole life of the activity; onDestroy must
        // unregister this same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        // Swipe-back is wired here, in onPostCreate and in onDestroy; a swipe starts within 10% of
        // the screen edge and closes the page once released past 40%.
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true).setSwipeEdgePercent(0.1f).setSwipeSensitivity(0.5f).setClosePercent(0.4f);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Pairs with the onCreate fix, so a later runtime call cannot reapply a fixed orientation.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            //bypass on API 26 when the window is translucent or floating
            AppInitializer.logDebug("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The optional listener is released after the receiver is unregistered.
        unregisterReceiver(connectivityReceiver);
        if (callback != null) {
            callback.release();
        }

        SwipeBackHelper.onDestroy(this);
    }

    /**
     * Created as a field so it exists before onCreate registers it; each broadcast re-reads the
     * current state and reports only a connected flag.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean connected = AppInfo.isNetworkConnected(context);
                onNetworkChanged(connected);
            }
        }
    };

    /**
     * Hook for subclasses, called on the main thread with the state AppInfo reports at each
     * connectivity broadcast; does nothing by default.
     */
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (callback != null) {
            callback.onNewIntent(intent);
        }
    }

    /**
     * Shows the error toast at most once per instance and returns the live connection state either
     * way.
     */
    protected boolean checkNetwork() {
        return checkNetworkAndNotify(false);
    }

    /**
     * With forceNotify true the toast appears on every failed check; with false only the first
     * time, e.g. three failed checkNetwork calls give one toast.
     */
    protected boolean checkNetworkAndNotify(boolean forceNotify) {
        boolean isConnected = AppInfo.isNetworkConnected(this);
        if (!isConnected) {
            if (forceNotify) {
                ToastUtils2.show(this, getResources().getString(R.string.mcommon_error_net));
            } else {
                if (!netErrorShown) {
                    netErrorShown = true;
                    ToastUtils2.show(this, getResources().getString(R.string.mcommon_error_net));
                }
            }
        }
        return isConnected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public void setCallback(ActivityListener callback) {
        this.callback = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies its font-scale reset before the superclass handles the
        // new configuration.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Any font scale other than 1 is reset on every call, e.g. a system scale of 1.3 is
        // replaced so the returned Resources report 1.0 and text ignores the system font setting.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Uses reflection on Activity's private mActivityInfo field; returns false and prints the
     * stack trace if the field cannot be read or written.
     */
    public boolean forceUnspecifiedOrientation() {
        try {
            final Class<?> activityClass = Activity.class;
            final Field activityInfoField = activityClass.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the platform Window styleable and asks ActivityInfo whether this theme is translucent
     * or floating, both through reflection; any failure is logged and treated as opaque.
     */
    private boolean isTranslucent() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            AppInitializer.logError(e.getMessage());
        }
        return isTranslucentOrFloating;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page entry and exit reports to the tracker must stay paired across resume and pause.
        PageTracker.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Increments the shared started count that onStop decrements.
        AppForegroundManager.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppForegroundManager.getInstance().onActivityStopped();
        // A count of zero means no started activity remains, so the shared player, if any, is
        // released.
        if (AppForegroundManager.getInstance().getStartedCount() == 0 && AppForegroundManager.getInstance().getPlayer() != null) {
            AppForegroundManager.getInstance().getPlayer().release();
        }
        // With zero started activities, the account is synced only when knowledge_pay is on and
        // backgroundPlay is off.
        if (getResources().getBoolean(R.bool.knowledge_pay) && AppForegroundManager.getInstance().getStartedCount() == 0
                && !getResources().getBoolean(R.bool.backgroundPlay)) {
            AccountManager.getInstance().syncAccount();
        }
    }


}

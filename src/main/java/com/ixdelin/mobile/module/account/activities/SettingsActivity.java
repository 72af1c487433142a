/*
 * Builds the account settings screen, whose rows open other account screens, the app store page, a
 * support screen, an update check or logout. Every tap goes through the activity's single onClick,
 * which dispatches on the view id. Integer resources decide whether the support row appears and
 * whether logout leads to the login screen. The version row counts rapid taps in two fields to
 * reach a developer screen. onResume closes the screen whenever no user id is stored.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.activities.DevActivity;
import com.ixdelin.mobile.module.common.utils.CopyrightUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.update.AppUpdater;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SettingsActivity extends AccountBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView copyrightView;
    private RelativeLayout versionArea;
    /**
     * Filled in bindViews from the package manager. Its version name and code label the version
     * row, and its package name builds the store link.
     */
    private PackageInfo packageInfo;
    /**
     * Time of the last counted tap on the version row, in milliseconds from
     * System.currentTimeMillis.
     */
    private long lastClickTime = 0;
    /**
     * Number of rapid version-row taps in the current run. A slow tap sets it to 1, and opening
     * the developer screen sets it to 0.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_settings);

        init();
    }

    private void init() {
        initToolbar();
        bindViews();
    }

    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_setting_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews(){
        copyrightView = (TextView) findViewById(R.id.setting_copyright);

        findViewById(R.id.setting_user).setOnClickListener(this);
        findViewById(R.id.setting_secure).setOnClickListener(this);
        findViewById(R.id.setting_comment).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        // The support row is shown and gets a listener only when both resource conditions hold;
        // otherwise it is hidden and never receives clicks.
        if (getResources().getInteger(R.integer.support) < 1001 && getResources().getInteger(R.integer.hide_feedback) == 0) {
            findViewById(R.id.setting_support).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_support).setOnClickListener(this);
        } else {
            findViewById(R.id.setting_support).setVisibility(View.GONE);
        }
        findViewById(R.id.setting_logout).setOnClickListener(this);

        versionArea = (RelativeLayout) findViewById(R.id.setting_version_area);
        versionArea.setOnClickListener(this);

        try{
            // The label reads as versionName followed by versionCode in parentheses, for example
            // "2.3.1(45)". Any exception here is swallowed, and the label keeps its layout text.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView)findViewById(R.id.setting_version)).setText(packageInfo.versionName
                    + "(" + packageInfo.versionCode + ")");
        }catch (Exception ignored){}

        showCopyright();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not only at creation, so the screen closes when it comes
        // back into view after the user has been logged out.
        if(TextUtils.isEmpty(UserManager.getInstance().getUserId(this))){
            finish();
        }
    }

    private void showCopyright(){
        Copyright copyright = CopyrightUtils.getCopyright(this);
        if(copyright == null || copyright.isSystemClientCopyRight()){
            return;
        }
        if(!TextUtils.isEmpty(copyright.getClientCopyright())){
            copyrightView.setVisibility(View.VISIBLE);
            copyrightView.setText(copyright.getClientCopyright());
        }else{
            copyrightView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.setting_secure){
            startActivity(new Intent(this, AccountSecureActivity.class));
        }else if(id == R.id.setting_user){
            startActivity(new Intent(this, UserInfoActivity.class));
        }else if(id == R.id.setting_comment){
            openMarket();
        }else if(id == R.id.setting_about){
            startActivity(new Intent(this, AboutActivity.class));
        }else if (id == R.id.setting_support) {
            try {
                Intent intent = new Intent();
                // The target is an implicit intent built from the app_id string plus
                // "://module.support.main", with a custom action. If starting it throws, the
                // exception is printed and the tap has no other effect.
                intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.support.main")));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(id == R.id.setting_version_area){
            // A single tap checks for updates; repeated quick taps open the developer screen
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                if (clickCount >= 6) {
                    clickCount = 0;
                    startActivity(new Intent(this, DevActivity.class));
                } else {
                    clickCount++;
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                lastClickTime = System.currentTimeMillis();
                clickCount = 1;
                checkUpdate();
            }
        }else if(id == R.id.setting_logout){
            // Logout clears the stored user first. It then posts LoginOut as a sticky event so
            // subscribers that register later still get it. It also removes any sticky Logined
            // event so later subscribers do not receive a stale login.
            UserManager.getInstance().logout(this);
            EventBus.getDefault().postSticky(new AMEvent.LoginOut());
            if (EventBus.getDefault().getStickyEvent(AMEvent.Logined.class) != null)
                EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(AMEvent.Logined.class));
            // When the must_login resource is 1, the login screen is opened before this one
            // finishes; otherwise the user just returns to the previous screen.
            if (getResources().getInteger(R.integer.must_login) == 1) {
                LoginNavigator.navigateToLogin(this);
            }
            finish();
        }
    }

    private void openMarket(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageInfo.packageName));
        // The store intent is started only if some installed activity resolves it, since
        // startActivity throws when nothing handles an intent; otherwise a toast is shown.
        List<ResolveInfo> info = getPackageManager().queryIntentActivities(intent,0);
        boolean valid=(info.size()>0?true:false);
        if(valid){
            startActivity(intent);
        } else {
            ToastUtils2.showToast(SettingsActivity.this, R.string.activity_setting_market);
        }
    }

    private void checkUpdate(){
        // Delegates the update check to the shared AppUpdater, with this activity as its context.
        AppUpdater.getInstance().init(1, SettingsActivity.this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 31 go to AppUpdater.handleActivityResult; all other
        // results reach only the superclass.
        if(requestCode == 31){
            AppUpdater.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }
}

package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AboutActivity extends AccountBaseActivity {

    private ImageView logoView;
    private TextView sloganView, versionView, companyView;
    private LinearLayout serviceLayout, disclaimerLayout, privacyLayout;
    private String serviceUrl, disclaimerUrl,slogan,copyrightText,privacyUrl;
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_about);
        init();
    }

    private void init(){
        setupToolbar();
        setupViews();
        loadAboutInfo();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_about_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupViews() {
        logoView = (ImageView) findViewById(R.id.about_app_logo);
        // The launcher icon is looked up by name in this package's mipmaps; getIdentifier returns
        // 0 when it is absent.
        int resId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        ImageLoader2.with(this).load(resId)
                .into(logoView);
        sloganView = (TextView) findViewById(R.id.about_app_slogan);
        versionView = (TextView) findViewById(R.id.about_app_version);
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: versionName "1.4.0" is shown as "v1.4.0"; if the package lookup fails the
            // view keeps its layout text.
            versionView.setText("v" + packInfo.versionName);
        } catch (Exception ignored) {
        }
        serviceLayout = (LinearLayout) findViewById(R.id.about_app_service);
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(serviceUrl, getString(R.string.activity_about_service));
            }
        });
        disclaimerLayout = (LinearLayout) findViewById(R.id.about_app_disclaimer);
        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(disclaimerUrl, getString(R.string.activity_about_disclaimer));
            }
        });
        privacyLayout = (LinearLayout) findViewById(R.id.about_app_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openWebPage(privacyUrl, getString(R.string.activity_about_privacy));
            }
        });
        companyView = (TextView) findViewById(R.id.about_app_company);
        dateFormat = new SimpleDateFormat("yyyy");
        companyView.setText(String.format(getString(R.string.activity_about_company), dateFormat.format(new Date(System.currentTimeMillis())), "Example Company"));
    }

    private void loadAboutInfo() {
        CommonRequests.getInstance().getStatement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(body.bytes()));
                    serviceUrl = jsonObject.getString("service");
                    disclaimerUrl = jsonObject.getString("law");
                    slogan = jsonObject.getString("slogan");
                    copyrightText = jsonObject.getString("copyright");
                    privacyUrl = jsonObject.getString("privacy");
                    sloganView.setText(slogan);
                    companyView.setText(copyrightText);
                } catch (Exception e){

                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * WebViewActivity reads the page under "intent_key_content" and the title under
     * "intent_key_title".
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("intent_key_content", url);
        intent.putExtra("intent_key_title", title);
        startActivity(intent);
    }

}

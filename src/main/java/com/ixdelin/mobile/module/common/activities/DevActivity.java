/*
 * Developer info screen that puts app and device details, fixed build stamps, two configuration
 * string resources and the current environment into a single text view. The environment label
 * comes from EnvConfig.env: 100 is shown as 线上, 300 as UAT and any other value as DEV, followed by
 * EnvConfig.baseUrl on its own line.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.EnvConfig;

public class DevActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_dev);
        initToolbar();

        TextView tv = (TextView) findViewById(R.id.tv);

        // Every line is collected in one StringBuilder, each ending in a newline, and the result
        // is set on the text view once at the end.
        StringBuilder sb = new StringBuilder();
        sb.append("AppName:" + AppInfo.getAppName(this) + "\n");
        sb.append("PackageName:" + getPackageName() + "\n");
        sb.append("VersionName:" + AppInfo.getVersionName(this) + "\n");
        sb.append("VersionCode:" + AppInfo.getVersionCode(this) + "\n");
        sb.append("Device:" + AppInfo.getDeviceName() + "\n");
        sb.append("OsVersion:" + AppInfo.getOsVersion() + "\n");
        // The block between these separators is literal text written into the source, not read at
        // run time.
        sb.append("=========================\n");
        sb.append("打包时间:2020-06-03 17:02:25\n");
        sb.append("=========================\n");
        sb.append("代码版本:4a92c371d 2020-06-02 15:19:15 +0800    \n");
        sb.append("=========================\n");
        sb.append("AppID:" + getString(R.string.app_id) + "\n");
        sb.append("KEY:" + getString(R.string.rest_api_key) + "\n");
        sb.append("ENV:");
        if (EnvConfig.env == 100) {
            sb.append("线上");
        } else if (EnvConfig.env == 300) {
            sb.append("UAT");
        } else {
            sb.append("DEV");
        }
        sb.append("\n");
        sb.append(EnvConfig.baseUrl + "\n");

        tv.setText(sb.toString());
    }

    /**
     * The toolbar's up arrow only finishes the activity, returning to the previous screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
}

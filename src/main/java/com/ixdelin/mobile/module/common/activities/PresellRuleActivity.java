/*
 * Shows the presell rules page. It sets up a toolbar whose back arrow closes the screen, then
 * fetches the rule text from the server and renders the HTML stored under the JSON key "content"
 * in a single TextView. A failure in the request or in reading the reply shows a toast and closes
 * the screen, so the page never stays open empty.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 预售规则
 */

public class PresellRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pre_sell_rule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pro_activity_detail_group_rule_action);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the anonymous callback below can write the fetched text into it.
        final TextView contentView = (TextView) findViewById(R.id.rule_content);
        CommonRequests.getInstance().getPresellLaw(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The whole body is read into a String and parsed as JSON. A missing "content"
                    // key or a malformed reply throws and ends in the catch below.
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    String content = jsonObject.getString("content");
                    Spanned spanned = Html.fromHtml(content);
                    contentView.setText(spanned);

                } catch (Exception e) {
                    ToastUtils2.showMessageRes(PresellRuleActivity.this, R.string.empty);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(PresellRuleActivity.this, e);
                finish();
            }
        });


    }
}

/*
 * Shows a rule text that is passed entirely through the Intent, with no server call. The title
 * comes from "intent_key_title", or from a default string when that is empty. A header view
 * appears only when "intent_key_is_group" is true, and the rule in "intent_key_rule" is shown as
 * rendered HTML or as plain text depending on "intent_key_is_html".
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

/**
 * 团购规则
 */

public class RuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_group_rule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both null and an empty string fall back to the default title resource.
        if (TextUtils.isEmpty(getIntent().getStringExtra("intent_key_title"))){
            toolbar.setTitle(R.string.pro_activity_detail_group_rule_action);
        }else {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView contentView = (TextView) findViewById(R.id.group_rule_content);

        if (getIntent().getBooleanExtra("intent_key_is_group", false)){
            findViewById(R.id.group_rule_head).setVisibility(View.VISIBLE);
        }

        if (getIntent().getBooleanExtra("intent_key_is_html", false)){
            // The rule is passed to Html.fromHtml as is, so a rule extra is expected whenever the
            // HTML flag is set.
            contentView.setText(Html.fromHtml(getIntent().getStringExtra("intent_key_rule")));
        }else {
            contentView.setText(getIntent().getStringExtra("intent_key_rule"));
        }


    }
}
